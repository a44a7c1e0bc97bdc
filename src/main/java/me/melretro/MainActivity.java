/*
 * Hosts the shop's four-tab screen: a ViewPager holding four fragments and a bottom bar of four
 * tabs whose icon and text colour mark the current page. Tab clicks and page swipes both go
 * through choseClean, which greys every tab and refreshes the cart badge from the local database,
 * and then chosePages, which reddens one tab and moves the pager. An "id" intent extra from 1 to 4
 * opens a given tab at launch or on a new intent. Setup in onCreate has to run in order, and a
 * second back press within two seconds ends the process.
 */
package me.melretro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.melretro.adapter.ViewPagerAdapter;
import me.melretro.beans.ShopCart;
import me.melretro.beans.ShopCartBean;
import me.melretro.fragment.GWCFragment;
import me.melretro.fragment.LBFragment;
import me.melretro.fragment.MyFragment;
import me.melretro.fragment.SYFragment;

public class MainActivity extends FragmentActivity {

	/**
	 * Handle registered with the WeChat SDK in regToWx and shared through Config.api.
	 */
	private IWXAPI api;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	//布局
	private RelativeLayout layout_shouye, layout_fenlei, layout_gouwuche, layout_my;
	//图标
	private ImageView ima_shouye, ima_fenlei, ima_gouwuche, ima_my;
	//文字
	private TextView text_shouye, text_fenlei, text_gouwuche, text_my;

	/**
	 * ARGB colours with 0xcc alpha: red marks the selected tab and gray marks the others.
	 */
	private int red = 0xccd8017e;
	private int gray = 0xcc90a4ae;

	//ViewPager控件
	private ViewPager viewpager;
	//分页显示的view的集合
	private List<Fragment> list;
	/**
	 * Built in initfragment over the pager and the four fragments, in tab order.
	 */
	private ViewPagerAdapter adapter;

	private FragmentManager manager;

	//首页页面
	private SYFragment SYFragment;
	//分类页面
	private LBFragment LBFragment;
	//购物车页面
	private GWCFragment GWCFragment2;
	//我的页面
	private MyFragment MyFragment;

	private MyListener myListener;
	
	/**
	 * Count bubble pinned to the cart tab's label; its text is the number of cart rows found in
	 * the database.
	 */
	BadgeView badge;
	/**
	 * Creates the WeChat API object, registers the app id and stores the handle in Config.api for
	 * other code to use.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID,true);
		api.registerApp(APP_ID);
		Config.api=api;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 在setcontentview上面
		setContentView(R.layout.activity_main);
		// The badge is attached only after setContentView, since findViewById finds nothing before
		// the layout is inflated.
		TextView target = (TextView) findViewById(R.id.text_gouwuche_i);
		badge = new BadgeView(this, target);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		// 设置文字大小
		badge.setTextSize(10);
		try {
			// Counts stored ShopCartBean rows; a null or empty result shows 0, and a DbException
			// is swallowed, so the badge is neither set nor shown here.
			DbUtils db=DbUtils.create(this);
			List<ShopCartBean> list= db.findAll(ShopCartBean.class);
			if(list!=null&&list.size()>0){
				badge.setText(list.size()+"");
				badge.show();
			}else{
				badge.setText("0");
				badge.show();
			}
		} catch (DbException e) {

		}
		regToWx();
		// Order matters: init finds the pager, initfragment needs it to build the adapter,
		// initState highlights the home tab and initViews needs the adapter to exist.
		manager = this.getSupportFragmentManager();
		init();
		initfragment();
		initState();
		initViews();
		// The default 0 matches no branch, so the home tab set by initState stays selected; for
		// example, id 3 reddens the cart tab and moves the pager to page 2.
		int id=getIntent().getIntExtra("id", 0);
		if(id==1){
			ima_shouye
					.setBackgroundResource(R.drawable.home2);
			text_shouye.setTextColor(red);
			viewpager.setCurrentItem(0);
		}else if(id==2){
			ima_fenlei
					.setBackgroundResource(R.drawable.sort2);
			text_fenlei.setTextColor(red);
			viewpager.setCurrentItem(1);
		}else if(id==3){
			ima_gouwuche.setBackgroundResource(R.drawable.cart2);
			text_gouwuche.setTextColor(red);
			viewpager.setCurrentItem(2);
		}else if(id==4){
			ima_my.setBackgroundResource(R.drawable.mine2);
			text_my.setTextColor(red);
			viewpager.setCurrentItem(3);
		}
		// Starts an update check once per creation of the activity.
		UpdateManager updateManager=new UpdateManager(this);
		updateManager.checkUpdate();

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// Refreshes the badge each time the activity comes back to the front, so cart changes made
		// in other screens show up; here the count comes from ShopCart rows.
		try {
			DbUtils db=DbUtils.create(this);
			List<ShopCart> list= db.findAll(ShopCart.class);
			if(list!=null&&list.size()>0){
				badge.setText(list.size()+"");
				badge.show();
			}else{
				badge.setText("0");
				badge.show();
			}
		} catch (DbException e) {
			
		}
	}
	/**
	 * Writes nothing and skips the superclass call, so the fragment manager's state is not put
	 * into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike onCreate, the default here is 1, so an intent without the extra selects the home
		// tab.
		int id=intent.getIntExtra("id", 1);
		if(id==1){
			ima_shouye
					.setBackgroundResource(R.drawable.home2);
			text_shouye.setTextColor(red);
			viewpager.setCurrentItem(0);
		}else if(id==2){
			ima_fenlei
					.setBackgroundResource(R.drawable.sort2);
			text_fenlei.setTextColor(red);
			viewpager.setCurrentItem(1);
		}else if(id==3){
			ima_gouwuche.setBackgroundResource(R.drawable.cart2);
			text_gouwuche.setTextColor(red);
			viewpager.setCurrentItem(2);
		}else if(id==4){
			ima_my.setBackgroundResource(R.drawable.mine2);
			text_my.setTextColor(red);
			viewpager.setCurrentItem(3);
		}
	}
	/**
	 * Finds the four tab layouts, icons and labels, plus the pager; all four layouts share one
	 * MyListener, which tells them apart by view id.
	 */
	private void init() {
		myListener = new MyListener();
		layout_shouye = (RelativeLayout) findViewById(R.id.layout_shouye);
		layout_fenlei = (RelativeLayout) findViewById(R.id.layout_fenlei);
		layout_gouwuche = (RelativeLayout) findViewById(R.id.layout_gouwuche);
		layout_my = (RelativeLayout) findViewById(R.id.layout_my);


		//设置点击事件
		layout_shouye.setOnClickListener(myListener);
		layout_fenlei.setOnClickListener(myListener);
		layout_gouwuche.setOnClickListener(myListener);
		layout_my.setOnClickListener(myListener);

		//找到图片和文本对象
		ima_shouye = (ImageView) findViewById(R.id.ima_shouye);
		ima_fenlei = (ImageView) findViewById(R.id.ima_fenlei);
		ima_gouwuche = (ImageView) findViewById(R.id.ima_gouwuche);
		ima_my = (ImageView) findViewById(R.id.ima_my);

		text_shouye = (TextView) findViewById(R.id.text_shouye);
		text_fenlei = (TextView) findViewById(R.id.text_fenlei);
		text_gouwuche = (TextView) findViewById(R.id.text_gouwuche);
		text_my = (TextView) findViewById(R.id.text_my);

		//初始化viewPager
		viewpager = (ViewPager) findViewById(R.id.viewpager);

	}

	private void initfragment() {
		//view集合
		list = new ArrayList<Fragment>();
		//添加四个Fragment
		SYFragment = new SYFragment();
		LBFragment = new LBFragment();
		GWCFragment2 = new GWCFragment();
		MyFragment = new MyFragment();

		list.add(SYFragment);
		list.add(LBFragment);
		list.add(GWCFragment2);
		list.add(MyFragment);

		// List order fixes the page indices: SYFragment 0, LBFragment 1, GWCFragment 2, MyFragment
		// 3, matching the numeric cases in chosePages.
		adapter = new ViewPagerAdapter(manager,viewpager,list);	
	}

	private void initViews() {

		//页面切换时同步底部菜单的选中状态

		adapter.setOnExtraPageChangeListener(new ViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				super.onExtraPageSelected(position);
				if (position >= 0) {
					// Uses the pager's current item rather than position, then resets all tabs and
					// highlights the one for that index.
					int a = viewpager.getCurrentItem();
					//重置图片和文字颜色函数
					choseClean();
					//点击效果选择函数
					chosePages(a);
				}
			}
		});

	}



	//初始页面为主页
	private void initState() {
		// Default look: page 0 with the home tab red and the other three tabs grey.
		viewpager.setCurrentItem(0);
		ima_shouye
		.setBackgroundResource(R.drawable.home2);
		text_shouye.setTextColor(red);
		ima_fenlei
		.setBackgroundResource(R.drawable.sort1);
		text_fenlei.setTextColor(gray);

		ima_gouwuche
		.setBackgroundResource(R.drawable.cart1);
		text_gouwuche.setTextColor(gray);

		ima_my
		.setBackgroundResource(R.drawable.mine1);
		text_my.setTextColor(gray);


	}

	//给底部菜单定义一个事件监听
	public class MyListener implements View.OnClickListener{
		/**
		 * Passes the clicked layout's view id, which chosePages matches against the four layout
		 * ids.
		 */
		@Override
		public void onClick(View v) {
			//重置图片和文字颜色函数
			choseClean();
			//点击效果选择函数
			chosePages(v.getId());
		}
	}
	//重置图片和文字颜色函数
	private void choseClean(){
		// Greys every icon and label so chosePages can redden just one; it also recounts ShopCart
		// rows, so every tab change refreshes the badge.
		ima_shouye.setBackgroundResource(R.drawable.home1);
		ima_fenlei.setBackgroundResource(R.drawable.sort1);
		ima_gouwuche.setBackgroundResource(R.drawable.cart1);
		ima_my.setBackgroundResource(R.drawable.mine1);

		text_shouye.setTextColor(gray);
		text_fenlei.setTextColor(gray);
		text_gouwuche.setTextColor(gray);
		text_my.setTextColor(gray);

		DbUtils db=DbUtils.create(this);
		try {
			List<ShopCart> list= db.findAll(ShopCart.class);
			if(list!=null&&list.size()>0){
				badge.setText(list.size()+"");
				badge.show();
			}else{
				badge.setText("0");
				badge.show();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	//点击效果选择函数
	private void chosePages(int num){
		// Takes either a tab layout id from a click or a page index 0 to 3 from a swipe, and both
		// lead to the same case. For example, R.id.layout_fenlei or 1 reddens the second tab and
		// shows page 1. Any other value changes nothing, so all tabs stay grey after choseClean.
		switch (num) {
		case R.id.layout_shouye:
		case 0:

			ima_shouye
			.setBackgroundResource(R.drawable.home2);
			text_shouye.setTextColor(red);

			viewpager.setCurrentItem(0);
			break;

		case R.id.layout_fenlei:
		case 1:

			ima_fenlei
			.setBackgroundResource(R.drawable.sort2);
			text_fenlei.setTextColor(red);

			viewpager.setCurrentItem(1);

			break;

		case R.id.layout_gouwuche:
		case 2:

			ima_gouwuche.setBackgroundResource(R.drawable.cart2);
			text_gouwuche.setTextColor(red);

			viewpager.setCurrentItem(2);

			break;
		case R.id.layout_my:
		case 3:

			ima_my.setBackgroundResource(R.drawable.mine2);
			text_my.setTextColor(red);

			viewpager.setCurrentItem(3);
			break;

		default:
			break;
		}
	}
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes only to exit() and never reaches the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public void exit() {
		// Two presses within 2000 ms quit. A press at 10000 ms sets exitTime; a press at 11500 ms
		// gives 1500, which is not over 2000, so the app finishes.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();

			// Lets the analytics SDK close its session before System.exit ends the process.
			MobclickAgent.onKillProcess(this);
			System.exit(0);
		}
	}
}
