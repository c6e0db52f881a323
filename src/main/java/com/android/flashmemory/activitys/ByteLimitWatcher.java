/*
 * Trims the activity's name field after every edit so that byteLength of its text stays at or
 * below 12, deleting characters just before the cursor one at a time.
 */
package com.android.flashmemory.activitys;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * EditText watcher that limits the length of the name input.
 */
class ByteLimitWatcher implements TextWatcher {
    final UserInfoNewActivity activity;
    private int selStart;
    private int selEnd;

    ByteLimitWatcher(UserInfoNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        selStart = activity.nameInput.getSelectionStart();
        selEnd = activity.nameInput.getSelectionEnd();
        // The activity's nameWatcher is detached while trimming, so the deletions made here do not
        // fire it again; it is reattached after the cursor is put back.
        activity.nameInput.removeTextChangedListener(activity.nameWatcher);
        while (activity.byteLength(s.toString()) > 12) {
            // Each pass deletes from one before the selection start up to the selection end and
            // moves both back by one; with the cursor at 14, the first pass deletes 13 to 14.
            s.delete(selStart - 1, selEnd);
            selStart--;
            selEnd--;
        }
        activity.nameInput.setSelection(selStart);
        activity.nameInput.addTextChangedListener(activity.nameWatcher);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
