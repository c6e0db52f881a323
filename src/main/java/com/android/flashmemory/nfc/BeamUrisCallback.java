/*
 * Gives Android Beam one file Uri that points at this app's own installed package file, so a Beam
 * transfer sends that package.
 */
package com.android.flashmemory.nfc;

import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import java.io.File;

class BeamUrisCallback implements NfcAdapter.CreateBeamUrisCallback
{
    final NfcManager outer;
	BeamUrisCallback(NfcManager manager) {
		this.outer = manager;
	}

	@Override
	public Uri[] createBeamUris(NfcEvent event) {
		 Uri[] uris = new Uri[1];

	     String packagePath = outer.app.getApplicationInfo().publicSourceDir;

	        // get Uri to the applications package, then return it
	     uris[0] = Uri.fromFile(new File(packagePath));
	     return uris;
	}

}
