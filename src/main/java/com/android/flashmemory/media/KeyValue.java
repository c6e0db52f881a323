/*
 * Mutable string pair with public fields and no validation.
 */
package com.android.flashmemory.media;

public class KeyValue {
	
	public String key;
	public String value;
	
	public KeyValue()
	{
		
	}
	
	

}
