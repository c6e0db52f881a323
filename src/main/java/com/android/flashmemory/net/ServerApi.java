/*
 * Wraps each server call in a POST to a fixed sub-path under a caller-supplied root URL. Most
 * calls build a UTF-8 XML body with the Android XmlSerializer and send it through postBytes. Login
 * and heartbeat send plain text through postText instead. Replies come back as raw bytes only on
 * HTTP 200 and are read with a pull parser, either into a BaseItem (parseUser) or down to a single
 * status string (parseResponse). Each public method makes its own HTTP client and shuts it down on
 * return, so calls share no state and need no order.
 */
package com.android.flashmemory.net;

import android.util.Xml;

import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.LabeledItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.util.FmLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ServerApi {
	/**
	 * Used both to encode the postText body and to decode the login and heartbeat replies, so both
	 * directions of those text exchanges use the same charset.
	 */
	private static final String TEXT_DEFAULT_ENCODING = "UTF-8";

	/**
	 * Queries the user data from the server.
	 * 
	 * @param urlRoot server root url
	 * @return the parsed user, or null on failure
	 */
	public static BaseItem queryUser(String urlRoot) {
		// Stays null unless a reply arrives and contains a user_data element, so callers cannot
		// tell a network failure from a reply without one.
		BaseItem item = null;
		StringBuilder urlString = new StringBuilder();
		urlString.append(urlRoot)
			.append("/1");
		
		try {
			// The document holds only the XML declaration and no root element, so the request asks
			// for data without sending any fields.
			final XmlSerializer serializer = Xml.newSerializer();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			serializer.setOutput(os, "utf-8");
			serializer.startDocument("utf-8", Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);
			serializer.endDocument();
			
			byte[] response = postBytes(urlString.toString(), os.toByteArray());
			
			if(null != response) {
				item = parseUser(response);
			}
		} catch (Exception e) {
		}
		
		return item;
	}
	
	private static BaseItem parseUser(byte[] response) throws IOException, XmlPullParserException {
		// Fills one BaseItem from the reply, mapping head_id to type, head_path to description and
		// uuid to subtitle; postUserRecode and postUserType write these same fields back under the
		// same element names.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(response), "utf-8");

		String currTagName = "";
		BaseItem item = null;
		int eventType = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				// currTagName is not cleared on END_TAG, so non-blank text after a closing tag is
				// still applied to the element opened last.
				currTagName = name;
				if (name.equals("user_data")) {
					// Each user_data start tag makes a fresh item, so if there are several, only
					// the last is returned; the field elements below are applied to that item and
					// so are expected inside it.
					item = new BaseItem();
				}
				break;
			case XmlPullParser.TEXT:
				// Interior newlines are removed as well as outer whitespace, so "Al\nice" becomes
				// "Alice"; whitespace-only text is skipped.
				String text = parser.getText().trim().replace("\n", "");
				if (0 == text.length()) {
					break;
				}

				if (currTagName.equals("name")) {
					item.setName(text);
				} else if (currTagName.equals("head_id")) {
					// A non-numeric head_id such as "x7" is stored as type 0.
					item.setType(toIntOrZero(text));
				} else if (currTagName.equals("head_path")) {
					item.setDescription(text);
				} else if (currTagName.equals("uuid")) {
					item.setSubtitle(text);
				} else if (currTagName.equals("full_seats")) {
					// Only the exact text "1" locks the item; "0", "true" or any other value
					// unlocks it.
					if (text.equals("1")) {
						item.setLocked(true);
					} else {
						item.setLocked(false);
					}
				}
				break;

			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return item;
	}
	
	/**
	 * Posts the label as recode together with the item's user fields to the "/r" path and returns
	 * the server's status text, or "default_error" when there is no 200 reply or any step throws.
	 */
	public static String postUserRecode(String urlRoot,LabeledItem item) {
		StringBuilder urlString = new StringBuilder();
		urlString.append(urlRoot)
			.append("/r");
		
		try {
			final XmlSerializer serializer = Xml.newSerializer();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			serializer.setOutput(os, "utf-8");
			serializer.startDocument("utf-8", Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);
			serializer.startTag(null, "user_data");
			
			serializer.startTag(null, "recode");
			serializer.text(item.label);
			serializer.endTag(null, "recode");

			// mac and head_path are written only when set; name, uuid and head_id are always
			// written.
			if(item.item.getId() != null) {
				serializer.startTag(null, "mac");
				serializer.text(item.item.getId());
				serializer.endTag(null, "mac");
			}
			
			serializer.startTag(null, "name");
			serializer.text(item.item.getName());
			serializer.endTag(null, "name");
			
			serializer.startTag(null, "uuid");
			serializer.text(item.item.getSubtitle());
			serializer.endTag(null, "uuid");
			
			if(item.item.getDescription() != null) {
				serializer.startTag(null, "head_path");
				serializer.text(item.item.getDescription());
				serializer.endTag(null, "head_path");
				
			}
			
			serializer.startTag(null, "head_id");
			serializer.text(Integer.valueOf(item.item.getType()).toString());
			serializer.endTag(null, "head_id");
			
			serializer.endTag(null, "user_data");
			serializer.endDocument();
			
			byte[] response = postBytes(urlString.toString(), os.toByteArray());
			os.close();
			
			if(null != response) {
				return parseResponse(response);
			}
		} catch (Exception e) {
		}
		
		return "default_error";
	}
	
	/**
	 * Same body layout as postUserRecode, but the first element is stype holding userType, and the
	 * request goes to the "/2" path.
	 */
	public static String postUserType(String urlRoot,BaseItem item,int userType) {
		StringBuilder urlString = new StringBuilder();
		urlString.append(urlRoot)
			.append("/2");
		
		try {
			final XmlSerializer serializer = Xml.newSerializer();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			serializer.setOutput(os, "utf-8");
			serializer.startDocument("utf-8", Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);
			serializer.startTag(null, "user_data");
			
			serializer.startTag(null, "stype");
			serializer.text(Integer.valueOf(userType).toString());
			serializer.endTag(null, "stype");

			if(item.getId() != null) {
				serializer.startTag(null, "mac");
				serializer.text(item.getId());
				serializer.endTag(null, "mac");
			}
			
			serializer.startTag(null, "name");
			serializer.text(item.getName());
			serializer.endTag(null, "name");
			
			serializer.startTag(null, "uuid");
			serializer.text(item.getSubtitle());
			serializer.endTag(null, "uuid");
			
			if(item.getDescription() != null) {
				serializer.startTag(null, "head_path");
				serializer.text(item.getDescription());
				serializer.endTag(null, "head_path");
				
			}
			
			serializer.startTag(null, "head_id");
			serializer.text(Integer.valueOf(item.getType()).toString());
			serializer.endTag(null, "head_id");
			
			serializer.endTag(null, "user_data");
			serializer.endDocument();
			
			byte[] response = postBytes(urlString.toString(), os.toByteArray());
			os.close();
			
			if(null != response) {
				return parseResponse(response);
			}
		} catch (Exception e) {
		}
		
		return "default_error";
	}
	
	/**
	 * The raw List must hold only MediaFile objects; any other element fails the cast, which is
	 * caught below, so the method returns "default_error".
	 */
	public static String postShareList(String urlRoot,List sharedList) {
		StringBuilder urlString = new StringBuilder();
		urlString.append(urlRoot)
			.append("/3");
		
		try {
			final XmlSerializer serializer = Xml.newSerializer();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			serializer.setOutput(os, "utf-8");
			serializer.startDocument("utf-8", Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);
			serializer.startTag(null, "sharelist");
			
			// An empty list still posts a sharelist element with no share_data children.
			for(int i = 0;i < sharedList.size();i++) {
				MediaFile file = (MediaFile) sharedList.get(i);
				serializer.startTag(null, "share_data");
				
				serializer.startTag(null, "file_name");
				serializer.text(file.getDisplayName());
				serializer.endTag(null, "file_name");
				
				serializer.startTag(null, "file_size");
				serializer.text(Long.valueOf(file.getSize()).toString());
				serializer.endTag(null, "file_size");

				// The element names differ from the getters. package_version carries the MIME type and
				// stype carries the artist.
				serializer.startTag(null, "task_id");
				serializer.text(Long.valueOf(file.getTaskId()).toString());
				serializer.endTag(null, "task_id");
				
				serializer.startTag(null, "time");
				serializer.text(Long.valueOf(file.getDateAdded()).toString());
				serializer.endTag(null, "time");
				
				serializer.startTag(null, "local_path");
				serializer.text(file.getPath());
				serializer.endTag(null, "local_path");
				
				if(null != file.getMimeType()) {
					serializer.startTag(null, "package_version");
					serializer.text(file.getMimeType());
					serializer.endTag(null, "package_version");
				}
				
				if(null != file.getArtist()) {
					serializer.startTag(null, "stype");
					serializer.text(file.getArtist());
					serializer.endTag(null, "stype");
				}
				serializer.endTag(null, "share_data");
			}
			
			serializer.endTag(null, "sharelist");
			serializer.endDocument();
			
			byte[] response = postBytes(urlString.toString(), os.toByteArray());
			os.close();
			
			if(null != response) {
				return parseResponse(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "default_error";
	}
	
	/**
	 * Uses 10-second connect and read timeouts set on the client, where postBytes uses 15 seconds
	 * set on the request.
	 */
	public static byte[] postText(String url, String body) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		HttpClient client = new DefaultHttpClient(params);
		HttpPost httpPost = new HttpPost(url);

		if (null != body) {
			try {
				// If encoding the body fails, the exception is dropped and the POST goes out with
				// no entity, as it does when body is null.
				ByteArrayEntity reqEntity = new ByteArrayEntity(body
						.getBytes(TEXT_DEFAULT_ENCODING));
				reqEntity.setContentType("text/xml");
				httpPost.setEntity(reqEntity);
			} catch (Exception e) {
			}
		}

		try {
			HttpResponse httpResponse = client.execute(httpPost);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200 ends at the final return, so the caller gets null.
			if (HttpStatus.SC_OK == statusCode) {
				InputStream is = new BufferedInputStream(httpResponse
						.getEntity().getContent());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b = new byte[2048];
				int len = 0;
				while (-1 != (len = is.read(b))) {
					// The interrupt flag is checked once per 2048-byte chunk, so an interrupted
					// thread stops reading early and the InterruptedException goes to the caller
					// through sneakyThrow.
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException();
					}
					baos.write(b, 0, len);
				}
				return baos.toByteArray();
			}

		} catch (Exception e) {
			// Passes the original exception to the caller without wrapping, checked or not, even
			// though the method declares none.
			throw sneakyThrow(e);
		} finally {
			// Each call builds a new client, so shutting down its connection manager here frees
			// that call's connections on every path.
			client.getConnectionManager().shutdown();
		}

		return null;
	}
	
	public static byte[] postBytes(String urlString, byte[] body) {
		// Sends an already-encoded XML byte body and returns the 200 reply bytes, or null for any
		// other status; errors behave as in postText.
		FmLog.info("postForObject urlString = " + urlString);

		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(urlString);
		HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), 15 * 1000);
		HttpConnectionParams.setSoTimeout(httpPost.getParams(), 15 * 1000);

		if (null != body) {
			try {
				ByteArrayEntity reqEntity = new ByteArrayEntity(body);
				reqEntity.setContentType("text/xml");
				httpPost.setEntity(reqEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			HttpResponse httpResponse = client.execute(httpPost);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				InputStream is = new BufferedInputStream(httpResponse
						.getEntity().getContent());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b = new byte[2048];
				int len = 0;
				while (-1 != (len = is.read(b))) {
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException();
					}

					baos.write(b, 0, len);
				}

				return baos.toByteArray();
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		} finally {
			client.getConnectionManager().shutdown();
		}

		return null;
	}
	
	/**
	 * "42" gives 42; null, "4x" and values past int range such as "3000000000" all give 0, because
	 * parseInt throws and the exception is dropped.
	 */
	public static int toIntOrZero(String value) {
		int result = 0;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	private static String parseResponse(byte[] response) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(response), "utf-8");
		
		// Returned when the reply has no non-blank text at all.
		String result = "resp_error";
		int eventType = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				break;
			case XmlPullParser.TEXT:
				String text = parser.getText().trim().replace("\n", "");
				if (0 == text.length()) {
					break;
				}
				
				// Each later text node overwrites the last, so
				// "<r><code>1</code><msg>done</msg></r>" yields "done".
				result = text; 
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		
		return result;	
	}

	/**
	 * Exceptions from postText are not caught here, so network failures reach the caller
	 * unchecked.
	 */
	public static boolean postLogin(String urlRoot,String token) throws UnsupportedEncodingException {
		String urlString = urlRoot + "/l";
		byte[] response = postText(urlString, token);
		if (null != response) {
		    String resp = new String(response, TEXT_DEFAULT_ENCODING);
		    // This is a substring match, so any body that contains "ok" anywhere counts as
		    // success, not only an exact "ok".
		    if (resp.contains("ok")) {
		        return true;
		    }
		}
		return false;
	}
	
	public static boolean postHeartbeat(String urlRoot) throws UnsupportedEncodingException {
		String url = urlRoot + "/hb";
		// Sends the literal text "HB" and reads the reply the same way postLogin does.
		byte[] response = postText(url, "HB");
		if (null != response) {
		    String resp = new String(response, TEXT_DEFAULT_ENCODING);
		    if (resp.contains("ok")) {
		        return true;
		    }
		}

		return false;
	}

	public static Boolean postDisconnect(String urlRoot) {

		StringBuilder urlString = new StringBuilder();
		urlString.append(urlRoot).append("/d");
		// True only when the server replies with 200, whatever the body holds; a non-200 status or
		// a thrown error gives false.
		boolean result = false;
		try {
			final XmlSerializer serializer = Xml.newSerializer();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			serializer.setOutput(os, "utf-8");
			// The body holds only the XML declaration, as in queryUser.
			serializer.startDocument("utf-8", Boolean.valueOf(true));
			serializer
					.setFeature(
							"http://xmlpull.org/v1/doc/features.html#indent-output",
							true);
			serializer.endDocument();
			byte[] response = postBytes(urlString.toString(), os.toByteArray());
			if (null != response) {
				result = true;
			}
		} catch (Exception e) {
			FmLog.debug("PostDisconnect fail " + e.toString());
		}
		return result;
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At each call site T is inferred as RuntimeException, and the cast is erased, so the
		// original exception is thrown unchanged; the declared return type only lets callers write
		// "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
