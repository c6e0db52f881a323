package com.android.flashmemory;

/**
 * Values must match the compiled resource table and do not follow line order. For example, mode is
 * entry 0 and animationDuration is entry 0x0e.
 */
public final class R$attr
{

	// attr
	public static final int animationDuration = 0x7f01000e;
	public static final int behindOffset = 0x7f010003;
	public static final int behindScrollScale = 0x7f010005;
	public static final int behindWidth = 0x7f010004;
	public static final int centerOffestX = 0x7f010019;
	public static final int centerOffestY = 0x7f01001a;
	public static final int dietAlpha = 0x7f010016;
	public static final int dietRadius = 0x7f010015;
	public static final int drawDelay = 0x7f01001c;
	public static final int endRadius = 0x7f010018;
	public static final int enterAnimation = 0x7f010011;
	public static final int exitAnimation = 0x7f010012;
	public static final int fadeDegree = 0x7f01000b;
	public static final int fadeEnabled = 0x7f01000a;
	public static final int gapRingWidth = 0x7f01001b;
	public static final int linearFlying = 0x7f010010;
	public static final int position = 0x7f01000f;
	public static final int ringAlpha = 0x7f010014;
	public static final int ringColor = 0x7f01001d;
	public static final int ringWidth = 0x7f010013;
	public static final int selectorDrawable = 0x7f01000d;
	public static final int selectorEnabled = 0x7f01000c;
	public static final int shadowDrawable = 0x7f010008;
	public static final int shadowWidth = 0x7f010009;
	public static final int startRadius = 0x7f010017;
	public static final int touchModeAbove = 0x7f010006;
	public static final int touchModeBehind = 0x7f010007;
	public static final int viewAbove = 0x7f010001;
	public static final int viewBehind = 0x7f010002;
	/**
	 * Moving lines changes nothing. Editing a value makes lookups resolve to a different attribute
	 * or to none.
	 */
	public static final int mode = 0x7f010000;

	public R$attr()
	{
	}
}
