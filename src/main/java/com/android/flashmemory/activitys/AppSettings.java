/*
 * Thin static bridge from the activity package to the settings kept on the FlashMemoryApp
 * singleton. Every method forwards one call to getInstance(), so nothing is cached here and the
 * next read sees a write at once; the application object must exist before any of them runs. The
 * private constructor keeps the class from being instantiated.
 */
package com.android.flashmemory.activitys;

import android.content.Context;

import com.android.flashmemory.FlashMemoryApp;

/**
 * The settings that the screens change, kept by FlashMemoryApp in its preferences, so that the
 * shake detectors, sounds and searches read what the settings screen writes.
 */
final class AppSettings {

	private AppSettings() {
	}

	static int getShakeSensitivity() {
		// The value is passed through unchanged; no range is checked on either the read or the
		// write side.
		return FlashMemoryApp.getInstance().getShakeSense();
	}

	static void setShakeSensitivity(int value) {
		FlashMemoryApp.getInstance().setShakeSense(value);
	}

	/**
	 * The entry switch turns Wi-Fi Direct search on or off, which needs a device that supports it.
	 */
	static boolean isP2pSupported() {
		return FlashMemoryApp.getInstance().isP2pSupported();
	}

	static boolean isP2pSearchEnabled() {
		return FlashMemoryApp.getInstance().isP2pOn();
	}

	static void setP2pSearchEnabled(boolean value) {
		FlashMemoryApp.getInstance().setP2pOn(value);
	}

	/**
	 * The sound once received files are stored, and the sound of the end-of-transfer notice.
	 */
	static boolean isRingEnabled() {
		return FlashMemoryApp.getInstance().isRingOn();
	}

	static void setRingEnabled(boolean value) {
		FlashMemoryApp.getInstance().setRingOn(value);
	}

	/**
	 * The search of the local network.
	 */
	static boolean isLanSearchEnabled() {
		return FlashMemoryApp.getInstance().isWlanOn();
	}

	static void setLanSearchEnabled(boolean value) {
		FlashMemoryApp.getInstance().setWlanOn(value);
	}

	static boolean isServiceRunning(String className) {
		return FlashMemoryApp.getInstance().isServiceRunning(className);
	}

	/**
	 * Starts, or after an error restarts, the download of the offered upgrade, reporting its
	 * progress to the given screen when it is the update's callback.
	 */
	static void checkForUpdate(Context context) {
		// Only the context is handed over; whether a download starts is decided inside
		// initUpdater.
		FlashMemoryApp.getInstance().initUpdater(context);
	}
}
