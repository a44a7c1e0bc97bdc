/*
 * Covers the wallet, withdrawal, bank-card binding and team screens reached from the "mine" tab.
 * Helpers log in and open home with its start queue drained, wait for a given screen to be started
 * and open it, count list rows without header or footer, and join several texts of a row into one
 * string. Tests check paging by ten, a failed page asked for again, answers for a tab already left
 * being dropped, and how team level filters combine.
 */
package me.melretro;

import static me.melretro.HomeCatalogueTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import me.melretro.Activity.BindBandCard;
import me.melretro.Activity.MyMoney;
import me.melretro.Activity.MyTeam;
import me.melretro.Activity.PresentApplication;
import me.melretro.Activity.TeamDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MoneyTeamTest extends ShopTestBase {

	/** Logs in and opens the home screen, with nothing left over on the started-activity stack. */
	static MainActivity home(String phone, String pw) {
		// The empty loop after open pops every Intent home started on its own, so later checks see
		// only starts caused by the test's taps.
		logIn(phone, pw);
		MainActivity m = open(MainActivity.class, new Intent());
		while (shadowOf(m).getNextStartedActivity() != null);
		return m;
	}

	/** The "mine" tab once the user's info has arrived. */
	static MainActivity mine(String phone, String pw) {
		MainActivity m = home(phone, pw);
		m.findViewById(R.id.layout_my).performClick();
		// The name leaves its logged-out text only once the user's info answer has arrived.
		until(() -> !"未登录".equals(text(m, R.id.text_name)));
		return m;
	}

	/** Waits until from has started an activity of class c, and opens it. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		until(() -> {
			// peekNextStartedActivity looks without removing, so nothing is taken off the queue
			// until the Intent for c is there.
			Intent i = shadowOf(from).peekNextStartedActivity();
			return i != null && new ComponentName(from, c).equals(i.getComponent());
		});
		return open(c, shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Unwraps HeaderViewListAdapter so header and footer are not counted: these counts are rows
	 * only, unlike the adapter counts in HomeCatalogueTest.
	 */
	static int count(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * An empty text still adds its space, so a member without a level reads as name, phone and a
	 * trailing space.
	 */
	static String row(ListView lv, int pos, int... ids) {
		View v = lv.getAdapter().getView(pos, null, lv);
		StringBuilder b = new StringBuilder();
		for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
		return b.toString();
	}

	/** Scrolls to the list's end and lets it stop there, as a user's fling does. */
	static void scrollEnd(ListView lv) {
		// Selecting two before the end brings the tail, footer included, into view; the 100 ms
		// idle lets layout apply it before IDLE is reported by hand.
		lv.setSelection(lv.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Three MyMoney screens stay open side by side. Orders start with a full page of 10 and a
	 * footer asking for more; one scroll adds 2 (12) and marks all loaded; the myburse tab then
	 * swaps that screen to 2 wallet rows.
	 */
	@Test
	public void walletFromItsThreeEntriesPagesByTen() {
		MainActivity m = mine("13800000001", "123456");
		int[] entries = {R.id.layout_yue, R.id.layout_fenxiaoshang, R.id.layout_dingdan};
		MyMoney[] s = new MyMoney[3];
		for (int i = 0; i < 3; i++) {
			m.findViewById(entries[i]).performClick();
			s[i] = next(m, MyMoney.class);
		}
		ListView w = s[0].findViewById(R.id.listview), f = s[1].findViewById(R.id.listview), o = s[2].findViewById(R.id.listview);
		until(() -> count(w) == 2 && count(f) == 1 && count(o) == 10);
		assertEquals("动向", text(s[0], R.id.text_dongxiang));
		assertEquals("TX20240402001 提现 -200.00", row(w, 0, R.id.text_dingdanhao, R.id.text_username, R.id.text_jine));
		assertEquals("已加载全部", text(s[0], R.id.listview_foot_more));
		assertEquals("DA20240301001 王五 50.00", row(f, 0, R.id.text_dingdanhao, R.id.text_username, R.id.text_jine));
		assertEquals("PO20240502001 王五 12.00", row(o, 0, R.id.text_dingdanhao, R.id.text_username, R.id.text_jine));
		assertEquals("下拉加载更多...", text(s[2], R.id.listview_foot_more));
		scrollEnd(o);
		until(() -> count(o) == 12);
		assertEquals("PO20240410001 李四 1.00", row(o, 11, R.id.text_dingdanhao, R.id.text_username, R.id.text_jine));
		assertEquals("已加载全部", text(s[2], R.id.listview_foot_more));
		s[2].findViewById(R.id.myburse).performClick();
		until(() -> count(o) == 2);
		assertEquals("CZ20240401001 充值 +1200.00", row(o, 1, R.id.text_dingdanhao, R.id.text_username, R.id.text_jine));
	}

	@Test
	public void withdrawalWithPayPasswordOnWeekdays() {
		MainActivity m = mine("13800000001", "123456");
		m.findViewById(R.id.layout_tixian).performClick();
		// On Saturday or Sunday the entry toasts its time window and starts nothing, so the test
		// opens the screen itself to go on.
		int d = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		PresentApplication p;
		if (d == Calendar.SATURDAY || d == Calendar.SUNDAY) {
			assertEquals("提现时间 ：周一上午9：00 至 周五下午14：00", toast());
			assertNull(shadowOf(m).getNextStartedActivity());
			p = open(PresentApplication.class, new Intent());
		} else p = next(m, PresentApplication.class);
		until(() -> !text(p, R.id.text_banknumber).isEmpty());
		assertEquals("张三 工商银行 北京分行营业部", text(p, R.id.text_username) + " " + text(p, R.id.text_bank) + " " + text(p, R.id.text_bank2));
		assertEquals("6222020000000001", text(p, R.id.text_banknumber));
		type(p, R.id.edit_jine, "100.50");
		type(p, R.id.edit_password, "123456");
		// A wrong pay password is refused by toast; the retry with the right one submits 100.50.
		p.findViewById(R.id.btn_queren).performClick();
		until(() -> "支付密码错误".equals(toast()));
		type(p, R.id.edit_password, "888888");
		p.findViewById(R.id.btn_queren).performClick();
		until(() -> "提现申请已提交".equals(toast()));
		m.findViewById(R.id.layout_yue).performClick();
		MyMoney mm = next(m, MyMoney.class);
		ListView w = mm.findViewById(R.id.listview);
		// The new withdrawal takes the wallet from 2 rows to 3.
		until(() -> count(w) == 3);
		// the answer for a tab left before it came is dropped: the stand-in answers under its own
		// lock, so the order commissions wait while the wallet comes again from the GET cache
		synchronized (server) {
			mm.findViewById(R.id.DianDanmoney).performClick();
			mm.findViewById(R.id.myburse).performClick();
			settle();
		}
		// Once the lock is left the held order answer arrives, and the wallet must still show its
		// 3 rows, newest first.
		settle();
		assertEquals(3, count(w));
		assertEquals("提现 -100.50", row(w, 0, R.id.text_username, R.id.text_jine));
		// the balance shows once the info answer's 3 s cache has run out
		until(() -> {
			// Each pass taps again to ask anew; ￥899.50 matches the wallet rows 1200.00 − 200.00 −
			// 100.50.
			m.findViewById(R.id.text_money).performClick();
			return "￥899.50".equals(text(m, R.id.text_money));
		});
	}

	@Test
	public void bindCardShownOnWithdrawal() {
		logIn("13800000004", "123456");
		ActivityController<PresentApplication> c = Robolectric.buildActivity(PresentApplication.class, new Intent()).setup();
		PresentApplication p = c.get();
		// This user has no card, so the withdrawal screen starts BindBandCard at once.
		BindBandCard b = next(p, BindBandCard.class);
		b.findViewById(R.id.text_band).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView banks = (ListView) pop.getContentView();
		assertEquals(12, banks.getCount());
		// A pick in the 12-bank popup closes it and fills the bank text.
		banks.performItemClick(null, 2, 0);
		assertFalse(pop.isShowing());
		assertEquals("建设银行", text(b, R.id.text_band));
		type(b, R.id.edit_branchno, "6217000");
		type(b, R.id.edit_branchName, "朝阳 支行");
		type(b, R.id.edit_bankname, "刘四");
		b.findViewById(R.id.btn_queding).performClick();
		// A 7-digit number is refused and the screen stays; the 19-digit one binds and finishes
		// it.
		until(() -> "请输入正确的银行卡号".equals(toast()));
		assertFalse(b.isFinishing());
		type(b, R.id.edit_branchno, "6217000010001234567");
		b.findViewById(R.id.btn_queding).performClick();
		until(b::isFinishing);
		assertEquals("绑定成功", toast());
		// pause then resume makes the withdrawal screen read the card again.
		c.pause().resume();
		until(() -> !text(p, R.id.text_banknumber).isEmpty());
		assertEquals("刘四 建设银行 朝阳 支行 6217000010001234567", text(p, R.id.text_username) + " " + text(p, R.id.text_bank) + " "
				+ text(p, R.id.text_bank2) + " " + text(p, R.id.text_banknumber));
	}

	@Test
	public void teamCountsAndMembersByFilter() {
		MainActivity m = mine("13800000004", "123456");
		// The team size 15 splits on the team screen as 12 + 2 + 1 across three tiers.
		assertEquals("团队人数：15", text(m, R.id.text_team));
		m.findViewById(R.id.text_team).performClick();
		MyTeam t = next(m, MyTeam.class);
		until(() -> text(t, R.id.text4).contains("人"));
		assertEquals("团队人数：15人 一级成员：12人 二级成员：2人 三级成员：1人",
				text(t, R.id.text) + " " + text(t, R.id.text2) + " " + text(t, R.id.text3) + " " + text(t, R.id.text4));
		t.findViewById(R.id.button_revise).performClick();
		TeamDetails d = next(t, TeamDetails.class);
		ListView lv = d.findViewById(R.id.listview);
		// Members page by 10.
		until(() -> count(lv) == 10);
		assertEquals("郑十 13800000010 ", row(lv, 0, R.id.text_username, R.id.text_phonenumber, R.id.text_dengji));
		// a page that failed is asked for again by the next scroll
		Config.apiUrl = "http://127.0.0.1:1";
		scrollEnd(lv);
		until(() -> "请求数据失败".equals(toast()));
		Config.apiUrl = server.url();
		scrollEnd(lv);
		until(() -> count(lv) == 12);
		assertEquals("尤一 13800000021 经理", row(lv, 11, R.id.text_username, R.id.text_phonenumber, R.id.text_dengji));
		// Each filter restarts the list: one gives 5 members, the other 7 and shows the level
		// checkboxes.
		d.findViewById(R.id.text_putong).performClick();
		until(() -> count(lv) == 5);
		assertEquals("卫四 ", row(lv, 4, R.id.text_username, R.id.text_dengji));
		d.findViewById(R.id.text_dianzhu).performClick();
		until(() -> count(lv) == 7);
		assertEquals("蒋五 太阳", row(lv, 0, R.id.text_username, R.id.text_dengji));
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_one).getVisibility());
		CheckBox moon = d.findViewById(R.id.checkbox2), ops = d.findViewById(R.id.checkbox4);
		assertEquals("月亮 运营", moon.getText() + " " + ops.getText());
		// Checked levels add up: moon alone gives 2, moon plus ops 5, ops alone 3, so 5 = 2 + 3.
		moon.setChecked(true);
		until(() -> count(lv) == 2);
		assertEquals("沈六 月亮", row(lv, 0, R.id.text_username, R.id.text_dengji));
		ops.setChecked(true);
		until(() -> count(lv) == 5);
		moon.setChecked(false);
		until(() -> count(lv) == 3);
		assertEquals("朱九 专员", row(lv, 0, R.id.text_username, R.id.text_dengji));
	}
}
