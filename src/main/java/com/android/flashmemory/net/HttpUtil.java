/*
 * Posts Gson-serialized objects over HTTP with Apache HttpClient and either parses the JSON reply
 * into a given class or reports success by status code. getIntervalList builds a RequestHeader and
 * IntervalListRequest and goes through postForResult. uploadPackageInfo sends an UploadPackage to
 * the feedback URL through postForStatus. Each call creates its own client and shuts its
 * connection manager down in finally. Both post methods swallow every exception, so failures show
 * only as null or false.
 */
package com.android.flashmemory.net;

import android.content.Context;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.util.FmLog;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {
	private static final int VERSION = 0x10000;
	private static final String HOT_APP_URL_CHINA = "http://apps.example/getapp.do";
	private static final String HOT_APP_URL_OVERSEA = "http://apps.example/getapp.do";

	public static final String PROTO = ".json";
	/**
	 * Read once when the class initializes, then kept for every later upload.
	 */
	private static String URL = FlashMemoryApp.getInstance().getFeedbackUrl();

	public static IntervalListResponse getIntervalList(Context context) {
		RequestHeader headerRequest = new RequestHeader(context,
				"HALL_GET_INTERVAL_LIST", VERSION);
		IntervalListRequest requestBody = new IntervalListRequest(
				headerRequest);

		boolean getFromOverseaUrl = false;
		// Any exception while reading the MCC is swallowed, which leaves the flag at its default.
		try {
			DensityHelper densityHelper = DensityHelper.getInstance(context);
			String mcc = densityHelper.getMcc();

			FmLog.info("mcc = " + mcc);

			if ((mcc != null) && (mcc.equals("460"))) {
				getFromOverseaUrl = false;
			}
		} catch (Exception e) {
		}

		String url = getFromOverseaUrl ? HOT_APP_URL_OVERSEA
				: HOT_APP_URL_CHINA;

		// The cast is valid only because the same class is passed as cls; a failed call returns
		// null.
		return (IntervalListResponse) postForResult(
				context, url, requestBody, IntervalListResponse.class);
	}

	/**
	 * Returns the parsed object only for HTTP 200 with a readable body. Any other status, an I/O
	 * or JSON error, or an interruption returns null. A null object sends a POST with no body. The
	 * caller must cast the result to cls.
	 */
	public static Object postForResult(Context context, String urlString,
			Object object, Class<?> cls) {
		FmLog.printError("urlString = " + urlString);
		
		HttpClient httpClient = new DefaultHttpClient();
		Gson gson = new Gson();
		HttpPost post = new HttpPost(urlString);
		HttpResponse httpResp = null;

		Object result = null;

		if (object != null) {
			String requestJson = gson.toJson(object);
			FmLog.printError("requestJson = " + requestJson);
			try {
				// If the charset is rejected, the post goes out without a body.
				post.setEntity(new StringEntity(requestJson, "UTF-8"));
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}

		try {
			httpResp = httpClient.execute(post);

			if (httpResp.getStatusLine().getStatusCode() == 200) {
				BufferedInputStream bis = new BufferedInputStream(httpResp
						.getEntity().getContent());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[2048];
				int len;
				while ((len = bis.read(buffer)) != -1) {
					// 线程被中断时停止读取
					if (Thread.currentThread().isInterrupted()) {
						// The throw is caught below, so an interrupted read yields null instead of
						// parsing a partial body.
						throw new InterruptedException();
					}

					baos.write(buffer, 0, len);
				}

				String responseJson = new String(baos.toByteArray());

				FmLog.printError("responseJson = " + responseJson);

				// Gson maps JSON keys onto the class's field names, including inherited header
				// fields.
				result = gson.fromJson(responseJson, cls);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	public static boolean uploadPackageInfo(Context context,
			UploadPackage uploadPackage) {
		return postForStatus(context, URL, uploadPackage);
	}

	/**
	 * Returns true for HTTP 200 even if reading the body afterwards fails, because the flag is set
	 * before the read. The body is read in full and then discarded. Any other status or an
	 * exception gives false.
	 */
	public static boolean postForStatus(Context context, String urlString,
			Object object) {
		FmLog.info("postForObject urlString = " + urlString);
		HttpClient httpClient = new DefaultHttpClient();
		Gson gson = new Gson();
		HttpPost post = new HttpPost(urlString);
		HttpResponse httpResp = null;

		boolean result = false;

		if (object != null) {
			String requestJson = gson.toJson(object);
			FmLog.info("postForObject requestJson = " + requestJson);
			try {
				post.setEntity(new StringEntity(requestJson, "UTF-8"));
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
		}

		try {

			httpResp = httpClient.execute(post);

			if (httpResp.getStatusLine().getStatusCode() == 200) {
				result = true;
				BufferedInputStream bis = new BufferedInputStream(httpResp
						.getEntity().getContent());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[2048];
				int len;
				while ((len = bis.read(buffer)) != -1) {
					// 线程被中断时停止读取
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException();
					}

					baos.write(buffer, 0, len);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

}
