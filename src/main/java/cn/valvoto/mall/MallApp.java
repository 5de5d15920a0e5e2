package cn.valvoto.mall;

import android.app.Application;

import cn.valvoto.mall.utils.NetIO;
import cn.valvoto.mall.utils.Setting;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Application of the kiosk. Reads the settings and sets up the image loader before the first
 * activity starts, since the splash and the database helpers depend on both.
 */
public class MallApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// MALL_CODE, SAVE_PATH etc. must be set before any db helper class is loaded.
		new Setting(this);

		// Images loaded with cacheOnDisc(true) are kept under Setting.CACHE_PATH.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(new File(Setting.CACHE_PATH)))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * True when an active network is connected.
	 */
	public boolean isNetworkConnected() {
		return NetIO.isOnline(this);
	}
}
