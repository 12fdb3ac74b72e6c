/*
 * Declares callbacks for a library load result, download prompts, completion, failure and byte
 * progress against the total size.
 */
package com.youku.player;

public interface YoukuLibLoadListener {
	public void onLoadResult(boolean success);
	public void onAskForDownload(boolean only4G);
	public void onDownloadComplete();
	public void onFailed();
	public void onProgressUpdate(long finished, long sizeTotal);
}
