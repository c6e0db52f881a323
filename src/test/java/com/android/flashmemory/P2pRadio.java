/*
 * Fakes the Wi-Fi Direct manager. Each action call records its name in calls and reports success
 * on the main looper. requestPeers hands back whatever devices a test has put in peers. The DNS-SD
 * response listener the app registers is kept so that serviceFound can deliver a discovered
 * service to it. All state is static and shared by every manager instance, so the resetter must
 * run between tests to empty both lists and drop the listener.
 */
package com.android.flashmemory;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The test device's Wi-Fi Direct radio: the calls Robolectric's own shadow leaves to the missing
 * system service succeed, and a test can place peers in range ({@link #peers}) or let a peer's
 * advertised service be found ({@link #serviceFound}).
 */
@Implements(WifiP2pManager.class)
public class P2pRadio extends ShadowWifiP2pManager {

    /**
     * Devices a test places in range; the list is read afresh each time requestPeers runs, so
     * additions show in the next request.
     */
    public static final List<WifiP2pDevice> peers = new ArrayList<>();
    /**
     * Names of the manager calls the app made, in call order, for a test to assert on;
     * setDnsSdResponseListeners is not recorded here.
     */
    public static final List<String> calls = new ArrayList<>();
    /**
     * Null until the app calls setDnsSdResponseListeners, so a serviceFound before that delivers
     * nothing.
     */
    private static WifiP2pManager.DnsSdServiceResponseListener serviceListener;

    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        peers.clear();
        calls.clear();
        serviceListener = null;
    }

    /** A peer in range advertises the DNS-SD service instance {@code instance}. */
    public static void serviceFound(String instance, WifiP2pDevice device) {
        if (serviceListener != null) {
            // The service type is fixed, so every instance a test reports reaches the app under
            // the same type.
            serviceListener.onDnsSdServiceAvailable(instance, "_presence._tcp.local.", device);
        }
    }

    public static WifiP2pDevice device(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = WifiP2pDevice.AVAILABLE;
        return device;
    }

    private static void ok(String call, ActionListener listener) {
        calls.add(call);
        if (listener != null) {
            // Success is posted rather than called, so the listener runs only when a test idles
            // the main looper, as a reply from the system would arrive later.
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }

    @Implementation
    protected void discoverPeers(Channel c, ActionListener listener) {
        ok("discoverPeers", listener);
    }

    @Implementation
    protected void stopPeerDiscovery(Channel c, ActionListener listener) {
        ok("stopPeerDiscovery", listener);
    }

    @Implementation
    protected void requestPeers(Channel c, WifiP2pManager.PeerListListener listener) {
        calls.add("requestPeers");
        // The list is built by writing the count and then each device into a parcel, in the layout
        // its creator reads, and rewinding to position zero before reading it back.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(peers.size());
        for (WifiP2pDevice device : peers) {
            parcel.writeParcelable(device, 0);
        }
        parcel.setDataPosition(0);
        WifiP2pDeviceList list = WifiP2pDeviceList.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Like the action calls, the peer list is delivered only when the main looper is idled.
        new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(list));
    }

    @Implementation
    protected void cancelConnect(Channel c, ActionListener listener) {
        ok("cancelConnect", listener);
    }

    @Implementation
    protected void addLocalService(Channel c, WifiP2pServiceInfo info, ActionListener listener) {
        ok("addLocalService", listener);
    }

    @Implementation
    protected void clearLocalServices(Channel c, ActionListener listener) {
        ok("clearLocalServices", listener);
    }

    @Implementation
    protected void addServiceRequest(Channel c, WifiP2pServiceRequest request, ActionListener listener) {
        ok("addServiceRequest", listener);
    }

    @Implementation
    protected void clearServiceRequests(Channel c, ActionListener listener) {
        ok("clearServiceRequests", listener);
    }

    @Implementation
    protected void discoverServices(Channel c, ActionListener listener) {
        ok("discoverServices", listener);
    }

    @Implementation
    protected void setDnsSdResponseListeners(Channel c, WifiP2pManager.DnsSdServiceResponseListener services,
            WifiP2pManager.DnsSdTxtRecordListener txt) {
        // Only the service listener is kept; the TXT record listener is dropped, so TXT records
        // are never delivered.
        serviceListener = services;
    }

    @Implementation
    protected void setDeviceName(Channel c, String name, ActionListener listener) {
        ok("setDeviceName", listener);
    }
}
