/*
 * Bundles the common header with lists of feedback and transfer records into one upload body.
 * HttpUtil.uploadPackageInfo serializes it with Gson. Every part is set through a setter, and
 * parts left unset stay null. toString labels it PackageInfo for logging.
 */
package com.android.flashmemory.net;

import java.util.List;

public class UploadPackage {
	// 请求头
	private CommonHeader header;

	// 请求体，上传反馈信息
	private List globalFeedbackInfos;

	private List transferUploadInfos;

	public UploadPackage() {
	}

	public void setHeader(CommonHeader header) {
		this.header = header;
	}

	public void setGlobalFeedbackInfos(List globalFeedbackInfos) {
		this.globalFeedbackInfos = globalFeedbackInfos;
	}

	public void setTransferUploadInfos(List transferUploadInfos) {
		this.transferUploadInfos = transferUploadInfos;
	}

	@Override
	public String toString() {
		return "PackageInfo{" +
				"header=" + header +
				", globalFeedbackInfos=" + globalFeedbackInfos +
				", transferUploadInfos=" + transferUploadInfos +
				'}';
	}
}
