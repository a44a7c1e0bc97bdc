/*
 * Shows the signed-in user's profile, loaded as JSON from the server, and lets the user open
 * editing screens or choose a new avatar. onCreate puts the token from shared preferences into the
 * request URL and binds the rows in initview; then initData fetches the profile, and parseDate
 * fills the text views. When an avatar address is present, Task downloads the image and posts
 * message 0 to the handler, which shows it. A picked gallery image goes through onActivityResult,
 * getimage and compressImage, is written to external storage and handed to UploadFileTask. Message
 * 1 from that upload puts the returned address into a new URL, which getjson sends.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.utils.CirclImage;
import me.melretro.utils.UploadFileTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料主界面
 */
public class MyAccount extends Activity {
	/**
	 * Each request code links an editing screen to the text view that onActivityResult updates
	 * when that screen answers with result code 1.
	 */
	private static final int REQUWST_CODE = 0x00000001;
	private static final int REQUWST_CODETWO = 0x00000002;
	private static final int REQUWST_CODETHREE = 0x00000003;
	private static final int REQUWST_CODEFOUR = 0x00000004;
	private RelativeLayout relyout_back, layout_username, layout_number,
			layout_youxiang, layout_nicheng, layout_sex, layout_qq,
			layout_weixin, layout_tuiguang, layout_dizhi,
			layout_Revise_login, layout_Revise_zhifu;
	private TextView text_QQ, text_weixin, text_username, text__nicheng,
			text__xingbie, text_number, text_youxiang;
	private Button btn_myinfo_back, btn_paizhao, btn_xiangcexuanze, btn_quxiao;
	private PopupWindow popuwindow;
	/**
	 * Window attributes saved when the popup opens; their alpha dims the screen while the popup is
	 * up and is set back to 1 when it closes.
	 */
	WindowManager.LayoutParams lap;
	private CirclImage img_touxiang;// 头像
	/**
	 * Avatar address from the "avatorGInfo" field; Task downloads from it on a background thread.
	 */
	private String avatorurl;// 头像Url
	/**
	 * Set by Task off the main thread and shown when the handler gets message 0.
	 */
	private Bitmap bitmap;// 图片
	/**
	 * Shop domain from the last parsed response, passed to the shop screen; it is null until the
	 * first response arrives.
	 */
	private String domain;
	/**
	 * Request code for the camera intent started by takePicture.
	 */
	private static final int PHOTO_CAPTURE = 17;
	private static String photoPath = "/sdcard/AnBo/";
	private static String photoName = photoPath + "laolisb.jpg";
	/**
	 * Path of the compressed copy written in onActivityResult; the OK button of alert() sets it
	 * back to null.
	 */
	private String picPath = null;
	/**
	 * takePicture replaces this with the URI of the photo file before it starts the camera.
	 */
	Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
	private static final String tag = "MainActivity";
	private String newName = "laoli.jpg";
	/**
	 * Server address of the uploaded avatar, taken from message 1.
	 */
	private String uri;// 服务器上图片地址
	/**
	 * The token is appended in onCreate, and the handler's case 1 replaces the whole value. After
	 * that, every getjson call sends the avatar-change request.
	 */
	private String URL = Config.apiUrl + "/appme/infoDetail.json?token=";
	private String token;
	/**
	 * Filled by parseDate and passed to the phone and email editing screens; they are still null
	 * if a row is tapped before the response arrives.
	 */
	private String mobilePhone, email;

	/**
	 * 页面开始时候调用
	 */
	public void onResume() {
		super.onResume();
		// Reports the page start to the MobclickAgent analytics so it can time the page; onPause
		// reports the end.
		MobclickAgent.onResume(this);
	}

	/**
	 * 页面结束时候调用
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myaccount);
		// A missing token gives an empty string, so the request is still sent with an empty token
		// parameter.
		token = getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.getString("token", "");
		// This must run before initData, because getjson reads URL when it sends the request.
		URL += token;
		initview();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);// 返回
		relyout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAccount.this.finish();
			}
		});
		text_QQ = (TextView) findViewById(R.id.text_QQ);// qq
		text_weixin = (TextView) findViewById(R.id.text_weixin);// 微信
		text_username = (TextView) findViewById(R.id.text_username);// 用户名
		text__nicheng = (TextView) findViewById(R.id.text__nicheng);// 昵称
		text__xingbie = (TextView) findViewById(R.id.text__xingbie);// 性别
		text_number = (TextView) findViewById(R.id.text_number);// 手机号
		text_youxiang = (TextView) findViewById(R.id.text_youxiang);// 邮箱
		img_touxiang = (CirclImage) findViewById(R.id.img_touxiang);// 头像
		img_touxiang.setOnClickListener(new OnClickListener() {// 头像

					@Override
					public void onClick(View v) {
						// getPopuWindow builds the popup on first use. Touching the popup view
						// later dismisses it and sets the field back to null, so the next tap
						// builds a new one.
						getPopuWindow();
						popuwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					}
				});
		layout_username = (RelativeLayout) findViewById(R.id.layout_username);// 用户名
		layout_username.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccount.this,
						ReviseMyaccount.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", "用户名");
				intent.putExtras(bundle);
				// The shared editing screen learns which field to edit from "name" and answers
				// with result code 1, putting the text in "back".
				startActivityForResult(intent, REQUWST_CODE);
			}
		});
		layout_number = (RelativeLayout) findViewById(R.id.layout_number);// 手机号
		layout_number.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccount.this,
						RevsicPhoneNumber.class);
				Bundle bundle = new Bundle();
				String titlename = "修改手机号";
				String names = "手机";
				bundle.putString("titlename", titlename);
				bundle.putString("mobilePhone", mobilePhone);
				bundle.putString("email", email);
				bundle.putString("names", names);
				intent.putExtras(bundle);
				// Started without a result, so the phone row's text does not change when this
				// screen closes.
				startActivity(intent);
			}
		});
		layout_youxiang = (RelativeLayout) findViewById(R.id.layout_youxiang);// 邮箱
		layout_youxiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccount.this,
						RevsicPhoneNumber.class);
				Bundle bundle = new Bundle();
				String titlename = "修改邮箱";
				String names = "邮箱";
				bundle.putString("titlename", titlename);
				bundle.putString("mobilePhone", mobilePhone);
				bundle.putString("email", email);
				bundle.putString("names", names);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		layout_nicheng = (RelativeLayout) findViewById(R.id.layout_nicheng);// 昵称
		layout_nicheng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		layout_sex = (RelativeLayout) findViewById(R.id.layout_sex);// 性别
		layout_sex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccount.this, ReviseSex.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", "性别");
				intent.putExtras(bundle);
				// The sex screen uses the same result contract, with the text in "back" under
				// REQUWST_CODETHREE.
				startActivityForResult(intent, REQUWST_CODETHREE);
			}
		});
		layout_qq = (RelativeLayout) findViewById(R.id.layout_qq);// qq
		layout_qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccount.this,
						ReviseMyaccount.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", "QQ");
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUWST_CODETWO);
			}
		});
		layout_weixin = (RelativeLayout) findViewById(R.id.layout_weixin);// 微信
		layout_weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccount.this,
						ReviseMyaccount.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", "微信");
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUWST_CODEFOUR);
			}
		});
		layout_tuiguang = (RelativeLayout) findViewById(R.id.layout_tuiguang);// 店铺
		layout_tuiguang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccount.this,
						ShopInformation.class);
				Bundle bundle = new Bundle();
				// domain is null here if the profile response has not arrived yet.
				bundle.putString("domain", domain);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		layout_dizhi = (RelativeLayout) findViewById(R.id.layout_dizhi);// 地址
		layout_dizhi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAccount.this.startActivity(new Intent(MyAccount.this,
						DZGuanLi.class));
			}
		});
		layout_Revise_login = (RelativeLayout) findViewById(R.id.layout_Revise_login);// 修改登录密码
		layout_Revise_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccount.this,
						ReviseLoginPassWord.class);
				startActivity(intent);
			}
		});
		layout_Revise_zhifu = (RelativeLayout) findViewById(R.id.layout_Revise_zhifu);// 修改支付密码
		layout_Revise_zhifu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccount.this,
						RevisePaymentpassWord.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		getjson();
	}

	/**
	 * 请求数据
	 */
	private void getjson() {
		HttpUtils http = new HttpUtils();
		// Gives HttpUtils a short cache expiry, so repeated GETs of the same URL are not answered
		// from an old cached response.
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.GET, URL, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyAccount.this, "请求数据失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// The response of the avatar-change request is parsed through this same
						// path as the profile.
						parseDate(json);

					}
				});
	}

	/**
	 * 解析数据
	 */
	private void parseDate(String json) {
		try {
			JSONObject object = new JSONObject(json);
			String qq = object.optString("qq");
			// getString, unlike optString, throws when "avatorGInfo" is missing. The catch then
			// skips every field after it, so no text view is filled, not even QQ, which was
			// already read.
			avatorurl = object.getString("avatorGInfo");
			if (!avatorurl.equals("")) {// 头像
				// The download runs in the background. The text views below are filled without
				// waiting for it.
				new Task().execute();
			}

			text_QQ.setText(qq);
			domain = object.optString("domain");
			String realName = object.optString("realName");
			text_username.setText(realName);
			String weixin = object.optString("weixin");
			text_weixin.setText(weixin);
			String cnName = object.optString("cnName");
			text__nicheng.setText(cnName);
			mobilePhone = object.optString("mobilePhone");
			text_number.setText(mobilePhone);
			String sex = object.optString("sex");
			text__xingbie.setText(sex);
			email = object.optString("email");
			text_youxiang.setText(email);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示弹出框还是从取消输入框
	 */
	public void getPopuWindow() {
		if (popuwindow != null) {// 弹出框已存在时恢复背景并隐藏
			// lap is always set here, because popuwindow becomes non-null only in showPopuWindow,
			// which assigns lap.
			lap.alpha = 1f;
			getWindow().setAttributes(lap);
			popuwindow.dismiss();
		} else {
			showPopuWindow();
		}
	}

	/**
	 * PopWindow选择框
	 */
	public void showPopuWindow() {
		View view = getLayoutInflater().inflate(R.layout.item_mytouxiang, null);
		// The last argument makes the popup focusable, so it takes touches and key events while
		// shown.
		popuwindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		btn_xiangcexuanze = (Button) view.findViewById(R.id.btn_xiangcexuanze);
		btn_quxiao = (Button) view.findViewById(R.id.btn_quxiao);
		btn_xiangcexuanze.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbum();
			}
		});
		btn_quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel restores the background and hides only the popup.
				getPopuWindow();
			}
		});
		// Halving the window alpha dims the activity behind the popup. Every dismissal path sets
		// it back to 1.
		lap = getWindow().getAttributes();
		lap.alpha = .5f;
		getWindow().setAttributes(lap);
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Besides dismissing the popup, this clears the field, so the next avatar tap
				// builds a new popup instead of toggling. Returning false lets the touch go on to
				// other handlers.
				if (popuwindow != null && popuwindow.isShowing()) {
					lap.alpha = 1f;
					getWindow().setAttributes(lap);
					popuwindow.dismiss();
					popuwindow = null;
				}
				return false;
			}
		});
	}

	/**
	 * 拍照上传
	 */
	public void takePicture() {
		// The photo is written to shared storage, so the method does nothing but log when storage
		// is not mounted.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// 在此指定该拍照后图片的保存路径
			File file = new File(photoPath);
			// mkdir creates only the last directory of photoPath; it fails if the parent is
			// missing.
			if (!file.exists())
				file.mkdir();
			File photo = new File(photoName);
			imageUri = Uri.fromFile(photo);
			// EXTRA_OUTPUT makes the camera write the full-size photo to this file instead of
			// returning a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, PHOTO_CAPTURE);

		} else {
			Log.e(tag, "请确认已经插入SD卡");
		}

	}

	/**
	 * 打开相册
	 */
	public void openAlbum() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.setType("image/*");
		// setAction replaces the capture action given to the constructor, so this opens a content
		// picker for any image type, with request code 0.
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 0);
	}

	/**
	 * 获取图片路径
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The editing screens answer result code 1 with the new value in "back", shown in the row
		// of the request code. A result with RESULT_OK is a picked image whose path is looked up
		// through MediaStore.
		if (resultCode == 1 && data != null) {
			String back = data.getStringExtra("back");
			if (requestCode == REQUWST_CODE) {
				text_username.setText(back);
			} else if (requestCode == REQUWST_CODETWO) {
				text_QQ.setText(back);
			} else if (requestCode == REQUWST_CODETHREE) {
				text__xingbie.setText(back);
			} else if (requestCode == REQUWST_CODEFOUR) {
				text_weixin.setText(back);
			}
		}
		if (resultCode == RESULT_OK) {
			// 打开相册传回来的图片的uri
			Uri uri = data.getData();
			try {
				String[] pojo = { MediaStore.Images.Media.DATA };
				// The MediaStore DATA column holds the file path behind the content URI; getimage
				// needs a path because it decodes with decodeFile.
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// Only the first row is read; the URI points at a single image.
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// The suffix match ignores case, and "jpeg" counts as "jpg".
					String ext = path.toLowerCase().replaceAll("jpeg$", "jpg");
					if (ext.endsWith("jpg") || ext.endsWith("png")) {
						// Example: "/dcim/IMG.JPEG" becomes "/dcim/img.jpg", so suffix is "jpg"
						// and the copy is saved as small.jpg in JPEG format.
						String suffix = "";

						if (ext.endsWith("jpg")) {
							suffix = "jpg";
						}
						if (ext.endsWith("png")) {
							suffix = "png";
						}
						// Returns the bitmap after scaling and then JPEG quality reduction.
						Bitmap photo = getimage(path);
						// Every picked image overwrites the same file, small.jpg or small.png on
						// the external storage, before it is uploaded.
						picPath = Environment.getExternalStorageDirectory() + "/small." + suffix;
						File file = new File(picPath);
						try {
							file.createNewFile();
							FileOutputStream fOut = new FileOutputStream(file);
							if (ext.endsWith("jpg")) {
								photo.compress(Bitmap.CompressFormat.JPEG, 100,
										fOut);
							}
							if (ext.endsWith("png")) {
								photo.compress(Bitmap.CompressFormat.PNG, 100,
										fOut);
							}
							fOut.flush();
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The preview shows the local bitmap right away, before the upload
						// finishes.
						img_touxiang.setImageBitmap(photo);
						if (picPath != null && picPath.length() > 0) {
							// The handler's case 1 expects the uploaded file's server address in
							// msg.obj.
							UploadFileTask uploadFileTask = new UploadFileTask(
									this, handler);
							uploadFileTask.execute(picPath);
						}
					} else {
						alert();
					}
				} else {
					alert();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 重新结果图片大小
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
		// outHeight. That lets the sample size be chosen before the full image is loaded into
		// memory.
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时只读取图片尺寸
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Worked example: a 3000x2000 image gives be = (int)(3000/480) = 6, and so does a square
		// 3000x3000 one. The decoder may round inSampleSize down to a power of two.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap1);// 压缩好比例大小后再进行质量压缩

	}

	/**
	 * 图片质量压缩
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Example: if the first encode is 150 KB, the loop encodes at quality 100 again, then 90,
		// 80 and so on, until the size is at most 100 KB. Because of integer division, sizes just
		// under 101 KB also pass.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The result is decoded from the JPEG bytes. A bitmap later saved as PNG therefore still
		// has JPEG quality loss.
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	/**
	 * Shown when the picked file is not jpg or png, or when the MediaStore query returns no
	 * cursor.
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picPath = null;
					}
				}).create();
		dialog.show();
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 接收上传图片服务器返回来的URL
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取网络图片
				img_touxiang.setImageBitmap(bitmap);
				break;
			case 1:// 接收url做请求
				uri = msg.obj.toString();
				// This replaces URL for good. The getjson call that follows sends the new avatar
				// address to the server and parses the answer like a profile.
				URL = Config.apiUrl + "/appme/modifyAvator.json?token=" + token
						+ "&avator=" + uri;
				getjson();
				break;
			}
		}
	};

	/**
	 * Loads the avatar away from the main thread. The result goes through the bitmap field, and
	 * message 0 shows it.
	 */
	class Task extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Config.getHttpBitmap does the download; the result is only stored here.
			bitmap = Config.getHttpBitmap(avatorurl);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			msg.what = 0;
			// onPostExecute already runs on the main thread; the message sends the view update
			// through the same handler that the upload result uses.
			handler.sendMessage(msg);
		}
	}
}
