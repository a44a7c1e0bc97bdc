/*
 * Lets the user file an after-sale refund request for one order item. onCreate reads the stored
 * token and the item id extra, then sends a first GET whose reply fills in the item name and the
 * refundable total. A popup list picks the reason, and a checkbox switches the refund type and
 * shows the image upload button. A picked image is shrunk, saved, shown and uploaded in the
 * background, and the address that comes back is kept in imgUrls. The confirm button checks the
 * inputs and sends a second GET; getJson routes each reply to its parser by a tag.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import java.util.ArrayList;
import java.util.List;

import me.melretro.Config;
import me.melretro.R;
import me.melretro.utils.UploadFileTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterSale extends Activity {
	private RelativeLayout relyout_back;
	private TextView text_name;
	private TextView text_fakayinhang;
	private TextView text_yuabyintype;
	private EditText edit_content;
	private EditText edit_shuoming;
	private Button btn_queding;
	private Button btn_Upload_img;
	private CheckBox checkbox;
	private ImageView imageView;
	private ListView listview;
	private PopupWindow popupwindow;
	private Myadapter adapter;
	/**
	 * Fixed pixel height of the reason popup; its width comes from the reason text view when the
	 * popup is first created.
	 */
	private int PopupWindowHight = 500;
	private String token;
	private String totalMoney;
	/**
	 * Refund type sent on submit: "4" matches the unchecked checkbox branch and "1" the checked
	 * one.
	 */
	private String type = "4";
    private String msg;
    private String id;
    private List<String> list = new ArrayList<String>();
    /**
     * Chosen reason as a 1-based position in list; "0" means nothing has been picked yet and
     * blocks submission.
     */
    private String reason="0";
    /**
     * Path of the reduced copy written to external storage; alert() resets it to null.
     */
    private String picPath = null;
    /**
     * Address kept from the upload handler and sent as imgUrls; it stays empty when nothing was
     * uploaded.
     */
    private String imgUrls="";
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shenqingshouhou);
		SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		token = sp.getString("token", "");
		initView();
		initData();
		Intent intent = getIntent();
		// The caller must pass the item id as an extra; it is used for this lookup and later as
		// orderItems_id on submit.
		id = intent.getExtras().getString("id");
		String URL = Config.apiUrl+"/apporder/afterSales/"+id+".json?token="+token;
		// Tag "1" routes the reply to parseDate, which fills in the name and the refundable total.
		getJson(URL,"1");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any OK result is treated as an image pick; a cancelled
		// pick fails this test and is skipped.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			try {
			String[] pojo = { MediaStore.Images.Media.DATA };
			// Resolves the content URI to a file path through the media DATA column; a null cursor
			// shows the invalid-image alert.
			Cursor cursor = managedQuery(uri, pojo, null, null, null);
			if (cursor != null) {
				int colunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(colunm_index);
				// Lowercases the path and maps a trailing jpeg to jpg so one test covers both,
				// e.g. IMG.JPEG becomes img.jpg; any other ending is rejected.
				String ext = path.toLowerCase().replaceAll("jpeg$", "jpg");
				if(!ext.endsWith("jpg")&&!ext.endsWith("png")){
					alert();
				}else{
					String type = "";
					if(ext.endsWith("jpg")){
						type = "jpg";
					}
					if(ext.endsWith("png")){
						type = "png";
					}
					Bitmap photo = getimage(path);
					// The reduced bitmap is re-encoded in the picked format to a fixed name, so
					// each pick overwrites the previous small.jpg or small.png.
					picPath = Environment.getExternalStorageDirectory()+"/small."+type ;

					File file = new File(picPath);
					try {
						file.createNewFile();
						FileOutputStream fOut = new FileOutputStream(file);
						if(ext.endsWith("jpg")){
						photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
						}
						if(ext.endsWith("png")){
						photo.compress(Bitmap.CompressFormat.PNG, 100, fOut); 
						}
						fOut.flush();
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(photo);
					if (picPath != null && picPath.length() > 0) {
						// The task gets handler, whose what 1 case stores the returned address in
						// imgUrls.
						UploadFileTask uploadFileTask = new UploadFileTask(this, handler);
						uploadFileTask.execute(picPath);
					}
				}
			} else {
				alert();
			}
			}catch (Exception e) {  
				                e.printStackTrace();  
				        }  
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reads only the bounds first, then decodes with a whole-number sample size. For example, a
	 * 2000x1500 landscape image gives be = 2000/480 = 4, a 1200x1600 portrait one gives 1600/800 =
	 * 2, and a 400x300 image keeps be = 1.
	 */
	private Bitmap getimage(String srcPath) {  
        BitmapFactory.Options newOpts = new BitmapFactory.Options();    
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了    
        newOpts.inJustDecodeBounds = true;    
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);    
         
        newOpts.inJustDecodeBounds = false;    
        int w = newOpts.outWidth;    
        int h = newOpts.outHeight;    
        float hh = 800;
        float ww = 480;
        int be = 1;//be=1表示不缩放  
        if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放    
            be = (int) (newOpts.outWidth / ww);    
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放    
            be = (int) (newOpts.outHeight / hh);    
         }   
        if (be <= 0)   
            be = 1;  
        //比例压缩    
        newOpts.inSampleSize = be;//设置缩放比例    
         bitmap = BitmapFactory.decodeFile(srcPath, newOpts);    
        //压缩好比例大小后再进行质量压缩 
        return compressImage(bitmap);    
    }

	/**
	 * Re-encodes as JPEG and lowers the quality until length/1024 is at most 100, that is, fewer
	 * than 103,424 bytes. The first pass in the loop repeats quality 100, so 90 is first tried on
	 * the second pass. The returned bitmap is decoded back from those JPEG bytes.
	 */
	private Bitmap compressImage(Bitmap image) {  

        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中  
        int options = 100;  
        while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩         
            baos.reset();//重置baos即清空baos  
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
            options -= 10;//每次都减少10  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中  
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片  
    }
	
	
	/**
	 * Pressing OK clears picPath, including a path left by an earlier accepted pick; imgUrls is
	 * not touched.
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(AfterSale.this)
				.setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picPath = null;
					}
				}).create();
		dialog.show();
	}
	
	private void initView() {
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checking sets type 1 and shows the upload button; unchecking restores 4 and
				// hides it, but an imgUrls already set is still sent.
				if(isChecked){
					type = "1";
					btn_Upload_img.setVisibility(View.VISIBLE);
				}
				else{
					type = "4";
					btn_Upload_img.setVisibility(View.GONE);
				}
			}
		});
		imageView = (ImageView) findViewById(R.id.imageView1);
		btn_Upload_img = (Button) findViewById(R.id.btn_Upload_img);
		btn_Upload_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 0 is not read back; onActivityResult reacts only to RESULT_OK.
				startActivityForResult(intent, 0);		
		}
	});
		text_name = (TextView) findViewById(R.id.text_name);
		text_fakayinhang = (TextView) findViewById(R.id.text_fakayinhang);
		text_yuabyintype = (TextView) findViewById(R.id.text_yuabyintype);
		
		text_yuabyintype.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showNumberList();
				}
			});
		edit_content = (EditText) findViewById(R.id.edit_content);
		edit_shuoming = (EditText) findViewById(R.id.edit_shuoming);
		btn_queding = (Button) findViewById(R.id.btn_queding);
		btn_queding.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					String money = edit_content.getText().toString();
					String shuoming = edit_shuoming.getText().toString();
					// Checks run in the order reason, explanation, amount, and only the first one
					// that fails is reported.
					if(reason.equals("0")){
						Toast.makeText(AfterSale.this, "请选择退货原因", Toast.LENGTH_SHORT).show();
						return;
					}
					if(shuoming.equals("")){
						Toast.makeText(AfterSale.this, "请填写退款说明", Toast.LENGTH_SHORT).show();
						return;
					}	
					if(money.equals("")){
						Toast.makeText(AfterSale.this, "请填写退款金额", Toast.LENGTH_SHORT).show();
						return;
					}
					// Only the explanation is URI-encoded; the amount goes in as typed and imgUrls
					// as returned.
					String URL = Config.apiUrl+"/apporder/refundGoodsDo.json?token="+token+"&orderItems_id="+id+"&refundTypeValue="+type+"&refundReasonValue="+reason+"&refundMoney="+money+"&refundExplain="+Uri.encode(shuoming)+"&imgUrls="+imgUrls;
					
					// Tag "2" routes the reply to parseDate2, which shows the message and closes
					// the screen.
					getJson(URL,"2");
					// the token is masked so it does not end up in the log
					Log.e("URL", URL.replace("token="+token, "token=***"));
				}
			});

	}

	/**
	 * Builds the ten reason labels and the ListView that the popup wraps, once per screen.
	 */
	private void initData() {
		list.add("退运费");
		list.add("收到商品破损 ");
		list.add("商品错发/漏发");
		list.add("商品需要维修");
		list.add("发票问题");
		list.add("收到商品与描述不符");
		list.add("我不想要了");
		list.add("商品质量问题");
		list.add("未按约定时间发货");
		list.add("假冒品牌");
		
		listview = new ListView(this);
		listview.setBackgroundColor(getResources().getColor(R.color.white));
		listview.setVerticalScrollBarEnabled(false);
		adapter = new Myadapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position plus one gives the reason code, so the first label sends 1 and the
				// tenth sends 10.
				reason = String.valueOf(position+1);
				text_yuabyintype.setText(list.get(position));
				// The null and showing checks keep a click from dismissing a popup that is not up.
				if(popupwindow!=null && popupwindow.isShowing()){
	                popupwindow.dismiss();
	            }
			}
		});
	}
	
	 /**
	  * Only what 1 is handled; it shows the preview image and keeps msg.obj as a string for the
	  * submit URL.
	  */
	 Handler handler = new Handler() {  
		 
			public void handleMessage(Message msg) {
				switch (msg.what) {  
				case 1:  
					imageView.setVisibility(View.VISIBLE);
					imgUrls = msg.obj.toString();
					 break;  
				}  
			}  
		};  
	
	/**
	 * Sends a GET with the default cache expiry set to 100. Tag "1" goes to parseDate and any
	 * other tag to parseDate2; a failure only shows a toast and leaves the screen as it was.
	 */
	private void getJson(String URL,final String mid){
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(100);
		http.send(HttpMethod.GET,URL,null,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0,String arg1) {
						Toast.makeText(AfterSale.this, "请求数据失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						if(mid.equals("1")){
							parseDate(json);
						}else{
							parseDate2(json);
						}						
					}
				});
	}
	
	/**
	 * The msg and code values are read and discarded, but org.json getString throws when a key is
	 * missing, so a reply without them skips all view updates.
	 */
	private void parseDate(String json) {
		try {
			JSONObject object = new JSONObject(json);
			object.getString("msg");
			object.getString("code");
			
			JSONObject orderItem = object.getJSONObject("orderItem");
			String name = orderItem.getString("name");
			text_name.setText("商品名称："+name);
			totalMoney = orderItem.getString("totalMoney");
			// The total is shown as the upper limit for the amount; the typed amount is sent
			// without being compared to it.
			text_fakayinhang.setText("退款金额："+"(最多可为"+totalMoney+"元)");
			orderItem.getString("id");
			orderItem.getString("goodsOrderCode");
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the server's msg and finishes the screen whatever the reply's code is; a reply without
	 * msg only logs the exception, and the screen stays open.
	 */
	private void parseDate2(String json) {
		try {
			JSONObject object = new JSONObject(json);
			msg = object.getString("msg");
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			this.finish();
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The popup is created on first use with the text view's width at that moment and reused
	 * afterwards, so later width changes don't resize it.
	 */
	private void showNumberList() {
        //绘制popupwindow
        if (popupwindow == null) {
            popupwindow = new PopupWindow(listview, text_yuabyintype.getWidth(),PopupWindowHight);
        }
        //设置点击popupwindow外屏幕其它地方消失
        popupwindow.setOutsideTouchable(true);
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        //在指定控件下显示popupwindow
        popupwindow.showAsDropDown(text_yuabyintype,0,0);
    }
	
	/**
	 * Serves labels straight from list by position; getItem and getItemId return fixed values, so
	 * clicks rely on position alone, and every row is newly inflated without reusing convertView.
	 */
	class Myadapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(AfterSale.this, R.layout.item_xuanzeisheng, null);
			TextView textview = (TextView) view.findViewById(R.id.text_sheng);
			textview.setText(list.get(position));
			return view;
		}
		
	}

}
