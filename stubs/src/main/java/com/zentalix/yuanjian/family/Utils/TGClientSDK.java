/*
 * Stand-in for the camera SDK's entry point (see PersonManager). Init installs the SDK's
 * CrashHandler; destroy ends the stream and the session.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;

public class TGClientSDK {
	private static TGClientSDK instance;

	public enum TGLoginType {
		TGLOGIN_Person(1);

		private final int type;

		TGLoginType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	public static synchronized TGClientSDK getInstance() {
		if (instance == null) {
			instance = new TGClientSDK();
		}
		return instance;
	}

	public int TGClient_Init() {
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			try {
				// Init takes no Context: the application is the one the platform keeps.
				Context app = (Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
				Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
			} catch (Exception e) {
				LogUtil.e("TGClientSDK", e);
			}
		}
		return 0;
	}

	public int TGClient_Destroy() {
		PlayVideoUtil.getInstance().stopPlay();
		PersonManager.getPersonManager().endSession();
		return 0;
	}
}
