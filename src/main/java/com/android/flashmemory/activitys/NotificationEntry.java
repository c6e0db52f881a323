package com.android.flashmemory.activitys;

import android.app.Notification;

/**
 * Holds a name and a Notification together. Both are fixed at construction, since there are no
 * setters.
 */
class NotificationEntry {
	
	final HotAppActivity activity;

    private String name;

    private Notification notification;

    public NotificationEntry(HotAppActivity hotactivity, String str, Notification notify) {
    	activity = hotactivity;
    	
        name = str;
        notification = notify;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getName() {
        return name;
    }

}
