/*
 * Pairs a Notification with a name under a HotAppActivity. Both are set once in the constructor
 * and exposed only through getters.
 */
package com.android.flashmemory.activitys;

import android.app.Notification;

class NotificationEntry {
	
	final HotAppActivity activity;

    private String name;

    private Notification notification;

    public NotificationEntry(HotAppActivity activity, String name, Notification notification) {
    	this.activity = activity;
    	
        this.name = name;
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getName() {
        return name;
    }

}
