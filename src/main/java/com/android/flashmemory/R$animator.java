package com.android.flashmemory;

/**
 * Type byte 0x05 keeps these IDs apart from the 0x04 anim IDs, even where names overlap.
 */
public final class R$animator
{
	// animator
	public static final int controller_anim = 0x7f050000;
	public static final int new_home_shake_anim = 0x7f050001;
	public static final int new_home_shake_ring_anim = 0x7f050002;
	public static final int scale_out = 0x7f050003;

	public R$animator()
	{
	}
}
