/*
 * Describes one installed app for display and selection: label, icon, package name, source path,
 * file size, and integer type, count and rank values. Instances are filled field by field or
 * copied in full from another instance with copyFrom. Status starts as "INSTALLED" and selection
 * starts as false.
 */
package com.android.flashmemory.media;

import android.graphics.drawable.Drawable;

public class AppInfo {
	private String key;
	public Drawable icon = null;
	public String label = null;
	public String packageName = null;
	public String sourceDir = null;
	public boolean selected = false;
	/**
	 * Default for a fresh entry; copyFrom overwrites it with the source's status.
	 */
	public String status = "INSTALLED";
	private String note;
	private long size;
	private int type = 0;
	private int count = 0;
	private int rank = 0;
	

	public AppInfo() {		
	}

	
	public void setType(int type){
		this.type = type;
	}
	
	public void setSize(long size){
		this.size = size;
	}
	
	public void setIcon(Drawable icon){
		this.icon = icon;
	}
	
	/**
	 * Copies every field, including the private ones, from the given instance through its getters;
	 * a null argument leaves this object unchanged. The icon is assigned by reference, so both
	 * objects then hold the same Drawable.
	 */
	public void copyFrom(AppInfo info)
	{
		if(info != null)
		{
			this.icon = info.getIcon();
			this.label = info.getLabel();
			this.packageName = info.getPackageName();
			this.sourceDir = info.getSourceDir();
			this.selected = info.isSelected();
			this.status = info.getStatus();
			this.key = info.getKey();
			this.note = info.getNote();
			this.size = info.getSize();
			this.type = info.getType();
			this.rank = info.getRank();
			this.count = info.getCount();
		}
	}
	public Drawable getIcon() {
		return icon;
	}


	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setNote(String value) {
		note = value;
	}

	public String getNote() {
		return note;
	}
	
	public long getSize(){
		return size;
	}


	public int getType() {
		return type;
	}


	/**
	 * Plain counter with no bounds check; copyFrom carries it over together with rank.
	 */
	public void setCount(int i) {
		count = i;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setRank(int i) {
		rank = i;
	}
	
	public int getRank() {
		return rank;
	}
	
}
