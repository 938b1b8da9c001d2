// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils): a small working replacement.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.util.OtherUtils;

/**
 * Shows images from http(s) addresses or local file paths in views. Images are fetched and decoded
 * on a background thread, kept in a memory cache shared by all instances, and downloaded ones are
 * also kept in the xBitmapCache folder of the disk cache.
 */
public class BitmapUtils {
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	// the address each view waits for; a view reused for another address drops the older load
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

	private final Context context;
	private final String diskCachePath;
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context;
		diskCachePath = OtherUtils.getDiskCacheDir(context, "xBitmapCache");
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
		defaultDisplayConfig.setBitmapMaxSize(maxSize);
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		defaultDisplayConfig.setBitmapConfig(config);
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	/**
	 * Without a callback the bitmap goes into the view: an ImageView's image, any other view's
	 * background. The loading image is shown meanwhile, the failure image if loading fails; with
	 * none configured the view keeps what it shows.
	 */
	public <T extends View> void display(final T container, final String uri,
			BitmapLoadCallBack<T> callBack) {
		final BitmapLoadCallBack<T> loadCallBack = callBack != null ? callBack
				: new BitmapLoadCallBack<T>() {
					@Override
					public void onLoadCompleted(T container, String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						setDrawable(container, new BitmapDrawable(context.getResources(), bitmap));
					}

					@Override
					public void onLoadFailed(T container, String uri, Drawable drawable) {
						if (drawable != null) {
							setDrawable(container, drawable);
						}
					}
				};
		final BitmapDisplayConfig config = defaultDisplayConfig;
		if (TextUtils.isEmpty(uri)) {
			PENDING.remove(container);
			loadCallBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		final BitmapSize maxSize = config.getBitmapMaxSize() != null ? config.getBitmapMaxSize()
				: screenSize();
		final Bitmap.Config bitmapConfig = config.getBitmapConfig();
		final String key = uri + "#" + maxSize.getWidth() + "x" + maxSize.getHeight() + "#"
				+ bitmapConfig;
		Bitmap cached = MEMORY_CACHE.get(key);
		if (cached != null) {
			PENDING.remove(container);
			loadCallBack.onLoadStarted(container, uri, config);
			loadCallBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		PENDING.put(container, uri);
		if (config.getLoadingDrawable() != null) {
			setDrawable(container, config.getLoadingDrawable());
		}
		loadCallBack.onLoadStarted(container, uri, config);
		// Each load not found in memory gets its own new daemon thread, with no limit on how many
		// run at once, whereas xUtils runs loads on a thread pool of fixed size.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					if (uri.startsWith("http://") || uri.startsWith("https://")) {
						// Files in this disk cache have no size limit and stay until
						// clearDiskCache runs, unlike the size-bounded LRU disk cache of xUtils.
						File cacheFile = new File(diskCachePath, md5(uri));
						if (cacheFile.exists()) {
							from = BitmapLoadFrom.DISK_CACHE;
							bitmap = decode(cacheFile.getPath(), null, maxSize, bitmapConfig);
						} else {
							byte[] data = download(uri, cacheFile);
							bitmap = decode(null, data, maxSize, bitmapConfig);
						}
					} else {
						bitmap = decode(uri, null, maxSize, bitmapConfig);
					}
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom resultFrom = from;
				handler.post(new Runnable() {
					public void run() {
						// When a view is reused for another address, only the older result is
						// dropped here, and the older thread still downloads and decodes, whereas
						// xUtils cancels the older load task.
						if (!uri.equals(PENDING.get(container))) {
							return;
						}
						PENDING.remove(container);
						if (result != null) {
							MEMORY_CACHE.put(key, result);
							loadCallBack.onLoadCompleted(container, uri, result, config, resultFrom);
						} else {
							loadCallBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
						}
					}
				});
			}
		}, "BitmapUtils");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Empties the memory cache and the disk cache.
	 */
	public void clearCache() {
		// Both caches are emptied right away on the calling thread, whereas xUtils clears them in
		// a background task.
		MEMORY_CACHE.evictAll();
		clearDiskCache();
	}

	public void clearDiskCache() {
		File[] files = new File(diskCachePath).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static void setDrawable(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	private BitmapSize screenSize() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new BitmapSize(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Fetches uri (with the cookies of HttpUtils) and keeps a copy in cacheFile.
	 */
	private byte[] download(String uri, File cacheFile) throws Exception {
		HttpResponse response = new HttpUtils().getHttpClient().execute(new HttpGet(uri));
		int status = response.getStatusLine().getStatusCode();
		if (status >= 300) {
			EntityUtils.consume(response.getEntity());
			throw new Exception("HTTP " + status);
		}
		byte[] data = EntityUtils.toByteArray(response.getEntity());
		File dir = cacheFile.getParentFile();
		if (dir.exists() || dir.mkdirs()) {
			File temp = new File(dir, cacheFile.getName() + ".tmp");
			OutputStream out = new FileOutputStream(temp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			temp.renameTo(cacheFile);
		}
		return data;
	}

	/**
	 * Decodes the file at path, or data, scaled down by powers of two to fit maxSize.
	 */
	private static Bitmap decode(String path, byte[] data, BitmapSize maxSize, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (path != null) {
			BitmapFactory.decodeFile(path, options);
		} else {
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= maxSize.getWidth()
				&& options.outHeight / (sampleSize * 2) >= maxSize.getHeight()) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = config;
		if (path != null) {
			return BitmapFactory.decodeFile(path, options);
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
