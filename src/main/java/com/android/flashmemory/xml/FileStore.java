/*
 * A minimal HTTP/1.1 server over a raw ServerSocket: the constructor binds the port and starts an
 * accept thread, and each accepted socket gets its own thread running serve, which parses the
 * request line, headers and body and passes the path to handle. Handlers update FlashMemoryApp
 * state and announce each change by broadcast, posting work on the download lists to the main
 * looper. Every response carries Content-Length and Connection: close, so each connection serves
 * one request. The transfer list is shared with other threads and is scanned only while locked.
 */
package com.android.flashmemory.xml;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.media.HistoryItem;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.media.MediaFile;
import com.android.flashmemory.services.LanJoinScanService;
import com.android.flashmemory.storage.HistoryStore;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.wifi.WifiHotspotManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * The peer HTTP server every phone runs on port 5678: it answers the other phone's ServerApi calls
 * (/1 user data, /2 join request, /r join answer, /3 share list, /l LAN reply, /hb heartbeat, /d
 * disconnect) and serves the files it offered (/4), the avatar (/5) and the app's APK (/0). Peers
 * are known by the IP address of their socket. One thread accepts, one thread serves each request.
 */
public class FileStore implements Runnable {
	private static final String XML_HEAD = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>";

	private final ServerSocket serverSocket;
	private final FlashMemoryApp app;
	/**
	 * Volatile because stop runs on a different thread from the accept loop that reads it.
	 */
	private volatile boolean stopped = false;

	/**
	 * Binds the port and returns at once; homeDir is not needed by any request.
	 */
	public FileStore(int port, File homeDir) throws IOException {
		app = FlashMemoryApp.getInstance();
		serverSocket = new ServerSocket();
		// Set before bind so a restarted server can take the port back while old connections
		// linger.
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		// The accept thread starts inside the constructor, so requests can arrive before the
		// caller gets the object back.
		new Thread(this, "FileStore").start();
	}

	/**
	 * Closes the listening socket; requests in progress finish on their own threads.
	 */
	public void stop() {
		stopped = true;
		try {
			// Closing makes the blocked accept throw; stopped is already true, so run skips the
			// log and leaves its loop.
			serverSocket.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				// Each connection gets its own thread, so a long file send does not hold up other
				// requests.
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}).start();
			} catch (IOException e) {
				if (!stopped) {
					FmLog.error("FileStore accept failed", e);
				}
			}
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			// For a request line such as "GET /hb HTTP/1.1", index 0 is the method and index 1 the
			// path; any query string stays in the path.
			String[] request = readLine(in).split(" ");
			int length = 0;
			// Headers end at the blank line; readLine also gives "" at end of stream, which ends
			// the loop too.
			for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
				if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
					// 15 is the length of "content-length:", so "Content-Length: 42" gives 42;
					// without that header the body is empty.
					length = Integer.parseInt(line.substring(15).trim());
				}
			}
			byte[] body = new byte[length];
			// Blocks until all length bytes arrive, and throws if the stream ends first.
			new DataInputStream(in).readFully(body);
			String ip = socket.getInetAddress().getHostAddress();
			FmLog.info("FileStore " + request[0] + " " + request[1] + " from " + ip);
			try {
				handle(request[1], body, ip, out);
			} catch (Exception e) {
				FmLog.error("FileStore request failed: " + request[1], e);
				// Only a failure inside handle gets a 500; a failure while reading the request
				// closes the socket with no reply.
				reply(out, "500 Internal Server Error", "text/plain", new byte[0]);
			}
			out.flush();
		} catch (Exception e) {
			FmLog.error("FileStore connection failed", e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void handle(String path, byte[] body, String ip, OutputStream out) throws Exception {
		WifiHotspotManager devices = app.getP2pManager();
		if (path.equals("/1")) {
			// The reply reports hasMinConnected as full_seats.
			reply(out, "200 OK", "text/xml; charset=utf-8", userData(devices.hasMinConnected()));
		} else if (path.equals("/2")) {
			JunkItem peer = XmlParser.parseUserData(body);
			JunkItem known = devices.findDevice(ip);
			// A known peer that is already checked gets ok before the seat check runs.
			if (known != null && known.isChecked()) {
				replyCode(out, "ok");
				return;
			}
			if (devices.hasMinConnected()) {
				replyCode(out, "all seats taken");
				return;
			}
			// A new peer is stored with its socket IP as caption and its own id as location; a
			// known but unchecked peer is left as it is and only announced again.
			if (known == null) {
				peer.setCaption(ip);
				peer.setLocation(peer.getId());
				app.addWifiPeer(peer);
			}
			app.sendBroadcast(new Intent("com.android.flashmemory.ACTION_NOTICE_REQ_CONNECT").putExtra("ip", ip));
			// The broadcast carries the IP so a receiver can look up the peer; this reply does not
			// wait for any answer.
			replyCode(out, "wait_resp");
		} else if (path.equals("/r")) {
			app.setJoinResult(XmlParser.parseUserRecord(body));
			app.sendBroadcast(new Intent("com.android.flashmemory.ACTION_NOTICE_JOIN_RESP"));
			replyCode(out, "ok");
		} else if (path.equals("/3")) {
			final List files = XmlParser.parseShareList(body);
			// The body is parsed before the lookup, so malformed XML from an unknown peer still
			// ends in a 500.
			if (devices.findDevice(ip) == null) {
				replyCode(out, "unknown_peer");
				return;
			}
			for (Iterator it = files.iterator(); it.hasNext();) {
				MediaFile file = (MediaFile) it.next();
				file.setPeerIp(ip);
				// Each offered file is tagged with the sender's IP and state 1 before it reaches
				// the app's lists.
				file.setState(1);
			}
			// The download queue and the receivers live on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					app.addDownloadList(files);
					app.setSendItems(files);
					app.sendBroadcast(new Intent("com.android.flashmemory.ACTION_NOTICE_RCV_SHARE"));
				}
			});
			replyCode(out, "ok");
		} else if (path.startsWith("/4")) {
			// The rest of the path is URL-decoded into a local file path, e.g.
			// "/4%2Fsdcard%2Fa.jpg" gives "/sdcard/a.jpg".
			sendOffered(out, URLDecoder.decode(path.substring(2), "UTF-8"), ip);
		} else if (path.equals("/5")) {
			String head = app.getUserData().getDescription();
			// With no avatar path the file is null, which sendFile answers with a 404.
			sendFile(out, head == null ? null : new File(head), "image/png", "", null);
		} else if (path.equals("/0")) {
			// publicSourceDir is this app's own installed APK, sent as an attachment; the extra
			// header ends with CRLF as head requires.
			sendFile(out, new File(app.getApplicationInfo().publicSourceDir),
					"application/vnd.android.package-archive",
					"Content-Disposition: attachment; filename=\"flashmemory.apk\"\r\n", null);
		} else if (path.equals("/l")) {
			LanJoinScanService service = app.getDataService();
			// A LAN reply is passed on only while the connect step is 0; otherwise it is
			// acknowledged and dropped.
			if (service != null && app.getConnectStep() == 0) {
				service.onApFound(new String(body, "UTF-8"));
			}
			replyCode(out, "ok");
		} else if (path.equals("/hb")) {
			replyCode(out, "ok");
		} else if (path.equals("/d")) {
			JunkItem peer = devices.findDevice(ip);
			if (peer != null) {
				devices.removeDevice(peer);
				// The peer is removed before its transfers are cancelled, and the broadcast
				// carries the removed peer's level as DISCONNETCT_USER_TYPE.
				app.cancelTransfer(ip);
				Intent intent = new Intent("com.android.flashmemory.ACTION_NOTICE_DISCONNETCT");
				intent.putExtra("ip", ip);
				intent.putExtra("DISCONNETCT_USER_TYPE", peer.getLevel());
				app.sendBroadcast(intent);
			}
			// An unknown IP also gets ok, so a second /d for the same peer changes nothing.
			replyCode(out, "ok");
		} else {
			reply(out, "404 Not Found", "text/plain", new byte[0]);
		}
	}

	/**
	 * Streams a file that this phone offered to the caller, moving its transfer record through
	 * running (1) to done (2) or failed (3). Like findTransferByPath it takes the newest unfinished
	 * record of that peer and path, but only a sending one ("0"): a received record can carry the
	 * same peer and path.
	 */
	private void sendOffered(OutputStream out, String path, String ip) throws IOException {
		HistoryItem item = null;
		List transfers = app.getTransferList();
		// Other threads change the transfer list, so it is walked under its own lock.
		synchronized (transfers) {
			for (Iterator it = transfers.iterator(); it.hasNext();) {
				HistoryItem offer = (HistoryItem) it.next();
				if (ip.equals(offer.key) && "0".equals(offer.direction) && offer.state < 2
						&& app.isPathFor("/4" + path, offer.path)) {
					// There is no break: a later match overwrites an earlier one, so the last
					// match in list order is chosen.
					item = offer;
				}
			}
		}
		if (item == null) {
			reply(out, "404 Not Found", "text/plain", new byte[0]);
			return;
		}
		// Marked running and announced before the first byte is sent.
		item.setState(1);
		app.sendBroadcast(new Intent("com.android.flashmemory.intent.ACTION_UPDATE_SEND_STATE"));
		File file = new File(path);
		// Stays -1 when the send throws, which the length test below turns into failed (3).
		long sent = -1;
		try {
			sent = sendFile(out, file, "application/octet-stream", "", item);
		} catch (IOException e) {
			FmLog.error("FileStore send failed: " + path, e);
		}
		if (item.state == 3) {
			// Cancelled while sending: cancelTransfer has recorded it.
			return;
		}
		// Done only when every byte went out; e.g. a 10,000-byte file cut off at 8,192 bytes, or a
		// missing file with -1, is recorded as failed.
		item.setState(sent == file.length() ? 2 : 3);
		HistoryStore.getInstance(app).addHistory(item);
		if (item.state == 2) {
			// The same bookkeeping as a received file, on the main thread where that one is done:
			// TransActivity counts the files sent.
			final long size = item.getSize();
			// The counters change on the main looper, possibly after this method has already
			// returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					app.addUseCount();
					app.addStoredBytes(size);
				}
			});
		}
		// Runs for both done and failed, so the send list refreshes either way.
		app.notifyTransferState(false, app.getPendingAppList());
		app.sendBroadcast(new Intent("com.android.flashmemory.intent.ACTION_UPDATE_SEND_STATE"));
	}

	/**
	 * Sends the file with a 200 and returns the bytes sent, or a 404 and -1 when it is missing.
	 * With an item, the bytes and speed go to it about twice a second, each followed by a send
	 * offset broadcast, and sending stops once its transfer is cancelled (state 3).
	 */
	private long sendFile(OutputStream out, File file, String type, String headers, HistoryItem item)
			throws IOException {
		if (file == null || !file.isFile()) {
			reply(out, "404 Not Found", "text/plain", new byte[0]);
			return -1;
		}
		InputStream in = new FileInputStream(file);
		long sent = 0;
		try {
			// The header promises the full file length; a cancelled send stops short of it, and
			// the socket is then closed.
			head(out, "200 OK", type, file.length(), headers);
			long lastTime = System.currentTimeMillis();
			long lastSent = 0;
			byte[] buffer = new byte[8192];
			for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
				// Checked before each write, so a cancel takes effect within one 8 KB chunk.
				if (item != null && item.state == 3) {
					break;
				}
				out.write(buffer, 0, len);
				sent += len;
				long now = System.currentTimeMillis();
				if (item != null && now - lastTime >= 500) {
					item.setTransferred(sent);
					// The bytes since the last report are scaled to one second, e.g. 1,200,000
					// bytes in 600 ms gives 2,000,000 before formatSize.
					item.setSpeed(StringUtils.formatSize((sent - lastSent) * 1000 / (now - lastTime)) + "/S");
					app.sendBroadcast(new Intent("com.android.flashmemory.intent.ACTION_UPDATE_SEND_OFFSET"));
					lastTime = now;
					lastSent = sent;
				}
			}
			out.flush();
			if (item != null) {
				// Records the final count, which the periodic reports can miss.
				item.setTransferred(sent);
			}
		} finally {
			in.close();
		}
		return sent;
	}

	/**
	 * Builds the /1 XML with name, head_id from the type, head_path, uuid from the subtitle and
	 * full_seats "1" or "0"; tag leaves out any field that is null.
	 */
	private byte[] userData(boolean fullSeats) throws IOException {
		BaseItem user = app.getUserData();
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		serializer.setOutput(os, "utf-8");
		serializer.startDocument("utf-8", Boolean.valueOf(true));
		serializer.startTag(null, "user_data");
		tag(serializer, "name", user.getName());
		tag(serializer, "head_id", Integer.valueOf(user.getType()).toString());
		tag(serializer, "head_path", user.getDescription());
		tag(serializer, "uuid", user.getSubtitle());
		tag(serializer, "full_seats", fullSeats ? "1" : "0");
		serializer.endTag(null, "user_data");
		serializer.endDocument();
		return os.toByteArray();
	}

	private static void tag(XmlSerializer serializer, String name, String text) throws IOException {
		if (text != null) {
			serializer.startTag(null, name);
			serializer.text(text);
			serializer.endTag(null, name);
		}
	}

	/**
	 * The clients read the last text of the reply, which must sit inside an element.
	 */
	private static void replyCode(OutputStream out, String code) throws IOException {
		// For example, the code "ok" gives <response>ok</response> after the XML declaration.
		reply(out, "200 OK", "text/xml; charset=utf-8",
				(XML_HEAD + "<response>" + code + "</response>").getBytes("UTF-8"));
	}

	private static void reply(OutputStream out, String status, String type, byte[] body) throws IOException {
		head(out, status, type, body.length, "");
		out.write(body);
	}

	private static void head(OutputStream out, String status, String type, long length, String headers)
			throws IOException {
		// headers must be empty or whole lines ending in CRLF, because it is pasted straight in
		// before Connection.
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
				+ "\r\n" + headers + "Connection: close\r\n\r\n").getBytes("UTF-8"));
	}

	/**
	 * Reads one header line in ISO-8859-1 without its line end; "" at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		// Reads one byte at a time, so nothing past the LF is consumed and the body stays in the
		// stream for readFully.
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
