/*
 * Plain record for one file entry: name, path, MIME type, description, position, priority, a
 * hidden flag and a category that starts as "other". The fields are public, so the accessors are
 * optional; category has a getter but no setter.
 */
package com.android.flashmemory.media;

public class FileItem {

    public String name;

    public String path;
    
    public String mimeType;
    
    public String description;
    
    public int position = 0;
    
    public String category = "other";
    
    public int priority;
    
    public boolean hidden;

	public String getName() {
		return name;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getPriority() {
		return priority;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}
    
	public String getCategory() {
		return category;
	}
}
