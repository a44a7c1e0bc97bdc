/*
 * Presents the buyer order screen as five fragment pages in a ViewPager, driven by five tab labels
 * that each have an underline view. Setup in onCreate runs initView, initPages and initState in
 * sequence, since later steps rely on views and fields the earlier ones assign. A tab click and a
 * page change reported by the ViewPagerAdapter both clear every tab with choseClean and then mark
 * one with chosePages, so only the current page's tab stays orange. Umeng analytics is told when
 * the screen resumes and pauses.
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
import me.melretro.fragment.DaiFaHuoFragment2;
import me.melretro.fragment.DaiFuKuanFragment2;
import me.melretro.fragment.DaiPingJiaFragment2;
import me.melretro.fragment.DaiShouHuo2;
import me.melretro.fragment.QuanBuFragment2;

public class Buyer2 extends FragmentActivity {
	private String name;
	private ImageView back;
	private FragmentManager manager;
	private List<Fragment> list;
	private ViewPagerAdapter adapter;
	private MyListener myListener;
	private TextView text_woshimaijia, text_daifukuan, text_daifahuo,
			text_daishouhuo, text_daipingjia, text_quanbu, text_dengdai;

	/**
	 * ARGB values: alpha 0xCC makes orange and black about 80% opaque, and the 00 alpha of wu
	 * makes any underline painted with it invisible.
	 */
	private int orange = 0xCCFE9916;// 橙色
	private int wu = 0x00FF9200;
	private int black = 0xCC000000;
	private ViewPager viewpager;
	private View text_daifukuan_line, text_daifahuo_line, text_daishouhuo_line,
			text_daipingjia_line, text_quanbu_line;
	private DaiFaHuoFragment2 yifukuanfragment;// 待发货
	private DaiFuKuanFragment2 daifukuanfragment;// 待付款
	private DaiPingJiaFragment2 daipingjiafragment;// 待评价
	private DaiShouHuo2 daishouhuo;// 待收货
	private QuanBuFragment2 quanbufragment;// 全部订单
	private RelativeLayout relyout_back;

	/**
	 * Umeng analytics needs this resume call balanced by the pause call in onPause.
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

		// Extras are required on the launching intent; the "name" value is later shown in
		// text_woshimaijia.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		name = bundle.getString("name");

		manager = getSupportFragmentManager();

		// initView must come first because initPages passes the found viewpager to the adapter,
		// and initState then sets that pager's item and the first tab's colors.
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
		text_daishouhuo_line = findViewById(R.id.text_daishouhuo_line);
		text_daipingjia_line = findViewById(R.id.text_daipingjia_line);
		text_quanbu_line = findViewById(R.id.text_quanbu_line);
	}

	private void initPages() {

		list = new ArrayList<Fragment>();
		yifukuanfragment = new DaiFaHuoFragment2();
		daifukuanfragment = new DaiFuKuanFragment2();
		daipingjiafragment = new DaiPingJiaFragment2();
		daishouhuo = new DaiShouHuo2();
		quanbufragment = new QuanBuFragment2();
		// The position of each add is that fragment's page index; indexes 0 to 4 must line up with
		// the tab cases in chosePages.
		list.add(daifukuanfragment);
		list.add(yifukuanfragment);
		list.add(daishouhuo);
		list.add(daipingjiafragment);
		list.add(quanbufragment);

		adapter = new ViewPagerAdapter(manager, viewpager, list);
		adapter.setOnExtraPageChangeListener(new OnExtraPageChangeListener() {
			// arg0 is used only as a guard against negative values; the highlighted tab follows
			// viewpager.getCurrentItem().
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
	 * Paints only the first tab; the remaining tabs show their layout colors until choseClean
	 * first runs.
	 */
	private void initState() {
		viewpager.setCurrentItem(0);
		text_daifukuan.setTextColor(orange);
		text_daifukuan_line.setBackgroundColor(orange);
	}

	/**
	 * Clears every underline to the transparent wu and every label to black, leaving chosePages to
	 * mark a single tab.
	 */
	private void choseClean() {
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
	private void chosePages(int num) {

		// A tab's view id and its page index share one case, so a click on text_daipingjia and a
		// swipe to index 3 produce the same result. Because Java rejects duplicate case labels,
		// none of these R.id values can equal 0 to 4. Unmatched values fall to default, which
		// leaves no tab highlighted.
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
	 * All five tab labels share this handler; the view id it forwards is matched by the id cases
	 * in chosePages.
	 */
	public class MyListener implements OnClickListener {
		public void onClick(View arg0) {
			choseClean();
			chosePages(arg0.getId());
		}
	}

}
