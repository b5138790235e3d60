/*
 * Runs small XML documents through the weather, user, ad, reply and category parsers and checks
 * the entity fields they fill. The in helper prefixes each document with a UTF-8 XML declaration
 * and turns it into a byte stream, as a network reply would arrive. Picture fields are checked
 * against the shared PIC prefix followed by an id and a type.
 */
package mitaza.xmlParsing;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mitaza.entity.BoboCategory;
import mitaza.entity.Business;
import mitaza.entity.HttpResult;
import mitaza.entity.TAdList;
import mitaza.entity.UserInfo;
import mitaza.weather.TWeather;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Ids become picture addresses as this prefix, the id, then "&type=1" for avatars or "&type=0"
	 * for ad images and category logos.
	 */
	private static final String PIC = "http://txk.mitaza.cn/trans/pic/pic.html?id=";

	private static InputStream in(String xml) throws Exception {
		// The declaration and the byte encoding both say UTF-8, so the Chinese text reaches the
		// parser intact.
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"));
	}

	@Test
	public void weatherDaysInOrderMissingReadDashes() throws Exception {
		TWeather w = new WeatherXmlParser().loadWeatherList(in("<weathers><weather><city>杭州</city>"
				+ "<day><dIcon>3</dIcon><nIcon>9</nIcon><dTianqi>小雨</dTianqi><nTianqi>阴</nTianqi><hi>20</hi><low>10</low></day>"
				+ "<day><dIcon>0</dIcon><nIcon>1</nIcon><dTianqi>晴</dTianqi><hi></hi></day>"
				+ "</weather></weathers>")).getWeather(0);
		assertEquals("杭州", w.iLoc.city);
		// The day array holds one entry per day element, in document order.
		assertEquals(2, w.dayArray.length);
		assertEquals(3, w.dayArray[0].dIcon);
		assertEquals(9, w.dayArray[0].nIcon);
		assertEquals("阴", w.dayArray[0].nTianqi);
		assertEquals("10", w.dayArray[0].low);
		assertEquals("晴", w.dayArray[1].dTianqi);
		// The second day has no nTianqi and an empty hi; both read as "--".
		assertEquals("--", w.dayArray[1].nTianqi);
		assertEquals("--", w.dayArray[1].hi);
	}

	@Test
	public void userAdsAndResult() throws Exception {
		UserInfo u = new UserInfoXmlParser().getUserInfo(in("<user><username>u1</username><gender>1</gender>"
				+ "<credit>x</credit><taobaocredit>42</taobaocredit><avatarId>7</avatarId></user>"));
		assertEquals("u1", u.username);
		// A credit of "x" is not a number and reads as 0 instead of failing.
		assertEquals(0, u.credit);
		assertEquals(42, u.taobaocredit);
		assertEquals(PIC + "7&type=1", u.avatar.picUrl);

		List<TAdList> ads = new TAdXmlParser().getTAd(in("<adlist><item pos=\"2\"><ad><id>5</id><img>9</img>"
				+ "<url>http://a.cn/</url></ad><ad><id>6</id></ad></item></adlist>"));
		// One item with pos 2 becomes one list entry holding both of its ads, even though the
		// second ad has only an id.
		assertEquals(1, ads.size());
		assertEquals(2, ads.get(0).getAdPos());
		assertEquals(2, ads.get(0).getAds().size());
		assertEquals(PIC + "9&type=0", ads.get(0).getAds().get(0).getADPic().picUrl);
		assertEquals("http://a.cn/", ads.get(0).getAds().get(0).getLink());

		// The result code comes from an attribute and the message from a child element.
		HttpResult r = new HttpResultXMLParser().getHttpResult(in("<reply><result code=\"1\"/><msg>谢谢</msg></reply>"));
		assertEquals(1, r.resultCode);
		assertEquals("谢谢", r.resultInfo);
	}

	@Test
	public void categoryNamesGoToInnermostOpenEntry() throws Exception {
		// The name element appears inside tag, phone and sms, and each one fills the innermost
		// entry still open at that point.
		List<BoboCategory> cats = new BoboCategoryXmlParser().getCategory(in("<list ts=\"t1\" locId=\"571\">"
				+ "<item id=\"1\" name=\"出行\" logoId=\"3\"><tag id=\"b1\" traderType=\"2\"><name>出租车</name>"
				+ "<url>http://b.cn/</url><phone><name>叫车</name><number>96520</number></phone>"
				+ "<sms><name>短信</name><number>1065</number><content>DC</content></sms></tag>"
				+ "<ad><id>a1</id><url>http://ad.cn/</url><content>广告</content></ad></item></list>"));
		BoboCategory c = cats.get(0);
		assertEquals("571", c.locId);
		// The logoId attribute 3 becomes the prefix plus "3&type=0".
		assertEquals(PIC + "3&type=0", c.pic.picUrl);
		Business b = c.businesslist.get(0);
		assertEquals("出租车", b.b_name);
		assertEquals(2, b.traderType);
		assertEquals("http://b.cn/", b.b_url);
		assertEquals("叫车", b.phonelist.get(0).p_name);
		assertEquals("96520", b.phonelist.get(0).p_number);
		assertEquals("1065", b.smslist.get(0).sms_num);
		assertEquals("DC", b.smslist.get(0).sms_content);
		assertEquals("http://ad.cn/", c.adlist.get(0).ad_url);
		assertEquals("广告", c.adlist.get(0).ad_context);

		List<Business> list = new BoboCategoryXmlParser().getBusiness(in("<list><tag traderType=\"1\"><id>b9</id>"
				+ "<name>酒店</name><time>1700000000</time><logoId>http://p.cn/1.png</logoId></tag></list>"));
		assertEquals("b9", list.get(0).b_id);
		assertEquals(1700000000L, list.get(0).time);
		// A logoId that already holds an address is kept as it is, not wrapped in the prefix.
		assertEquals("http://p.cn/1.png", list.get(0).b_pic.picUrl);
	}
}
