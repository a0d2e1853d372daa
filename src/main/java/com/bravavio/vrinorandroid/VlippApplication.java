/*
 * Sets up process-wide state when the app starts. It keeps a static application context for code
 * that has none of its own, and starts the shared image loader with memory and disk caching on by
 * default.
 */
package com.bravavio.vrinorandroid;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class VlippApplication extends Application {

	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext returns null until this line has run.
		sContext = getApplicationContext();

		// the images VLModel pre-caches must stay cached for the cells that show them
		DisplayImageOptions cached = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(sContext).defaultDisplayImageOptions(cached).build());
	}
}
