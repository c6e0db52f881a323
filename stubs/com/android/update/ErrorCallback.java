package com.android.update;

/**
 * Stand-in for the app-update SDK's callback (com.android.update). Every result comes through
 * onError: the check reports 210 (no update), 211 or 212 (an update is offered), 500 (the server
 * answered with an error status), 600 (its answer could not be read) or 4000 (it could not be
 * reached); the download reports 1000 (start), 1002 (progress, the message is the percent), 1001
 * (end) and 4002 (error, the message says why).
 */
public interface ErrorCallback {
	void onError(int resultCode, String resultInfo);
}
