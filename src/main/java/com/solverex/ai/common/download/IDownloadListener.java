package com.solverex.ai.common.download;

/**
 * 下载状态监听器
 */
public interface IDownloadListener {

    /**
     * 获取到下载文件大小的时候回调
     */
	public void onDownloadSize(String url, String moduleName,
			long downloadedSize, long filesize);

    /**
     * 下载完成
     */
	public void onDownloadFinish(String url, String path);

    /**
     * 已暂停
     */
	public void onDownloadPause(String url);

    /**
     * 由于某些原因下载失败
     */
	public void onDownloadFail(String url, String errorMsg);

}
