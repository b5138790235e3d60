/*
 * Shows a paged list of flights between two cities on a chosen date, filtered and ordered by a
 * time slot and sort choice made on FlightSort. The cities and date come from Intent extras. The
 * first page is copied out of the shared HomeEngine's fList into a local list that the adapter
 * displays, and the engine's list is passed back with every sort call. A footer loads further
 * pages, and tapping a row requests flight detail, then opens FlightInfo. The handler is
 * registered under FLIGHT_SEARCH in onCreate and again on each resume, and removed in onDestroy.
 */
package mitaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mitaza.adapter.FlightSearchAdapter;
import mitaza.entity.TFlight;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;

public class FlightSearch extends Activity implements View.OnClickListener {

    /**
     * Used both as the request code and as the "type" extra when opening FlightSort.
     */
    public final static int SORT = 1; // 排序
    /**
     * Static, so it is shared by every instance and overwritten by each onCreate that receives
     * extras.
     */
    private static String selDate;

    /**
     * Static and reset to false in onCreate; set once a more-page reply brings the count up to
     * SResources.flightNum.
     */
    private static boolean isEnd; // 是否为最后一页

    private Button btn_back, btn_right;
    private TextView txt_title, txt_prompt;
    private TextView txt_sort; // 时段和排序

    private ListView listview;
    private View viewFooter;
    private LinearLayout lin_more; // 查看更多
    private TextView txt_morename;

    private FlightSearchAdapter adapter;

    private List<TFlight> fList;
    private LinearLayout lin_sort; // 排序

    private HomeEngine homeEngine;

    private String startCity, endCity;
    /**
     * Page number to request next; starts at 2 because page 1 is already in the engine's list when
     * this screen opens.
     */
    private int mNextPage; // 下一页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_search);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startCity = bundle.getString("startCity");
            endCity = bundle.getString("endCity");
            selDate = bundle.getString("startDate");
        }
        mNextPage = 2;
        isEnd = false;
        fList = new ArrayList<TFlight>();
        homeEngine = ((MitazaApplication) getApplication()).getHomeEngine();
        initControl();
        initEngine();
        // addAll copies the element references into a separate ArrayList, so clearing or sorting
        // fList later leaves the engine's list unchanged.
        fList.addAll(homeEngine.fList);
        initData();
    }

    private void initEngine() {
        if (homeEngine == null) {
            homeEngine = new HomeEngine(this);
        }
        homeEngine.setObserver(HomeEngine.FLIGHT_SEARCH, handler);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            finish();
        } else if (v == lin_sort) {// 时段和排序
            // The sort screen only opens when the engine holds results, so there is something to
            // sort.
            if (homeEngine.fList != null && homeEngine.fList.size() > 0) {
                Intent intent = new Intent();
                intent.setClass(FlightSearch.this, FlightSort.class);
                intent.putExtra("type", SORT);
                startActivityForResult(intent, SORT);
            }
        } else if (v == viewFooter) {
            if (isEnd) {
                Toast.makeText(FlightSearch.this, "已无更多信息", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The reply arrives in the handler as MSGWHAT_FLIGHT_SEARCH_MORE.
                homeEngine.getSearchFlightMore(FlightSearch.this, startCity,
                        endCity, selDate, mNextPage, HomeEngine.FLIGHT_SEARCH);
            }
        }
    }

    private void initControl() {
        initTitle();
        lin_sort = (LinearLayout) findViewById(R.id.lin_sort); // 排序
        txt_sort = (TextView) findViewById(R.id.txt_sort); // 时段和排序
        listview = (ListView) findViewById(R.id.listview);
        txt_prompt = (TextView) findViewById(R.id.txt_prompt);
        // Inflated with no parent; it is added to the list only when initData decides more pages
        // may exist.
        viewFooter = getLayoutInflater().inflate(
                R.layout.item_footer_getmore, null);
        lin_more = (LinearLayout) viewFooter.findViewById(R.id.lin_more);
        txt_morename = (TextView) viewFooter.findViewById(R.id.txt_morename);
        viewFooter.setOnClickListener(this);
        lin_sort.setOnClickListener(this);
    }

    private void initTitle() {
        View view = findViewById(R.id.inc_flight_search);
        btn_back = (Button) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        btn_back.setText(R.string.title_btn_back);
        btn_right.setVisibility(View.INVISIBLE);
        btn_back.setOnClickListener(this);
    }

    private void initData() {
        // These indexes pick labels from flight_time and flight_sort; for example, id_time 0 and
        // id_sort 1 give "date time[0] sort[1]".
        int style_sort = SResources.id_sort; // 排序
        int style_time = SResources.id_time; // 时段

        String sortStr = selDate + " " + SResources.flight_time[style_time]
                + " " + SResources.flight_sort[style_sort]; // 时段和排序

        txt_title.setText(startCity + "-" + endCity);
        txt_sort.setText(sortStr);

        if (fList != null && fList.size() > 0) {
            txt_prompt.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);

            int fSize = fList.size();
            // The footer appears only if at least 10 flights are shown and fewer than the total;
            // for example, with flightNum 35 it appears for 10, but not for 35 or for 8.
            if (fSize < SResources.flightNum
                    && fSize >= 10) {
                txt_morename.setText("查看更多");
                listview.addFooterView(viewFooter);
            }

            adapter = new FlightSearchAdapter(this);
            adapter.setM_list(fList);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                    TFlight f = fList.get(position);
                    String url = f.detailUrl;

                    // The URL is kept in SResources before the request; the MSGWHAT_FLIGHT_DETAIL
                    // reply then opens FlightInfo.
                    SResources.flightDetailUrl = url;
                    homeEngine.getFlightDetail(FlightSearch.this, url, 1);

                }
            });
        } else {
            txt_prompt.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            // With no results the sort row is also hidden, so the sort screen cannot be opened for
            // an empty list.
            lin_sort.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SORT && resultCode == RESULT_OK) {
            flightSort();
            // Switching stackFromBottom on and then off changes the setting twice, which makes the
            // list lay itself out again before the refresh.
            if (!listview.isStackFromBottom()) {
                listview.setStackFromBottom(true);
            }
            listview.setStackFromBottom(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 机票排序
     */
    private void flightSort() {
        // Passes the engine's full list, the displayed list and the current sort and time-slot
        // indexes; the visibility below then follows whatever fList holds afterwards.
        homeEngine.sort(homeEngine.fList, fList, SResources.id_sort,
                SResources.id_time);
        adapter.notifyDataSetChanged();
        // An empty result after filtering shows the prompt in place of the list.
        if (fList != null && fList.size() >= 1) {
            txt_prompt.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            txt_prompt.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }

        int style_sort = SResources.id_sort; // 排序
        int style_time = SResources.id_time; // 时段

        String sortStr = selDate + " " + SResources.flight_time[style_time]
                + " " + SResources.flight_sort[style_sort]; // 时段和排序
        txt_sort.setText(sortStr);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HomeEngine.MSGWHAT_FLIGHT_DETAIL) { // 航班详情
                Intent intent = new Intent();
                intent.setClass(FlightSearch.this, FlightInfo.class);
                intent.putExtra("selDate", selDate);
                intent.putExtra("startCity", startCity);
                intent.putExtra("endCity", endCity);
                intent.putExtra("flightType", 1);
                startActivity(intent);
            } else if (msg.what == HomeEngine.MSGWHAT_FLIGHT_DETAIL_ERROR) {
                Toast.makeText(FlightSearch.this, "系统繁忙,请稍后再试",
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == HomeEngine.MSGWHAT_FLIGHT_SEARCH_MORE) { // 查看更多
                // 清空集合
                fList.clear();
                // The displayed list is rebuilt from the engine's list rather than appended to,
                // then filtered again by flightSort below.
                fList.addAll(homeEngine.fList);

                // Reaching the total ends paging and removes the footer; otherwise the next page
                // is advanced. For example, with flightNum 25 and 20 flights loaded, mNextPage
                // goes from 2 to 3.
                if (fList != null && fList.size() == SResources.flightNum) {
                    isEnd = true;
                    listview.removeFooterView(viewFooter);
                } else {
                    mNextPage++;
                }
                flightSort();
                if (!listview.isStackFromBottom()
                        && SResources.id_sort == 1) {
                    listview.setStackFromBottom(true);
                }
                listview.setStackFromBottom(false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the handler again on every resume; on first launch this repeats the
        // registration already done in onCreate.
        initEngine();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the FLIGHT_SEARCH registration so no further replies reach this destroyed
        // activity.
        homeEngine.removeObserver(HomeEngine.FLIGHT_SEARCH);
    }
}
