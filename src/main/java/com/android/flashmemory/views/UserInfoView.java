/*
 * LinearLayout built in code that inflates the user-info layout into itself. It shows an item's
 * icon cut out with a blur drawable, alongside the item's name. It places itself inside a
 * FrameLayout by scaling reference coordinates to the screen size.
 */
package com.android.flashmemory.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.flashmemory.DensityHelper;
import com.android.flashmemory.R;
import com.android.flashmemory.media.BaseItem;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.IconLoader;

/**
 * 
 * 用户信息view
 */
public class UserInfoView extends LinearLayout {
	private ImageView avatarView;	//头像
	private TextView nameView;		//昵称
	private DensityHelper screenInfo;
	
	public UserInfoView(final Activity activity) {
		super(activity);
		initViews(activity);
	}
	
	private void initViews(final Activity activity) {
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
		// Children slide in with the slide_up animation when first laid out.
		setLayoutAnimation(new LayoutAnimationController(animation));
		screenInfo = DensityHelper.getInstance(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's views to it, so findViewById
		// below finds them.
		inflater.inflate(R.layout.view_user_info, UserInfoView.this);
		avatarView = (ImageView) findViewById(R.id.info_user_avatar);
		nameView = (TextView) findViewById(R.id.info_user_name);
	}
	
	public void setUserAvatarAndName(final BaseItem baseItem) {
		BitmapCutout.applyCutout(avatarView, R.drawable.blur_top, IconLoader.loadIcon(baseItem));	
		nameView.setText(baseItem.getName());
	}
	
	public void setViewLocation(final float[] loc) {
		int width = screenInfo.getScreenWidth();	//获取屏幕宽
		int height = screenInfo.getScreenHeight();	//获取屏幕高
		// Example on a 1080x1920 screen: loc 360,640 gives x 540 and y 960 before the 25 dp lift.
		int x = (int) (loc[0]/720 * width);	//按720x1280基准换算的屏幕坐标
		int y = (int) (loc[1]/1280 * height);
		y = y - screenInfo.dpToPx(25f);	//向上偏移25dp
		// These margins position the view only inside a FrameLayout parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = x;
		params.topMargin = y;
		setLayoutParams(params);
	}
}
