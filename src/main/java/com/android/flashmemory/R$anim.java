package com.android.flashmemory;

/**
 * Every ID here shares package byte 0x7f and type byte 0x04. The low 16 bits are the entry, so
 * shake_x at 0x7f040009 is entry 9.
 */
public final class R$anim
{

	// anim
	public static final int cycle = 0x7f040000;
	public static final int fade = 0x7f040001;
	public static final int fade_in = 0x7f040002;
	public static final int fade_out = 0x7f040003;
	public static final int item_anim = 0x7f040004;
	public static final int rotate = 0x7f040005;
	public static final int scale_in = 0x7f040006;
	public static final int scale_xy = 0x7f040007;
	// 勾选
	public static final int select_check_anim = 0x7f040008;
	public static final int shake_x = 0x7f040009;
	public static final int slide_in_from_bottom = 0x7f04000a;
	public static final int slide_out_from_bottom = 0x7f04000b;
	// 取消勾选
	public static final int unselect_check_anim = 0x7f04000c;
	public static final int user_list_item_slide_in_anim = 0x7f04000d;

	public R$anim()
	{
	}
}
