/*
 * Moves an underline cursor image and recolors five tab labels as a ViewPager changes pages. The
 * constructor measures the cursor bitmap and the screen width, and computes the margin that
 * centers the cursor in one fifth of the screen. It then shifts the cursor's image matrix to the
 * middle tab, which matches currentTab's starting value of 2. onPageSelected calls moveCursor,
 * which animates from the current tab's slot to the new one, measured from that middle position,
 * and records the new tab.
 */
package com.android.flashmemory.listener;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.R;
import com.android.flashmemory.activitys.MainTabActivity;

public class TabIndicator  implements ViewPager.OnPageChangeListener {
	private TextView tabText0 = null;

	private TextView tabText1 = null;

	private TextView tabText2 = null;
	private TextView tabText3 = null;
	private TextView tabText4 = null;
	/**
	 * Width in pixels of the cursor drawable, read once in the constructor.
	 */
	private int cursorWidth;

	public long lastPosition = -1;

	/**
	 * Left margin that centers the cursor in a slot one fifth of the screen wide; one slot step is
	 * twice this margin plus cursorWidth.
	 */
	private int cursorOffset = 0;
	
	/**
	 * Tab the cursor currently rests on; it starts at 2 to match the initial matrix shift, and
	 * moveCursor uses it to pick each animation's start point.
	 */
	private int currentTab = 2;

	private ImageView cursorImage;
	
	private TextView currentLabel;
	
	private View container;
	
	public TabIndicator(final MainTabActivity mainTabActivity, View container,TextView tabLabel, ImageView cursorImage) {
		this.container = container;
		this.currentLabel = tabLabel;
		this.cursorImage = cursorImage;
		this.cursorWidth = BitmapFactory
				.decodeResource(mainTabActivity.getResources(),
						R.drawable.cursor).getWidth();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mainTabActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		// With a 1080 px screen and a 100 px cursor this gives (216 - 100) / 2 + 1 = 59, so one
		// slot step is 59 + 59 + 100 = 218 px and the shift below is 436 px.
		this.cursorOffset = ((screenWidth / 5) - this.cursorWidth) / 2 + 1;
		Matrix cursorMatrix = new Matrix();
		cursorMatrix
				.postTranslate((this.cursorOffset + this.cursorOffset + cursorWidth) *2, 0);
		// 光标初始位于中间一页
		cursorImage.setImageMatrix(cursorMatrix);
		// These ids must exist inside container; otherwise the fields stay null and moveCursor
		// fails when it recolors the labels.
		this.tabText0 = (TextView) container.findViewById(R.id.tab_text0);
		this.tabText1 = (TextView) container.findViewById(R.id.tab_text1);
		this.tabText2 = (TextView) container.findViewById(R.id.tab_text2);
		this.tabText3 = (TextView) container.findViewById(R.id.tab_text3);
		this.tabText4 = (TextView) container.findViewById(R.id.tab_text4);
	}

	@Override
	public void onPageSelected(int position) {
		this.moveCursor(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}


	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setLastPosition(Long lastPosition) {
	}

	/**
	 * Translations are relative to the matrix position at the middle tab, so tab i sits (i - 2)
	 * steps away: fromX comes from currentTab and toX from the target. For example, with the 218
	 * px step, moving from tab 1 to tab 4 runs from -218 to 436. Selecting the tab that is already
	 * current leaves cursorAnimation null, so only the labels are recolored.
	 */
	private void moveCursor(int currentTabId) {
		Animation cursorAnimation = null;
		// This local shadows the field of the same name and holds the full width of one tab slot.
		int cursorOffset = this.cursorOffset + this.cursorOffset + cursorWidth;
		// An id outside 0 to 4 keeps this default and runs no animation, but it is still stored in
		// currentTab.
		TextView currentTabText = this.tabText2;
		switch (currentTabId) {
		case 0:
			currentTabText = this.tabText0;
			if(currentTab == 1)
			{
				cursorAnimation = new TranslateAnimation(-cursorOffset,
						-2 * cursorOffset, 0, 0);
			}
			else if(currentTab == 2)
			{
				cursorAnimation = new TranslateAnimation(0,
						-2 * cursorOffset, 0, 0);
			}
			else if(currentTab == 3)
			{
				cursorAnimation = new TranslateAnimation(cursorOffset,
						-2 * cursorOffset, 0, 0);
			}
			else if(currentTab == 4)
			{
				cursorAnimation = new TranslateAnimation(2 * cursorOffset,
						-2 * cursorOffset, 0, 0);
			}
			break;
		case 1:
			currentTabText = this.tabText1;
			if(currentTab == 0)
			{
				cursorAnimation = new TranslateAnimation(-2 * cursorOffset,
						-cursorOffset, 0, 0);
			}
			else if(currentTab == 2)
			{
				cursorAnimation = new TranslateAnimation(0,
						-cursorOffset, 0, 0);
			}
			else if(currentTab == 3)
			{
				cursorAnimation = new TranslateAnimation(cursorOffset,
						-cursorOffset, 0, 0);
			}
			else if(currentTab == 4)
			{
				cursorAnimation = new TranslateAnimation(2 * cursorOffset,
						-cursorOffset, 0, 0);
			}
			break;
		case 2:
			currentTabText = this.tabText2;
			if(currentTab == 0)
			{
				cursorAnimation = new TranslateAnimation(-2 * cursorOffset,
						0, 0, 0);
			}
			else if(currentTab == 1)
			{
				cursorAnimation = new TranslateAnimation(-cursorOffset,
						0, 0, 0);
			}
			else if(currentTab == 3)
			{
				cursorAnimation = new TranslateAnimation(cursorOffset,
						0, 0, 0);
			}
			else if(currentTab == 4)
			{
				cursorAnimation = new TranslateAnimation(2 * cursorOffset,
						0, 0, 0);
			}
			break;
		case 3:
			currentTabText = this.tabText3;
			if(currentTab == 0)
			{
				cursorAnimation = new TranslateAnimation(-2 * cursorOffset,
						cursorOffset, 0, 0);
			}
			else if(currentTab == 1)
			{
				cursorAnimation = new TranslateAnimation(-cursorOffset,
						cursorOffset, 0, 0);
			}
			else if(currentTab == 2)
			{
				cursorAnimation = new TranslateAnimation(0,
						cursorOffset, 0, 0);
			}
			else if(currentTab == 4)
			{
				cursorAnimation = new TranslateAnimation(2 * cursorOffset,
						cursorOffset, 0, 0);
			}
			break;
		case 4:
			currentTabText = this.tabText4;
			if(currentTab == 0)
			{
				cursorAnimation = new TranslateAnimation(-2 * cursorOffset,
						2 * cursorOffset, 0, 0);
			}
			else if(currentTab == 1)
			{
				cursorAnimation = new TranslateAnimation(-cursorOffset,
						2 * cursorOffset, 0, 0);
			}
			else if(currentTab == 2)
			{
				cursorAnimation = new TranslateAnimation(0,
						2 * cursorOffset, 0, 0);
			}
			else if(currentTab == 3)
			{
				cursorAnimation = new TranslateAnimation(cursorOffset,
						2 * cursorOffset, 0, 0);
			}
			break;
		}
		// Updated whether or not an animation ran, so the next call starts from this tab.
		currentTab = currentTabId;
		if(cursorAnimation != null)
		{
		// Fill-after keeps the cursor at the end position once the 300 ms animation finishes; only
		// the animation moves it away from the middle tab.
		cursorAnimation.setFillAfter(true);
		cursorAnimation.setDuration(300);
		this.cursorImage.startAnimation(cursorAnimation);
		}
		// Every label is reset first, so exactly one label ends up with the current color.
		this.tabText0.setTextColor(container.getResources().getColor(R.color.tab_text_color));
		this.tabText1.setTextColor(container.getResources().getColor(R.color.tab_text_color));
		this.tabText2.setTextColor(container.getResources().getColor(R.color.tab_text_color));
		this.tabText3.setTextColor(container.getResources().getColor(R.color.tab_text_color));
		this.tabText4.setTextColor(container.getResources().getColor(R.color.tab_text_color));
		
		currentTabText.setTextColor(container.getResources().getColor(R.color.tab_text_current_color));
	}
}
