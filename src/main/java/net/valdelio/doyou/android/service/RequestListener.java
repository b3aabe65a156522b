/*
 * Callback for a request that ends in a timeout, a response string or an error string.
 */
package net.valdelio.doyou.android.service;

public interface RequestListener {

	public void onTimeout();
	
	public void onComplete(String response);

	public void onError(String errString);

}
