/*
 * Backs a list of nearby devices and hotspots, each held as a JunkItem. loadItems builds the list
 * from the hotspot manager's connected devices. When there are none, it uses scanned hotspots, P2P
 * peers or the app list, chosen by the app's file-limit mode. reload runs loadItems again, alerts
 * the tab activity about new entries, swaps the list in, redraws and calls the callback, while
 * clearAll resets the manager and the connect step and empties the list. getView binds each row's
 * title, a NetworkItemListener for clicks and long clicks, and an icon and button background
 * chosen by the item's checked state and level.
 */
package com.android.flashmemory.adapter;

import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.R;
import com.android.flashmemory.activitys.MainTabActivity;
import com.android.flashmemory.callback.SimpleCallback;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.BitmapCutout;
import com.android.flashmemory.util.IconLoader;
import com.android.flashmemory.util.StringUtils;
import com.android.flashmemory.wifi.WifiHotspotManager;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends ArrayAdapter {

    /**
     * Layout inflated for every row, supplied by the caller.
     */
    private int layoutRes;

    private LayoutInflater inflater;

    /**
     * Never null after construction: the constructor falls back to an empty list, and setItems
     * clears the list instead of storing null.
     */
    private List<JunkItem> items;

    MainTabActivity activity;
    WifiHotspotManager wifiHelper;

    FlashMemoryApp app;

    /**
     * Called at the end of every reload and clearAll, after the list has been redrawn.
     */
    private SimpleCallback listener;

    public WifiListAdapter(MainTabActivity activity, int resource, SimpleCallback listener) {
        super(activity, resource);
        this.activity = activity;
        this.layoutRes = resource;
        this.inflater = LayoutInflater.from(activity);
        this.app = FlashMemoryApp.getInstance();
        this.wifiHelper = app.getP2pManager();
        this.listener = listener;

        List<JunkItem> items = loadItems();
        if (items == null) {
            this.items = new ArrayList<JunkItem>();
        } else {
            this.items = items;
        }
    }

    /**
     * Removes from source, in place, each item that isSameAs some device, and returns the same
     * list. A null source gives null; devices must not be null. For example, source [A, B, C] with
     * B matching one device becomes [A, C]. An item that matches two devices is queued twice, and
     * removeAll absorbs the duplicate.
     */
    private static List<JunkItem> removeMatches(List<JunkItem> source, List<JunkItem> devices) {
        if (source == null) {
            return null;
        }
        List<JunkItem> matches = new ArrayList<JunkItem>();

        for (JunkItem item : source) {
            for (JunkItem device : devices) {
                if (device.isSameAs(item)) {
                    matches.add(item);
                }
            }
        }

        if (matches.size() > 0) {
            source.removeAll(matches);
        }

        return source;
    }

    /**
     * Ready devices take precedence. Only when there are none does mode choose the source.
     * Values 256, 259, 513 and 514 give scanned hotspots only. 260 gives P2P peers, 261 the app
     * list, and 512 a merge of all three. Any other value returns null.
     */
    public static List<JunkItem> loadItems() {
        List<JunkItem> items = null;

        // A non-empty connected-device list is returned as is, whatever the mode.
        items = FlashMemoryApp.getInstance().getP2pManager().connectedDevices();
        if (null == items || items.isEmpty()) {
            items = null;

            int mode = FlashMemoryApp.getInstance().getFileLimit();
            if ((mode != 256)
                    && (mode != 259)
                    && (mode != 513)
                    && (mode != 514)) {

                // Mode 260 yields an empty list rather than null when P2P is unsupported or has no
                // peers.
                if (mode == 260) {
                    items = new ArrayList<JunkItem>();

                    List<JunkItem> p2pItems = null;
                    if (FlashMemoryApp.getInstance()
                            .isP2pSupported()) {
                        p2pItems = FlashMemoryApp.getInstance()
                                .getWifiP2pAdmin().getPeerList();
                    }

                    if (p2pItems != null && !p2pItems.isEmpty()) {
                        items.addAll(p2pItems);
                    }
                } else if (mode == 261) {
                    // Mode 261 returns whatever getAppList gives, unchanged.
                    items = FlashMemoryApp.getInstance().getAppList();
                } else if (mode == 512) {
                    List<JunkItem> merged = new ArrayList<JunkItem>();

                    List<ScanResult> scanHotspots = FlashMemoryApp.getInstance()
                            .getP2pManager().scanHotspots();
                    // scanned access points come first
                    if (scanHotspots != null && !scanHotspots.isEmpty()) {
                        // Each access point becomes an item keyed by its SSID, with its BSSID as
                        // location; the name and level are derived from the SSID by StringUtils.
                        for (ScanResult scanResult : scanHotspots) {
                            JunkItem item = new JunkItem();
                            item.setLocation(scanResult.BSSID);
                            item.setKey(scanResult.SSID);
                            item.setName(StringUtils.substringAfterDash(item.getKey()));
                            item.setLevel(StringUtils.getStorageType(item
                                    .getKey()));
                            merged.add(item);

                        }
                    }

                    List<JunkItem> p2pItems = null;
                    if (FlashMemoryApp.getInstance()
                            .isP2pSupported()) {
                        p2pItems = FlashMemoryApp.getInstance()
                                .getWifiP2pAdmin().getPeerList();
                    }

                    // then the P2P devices not already in the scan results
                    List<JunkItem> newP2pItems = removeMatches(p2pItems, merged);

                    // merged is never null here, as removeMatches requires of its device list.
                    if (newP2pItems != null && !newP2pItems.isEmpty()) {
                        merged.addAll(newP2pItems);
                    }

                    // app list last, one entry per caption
                    List<JunkItem> apps = FlashMemoryApp.getInstance()
                            .getAppList();
                    List<String> appNameList = new ArrayList<String>();
                    if (apps != null && !apps.isEmpty()) {
                        for (JunkItem junkItem : apps) {
                            // Kept in app-list order; a later app whose caption was already seen
                            // is skipped, even if its other fields differ.
                            if (!appNameList.contains(junkItem.getCaption())) {
                                merged.add(junkItem);
                                appNameList.add(junkItem.getCaption());
                            }
                        }
                    }
                    // An empty merge leaves items null, the same result as an unrecognised mode.
                    if (merged.size() > 0) {
                        items = merged;
                    }
                }

            } else {
                // Hotspot-only modes give null when the scan finds nothing, and otherwise one item
                // per scan result, in scan order.
                List<ScanResult> scanHotspots = FlashMemoryApp.getInstance()
                        .getP2pManager().scanHotspots();
                if (scanHotspots != null && !scanHotspots.isEmpty()) {
                    items = new ArrayList<JunkItem>(scanHotspots.size());
                    for (ScanResult scanResult : scanHotspots) {
                        JunkItem item = new JunkItem();
                        item.setLocation(scanResult.BSSID);
                        item.setKey(scanResult.SSID);
                        item.setName(StringUtils.substringAfterDash(item.getKey()));
                        item.setLevel(StringUtils.getStorageType(item.getKey()));
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    public JunkItem getItemAt(int pos) {
        // For a position past the end, returns the only item when the list holds exactly one, and
        // null otherwise; getItem and getView both go through here.
        if (pos >= items.size()) {
            if (items.size() == 1) {
                return items.get(0);
            }
            return null;
        }
        return items.get(pos);
    }

    public List getItems() {
        return items;
    }

    public void setItems(List<JunkItem> items) {
        // Null clears the current list in place instead of replacing it, which keeps items
        // non-null.
        if (items != null) {
            this.items = items;
        } else {
            this.items.clear();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public void removeItemAt(int pos) {
        // Mirrors getItemAt: past the end, only a single-item list is emptied, and other
        // out-of-range positions do nothing.
        if (pos >= items.size()) {
            if (items.size() == 1) {
                items.remove(0);
            }
            return;
        }
        items.remove(pos);
    }

    public void reload() {
        // loadItems already returns the connected devices when any exist, so the alerts below fire
        // only for lists built from the mode sources.
        List<JunkItem> list = loadItems();

        List<JunkItem> readyDevices = FlashMemoryApp.getInstance().getP2pManager().connectedDevices();
        if (null == readyDevices || readyDevices.size() == 0) {
            // no device ready yet: announce the new ones
            if (null != list && list.size() > 0) {
                for (JunkItem item : list) {
                    // Only levels 257 and 261 are announced, the same levels that getView draws
                    // with the pressed network button.
                    if (item.getLevel() == 257
                            || item.getLevel() == 261) {
                        activity.alertNewDevice(item);
                    }
                }
            }
        }
        // A null result from loadItems empties the list; the redraw and the callback come only
        // after the swap.
        setItems(list);
        notifyDataSetChanged();
        listener.onComplete();
    }

    @Override
    public void clear() {
        items.clear();
    }

    public void clearAll() {
        // The manager's devices and current device are cleared and the connect step is set back to
        // 0 before the list itself is emptied.
        wifiHelper.clearDevices();
        wifiHelper.setDevice(null);
        FlashMemoryApp.getInstance().setConnectStep(0);
        clear();
        notifyDataSetChanged();
        listener.onComplete();
    }

    /**
     * Selection here means pinned; an empty list counts as all selected.
     */
    public boolean allSelected() {
        for (JunkItem item : items) {
            if (!item.isPinned())
                return false;
        }
        return true;
    }

    public void selectAll() {
        // Only sets the flags; the caller must redraw.
        for (JunkItem item : items) {
            item.setPinned(true);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WifiViewHolder viewHolder;
        // Reused rows keep their holder in the view tag; the row background is set only when a row
        // is first inflated.
        if (convertView != null) {
            viewHolder = (WifiViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(layoutRes, parent, false);
            viewHolder = new WifiViewHolder(this);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.select_image);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.button = (Button) convertView
                    .findViewById(R.id.button);
            viewHolder.row = convertView.findViewById(R.id.item_layout);
            viewHolder.row
                    .setBackgroundResource(R.drawable.junk_list_button);
            convertView.setTag(viewHolder);
        }
        // A null item here would throw on getName.
        final JunkItem item = getItemAt(position);
        viewHolder.title.setText(item.getName());

        // A new listener on each bind keeps the click tied to the current position of a recycled
        // row.
        NetworkItemListener listener = new NetworkItemListener(this, position);
        viewHolder.row.setOnClickListener(listener);
        viewHolder.row.setOnLongClickListener(listener);

        // The row tag carries the checked flag as a Boolean. Unchecked rows show the default head
        // and choose their button background by level.
        if (item.isChecked()) {
            viewHolder.row.setTag(true);
            viewHolder.button
                    .setBackgroundResource(R.drawable.ic_network_ready);

            BitmapCutout.applyCutout(viewHolder.icon, R.drawable.avatar_mask,
                    IconLoader.loadIcon(item));
        } else {
            viewHolder.row.setTag(false);
            viewHolder.icon.setImageResource(R.drawable.head_default);
            // Levels 257 and 261 share the pressed icon, while 258, 259 and 260 each have their
            // own; any other level gets the normal icon.
            switch (item.getLevel()) {
                case 257:
                case 261:
                    viewHolder.button
                            .setBackgroundResource(R.drawable.ic_network_press);

                    break;

                case 258:
                    viewHolder.button
                            .setBackgroundResource(R.drawable.ic_network_direct);

                    break;

                case 259:
                    viewHolder.button
                            .setBackgroundResource(R.drawable.ic_network_p2p);

                    break;

                case 260:
                    viewHolder.button
                            .setBackgroundResource(R.drawable.ic_network_lan);

                    break;

                default:
                    viewHolder.button
                            .setBackgroundResource(R.drawable.ic_network_normal);
                    break;
            }
        }

        return convertView;
    }
}
