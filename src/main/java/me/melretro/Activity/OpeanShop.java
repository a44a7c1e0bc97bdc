/*
 * Lets the user pick a shop level, optionally attach a photo, and then either open a shop or apply
 * to raise an existing level, depending on the title passed in. onCreate reads the intent extras
 * and the saved token, and initView then wires the checkboxes, buttons and network calls. A picked
 * image goes through onActivityResult, is shrunk by getimage and compressImage, written to
 * external storage and handed to UploadFileTask together with the handler. The handler's what==1
 * message stores the uploaded address in imgUrls. The confirm button sends type and imgUrls either
 * to a domain request that leads to OpeanShop2 or to an upgrade request that leads to
 * ZhiFuFangShi.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.utils.UploadFileTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OpeanShop extends Activity{
	private TextView text_title;
	private RelativeLayout back;
	
	/**
	 * Default title. onCreate replaces it with the "title" extra, and the confirm button compares
	 * it with this same text to choose between the open request and the upgrade request.
	 */
	private String name="我要开店";
	private Button btn_queding;
	private CheckBox sun,moon,start,start1;
	private String type;
	private LinearLayout layout_moon,layout_start,layout_start1;
	/**
	 * dealerLevel selects which level rows initView hides; isStudent decides whether the remember
	 * box is shown.
	 */
	private String dealerLevel="",isStudent;
	private ImageView imageView1;
	private Button btn_Upload_img;
	/**
	 * imgUrls stays empty until an upload reports back, so a request sent before then carries an
	 * empty studentCardImg.
	 */
	private String picPath,imgUrls="";
	private CheckBox remember;
	
	private String domain_1,domain_2,domain_3;
	private String token;
	
	/**
	 * Only what==1 is handled: it shows the preview and stores the text of msg.obj as the image
	 * address that both confirm requests send.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 上传成功
				imageView1.setVisibility(View.VISIBLE);
				imgUrls =msg.obj.toString();
				break;
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取图片Uri,显示图片
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result other than RESULT_OK is ignored. requestCode is not checked, so the picker
		// started in initView is the only source handled here.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			try {
				String[] pojo = { MediaStore.Images.Media.DATA };
				// The content Uri is resolved to a file path through the media DATA column; a null
				// cursor is treated like an invalid image.
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);

					// The suffix match ignores case, and "jpeg" counts as "jpg".
					String ext = path.toLowerCase().replaceAll("jpeg$", "jpg");
					if (ext.endsWith("jpg") || ext.endsWith("png")) {
						// endName picks the suffix of the saved file and, below, the compress
						// format. The two suffix checks exclude each other, so exactly one applies
						// in this branch. Example: "IMG.JPEG" becomes "img.jpg" in ext, so endName
						// is "jpg" and the copy is written as JPEG.
						String endName = "";
						if (ext.endsWith("jpg")) {
							endName = "jpg";
						}
						if (ext.endsWith("png")) {
							endName = "png";
						}
						Bitmap photo = getimage(path);// 图片压缩

						// 将位图保存到指定的路径:在 SDCard 上创建文件的顺序：
						// 1) 创建一个 File 对象，参数是要创建的文件所在的路径
						// 2) 在 try 块中捕获异常，创建文件
						// 3) 用 FileOutputStream 对象将文件再存一次
						picPath = Environment.getExternalStorageDirectory() + "/small." + endName;
						File file = new File(picPath);
						try {
							file.createNewFile();
							FileOutputStream fOut = null;
							fOut = new FileOutputStream(file);
							if (ext.endsWith("jpg")) {
								photo.compress(Bitmap.CompressFormat.JPEG, 100,
										fOut);
							}
							if (ext.endsWith("png")) {
								photo.compress(Bitmap.CompressFormat.PNG, 100,
										fOut);
							}
							fOut.flush();// 保存图片到指定路径
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						imageView1.setImageBitmap(photo);
						if (picPath != null && picPath.length() > 0) {
							// 后台上传
							UploadFileTask uploadFileTask = new UploadFileTask(
									OpeanShop.this, handler);
							// The upload runs in the background, and its result reaches the
							// handler above, not this method.
							uploadFileTask.execute(new String[] { picPath });
						}
					} else {

						// 选择的不是有效的图片
						alert();
					}
				} else {
					// 选择的不是有效的图片
					alert();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Downsamples so the long edge lands near 480 (landscape) or 800 (portrait). Example:
	 * 3264x2448 gives be = 3264/480 = 6.8 → 6; 2448x3264 gives 3264/800 = 4.08 → 4. Square images
	 * are scaled as landscape ones.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and does not
		// decode the pixels.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		// This must be cleared before the second decode, or that decode would also return no
		// bitmap.
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww); // 设置缩放比例
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例

		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// The result of compressImage is what gets previewed and written, so the file on disk is a
		// re-encoded copy, not the original.
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * 图片质量压缩
	 * 
	 * @param image
	 * @return
	 */
	private Bitmap compressImage(Bitmap image) {

		// Re-encodes the image as JPEG until the bytes fall to 100 KB or less, then decodes those
		// bytes back into a bitmap. The returned image therefore carries the JPEG quality loss
		// even when the caller later saves it as PNG.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Each loop pass encodes at the current quality and then lowers it by 10, so passes run at
		// 100, 90, 80 and so on. The size test uses integer division: 100 KB plus 1023 bytes gives
		// 100, which is not above 100, so the loop stops.
		int options = 100;
		// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
		while (baos.toByteArray().length / 1024 > 100) {
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// 把ByteArrayInputStream数据生成图片
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * dialog提示框
	 */
	private void alert() {

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Pressing OK clears picPath, so a later pick does not start with
								// a leftover path.
								picPath = null;
							}
						}).create();
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除应用程序的标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kaidian);
		// The token saved under "userinfo" goes into every request URL; an empty string is sent
		// when none is stored.
		SharedPreferences sp=this.getSharedPreferences("userinfo",this.MODE_PRIVATE);

		Intent intent=getIntent();
		Bundle extras=intent.getExtras();
		// Callers must start this screen with extras holding title, dealerLevel and isStudent;
		// title overrides the default name.
		name=extras.getString("title");
		dealerLevel = extras.getString("dealerLevel");
		isStudent=extras.getString("isStudent");
		token=sp.getString("token", "");
		initView();
	}

	private void initView() {
		layout_moon=(LinearLayout)findViewById(R.id.layout_moon);
		layout_start=(LinearLayout)findViewById(R.id.layout_start);
		layout_start1=(LinearLayout)findViewById(R.id.layout_start1);
		// "moon" hides the moon, start and start1 rows, and "start" hides the start and start1
		// rows; any other level leaves every row visible.
		if("moon".equals(dealerLevel)){
			layout_moon.setVisibility(View.GONE);
			layout_start.setVisibility(View.GONE);
			layout_start1.setVisibility(View.GONE);
		}else if("start".equals(dealerLevel)){
			layout_start.setVisibility(View.GONE);
			layout_start1.setVisibility(View.GONE);
		}
		
		text_title=(TextView)findViewById(R.id.text_title);
		text_title.setText(name);
		
		back=(RelativeLayout)findViewById(R.id.relyout_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OpeanShop.this.finish();
			}
		});
		// The checkboxes act like one radio group. Checking one sets type and unchecks the others.
		// Unchecking leaves type as it was, so the last checked level is still sent. moon, start
		// and start1 are assigned below; the listener only runs on later changes, after all of them
		// are set.
		sun=(CheckBox)findViewById(R.id.sun);
		sun.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					type="1";
					moon.setChecked(false);
					start.setChecked(false);
					start1.setChecked(false);
				}
			}
		});
		moon=(CheckBox)findViewById(R.id.moon);
		moon.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					type="4";
					sun.setChecked(false);
					start.setChecked(false);
					start1.setChecked(false);
				}
			}
		});
		start=(CheckBox)findViewById(R.id.start);
		start1=(CheckBox)findViewById(R.id.start1);
		start.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					type="7";
					moon.setChecked(false);
					sun.setChecked(false);
					start1.setChecked(false);
				}
			}
		});
		start1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					type="17";
					moon.setChecked(false);
					sun.setChecked(false);
					start.setChecked(false);
				}
			}
		});
		btn_queding=(Button)findViewById(R.id.btn_queding);
		btn_queding.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The open path accepts type 1, 4, 7 or 17, and the upgrade path accepts only 1, 4
				// or 7. Both URLs are built first but sent only when type holds an accepted code,
				// so a null type just shows the prompt.
				if("我要开店".equals(name)){
					String URL=Config.apiUrl+"/dealer/domain.json?token="+token+"&dealerLevelValue="+type+"&studentCardImg="+imgUrls;
					if("1".equals(type)||"4".equals(type)||"7".equals(type)||"17".equals(type)){
						getJson(URL);
					}else{
						Toast.makeText(OpeanShop.this, "请选择开店等级", Toast.LENGTH_SHORT).show();
					}
				}else{
					String URL=Config.apiUrl+"/dealer/riseApplyDo.json?token="+token+"&dealerLevelValue="+type+"&studentCardImg="+imgUrls;
					if("1".equals(type)||"4".equals(type)||"7".equals(type)){
						getJson2(URL);
					}else{
						Toast.makeText(OpeanShop.this, "请选择要升级的等级", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Sends the upgrade request. A JSON reply with riseApplyId opens ZhiFuFangShi with
			// that id and closes this screen; a parse failure is logged and the screen stays open.
			private void getJson2(String URL) {
				HttpUtils http=new HttpUtils();
				http.configDefaultHttpCacheExpiry(100);
				http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(OpeanShop.this, "请求数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json=arg0.result;
						parseDate2(json);
					}
					private void parseDate2(String json) {
						JSONObject object;
						try {
							object = new JSONObject(json);
							String riseApplyId=object.getString("riseApplyId");

							Intent intent=new Intent(OpeanShop.this,ZhiFuFangShi.class);
							intent.putExtra("riseApplyId", riseApplyId);
							OpeanShop.this.startActivity(intent);
							OpeanShop.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
				
			}

			// Sends the open request. onSuccess parses the reply first and then opens OpeanShop2
			// with the three domains, type and imgUrls and closes this screen; any domain not read
			// from the reply is passed with the value it already held.
			private void getJson(String URL) {
				HttpUtils http=new HttpUtils();
				http.configDefaultHttpCacheExpiry(100);
				http.send(HttpMethod.GET, URL, null, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(OpeanShop.this, "请求数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json=arg0.result;
						parseDate(json);
						Intent intent=new Intent(OpeanShop.this,OpeanShop2.class);
						Bundle bundle = new Bundle();
						bundle.putString("domain_1", domain_1);
						bundle.putString("domain_2", domain_2);
						bundle.putString("domain_3", domain_3);
						bundle.putString("type",type);
						bundle.putString("imgUrls",imgUrls);
						intent.putExtras(bundle);
						OpeanShop.this.startActivity(intent);
						OpeanShop.this.finish();
					}
					private void parseDate(String json) {
						JSONObject object;
						try {
							object = new JSONObject(json);
							// The three domains are stored before the other keys are read, so a
							// reply without dealerLevelValue, studentCardImg or isStudent still
							// keeps them. The three later reads only check that those keys are
							// present.
							domain_2=object.getString("domain_2");
							domain_1=object.getString("domain_1");
							domain_3=object.getString("domain_3");
							object.getString("dealerLevelValue");
							object.getString("studentCardImg");
							object.getString("isStudent");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}
		});

		imageView1 = (ImageView) findViewById(R.id.imageView1);

		btn_Upload_img = (Button) findViewById(R.id.btn_Upload_img);
		btn_Upload_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择手机图片
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 0);
			}
		});
		remember=(CheckBox)findViewById(R.id.remember);
		// Only isStudent "true" hides the remember box; any other value, null included, shows it.
		// Checking the box shows the upload button, and unchecking it hides the button.
		if("true".equals(isStudent)){
			remember.setVisibility(View.GONE);
		}else{
			remember.setVisibility(View.VISIBLE);
		}
		
		remember.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					btn_Upload_img.setVisibility(View.VISIBLE);
				}else{
					btn_Upload_img.setVisibility(View.GONE);
				}
			}
		});
	}
	
}
