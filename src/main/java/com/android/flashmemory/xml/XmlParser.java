package com.android.flashmemory.xml;

import android.util.Xml;

import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.media.BaseItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析XML数据，并将信息封装成对应的对象
 */
public final class XmlParser {
	
	/**
	 * Returns 0 for null or non-numeric text, e.g. "12a" gives 0.
	 */
	public static int toInt(String s) {
		int value = 0;
		try {
			value = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Returns null unless a sharelist element appears; each share_data is added only when it
	 * closes.
	 */
	public static List parseShareList(byte[] data) throws IOException,
			XmlPullParserException {
		List shareList = null;

		MediaFile fileBean = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(data), "utf-8");

		int eventType = parser.getEventType();
		String tagName = "";

		while (XmlPullParser.END_DOCUMENT != eventType) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if (tagName.equals("share_data")) {

					fileBean = new MediaFile();

				} else if (tagName.equals("sharelist")) {

					shareList = new ArrayList();

				}
				break;

			case XmlPullParser.TEXT:
				// Whitespace between tags trims to empty and is skipped; other text is matched to
				// the last tag name seen, opening or closing.
				String temp = parser.getText().trim().replace("\n", "");
				if (temp.length() != 0) {
					if (tagName.equals("file_name")) {

						// Fields must sit inside share_data; before it fileBean is null and this
						// throws.
						fileBean.setDisplayName(temp);

					} else if (tagName.equals("file_size")) {

						// Non-numeric values throw NumberFormatException to the caller, unlike
						// toInt.
						fileBean.setSize(Long.valueOf(temp));

					} else if (tagName.equals("task_id")) {

						fileBean.setTaskId(Long.valueOf(temp));
					} else if (tagName.equals("time")) {
						fileBean.setDateAdded(Long.valueOf(temp));
					} else if (tagName.equals("local_path")) {

						fileBean.setPath(temp);

					} else if (tagName.equals("package_version")) {

						fileBean.setMimeType(temp);

					} else if (tagName.equals("stype")) {

						fileBean.setArtist(temp);

					}
				}
				break;

			case XmlPullParser.END_TAG:
				tagName = parser.getName();
				if (tagName.equals("share_data") && (null != shareList)
						&& (null != fileBean)) {
					shareList.add(fileBean);
				}
				break;

			default:
				break;
			}

			eventType = parser.next();
		}
		return shareList;
	}

	/**
	 * Returns the last user_data element, or null if there is none.
	 */
	public static JunkItem parseUserData(byte[] data) throws IOException,
			XmlPullParserException {
		JunkItem fileBean = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(data), "utf-8");

		int eventType = parser.getEventType();
		String tagName = "";

		while (XmlPullParser.END_DOCUMENT != eventType) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if (tagName.equals("user_data")) {
					fileBean = new JunkItem();
					// Level stays 256 unless an stype element follows; a non-numeric stype gives
					// 0.
					fileBean.setLevel(256);
				}
				break;
			case XmlPullParser.TEXT:
				// With no END_TAG case here, text after a closing tag still counts under the last
				// opening tag.
				String temp = parser.getText().trim().replace("\n", "");
				if (temp.length() != 0) {
					if (tagName.equals("name")) {

						fileBean.setName(temp);

					} else if (tagName.equals("head_id")) {

						fileBean.setType(toInt(temp));

					} else if (tagName.equals("head_path")) {

						fileBean.setDescription(temp);

					} else if (tagName.equals("uuid")) {

						fileBean.setSubtitle(temp);

					} else if (tagName.equals("mac")) {

						fileBean.setId(temp);

					} else if (tagName.equals("stype")) {

						fileBean.setLevel(toInt(temp));

					}
				}
				break;
			default:
				break;
			}

			eventType = parser.next();
		}
		return fileBean;
	}
	/**
	 * Always returns a LabeledItem; item and record are null when user_data or recode is absent.
	 */
	public static LabeledItem parseUserRecord(byte[] data) throws IOException,
			XmlPullParserException {
		BaseItem item = null;
		String record = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(data), "utf-8");

		int eventType = parser.getEventType();
		String tagName = "";

		while (XmlPullParser.END_DOCUMENT != eventType) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if (tagName.equals("user_data")) {
					item = new BaseItem();

				}
				break;
			case XmlPullParser.TEXT:
				String temp = parser.getText().trim().replace("\n", "");
				if (temp.length() != 0) {
					if (tagName.equals("name")) {

						item.setName(temp);

					} else if (tagName.equals("head_id")) {

						item.setType(toInt(temp));

					} else if (tagName.equals("head_path")) {

						item.setDescription(temp);

					} else if (tagName.equals("uuid")) {

						item.setSubtitle(temp);

					} else if (tagName.equals("mac")) {

						item.setId(temp);

					} else if (tagName.equals("recode")) {

						record = temp;

					}
				}
				break;
			default:
				break;
			}

			eventType = parser.next();
		}
		return new LabeledItem(item, record);
	}
}
