/*
 * Gives every test that installs this shadow an NFC adapter, because the NFC feature is switched
 * on each time the adapter is asked for. The Beam URIs callback an activity registers is kept in a
 * static field that a test can read and invoke. The resetter clears that field along with
 * Robolectric's own adapter state, so no callback carries over into the next test.
 */
package com.android.flashmemory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * A test device with an NFC radio from its start (Robolectric's has none unless the feature is
 * declared before the app first asks), which also keeps the Beam URIs callback that Android 15
 * no longer serves. Tests that need it add it with {@code @Config(shadows = NfcRadio.class)}.
 */
@Implements(NfcAdapter.class)
public class NfcRadio extends ShadowNfcAdapter {

    public static NfcAdapter.CreateBeamUrisCallback beamUris;

    @Resetter
    public static void reset() {
        ShadowNfcAdapter.reset();
        beamUris = null;
    }

    @Implementation
    protected static NfcAdapter getNfcAdapter(Context context) {
        // The feature is declared before delegating, so the base shadow's lookup finds an NFC
        // device on every call, including the first.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        return ShadowNfcAdapter.getNfcAdapter(context);
    }

    @Implementation
    protected void setBeamPushUrisCallback(NfcAdapter.CreateBeamUrisCallback callback, Activity activity) {
        beamUris = callback;
    }
}
