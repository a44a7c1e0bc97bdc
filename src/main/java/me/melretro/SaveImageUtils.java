package me.melretro;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 保存图片到相册目录
 */
public class SaveImageUtils extends AsyncTask<Bitmap, Void, String> {
	private Context context;
	private ImageView imageView;

	public SaveImageUtils(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	protected String doInBackground(Bitmap... params) {
		try {
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "melretro");
			dir.mkdirs();
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			params[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String path) {
		// 保存完再关掉绘图缓存（关掉会回收这张图）
		imageView.setDrawingCacheEnabled(false);
		if (path == null) {
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
		Toast.makeText(context, "图片已保存至 " + path, Toast.LENGTH_SHORT).show();
	}
}
