/*
 * Authorizes the app with Sina Weibo, preferring single sign-on through the installed client and
 * falling back to a web OAuth page. authorize binds the client's remote SSO service; once bound,
 * the connection callback reads the client's package and activity names into static fields, checks
 * the signing certificate of the resolved activity, and starts it for a result. A refused bind, a
 * RemoteException, a signature mismatch, a missing activity or a service disconnect each lead to
 * startWebOAuth. The two paths report back under different request codes, authActivityCode and
 * SinaWeiboUtils.SINA_WEIBO_AUTH_REQUEST_CODE, so the calling activity can receive its result
 * under either one.
 */
package net.valdelio.doyou.android.component.utility.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sina.sso.RemoteSSO;

import net.valdelio.doyou.android.data.auto.SnsAuthActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;

public class SsoHandler {

	/**
	 * Request code for the client SSO activity, passed on through startSingleSignOn.
	 */
	public static final int DEFAULT_AUTH_ACTIVITY_CODE = 323;

	/**
	 * 新浪微博客户端包名
	 */
	private static String ssoPackageName = null;
	/**
	 * 调取新浪微博客户端Activity路径
	 */
	private static String ssoActivityName = null;

	/**
	 * 新浪微博SNS实例，用于获取Web授权地址
	 */
	private SinaWeiboSns sinaWeiboSns;

	/**
	 * 处理SSO授权的上下文，用于获取相应的参数等
	 */
	private Activity authActivity;

	/**
	 * 调起微博客户端授权的Activity对应的requestCode
	 */
	private int authActivityCode = DEFAULT_AUTH_ACTIVITY_CODE;

	/**
	 * 远程SSO服务的连接
	 */
	private ServiceConnection conn = null;

	/**
	 * @param authActivity
	 *            处理SSO授权的上下文，用于获取相应的参数等
	 * @param sinaWeiboSns
	 *            新浪微博SNS实例
	 */
	public SsoHandler(Activity authActivity, SinaWeiboSns sinaWeiboSns) {
		this.authActivity = authActivity;
		this.sinaWeiboSns = sinaWeiboSns;
		// The callback is created here, before authorize runs, so bindService has a connection to
		// deliver the service to.
		conn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				RemoteSSO remoteSSOservice = RemoteSSO.Stub
						.asInterface(service);
				try {
					ssoPackageName = remoteSSOservice.getPackageName();
					ssoActivityName = remoteSSOservice.getActivityName();
					// An empty permission array means no scope extra is sent.
					boolean isReady = startSingleSignOn(SsoHandler.this.authActivity,
							SinaWeiboUtils.SINA_WEIBO_API_KEY, new String[] {},
							authActivityCode);
					if (!isReady)
						startWebOAuth();
				} catch (RemoteException e) {
					e.printStackTrace();
					// Unbinds before falling back, so the service connection is released on this
					// path as well.
					SsoHandler.this.authActivity.getApplication().unbindService(conn);
					startWebOAuth();
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				startWebOAuth();
			}
		};

	}

	private void startWebOAuth() {
		String authURL = sinaWeiboSns.getAuthURL();
		Intent intent = new Intent();
		SnsAuthActivityParameter parameter = new SnsAuthActivityParameter();
		parameter.authUrl = authURL;
		// 1 is the same value SocialHandler uses for Sina Weibo.
		parameter.snsType = 1;
		parameter.setIntentParameter(intent);
		
		SharedApplication application = (SharedApplication) authActivity.getApplication();
		application.getActivityTransponder().startActivityForResult(authActivity, intent, SinaWeiboUtils.SINA_WEIBO_AUTH_REQUEST_CODE, ActivityType.SnsAuth);
	}

	public void authorize() {
		// bindService returns false when the service cannot be found or bound; then no callback
		// will arrive, so the web flow starts at once.
		if (!bindRemoteSSOService(authActivity)) {
			startWebOAuth();
		}
	}

	/**
	 * Expected certificate of the client in the hex-character form that Signature.toCharsString
	 * returns; validateAppSignatureForIntent compares it exactly.
	 */
	private static final String WEIBO_SIGNATURE = "30820295308201fea00302010202044b4ef1bf300d06092a864886f70d010105050030818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c74643020170d3130303131343130323831355a180f32303630303130323130323831355a30818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c746430819f300d06092a864886f70d010101050003818d00308189028181009d367115bc206c86c237bb56c8e9033111889b5691f051b28d1aa8e42b66b7413657635b44786ea7e85d451a12a82a331fced99c48717922170b7fc9bc1040753c0d38b4cf2b22094b1df7c55705b0989441e75913a1a8bd2bc591aa729a1013c277c01c98cbec7da5ad7778b2fad62b85ac29ca28ced588638c98d6b7df5a130203010001300d06092a864886f70d0101050500038181000ad4b4c4dec800bd8fd2991adfd70676fce8ba9692ae50475f60ec468d1b758a665e961a3aedbece9fd4d7ce9295cd83f5f19dc441a065689d9820faedbb7c4a4c4635f5ba1293f6da4b72ed32fb8795f736a20c95cda776402099054fccefb4a1a558664ab8d637288feceba9508aa907fc1fe2b1ae5a0dec954ed831c0bea4";

	/**
	 * 绑定远程Service SinaSSOService，用于用户登陆授权
	 * 
	 * @return true 绑定成功 或 false绑定失败
	 */
	private boolean bindRemoteSSOService(Activity authActivity) {
		// Binds through the application context, matching the unbind calls made on the Application
		// object.
		Context context = authActivity.getApplicationContext();

		Intent serviceIntent = new Intent(
				"com.sina.weibo.remotessoservice");
		// Android 5 and later bind only explicit service intents; the service is the client's.
		serviceIntent.setPackage("com.sina.weibo");
		return context.bindService(serviceIntent, conn,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Request SSO authorization
	 * 
	 * @param context
	 *            required for calling startActivityForResult
	 * @param applicationId
	 *            (appKey) as from developer site
	 * @param permissions
	 *            requested scopes, joined with commas if not empty
	 * @param requestCode
	 *            will be passed back to onActivityResult, as the same as sso
	 *            call startActivityForResult
	 * @return isSSOCalling return true if SSO was called successfully
	 */
	private boolean startSingleSignOn(Activity context, String applicationId,
			String[] permissions, int requestCode) {

		boolean didSucceed = true;
		Intent intent = new Intent();

		// Depends on ssoPackageName and ssoActivityName having been set from the remote service
		// first.
		intent.setClassName(ssoPackageName, ssoActivityName);

		intent.putExtra("appKey", applicationId);
		intent.putExtra("redirectUri", SinaWeiboUtils.SINA_WEIBO_REDIRECT_URL);

		if (permissions.length > 0) {
			intent.putExtra("scope", TextUtils.join(",", permissions));
		}

		// check intent
		if (!validateAppSignatureForIntent(context, intent)) {
			// This path returns before the common unbind below, so the service is released here
			// instead.
			authActivity.getApplication().unbindService(conn);
			return false;
		}

		try {
			// The client's answer arrives in the activity's onActivityResult under requestCode.
			context.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			didSucceed = false;
		}

		// unbind SSO remote service
		if (conn != null) {
			// Unbinds whether or not the activity started, since the names have already been read.
			authActivity.getApplication().unbindService(conn);
		}

		return didSucceed;
	}

	private boolean validateAppSignatureForIntent(Activity context,
			Intent intent) {

		// Resolves the explicit intent to find which installed package would actually handle it,
		// and then checks that package's certificates.
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(
				intent, 0);
		if (resolveInfo == null) {
			return false;
		}

		String packageName = resolveInfo.activityInfo.packageName;

		try {

			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName,
							PackageManager.GET_SIGNATURES);

			for (Signature signature : packageInfo.signatures) {
				// One matching signature is enough; no resolved activity or an unknown package
				// returns false.
				if (WEIBO_SIGNATURE.equals(signature.toCharsString())) {
					return true;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return false;
	}


}
