/*
 * Edits the user's profile: name, avatar and text scale. onCreate copies the shared user data into
 * a local BaseItem, and every change goes to that copy and the avatar view, whether from a grid
 * icon, album pick, camera shot or crop. Nothing is persisted until the save button writes type,
 * description and name to UserConfigDao and the scale to preferences. Picking an image chains
 * activity results: the album (request 1) or camera (request 2) leads to cropImage (request 3).
 * saveCropResult writes the cropped bitmap as a PNG and records its path as the avatar.
 */
package com.android.flashmemory.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.adapter.IconListAdapter;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.storage.UserConfigDao;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.FmLog;
import com.android.flashmemory.util.IconLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UserInfoNewActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageButton backButton;
    private ImageView avatarView;
    EditText nameInput;
    private Button saveButton;

    private LayoutInflater inflater;
    private IconListAdapter iconAdapter;

    private BaseItem userInfo;

    private GridView iconGrid;

    private SeekBar sizeBar;
    /**
     * Starts from the stored scale and changes when the user drags the bar.
     */
    private int textSize = 100;

    /**
     * Set just before the camera is launched and read when request 2 returns; null until then.
     */
    private File cameraFile = null;

    // Counts ASCII characters as one unit and all others as two.
    long byteLength(final CharSequence s) {
        long length = 0;
        // Characters 0 and 127 fall outside the one-unit range and count as two; for example, two
        // Latin letters plus one CJK character total 1 + 1 + 2 = 4.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0 && c < 127)
                length += 1;
            else
                length += 2;
        }
        return length;
    }

    /**
     * The watcher receives this activity; bindUserData attaches it only after the stored name is
     * filled in, so that initial text does not pass through it.
     */
    TextWatcher nameWatcher = new ByteLimitWatcher(this);

    public static Drawable getCurrentAvatar() {
        // Avatar of the app's current user, resolved by loadAvatar.
        BaseItem user = FlashMemoryApp.getInstance().getUserData();
        return loadAvatar(user);
    }

    public static Drawable loadAvatar(BaseItem user) {
        // Prefers the image file whose path is kept in the description. If there is no path, the
        // file is missing or building the drawable throws, it decodes the bundled icon for the
        // user's type from raw resources instead.
        Resources res = FlashMemoryApp.getInstance().getApplicationContext()
                .getResources();
        String path = user.getDescription();
        Drawable avatar = null;
        if (path != null && new File(path).exists()) {
            try {
                avatar = new BitmapDrawable(res, path);
            } catch (Exception e) {
            }
        }
        if (avatar == null) {
            InputStream in = res.openRawResource(FlashMemoryApp.getInstance()
                    .getIconRes(user.getType()));
            avatar = new BitmapDrawable(res, in);
            try {
                // The raw stream is closed once decoded; failures on close are ignored.
                in.close();
            } catch (IOException e) {
            }
        }
        return avatar;
    }

    private void saveCropResult(Intent data) {
        // Reads the bitmap that the crop activity returned in the "data" extra, which cropImage
        // asks for with return-data; with no extras nothing happens.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(FlashMemoryApp
                    .getInstance().getApplicationContext().getResources(),
                    photo);
            // The file name comes from the shared user data's subtitle, so a new crop replaces the
            // previous file of the same name in the head directory.
            File file = new File(FlashMemoryApp.getHeadDir(), appSettings.getUserData().getSubtitle()
                    + ".png");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect.
                photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                avatarView.setImageDrawable(drawable);
                // The local copy takes the path and type 0 only after the write succeeded; on
                // IOException it is left unchanged and a toast is shown instead.
                userInfo.setDescription(file.getAbsolutePath());
                userInfo.setType(0);
                BitmapCutout.applyCutout(avatarView,
                        R.drawable.avatar_mask, IconLoader.loadIcon(userInfo));
            } catch (IOException e) {
                FmLog.error("保存裁剪之后的图片数据失败：", e);
                showToast(R.string.change_avatar_with_error);
            }
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btnTitleLeft);
        backButton.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameInput = (EditText) findViewById(R.id.name);
        // bindUserData needs avatarView and nameInput found first, and userInfo already filled by
        // onCreate.
        bindUserData();
        iconGrid = (GridView) findViewById(R.id.avatar_list);
        iconGrid.setOnItemClickListener(this);
        iconAdapter = new IconListAdapter(inflater);
        iconGrid.setAdapter(iconAdapter);
        saveButton = (Button) findViewById(R.id.btnTitleRight);
        saveButton.setOnClickListener(this);
        sizeBar = (SeekBar) findViewById(R.id.text_size_bar);
        sizeBar.setOnSeekBarChangeListener(this);

        // Maps the stored text scale onto the bar position.
        int value = appSettings.getIntPref("text_scale", 100);
        // textSize keeps the exact stored value until the user drags the bar.
        textSize = value;
        // Above 100 the scale is halved, otherwise 50 is subtracted: 150 gives 75, 100 gives 50,
        // 80 gives 30. onProgressChanged reverses this, so an odd scale such as 151 returns as
        // 150.
        if (value > 100) {
            value = value / 2;
        } else {
            value = value - 50;
        }
        sizeBar.setProgress(value);
    }

    private void bindUserData() {
        BitmapCutout.applyCutout(avatarView,
                R.drawable.avatar_mask, IconLoader.loadIcon(userInfo));
        nameInput.setText(userInfo.getName());
        nameInput.addTextChangedListener(nameWatcher);
        // Puts the cursor after the last character of the name.
        nameInput.setSelection(nameInput.length());
    }

    public void cropImage(Uri uri) {
        // Asks a crop activity for a square 116 x 116 bitmap returned inline in the result, under
        // request 3, which onActivityResult passes on to saveCropResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 116);
        intent.putExtra("outputY", 116);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Requests 1 and 2 both lead into cropImage; request 3 carries the cropped bitmap.
        switch (requestCode) {
        case 1:// Pick album
            if (data != null) {
                try {
                    Uri originalUri = data.getData();
                    cropImage(originalUri);
                } catch (Exception e) {
                    FmLog.error("从相册获取图片失败:", e);
                }
            }
            break;
        case 2:// Take photo
            // The camera writes to the file given as EXTRA_OUTPUT, so the file's existence, not
            // the returned intent, tells whether a photo was taken.
            if (cameraFile != null && cameraFile.exists()) {
                cropImage(Uri.fromFile(cameraFile));
            }
            break;
        case 3:
            if (data != null) {
                saveCropResult(data);
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.btnTitleLeft:
            finish();
            break;
        case R.id.btnTitleRight:
            // An empty name blocks saving with an alert.
            String name = nameInput.getText().toString();
            if (name.length() > 0) {
                userInfo.setName(name);
                appSettings.setIntPref("text_scale", textSize);

                // Type, description and name go to UserConfigDao under keys 258, 259 and 257, the
                // same keys WelcomeActivity writes. They are stored before initUserInfo and
                // updateSsid run on the app.
                UserConfigDao.getInstance(getApplicationContext()).saveInt(
                        258, userInfo.getType());
                UserConfigDao.getInstance(getApplicationContext()).saveString(
                        259,
                        userInfo.getDescription());
                UserConfigDao.getInstance(getApplicationContext()).saveString(
                        257, name);
                FlashMemoryApp.getInstance().initUserInfo();
                FlashMemoryApp.getInstance().updateSsid();
                Toast.makeText(getApplicationContext(),
                        R.string.modify_userdata_success, Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                DialogHelper.showAlert(this, null,
                        getText(R.string.no_input_for_user_name), 0);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A separate BaseItem gets the three fields, so unsaved edits stay out of the shared user
        // data.
        userInfo = new BaseItem();
        // The result is set to OK up front, so the caller gets OK even when the user leaves with
        // back.
        setResult(RESULT_OK, getIntent());
        userInfo.setDescription(FlashMemoryApp.getInstance().getUserData()
                .getDescription());
        userInfo.setType(FlashMemoryApp.getInstance().getUserData().getType());
        userInfo.setName(FlashMemoryApp.getInstance().getUserData().getName());

        initViews();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        long resId = iconAdapter.getItemId(position);
        // Grid entries are identified by drawable resource id: two ids launch the album or camera,
        // and any other entry is a built-in icon chosen by position.
        if (Long.valueOf(resId).intValue() == R.drawable.icon_pick_from_album) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, 1);
        } else if (Long.valueOf(resId).intValue() == R.drawable.icon_photograph) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(FlashMemoryApp.getHeadDir(),
                    String.valueOf(System.currentTimeMillis()) + ".jpg");
            if (file.exists()) {
                file.delete();
            }
            cameraFile = file;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, 2);
        } else {
            // The type becomes the grid position and the description is cleared, so loadAvatar
            // falls back to the raw icon for that type.
            userInfo.setType(position);
            userInfo.setDescription(null);
            BitmapCutout.applyCutout(avatarView,
                    R.drawable.avatar_mask, IconLoader.loadIcon(userInfo));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Maps the bar position back to the stored text scale.
        if (fromUser) {
            // Above 50 the position is doubled, otherwise 50 is added: 75 gives 150, 30 gives 80.
            // Changes made in code arrive with fromUser false and leave textSize alone, so
            // setProgress in initViews does not overwrite the stored value.
            if (progress > 50) {
                textSize = progress * 2;
            } else {
                textSize = progress + 50;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
