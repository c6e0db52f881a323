/*
 * Serializable base record for list entries, holding an id, name, description, subtitle, path, a
 * locked flag and an integer type. JunkItem extends it with tree and cleanup state, and
 * LabeledItem pairs an instance with a label.
 */
package com.android.flashmemory.media;

import java.io.Serializable;

public class BaseItem implements Serializable{
	/**
	 * New items report type 2 until setType changes it.
	 */
	private int type = 2;
	private String id;
	private String name;
	private String description;
	private String subtitle;
	private String path;
	private boolean locked;
	
	
	public BaseItem()
	{
		
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLocked() {
		return locked;
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}
	

}
