/*
 * Drives the cart, order confirmation and payment screens end to end and checks their results
 * against the server's JSON API. The tests share a set of static helpers. Those helpers tap views
 * and drain the main looper, and they wait for a started activity of a given class. They also seed
 * cart rows directly into the xUtils database and fetch the logged-in user's balance and order
 * lists. A typical flow is: open a goods detail, then open the started screen with the intent it
 * sent, then pass one screen's result back to the other with receiveResult. Tests that buy as a
 * user call logIn first.
 */
package me.melretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.pingplusplus.android.PaymentActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import me.melretro.Activity.ChongZhi;
import me.melretro.Activity.DZGuanLi;
import me.melretro.Activity.PayResultActivity;
import me.melretro.Activity.QueRenDingDan;
import me.melretro.Activity.ShangPinXiangQing;
import me.melretro.Activity.ZhiFuFangShi;
import me.melretro.beans.ShopCart;
import me.melretro.beans.ShopCartBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CartOrderTest extends ShopTestBase {

	/** Taps the view and runs what the tap posted. */
	static void click(Activity a, int id) {
		// performClick runs the listener straight away, but anything it posts to the main thread
		// runs only when the looper is idled on the next line.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks the stand-in server directly. */
	static JSONObject api(String path) throws Exception {
		// try-with-resources closes the stream even if JSON parsing throws, and the body is
		// decoded as UTF-8.
		try (InputStream in = new URL(Config.apiUrl + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Waits until the app starts an activity of class c (or with action c); earlier starts are skipped. */
	static Intent started(Object c) {
		// A Class argument is matched by its name against the started intent's component. A String
		// is matched against the action, for intents with no component.
		String want = c instanceof Class ? ((Class<?>) c).getName() : (String) c;
		Application app = RuntimeEnvironment.getApplication();
		until(() -> {
			Intent i;
			// Each non-matching start is removed from the queue with getNextStartedActivity, so
			// every later call only sees newer starts. The matching intent is left in place for
			// the getNextStartedActivity call after the wait.
			while ((i = shadowOf(app).peekNextStartedActivity()) != null
					&& !want.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName()))
				shadowOf(app).getNextStartedActivity();
			return i != null;
		});
		return shadowOf(app).getNextStartedActivity();
	}

	static ShangPinXiangQing detail(String id) {
		Bundle b = new Bundle();
		b.putString("id", id);
		ShangPinXiangQing d = open(ShangPinXiangQing.class, new Intent().putExtras(b));
		// The wait ends once the goods title text is no longer empty, which shows that the goods
		// reply has been applied.
		until(() -> !text(d, R.id.text_youhui).isEmpty());
		return d;
	}

	/** Taps option pos of specification spec in the picker. */
	static void option(GoodsSkuActivity g, int spec, int pos) {
		// Each child of goods_sku is one specification row. Child 1 of that row is the grid of
		// options (GoodsTest reads child 0 as the row's label). A null view is enough for
		// performItemClick.
		AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) ((ViewGroup) g.findViewById(R.id.goods_sku)).getChildAt(spec)).getChildAt(1);
		grid.performItemClick(null, pos, 0);
	}

	static void cart(String goods, String desc, String sku, int n) throws Exception {
		ShopCart c = new ShopCart();
		// The id is goods plus "_" plus desc, for example "101_12,21". That is the key findById
		// uses in the add-to-cart test.
		c.setId(goods + "_" + desc);
		c.setSku(sku);
		c.setContent(new JSONObject().put("item_id", c.getId()).put("count", "" + n).put("price", "").put("desc", desc).put("buy", "1").put("sku", sku).toString());
		DbUtils.create(RuntimeEnvironment.getApplication()).save(c);
	}

	/** The cart row of the given goods and desc, bound to a fresh row view. */
	static View row(ListView lv, int goods, String desc) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ShopCartBean b = (ShopCartBean) lv.getAdapter().getItem(i);
			// Getting the view with a null convertView creates a new row view bound to the
			// adapter's item. Taps on it act on the same item the list shows. The method returns
			// null when no row matches.
			if (b.getId() == goods && b.getDesc().equals(desc)) return lv.getAdapter().getView(i, null, lv);
		}
		return null;
	}

	@Test
	public void addToCartFromDetailStoresRowsAndBadge() throws Exception {
		// Goods 106 is expected to have no stock, so adding it shows a stock toast. Goods 101
		// needs a specification, so adding it without one opens the picker.
		ShangPinXiangQing sold = detail("106");
		click(sold, R.id.text_jrgouwuche);
		assertEquals("库存不足", toast());
		ShangPinXiangQing d = detail("101");
		click(d, R.id.text_jrgouwuche);
		assertEquals("请选择规格", toast());
		Intent pick = started(GoodsSkuActivity.class);
		GoodsSkuActivity sku = open(GoodsSkuActivity.class, pick);
		// Colour option 1 plus size option 0 is the combination with 20 in stock. The two taps on
		// jia raise the quantity from 1 to 3.
		option(sku, 0, 1);
		option(sku, 1, 0);
		until(() -> text(sku, R.id.inventory).equals("库存20件"));
		click(sku, R.id.jia);
		click(sku, R.id.jia);
		click(sku, R.id.ok);
		// Result code 12 is what the picker returns on OK. Passing it back lets the detail screen
		// show the picked options and quantity before the second add.
		shadowOf(d).receiveResult(pick, 12, shadowOf(sku).getResultIntent());
		assertEquals("黑、M、 X 3", text(d, R.id.text_weight));
		click(d, R.id.text_jrgouwuche);
		assertEquals("加入购物车成功", toast());
		ShangPinXiangQing plain = detail("104");
		// Adding goods 104 twice leaves one row for it, so the database holds 2 rows: "101_12,21"
		// and "104_".
		click(plain, R.id.text_jrgouwuche);
		click(plain, R.id.text_jrgouwuche);
		DbUtils db = DbUtils.create(d);
		assertEquals(2, db.findAll(ShopCart.class).size());
		JSONObject row = new JSONObject(db.findById(ShopCart.class, "101_12,21").getContent());
		assertEquals("3", row.getString("count"));
		assertEquals("1003", row.getString("sku"));
		MainActivity main = open(MainActivity.class, new Intent());
		ViewGroup badge = (ViewGroup) main.findViewById(R.id.text_gouwuche_i).getParent();
		// The badge beside the cart tab shows the number of cart rows (2), not the sum of the
		// quantities (4).
		assertEquals("2", ((TextView) badge.getChildAt(1)).getText().toString());
	}

	@Test
	public void cartTabPricesSelectsChangesAndDeletes() throws Exception {
		logIn("13800000001", "123456");
		cart("101", "11,21", "1001", 2);
		cart("104", "", "", 1);
		cart("101", "12,22", "1004", 15);
		// Extra id 3 opens the tab holding listview_gouwuche, which the rest of the test reads.
		MainActivity main = open(MainActivity.class, new Intent().putExtra("id", 3));
		ListView lv = (ListView) main.findViewById(R.id.listview_gouwuche);
		until(() -> lv.getAdapter().getCount() == 3);
		click(main, R.id.layout_shouye);
		main.findViewById(R.id.layout_gouwuche).performClick();
		// After switching to home and back, the ListView's count must already match its adapter.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		until(() -> lv.getCount() == 3);
		// ￥1442.00 is traced from the price steps below. Two whites at 82 give 164, the nuts cost
		// 48, and 15 of the other variant at 82 give 1230. Together that is 164 + 48 + 1230 =
		// 1442.
		assertEquals("￥1442.00", text(main, R.id.text_zongjia));
		View white = row(lv, 101, "11,21"), nuts = row(lv, 104, ""), full = row(lv, 101, "12,22");
		assertEquals("颜色:白 尺码:M", text(white, R.id.text_guige));
		((CheckBox) nuts.findViewById(R.id.checkbox_list)).setChecked(false);
		// Unchecking the nuts row removes 48 from the total: 1442 − 48 = 1394.
		assertEquals("￥1394.00", text(main, R.id.text_zongjia));
		white.findViewById(R.id.text_jia).performClick();
		assertEquals("3", text(white, R.id.text_shuliang));
		// One more white shirt adds its unit price of 82: 1394 + 82 = 1476.
		assertEquals("￥1476.00", text(main, R.id.text_zongjia));
		full.findViewById(R.id.text_jia).performClick();
		// The 12,22 row is already at 15, and a further + leaves it at 15.
		assertEquals("15", text(full, R.id.text_shuliang));
		white.findViewById(R.id.text_jian).performClick();
		assertEquals("￥1394.00", text(main, R.id.text_zongjia));
		// Delete removes only the checked rows. Both 101 rows are still checked, so only the
		// unchecked 104 row is left, in the list and in the database.
		click(main, R.id.delete);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("104_", DbUtils.create(main).findAll(ShopCart.class).get(0).getId());
		((CheckBox) row(lv, 104, "").findViewById(R.id.checkbox_list)).setChecked(true);
		click(main, R.id.delete);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_gwckong).getVisibility());
		assertEquals(0, DbUtils.create(main).findAll(ShopCart.class).size());
		// Checkout with an empty cart only shows a toast, so no confirmation screen is started.
		click(main, R.id.textview_jiesuan);
		assertEquals("购物车没有商品", toast());
	}

	// + and − where the locale writes decimals with a comma
	@Test
	public void cartPlusMinusWithCommaLocale() throws Exception {
		logIn("13800000001", "123456");
		cart("101", "11,21", "1001", 2);
		Locale before = Locale.getDefault();
		// Under the German locale, decimals are written with a comma, so the price text has to
		// survive + and − when formatted that way.
		Locale.setDefault(Locale.GERMANY);
		try {
			MainActivity main = open(MainActivity.class, new Intent().putExtra("id", 3));
			ListView lv = (ListView) main.findViewById(R.id.listview_gouwuche);
			until(() -> lv.getAdapter().getCount() == 1);
			View white = row(lv, 101, "11,21");
			String line = text(white, R.id.text_jiage_heji);
			white.findViewById(R.id.text_jia).performClick();
			assertEquals("3", text(white, R.id.text_shuliang));
			white.findViewById(R.id.text_jian).performClick();
			// After + then −, the quantity is 2 again and the line total must match the text read
			// before either tap.
			assertEquals("2 " + line, text(white, R.id.text_shuliang) + " " + text(white, R.id.text_jiage_heji));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void confirmOrderFromCartAndBuyNowWithAddressPick() throws Exception {
		logIn("13800000001", "123456");
		cart("101", "11,21", "1001", 2);
		cart("104", "", "", 1);
		MainActivity main = open(MainActivity.class, new Intent().putExtra("id", 3));
		ListView lv = (ListView) main.findViewById(R.id.listview_gouwuche);
		until(() -> lv.getAdapter().getCount() == 2);
		click(main, R.id.textview_jiesuan);
		QueRenDingDan q = open(QueRenDingDan.class, started(QueRenDingDan.class));
		ViewGroup splits = (ViewGroup) q.findViewById(R.id.goodsLinearLayout);
		until(() -> splits.getChildCount() == 2);
		// The payable amount is the goods plus freight: 164 + 48 + 18 = 230. The first warehouse
		// group holds the two white shirts (2 × 82 = 164).
		assertEquals("￥18.00", text(q, R.id.text_youfei));
		assertEquals("￥230.00", text(q, R.id.text_zongjia));
		assertEquals("北京市北京市朝阳区建国路88号", text(q, R.id.textadd));
		assertEquals("仓库：北京仓", text(splits.getChildAt(0), R.id.cangku));
		assertEquals("合计：￥164.00", text(splits.getChildAt(0), R.id.jiage_heji));
		click(q, R.id.relyout_next);
		Intent pick = started(DZGuanLi.class);
		// Code 1 makes the address list work as a picker: checking an address finishes the list
		// and returns that address as its result.
		assertEquals(1, pick.getIntExtra("code", 0));
		DZGuanLi dz = open(DZGuanLi.class, pick);
		ListView addrs = (ListView) dz.findViewById(R.id.Lview_shdz);
		until(() -> addrs.getAdapter() != null && addrs.getAdapter().getCount() == 2);
		((CheckBox) addrs.getAdapter().getView(1, null, addrs).findViewById(R.id.chebox)).setChecked(true);
		assertTrue(dz.isFinishing());
		shadowOf(q).receiveResult(pick, shadowOf(dz).getResultCode(), shadowOf(dz).getResultIntent());
		assertEquals("广东省广州市天河区天河路1号", text(q, R.id.textadd));
		((TextView) q.findViewById(R.id.textadd)).setText("");
		until(() -> text(q, R.id.textadd).equals("广东省广州市天河区天河路1号"));
		ShangPinXiangQing d = detail("104");
		click(d, R.id.text_lijigoumai);
		QueRenDingDan now = open(QueRenDingDan.class, started(QueRenDingDan.class));
		// Buy-now on goods 104 creates a one-group order. For this user the total is 56.00: the
		// 48.00 item plus freight.
		until(() -> text(now, R.id.text_zongjia).equals("￥56.00"));
		assertEquals(1, ((ViewGroup) now.findViewById(R.id.goodsLinearLayout)).getChildCount());
	}

	static QueRenDingDan buyNow(String goods) {
		ShangPinXiangQing d = detail(goods);
		click(d, R.id.text_lijigoumai);
		QueRenDingDan q = open(QueRenDingDan.class, started(QueRenDingDan.class));
		// A non-empty total shows that the order's prices have loaded.
		until(() -> !text(q, R.id.text_zongjia).isEmpty());
		return q;
	}

	static ZhiFuFangShi payScreen(String goods) {
		QueRenDingDan q = buyNow(goods);
		click(q, R.id.textview_jiesuan);
		return open(ZhiFuFangShi.class, started(ZhiFuFangShi.class));
	}

	static AlertDialog dialog() {
		// Waiting on isShowing, not only on the dialog existing, keeps an earlier dismissed dialog
		// from being returned.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types the pay password into the dialog that is showing and confirms. */
	static void payPassword(String pw) {
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText(pw);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static String token() {
		return token(RuntimeEnvironment.getApplication());
	}

	static String balance() throws Exception {
		return api("/appme/info.json?token=" + token()).getString("balanceGInfo");
	}

	/** The first page of the logged-in buyer's orders in the given state, as the server lists them. */
	static JSONArray orders(String state) throws Exception {
		// category=1 asks for the buyer's orders and pageNum=1 the first page. The caller passes
		// the order state value.
		return api("/apporder/items/list.json?category=1&orderStateValue=" + state + "&token=" + token() + "&pageNum=1").getJSONArray("purchaseOrders");
	}

	@Test
	public void submitOrderNeedsAddressAndOffersPromotion() throws Exception {
		logIn("13800000003", "111111");
		QueRenDingDan none = buyNow("104");
		// This user has no address, so Submit stops with a toast and no order is created.
		assertEquals("￥67.00", text(none, R.id.text_zongjia));
		assertEquals(1, ((ViewGroup) none.findViewById(R.id.goodsLinearLayout)).getChildCount());
		click(none, R.id.textview_jiesuan);
		until(() -> "收货地址不能为空".equals(toast()));
		logIn("13800000002", "654321");
		QueRenDingDan q = buyNow("110");
		assertEquals("￥64.00", text(q, R.id.text_zongjia));
		click(q, R.id.textview_jiesuan);
		// Goods 110 for this user gets a promotion dialog before payment.
		AlertDialog join = dialog();
		assertEquals("累计消费升级活动", shadowOf(join).getTitle());
		join.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent pay = started(ZhiFuFangShi.class);
		// totalPrice reaches the payment screen without the currency sign, for example "64.00".
		assertEquals("64.00", pay.getStringExtra("totalPrice"));
		join.dismiss();
		click(q, R.id.textview_jiesuan);
		// Declining the promotion still creates an order and starts payment, so each answer
		// produces one order.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent pay2 = started(ZhiFuFangShi.class);
		JSONArray unpaid = orders("1");
		// The unpaid list has three orders, and both new order codes are among them.
		assertEquals(3, unpaid.length());
		assertTrue(unpaid.toString().contains(pay.getStringExtra("orderCode")) && unpaid.toString().contains(pay2.getStringExtra("orderCode")));
	}

	@Test
	public void balancePaymentChecksPayPassword() throws Exception {
		logIn("13800000001", "123456");
		ZhiFuFangShi pay = payScreen("104");
		assertEquals("￥56.00", text(pay, R.id.totalPrice));
		for (String pw : new String[] {"123456", "888888"}) {
			pay.findViewById(R.id.yuezhifu).performClick();
			payPassword(pw);
			// The first password tried is rejected with a toast. The second completes the balance
			// payment.
			if (pw.equals("123456")) until(() -> "支付密码错误".equals(toast()));
		}
		PayResultActivity r = open(PayResultActivity.class, started(PayResultActivity.class));
		assertEquals("支付成功", text(r, R.id.text_result));
		assertEquals("支付金额：￥56.00", text(r, R.id.text_price));
		// The balance is read back from the server after the 56.00 payment.
		assertEquals("944.00", balance());
		// After the payment, the list for state 3 has two orders.
		assertEquals(2, orders("3").length());
	}

	@Test
	public void alipayAndWechatAnswerUnpaid() throws Exception {
		logIn("13800000001", "123456");
		ZhiFuFangShi pay = payScreen("104");
		for (String ch : new String[] {"alipay", "wx"}) {
			click(pay, ch.equals("wx") ? R.id.weixinzhifu : R.id.zhifubao);
			Intent charge = started(PaymentActivity.class);
			JSONObject c = new JSONObject(charge.getStringExtra(PaymentActivity.EXTRA_CHARGE));
			// The charge carries the amount in cents, so 56.00 gives 5600 and the joined string
			// reads, for example, "alipay5600".
			assertEquals(ch + 5600, c.getString("channel") + c.getLong("amount"));
			PaymentActivity p = open(PaymentActivity.class, charge);
			// The PaymentActivity result is fed back so the payment screen handles it as it would
			// a real charge result.
			shadowOf(pay).receiveResult(charge, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
			Intent res = started(PayResultActivity.class);
			// Code 0 marks a failed payment. Neither channel pays, so the unpaid list still has
			// two orders.
			assertEquals(0, res.getIntExtra("code", 1));
			assertEquals("支付失败", text(open(PayResultActivity.class, res), R.id.text_result));
		}
		assertEquals(2, orders("1").length());
	}

	@Test
	public void pingppInvalidAndSuccessResults() throws Exception {
		logIn("13800000001", "123456");
		ZhiFuFangShi pay = payScreen("104");
		click(pay, R.id.weixinzhifu);
		Intent charge = started(PaymentActivity.class);
		// A pay_result of "invalid" only shows a toast and does not open a result screen.
		// "success" opens the result screen with code 1.
		shadowOf(pay).receiveResult(charge, Activity.RESULT_OK, new Intent().putExtra("pay_result", "invalid"));
		assertEquals("未安装微信或支付宝", toast());
		shadowOf(pay).receiveResult(charge, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		assertEquals(1, started(PayResultActivity.class).getIntExtra("code", 0));
	}

	@Test
	public void topUpOpensPaymentWithoutBalance() throws Exception {
		logIn("13800000001", "123456");
		// Extra id 4 opens the tab that holds the top-up button. The wait covers that view being
		// added after the tab opens.
		MainActivity main = open(MainActivity.class, new Intent().putExtra("id", 4));
		until(() -> main.findViewById(R.id.chongzhi) != null);
		main.findViewById(R.id.chongzhi).performClick();
		ChongZhi cz = open(ChongZhi.class, started(ChongZhi.class));
		click(cz, R.id.layout_zhifu);
		assertEquals("充值金额不能为空", toast());
		((EditText) cz.findViewById(R.id.edittext)).setText("50");
		click(cz, R.id.layout_zhifu);
		Intent i = started(ZhiFuFangShi.class);
		// A top-up order code starts with "CZ". For that order the balance option is hidden,
		// because the balance cannot be used to top itself up.
		assertTrue(i.getStringExtra("orderCode").startsWith("CZ"));
		ZhiFuFangShi pay = open(ZhiFuFangShi.class, i);
		assertEquals(View.GONE, pay.findViewById(R.id.yuezhifu).getVisibility());
		assertEquals("￥50", text(pay, R.id.totalPrice));
		click(pay, R.id.zhifubao);
		// Topping up 50 sends a charge of 5000 cents.
		assertEquals(5000, new JSONObject(started(PaymentActivity.class).getStringExtra(PaymentActivity.EXTRA_CHARGE)).getLong("amount"));
	}

}
