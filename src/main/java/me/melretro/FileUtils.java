package me.melretro;

import android.content.Context;

import java.io.File;

public class FileUtils {
	private File cacheDir;

	public FileUtils(Context context, String name) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		cacheDir = new File(dir, name);
		cacheDir.mkdirs();
	}

	/** 缓存目录路径 */
	public String getCacheDir() {
		return cacheDir.getAbsolutePath();
	}
}
