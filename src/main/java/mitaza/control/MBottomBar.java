/*
 * Builds a horizontal bottom navigation bar from an inflated layout with five buttons, each
 * starting a screen activity through the context given to the constructor. A host calls setParent
 * after construction to record which menu entry it belongs to and whether it is that entry's
 * top-level screen. That choice both highlights the matching button and suppresses navigation to
 * the screen already showing. Apart from the home button, a click first returns to Home with
 * FLAG_ACTIVITY_CLEAR_TOP when the host is not the railway entry, then starts the target activity
 * on top of it.
 */
package mitaza.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mitaza.activity.Flight;
import mitaza.activity.FlightNew;
import mitaza.activity.Home;
import mitaza.activity.LineSearch;
import mitaza.activity.MoreAct;
import mitaza.activity.R;

public class MBottomBar extends LinearLayout {
	public static final int MENU_RAILWAY = 1;
	public static final int MENU_AVIATION = 2;
	public static final int MENU_FLIGHTNEW = 3;
	public static final int MENU_LINESEARCH = 4;
	public static final int MENU_MORE = 5;

	private Button m_homepage;
	private Button m_piao;
	private Button m_more;
	private Button m_personalcenter;
	private Button m_journey;
	private Context m_context;
	/**
	 * Menu id of the hosting screen. It stays 0, which matches no MENU_ constant, until setParent
	 * is called, so until then no button is highlighted and every click navigates.
	 */
	private int m_parentId;
	/**
	 * True when the host is the top-level screen of its menu entry. Only then do the four non-home
	 * buttons ignore a click on their own entry.
	 */
	private boolean mIsParent = false;
	private boolean isHasNewPrivateMsg = false;
	private TextView m_notifyMsgNum;
	private TextView m_notifyPrivateMsgnum;

	public MBottomBar(Context context) {
		super(context);
		this.m_context = context;
		this.setStaticTransformationsEnabled(true);
		init();
	}

	public MBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.m_context = context;
		this.setStaticTransformationsEnabled(true);
		init();
	}

	/**
	 * Stores the host's identity and switches the matching button to its selected drawable. Ids
	 * outside 1..5 change no background. The method only sets a selected state and resets no other
	 * button.
	 */
	public void setParent(int parentId, boolean isParent) {
		this.m_parentId = parentId;
		this.mIsParent = isParent;

		if (m_parentId == MENU_RAILWAY) {
			m_homepage.setBackgroundResource(R.drawable.menu_railway_select);
		} else if (m_parentId == MENU_AVIATION) {
			m_piao.setBackgroundResource(R.drawable.menu_aviation_select);
		} else if (m_parentId == MENU_FLIGHTNEW) {
			m_personalcenter
					.setBackgroundResource(R.drawable.menu_flightnew_select);
		} else if (m_parentId == MENU_LINESEARCH) {
			m_journey.setBackgroundResource(R.drawable.menu_bus_select);
		} else if (m_parentId == MENU_MORE) {
			m_more.setBackgroundResource(R.drawable.menu_more_select);
		}
	}

	/**
	 * The bar layout is inflated with a null root and added filling the width. The findViewById
	 * lookups below search this inflated child, so they must run after addView.
	 */
	private void init() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View bottombarView = LayoutInflater.from(m_context).inflate(
				R.layout.buttombar, null);
		this.addView(bottombarView, lp);

		m_homepage = (Button) this.findViewById(R.id.ib_homepage);
		m_homepage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home is skipped only when the host is the railway entry, whatever mIsParent is.
				// CLEAR_TOP brings an existing Home forward and finishes the activities above it.
				if (m_parentId != MENU_RAILWAY) {
					Intent intent = new Intent();
					intent.setClass(m_context, Home.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					m_context.startActivity(intent);
				}
			}
		});

		m_piao = (Button) findViewById(R.id.ib_piao);
		m_piao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: on the aviation top-level screen (id 2, isParent true) this test is
				// false and the click is ignored. On a child screen of aviation (isParent false)
				// it is true, so Home is shown again and a new Flight is started.
				if (m_parentId != MENU_AVIATION || !mIsParent) {
					// From any non-railway host the stack is first cleared back to Home, so the
					// new screen lands directly above it. From the railway host only the target is
					// started, because Home is already current.
					if (m_parentId != MENU_RAILWAY) {
						Intent intent = new Intent();
						intent.setClass(m_context, Home.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						m_context.startActivity(intent);
					}
					Intent intent2 = new Intent();
					intent2.setClass(m_context, Flight.class);
					m_context.startActivity(intent2);
				}
			}
		});

		m_personalcenter = (Button) findViewById(R.id.ib_personalcenter);
		m_personalcenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_parentId != MENU_FLIGHTNEW || !mIsParent) {
					if (m_parentId != MENU_RAILWAY) {
						Intent intent = new Intent();
						intent.setClass(m_context, Home.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						m_context.startActivity(intent);
					}

					Intent intent1 = new Intent();
					intent1.setClass(m_context, FlightNew.class);
					m_context.startActivity(intent1);
				}
			}
		});

		m_journey = (Button) findViewById(R.id.ib_journey);
		m_journey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_parentId != MENU_LINESEARCH || !mIsParent) {
					if (m_parentId != MENU_RAILWAY) {
						Intent intent = new Intent();
						intent.setClass(m_context, Home.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						m_context.startActivity(intent);
					}

					Intent intent = new Intent();
					intent.setClass(m_context, LineSearch.class);
					m_context.startActivity(intent);
				}
			}
		});

		m_more = (Button) findViewById(R.id.ib_more);
		m_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same rule as the other entries: the test is skipped only when the host is the
				// More top-level screen.
				if (m_parentId != MENU_MORE || !mIsParent) {
					if (m_parentId != MENU_RAILWAY) {
						Intent intent = new Intent();
						intent.setClass(m_context, Home.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						m_context.startActivity(intent);
					}

					Intent intent = new Intent();
					intent.setClass(m_context, MoreAct.class);
					m_context.startActivity(intent);

				}
			}
		});
	}
}
