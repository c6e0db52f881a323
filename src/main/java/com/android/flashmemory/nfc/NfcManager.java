/*
 * Central NFC helper around the default NfcAdapter. It creates the callbacks that build the pushed
 * message, send the app package, and react when a push completes. It also holds shared state:
 * genName, which NdefMessageCallback writes and AppExistCallback reads, and one pending delayed
 * runnable. runAfterPush and clearContext manage that runnable so at most one is scheduled at a
 * time.
 */
package com.android.flashmemory.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Handler;

import com.android.flashmemory.FlashMemoryApp;

import java.util.Random;

public class NfcManager {
	private NfcAdapter nfcAdapter;
	FlashMemoryApp app;
	String genName;
	private Context context = null;
    private Handler handler = null;
    private Runnable pendingRunnable = null;
	public NfcManager(FlashMemoryApp app) {
		this.app = app;
		// May be null on devices without NFC, so callers of getNfcAdapter must check.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this.app);
	}

	/**
	 * Returns length random uppercase letters A to Z, because 65 plus a value from 0 to 25 spans
	 * those character codes. A length of 0 gives an empty string, and a negative length throws
	 * NegativeArraySizeException.
	 */
	public static String randomString(int length) {
		char[] nameChar = new char[length];
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			nameChar[i] = (char) (random.nextInt(26) + 65);
		}
		return new String(nameChar);
	}
    
	public NfcAdapter.CreateNdefMessageCallback createNdefMessageCallback(
			String mimetype, String genName) {
		return new NdefMessageCallback(this,genName,mimetype);
	}

	public NfcAdapter.OnNdefPushCompleteCallback createPushCompleteCallback(
			Context context) {
		return new LaunchOnPushCallback(this,context);
	}

	public NfcAdapter.OnNdefPushCompleteCallback createDelayedPushCallback(
			Context context, Runnable callback) {
		return new DelayedPushCallback(this,context, callback);
	}

	public NfcAdapter getNfcAdapter() {
		return nfcAdapter;
	}

	public NfcAdapter.CreateBeamUrisCallback createBeamUrisCallback() {
		return new BeamUrisCallback(this);
	}

	/**
	 * Runs the callback on the main thread 10 s after a push, unless clearContext cancels it first.
	 */
	public void runAfterPush(final Context context, final Runnable callback) {
		// Cancels any earlier pending runnable first, so only the newest push's callback fires.
		clearContext();
		this.context = context;
		// Bound to the context's main looper, so the runnable runs on the UI thread whichever
		// thread calls this.
		handler = new Handler(context.getMainLooper());
		pendingRunnable = callback;
		handler.postDelayed(pendingRunnable, 10000L);
	}

	/**
	 * Clears a delayed push context to avoid memory leaks.
	 * 
	 * @return the context if a delayed push was active, null otherwise.
	 */
	public Context clearContext() {
		Context ret = null;
		// Acts only when a delayed run is fully set up. Otherwise it changes nothing and returns
		// null, so repeated calls are harmless.
		if ((handler != null) && (pendingRunnable != null) && (context != null)) {
			ret = context;
			handler.removeCallbacks(pendingRunnable);
			handler = null;
			pendingRunnable = null;
			context = null;
		}
		return ret;
	}

}
