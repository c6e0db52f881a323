package com.android.flashmemory;

/**
 * Dimension IDs carry type byte 0x0b. A field holds an ID, not a size, so a lookup is needed to
 * get pixels. For example, TitleHeight at 0x7f0b0006 is entry 6.
 */
public final class R$dimen
{

	public static final int BigMyInfoHeight = 0x7f0b000c;
	// 底部条
	public static final int BottomHeight = 0x7f0b000e;
	public static final int GuideCancelMargin = 0x7f0b001a;
	public static final int GuideHomeSendMargin = 0x7f0b001b;
	public static final int HomeBgOneHeight = 0x7f0b001e;
	public static final int ListItemHeight = 0x7f0b0011;
	public static final int MainTabBottomBarHeight = 0x7f0b0018;
	public static final int MainTabThumbItemSize = 0x7f0b0019;
	public static final int MenuHeight = 0x7f0b0010;
	public static final int MyTextSize1 = 0x7f0b0009;

	public static final int MyTextSize2 = 0x7f0b000a;
	public static final int MyTextSize3 = 0x7f0b000b;
	public static final int MyTextSize4 = 0x7f0b001d;
	public static final int ShakeIconMargin = 0x7f0b001f;
	public static final int SmallMyInfoHeight = 0x7f0b000d;
	public static final int SplashMarginBottom = 0x7f0b000f;
	public static final int TitleHeight = 0x7f0b0006;
	// 首页 标题高度
	public static final int TitleHomeHeight = 0x7f0b0008;
	public static final int TitleMargin = 0x7f0b0007;
	public static final int activity_horizontal_margin = 0x7f0b0012;
	public static final int activity_vertical_margin = 0x7f0b0013;
	public static final int alphabet_size = 0x7f0b0003;
	public static final int help_ap_state_btn_margin = 0x7f0b0001;
	public static final int help_ap_state_margin = 0x7f0b0000;
	public static final int shadow_width = 0x7f0b0017;
	public static final int slidingmenu_offset = 0x7f0b0015;
	public static final int slidingmenu_textwidth = 0x7f0b0016;
	public static final int slidingmenu_width = 0x7f0b0014;
	public static final int tabbar_padding_bottom = 0x7f0b0002;
	public static final int tap_higth = 0x7f0b001c;
	public static final int umeng_socialize_pad_window_height = 0x7f0b0004;
	public static final int umeng_socialize_pad_window_width = 0x7f0b0005;

	public R$dimen()
	{
	}
}
