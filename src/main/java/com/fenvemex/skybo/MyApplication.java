/*
 * Runs once at app start to prepare shared services: the preference store, the image loader with
 * its default configuration, and the moment model with its app id and token.
 */
package com.fenvemex.skybo;

import android.app.Application;

import com.fenvemex.skybo.model.MomentModel;
import com.fenvemex.skybo.model.Protocol;
import com.fenvemex.skybo.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SharePreferenceUtils.init(this);
		// The image loader must be initialised before any screen displays images through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		MomentModel.getIntsance().reset(Protocol.MOMENT_APP_ID, Protocol.TOKEN);
	}
}
