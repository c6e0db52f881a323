/*
 * Builds the NDEF message pushed over NFC. It holds three MIME records, in this order: the
 * generated name, the user data's id and the user data's name, followed by an application record
 * for this package. A receiver must read the records in that order.
 */
package com.android.flashmemory.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import com.android.flashmemory.util.FmLog;

class NdefMessageCallback implements NfcAdapter.CreateNdefMessageCallback {
    final NfcManager outer;
    private final String genName;
    private final String mimeType;

	NdefMessageCallback(NfcManager manager, String genName,String mimeType) {
		this.outer = manager;
		this.genName = genName;
		this.mimeType = mimeType;	
	}
	@Override
	public NdefMessage createNdefMessage(NfcEvent event) {
		// Stored on the manager so AppExistCallback later renames and advertises with this same
		// name.
		outer.genName = this.genName;
		String mac = outer.app.getUserData().getId();
		String name = outer.app.getUserData().getName();
		FmLog.printError("jdoe  genName = "+this.genName+"  macaddress = " + mac + "  name = " + name);
		// A null value is sent as the bytes of the literal text "null", so every message always
		// has all four records.
		return new NdefMessage(
				NdefRecord.createMime(mimeType, 
						this.genName!=null?this.genName.getBytes():"null".getBytes()),
				NdefRecord.createMime(mimeType, 
								mac!=null?mac.getBytes():"null".getBytes()),
				NdefRecord.createMime(mimeType, 
								name!=null?name.getBytes():"null".getBytes()),
                   NdefRecord.createApplicationRecord(outer.app.getPackageName()));
	}

}
