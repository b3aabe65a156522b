/*
 * Callback contract for a resource download: a begin call, progress reports with downloaded size
 * and speed, then callbacks for completion, error text, timeout and cancellation.
 */
package net.valdelio.doyou.android.service;

import net.valdelio.doyou.android.data.auto.Resource;

public interface DownloadListener {

	public void onDownloadBegin(Resource resource);

	public void onDownloading(Resource resource, long downSize, long speed);
	
	public void onDownloadEnd(Resource resource);
	
	public void onError(Resource resource, String errString);
	
	public void onTimeout(Resource resource);
	
    public void onDownloadCancelled(Resource resource);
}
