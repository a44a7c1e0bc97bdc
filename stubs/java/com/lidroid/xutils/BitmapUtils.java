// Stand-in for xUtils 2 BitmapUtils: downloads and decodes images on a worker thread, keeps them in
// a small memory cache and sets them on the main thread, with loading and load-failed images.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private final Context context;
	private final LruCache<String, Bitmap> cache;
	private final Map<View, String> wanted = new WeakHashMap<>();
	private final List<Runnable> paused = new ArrayList<>();
	private boolean pause;
	private int loadingImage, failedImage;

	public BitmapUtils(Context context) {
		this(context, null, 4 * 1024 * 1024);
	}

	/**
	 * diskCachePath is ignored: this stub keeps images only in its memory cache, whereas xUtils
	 * also stores downloads on disk under that path.
	 */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
		this.context = context;
		// callers compute the size from (int) maxMemory, which wraps negative on a large heap
		cache = new LruCache<String, Bitmap>(memoryCacheSize > 0 ? memoryCacheSize : 4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
		return this;
	}

	public void display(View view, String url) {
		wanted.put(view, url);
		if (url == null) {
			show(view, null, failedImage);
			return;
		}
		Bitmap hit = cache.get(url);
		if (hit != null) {
			show(view, hit, 0);
			return;
		}
		show(view, null, loadingImage);
		Handler main = new Handler(Looper.getMainLooper());
		Runnable load = () -> {
			Bitmap bitmap = null;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(30000);
				if (c.getResponseCode() < 300) try (InputStream in = c.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				}
				c.disconnect();
			} catch (Exception e) {
			}
			Bitmap result = bitmap;
			main.post(() -> {
				if (result != null) cache.put(url, result);
				if (url.equals(wanted.get(view))) show(view, result, failedImage);
			});
		};
		if (pause) paused.add(load);
		else HttpUtils.POOL.execute(load);
	}

	public void pauseTasks() {
		pause = true;
	}

	public void resumeTasks() {
		pause = false;
		for (Runnable load : paused) HttpUtils.POOL.execute(load);
		paused.clear();
	}

	private void show(View view, Bitmap bitmap, int resId) {
		if (bitmap == null && resId == 0) return;
		if (view instanceof ImageView) {
			if (bitmap != null) ((ImageView) view).setImageBitmap(bitmap);
			else ((ImageView) view).setImageResource(resId);
		} else if (bitmap != null) {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		} else {
			view.setBackgroundResource(resId);
		}
	}
}
