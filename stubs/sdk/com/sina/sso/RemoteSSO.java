/*
 * STAND-IN, not the real thing: the Sina Weibo single sign-on service interface (the RemoteSSO
 * AIDL of the Weibo client), which no package registry serves. It holds only what SsoHandler
 * calls. No Weibo client is installed here, so nothing bound through "com.sina.weibo.remotessoservice"
 * is the client: every call answers RemoteException, and SsoHandler falls back to web auth.
 */
package com.sina.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteSSO extends IInterface {

	public String getPackageName() throws RemoteException;

	public String getActivityName() throws RemoteException;

	public static abstract class Stub extends Binder implements RemoteSSO {

		/**
		 * Whatever binder arrives (none at all, where no client is installed), it is not the Weibo
		 * client, so the interface returned answers no call.
		 */
		public static RemoteSSO asInterface(IBinder obj) {
			return new NoClient(obj);
		}

		private static class NoClient implements RemoteSSO {

			private final IBinder remote;

			NoClient(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getPackageName() throws RemoteException {
				throw new RemoteException("No Weibo client is installed.");
			}

			@Override
			public String getActivityName() throws RemoteException {
				throw new RemoteException("No Weibo client is installed.");
			}
		}
	}
}
