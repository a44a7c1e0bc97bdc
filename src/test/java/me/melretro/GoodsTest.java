/*
 * Tests the goods detail screen and the screens it leads to against the test server. Those screens
 * are the specification picker, all reviews, favourites, sharing and contact service. The detail
 * helper opens a goods by its string id and waits for the review list adapter. The list helpers
 * row and next come from HomeCatalogueTest, and pull drives pull-to-refresh with raw touch events.
 * Native graphics mode makes images decode to real pixels, so a loaded bitmap can be compared
 * pixel by pixel with one fetched directly. Some tests point Config.apiUrl at an unreachable port
 * to exercise error paths and later point it back at server.url().
 */
package me.melretro;

import static me.melretro.HomeCatalogueTest.next;
import static me.melretro.HomeCatalogueTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import me.melretro.Activity.MyCollection;
import me.melretro.Activity.News;
import me.melretro.Activity.PingJia;
import me.melretro.Activity.ShangPinXiangQing;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsTest extends ShopTestBase {

	/** Opens the detail screen as every list does (Bundle "id") and waits for the goods. */
	static ShangPinXiangQing detail(String id) {
		Bundle b = new Bundle();
		b.putString("id", id);
		ShangPinXiangQing d = open(ShangPinXiangQing.class, new Intent().putExtras(b));
		// A non-null review adapter shows that the goods reply has been applied, since the reviews
		// are filled from it.
		until(() -> ((ListView) d.findViewById(R.id.mlistview_xq)).getAdapter() != null);
		return d;
	}

	static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	// prices by dealer level, pictures, details, five reviews and the count, all reviews; an unknown goods closes
	@Test
	public void detailShowsPricesPicturesReviews() {
		ShangPinXiangQing d = detail("101");
		View v = d.getWindow().getDecorView();
		assertEquals("纯棉圆领T恤", text(d, R.id.text_youhui));
		assertEquals("￥99", text(d, R.id.text_lingshoujia_number));
		// Logged out, only the retail price is shown and the member price rows stay hidden.
		assertEquals(View.GONE, shown(v, R.id.layout_huiyuanjia));
		assertEquals(View.GONE, shown(v, R.id.layout_sun));
		assertEquals("65", text(d, R.id.inventory_number));
		assertEquals("35", text(d, R.id.text_xiaoliang_number));
		assertEquals(3, ((android.support.v4.view.ViewPager) d.findViewById(R.id.vp)).getAdapter().getCount());
		String html = shadowOf((WebView) d.findViewById(R.id.tuwen_xingqing)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("精选新疆长绒棉") && html.contains("style=\"width:100%\""));
		ListView five = (ListView) d.findViewById(R.id.mlistview_xq);
		// The detail shows 5 of the goods' 7 reviews. The full count appears in the heading and on
		// the all-reviews screen.
		assertEquals(5, five.getAdapter().getCount());
		View r = row(five, 0);
		assertEquals("刘四 推荐购买 2024-05-07", text(r, R.id.text_name) + " " + text(r, R.id.pjcontent) + " " + text(r, R.id.pjtime));
		assertEquals("宝贝评价（7）", text(d, R.id.bbpingjia));
		d.findViewById(R.id.btn_qbpj).performClick();
		PingJia all = open(PingJia.class, shadowOf(d).getNextStartedActivity());
		ListView l = (ListView) all.findViewById(R.id.listview_pingjia);
		until(() -> l.getAdapter().getCount() == 7);
		assertEquals("商品评价（7）", text(all, R.id.pingjia_tongji));
		assertEquals("面料很舒服", text(row(l, 6), R.id.pjcontent));
		// Unlike detail, this passes the id with putExtra. A string extra ends up in the same
		// extras Bundle, so the id is read the same way.
		ShangPinXiangQing none = open(ShangPinXiangQing.class, new Intent().putExtra("id", "999"));
		until(none::isFinishing);
		assertEquals("商品不存在", toast());
		logIn("13800000001", "123456");
		ShangPinXiangQing star = detail("102");
		View s = star.getWindow().getDecorView();
		assertEquals(View.VISIBLE, shown(s, R.id.layout_sun));
		assertEquals(View.VISIBLE, shown(s, R.id.layout_moon));
		// Once logged in, this user sees both member price rows on goods 102 and on goods 201.
		assertEquals("￥199 ￥219", text(s, R.id.text_taiyangjia_number) + " " + text(s, R.id.text_yueliangjia_number));
		assertEquals("宝贝评价（1）", text(star, R.id.bbpingjia));
		View box = detail("201").getWindow().getDecorView();
		assertEquals("￥7 ￥8", text(box, R.id.text_taiyangjia_number) + " " + text(box, R.id.text_yueliangjia_number));
		// On goods 102, which has one review, the all-reviews button is gone.
		assertEquals(View.GONE, shown(s, R.id.btn_qbpj));
	}

	// options with picture and stock, the SKU price, quantity bounds, the result back on the detail
	@Test
	public void skuPickerChoosesOptionsAndQuantity() {
		ShangPinXiangQing d = detail("101");
		d.findViewById(R.id.relyout_xiangqing).performClick();
		ShadowActivity.IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
		// The picker is opened for result with request code 11 and answers with result code 12.
		assertEquals(11, req.requestCode);
		GoodsSkuActivity k = open(GoodsSkuActivity.class, req.intent);
		// Before any pick, the picker shows the goods-level price and the total stock of 65.
		assertEquals("请选择,颜色,尺码", text(k, R.id.guige_leibie));
		assertEquals("￥99 库存65件", text(k, R.id.price) + " " + text(k, R.id.inventory));
		k.findViewById(R.id.ok).performClick();
		assertEquals("请选择规格（或者没有库存）", toast());
		ViewGroup specs = (ViewGroup) k.findViewById(R.id.goods_sku);
		GridView colour = (GridView) ((ViewGroup) specs.getChildAt(0)).getChildAt(1), size = (GridView) ((ViewGroup) specs.getChildAt(1)).getChildAt(1);
		assertEquals("尺码分类", ((TextView) ((ViewGroup) specs.getChildAt(1)).getChildAt(0)).getText().toString());
		colour.performItemClick(null, 1, 0);
		ImageView img = (ImageView) k.findViewById(R.id.goods_image);
		Bitmap black = Config.getHttpBitmap(Config.apiUrl + "/resources/goods/101-b.png");
		// The colour pick loads that colour's picture. sameAs compares pixels, which is why this
		// test class uses native graphics mode.
		until(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().sameAs(black));
		size.performItemClick(null, 0, 0);
		until(() -> text(k, R.id.price).equals("￥109"));
		assertEquals("库存20件", text(k, R.id.inventory));
		// At the starting quantity of 1, − does nothing. From 1, nineteen taps on + reach the
		// stock of 20, and the twentieth only shows the no-stock toast.
		k.findViewById(R.id.jian).performClick();
		for (int i = 0; i < 20; i++) k.findViewById(R.id.jia).performClick();
		assertEquals("20", text(k, R.id.num));
		assertEquals("没有库存了", toast());
		k.findViewById(R.id.ok).performClick();
		assertEquals(12, shadowOf(k).getResultCode());
		Intent res = shadowOf(k).getResultIntent();
		// The result carries SKU id, chosen option ids, quantity and that SKU's stock, all as
		// strings.
		assertEquals("1003 12,21 20 20", res.getStringExtra("skuId") + " " + res.getStringExtra("specificationId") + " "
				+ res.getStringExtra("number") + " " + res.getStringExtra("skuInventory"));
		shadowOf(d).receiveResult(req.intent, 12, res);
		assertEquals("已选择：黑、M、 X 20", text(d, R.id.text_yixuanzei) + text(d, R.id.text_weight));
	}

	// a new pick clamps the quantity to its stock and drops the last pick's SKU, also when its reply fails
	@Test
	public void skuPickerFollowsTheLatestPick() {
		ShangPinXiangQing d = detail("101");
		d.findViewById(R.id.relyout_xiangqing).performClick();
		GoodsSkuActivity k = open(GoodsSkuActivity.class, shadowOf(d).getNextStartedActivityForResult().intent);
		CartOrderTest.option(k, 0, 0);
		CartOrderTest.option(k, 1, 0);
		until(() -> text(k, R.id.inventory).equals("库存30件"));
		// 24 taps from 1 give 25, within stock 30. Switching to colour 1, with stock 20, lowers
		// the quantity to 20.
		for (int i = 0; i < 24; i++) k.findViewById(R.id.jia).performClick();
		CartOrderTest.option(k, 0, 1);
		until(() -> text(k, R.id.inventory).equals("库存20件"));
		assertEquals("20", text(k, R.id.num));
		// Port 1 on localhost refuses connections, so the next SKU lookup fails.
		Config.apiUrl = "http://127.0.0.1:1";
		CartOrderTest.option(k, 0, 0);
		until(() -> "网络出错请重试".equals(toast()));
		// After the failed lookup no SKU is selected, so OK refuses and the picker stays open.
		k.findViewById(R.id.ok).performClick();
		assertEquals("请选择规格（或者没有库存）", toast());
		assertFalse(k.isFinishing());
	}

	// with many specifications the scroll area's cap is set in pixels (screen minus twice the bottom bar)
	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void skuListCapIsInPixels() throws Exception {
		ShangPinXiangQing d = detail("101");
		d.findViewById(R.id.relyout_xiangqing).performClick();
		Intent req = shadowOf(d).getNextStartedActivityForResult().intent;
		JSONObject g = new JSONObject(req.getStringExtra("goods"));
		JSONArray sp = g.getJSONArray("specifications");
		// Appending copies of existing entries raises the number of specifications to 6 without
		// new data, since the array grows as it is read. The goods JSON must start with at least
		// one specification.
		for (int i = 0; i < 4; i++) sp.put(sp.get(i));
		GoodsSkuActivity k = open(GoodsSkuActivity.class, req.putExtra("goods", g.toString()));
		int screen = k.getWindowManager().getDefaultDisplay().getHeight(), bar = k.findViewById(R.id.bottom).getHeight();
		// The xhdpi density is 2, so a value left in dp would miss the pixel height by about half.
		// A 2-pixel tolerance allows for rounding.
		assertEquals(screen - 2 * bar, k.findViewById(R.id.scrollViewRelativeLayout).getLayoutParams().height, 2);
	}

	// favourite from the detail (logged out → Login), list with refresh and paging, tap → detail
	@Test
	public void favouritesAddListRefreshPage() {
		ShangPinXiangQing out = detail("101");
		out.findViewById(R.id.spsc).performClick();
		String[] got = new String[1];
		// The one-element array lets the lambda save the screen that opened. Logged out, tapping
		// favourite opens Login.
		until(() -> (got[0] = next(out)) != null);
		assertEquals("Login", got[0]);
		logIn("13800000001", "123456");
		detail("101").findViewById(R.id.spsc).performClick();
		until(() -> "收藏成功".equals(toast()));
		MyCollection c = open(MyCollection.class, new Intent());
		ListView l = (ListView) c.findViewById(R.id.listview);
		until(() -> l.getAdapter().getCount() == 5);
		assertEquals("纯棉圆领T恤 ￥82.00", text(row(l, 1), R.id.text_LBtext) + " " + text(row(l, 1), R.id.text_jiage));
		assertEquals("休闲夹克", text(row(l, 3), R.id.text_LBtext));
		detail("103").findViewById(R.id.spsc).performClick();
		// Two toasts means the second favourite was added. The list is unchanged until it is
		// refreshed.
		until(() -> ShadowToast.shownToastCount() == 2);
		pull(l);
		until(() -> l.getAdapter().getCount() == 6);
		assertEquals("坚果礼盒", text(row(l, 1), R.id.text_LBtext));
		// Position 5 of 6 is the footer row, and its first child is the load-more text.
		View footer = ((ViewGroup) row(l, 5)).getChildAt(0);
		footer.performClick();
		until(() -> "已加载全部".equals(((TextView) footer).getText().toString()));
		assertEquals(6, l.getAdapter().getCount());
		pull(l);
		// The refresh resets the footer text. The row count comes back to 6 because no new
		// favourites exist.
		until(() -> !"已加载全部".equals(((TextView) footer).getText().toString()) && l.getAdapter().getCount() == 6);
		l.performItemClick(null, 1, 0);
		// Position 1 is the newest favourite, goods 103, so tapping it opens that detail.
		assertEquals("ShangPinXiangQing id=103", next(c));
		// a failed load-more or refresh stops its indicator; a refresh empties the rows shown at once;
		// the next load asks for the page that failed
		Config.apiUrl = "http://127.0.0.1:1";
		int toasts = ShadowToast.shownToastCount();
		footer.performClick();
		until(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("查看更多", ((TextView) footer).getText().toString());
		pull(l);
		// Right after the pull, the count is 2: with no data rows left, only the header and footer
		// remain.
		assertEquals(2, l.getCount());
		until(() -> ShadowToast.shownToastCount() == toasts + 2);
		Config.apiUrl = server.url();
		// With the server back, load-more asks again for the page that failed and refills the list
		// to 6.
		footer.performClick();
		until(() -> l.getAdapter().getCount() == 6);
		pull(l);
		assertEquals(2, l.getCount());
		until(() -> l.getAdapter().getCount() == 6);
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(ListView l) {
		long t = SystemClock.uptimeMillis();
		// All events share time t. The move ends 590 pixels below the down point at 600, in steps
		// of 60, so it passes the list header.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 600; y += 60) l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	// share goods and an article: the board lists WeChat, QQ, Qzone; the pick's answer is the code's toast
	@Test
	public void shareGoodsAndArticle() {
		ShangPinXiangQing d = detail("101");
		d.findViewById(R.id.img_fenxiang).performClick();
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = board.getListView();
		// The share dialog lists three targets in this order: WeChat, QQ, Qzone.
		assertEquals("微信 QQ QQ空间", items.getAdapter().getItem(0) + " " + items.getAdapter().getItem(1) + " " + items.getAdapter().getItem(2));
		shadowOf(board).clickOnItem(0);
		// The toast names the target and the failure, as the test expects.
		until(() -> "WEIXIN 分享失败啦".equals(toast()));
		News n = open(News.class, new Intent());
		ListView l = (ListView) n.findViewById(R.id.listview);
		until(() -> l.getAdapter().getCount() > 2);
		row(l, 1).findViewById(R.id.layout_fenxiang).performClick();
		// Item 2 is Qzone. The static targetUrl on ShareUtiles checks that an article share points
		// at the news page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		until(() -> "QZONE 分享失败啦".equals(toast()));
		assertTrue(ReflectionHelpers.getStaticField(ShareUtiles.class, "targetUrl").toString().contains("/news.html?id="));
	}

	// contact service: the QQ stand-in answers an error, shown with its code
	@Test
	public void contactServiceShowsError() {
		detail("101").findViewById(R.id.lxkf).performClick();
		// The error code is appended to the message. Here the QQ call answers with -1.
		assertEquals("抱歉，联系客服出现了错误~. error:-1", toast());
	}
}
