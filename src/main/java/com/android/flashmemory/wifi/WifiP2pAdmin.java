/*
 * Drives Wi-Fi Direct for the app: advertising and discovering a DNS-SD service, keeping a list of
 * nearby peers as JunkItem entries keyed by device address, connecting to a peer and tearing
 * groups down. The WifiP2pManager, its Channel, the message Handler, the pending connect config
 * and the exiting flag are static, so every instance shares them, and a new instance or
 * initChannel replaces the channel for all of them. Connect requests fill pendingConfig, clear
 * services and post message 1002, and scheduleExit posts 1001 after 20 s. System callbacks arrive
 * through the three listener interfaces and update networkId, connectedPeer and the peer list;
 * list changes are announced with the ACTION_P2P_DEVICE_CHANGE broadcast.
 */
package com.android.flashmemory.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Handler;
import android.os.Message;

import com.android.flashmemory.FlashMemoryApp;
import com.android.flashmemory.media.JunkItem;
import com.android.flashmemory.util.FmLog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WifiP2pAdmin implements ConnectionInfoListener, GroupInfoListener, PeerListListener {
    /**
     * Shared by all instances; each constructor call overwrites both with a fresh manager and
     * channel.
     */
    static WifiP2pManager p2pManager = null;
    static Channel channel = null;
    /**
     * Receives the 1001, 1002 and 1003 messages posted and removed here.
     */
    static Handler handler = new P2pHandler();
    /**
     * Filled by connectNow and connectDelayed just before message 1002 is posted; a later request
     * overwrites an earlier one.
     */
    static WifiP2pConfig pendingConfig;
    /**
     * Guards scheduleExit so the exit message is posted once; resetP2p clears it.
     */
    static boolean exiting = false;
    public WifiP2pDevice thisDevice;
    FlashMemoryApp app;
    private WifiManager wifiManager;
    /**
     * Peers as JunkItem entries whose location is the device address; addPeer keeps one entry per
     * address.
     */
    private List peerList = new ArrayList();
    /**
     * Persistent group id read from group info, or -1 when none is known; both reset methods
     * delete that group when it is set.
     */
    private int networkId = -1;
    /**
     * Peer of the current group, filled by onGroupInfoAvailable and dropped by clearConnectedPeer.
     */
    private JunkItem connectedPeer = null;
    /**
     * Address-keyed names and MAC strings; in addPeer they override a device's own name and set
     * its id.
     */
    protected Map deviceNames = new HashMap();
    protected Map deviceMacs = new HashMap();
    /**
     * Stored and returned here; onConnectionInfoAvailable sets discovering to true once a group
     * forms.
     */
    private boolean discovering = false;
    private boolean autoAccept = true;
    int retryCount = 0;
    /**
     * Request registered by startServiceDiscovery.
     */
    private WifiP2pDnsSdServiceRequest serviceRequest;
    /**
     * Discovery loop thread and group monitor thread; null means none is held.
     */
    private Thread discoverThread;
    private Thread groupThread;

    public WifiP2pAdmin(FlashMemoryApp flashMemoryApp)
    {
        app = flashMemoryApp;
        // Both system services come from the app context; the channel is bound to the main looper,
        // so its callbacks run on the main thread.
        p2pManager = (WifiP2pManager)flashMemoryApp.getSystemService(Context.WIFI_P2P_SERVICE);
        wifiManager = (WifiManager)flashMemoryApp.getSystemService(Context.WIFI_SERVICE);
        channel = p2pManager.initialize(flashMemoryApp, flashMemoryApp.getMainLooper(), null);
    }

    private void registerService(String suffix)
    {
        // TXT record with three keys: an availability flag, the user's name and this device's MAC
        // address.
        Map map = new HashMap();
        map.put("available", "visible");
        map.put("name", app.getUserData().getName());
        map.put("mac", app.getP2pManager().getMacAddress());
        // The instance name is _mytrans plus the suffix, so advertiseService("") yields _mytrans
        // and scheduleExit yields _mytrans_exit_p2p; the service type is _presence._tcp.
        WifiP2pDnsSdServiceInfo serviceInfo = WifiP2pDnsSdServiceInfo.newInstance((new StringBuilder()).append("_mytrans").append(suffix).toString(), "_presence._tcp", map);
        FmLog.debug((new StringBuilder()).append("P2P  addLocalService  serviceName = _mytrans").append(suffix).toString());
        p2pManager.addLocalService(channel, serviceInfo, new AddLocalServiceListener(this));
    }

    private void stopDiscoverThread()
    {
        try
        {
            FmLog.info("P2P  stopDiscoverTheard");
            // With no thread held, the null dereference is caught and the call has no effect;
            // interrupt only asks the loop to stop.
            discoverThread.interrupt();
            discoverThread = null;
        }
        catch(Exception exception) { }
    }

    public JunkItem addPeer(WifiP2pDevice device, int level)
    {
        if(peerList == null)
        {
            peerList = new ArrayList();
        }
        // A fresh entry is built even when the address is already listed; it is returned in both
        // cases, and the listed entry stays unchanged.
        JunkItem peer = new JunkItem();
        peer.setLocation(device.deviceAddress);
        peer.setKey(device.deviceName);
        peer.setName(device.deviceName);
        peer.setLevel(level);
        JunkItem existing = null;
        // A name in deviceNames for this address replaces the system device name as both key and
        // name.
        if(deviceNames.containsKey(device.deviceAddress))
        {
            peer.setKey((String)deviceNames.get(device.deviceAddress));
            peer.setName((String)deviceNames.get(device.deviceAddress));
        }
        if(deviceMacs.containsKey(device.deviceAddress))
        {
            peer.setId((String)deviceMacs.get(device.deviceAddress));
        }
        if(peerList.size() > 0)
        {
            // Matching is by device address; the last match wins, though addPeer keeps at most one
            // entry per address.
            for(Iterator iterator = peerList.iterator(); iterator.hasNext();)
            {
                JunkItem listed = (JunkItem)iterator.next();
                if(listed.getLocation().equals(device.deviceAddress))
                {
                    existing = listed;
                }
            }

        }
        // A new address is appended, the discovery loop thread is stopped and listeners get
        // ACTION_P2P_DEVICE_CHANGE; a known address changes nothing.
        if(existing == null)
        {
            FmLog.printError((new StringBuilder()).append("P2P  addP2pList  mPeerList.add ").append(peer.getName()).toString());
            peerList.add(peer);
            stopDiscoverThread();
            Intent intent = new Intent("com.android.flashmemory.ACTION_P2P_DEVICE_CHANGE");
            app.sendBroadcast(intent);
        }
        return peer;
    }

    void clearConnectedPeer()
    {
        connectedPeer = null;
    }

    public void removePeer(WifiP2pDevice device)
    {
        if(peerList == null)
        {
            peerList = new ArrayList();
        }
        JunkItem found;
        if(peerList.size() > 0)
        {
            found = null;
            for(Iterator iterator = peerList.iterator();iterator.hasNext();)
            {
                JunkItem listed = (JunkItem)iterator.next();
                if(listed.getLocation().equals(device.deviceAddress))
                {
                    found = listed;
                }
            }
        } else
        {
            found = null;
        }
        // Uses the same address match as addPeer; with no match nothing is removed and nothing is
        // broadcast.
        if(found != null)
        {
            FmLog.printError((new StringBuilder()).append("P2P  removeP2pList  mPeerList.remove  ").append(found.getName()).toString());
            peerList.remove(found);
            Intent intent = new Intent("com.android.flashmemory.ACTION_P2P_DEVICE_CHANGE");
            app.sendBroadcast(intent);
        }
    }

    /**
     * Same as removePeer(WifiP2pDevice) for the device with the given address.
     */
    public void removePeer(String address)
    {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        removePeer(device);
    }

    public void startServiceDiscovery(String suffix)
    {
        // DNS-SD responses go to the two listeners, the service listener carrying the suffix; the
        // service request is added before discoverServices so that discovery has a request to
        // answer.
        p2pManager.setDnsSdResponseListeners(channel, new DnsSdResponseListener(this, suffix), new DnsSdTxtRecordListener(this));
        serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        p2pManager.addServiceRequest(channel, serviceRequest, new ServiceRequestListener(this));
        p2pManager.discoverServices(channel, new P2pDiscoverListener(this));
    }

    /**
     * Same as connectNow, but the connect message fires 100 ms later, after the clear calls have
     * been issued. wps.setup PBC is push-button; groupOwnerIntent 15 is the top of the 0 to 15
     * range.
     */
    public void connectDelayed(String address, boolean groupOwner)
    {
        pendingConfig = new WifiP2pConfig();
        pendingConfig.deviceAddress = address;
        pendingConfig.wps.setup = WpsInfo.PBC;
        if(groupOwner)
        {
            pendingConfig.groupOwnerIntent = 15;
        }
        clearServicesAndRequests();
        Message message = handler.obtainMessage(1002);
        handler.sendMessageDelayed(message, 100L);
    }

    public void setDiscovering(boolean discovering)
    {
        this.discovering = discovering;
    }

    public JunkItem getConnectedPeer()
    {
        return connectedPeer;
    }

    public void advertiseService(String suffix)
    {
        p2pManager.clearLocalServices(channel, null);
        registerService(suffix);
    }

    public void connectNow(String address, boolean groupOwner)
    {
        pendingConfig = new WifiP2pConfig();
        pendingConfig.deviceAddress = address;
        pendingConfig.wps.setup = WpsInfo.PBC;
        if(groupOwner)
        {
            pendingConfig.groupOwnerIntent = 15;
        }
        // Services and requests are cleared before the connect message, so advertising and service
        // discovery stop ahead of the connection.
        clearServicesAndRequests();
        Message message = handler.obtainMessage(1002);
        // Unlike connectDelayed, the message is sent at once and may be handled before the
        // asynchronous clear calls complete.
        handler.sendMessage(message);
    }

    public void setAutoAccept(boolean autoAccept)
    {
        this.autoAccept = autoAccept;
    }

    public WifiP2pManager getP2pManager()
    {
        return p2pManager;
    }

    public void startDiscovery(String suffix)
    {
        // The thread is created and service discovery started only when no thread is held.
        if(discoverThread == null)
        {
            try
            {
                FmLog.info("P2P  startDiscoverThread");
                startServiceDiscovery(suffix);
                discoverThread = new Thread(new DiscoverLoopTask(this));
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        try
        {
            // Thread.start on a thread already started throws IllegalThreadStateException, which
            // is swallowed, so repeat calls leave the running loop alone; if creation failed, the
            // error from the null thread is swallowed too.
            discoverThread.start();
        }
        catch(Exception ignored) { }
    }

    public void connectDirect(String address, boolean groupOwner)
    {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = address;
        config.wps.setup = WpsInfo.PBC;
        if(groupOwner)
        {
            config.groupOwnerIntent = 15;
        }
        // Connects straight away to the caller's address, without clearing services or touching
        // pendingConfig or the handler.
        p2pManager.connect(channel, config, new P2pAddressConnectListener(this, address));
    }

    public Channel getChannel()
    {
        return channel;
    }

    public void renameDevice(String name)
    {
        // No listener is passed, so success or failure is not reported.
        p2pManager.setDeviceName(channel, name, null);
    }

    public void resetP2p()
    {
        // Full teardown: besides the steps resetConnection takes, it cancels pending handler
        // messages, re-arms scheduleExit and clears local services.
        setDiscovering(false);
        clearAllPeers();
        clearConnectedPeer();
        stopDiscoverThread();
        cancelScheduledMessages();
        exiting = false;
        p2pManager.clearServiceRequests(channel, null);
        p2pManager.clearLocalServices(channel, null);
        if(networkId != -1)
        {
            // deletePersistentGroup is a hidden API, so it is called by reflection
            try
            {
                Class managerClass = p2pManager.getClass();
                Class paramTypes[] = new Class[3];
                paramTypes[0] = Channel.class;
                paramTypes[1] = Integer.TYPE;
                paramTypes[2] = android.net.wifi.p2p.WifiP2pManager.ActionListener.class;
                // Looks up deletePersistentGroup(Channel, int, ActionListener); any failure, such
                // as the method not existing, is printed and teardown continues.
                Method method = managerClass.getMethod("deletePersistentGroup", paramTypes);
                method.setAccessible(true);
                Object args[] = new Object[3];
                args[0] = channel;
                args[1] = Integer.valueOf(networkId);
                args[2] = null;
                method.invoke(p2pManager, args);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        // networkId returns to -1 even when deletion failed, so the next reset skips deletion.
        networkId = -1;
        // Any pending connect is cancelled and the current group removed, both without listeners.
        p2pManager.cancelConnect(channel, null);
        p2pManager.removeGroup(channel, null);
    }

    public void resetConnection()
    {
        // Like resetP2p, but keeps local services and scheduled messages and leaves exiting as it
        // is.
        setDiscovering(false);
        clearAllPeers();
        clearConnectedPeer();
        stopDiscoverThread();
        p2pManager.clearServiceRequests(channel, null);
        if(networkId != -1)
        {
            try
            {
                Class managerClass = p2pManager.getClass();
                Class paramTypes[] = new Class[3];
                paramTypes[0] = Channel.class;
                paramTypes[1] = Integer.TYPE;
                paramTypes[2] = android.net.wifi.p2p.WifiP2pManager.ActionListener.class;
                Method method = managerClass.getMethod("deletePersistentGroup", paramTypes);
                method.setAccessible(true);
                Object args[] = new Object[3];
                args[0] = channel;
                args[1] = Integer.valueOf(networkId);
                args[2] = null;
                method.invoke(p2pManager, args);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        networkId = -1;
        p2pManager.cancelConnect(channel, null);
        p2pManager.removeGroup(channel, null);
    }

    public void clearServicesAndRequests()
    {
        // Each listener is handed this object; both clears run asynchronously.
        p2pManager.clearServiceRequests(channel, new ClearServiceListener(this));
        p2pManager.clearLocalServices(channel, new ClearLocalServicesListener(this));
    }

    public void stopPeerDiscovery()
    {
        p2pManager.stopPeerDiscovery(channel, null);
    }

    public void scheduleExit()
    {
        // Advertises the exit service, then posts message 1001 to fire 20000 ms later; further
        // calls do nothing until resetP2p clears exiting.
        if(!exiting)
        {
            advertiseService("_exit_p2p");
            Message message = handler.obtainMessage(1001);
            handler.sendMessageDelayed(message, 20000L);
            exiting = true;
        }
    }

    public void cancelScheduledMessages()
    {
        // Removes every message posted by connectNow, connectDelayed and scheduleExit, plus 1003.
        handler.removeMessages(1001);
        handler.removeMessages(1002);
        handler.removeMessages(1003);
    }

    public List getPeerList()
    {
        // The live list is returned rather than a copy, so callers see later additions and
        // removals.
        return peerList;
    }

    public void clearAllPeers()
    {
        // Clears the collections in place, so a list obtained from getPeerList becomes empty too;
        // no broadcast is sent.
        if(peerList != null)
        {
            peerList.clear();
        }
        if(deviceNames != null)
        {
            deviceNames.clear();
        }
        if(deviceMacs != null)
        {
            deviceMacs.clear();
        }
    }

    public boolean getDiscovering()
    {
        return discovering;
    }

    public boolean getAutoAccept()
    {
        return autoAccept;
    }

    public void resetAdvertising()
    {
        // advertiseService clears local services again and then registers the plain _mytrans
        // service.
        p2pManager.clearLocalServices(channel, null);
        advertiseService("");
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info)
    {
        FmLog.printError((new StringBuilder()).append("P2P  onConnectionInfoAvailable  ").append(info.toString()).toString());
        // On every callback with a formed group, service activity stops, the exit timer is armed
        // and discovering is set; scheduleExit still posts its timer only once.
        if(info.groupFormed)
        {
            clearServicesAndRequests();
            scheduleExit();
            setDiscovering(true);
        }
        // In this callback only a client broadcasts ACTION_P2P_CONNECTED, with the group owner's
        // IP as the ip extra; a group owner broadcasts nothing.
        if(info.groupFormed && !info.isGroupOwner)
        {
            String ownerAddress = info.groupOwnerAddress.getHostAddress();
            Intent intent = new Intent("com.android.flashmemory.ACTION_P2P_CONNECTED");
            if(ownerAddress != null)
            {
                intent.putExtra("ip", ownerAddress);
            }
            app.sendBroadcast(intent);
            return;
        } else
        {
            return;
        }
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup group)
    {
        // The NFC context is cleared on every group callback, including one with a null group.
        if (app.isNfcReady())
            app.getNfcManager().clearContext();
        FmLog.debug((new StringBuilder()).append("P2P  onGroupInfoAvailable group =").append(group).toString());
        if(group != null)
        {
            // getNetworkId is a hidden API, so it is called by reflection
            try
            {
                Class groupClass = group.getClass();
                Class paramTypes[] = new Class[0];
                // getNetworkId() supplies the id that the reset methods delete; on failure
                // networkId keeps its previous value.
                Method method = groupClass.getMethod("getNetworkId", paramTypes);
                method.setAccessible(true);
                Object args[] = new Object[0];
                networkId = ((Integer)method.invoke(group, args)).intValue();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            // A device already stored by the app's P2P manager is used; otherwise one is built
            // from the group owner and stored there, so later callbacks reuse it.
            if(app.getP2pManager().getDevice() != null)
            {
                connectedPeer = app.getP2pManager().getDevice();
            } else
            {
                connectedPeer = new JunkItem();
                connectedPeer.setLocation(group.getOwner().deviceAddress);
                connectedPeer.setKey(group.getOwner().deviceName);
                connectedPeer.setName(group.getOwner().deviceName);
                connectedPeer.setLevel(259);
                app.getP2pManager().setDevice(connectedPeer);
            }
            // Logs only whether a passphrase exists, not the passphrase.
            FmLog.printError((new StringBuilder()).append("P2P   Passphrase set = ").append(group.getPassphrase() != null).toString());
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList deviceList)
    {
        // Prunes the list to devices present in the new system list and never adds any, so an
        // empty device list removes every listed peer; with A and B listed and only A reported, B
        // is removed and one change is broadcast.
        if(peerList != null && peerList.size() > 0)
        {
            ArrayList missing = new ArrayList();
            for(Iterator iterator = peerList.iterator(); iterator.hasNext();)
            {
                JunkItem peer = (JunkItem)iterator.next();
                boolean found = false;
                WifiP2pDevice device;
                for(Iterator deviceIterator = deviceList.getDeviceList().iterator(); deviceIterator.hasNext();)
                {
                    device = (WifiP2pDevice)deviceIterator.next();
                    if(peer.getLocation().equals(device.deviceAddress))
                    {
                        found = true;
                    }
                }

                if(!found)
                {
                    missing.add(peer);
                }
            }

            if(missing.size() > 0)
            {
                for(Iterator missingIterator = missing.iterator(); missingIterator.hasNext();)
                {
                    JunkItem removed = (JunkItem)missingIterator.next();
                    FmLog.printError((new StringBuilder()).append("P2P  onPeersAvailable  mPeerList.remove  ").append(removed.getName()).toString());
                }

                // One broadcast covers all removals; nothing is sent when every listed peer is
                // still present.
                peerList.removeAll(missing);
                Intent intent = new Intent("com.android.flashmemory.ACTION_P2P_DEVICE_CHANGE");
                app.sendBroadcast(intent);
                return;
            }
        }
    }

    public void registerDialogListener()
    {
        try
        {
            // setDialogListener and its listener type are hidden APIs, so both are reached by
            // reflection; where they do not exist, the error is logged and ignored.
            Class listenerClass = Class.forName("android.net.wifi.p2p.WifiP2pManager$DialogListener");
            // The proxy forwards each DialogListener call to P2pDialogListener.
            Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[] {listenerClass}, new P2pDialogListener(this));
            p2pManager.getClass().getMethod("setDialogListener", Channel.class, listenerClass).invoke(p2pManager, channel, listener);
        }
        catch(NoSuchMethodError | ReflectiveOperationException error)
        {
            FmLog.printError((new StringBuilder()).append("P2P  ").append(error.toString()).toString());
        }
    }

    public void startGroupThread()
    {
        // A second call while a thread is held does nothing; stopGroupThread interrupts that
        // thread and clears the reference so that a new one can start.
        if(groupThread == null)
        {
            groupThread = new Thread(new WifiMonitorTask(this));
            groupThread.start();
        }
    }

    public void stopGroupThread()
    {
        if(groupThread != null)
        {
            try
            {
                groupThread.interrupt();
                groupThread = null;
            }
            catch(Exception exception) { }
        }
    }

    /**
     * Replaces the shared channel, as a new instance does, and registers the dialog listener on it.
     */
    public void initChannel()
    {
        channel = p2pManager.initialize(app, app.getMainLooper(), null);
        registerDialogListener();
    }

    public void discoverPeers()
    {
        // No listener is passed, so whether discovery started is not reported; the list is fetched
        // later through requestPeers.
        p2pManager.discoverPeers(channel, null);
    }

    /**
     * The current peer list is handed to onPeersAvailable.
     */
    public void requestPeers()
    {
        p2pManager.requestPeers(channel, this);
    }
}
