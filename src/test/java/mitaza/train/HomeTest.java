/*
 * Checks Home's weather bar and ad against files in the app's files directory and the local
 * server. The weather test seeds a cached weather file and sets isLocationChanged, then records
 * every text the city view takes. Home must show the cached city first and the downloaded one
 * second, and rewrite the cache with the new city. The ad test opens the downloaded ad when no
 * list is cached. It then writes a list and checks that a new Home uses the cached entry for
 * position 1.
 */
package mitaza.train;

import static mitaza.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mitaza.activity.Home;
import mitaza.activity.R;
import mitaza.engine.FileEngine;
import mitaza.res.FileResources;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

/** Jobs 5 and 6: Home's weather bar and ad. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Screens {

	/**
	 * The files directory path; file names from FileResources are joined to it by plain
	 * concatenation.
	 */
	private final String FILES = RuntimeEnvironment.getApplication().getFilesDir().getPath();

	@Test
	public void weatherBarShowsCacheThenDownload() throws Exception {
		FileEngine.write(FILES + FileResources.FILE_WEATHER, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><weathers><weather>"
				+ "<city>缓存城</city><day><dIcon>0</dIcon><nIcon>0</nIcon><dTianqi>晴</dTianqi><nTianqi>晴</nTianqi>"
				+ "<hi>10</hi><low>20</low></day></weather></weathers>", false);
		// Set so Home fetches weather for the located city after showing the cached one.
		SResources.isLocationChanged = true;
		// the texts the bar's city shows, in order
		List<String> shown = new ArrayList<String>();
		// Only create runs before the watcher is attached; the two texts expected later are set
		// after that.
		ActivityController<Home> c = Robolectric.buildActivity(Home.class).create();
		Home home = c.get();
		TextView city = (TextView) home.findViewById(R.id.txt_city);
		city.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int n) {}
			public void onTextChanged(CharSequence s, int a, int b, int n) {}
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		c.start().resume().visible();
		// First the cached city, then the downloaded one, each set once.
		waitFor(() -> shown.size() == 2);
		assertEquals("缓存城", shown.get(0));
		assertEquals(SResources.LOCATIONCITY, shown.get(1));
		// The downloaded weather replaces the cache file and names the new city.
		assertTrue(FileEngine.read(FILES + FileResources.FILE_WEATHER).contains("<city>" + shown.get(1) + "</city>"));
		click(home, R.id.lin_weather);
		// Tapping the weather bar opens the weather link.
		assertEquals(SResources.LINK_TAOBAO_WEATHER, next(null).getDataString());
	}

	@Test
	public void adFromDownloadThenFromCache() throws Exception {
		// no cached list: the downloaded ad for the railway position
		Home home = open(Home.class);
		View ad = home.findViewById(R.id.imgview_ad);
		waitFor(() -> ad.getVisibility() == View.VISIBLE);
		ad.performClick();
		Intent it = next(null);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// The ad's link is opened through the redirect wrapper built by buildRedirectUrl.
		assertEquals(UiUtils.buildRedirectUrl("http://www.shop.example/shop/train_ad.html"), it.getDataString());

		// a cached list is read without asking again
		FileEngine.write(FILES + FileResources.FILE_AD, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><adlist>"
				+ "<item pos=\"2\"><ad><id>2</id><img>2</img><url>http://www.shop.example/two.html</url></ad></item>"
				+ "<item pos=\"1\"><ad><id>1</id><img>1</img><url>http://www.shop.example/one.html</url></ad></item>"
				+ "</adlist>", false);
		// The cached list puts position 2 first, yet the click opens the position-1 entry, so Home
		// picks the ad by its pos attribute, not by file order.
		open(Home.class).findViewById(R.id.imgview_ad).performClick();
		assertEquals(UiUtils.buildRedirectUrl("http://www.shop.example/one.html"), next(null).getDataString());
	}
}
