package net.valdelio.doyou.android.component.utility.sns;

import android.app.Activity;
import android.content.Intent;

/**
 * One social network account as the screens use it: its header text, whether a stored auth is
 * still valid, the authorize flow and the handling of its result.
 */
public interface SNS {

	public int getHeaderTextResourceId();

	public boolean isAuthValild();

	/**
	 * Starts authorization for a result; the outcome comes back to the activity's
	 * onActivityResult, which hands it to onActivityResult here.
	 */
	public void authorize(Activity activity);

	public void destroy();

	public String getAuthURL();

	/**
	 * Stores the auth carried by the result and tells the user. Returns true when a valid auth was
	 * stored.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent);

}
