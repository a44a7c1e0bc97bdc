/*
 * Tests the profile screens reached from `MyAccount`. `account()` opens `MyAccount` after a short
 * pause and waits for its profile. `from()` taps a row and opens the screen that tap started. An
 * edit is saved on its screen, its result is passed back into `MyAccount` with `receiveResult`,
 * and a fresh `account()` shows what the server kept. Other tests cover a refused session, login
 * and pay password changes, phone and email changes with codes read from the test server, and the
 * address list with its area picker.
 */
package me.melretro;

import static me.melretro.AccountTest.click;
import static me.melretro.AccountTest.next;
import static me.melretro.AccountTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import me.melretro.Activity.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends ShopTestBase {

	/** MyAccount opened (again) a moment later, its profile loaded. */
	static MyAccount account() throws Exception {
		// The pause comes before a new profile request, so a change saved just before has time to
		// be stored.
		Thread.sleep(150);
		MyAccount a = open(MyAccount.class, new Intent());
		// The profile counts as loaded once the number text is non-empty.
		until(() -> !text(a, R.id.text_number).isEmpty());
		return a;
	}

	/** Opens the screen that a tap on row starts from a. */
	static <T extends Activity> T from(Activity a, int row, Class<T> c) {
		click(a, row);
		// The screen is built from the intent `a` started for `c`, so the extras set by the row
		// tap reach it.
		return open(c, next(a, c));
	}

	@Test
	public void realNameQqWeixinChanged() throws Exception {
		logIn("13800000003", "111111");
		MyAccount a = account();
		ReviseMyaccount r = from(a, R.id.layout_qq, ReviseMyaccount.class);
		assertEquals("修改QQ", text(r, R.id.text_title));
		// An empty submit toasts, and the editor finishes as well.
		click(r, R.id.btn_queding);
		assertEquals("密码不能为空", toast());
		assertTrue(r.isFinishing());
		int[] rows = { R.id.layout_username, R.id.layout_qq, R.id.layout_weixin };
		String[] values = { "陈小三", "778899", "Chen Wx" };
		// Each pass edits one row — username, QQ, then Weixin — with the value at the same index.
		for (int i = 0; i < 3; i++) {
			click(a, rows[i]);
			Intent req = next(a, ReviseMyaccount.class);
			ReviseMyaccount e = open(ReviseMyaccount.class, req);
			type(e, R.id.edit_name, values[i]);
			click(e, R.id.btn_queding);
			until(e::isFinishing);
			assertEquals("修改成功", toast());
			// Robolectric does not deliver results between activities by itself, so the editor's
			// result code and intent are handed to `MyAccount` by hand.
			shadowOf(a).receiveResult(req, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		}
		// Checked on `a`, updated from the results, and on a reopened screen loaded from the
		// server.
		for (MyAccount b : new MyAccount[] { a, account() })
			assertEquals("陈小三 778899 Chen Wx", text(b, R.id.text_username) + " " + text(b, R.id.text_QQ) + " " + text(b, R.id.text_weixin));
	}

	@Test
	public void sexChanged() throws Exception {
		logIn("13800000003", "111111");
		MyAccount a = account();
		// The sex starts as "隐私" for this account.
		assertEquals("隐私", text(a, R.id.text__xingbie));
		click(a, R.id.layout_sex);
		Intent req = next(a, ReviseSex.class);
		ReviseSex s = open(ReviseSex.class, req);
		click(s, R.id.btn_queding);
		assertEquals("请选择性别", toast());
		// Item 1 is picked and then item 2 through the popup list, so the field ends at the second
		// choice, "女".
		for (int pick : new int[] { 1, 2 }) {
			click(s, R.id.text_content);
			ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			l.performItemClick(null, pick, 0);
		}
		assertEquals("女", text(s, R.id.text_content));
		click(s, R.id.btn_queding);
		until(s::isFinishing);
		assertEquals("修改成功", toast());
		shadowOf(a).receiveResult(req, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The first value comes from the passed-back result, the second from a reloaded profile.
		assertEquals("女 女", text(a, R.id.text__xingbie) + " " + text(account(), R.id.text__xingbie));
	}

	@Test
	public void refusedProfileChangesAreNotShownAsSaved() throws Exception {
		logIn("13800000003", "111111");
		MyAccount a = account();
		// the session has ended: the server refuses, and the editing screens say so and stay
		AccountTest.prefs().edit().putString("token", "").commit();
		ReviseMyaccount r = from(a, R.id.layout_qq, ReviseMyaccount.class);
		type(r, R.id.edit_name, "778899");
		click(r, R.id.btn_queding);
		until(() -> "请先登录".equals(toast()));
		// The refusal leaves the editor open, whereas a success finishes it.
		assertFalse(r.isFinishing());
		// Toasts are cleared, so the next wait can match only a toast from the sex editor.
		ShadowToast.reset();
		ReviseSex s = from(a, R.id.layout_sex, ReviseSex.class);
		click(s, R.id.text_content);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 0);
		click(s, R.id.btn_queding);
		until(() -> "请先登录".equals(toast()));
		assertFalse(s.isFinishing());
	}

	@Test
	public void loginPasswordChangeNeedsOldPassword() throws Exception {
		logIn("13800000002", "654321");
		ReviseLoginPassWord r = from(account(), R.id.layout_Revise_login, ReviseLoginPassWord.class);
		type(r, R.id.edit_old, "654320");
		type(r, R.id.edit_new, "pw2468");
		type(r, R.id.edit_new2, "pw2468");
		click(r, R.id.btn_queding);
		// The wrong old password is rejected with a toast that is waited for.
		until(() -> "原密码错误".equals(toast()));
		type(r, R.id.edit_old, "654321");
		type(r, R.id.edit_new2, "pw2469");
		click(r, R.id.btn_queding);
		// With the old password right but the new ones differing, the mismatch toast shows and the
		// screen stays.
		until(() -> "两次密码不一致".equals(toast()));
		assertFalse(r.isFinishing());
		type(r, R.id.edit_new2, "pw2468");
		click(r, R.id.btn_queding);
		until(r::isFinishing);
		assertEquals("修改成功", toast());
		// After the change, a login with the old password fails and the new one succeeds.
		Login old = open(Login.class, new Intent());
		type(old, R.id.edit_username, "13800000002");
		type(old, R.id.edit_password, "654321");
		click(old, R.id.btn_denglu);
		until(() -> "用户名或密码错误".equals(toast()));
		logIn("13800000002", "pw2468");
	}

	/**
	 * Taps balance payment, types the password into the dialog's `EditText` and presses its
	 * positive button.
	 */
	static void pay(ZhiFuFangShi z, String password) {
		click(z, R.id.yuezhifu);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(password);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void paymentPasswordSetBySmsCode() throws Exception {
		logIn("13800000001", "123456");
		MyAccount a = account();
		Config.apiUrl = "http://127.0.0.1:1"; // the pay key request fails
		RevisePaymentpassWord r = from(a, R.id.layout_Revise_zhifu, RevisePaymentpassWord.class);
		// Opening the screen asks for the pay key at once. With the unreachable address this gives
		// the request-failed toast.
		until(() -> "请求数据失败".equals(toast()));
		Config.apiUrl = server.url();
		click(r, R.id.btn_code);
		// After the code is sent, the button counts down with a seconds suffix.
		until(() -> text(r, R.id.btn_code).endsWith("s后重新获取"));
		// The code the test server last issued for this number is typed into the field of that id.
		type(r, R.id.edit_phonenumber, server.lastCode("13800000001"));
		type(r, R.id.edit_newpassword, "135790");
		type(r, R.id.edit_newpassword2, "135791");
		click(r, R.id.btn_queren);
		// The mismatch of the two new passwords is checked on the spot: the toast is asserted with
		// no wait.
		assertEquals("新密码不一致", toast());
		type(r, R.id.edit_newpassword2, "135790");
		click(r, R.id.btn_queren);
		// without the pay key nothing is sent; the key is asked for again
		assertEquals("请求数据失败", toast());
		// The phone text appears once the pay key arrives on the second request, and only then can
		// the confirm go through.
		until(() -> text(r, R.id.text_phonenumber).equals("手机号码：13800000001"));
		click(r, R.id.btn_queren);
		until(r::isFinishing);
		assertEquals("修改成功", toast());
		// the waiting order of this user, paid from the balance as its "去支付" opens it
		JSONObject list = new JSONObject(new Scanner(new URL(server.url() + "/apporder/items/list.json?pageNum=1&orderStateValue=1&token="
				+ token(r)).openStream(), "UTF-8").useDelimiter("\\A").next());
		// The payment screen gets the first waiting order's code and a total of 39.00.
		ZhiFuFangShi z = open(ZhiFuFangShi.class, new Intent().putExtra("orderCode",
				list.getJSONArray("purchaseOrders").getJSONObject(0).getString("code")).putExtra("totalPrice", "39.00"));
		pay(z, "888888");
		// The former pay password is now refused and the new one accepted, which starts the result
		// screen.
		until(() -> "支付密码错误".equals(toast()));
		pay(z, "135790");
		until(() -> shadowOf(z).peekNextStartedActivity() != null);
		next(z, PayResultActivity.class);
	}

	@Test
	public void phoneAndEmailChangedWithCodes() throws Exception {
		logIn("13800000001", "123456");
		RevsicPhoneNumber r = from(account(), R.id.layout_youxiang, RevsicPhoneNumber.class);
		// The email row opens the same screen class, titled for email.
		assertEquals("修改邮箱", text(r, R.id.text_revise));
		RevisePhoneNumberCode c = from(r, R.id.layout_original_phonenumber, RevisePhoneNumberCode.class);
		assertEquals("旧手机号码：13800000001", text(c, R.id.text_phonenumber));
		click(c, R.id.btn_newcode);
		// Asking for the new code while the field is empty toasts.
		assertEquals("邮箱号码不能为空", toast());
		// Email is changed first, so the phone change after it shows the new email as the old
		// target.
		change(c, "13800000001", "new1@example.com");
		r = from(account(), R.id.layout_number, RevsicPhoneNumber.class);
		c = from(r, R.id.layout_original_email, RevisePhoneNumberCode.class);
		assertEquals("旧邮箱号码：new1@example.com", text(c, R.id.text_phonenumber));
		change(c, "new1@example.com", "13900000009");
		MyAccount b = account();
		assertEquals("13900000009 new1@example.com", text(b, R.id.text_number) + " " + text(b, R.id.text_youxiang));
	}

	/** Codes to the old and to the new target, then confirm. */
	void change(RevisePhoneNumberCode c, String old, String now) {
		// The old-target code is sent first, then the new target is typed and its code sent. Both
		// codes are read back from the server by target before confirming.
		click(c, R.id.btn_oldcode);
		until(() -> text(c, R.id.btn_oldcode).endsWith("s后重新获取"));
		type(c, R.id.edit_newphone, now);
		click(c, R.id.btn_newcode);
		until(() -> text(c, R.id.btn_newcode).endsWith("s后重新获取"));
		type(c, R.id.edit_oldphonecode, server.lastCode(old));
		type(c, R.id.edit_newphonecode, server.lastCode(now));
		click(c, R.id.btn_queding);
		until(c::isFinishing);
		assertEquals("修改成功", toast());
	}

	/**
	 * Joins each row's name, number and address with spaces, binding a new view per row.
	 */
	static List<String> rows(ListView l) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			android.view.View row = l.getAdapter().getView(i, null, l);
			r.add(((TextView) row.findViewById(R.id.text_name)).getText() + " " + ((TextView) row.findViewById(R.id.text_number)).getText()
					+ " " + ((TextView) row.findViewById(R.id.text_dizhi)).getText());
		}
		return r;
	}

	/**
	 * Returns the position whose area text equals `area`, or -1. The null-adapter check lets it
	 * run before the list is loaded.
	 */
	static int at(ListView l, String area) {
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.text_sheng)).getText().equals(area)) return i;
		return -1;
	}

	static void pick(ListView l, String area) {
		// The same `ListView` is reloaded for each level (province, city, district), so each pick
		// waits for its area to appear.
		until(() -> at(l, area) >= 0);
		l.performItemClick(null, at(l, area), 0);
	}

	@Test
	public void addressesListedAddedAndEdited() throws Exception {
		logIn("13800000001", "123456");
		MyAccount a = account();
		click(a, R.id.layout_dizhi);
		// A controller is used so the test can later pause, stop, restart and resume `DZGuanLi`,
		// which makes it list again.
		ActivityController<DZGuanLi> c = Robolectric.buildActivity(DZGuanLi.class, next(a, DZGuanLi.class)).setup();
		DZGuanLi d = c.get();
		ListView l = (ListView) v(d, R.id.Lview_shdz);
		until(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
		// Two saved addresses for this user to begin with.
		assertEquals("[张三 13800000001 北京市北京市朝阳区建国路88号, 张三 13800000001 广东省广州市天河区天河路1号]", rows(l).toString());
		NewDiZhi n = from(d, R.id.button, NewDiZhi.class);
		type(n, R.id.edit_name, "王五");
		type(n, R.id.edit_phone, "13700000000");
		type(n, R.id.edit_xiangxidizhi, "科技园3栋");
		click(n, R.id.btn_baocun);
		// Saving with no area picked toasts first.
		assertEquals("请选择所在地区", toast());
		click(n, R.id.text_diqu);
		Intent pickArea = next(n, XuanZeiSheng.class);
		XuanZeiSheng x = open(XuanZeiSheng.class, pickArea);
		ListView xl = (ListView) v(x, R.id.list_xuanzeisheng);
		pick(xl, "广东省");
		pick(xl, "深圳市");
		pick(xl, "南山区");
		until(x::isFinishing);
		// The picker's result is handed to `NewDiZhi` by hand; it then shows the three picked
		// levels joined.
		shadowOf(n).receiveResult(pickArea, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
		assertEquals("广东省深圳市南山区", text(n, R.id.text_diqu));
		click(n, R.id.btn_baocun);
		until(n::isFinishing);
		assertEquals("保存成功", toast());
		Thread.sleep(150);
		// The lifecycle cycle makes the list load again, and the wait is for the new third row.
		c.pause().stop().restart().resume();
		until(() -> l.getAdapter().getCount() == 3);
		l.getAdapter().getView(0, null, l).findViewById(R.id.img_xiugai).performClick();
		NewDiZhi e = open(NewDiZhi.class, next(d, NewDiZhi.class));
		// Editing row 0 opens the same form with the edit title, phone and area filled in.
		assertEquals("编辑地址 13800000001 北京市北京市朝阳区", text(e, R.id.text_title) + " " + text(e, R.id.edit_phone) + " " + text(e, R.id.text_diqu));
		type(e, R.id.edit_phone, "13800000011");
		type(e, R.id.edit_xiangxidizhi, "建国路99号");
		click(e, R.id.btn_baocun);
		until(e::isFinishing);
		Thread.sleep(150);
		c.pause().stop().restart().resume();
		until(() -> rows(l).toString().contains("99号"));
		// The edited address stays first and the new one comes last.
		assertEquals("[张三 13800000011 北京市北京市朝阳区建国路99号, 张三 13800000001 广东省广州市天河区天河路1号, 王五 13700000000 广东省深圳市南山区科技园3栋]",
				rows(l).toString());
	}
}
