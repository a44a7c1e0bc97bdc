/*
 * Drives the buyer and seller order lists from the mine screen. `mine` logs in, opens
 * `MainActivity` with an id extra of 4, taps an entry and opens the list activity from the intent
 * that tap started. `tab` taps a pager tab and finds the `XListView` on the page now shown.
 * `rows`, `row`, `footer`, `more` and `pull` read or work that list through its header-wrapped
 * adapter and the footer at its last position. Each test then checks rows, footer captions,
 * toasts, started intents and server-side balance and orders after paging, refreshing, paying,
 * cancelling, confirming, reviewing and asking for after-sale service.
 */
package me.melretro;

import static me.melretro.CartOrderTest.api;
import static me.melretro.CartOrderTest.balance;
import static me.melretro.CartOrderTest.click;
import static me.melretro.CartOrderTest.orders;
import static me.melretro.CartOrderTest.payPassword;
import static me.melretro.CartOrderTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import me.melretro.Activity.AfterSale;
import me.melretro.Activity.Buyer;
import me.melretro.Activity.Buyer2;
import me.melretro.Activity.GoEvaluation;
import me.melretro.Activity.PayResultActivity;
import me.melretro.Activity.ShangPinXiangQing;
import me.melretro.Activity.ZhiFuFangShi;
import me.melretro.beans.DaiFuKuanbean;

import org.com.cctestt.view.XListView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

public class OrderListTest extends ShopTestBase {

	/** Logs in as 13800000001 and opens an entry of the "mine" tab. */
	static Activity mine(int entry, Class<? extends Activity> c) {
		logIn("13800000001", "123456");
		MainActivity main = open(MainActivity.class, new Intent().putExtra("id", 4));
		// The entry view may not exist right after the screen opens, so the wait is for
		// `findViewById` to return it; clicking sooner would throw a `NullPointerException`.
		until(() -> main.findViewById(entry) != null);
		main.findViewById(entry).performClick();
		// The activity is built from the intent the tap started, so any extras the tap set reach
		// it.
		return open(c, started(c));
	}

	/**
	 * `XListView` wraps its data in a `HeaderViewListAdapter`, so unwrapping gives counts and
	 * items of order rows only: a count of 22 means 22 data rows, with no header or footer entry
	 * in it.
	 */
	static ListAdapter rows(XListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/**
	 * The footer is the outer adapter's last position, and its first child is the status
	 * `TextView`. The tests compare that text with the loading, load-more and all-loaded captions.
	 */
	static String footer(XListView lv) {
		ViewGroup box = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return ((android.widget.TextView) box.getChildAt(0)).getText().toString();
	}

	/** Taps the tab and returns the list the user then sees, once loaded. */
	static XListView tab(Activity b, int tab) {
		// The click only changes the pager's current item, so the page's list is found below by
		// position.
		b.findViewById(tab).performClick();
		ViewPager vp = (ViewPager) b.findViewById(R.id.viewpager);
		// A one-element array, because the lambda cannot assign a local variable but can fill this
		// slot.
		XListView[] lv = new XListView[1];
		until(() -> {
			// Pager children have no index tied to their page, so the page shown is the child
			// whose left edge equals currentItem × width. With width 480 and item 2, that is the
			// child at left 960.
			for (int i = 0; i < vp.getChildCount(); i++)
				if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) lv[0] = (XListView) vp.getChildAt(i).findViewById(R.id.xlistview_daifukuan);
			// The footer must also have left its loading caption, so the list returned has its
			// first page in.
			return lv[0] != null && !footer(lv[0]).equals("正在加载...");
		});
		return lv[0];
	}

	/** The n-th row of the given type, bound to a fresh view. */
	static View row(XListView lv, String type, int n) {
		ListAdapter a = rows(lv);
		// `n` counts down only on rows of the matching type, so `n` = 1 returns the second such
		// row. A null convertView makes each call inflate a new view, so two calls never share
		// one.
		for (int i = 0; i < a.getCount(); i++)
			if (((DaiFuKuanbean) a.getItem(i)).getType().equals(type) && n-- == 0) return a.getView(i, null, lv);
		// Null when fewer than n + 1 rows have that type.
		return null;
	}

	/**
	 * Clicking the footer's first child asks for the next page. The wait ends once the footer
	 * leaves the loading caption, whether the page arrived or the request failed.
	 */
	static void more(XListView lv) {
		((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
		until(() -> !footer(lv).equals("正在加载..."));
	}

	static void pull(XListView lv) {
		long t = SystemClock.uptimeMillis();
		// Down at y 0, then a move and an up at y 600, all with one timestamp, drag the header
		// open far enough that the tests below see a refresh.
		for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			lv.onTouchEvent(MotionEvent.obtain(t, t, a, 0, a == MotionEvent.ACTION_DOWN ? 0 : 600, 0));
	}

	@Test
	public void buyerListsPageRefreshCopyAndOpenGoods() throws Exception {
		Activity b = mine(R.id.layout_buyer, Buyer.class);
		assertEquals("我是买家", text(b, R.id.text_woshimaijia));
		XListView unpaid = tab(b, R.id.text_daifukuan);
		// The unpaid tab holds 6 rows. Its first type "6" row is the order total, with amount and
		// delivery address.
		assertEquals(6, rows(unpaid).getCount());
		assertEquals("总金额:￥105.00", text(row(unpaid, "6", 0), R.id.text_zongjine));
		assertEquals("收货地址:北京市朝阳区建国路88号", text(row(unpaid, "6", 0), R.id.text_shouhuo_dizhi));
		XListView all = tab(b, R.id.text_quanbu);
		assertEquals(22, rows(all).getCount());
		// Paging on the all tab: 22 rows at first, 29 after one more page, and the next load-more
		// ends on the all-loaded caption.
		more(all);
		assertEquals(29, rows(all).getCount());
		more(all);
		assertEquals("已加载全部", footer(all));
		pull(all);
		// The wait is for rows to be back after the refresh. The counts then show page one only,
		// with load-more offered again.
		until(() -> rows(all).getCount() > 0);
		assertEquals(22, rows(all).getCount());
		assertEquals("查看更多", footer(all));
		// Tapping the code on the second type "2" row toasts and copies it; the clipboard is
		// compared with that row's code text.
		row(all, "2", 1).findViewById(R.id.text_code).performClick();
		assertEquals("订单号码已复制", toast());
		ClipboardManager cm = (ClipboardManager) b.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text(row(all, "2", 1), R.id.text_code), cm.getText().toString());
		View item = row(all, "4", 1);
		// Name, price and quantity of a goods row are joined into one string, so a single
		// assertion covers all three.
		assertEquals("纯棉圆领T恤 ￥82.00 X 2", text(item, R.id.text_list) + " " + text(item, R.id.text_jiage) + text(item, R.id.text_number));
		item.findViewById(R.id.img_list).performClick();
		// The picture tap starts the goods detail screen, with the goods id as a string extra.
		assertEquals("101", started(ShangPinXiangQing.class).getExtras().getString("id"));
	}

	@Test
	public void failedPageRequestsStopAndAreAskedAgain() throws Exception {
		Activity b = mine(R.id.layout_buyer, Buyer.class);
		XListView all = tab(b, R.id.text_quanbu);
		// Inside `down` the page request fails, as the toast shows. The plain `more` after it must
		// still reach the same 29 rows as a first successful load-more.
		down(() -> {
			more(all);
			assertEquals("请求数据失败", toast());
		});
		more(all);
		assertEquals(29, rows(all).getCount());
		down(() -> {
			int shown = ShadowToast.shownToastCount();
			pull(all);
			// `all.getCount()` counts the wrapper's header and footer too, so 2 means the failing
			// refresh has already cleared the data rows. A rising toast count then shows the
			// failure was reported.
			assertEquals(2, all.getCount());
			until(() -> ShadowToast.shownToastCount() > shown);
		});
		pull(all);
		// A refresh after the failure brings page one back: 22 rows.
		until(() -> rows(all).getCount() == 22);
	}

	/** Destroys and rebuilds the fragment's view on the same instance, as a pager may. */
	static View rebuild(FragmentActivity a, Fragment f) {
		FragmentManager fm = a.getSupportFragmentManager();
		// Detaching and attaching in one transaction destroys the fragment's view and builds it
		// again on the same instance. `executePendingTransactions` runs this now, so `getView`
		// returns the new view.
		fm.beginTransaction().detach(f).attach(f).commit();
		fm.executePendingTransactions();
		return f.getView();
	}

	@Test
	public void rebuiltListStartsAtPageOneAndFailsQuietlyOnceDetached() throws Exception {
		FragmentActivity b = (FragmentActivity) mine(R.id.layout_maijia, Buyer2.class);
		// The seller's all tab is first moved past page one, so a rebuilt list with 12 rows shows
		// paging restarted.
		more(tab(b, R.id.text_quanbu));
		// The all-orders fragment is read by reflection from the activity field of that name.
		Fragment f = ReflectionHelpers.getField(b, "quanbufragment");
		XListView again = (XListView) rebuild(b, f).findViewById(R.id.xlistview_daifukuan);
		until(() -> !footer(again).equals("正在加载..."));
		assertEquals(12, rows(again).getCount());
		// With requests failing, a load-more starts and the fragment is removed before the answer
		// comes. The footer must return to its load-more caption even though the fragment is
		// detached.
		down(() -> {
			again.startLoadMore();
			b.getSupportFragmentManager().beginTransaction().remove(f).commit();
			b.getSupportFragmentManager().executePendingTransactions();
			until(() -> footer(again).equals("查看更多"));
		});
	}

	@Test
	public void sellerListsAreReadOnly() throws Exception {
		Activity b = mine(R.id.layout_maijia, Buyer2.class);
		assertEquals("我是卖家", text(b, R.id.text_woshimaijia));
		XListView unpaid = tab(b, R.id.text_daifukuan);
		assertEquals(6, rows(unpaid).getCount());
		View item = row(unpaid, "4", 0), total = row(unpaid, "6", 0);
		assertEquals("不锈钢保温杯￥:56.00", text(item, R.id.text_list) + text(item, R.id.text_jiage));
		// Seller rows hide the pay button and the address. `performClick` returns false when no
		// click listener is set, so the goods picture does nothing here.
		assertEquals(View.GONE, total.findViewById(R.id.btn_foot).getVisibility());
		assertEquals(View.GONE, total.findViewById(R.id.text_shouhuo_dizhi).getVisibility());
		assertFalse(item.findViewById(R.id.img_list).performClick());
		XListView all = tab(b, R.id.text_quanbu);
		assertEquals(12, rows(all).getCount());
		// The second type "5" row on the seller's all tab hides its state action button.
		assertEquals(View.GONE, row(all, "5", 1).findViewById(R.id.btn_foot_queren).getVisibility());
	}

	@Test
	public void payUnpaidOrderFromList() throws Exception {
		Activity b = mine(R.id.layout_buyer, Buyer.class);
		XListView unpaid = tab(b, R.id.text_daifukuan);
		View total = row(unpaid, "6", 0);
		assertEquals("去支付", text(total, R.id.btn_foot));
		total.findViewById(R.id.btn_foot).performClick();
		// The pay button on this row view is hidden by the tap itself, before the payment screen
		// opens.
		assertEquals(View.GONE, total.findViewById(R.id.btn_foot).getVisibility());
		Intent i = started(ZhiFuFangShi.class);
		// The total passed on matches the row's ￥105.00.
		assertEquals("105.00", i.getStringExtra("totalPrice"));
		ZhiFuFangShi pay = open(ZhiFuFangShi.class, i);
		pay.findViewById(R.id.yuezhifu).performClick();
		payPassword("888888");
		started(PayResultActivity.class);
		// 895.00 is 1000.00 less the 105.00 total. The cancel test below raises the same 1000.00
		// to 1174.00.
		assertEquals("895.00", balance());
		// A refresh after payment reloads the unpaid tab. The paid order is gone, leaving zero
		// rows and the all-loaded footer.
		pull(unpaid);
		until(() -> footer(unpaid).equals("已加载全部"));
		assertEquals(0, rows(unpaid).getCount());
	}

	@Test
	public void cancelOrderAwaitingShipment() throws Exception {
		Activity b = mine(R.id.layout_buyer, Buyer.class);
		XListView waiting = tab(b, R.id.text_daifahuo);
		assertEquals(10, rows(waiting).getCount());
		View state = row(waiting, "5", 0);
		assertEquals("取消订单", text(state, R.id.btn_foot_queren));
		assertEquals("金额:￥174.00", text(state, R.id.text_jine));
		state.findViewById(R.id.btn_foot_queren).performClick();
		// A successful cancel refunds the row's amount: 1000.00 + 174.00 = 1174.00. The button on
		// this view is hidden, and `orders("3")` keeps one goods order in its first entry.
		until(() -> "取消成功".equals(toast()));
		assertEquals(View.GONE, state.findViewById(R.id.btn_foot_queren).getVisibility());
		assertEquals("1174.00", balance());
		assertEquals(1, orders("3").getJSONObject(0).getJSONArray("goodsOrders").length());
		Thread.sleep(200);
		// After a short pause, a freshly bound view of the same row is tapped. Cancelling the same
		// order a second time must be refused with the failure toast.
		row(waiting, "5", 0).findViewById(R.id.btn_foot_queren).performClick();
		until(() -> "取消失败".equals(toast()));
	}

	@Test
	public void confirmReceiptWithPayPassword() throws Exception {
		Activity b = mine(R.id.layout_buyer, Buyer.class);
		XListView shipped = tab(b, R.id.text_daishouhuo);
		View state = row(shipped, "5", 0);
		assertEquals("确认收货", text(state, R.id.btn_foot_queren));
		state.findViewById(R.id.btn_foot_queren).performClick();
		// A wrong pay password gives the failure toast and leaves the button usable, so the same
		// view is tapped again with the right one.
		payPassword("123456");
		until(() -> "收货操作失败".equals(toast()));
		state.findViewById(R.id.btn_foot_queren).performClick();
		payPassword("888888");
		until(() -> "收货成功".equals(toast()));
		// Once receipt is confirmed, `orders("5")` is empty and `orders("10")` returns 2 entries.
		assertEquals(0, orders("5").length());
		assertEquals(2, orders("10").length());
	}

	@Test
	public void reviewOnceOnly() throws Exception {
		Activity b = mine(R.id.layout_buyer, Buyer.class);
		XListView review = tab(b, R.id.text_daipingjia);
		View item = row(review, "4", 0);
		assertEquals(View.VISIBLE, item.findViewById(R.id.btn_foot_pingji).getVisibility());
		item.findViewById(R.id.btn_foot_pingji).performClick();
		Intent i = started(GoEvaluation.class);
		// One evaluation intent is opened twice. The first submit succeeds and finishes the
		// screen; the second must get the no-repeat toast. The wait ends on either outcome.
		for (String words : new String[] {"很 舒服", "再评一次"}) {
			GoEvaluation g = open(GoEvaluation.class, i);
			((RatingBar) g.findViewById(R.id.ratingbar)).setRating(4);
			((EditText) g.findViewById(R.id.edit_content)).setText(words);
			click(g, R.id.btn_tijiao);
			until(() -> g.isFinishing() || "不能重复评论".equals(toast()));
			assertEquals(words.equals("很 舒服") ? "评论成功" : "不能重复评论", toast());
		}
		// The goods' comments then hold exactly one comment, with score 4 and the first text, its
		// inner space included.
		JSONObject c = api("/goods/getComment.json?goods_id=107&page=1");
		JSONObject mine = c.getJSONArray("commentses").getJSONObject(0);
		assertEquals("1 4 很 舒服", c.getInt("commentsTotalNum") + " " + mine.getString("score") + " " + mine.getString("content"));
	}

	@Test
	public void afterSaleFormWithPicture() throws Exception {
		Activity b = mine(R.id.layout_buyer, Buyer.class);
		row(tab(b, R.id.text_daipingjia), "4", 0).findViewById(R.id.btn_shouhou).performClick();
		AfterSale as = open(AfterSale.class, started(AfterSale.class));
		until(() -> text(as, R.id.text_name).equals("商品名称：纯棉四件套"));
		// The refund cap shown, 329.00, comes with the goods name loaded for this item.
		assertEquals("退款金额：(最多可为329.00元)", text(as, R.id.text_fakayinhang));
		// The submit checks reason, then explanation, then amount, one toast each in that order,
		// while each earlier field is filled in turn.
		click(as, R.id.btn_queding);
		assertEquals("请选择退货原因", toast());
		// The reason list opens in a popup window, and item 7 of its `ListView` is picked.
		click(as, R.id.text_yuabyintype);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 7, 0);
		assertEquals("商品质量问题", text(as, R.id.text_yuabyintype));
		click(as, R.id.btn_queding);
		assertEquals("请填写退款说明", toast());
		((EditText) as.findViewById(R.id.edit_shuoming)).setText("有 破洞");
		click(as, R.id.btn_queding);
		assertEquals("请填写退款金额", toast());
		((CheckBox) as.findViewById(R.id.checkbox)).setChecked(true);
		click(as, R.id.btn_Upload_img);
		Intent pick = started(Intent.ACTION_GET_CONTENT);
		// a large square photo, its name in upper case
		File png = File.createTempFile("photo", ".JPG");
		// `ImageIO` writes a real 1000×1000 JPEG, so the screen has actual data to decode.
		ImageIO.write(new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", png);
		Uri uri = Uri.parse("content://album/7");
		// Every column name maps to index 0, `moveToFirst` succeeds, and `getString` returns the
		// temp path, so a query on this uri resolves to the file.
		shadowOf(as.getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return png.getPath();
			}
		});
		shadowOf(as).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		until(() -> as.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE);
		// The decoded bitmap is 500 wide, half of the 1000 written.
		assertEquals(500, AccountTest.bitmap((ImageView) as.findViewById(R.id.imageView1)).getWidth());
		((EditText) as.findViewById(R.id.edit_content)).setText("300");
		click(as, R.id.btn_queding);
		until(as::isFinishing);
		assertEquals("售后申请已提交", toast());
		// After submission the item's `orderStateValue` reads "25".
		assertEquals("25", orders("10").getJSONObject(0).getJSONArray("goodsOrders").getJSONObject(0)
				.getJSONArray("orderItemses").getJSONObject(0).getString("orderStateValue"));
		// The stored refund is read from the test server's data field by reflection. It must keep
		// the explanation and point its image at an upload path.
		JSONObject refund = ((JSONObject) ReflectionHelpers.getField(server, "data")).getJSONArray("refunds").getJSONObject(0);
		assertEquals("有 破洞 true", refund.getString("explain") + " " + refund.getString("imgUrls").contains("/resources/upload/"));
	}

	@Test
	public void logisticsPageForWaybill() throws Exception {
		Activity b = mine(R.id.layout_buyer, Buyer.class);
		View waybill = row(tab(b, R.id.text_daishouhuo), "3", 0);
		assertEquals("快递单号:YT0000000001", text(waybill, R.id.text_mtime));
		waybill.findViewById(R.id.text_mtime).performClick();
		KdWebViewActivity kd = open(KdWebViewActivity.class, started(KdWebViewActivity.class));
		String url = shadowOf((WebView) kd.findViewById(R.id.webview)).getLastLoadedUrl();
		// The logistics URL is `apiUrl` plus the page path, with the waybill code as a parameter.
		assertEquals(Config.apiUrl + "/apporder/logistics.html?code=YT0000000001", url);
		// The URL is also fetched directly, to check the server answers with tracking text.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("包裹已从北京仓发出"));
		}
		// On the unpaid tab, tapping a type "3" row's text starts no activity.
		row(tab(b, R.id.text_daifukuan), "3", 0).findViewById(R.id.text_mtime).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
