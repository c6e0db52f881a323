/*
 * Titled list of entries. The one-argument constructor creates an empty list, while the
 * no-argument one leaves both title and entries null, so getEntries can return null.
 */
package com.android.flashmemory.media;

import java.util.ArrayList;
import java.util.List;

public class Section {
	
	private String title = null;
	private List entries = null;
	
	public Section()
	{
		
	}
	
	public Section(String value){
		this.title = value;
		entries = new ArrayList();
	}

	public String getTitle() {
		return title;
	}

	public List getEntries() {
		return entries;
	}
	

}
