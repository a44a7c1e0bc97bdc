/*
 * Tests opening and upgrading a shop, the certificate picture, the shop address and poster, and
 * the news list and article pages. `pay()` waits for the payment screen to start the payment
 * activity with a charge and checks its amount in cents. It then builds that activity, passes its
 * result back and returns the result screen. `get()` reads server JSON directly, `grid()` waits
 * for the home grid's 8 entries, and `foot()` and `page()` read a list's footer caption and a web
 * view's loaded HTML.
 */
package me.melretro;

import static me.melretro.MoneyTeamTest.count;
import static me.melretro.MoneyTeamTest.home;
import static me.melretro.MoneyTeamTest.mine;
import static me.melretro.MoneyTeamTest.next;
import static me.melretro.MoneyTeamTest.row;
import static me.melretro.MoneyTeamTest.scrollEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import me.melretro.Activity.MyAccount;
import me.melretro.Activity.News;
import me.melretro.Activity.NewsXinagQing;
import me.melretro.Activity.OpeanShop;
import me.melretro.Activity.OpeanShop2;
import me.melretro.Activity.PayResultActivity;
import me.melretro.Activity.ShopInformation;
import me.melretro.Activity.ShouQuan;
import me.melretro.Activity.ZhiFuFangShi;
import me.melretro.beans.NewsListBean;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShopNewsTest extends ShopTestBase {

	static String get(String path) throws Exception {
		// The body at `apiUrl` plus `path` is read whole as UTF-8, and try-with-resources closes
		// the stream.
		try (InputStream in = new URL(Config.apiUrl + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static GridView grid(MainActivity m) {
		GridView g = m.findViewById(R.id.sygridView);
		// Once all 8 entries are in, position 7, the last, is the shop entry the tests tap.
		until(() -> g.getCount() == 8);
		return g;
	}

	static void check(Activity a, int id) {
		((CheckBox) a.findViewById(id)).setChecked(true);
	}

	/** The payment screen asks the server for the application's order code; a user taps only after it came. */
	static String orderCode(ZhiFuFangShi z) {
		// Read by reflection; tests wait until it is non-null before paying.
		return ReflectionHelpers.getField(z, "orderCode");
	}

	/** Runs the Ping++ stand-in on the charge the screen asked for and hands its answer back. */
	static PayResultActivity pay(Activity z, String amount) {
		// The start must be for a result and must carry the charge extra; both are checked.
		until(() -> shadowOf(z).peekNextStartedActivityForResult() != null
				&& shadowOf(z).peekNextStartedActivityForResult().intent.hasExtra(PaymentActivity.EXTRA_CHARGE));
		IntentForResult f = shadowOf(z).getNextStartedActivityForResult();
		// The same start is also queued as a plain started activity. Taking it here leaves the
		// `next()` below to find the result screen.
		shadowOf(z).getNextStartedActivity();
		// The amount is in cents: ￥99.0 gives 9900.
		assertTrue(f.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"amount\":" + amount));
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, f.intent).create().get();
		// The payment activity's result code and intent are passed back to the screen that asked,
		// which then starts the result screen.
		shadowOf(z).receiveResult(f.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return next(z, PayResultActivity.class);
	}

	@Test
	public void openShopFromGridPayUnpaidResumeFromMineCancel() throws Exception {
		MainActivity m = home("13800000003", "111111");
		grid(m).performItemClick(null, 7, 0);
		OpeanShop o = next(m, OpeanShop.class);
		assertEquals("我要开店", text(o, R.id.text_title));
		// For a first opening, all three of these views are visible.
		for (int id : new int[] {R.id.layout_moon, R.id.layout_start1, R.id.remember}) assertEquals(View.VISIBLE, o.findViewById(id).getVisibility());
		o.findViewById(R.id.btn_queding).performClick();
		assertEquals("请选择开店等级", toast());
		check(o, R.id.remember);
		o.findViewById(R.id.btn_Upload_img).performClick();
		// The upload tap starts a content pick for a result.
		Intent pick = shadowOf(o).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// a large square picture with an upper-case name
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.PNG");
		try (FileOutputStream out = new FileOutputStream(card)) {
			// A real 1000×1000 PNG is written, so the screen has a picture to decode.
			Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// `AccountTest.Album`, registered under the gallery authority, gets this file's path
		// before the picked uri is handed back.
		AccountTest.Album.path = card.getPath();
		Robolectric.setupContentProvider(AccountTest.Album.class, "gallery");
		shadowOf(o).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		until(() -> o.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE);
		// The picture is shown 500 wide, half of the 1000 written.
		assertEquals(500, AccountTest.bitmap(o.findViewById(R.id.imageView1)).getWidth());
		check(o, R.id.start);
		o.findViewById(R.id.btn_queding).performClick();
		until(o::isFinishing);
		OpeanShop2 o2 = next(o, OpeanShop2.class);
		// Three suggested subdomains are listed, joined by commas.
		assertEquals("shop0003,shop00031,shop00032", text(o2, R.id.text_number));
		o2.findViewById(R.id.btn_queding).performClick();
		assertEquals("请填写二级域名", toast());
		type(o2, R.id.edit, "ab");
		o2.findViewById(R.id.btn_queding).performClick();
		// "ab" has 2 characters, below the 3 to 20 allowed. The toast is waited for, not asserted
		// at once, and the screen stays open.
		until(() -> "二级域名只能是3到20位字母或数字".equals(toast()));
		assertFalse(o2.isFinishing());
		type(o2, R.id.edit, "myshop3");
		o2.findViewById(R.id.btn_queding).performClick();
		until(o2::isFinishing);
		ZhiFuFangShi z = next(o2, ZhiFuFangShi.class);
		// 星星 costs 198.00; a student pays half
		until(() -> "￥99.0".equals(text(z, R.id.totalPrice)) && orderCode(z) != null);
		// Balance payment is not offered on this screen.
		assertEquals(View.GONE, z.findViewById(R.id.yuezhifu).getVisibility());
		z.findViewById(R.id.zhifubao).performClick();
		assertEquals("支付失败", text(pay(z, "9900"), R.id.text_result));
		// the open-shop answer from the grid is cached for 3 s
		Thread.sleep(3000);
		m.findViewById(R.id.layout_my).performClick();
		until(() -> !"未登录".equals(text(m, R.id.text_name)));
		m.findViewById(R.id.relyout_collection2).performClick();
		assertEquals("我要开店", shadowOf(m).getNextStartedActivity().getStringExtra("title"));
		ZhiFuFangShi z2 = next(m, ZhiFuFangShi.class);
		assertEquals("您有一个未支付的申请", toast());
		assertEquals("￥99.0", text(z2, R.id.totalPrice));
		// The pending application is cancelled and the screen finishes. The server's apply status
		// then reads `isProcessing` false.
		z2.findViewById(R.id.btn_queding).performClick();
		until(() -> "已经成功取消开店".equals(toast()));
		assertTrue(z2.isFinishing());
		assertEquals("false", new JSONObject(get("/dealer/apply.json?token=" + token(m))).getString("isProcessing"));
	}

	@Test
	public void studentCardMustBeJpgOrPng() {
		logIn("13800000003", "111111");
		OpeanShop o = open(OpeanShop.class, new Intent().putExtra("title", "我要开店"));
		check(o, R.id.remember);
		o.findViewById(R.id.btn_Upload_img).performClick();
		// A .gif path is handed back; the screen answers with a dialog and keeps the preview
		// hidden.
		AccountTest.Album.path = "/sdcard/DCIM/card.gif";
		Robolectric.setupContentProvider(AccountTest.Album.class, "gallery");
		shadowOf(o).receiveResult(shadowOf(o).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/2")));
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(View.GONE, o.findViewById(R.id.imageView1).getVisibility());
	}

	@Test
	public void upgradeFromStarAndMoonTopLevelRefused() {
		MainActivity m = mine("13800000001", "123456");
		m.findViewById(R.id.relyout_collection2).performClick();
		OpeanShop o = next(m, OpeanShop.class);
		assertEquals("我要升级", text(o, R.id.text_title));
		assertEquals(View.VISIBLE, o.findViewById(R.id.layout_moon).getVisibility());
		// For an upgrade the moon level is offered and the start option is hidden.
		assertEquals(View.GONE, o.findViewById(R.id.layout_start).getVisibility());
		o.findViewById(R.id.btn_queding).performClick();
		assertEquals("请选择要升级的等级", toast());
		check(o, R.id.moon);
		o.findViewById(R.id.btn_queding).performClick();
		until(o::isFinishing);
		ZhiFuFangShi z;
		// the server answers only after the tap: the pay request waits for the trade number
		synchronized (server) {
			z = next(o, ZhiFuFangShi.class);
			z.findViewById(R.id.weixinzhifu).performClick();
		}
		// 30000 cents is the 300.00 to pay, the amount the screen's total also shows.
		assertEquals("支付失败", text(pay(z, "30000"), R.id.text_result));
		// 月亮 498.00 less 星星 198.00
		until(() -> "￥300.0".equals(text(z, R.id.totalPrice)));

		MainActivity m2 = home("13800000002", "654321");
		grid(m2).performItemClick(null, 7, 0);
		OpeanShop o2 = next(m2, OpeanShop.class);
		// For this user the moon level is hidden, and the sun level is picked.
		assertEquals(View.GONE, o2.findViewById(R.id.layout_moon).getVisibility());
		check(o2, R.id.sun);
		o2.findViewById(R.id.btn_queding).performClick();
		until(o2::isFinishing);
		ZhiFuFangShi z2 = next(o2, ZhiFuFangShi.class);
		// The sun level comes to ￥500.0 for this user.
		until(() -> "￥500.0".equals(text(z2, R.id.totalPrice)));

		MainActivity m3 = home("13800000004", "123456");
		grid(m3).performItemClick(null, 7, 0);
		// A user already at the top level gets this toast and no screen is started.
		until(() -> "您已经是最高等级".equals(toast()));
		assertNull(shadowOf(m3).getNextStartedActivity());
	}

	@Test
	public void certificatePicture() {
		MainActivity m = mine("13800000001", "123456");
		m.findViewById(R.id.text_name).performClick();
		ImageView img = next(m, ShouQuan.class).findViewById(R.id.img_shouquan);
		until(() -> img.getDrawable() instanceof BitmapDrawable);
		// The certificate is loaded into the image as a bitmap 64 pixels wide.
		assertEquals(64, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void shopAddressCopiedPosterSaved() {
		MainActivity m = mine("13800000001", "123456");
		m.findViewById(R.id.img_my).performClick();
		MyAccount a = next(m, MyAccount.class);
		until(() -> "13800000001".equals(text(a, R.id.text_number)));
		a.findViewById(R.id.layout_tuiguang).performClick();
		ShopInformation s = next(a, ShopInformation.class);
		String shop = Config.apiUrl + "/shop/shop0001";
		// The address shown is `apiUrl` plus the shop path.
		assertEquals(shop, text(s, R.id.textview));
		s.findViewById(R.id.textview).performClick();
		assertEquals("地址已经复制", toast());
		assertEquals(shop, s.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
		ImageView img = s.findViewById(R.id.imageview);
		until(() -> img.getDrawable() instanceof BitmapDrawable);
		// The main looper runs 100 ms more after the poster appears and before the long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		img.performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存图片", shadowOf(d).getItems()[0]);
		shadowOf(d).clickOnItem(0);
		until(() -> toast().startsWith("图片已保存至 "));
		// `substring(7)` drops the prefix "图片已保存至 ", 6 characters plus a space, leaving the saved
		// file's path; that file must be non-empty.
		assertTrue(new File(toast().substring(7)).length() > 0);
	}

	// a news row view recycled for another article shares that article
	@Test
	public void recycledNewsRowSharesItsArticle() {
		News n = open(News.class, new Intent());
		ListView lv = n.findViewById(R.id.listview);
		until(() -> count(lv) == 10);
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Row 0's view is passed back as convertView for position 3, as a scrolling list does.
		// Sharing from it must then use item 3.
		View v = a.getView(3, a.getView(0, null, lv), lv);
		v.findViewById(R.id.layout_fenxiang).performClick();
		NewsListBean b = (NewsListBean) a.getItem(3);
		// The share target and text are read from `ShareUtiles`' static fields by reflection.
		assertTrue(ReflectionHelpers.getStaticField(ShareUtiles.class, "targetUrl").toString().endsWith("/news.html?id=" + b.getId()));
		assertEquals(b.getTitle(), ReflectionHelpers.getStaticField(ShareUtiles.class, "shareText"));
	}

	static String foot(ListView lv) {
		// `lv.getCount()` includes header and footer, so the last position is the footer.
		return ((TextView) ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0)).getText().toString();
	}

	static String page(WebView w) {
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void newsPagesRefreshesOpensSharesAndBannerArticle() {
		MainActivity m = open(MainActivity.class, new Intent());
		ViewPager vp = m.findViewById(R.id.vp);
		// Six banner pages.
		until(() -> vp.getAdapter().getCount() == 6);
		// Page 4 is set without animation. After idling, the shown child is the one whose left
		// equals the pager's `scrollX`, and its image is tapped.
		vp.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == vp.getScrollX()) vp.getChildAt(i).findViewById(R.id.image).performClick();
		WebView bw = next(m, NewsXinagQing.class).findViewById(R.id.webView1);
		until(() -> shadowOf(bw).getLastLoadDataWithBaseURL() != null);
		// `Jsoup` strips the tags, so only the article text is compared.
		assertEquals("示例小店正式开业。", Jsoup.parse(page(bw)).text());
		assertEquals(Config.apiUrl + "/", shadowOf(bw).getLastLoadDataWithBaseURL().baseUrl);

		m.findViewById(R.id.list_foot).performClick();
		News n = next(m, News.class);
		ListView lv = n.findViewById(R.id.listview);
		until(() -> count(lv) == 10);
		assertEquals("夏季新品上市 2024-05-20 09:00:00", row(lv, 1, R.id.text_LBtext, R.id.time));
		// a failed load-more stops its spinner, and the next one asks for the same page
		Config.apiUrl = "http://127.0.0.1:1";
		scrollEnd(lv);
		until(() -> "请求数据失败".equals(toast()));
		Config.apiUrl = server.url();
		scrollEnd(lv);
		// 10 rows, then 12: the second page adds 2.
		until(() -> count(lv) == 12);
		scrollEnd(lv);
		until(() -> "已加载全部".equals(foot(lv)));
		// a long drag down scrolls back to the top and pulls the header open
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves from y 210 up to 3810 in 200-pixel steps, then lifts at 4000.
		for (int y = 210; y < 4000; y += 200) lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 4000, 0));
		// The refresh brings back page one's 10 rows and the load-more caption.
		until(() -> count(lv) == 10 && "查看更多".equals(foot(lv)));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		WebView aw = next(n, NewsXinagQing.class).findViewById(R.id.webView1);
		// Images get a full-width style, and the base URL is `apiUrl` plus a slash, so relative
		// paths resolve against the server.
		assertTrue(page(aw).contains("12-1.png\" style=\"width:100%\"") && shadowOf(aw).getLastLoadDataWithBaseURL().baseUrl.equals(Config.apiUrl + "/"));
		lv.getChildAt(2).findViewById(R.id.layout_fenxiang).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog offers three targets, in this order.
		assertEquals("微信 QQ QQ空间", String.join(" ", shadowOf(d).getItems()));
		shadowOf(d).clickOnItem(0);
		// Picking WeChat ends in a toast that names the platform and reports the failure.
		until(() -> "WEIXIN 分享失败啦".equals(toast()));
	}
}
