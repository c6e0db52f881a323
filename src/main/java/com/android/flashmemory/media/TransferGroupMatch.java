/*
 * A plain holder pairing an untyped List with one HistoryItem; the setters store the references as
 * given, with no copying or checks.
 */
package com.android.flashmemory.media;

import java.util.List;

/**
 * items and source stay null until set. Both fields are package-visible.
 */
public class TransferGroupMatch {
	
	
	List items = null;
	HistoryItem source = null;

	public TransferGroupMatch()
	{
		
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public void setSource(HistoryItem source) {
		this.source = source;
	}

	public HistoryItem getSource() {
		return source;
	}
	
}
