/*
 * First-run screen where the user sets a name and avatar. onCreate returns early with no layout
 * when external storage isn't mounted or airplane mode is on. It goes straight to
 * SlideHomeActivity when "first_use" is false, and otherwise shows a local copy of the shared user
 * data. Tapping the avatar opens UserInfoNewActivity under request 1, and on return the copy is
 * refilled from the shared user data. Saving writes the copy to UserConfigDao, clears "first_use"
 * and opens SlideHomeActivity.
 */
package com.android.flashmemory.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.storage.UserConfigDao;
import com.android.flashmemory.util.AirplaneModeUtil;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.IconLoader;
import com.android.flashmemory.util.StorageUtils;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private View saveButton;

    private ImageView avatarView;

    private EditText nameInput;

    /**
     * Local copy edited on this screen; the stored profile changes only when save is pressed.
     */
    private BaseItem userInfo;

    private void refreshView() {
        // Type 2 with no custom image path gets its own default drawable directly; every other
        // case goes through the avatar-mask cutout.
        if (userInfo.getDescription() == null
                && userInfo.getType() == 2) {
            avatarView.setImageResource(R.drawable.default_avatar_wine_new);
        } else {
            BitmapCutout.applyCutout(avatarView,
                    R.drawable.avatar_mask, IconLoader.loadIcon(userInfo));
        }
        nameInput.setText(userInfo.getName());
        // Places the cursor after the last character of the name.
        nameInput.setSelection(userInfo.getName().length());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 rereads the three fields from the app's user data whatever the result code,
        // then redraws.
        switch (requestCode) {
        case 1:
            userInfo.setDescription(FlashMemoryApp.getInstance().getUserData()
                    .getDescription());
            userInfo.setType(FlashMemoryApp.getInstance().getUserData()
                    .getType());
            userInfo.setName(FlashMemoryApp.getInstance().getUserData()
                    .getName());
            refreshView();
            break;
        }
    }

    @Override
    public void onClick(final View v) {
        // Views are compared by identity, so only the save button and the avatar react.
        if (v == saveButton) {
            String name = nameInput.getText().toString();
            if (name.length() > 0) {
                userInfo.setName(name);
                // Same three UserConfigDao keys as UserInfoNewActivity's save, written before
                // initUserInfo and updateSsid run.
                UserConfigDao.getInstance(getApplicationContext()).saveInt(
                        258, userInfo.getType());
                UserConfigDao.getInstance(getApplicationContext()).saveString(
                        259,
                        userInfo.getDescription());
                UserConfigDao.getInstance(getApplicationContext()).saveString(
                        257, name);
                FlashMemoryApp.getInstance().initUserInfo();
                FlashMemoryApp.getInstance().updateSsid();
                finish();
                // Clearing first_use makes the next onCreate skip this screen.
                appSettings.setBoolPref("first_use", false);
                Intent i = new Intent(this, SlideHomeActivity.class);
                startActivity(i);
            } else {
                DialogHelper.showAlert(this, null,
                        getText(R.string.no_input_for_user_name), 0);
            }
        } else if (v == avatarView) {
            startActivityForResult(new Intent(this, UserInfoNewActivity.class),
                    1);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return leaves no layout or views, and the activity is not finished.
        if (!StorageUtils.isExternalStorageMounted()
                || AirplaneModeUtil.isAirplaneModeOn(this))
            return;

        // Returning users are sent on without this screen being inflated.
        if (!appSettings.getBoolPref("first_use", true)) {
            finish();
            Intent i = new Intent(this, SlideHomeActivity.class);
            startActivity(i);
            return;
        }
        setContentView(R.layout.activity_welcome);
        userInfo = new BaseItem();
        userInfo.setDescription(FlashMemoryApp.getInstance().getUserData()
                .getDescription());
        userInfo.setType(FlashMemoryApp.getInstance().getUserData().getType());
        userInfo.setName(FlashMemoryApp.getInstance().getUserData().getName());
        saveButton = findViewById(R.id.start_button);
        saveButton.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.name);
        refreshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
