/*
 * Serializable tree node for a cleanup list, extending BaseItem with a nesting level, check,
 * expand, pin, hide and enable flags, a size, a location path and an optional list of children.
 * Two items are equal when they have the same level, both have locations, and either the locations
 * match or, if they differ, the ids match.
 */
package com.android.flashmemory.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JunkItem extends BaseItem implements Serializable {

	
	/**
	 * Depth in the tree; equals compares it, so the same location at two depths counts as two
	 * items.
	 */
	private int level = 0;

	private boolean checked = false;
	private String key;
	private long size;
	private String caption;
	private String location;
	private boolean removable;

	private boolean expanded = false;
	
	private List children;
	
	private boolean pinned = false;
	
	private boolean hidden = false;
	
	private int position;
	
	private boolean enabled = true;
	
	
	public JunkItem(){
		
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	public void setSize(long value){
		this.size = value;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public void setChecked(boolean status){
		this.checked = status;
	}
	
	public boolean isChecked(){
		return this.checked;
	}
	
	/**
	 * Returns false whenever either location is null, even if the ids match. The id comparison
	 * runs only when both locations exist but differ. A null argument throws NullPointerException.
	 */
	public boolean isSameAs(JunkItem item)
	{
		boolean same = false;
		if(this.getLocation() != null && item.getLocation() != null)
		{
			if(this.getLocation().equals(item.getLocation()))
			{
				same = true;
			}else if(this.getId() != null && item.getId() != null){
				same = this.getId().equals(item.getId());
			}
		}
		return same;
	}
	
	/**
	 * Replaces the current children with the elements of the given list, which is copied rather
	 * than kept. A null or empty argument just clears them, and the method returns true in every
	 * case.
	 */
	public boolean setChildren(List values)
	{
		if(children == null)
		{
			children = new ArrayList();
		}else{
			children.clear();
		}
		if(values != null && values.size() > 0)
		{
			children.addAll(values);
		}
		return true;
	}
	
	public String getKey() {
		return key;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getLocation() {
		return location;
	}
	
	public void setCaption(String caption){
		this.caption = caption;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getCaption() {
		return caption;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * Children are cast to MediaFile, so any other element type throws ClassCastException. Returns
	 * null when there are no children.
	 */
	public MediaFile getFirstChild()
	{
		MediaFile child = null;
		if(children != null && children.size() > 0)
		{
			child = (MediaFile)children.get(0);
		}
		return child;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Combines isSameAs with an equal level. For example, two items at "/sdcard/a" with levels 0
	 * and 1 are not equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean same = false;
		JunkItem item = (JunkItem)obj;
		same = this.isSameAs(item) && this.getLevel() == item.getLevel();
		
		return same;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public int getLevel() {
		return level;
	}

	public boolean isRemovable() {
		return removable;
	}

	public long getSize() {
		return size;
	}

	public int getPosition() {
		return position;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isPinned() {
		return pinned;
	}

	public boolean isEnabled() {
		return enabled;
	}
	

}
