/*
 * Shows a short toast for a comment request: the success tip when the result reports success, and
 * the failure tip for an unsuccessful result or any error callback.
 */
package net.valdelio.doyou.android.component.utility.service;

import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;

public class SimpleCommentResourceRequester extends AsyncServiceRequester {

	@Override
	public void onErrorUnsafe(String message) {
		SharedApplication.makeShortToast(R.string.tip_comment_failed);
	}

	@Override
	public void onResultUnsafe(ResultEx result) {
		if (result.isSuccess()) {
			SharedApplication
					.makeShortToast(R.string.tip_comment_success);
		} else {
			SharedApplication
					.makeShortToast(R.string.tip_comment_failed);
		}
	}

}
