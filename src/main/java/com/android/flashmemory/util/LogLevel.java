/*
 * Ranks log severities from 0 to 5; FmLog compares these values against its threshold.
 */
package com.android.flashmemory.util;

public enum LogLevel {
	VERBOSE(0),
	DEBUG(1),
	INFO(2),
	WARNING(3),
	ERROR(4),
	NON(5);
	int value = 0;
	LogLevel(int value){
		this.value = value;
	}
	public int getValue(){
		return value;
	}
}
