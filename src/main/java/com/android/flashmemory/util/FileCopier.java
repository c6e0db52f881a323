/*
 * Copies one HTTP resource to a local file on the calling thread, blocking until done; the single
 * static method builds a fresh client per call, streams the body in 8 KB chunks and shuts the
 * client down before returning.
 */
package com.android.flashmemory.util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a URL into a file: the files, avatars and icons of peers and the hot-app APKs.
 */
public class FileCopier {

	/**
	 * Fetches url with a GET and writes the body to dest, replacing what dest held. The progress
	 * callback, which may be null, gets the bytes copied so far through onIdResult about twice a
	 * second and once at the end. The callers pass (true, false) for a hot-app APK and
	 * (false, true) for everything else; every copy is fetched the same way.
	 * 
	 * @return true when the whole body was written; false on any error, on a status other than
	 *         200, or when the thread is interrupted
	 */
	public static boolean copy(String url, File dest, boolean flagA, boolean flagB,
			ResultCallback progress) {
		FmLog.info("FileCopier url = " + url);
		boolean result = false;
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		// Both the connect wait and the read wait are capped at 15 seconds; a stalled peer ends
		// the copy with an exception and a false result.
		HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), 15 * 1000);
		HttpConnectionParams.setSoTimeout(httpGet.getParams(), 15 * 1000);
		OutputStream os = null;
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
				InputStream is = new BufferedInputStream(httpResponse.getEntity().getContent());
				// The file is opened only after a 200, so any other status leaves dest untouched.
				os = new FileOutputStream(dest);
				byte[] b = new byte[8192];
				int len = 0;
				long copied = 0;
				long lastReport = System.currentTimeMillis();
				while (-1 != (len = is.read(b))) {
					if (Thread.currentThread().isInterrupted()) {
						// Checked once per chunk; the exception lands in the catch below, so an
						// interrupted copy returns false and leaves the bytes written so far in
						// dest.
						throw new InterruptedException();
					}
					os.write(b, 0, len);
					copied += len;
					// Throttles callbacks: if chunks arrive every 100 ms, a report fires on about
					// every fifth chunk, once 500 ms have passed since the last one.
					if (progress != null && System.currentTimeMillis() - lastReport >= 500) {
						lastReport = System.currentTimeMillis();
						progress.onIdResult(copied);
					}
				}
				if (progress != null) {
					progress.onIdResult(copied);
				}
				result = true;
			}
		} catch (Exception e) {
			FmLog.printError("FileCopier error: " + e.getMessage());
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
			}
			// Runs on every path and releases the connection that this call's own client opened.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
}
