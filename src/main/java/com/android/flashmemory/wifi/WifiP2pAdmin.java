package com.android.flashmemory.wifi;

import android.content.Intent;
import android.net.wifi.WifiManager;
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

/**
 * Wraps WifiP2pManager for discovery, service advertising, connecting and teardown. The manager,
 * channel, handler and pending config are static, so all instances share them, and each new
 * instance replaces the channel.
 */
public class WifiP2pAdmin implements ConnectionInfoListener, GroupInfoListener, PeerListListener {
    static WifiP2pManager p2pManager = null;
    static Channel channel = null;
    /**
     * Delayed work is posted here as codes 1001, 1002 and 1003; cancelScheduledMessages removes
     * all three. 1002 is posted only after pendingConfig has been filled.
     */
    static Handler handler = new P2pHandler();
    static WifiP2pConfig pendingConfig;
    /**
     * Makes scheduleExit queue its advertisement and message once; resetP2p clears it.
     */
    static boolean exiting = false;
    public WifiP2pDevice thisDevice;
    FlashMemoryApp app;
    private WifiManager wifiManager;
    private List peerList = new ArrayList();
    /**
     * -1 means no persistent group is known. onGroupInfoAvailable fills it in, and both reset
     * methods delete that group and restore -1.
     */
    private int networkId = -1;
    private JunkItem connectedPeer = null;
    protected Map deviceNames = new HashMap();
    protected Map deviceNicknames = new HashMap();
    private boolean discovering = false;
    private boolean autoAccept = true;
    int retryCount = 0;
    private WifiP2pDnsSdServiceRequest serviceRequest;
    private Thread discoverThread;
    private Thread groupThread;

    public WifiP2pAdmin(FlashMemoryApp flashmemoryapp)
    {
        app = flashmemoryapp;
        p2pManager = (WifiP2pManager)flashmemoryapp.getSystemService("wifip2p");
        wifiManager = (WifiManager)flashmemoryapp.getSystemService("wifi");
        // Channel callbacks are delivered on the main looper, the UI thread.
        channel = p2pManager.initialize(flashmemoryapp, flashmemoryapp.getMainLooper(), null);
    }

    private void registerService(String s)
    {
        // TXT record sent with the service: the visibility flag, the user's name and the MAC
        // address from the app's P2P manager.
        Map map = new HashMap();
        map.put("available", "visible");
        map.put("name", app.getUserData().getName());
        map.put("mac", app.getP2pManager().getMacAddress());
        // The instance name is "_mytrans" plus the suffix, e.g. "_mytrans_exit_p2p" from
        // scheduleExit or plain "_mytrans" from resetAdvertising.
        WifiP2pDnsSdServiceInfo wifip2pdnssdserviceinfo = WifiP2pDnsSdServiceInfo.newInstance((new StringBuilder()).append("_mytrans").append(s).toString(), "_presence._tcp", map);
        FmLog.debug((new StringBuilder()).append("P2P  addLocalService  serviceName = _mytrans").append(s).toString());
        p2pManager.addLocalService(channel, wifip2pdnssdserviceinfo, new AddLocalServiceListener(this));
    }

    private void stopDiscoverThread()
    {
        // Every exception is swallowed, including the one from a null thread when none runs, so
        // this may be called at any time.
        try
        {
            FmLog.info("P2P  stopDiscoverTheard");
            discoverThread.interrupt();
            discoverThread = null;
        }
        catch(Exception exception) { }
    }

    /**
     * Builds an item for the device and adds it unless an item with the same address is already
     * listed. Known names and nicknames for that address override the device name. The new item is
     * returned even when a duplicate left the list unchanged, so it may not be in the list.
     */
    public JunkItem addPeer(WifiP2pDevice wifip2pdevice, int i)
    {
        if(peerList == null)
        {
            peerList = new ArrayList();
        }
        JunkItem junkitem = new JunkItem();
        junkitem.setLocation(wifip2pdevice.deviceAddress);
        junkitem.setKey(wifip2pdevice.deviceName);
        junkitem.setName(wifip2pdevice.deviceName);
        junkitem.setLevel(i);
        JunkItem junkitem1 = null;
        if(deviceNames.containsKey(wifip2pdevice.deviceAddress))
        {
            junkitem.setKey((String)deviceNames.get(wifip2pdevice.deviceAddress));
            junkitem.setName((String)deviceNames.get(wifip2pdevice.deviceAddress));
        }
        if(deviceNicknames.containsKey(wifip2pdevice.deviceAddress))
        {
            junkitem.setId((String)deviceNicknames.get(wifip2pdevice.deviceAddress));
        }
        if(peerList.size() > 0)
        {
            for(Iterator iterator = peerList.iterator(); iterator.hasNext();)
            {
                JunkItem junkitem2 = (JunkItem)iterator.next();
                if(junkitem2.getLocation().equals(wifip2pdevice.deviceAddress))
                {
                    junkitem1 = junkitem2;
                }
            }

        }
        if(junkitem1 == null)
        {
            FmLog.printError((new StringBuilder()).append("P2P  addP2pList  mPeerList.add ").append(junkitem.getName()).toString());
            peerList.add(junkitem);
            // Adding any new peer stops the discovery loop and broadcasts the list change.
            stopDiscoverThread();
            Intent intent = new Intent("com.android.flashmemory.ACTION_P2P_DEVICE_CHANGE");
            app.sendBroadcast(intent);
        }
        return junkitem;
    }

    void clearConnectedPeer()
    {
        connectedPeer = null;
    }

    /**
     * Removes the last listed item whose address matches; the change is broadcast only if
     * something was removed.
     */
    public void removePeer(WifiP2pDevice wifip2pdevice)
    {
        if(peerList == null)
        {
            peerList = new ArrayList();
        }
        JunkItem junkitem3;
        if(peerList.size() > 0)
        {
            junkitem3 = null;
            for(Iterator iterator1 = peerList.iterator();iterator1.hasNext();)
            {
                JunkItem junkitem1 = (JunkItem)iterator1.next();
                if(junkitem1.getLocation().equals(wifip2pdevice.deviceAddress))
                {
                    junkitem3 = junkitem1;
                }
            }
        } else
        {
            junkitem3 = null;
        }
        if(junkitem3 != null)
        {
            FmLog.printError((new StringBuilder()).append("P2P  removeP2pList  mPeerList.remove  ").append(junkitem3.getName()).toString());
            peerList.remove(junkitem3);
            Intent intent = new Intent("com.android.flashmemory.ACTION_P2P_DEVICE_CHANGE");
            app.sendBroadcast(intent);
        }
    }

    /**
     * Same as removePeer(WifiP2pDevice) for the device with the given address.
     */
    public void removePeer(String s)
    {
        WifiP2pDevice wifip2pdevice = new WifiP2pDevice();
        wifip2pdevice.deviceAddress = s;
        removePeer(wifip2pdevice);
    }

    public void startServiceDiscovery(String s)
    {
        // Response listeners are set before the request is added and discovery starts, so they are
        // in place for the first answers.
        p2pManager.setDnsSdResponseListeners(channel, new DnsSdResponseListener(this, s), new DnsSdTxtRecordListener(this));
        serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        p2pManager.addServiceRequest(channel, serviceRequest, new ServiceRequestListener(this));
        p2pManager.discoverServices(channel, new P2pDiscoverListener(this));
    }

    /**
     * Same as connectNow, but the connect message fires 100 ms later, after the clear calls have
     * been issued. wps.setup 0 is push-button; groupOwnerIntent 15 is the top of the 0 to 15
     * range.
     */
    public void connectDelayed(String s, boolean flag)
    {
        pendingConfig = new WifiP2pConfig();
        pendingConfig.deviceAddress = s;
        pendingConfig.wps.setup = 0;
        if(flag)
        {
            pendingConfig.groupOwnerIntent = 15;
        }
        clearServicesAndRequests();
        Message message = handler.obtainMessage(1002);
        handler.sendMessageDelayed(message, 100L);
    }

    public void setDiscovering(boolean flag)
    {
        discovering = flag;
    }

    public JunkItem getConnectedPeer()
    {
        return connectedPeer;
    }

    public void advertiseService(String s)
    {
        // Clearing first leaves only the newly registered service advertised.
        p2pManager.clearLocalServices(channel, null);
        registerService(s);
    }

    public void connectNow(String s, boolean flag)
    {
        // Stored in the shared pendingConfig; a second call before message 1002 is handled
        // replaces it.
        pendingConfig = new WifiP2pConfig();
        pendingConfig.deviceAddress = s;
        pendingConfig.wps.setup = 0;
        if(flag)
        {
            pendingConfig.groupOwnerIntent = 15;
        }
        clearServicesAndRequests();
        Message message = handler.obtainMessage(1002);
        handler.sendMessage(message);
    }

    public void setAutoAccept(boolean flag)
    {
        autoAccept = flag;
    }

    public WifiP2pManager getP2pManager()
    {
        return p2pManager;
    }

    /**
     * The loop thread is created only when none exists. Starting an already started thread, or a
     * null one left by failed setup, throws, and the exception is ignored.
     */
    public void startDiscovery(String s)
    {
        if(discoverThread == null)
        {
            try
            {
                FmLog.info("P2P  startDiscoverThread");
                startServiceDiscovery(s);
                discoverThread = new Thread(new DiscoverLoopTask(this));
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        try
        {
            discoverThread.start();
        }
        catch(Exception exception1) { }
    }

    /**
     * Connects at once, without clearing services or going through the handler.
     */
    public void connectDirect(String s, boolean flag)
    {
        WifiP2pConfig wifip2pconfig = new WifiP2pConfig();
        wifip2pconfig.deviceAddress = s;
        wifip2pconfig.wps.setup = 0;
        if(flag)
        {
            wifip2pconfig.groupOwnerIntent = 15;
        }
        p2pManager.connect(channel, wifip2pconfig, new P2pAddressConnectListener(this, s));
    }

    public Channel getChannel()
    {
        return channel;
    }

    public void renameDevice(String s)
    {
        p2pManager.setDeviceName(channel, s, null);
    }

    /**
     * Full teardown. Unlike resetConnection it also cancels queued messages, clears the exit flag
     * and removes local services.
     */
    public void resetP2p()
    {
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
                Class class1 = p2pManager.getClass();
                Class aclass[] = new Class[3];
                aclass[0] = Channel.class;
                aclass[1] = Integer.TYPE;
                aclass[2] = android.net.wifi.p2p.WifiP2pManager.ActionListener.class;
                Method method = class1.getMethod("deletePersistentGroup", aclass);
                method.setAccessible(true);
                Object aobj[] = new Object[3];
                aobj[0] = channel;
                aobj[1] = Integer.valueOf(networkId);
                aobj[2] = null;
                method.invoke(p2pManager, aobj);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        // Reset even when deletion failed, so later teardowns do not retry the same id.
        networkId = -1;
        p2pManager.cancelConnect(channel, null);
        p2pManager.removeGroup(channel, null);
    }

    /**
     * Like resetP2p, but local services, queued messages and the exit flag are left as they are.
     */
    public void resetConnection()
    {
        setDiscovering(false);
        clearAllPeers();
        clearConnectedPeer();
        stopDiscoverThread();
        p2pManager.clearServiceRequests(channel, null);
        if(networkId != -1)
        {
            try
            {
                Class class1 = p2pManager.getClass();
                Class aclass[] = new Class[3];
                aclass[0] = Channel.class;
                aclass[1] = Integer.TYPE;
                aclass[2] = android.net.wifi.p2p.WifiP2pManager.ActionListener.class;
                Method method = class1.getMethod("deletePersistentGroup", aclass);
                method.setAccessible(true);
                Object aobj[] = new Object[3];
                aobj[0] = channel;
                aobj[1] = Integer.valueOf(networkId);
                aobj[2] = null;
                method.invoke(p2pManager, aobj);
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
        p2pManager.clearServiceRequests(channel, new ClearServiceListener(this));
        p2pManager.clearLocalServices(channel, new ClearLocalServicesListener(this));
    }

    public void stopPeerDiscovery()
    {
        p2pManager.stopPeerDiscovery(channel, null);
    }

    public void scheduleExit()
    {
        // Advertises the exit service and posts 1001 for 20 s later. Repeat calls do nothing until
        // resetP2p clears the flag.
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
        handler.removeMessages(1001);
        handler.removeMessages(1002);
        handler.removeMessages(1003);
    }

    public List getPeerList()
    {
        return peerList;
    }

    public void clearAllPeers()
    {
        if(peerList != null)
        {
            peerList.clear();
        }
        if(deviceNames != null)
        {
            deviceNames.clear();
        }
        if(deviceNicknames != null)
        {
            deviceNicknames.clear();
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
        p2pManager.clearLocalServices(channel, null);
        // Re-advertises under the bare "_mytrans" name; advertiseService clears local services a
        // second time.
        advertiseService("");
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo wifip2pinfo)
    {
        FmLog.printError((new StringBuilder()).append("P2P  onConnectionInfoAvailable  ").append(wifip2pinfo.toString()).toString());
        // Once a group exists, services and requests are cleared and the exit timer is started.
        if(wifip2pinfo.groupFormed)
        {
            clearServicesAndRequests();
            scheduleExit();
            setDiscovering(true);
        }
        // Only a client broadcasts the connected event, with the owner's address as "ip"; a group
        // owner sends nothing here.
        if(wifip2pinfo.groupFormed && !wifip2pinfo.isGroupOwner)
        {
            String s = wifip2pinfo.groupOwnerAddress.getHostAddress();
            Intent intent = new Intent("com.android.flashmemory.ACTION_P2P_CONNECTED");
            if(s != null)
            {
                intent.putExtra("ip", s);
            }
            app.sendBroadcast(intent);
            return;
        } else
        {
            return;
        }
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup wifip2pgroup)
    {
        if (app.isNfcReady())
            app.getHelper().clearContext();
        FmLog.debug((new StringBuilder()).append("P2P  onGroupInfoAvailable group =").append(wifip2pgroup).toString());
        if(wifip2pgroup != null)
        {
            // getNetworkId is a hidden API, so it is called by reflection
            try
            {
                Class class1 = wifip2pgroup.getClass();
                Class aclass[] = new Class[0];
                Method method = class1.getMethod("getNetworkId", aclass);
                method.setAccessible(true);
                Object aobj[] = new Object[0];
                networkId = ((Integer)method.invoke(wifip2pgroup, aobj)).intValue();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            // The app's known device takes precedence. Otherwise the group owner is recorded with
            // level 259 and stored back on the app.
            if(app.getP2pManager().getDevice() != null)
            {
                connectedPeer = app.getP2pManager().getDevice();
            } else
            {
                connectedPeer = new JunkItem();
                connectedPeer.setLocation(wifip2pgroup.getOwner().deviceAddress);
                connectedPeer.setKey(wifip2pgroup.getOwner().deviceName);
                connectedPeer.setName(wifip2pgroup.getOwner().deviceName);
                connectedPeer.setLevel(259);
                app.getP2pManager().setDevice(connectedPeer);
            }
            // Logs only whether a passphrase is set, never its value.
            FmLog.printError((new StringBuilder()).append("P2P   Passphrase set = ").append(wifip2pgroup.getPassphrase() != null).toString());
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList wifip2pdevicelist)
    {
        // Drops listed peers that are missing from the new device list; devices in the new list
        // are not added here. The broadcast is sent only if something was removed.
        if(peerList != null && peerList.size() > 0)
        {
            ArrayList arraylist = new ArrayList();
            for(Iterator iterator = peerList.iterator(); iterator.hasNext();)
            {
                JunkItem junkitem = (JunkItem)iterator.next();
                boolean flag = false;
                WifiP2pDevice wifip2pdevice;
                for(Iterator iterator1 = wifip2pdevicelist.getDeviceList().iterator(); iterator1.hasNext();)
                {
                    wifip2pdevice = (WifiP2pDevice)iterator1.next();
                    if(junkitem.getLocation().equals(wifip2pdevice.deviceAddress))
                    {
                        flag = true;
                    }
                }

                if(!flag)
                {
                    arraylist.add(junkitem);
                }
            }

            if(arraylist.size() > 0)
            {
                for(Iterator iterator2 = arraylist.iterator(); iterator2.hasNext();)
                {
                    JunkItem junkitem1 = (JunkItem)iterator2.next();
                    FmLog.printError((new StringBuilder()).append("P2P  onPeersAvailable  mPeerList.remove  ").append(junkitem1.getName()).toString());
                }

                peerList.removeAll(arraylist);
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
            Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[] {listenerClass}, new P2pDialogListener(this));
            p2pManager.getClass().getMethod("setDialogListener", Channel.class, listenerClass).invoke(p2pManager, channel, listener);
        }
        catch(NoSuchMethodError | ReflectiveOperationException nosuchmethoderror)
        {
            FmLog.printError((new StringBuilder()).append("P2P  ").append(nosuchmethoderror.toString()).toString());
        }
    }

    public void startGroupThread()
    {
        // Only one monitor thread runs; stopGroupThread must be called before another can start.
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
