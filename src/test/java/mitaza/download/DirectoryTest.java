/*
 * Drives the directory screens under Robolectric against a local test server. The more screen
 * opens the directory, and its weather bar, category list, ad rows and business rows each start an
 * activity that the test checks through the shadow's next started activity. Downloads are
 * exercised by taking the intent a screen started for DownloadService and handing it to a service
 * built in the test, using the feed helper shared with DownloadCentreTest. Results are then polled
 * from the service's static download list with waitFor. Business details rely on the static
 * ExtensionBusinessInfo.business being set before that activity is built.
 */
package mitaza.download;

import static mitaza.download.DownloadCentreTest.feed;
import static mitaza.download.DownloadCentreTest.group;
import static mitaza.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.TestSupport;
import mitaza.activity.ExtensionBusinessInfo;
import mitaza.activity.ExtensionToBobo;
import mitaza.activity.MoreAct;
import mitaza.activity.R;
import mitaza.entity.BoboCategory;
import mitaza.entity.Business;
import mitaza.res.SResources;
import mitaza.service.DownloadService;
import mitaza.tools.UiUtils;
import mitaza.xmlParsing.BoboCategoryXmlParser;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
	/**
	 * Toast text expected both when a client is first queued and when it is asked for again while
	 * still queued; businessDetails counts two of them.
	 */
	static final String ADDED = "已添加至下载列表，请到更多—下载中心查看";

	/**
	 * Runs once before any test in the class, because the weather, directory and download requests
	 * below all go to this server.
	 */
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * Searches from the window's decor view, so any TextView in the activity can be read by id.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * A view that is missing or is not a TextView ends in an exception, which fails the test
	 * rather than returning a value.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void phoneDirectory() throws Exception {
		// Only create runs here; onStartCommand comes later, when feed hands over the intents the
		// screens start.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		Activity more = Robolectric.buildActivity(MoreAct.class).setup().get();
		more.findViewById(R.id.inc_more_tobobo).performClick();
		// The click only records the intent in the shadow, so the directory activity is built from
		// that same intent and gets whatever extras MoreAct put in it.
		Intent next = shadowOf(more).getNextStartedActivity();
		Activity bobo = Robolectric.buildActivity(ExtensionToBobo.class, next).setup().get();

		// the weather bar
		waitFor(() -> !"--".equals(text(bobo, R.id.txt_city)) && text(bobo, R.id.txt_minNum).endsWith("°"));
		// The wait above passes once the city no longer shows the placeholder "--" and the minimum
		// temperature ends with a degree sign, so the weather reply has been applied before the
		// bar is clicked.
		bobo.findViewById(R.id.lin_weather).performClick();
		assertEquals(Uri.parse(SResources.LINK_TAOBAO_WEATHER), shadowOf(bobo).getNextStartedActivity().getData());

		// the categories, two businesses a row, then the ad
		ExpandableListView list = bobo.findViewById(R.id.expandList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("订票服务", text(adapter.getGroupView(0, false, null, list), R.id.txt_name));
		// Each child of a category is a row of two businesses: group 0 has three, so row 0 fills
		// both slots, row 1 holds one and child 2 is the ad.
		View row = adapter.getChildView(0, 0, false, null, list);
		assertEquals("铁路客服中心", text(row.findViewById(R.id.lin_busi1), R.id.txt_name));
		assertEquals("国航订票", text(row.findViewById(R.id.lin_busi2), R.id.txt_name));
		row = adapter.getChildView(0, 1, false, null, list);
		assertEquals("东航订票", text(row.findViewById(R.id.lin_busi1), R.id.txt_name));
		// With an odd count the empty second slot is made INVISIBLE rather than GONE, so the row
		// keeps its layout.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.lin_busi2).getVisibility());
		// The ad row is requested with isLastChild true, matching its place after the two business
		// rows.
		View ad = adapter.getChildView(0, 2, true, null, list);
		assertEquals("特价机票每日更新", text(ad, R.id.txt_ad));
		ad.performClick();
		// The ad link goes through UiUtils.buildRedirectUrl, so the expected Uri is built the same
		// way.
		assertEquals(Uri.parse(UiUtils.buildRedirectUrl("http://www.shop.example/shop/ticket_ad.html")), shadowOf(bobo).getNextStartedActivity().getData());

		// a business opens its details
		adapter.getChildView(0, 0, false, null, list).findViewById(R.id.lin_busi2).performClick();
		// The chosen business reaches the details screen through the static
		// ExtensionBusinessInfo.business, not the intent, which is why it is read from there.
		assertEquals(ExtensionBusinessInfo.class.getName(), shadowOf(bobo).getNextStartedActivity().getComponent().getClassName());
		assertEquals("国航订票", ExtensionBusinessInfo.business.b_name);

		// the footer downloads the directory app; asked again when done, it offers to install
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The footer is the last item of the flat adapter wrapped around the expandable one; this
		// first click asks the service to fetch the directory app.
		footer.performClick();
		Intent ask = feed(service);
		assertTrue(ask.getBooleanExtra("isHome", false));
		assertTrue(ask.getStringExtra("url").startsWith("https://"));
		assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
		// The download runs off the main thread, so the test polls until the finished group holds
		// the single entry.
		waitFor(() -> group(1).size() == 1);
		assertEquals("便利电话", group(1).get(0).clientName);
		// Asked again once the file is there, the service's answer leads the screen to show a
		// dialog, and its positive button starts an ACTION_VIEW to install.
		footer.performClick();
		feed(service);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button click posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(bobo).getNextStartedActivity().getAction());
	}

	@Test
	public void businessDetails() throws Exception {
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		// Parses business.xml from the app assets directly, so the first business of the first
		// category is known without the directory screen.
		List<BoboCategory> cats = new BoboCategoryXmlParser().getCategory(RuntimeEnvironment.getApplication().getAssets().open("business.xml"));
		Business b = cats.get(0).businesslist.get(0);
		// Must be set before the activity is built, since setup reads this static.
		ExtensionBusinessInfo.business = b;
		Activity info = Robolectric.buildActivity(ExtensionBusinessInfo.class).setup().get();

		ViewGroup phones = info.findViewById(R.id.lin_phone);
		// Two phone rows; the button in the second one starts ACTION_CALL with its number as a tel
		// Uri.
		assertEquals(2, phones.getChildCount());
		phones.getChildAt(1).findViewById(R.id.btn_phone).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:12306"), call.getData());

		((ViewGroup) info.findViewById(R.id.lin_sms)).getChildAt(0).findViewById(R.id.btn_phone).performClick();
		// The first SMS row starts a smsto intent and puts the message text in the sms_body extra.
		Intent sms = shadowOf(info).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:10658812306"), sms.getData());
		assertEquals("CC D3101", sms.getStringExtra("sms_body"));

		// The right button of the included title bar shares the business as an SMS body that
		// begins with its name and ends with a fixed tag.
		info.findViewById(R.id.inc_extension_info).findViewById(R.id.btn_right).performClick();
		String share = shadowOf(info).getNextStartedActivity().getStringExtra("sms_body");
		assertTrue(share.startsWith("铁路客服中心,") && share.contains("95105105") && share.endsWith("12306【波波 旅行电话导航】"));

		// Icon, ad text and ad image each open their own link from the business, all passed
		// through buildRedirectUrl.
		info.findViewById(R.id.img_icon).performClick();
		assertEquals(Uri.parse(UiUtils.buildRedirectUrl(b.b_url)), shadowOf(info).getNextStartedActivity().getData());
		info.findViewById(R.id.txt_ad).performClick();
		assertEquals(Uri.parse(UiUtils.buildRedirectUrl(b.adLink)), shadowOf(info).getNextStartedActivity().getData());
		info.findViewById(R.id.img_ad).performClick();
		assertEquals(Uri.parse(UiUtils.buildRedirectUrl(b.picLink)), shadowOf(info).getNextStartedActivity().getData());

		// the client link downloads; asked again while queued it is already in the list
		info.findViewById(R.id.txt_client).performClick();
		// Two clicks before the service runs queue two start requests; the first is read here and
		// the second inside the next call.
		info.findViewById(R.id.txt_client).performClick();
		Intent ask = shadowOf(info).getNextStartedService();
		assertEquals("下载铁路订票客户端", ask.getStringExtra("clientName"));
		// straight calls: the controller would idle the looper (and maybe finish the download) in between
		service.get().onStartCommand(ask, 0, 1);
		// The second request finds the url already queued; it gets the same toast and no dialog,
		// which the toast count of two and the null dialog confirm.
		service.get().onStartCommand(shadowOf(info).getNextStartedService(), 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestDialog());
		// One finished entry only, so the repeated request did not start a second download.
		waitFor(() -> group(1).size() == 1);
		assertEquals(b.clientLink, group(1).get(0).url);

		// opened again with no business in memory (the process restarted): share does nothing
		ExtensionBusinessInfo.business = null;
		// With no business the activity still builds, and its share button then starts nothing.
		Activity empty = Robolectric.buildActivity(ExtensionBusinessInfo.class).setup().get();
		empty.findViewById(R.id.inc_extension_info).findViewById(R.id.btn_right).performClick();
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void businessesGoTwoToARow() throws Exception {
		// Built without an intent; each adapter child is a HashMap keyed busi1, busi2 or ad.
		Activity bobo = Robolectric.buildActivity(ExtensionToBobo.class).setup().get();
		ExpandableListAdapter adapter = ((ExpandableListView) bobo.findViewById(R.id.expandList)).getExpandableListAdapter();
		// Group 0's three businesses give two rows plus the ad, three children in all.
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		HashMap<?, ?> odd = (HashMap<?, ?>) adapter.getChild(0, 1);
		assertEquals("东航订票", ((Business) odd.get("busi1")).b_name);
		// The single-business row has no busi2 key at all, not a null value under it.
		assertFalse(odd.containsKey("busi2"));
		assertTrue(((HashMap<?, ?>) adapter.getChild(0, 2)).containsKey("ad"));
		HashMap<?, ?> even = (HashMap<?, ?>) adapter.getChild(1, 0);
		// Group 1's only child holds a second business under busi2.
		assertEquals("酒店预订", ((Business) even.get("busi2")).b_name);
	}
}
