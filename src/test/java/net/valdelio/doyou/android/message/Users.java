/*
 * Acts as users against the server through the app's own service calls and login screen, blocking
 * each step until the answer arrives. Each call reads the session token of whoever is logged in at
 * that moment, so the latest signUp or logIn decides who follows, posts or replies. Answer gathers
 * the result from both callback styles and turns a refusal into an assertion failure.
 */
package net.valdelio.doyou.android.message;

import android.widget.EditText;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CommentDynamicParameter;
import net.valdelio.doyou.android.data.auto.CreateDynamicParameter;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.FollowUserParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.login.LoginActivity;
import net.valdelio.doyou.android.resource.R;

import org.robolectric.Robolectric;

/** What the message and background service tests share: users acting through the app's services. */
final class Users {

	private Users() {
	}

	/** Registers and logs in a new user (TestSupport.signUp waits for one only when none is logged in). */
	static Long signUp(String name) {
		// Logs out first; the returned id belongs to the new user.
		SharedApplication.getInstance().logoutUser();
		return TestSupport.signUp(name);
	}

	static void logIn(String name) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edittext_username)).setText(name);
		((EditText) login.findViewById(R.id.edittext_password)).setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		// Login counts as done once the login screen finishes itself.
		TestSupport.waitUntil("the user to log in", login::isFinishing);
	}

	static void follow(Long userId) {
		FollowUserParameter parameter = new FollowUserParameter();
		parameter.userId = userId;
		// The token of the user logged in now, who becomes the follower.
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		Answer answer = new Answer();
		// followUser takes a plain ServiceRequester, so the answer's inner requester is passed; it
		// writes the same result.
		UserService.followUser(SharedApplication.getInstance(), null, parameter, answer.plain);
		answer.await();
	}

	static Dynamic post(String feeling) {
		CreateDynamicParameter parameter = new CreateDynamicParameter();
		parameter.content = feeling;
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		Answer answer = new Answer();
		DynamicService.createDynamic(SharedApplication.getInstance(), parameter, answer);
		// The created post comes back as a Dynamic whose id reply takes.
		return answer.await().getResultObject(Dynamic.class);
	}

	static void reply(Long dynamicId, String comment) {
		CommentDynamicParameter parameter = new CommentDynamicParameter();
		parameter.dynamicId = dynamicId;
		parameter.comment = comment;
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		Answer answer = new Answer();
		DynamicService.commentDynamic(SharedApplication.getInstance(), parameter, answer);
		answer.await();
	}

	/** Waits for the server's answer to a call. */
	private static final class Answer extends AsyncServiceRequester {
		/**
		 * Volatile so that a result written from another thread is seen by the wait loop in await.
		 */
		private volatile ResultEx result;
		final ServiceRequester plain = new ServiceRequester() {
			@Override
			public void onResultUnsafe(ResultEx answer) {
				result = answer;
			}
		};

		@Override
		public void onResultUnsafe(ResultEx answer) {
			result = answer;
		}

		@Override
		public void onErrorUnsafe(String error) {
			// An error still sets a result, so await stops waiting and checks it.
			result = new ResultEx();
		}

		ResultEx await() {
			TestSupport.waitUntil("the server's answer", () -> result != null);
			// A refusal fails the test with the server's message instead of handing the caller a
			// failed result.
			if (!result.isSuccess()) {
				throw new AssertionError("the server refused: " + result.message);
			}
			return result;
		}
	}
}
