/*
 * Turns UTF-8 XML byte arrays into media objects using an Android pull parser. Each parse method
 * walks the events once, remembers the name of the last tag seen, and assigns every non-empty
 * trimmed text node to the field that matches that name, so element text is read by tag name
 * rather than by position. The share list collects one MediaFile per share_data element, while the
 * user parsers build a single item from a user_data element.
 */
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
	 * Lenient int parse for numeric tags: text that is null or not a number, such as "12a", gives
	 * 0 instead of throwing.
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
	 * Returns null when no sharelist element appears, and a share_data element is added only once
	 * the list exists. Numeric tags go through Long.valueOf, so text like "1.5" in file_size
	 * throws NumberFormatException out of the method.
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
				// Trimming and then stripping newlines turns the whitespace between tags into an
				// empty string, which the length check skips.
				String text = parser.getText().trim().replace("\n", "");
				if (text.length() != 0) {
					if (tagName.equals("file_name")) {

						fileBean.setDisplayName(text);

					} else if (tagName.equals("file_size")) {

						fileBean.setSize(Long.valueOf(text));

					} else if (tagName.equals("task_id")) {

						fileBean.setTaskId(Long.valueOf(text));
					} else if (tagName.equals("time")) {
						fileBean.setDateAdded(Long.valueOf(text));
					} else if (tagName.equals("local_path")) {

						fileBean.setPath(text);

					} else if (tagName.equals("package_version")) {

						fileBean.setMimeType(text);

					} else if (tagName.equals("stype")) {

						fileBean.setArtist(text);

					}
				}
				break;

			case XmlPullParser.END_TAG:
				// Updating tagName on end tags as well means text that follows a closed element is
				// matched against that element's name.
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
	 * Returns the item from the last user_data element, or null if there is none.
	 */
	public static JunkItem parseUserData(byte[] data) throws IOException,
			XmlPullParserException {
		JunkItem device = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(data), "utf-8");

		int eventType = parser.getEventType();
		String tagName = "";

		while (XmlPullParser.END_DOCUMENT != eventType) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if (tagName.equals("user_data")) {
					device = new JunkItem();
					// 256 is the level kept when the data has no stype tag; a later stype value
					// replaces it.
					device.setLevel(256);
				}
				break;
			case XmlPullParser.TEXT:
				String text = parser.getText().trim().replace("\n", "");
				if (text.length() != 0) {
					if (tagName.equals("name")) {

						device.setName(text);

					} else if (tagName.equals("head_id")) {

						device.setType(toInt(text));

					} else if (tagName.equals("head_path")) {

						device.setDescription(text);

					} else if (tagName.equals("uuid")) {

						device.setSubtitle(text);

					} else if (tagName.equals("mac")) {

						device.setId(text);

					} else if (tagName.equals("stype")) {

						device.setLevel(toInt(text));

					}
				}
				break;
			default:
				break;
			}

			eventType = parser.next();
		}
		return device;
	}
	/**
	 * Reads the same user fields as parseUserData into a BaseItem, plus the text of the recode
	 * tag, and wraps both in a LabeledItem even when either is still null.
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
				String text = parser.getText().trim().replace("\n", "");
				if (text.length() != 0) {
					if (tagName.equals("name")) {

						item.setName(text);

					} else if (tagName.equals("head_id")) {

						item.setType(toInt(text));

					} else if (tagName.equals("head_path")) {

						item.setDescription(text);

					} else if (tagName.equals("uuid")) {

						item.setSubtitle(text);

					} else if (tagName.equals("mac")) {

						item.setId(text);

					} else if (tagName.equals("recode")) {

						record = text;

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
