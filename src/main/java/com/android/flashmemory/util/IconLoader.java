package com.android.flashmemory.util;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.media.BaseItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses an item's icon: a bitmap from a file on disk if there is one, otherwise the icon
 * resource for the item's type.
 */
public class IconLoader {
	
	public static List iconResIds = new ArrayList(9);
	static {
		iconResIds.add(R.drawable.book_binder_bright_white);
		iconResIds.add(R.drawable.avatar_builtin_1);
		iconResIds.add(R.drawable.avatar_builtin_2);
		iconResIds.add(R.drawable.avatar_builtin_3);
		iconResIds.add(R.drawable.icon_pick_from_album);
		iconResIds.add(R.drawable.icon_photograph);
	}
	
    public static Drawable loadIcon(BaseItem item) {
        Resources resources = FlashMemoryApp.getInstance().getApplicationContext().getResources();
        
        Drawable icon = null;
        String path = item.getDescription();

        // The description is used as a file path. A missing file, a file that does not decode, or
        // an exception while building the bitmap, leaves icon null so the type icon is used.
        if (path != null && new File(path).exists()) {
            try {
                icon = new BitmapDrawable(resources, path);
                if (((BitmapDrawable) icon).getBitmap() == null) {
                    icon = null;
                }
            } catch (Exception e) {
                // fall back to the type icon below
            }
        }
        
        if (icon == null) {
            icon = resources.getDrawable(FlashMemoryApp.getInstance().getIconRes(item.getType()));
        }
        return icon;
    }
}
