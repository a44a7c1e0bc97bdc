/*
 * Shows a buyer's orders as five swipeable fragment pages under a row of five tab labels, each
 * with an underline view. onCreate reads the title, finds the views, builds the page list and
 * highlights the first tab, in that order, because each step uses fields set by the one before.
 * Tab clicks and the adapter's page-change callback both call choseClean and then chosePages,
 * which keeps the pager position and the single orange tab in step. onResume and onPause report
 * the screen to Umeng analytics.
 */
package me.melretro.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.melretro.R;
import me.melretro.adapter.ViewPagerAdapter;
import me.melretro.adapter.ViewPagerAdapter.OnExtraPageChangeListener;
import me.melretro.fragment.DaiFaHuoFragment;
import me.melretro.fragment.DaiFuKuanFragment;
import me.melretro.fragment.DaiPingJiaFragment;
import me.melretro.fragment.DaiShouHuo;
import me.melretro.fragment.QuanBuFragment;

public class Buyer extends FragmentActivity {
	
	private String name;
	private ImageView back;
	private FragmentManager manager;
	private List<Fragment> list;
	private ViewPagerAdapter adapter;
	private MyListener myListener;
	private TextView  text_woshimaijia, text_daifukuan , text_daifahuo,
			        text_daishouhuo, text_daipingjia, text_quanbu, text_dengdai;

	/**
	 * Colors are ARGB ints: orange and black carry alpha 0xCC (about 80% opaque), while wu has
	 * alpha 00, so an underline set to it is fully transparent whatever its RGB part.
	 */
	private int orange = 0xCCFE9916;// 橙色
	private int wu = 0x00FF9200;
	private int black = 0xCC000000;
	private ViewPager viewpager;
	private View text_daifukuan_line, 
		text_daifahuo_line,
		text_daishouhuo_line,
		text_daipingjia_line,
		text_quanbu_line;
	private DaiFaHuoFragment yifukuanfragment;//待发货
	private DaiFuKuanFragment daifukuanfragment;//待付款
	private DaiPingJiaFragment daipingjiafragment;//待评价
	private DaiShouHuo daishouhuo;//待收货
	private QuanBuFragment quanbufragment;//全部订单
	private RelativeLayout relyout_back;

	/**
	 * Paired with onPause so Umeng analytics gets a matching resume and pause event for this
	 * screen.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_woshimaijia);
		
		// The launching intent must carry extras; the "name" string becomes the header title in
		// initView.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		name = bundle.getString("name");
		
		manager = getSupportFragmentManager();
		
		// Order matters: initPages needs the viewpager found in initView, and initState needs both
		// the pager and the tab views.
		initView();
		initPages();
		initState();
		
	}

	
	private void initView() {
		relyout_back = (RelativeLayout) findViewById(R.id.relyout_back);
		relyout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		myListener = new MyListener();
		
		text_woshimaijia = (TextView) findViewById(R.id.text_woshimaijia);
		text_woshimaijia.setText(name);
		text_daifukuan = (TextView) findViewById(R.id.text_daifukuan);
		text_daifahuo = (TextView) findViewById(R.id.text_daifahuo);
		text_daishouhuo = (TextView) findViewById(R.id.text_daishouhuo);
		text_daipingjia = (TextView) findViewById(R.id.text_daipingjia);
		text_quanbu = (TextView) findViewById(R.id.text_quanbu);
		text_dengdai = (TextView) findViewById(R.id.text_dengdai);
		
		
		text_daifukuan.setOnClickListener(myListener);
		text_daifahuo.setOnClickListener(myListener);
		text_daishouhuo.setOnClickListener(myListener);
		text_daipingjia.setOnClickListener(myListener);
		text_quanbu.setOnClickListener(myListener);
		
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		
		text_daifukuan_line = findViewById(R.id.text_daifukuan_line);
		text_daifahuo_line = findViewById(R.id.text_daifahuo_line);
		text_daishouhuo_line=findViewById(R.id.text_daishouhuo_line);
		text_daipingjia_line = findViewById(R.id.text_daipingjia_line);
		text_quanbu_line = findViewById(R.id.text_quanbu_line);
	}
	
	private void initPages(){
		
		list = new ArrayList<Fragment>();
		yifukuanfragment = new DaiFaHuoFragment();
		daifukuanfragment = new DaiFuKuanFragment();
		daipingjiafragment=new DaiPingJiaFragment();
		daishouhuo=new DaiShouHuo();
		quanbufragment=new QuanBuFragment();
		// Insertion order fixes each fragment's page index, and chosePages assumes indexes 0 to 4
		// match the tabs daifukuan, daifahuo, daishouhuo, daipingjia and quanbu in that order.
		list.add(daifukuanfragment);
		list.add(yifukuanfragment);
		list.add(daishouhuo);
		list.add(daipingjiafragment);
		list.add(quanbufragment);
		
		adapter = new ViewPagerAdapter(manager, viewpager, list);
		adapter.setOnExtraPageChangeListener(new OnExtraPageChangeListener() {
			// The reported index is only checked for being non-negative; the tab to highlight is
			// read from the pager's current item instead.
			public void onExtraPageSelected(int arg0) {
				super.onExtraPageSelected(arg0);
				if (arg0 >= 0) {
					int i = viewpager.getCurrentItem();
					choseClean();
					chosePages(i);
				}
			}
		});
	}
	
	/**
	 * Only tab 0 is painted here; the other tabs are not reset, so they keep the layout's own
	 * colors until the first choseClean.
	 */
	private void initState() {
		viewpager.setCurrentItem(0);
		text_daifukuan.setTextColor(orange);
		text_daifukuan_line.setBackgroundColor(orange);
	}
	
	
	/**
	 * Sets all five underlines to transparent and all five labels to black; chosePages then paints
	 * one tab, so after any click or swipe exactly one tab is orange.
	 */
	private void choseClean(){
		text_daifukuan_line.setBackgroundColor(wu);
		text_daifahuo_line.setBackgroundColor(wu);
		text_daishouhuo_line.setBackgroundColor(wu);
		text_daipingjia_line.setBackgroundColor(wu);
		text_quanbu_line.setBackgroundColor(wu);
		
		text_daifukuan.setTextColor(black);
		text_daifahuo.setTextColor(black);
		text_daipingjia.setTextColor(black);
		text_quanbu.setTextColor(black);
		text_daishouhuo.setTextColor(black);
	}
	
	
	// num is either a page index or the id of a clicked tab
    private void chosePages(int num){
    	
    	// Each case joins a tab's view id with its page index, so clicking text_daishouhuo and
    	// swiping to index 2 end in the same state. Java forbids duplicate case labels, so the
    	// R.id values here cannot be 0 to 4. Any other value reaches default and leaves every tab
    	// cleared.
    	switch (num) {
		case R.id.text_daifukuan:
		case 0:
			text_daifukuan.setTextColor(orange);
			text_daifukuan_line.setBackgroundColor(orange);
			viewpager.setCurrentItem(0);
			break;
		case R.id.text_daifahuo:
		case 1:
			text_daifahuo.setTextColor(orange);
			text_daifahuo_line.setBackgroundColor(orange);
			viewpager.setCurrentItem(1);
			break;
		case R.id.text_daishouhuo:
		case 2:
			text_daishouhuo.setTextColor(orange);
			text_daishouhuo_line.setBackgroundColor(orange);
			viewpager.setCurrentItem(2);
			break;
		case R.id.text_daipingjia:
		case 3:
			text_daipingjia.setTextColor(orange);
			text_daipingjia_line.setBackgroundColor(orange);
			viewpager.setCurrentItem(3);
			break;
		case R.id.text_quanbu:
		case 4:
			text_quanbu.setTextColor(orange);
			text_quanbu_line.setBackgroundColor(orange);
			viewpager.setCurrentItem(4);
			break;
		default:
			break;
		}
    }
	
	
	/**
	 * One handler shared by all five tab labels; it passes the clicked view's id, not a page
	 * index, into chosePages.
	 */
	public class MyListener implements OnClickListener {
		public void onClick(View arg0) {
			choseClean();
			chosePages(arg0.getId());
		}
	}
	

}
