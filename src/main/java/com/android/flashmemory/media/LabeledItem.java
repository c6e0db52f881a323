/*
 * Pairs a BaseItem with a display label; the constructor sets both and they stay public.
 */
package com.android.flashmemory.media;

public class LabeledItem {
	
	public LabeledItem(BaseItem item,String label)
	{
		this.item = item;
		this.label = label;
	}

	public String label;
	public BaseItem item;

}
