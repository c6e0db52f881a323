/*
 * Feeds ConnectionActivity's networks list into a list view, one row per JunkItem. Each row shows
 * a masked avatar chosen by whether the peer is removable and a network icon chosen by the peer's
 * level. It also shows a name that falls back to the one stored in ConnectionStore under the
 * peer's location, and then to the peer's key.
 */
package com.android.flashmemory.activitys;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.R;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.storage.ConnectionStore;
import com.android.flashmemory.util.BitmapCutout;

/**
 * Adapter for the peer list in ConnectionActivity.
 */
class PeerListAdapter extends BaseAdapter {
    final ConnectionActivity activity;

    PeerListAdapter(ConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.networks.size();
    }

    /**
     * getItem gives null and getItemId gives 0 for every position, so rows can't be identified
     * through the adapter; getView reads activity.networks directly.
     */
    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0L;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in; avatar, icon and name are
        // all set below, so a recycled row keeps no stale content.
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.friends_discovered_item, null);
        }
        JunkItem friend = (JunkItem) activity.networks.get(pos);
        TextView textView = (TextView) convertView.findViewById(R.id.name_text);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.face_image);
        ImageView indicator = (ImageView) convertView.findViewById(R.id.phone_state);
        
        if (friend.isRemovable()) {
            BitmapCutout.applyCutout(avatar, R.drawable.avatar_mask, activity.getResources().getDrawable(R.drawable.peer_avatar_removable));
        } else {
            BitmapCutout.applyCutout(avatar, R.drawable.avatar_mask, activity.getResources().getDrawable(R.drawable.peer_avatar));
        }
        
        // Levels 257 and 261 share the press icon, and any level outside 257 to 261 gets the
        // normal icon.
        switch (friend.getLevel()) {
            case 257:
            case 261:
                indicator.setImageResource(R.drawable.ic_network_press);
                break;
            case 258:
                indicator.setImageResource(R.drawable.ic_network_direct);
                break;
            case 259:
                indicator.setImageResource(R.drawable.ic_network_p2p);
                break;
            case 260:
                indicator.setImageResource(R.drawable.ic_network_lan);
                break;
            default:
                indicator.setImageResource(R.drawable.ic_network_normal);
        }
        
        String displayName = friend.getName();
        if (displayName == null) {
            String path = ((JunkItem) activity.networks.get(pos)).getLocation();
            // The store is queried only when the peer has no name of its own; if it has no entry
            // or the stored name is null, the key is shown instead.
            JunkItem stored = ConnectionStore.getInstance(activity.getApplicationContext()).getFriend(path);
            if (stored != null) {
                displayName = stored.getName();
            }
            if (displayName == null) {
                displayName = ((JunkItem) activity.networks.get(pos)).getKey();
            }
        }
        textView.setText(displayName);
        return convertView;
    }
}
