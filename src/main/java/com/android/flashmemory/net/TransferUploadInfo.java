/*
 * Holds the text fields of one transfer record, set through setters, with only packageName
 * readable and every field printed by toString.
 */
package com.android.flashmemory.net;

public class TransferUploadInfo {
	
	private String action;
	private String packageName;
	private String friendId;
	private String direct;
	private String time;
	private String state;
	
	
	public String getPackageName() {
		return packageName;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	@Override
	public String toString() {
		// Each field is quoted and printed in declaration order; a field never set prints as
		// 'null'.
		return "TransferUploadInfo{" +
				"action='" + action + '\'' +
				", packageName='" + packageName + '\'' +
				", friendId='" + friendId + '\'' +
				", direct='" + direct + '\'' +
				", time='" + time + '\'' +
				", state='" + state + '\'' +
				'}';
	}
}
