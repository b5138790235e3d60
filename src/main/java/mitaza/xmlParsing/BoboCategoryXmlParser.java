/*
 * Turns an XML stream into entity objects. getCategory builds a list of categories, each holding
 * the businesses read from "tag" elements and the ads read from "ad" elements, and getBusiness
 * builds a flat list of businesses. Both methods walk the parser events once: they create an
 * entity on its start tag, fill it from attributes or child text, and add it to its parent list on
 * the matching end tag. The entity of each kind that is currently open lives in an instance field
 * and is set back to null on its end tag. Which of these fields is non-null decides where a shared
 * child element such as "name", "number" or "content" is stored. Both methods use the same fields,
 * so calls on one instance must not overlap.
 */
package mitaza.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Ad;
import mitaza.entity.BoboCategory;
import mitaza.entity.Business;
import mitaza.entity.Phone;
import mitaza.entity.Picture;
import mitaza.entity.Sms;
import mitaza.tools.UiUtils;

public class BoboCategoryXmlParser {
	private List<BoboCategory> mCateList;
	private BoboCategory mCate;
	private List<Business> mBusiList;
	private Business mBusi;
	private List<Ad> mAdList;
	private Ad mAd;
	private List<Phone> mPhoneList;
	private Phone mPhone;
	private List<Sms> mSmsList;
	private Sms mSms;
	/**
	 * Set from the "list" element and copied onto every category when its item closes, so every
	 * category from one stream gets the same ts and locId.
	 */
	private String ts;
	private String locId;
	/**
	 * Returns null if the XML is malformed or reading fails, and the stream is closed in every
	 * case. On success it returns the list of categories, which is empty if no item closes.
	 */
	public List<BoboCategory> getCategory(InputStream is) {
		Log.e("category", "read xml...");
		 XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(is, "UTF-8");
				int eventCode = parser.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						// After setInput the first event is START_DOCUMENT, so this list exists
						// before any item end tag adds to it.
						mCateList = new ArrayList<BoboCategory>();
						break;
					case XmlPullParser.START_TAG:
						if("list".equals(parser.getName())){
							ts = parser.getAttributeValue(null, "ts");
							locId = parser.getAttributeValue(null, "locId");
						}
						if ("item".equals(parser.getName())) {
							mCate = new BoboCategory();
							// Each item gets fresh business and ad lists, so no category shares a
							// list with another category.
							mBusiList = new ArrayList<Business>();
							mAdList = new ArrayList<Ad>();
							String id = parser.getAttributeValue(null, "id");
							String name = parser.getAttributeValue(null, "name");
							String piclink = parser.getAttributeValue(null, "logoId");
							// Unlike the business fields, the category's picture comes from the
							// logoId attribute, converted by UiUtils.buildPicLink with 0.
							piclink = UiUtils.buildPicLink(piclink, 0);
							String des = parser.getAttributeValue(null, "des");
							//cate属性
							mCate.id = id;
							mCate.name = name;
							mCate.des = des;
							Picture pic = new Picture(piclink, null);
							mCate.pic = pic;
						} else if ("tag".equals(parser.getName())) {
							// Business属性
							mBusi = new Business();
							// Fresh phone and sms lists are made for each business and handed over
							// when its tag closes.
							mPhoneList = new ArrayList<Phone>();
							mSmsList = new ArrayList<Sms>();
							String b_id = parser.getAttributeValue(null, "id");
							int traderType = UiUtils.str2int(parser.getAttributeValue(null, "traderType"));
							
							mBusi.b_id = b_id;
							mBusi.traderType = traderType;
						} else if ("name".equals(parser.getName())) {
							// An open sms takes precedence over an open phone, which takes
							// precedence over the business. A name element outside all three is
							// skipped, because the category's name comes from its attribute.
							if(mSms != null){
								mSms.sms_name = parser.nextText();
							} else if(mPhone != null){
								mPhone.p_name = parser.nextText();
							} else if(mBusi != null) {
								mBusi.b_name = parser.nextText();
							}
						} else if ("des".equals(parser.getName())) {
							// This element and the ad, pic and client elements below write to
							// mBusi without a null check, so they must appear inside a "tag"
							// element.
							mBusi.b_des = parser.nextText();
						} else if ("logoId".equals(parser.getName())) {
							// Inside an "ad" element the logo belongs to the ad, and otherwise to
							// the open business; in both cases the text is converted by
							// buildPicLink.
							if(mAd != null){
								String b_piclink = UiUtils.buildPicLink(parser.nextText(), 0);
								Picture pic = new Picture(b_piclink, null);
								mAd.ad_pic = pic;
							} else if(mBusi != null) {
								String b_piclink = UiUtils.buildPicLink(parser.nextText(), 0);
								Picture pic = new Picture(b_piclink, null);
								mBusi.b_pic = pic;
							}
						} else if ("url".equals(parser.getName())) {
							if(mAd != null){
								mAd.ad_url = parser.nextText();
							} else if(mBusi != null) {
								mBusi.b_url = parser.nextText();
							}
						} else if ("adTitle".equals(parser.getName())) {
							mBusi.adTitle = parser.nextText();
						}else if ("adLink".equals(parser.getName())) {
							mBusi.adLink = parser.nextText();
						}else if ("picUrl".equals(parser.getName())) {
							String picurl = parser.nextText();
							String req = UiUtils.buildPicLink(picurl, 0);
							Picture pic = new Picture(req, null);
							mBusi.picUrl = pic;
						}else if ("picLink".equals(parser.getName())) {
							mBusi.picLink = parser.nextText();
						}else if ("clientTitle".equals(parser.getName())) {
							mBusi.clientTitle = parser.nextText();
						}else if ("clientLink".equals(parser.getName())) {
							mBusi.clientLink = parser.nextText();
						}else if ("clientLogo".equals(parser.getName())) {
							String logoUrl = parser.nextText();
							mBusi.clientLogo = UiUtils.buildPicLink(logoUrl, 0);
						}else if ("phone".equals(parser.getName())) {
							// A phone or sms start tag only creates the entity; its fields come
							// from the name, number and content children that follow.
							mPhone = new Phone();
						}else if ("number".equals(parser.getName())) {
							if(mSms != null){
								mSms.sms_num = parser.nextText();
							} else if(mPhone != null){
								mPhone.p_number = parser.nextText();
							}
						}else if ("sms".equals(parser.getName())) {
							mSms = new Sms();
						}else if ("content".equals(parser.getName())) {
							// Content goes to an open ad first and to an open sms only when no ad
							// is open.
							if(mAd != null){
								mAd.ad_context = parser.nextText();
							} else if(mSms != null){
								mSms.sms_content = parser.nextText();
							}
						}else if ("ad".equals(parser.getName())) {
							mAd = new Ad();
						}else if ("id".equals(parser.getName())) {
							// Here id is read as the ad's id and expects an open ad; a business's
							// id comes from the "tag" element's attribute instead.
							mAd.ad_id = parser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						if ("ad".equals(parser.getName())) {
							mAdList.add(mAd);
							// Each end tag nulls its field, so later shared children fall through
							// to the enclosing entity, as in the precedence chains above.
							mAd = null;
						}else if ("sms".equals(parser.getName())) {
							mSmsList.add(mSms);
							mSms = null;
						}else if ("phone".equals(parser.getName())) {
							mPhoneList.add(mPhone);
							mPhone = null;
						}else if ("tag".equals(parser.getName())) {
							// Business属性
							mBusi.phonelist = mPhoneList;
							mBusi.smslist = mSmsList;
							mBusiList.add(mBusi);
							mBusi = null;
						} else if ("item".equals(parser.getName())) {
							// The category gets the list-level ts and locId along with the ads and
							// businesses gathered inside this item.
							mCate.ts = ts;
							mCate.locId = locId;
							mCate.adlist = mAdList;
							mCate.businesslist = mBusiList;
							mCateList.add(mCate);
							mCate = null;
						}
						break;
					}
					eventCode = parser.next();
				}
				return mCateList;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Runs the same walk over "tag" elements without categories or ads. The business id comes from
	 * an "id" child's text, "time" is read as a long, and the logo, pic and clientLogo texts are
	 * stored as they stand, without buildPicLink. Returns null on a parse or read error and always
	 * closes the stream.
	 */
	public List<Business> getBusiness(InputStream is) {
		 XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(is, "UTF-8");
				int eventCode = parser.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						mBusiList = new ArrayList<Business>();
						break;
					case XmlPullParser.START_TAG:
						// the "list" root element carries nothing to read here
						if("list".equals(parser.getName())){
						}else if ("tag".equals(parser.getName())) {
							// Business属性
							mBusi = new Business();
							mPhoneList = new ArrayList<Phone>();
							mSmsList = new ArrayList<Sms>();
							int traderType = UiUtils.str2int(parser.getAttributeValue(null, "traderType"));
							mBusi.traderType = traderType;
						} else if ("id".equals(parser.getName())) {
							// Like the other business elements, id writes to mBusi without a check
							// and must sit inside a "tag" element.
							String b_id = parser.nextText();
							mBusi.b_id = b_id;
						} else if ("name".equals(parser.getName())) {
							if(mSms != null){
								mSms.sms_name = parser.nextText();
							} else if(mPhone != null){
								mPhone.p_name = parser.nextText();
							} else if(mBusi != null) {
								mBusi.b_name = parser.nextText();
							}
						} else if ("des".equals(parser.getName())) {
							mBusi.b_des = parser.nextText();
						} else if ("time".equals(parser.getName())) {
							// The text is converted with UiUtils.str2long.
							mBusi.time = UiUtils.str2long(parser.nextText());
						} else if ("logoId".equals(parser.getName())) {
							Picture pic = new Picture(parser.nextText(), null);
							mBusi.b_pic = pic;
						} else if ("url".equals(parser.getName())) {
							mBusi.b_url = parser.nextText();
						} else if ("adTitle".equals(parser.getName())) {
							mBusi.adTitle = parser.nextText();
						}else if ("adLink".equals(parser.getName())) {
							mBusi.adLink = parser.nextText();
						}else if ("picUrl".equals(parser.getName())) {
							Picture pic = new Picture(parser.nextText(), null);
							mBusi.picUrl = pic;
						}else if ("picLink".equals(parser.getName())) {
							mBusi.picLink = parser.nextText();
						}else if ("clientTitle".equals(parser.getName())) {
							mBusi.clientTitle = parser.nextText();
						}else if ("clientLink".equals(parser.getName())) {
							mBusi.clientLink = parser.nextText();
						}else if ("clientLogo".equals(parser.getName())) {
							mBusi.clientLogo = parser.nextText();
						}else if ("phone".equals(parser.getName())) {
							mPhone = new Phone();
						}else if ("number".equals(parser.getName())) {
							if(mSms != null){
								mSms.sms_num = parser.nextText();
							} else if(mPhone != null){
								mPhone.p_number = parser.nextText();
							}
						}else if ("sms".equals(parser.getName())) {
							mSms = new Sms();
						}else if ("content".equals(parser.getName())) {
							// mAd is never assigned in this method; it is the field shared with
							// getCategory.
							if(mAd != null){
								mAd.ad_context = parser.nextText();
							} else if(mSms != null){
								mSms.sms_content = parser.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("sms".equals(parser.getName())) {
							mSmsList.add(mSms);
							mSms = null;
						}else if ("phone".equals(parser.getName())) {
							mPhoneList.add(mPhone);
							mPhone = null;
						}else if ("tag".equals(parser.getName())) {
							// Business属性
							mBusi.phonelist = mPhoneList;
							mBusi.smslist = mSmsList;
							mBusiList.add(mBusi);
							mBusi = null;
						} 
						break;
					}
					eventCode = parser.next();
				}
				return mBusiList;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}

}
