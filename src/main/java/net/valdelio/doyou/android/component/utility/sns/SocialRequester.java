/*
 * Callback that invite requests use to report failure or success.
 */
package net.valdelio.doyou.android.component.utility.sns;

public interface SocialRequester {
	public void onFailed();
	public void onSuccess();
}
