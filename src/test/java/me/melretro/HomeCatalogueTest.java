/*
 * Drives the home tab, the category screens, the goods list and goods search under Robolectric,
 * using the login, wait and server helpers of ShopTestBase. Each test opens a screen, waits for
 * its lists to fill, taps cells, rows, banners or tabs, and checks where the tap leads by reducing
 * the next started Intent to a short string with next(). List tests push paging with scrollToEnd
 * and use settle to let late answers arrive. That is how they show that a page for an old sort
 * order or an old keyword is not shown, and that a failed page is asked for again.
 */
package me.melretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import me.melretro.Activity.GoodsSearchActivity;
import me.melretro.Activity.LBXiangQing;
import me.melretro.Activity.OpeanShop;
import me.melretro.Activity.XiaoLieBiao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class HomeCatalogueTest extends ShopTestBase {

	/** The next started screen: its class and its extras as "key=value" in key order. */
	static String next(Activity a) {
		// getNextStartedActivity takes the Intent off the shadow's queue, so each start is seen
		// once and a later call with nothing new started returns null, which the tests use to
		// prove a tap opened nothing.
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) return null;
		// The greedy pattern drops everything up to the last dot, so a component named
		// me.melretro.Activity.LBXiangQing becomes LBXiangQing.
		StringBuilder b = new StringBuilder(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		Bundle x = i.getExtras();
		// Keys go through a TreeSet so the text does not depend on Bundle order: an Intent with id
		// 0 and type -1 reads "LBXiangQing id=0 type=-1", and one without extras is just the class
		// name.
		if (x != null) for (String k : new java.util.TreeSet<String>(x.keySet())) b.append(' ').append(k).append('=').append(x.get(k));
		return b.toString();
	}

	/**
	 * Asks the adapter for a fresh view with nothing to reuse, so any position can be read,
	 * including rows not laid out on screen.
	 */
	static View row(ListView l, int pos) {
		return l.getAdapter().getView(pos, null, l);
	}

	/** Scrolls the list to its end and lets its scroll listener see the footer. */
	static void scrollToEnd(ListView l) {
		// Adapter counts in these lists include the footer (20 goods give 21), so the last
		// position is the footer; the 50 ms idle lets the layout that applies the selection run.
		l.setSelection(l.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Robolectric raises no scroll-state changes by itself, so the listener is called by hand
		// with IDLE, as a finished fling would report.
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Runs the main looper for half a second: every answer to the requests sent so far arrives. */
	static void settle() {
		// The condition turns true only after 500 ms of wall-clock time, so the wait lasts that
		// long even if the lists look done earlier.
		long end = System.currentTimeMillis() + 500;
		until(() -> System.currentTimeMillis() > end);
	}

	// banners with dots and auto-scroll, grid, rows; each tap routes by dataType; "我要开店" needs login
	@Test
	public void homeShowsAndRoutesByDataType() {
		MainActivity main = open(MainActivity.class, new Intent());
		ListView home = (ListView) main.findViewById(R.id.list_sy);
		GridView grid = (GridView) main.findViewById(R.id.sygridView);
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		// The home list comes from a server answer, so nothing is tapped before its seven entries
		// are there.
		until(() -> home.getAdapter().getCount() == 7);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("我要开店", text(grid.getAdapter().getView(7, null, grid), R.id.text_sygridview));
		assertEquals(6, vp.getAdapter().getCount());
		// The banner pager advances by itself; reaching page 1 shows auto-scroll has run, and the
		// dots must then follow it.
		until(() -> vp.getCurrentItem() == 1);
		assertEquals(R.drawable.dot_focused, shadowOf(main.findViewById(R.id.v_dot1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(main.findViewById(R.id.v_dot0).getBackground()).getCreatedFromResId());
		// Dot 5 is checked right after the jump, with no wait in between.
		vp.setCurrentItem(5);
		assertEquals(R.drawable.dot_focused, shadowOf(main.findViewById(R.id.v_dot5).getBackground()).getCreatedFromResId());
		// cells and want are parallel: tapping cells[i] must start exactly want[i], e.g. cell 4
		// opens LBXiangQing with id 0 and type -1; cells 1 and 2 are not tapped.
		int[] cells = {0, 3, 4, 5, 6};
		String[] want = {"XiaoLieBiao id=1", "LBXiangQing id=11", "LBXiangQing id=0 type=-1", "LBXiangQing id=0 type=-2", "LBXiangQing id=0 type=-3"};
		for (int i = 0; i < cells.length; i++) {
			grid.performItemClick(null, cells[i], 0);
			assertEquals(want[i], next(main));
		}
		grid.performItemClick(null, 7, 0);
		assertEquals("请先登录", toast());
		assertNull(next(main));
		// Row 1 opens a goods detail and row 2 a keyword search; row 3 tapped as a whole starts
		// nothing.
		home.performItemClick(null, 1, 0);
		assertEquals("ShangPinXiangQing id=105", next(main));
		home.performItemClick(null, 2, 0);
		assertEquals("GoodsSearchActivity keyword=T恤", next(main));
		home.performItemClick(null, 3, 0);
		assertNull(next(main));
		// Row 3 is built fresh so its images can be clicked, each carrying its own goods id.
		View cat = row(home, 3);
		cat.findViewById(R.id.xinpin_img).performClick();
		assertEquals("ShangPinXiangQing id=102", next(main));
		cat.findViewById(R.id.xinpin3_img).performClick();
		assertEquals("ShangPinXiangQing id=109", next(main));
		// One expected start per banner page in page order; instantiateItem hands back each page's
		// view, so no swiping is needed.
		String[] banners = {"ShangPinXiangQing id=101", "LBXiangQing id=11", "XiaoLieBiao id=2", "GoodsSearchActivity keyword=茶",
				"NewsXinagQing code=1 id=1 type=-1", "ShangPinXiangQing id=108"};
		for (int i = 0; i < 6; i++) {
			((View) vp.getAdapter().instantiateItem(vp, i)).findViewById(R.id.image).performClick();
			assertEquals(banners[i], next(main));
		}
		main.findViewById(R.id.list_foot).performClick();
		assertEquals("News", next(main));
		main.findViewById(R.id.text_login).performClick();
		assertEquals("Login", next(main));
	}

	// logged in, the name replaces "登录" and opens ShouQuan; "我要开店" asks the server; log out
	@Test
	public void homeLoginNameOpenShopAndLogOut() {
		// Logging in before the screen opens lets the home tab start logged in.
		logIn("13800000003", "111111");
		MainActivity main = open(MainActivity.class, new Intent());
		GridView grid = (GridView) main.findViewById(R.id.sygridView);
		until(() -> grid.getAdapter().getCount() == 8);
		TextView login = (TextView) main.findViewById(R.id.text_login);
		View logout = main.findViewById(R.id.text_logout);
		assertEquals("陈三", login.getText().toString());
		assertEquals(View.VISIBLE, logout.getVisibility());
		// Logged in, the shop cell asks the server first, so the start arrives later; got is a
		// one-slot array because a lambda can only assign through an effectively final reference.
		grid.performItemClick(null, 7, 0);
		String[] got = new String[1];
		until(() -> (got[0] = next(main)) != null);
		assertEquals("OpeanShop title=我要开店", got[0]);
		login.performClick();
		assertEquals("ShouQuan", next(main));
		// Logging out resets the text, hides the logout view and empties the token, yet the phone
		// number stays under "username" in "userinfo".
		logout.performClick();
		assertEquals("登录", login.getText().toString());
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals("", token(main));
		assertEquals("13800000003", main.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", ""));
	}

	// the dealer level decides "我要开店" (top level: message; 月亮: upgrade) and the detail's price rows
	@Test
	public void dealerLevelRoutesOpenShopAndPriceRows() {
		// The first user is a top-level dealer and the second a moon-level one.
		String[][] users = {{"13800000004", "123456"}, {"13800000002", "654321"}};
		for (int u = 0; u < 2; u++) {
			logIn(users[u][0], users[u][1]);
			MainActivity main = open(MainActivity.class, new Intent());
			GridView grid = (GridView) main.findViewById(R.id.sygridView);
			until(() -> grid.getAdapter().getCount() == 8);
			grid.performItemClick(null, 7, 0);
			String[] got = new String[1];
			// top is a final copy the lambda can read; for the top dealer the wait ends on the
			// toast, for the other on a started screen.
			boolean top = u == 0;
			until(() -> top ? "您已经是最高等级".equals(toast()) : (got[0] = next(main)) != null);
			assertEquals(top ? null : "OpeanShop dealerLevel=moon title=我要升级", top ? next(main) : got[0]);
			// The member price row shows for both dealers, the sun row only for the moon dealer,
			// and the moon row for neither.
			View d = GoodsTest.detail("101").getWindow().getDecorView();
			assertEquals(View.VISIBLE, d.findViewById(R.id.layout_huiyuanjia).getVisibility());
			assertEquals(top ? View.GONE : View.VISIBLE, d.findViewById(R.id.layout_sun).getVisibility());
			assertEquals(View.GONE, d.findViewById(R.id.layout_moon).getVisibility());
		}
	}

	// a pending shop application answered after the user has left home opens no payment
	@Test
	public void openShopAnswerAfterLeavingHomeStartsNothing() throws Exception {
		((JSONObject) ReflectionHelpers.getField(server, "data")).getJSONArray("applications").put(new JSONObject()
				.put("id", "1").put("user", 3).put("type", 1).put("state", "1").put("out_trade_no", "A1").put("joinMoney", 10000));
		logIn("13800000003", "111111");
		// A controller instead of open lets the test drive pause, stop and destroy itself.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		GridView grid = (GridView) c.get().findViewById(R.id.sygridView);
		until(() -> grid.getAdapter().getCount() == 8);
		grid.performItemClick(null, 7, 0);
		CartOrderTest.started(OpeanShop.class);
		// The 300 ms sleep lets an answer still in flight return off the main thread, and idle()
		// then runs whatever it posted to the destroyed screen.
		c.pause().stop().destroy();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next(c.get()));
	}

	// categories tab → sub-categories → goods list
	@Test
	public void categoriesOpenSubCategoriesAndGoods() {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.layout_fenlei).performClick();
		GridView top = (GridView) main.findViewById(R.id.lbgridView);
		until(() -> top.getAdapter().getCount() == 3);
		assertEquals("家居", text(top.getAdapter().getView(2, null, top), R.id.text_shengxianguoshu));
		// Position 2 carries category id 3 as a long extra, and XiaoLieBiao is opened with that
		// same Intent.
		top.performItemClick(null, 2, 0);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(3L, i.getLongExtra("id", 0));
		XiaoLieBiao sub = open(XiaoLieBiao.class, i);
		GridView grid = (GridView) sub.findViewById(R.id.lbgridView);
		// The adapter is set only once the sub-categories arrive, so the wait is on its presence,
		// not a count.
		until(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("收纳", text(grid.getAdapter().getView(2, null, grid), R.id.text_shengxianguoshu));
		// A key other than back must leave the screen open; the back layout finishes it.
		sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(sub.isFinishing());
		grid.performItemClick(null, 1, 0);
		LBXiangQing goods = open(LBXiangQing.class, shadowOf(sub).getNextStartedActivity());
		ListView l = (ListView) goods.findViewById(R.id.listview_xiangqing);
		until(() -> l.getAdapter().getCount() == 3);
		assertEquals("记忆棉枕", text(row(l, 0), R.id.text_LBtext));
		assertEquals("不锈钢保温杯", text(row(l, 1), R.id.text_LBtext));
		sub.findViewById(R.id.relyout_back).performClick();
		assertTrue(sub.isFinishing());
	}

	// pages of 20, sort tabs, the sold-out mark, tap → detail (a tap on the footer opens nothing)
	@Test
	public void goodsListPagesSortsAndMarksSoldOut() throws Exception {
		Bundle b = new Bundle();
		b.putLong("id", 33);
		LBXiangQing a = open(LBXiangQing.class, new Intent().putExtras(b));
		ListView l = (ListView) a.findViewById(R.id.listview_xiangqing);
		// A first page holds 20 goods, so 21 counts them plus the footer, whose text says more is
		// loading.
		until(() -> l.getAdapter().getCount() == 21);
		assertEquals("加载中...", text(a, R.id.listview_foot_more));
		View first = row(l, 0);
		assertEquals("收纳盒1", text(first, R.id.text_LBtext));
		assertEquals("￥11", text(first, R.id.text_jiage));
		assertEquals("10人付款", text(first, R.id.text_fukuan));
		assertEquals(View.GONE, first.findViewById(R.id.text_LBimg).getVisibility());
		// The next page holds one good: 21 goods plus footer make 22, the footer reads all loaded,
		// and the 21st good (position 20) carries the sold-out mark.
		scrollToEnd(l);
		until(() -> l.getAdapter().getCount() == 22);
		assertEquals("已加载全部", text(a, R.id.listview_foot_more));
		assertEquals(View.VISIBLE, row(l, 20).findViewById(R.id.text_LBimg).getVisibility());
		// Each tap restarts at page one (21 entries) with top[i] first; a second tap on the same
		// tab flips the order, e.g. 收纳盒21 then 收纳盒1.
		int[] tabs = {R.id.layout_xiaoliang, R.id.layout_xiaoliang, R.id.layout_shaixuan, R.id.layout_shaixuan};
		String[] top = {"收纳盒21", "收纳盒1", "收纳盒1", "收纳盒21"};
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			until(() -> l.getAdapter().getCount() == 21);
			assertEquals(top[i], text(row(l, 0), R.id.text_LBtext));
		}
		// The text of the tab tapped last ends up disabled.
		assertFalse(a.findViewById(R.id.text_shaixuan).isEnabled());
		assertTrue(a.findViewById(R.id.text_xiaoliang).isEnabled());
		// Position 20 is the footer, since goods take positions 0 to 19; tapping it must start
		// nothing.
		l.performItemClick(l.getAdapter().getView(20, null, l), 20, 0);
		assertNull(next(a));
		l.performItemClick(null, 1, 0);
		assertEquals("ShangPinXiangQing id=220", next(a));
		// a sort tab tapped while the next page loads gets no rows of the old order
		scrollToEnd(l);
		a.findViewById(R.id.layout_xiaoliang).performClick();
		settle();
		assertEquals(21, l.getAdapter().getCount());
		assertEquals("收纳盒21", text(row(l, 0), R.id.text_LBtext));
		// a page that failed is asked for again by the next scroll
		down(() -> {
			// Inside down the page fails and the error toast shows; the scroll after it must fetch
			// the same page, taking the list from 21 to 22 with 收纳盒1 last.
			scrollToEnd(l);
			until(() -> "请求数据失败".equals(toast()));
		});
		scrollToEnd(l);
		until(() -> l.getAdapter().getCount() == 22);
		assertEquals("收纳盒1", text(row(l, 20), R.id.text_LBtext));
	}

	// search typed (empty keyword clears), paging, sort, tap → detail; keyword extra from home
	@Test
	public void searchTypedAndFromKeyword() {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.search).performClick();
		GoodsSearchActivity s = open(GoodsSearchActivity.class, shadowOf(main).getNextStartedActivity());
		ListView l = (ListView) s.findViewById(R.id.listview_xiangqing);
		EditText box = (EditText) s.findViewById(R.id.search_editer);
		// Setting text starts a search by itself; search pages hold 10 goods, so 11 means ten rows
		// plus footer.
		box.setText("收纳");
		until(() -> l.getAdapter().getCount() == 11);
		// Search prices carry one decimal, ￥11.0, where the category list shows ￥11.
		assertEquals("￥11.0", text(row(l, 0), R.id.text_jiage));
		// Two scrolls add pages of 10 and 1 (21, then 22); a third finds nothing more, only
		// changes the footer, and the count stays 22.
		for (int n : new int[] {21, 22}) {
			scrollToEnd(l);
			until(() -> l.getAdapter().getCount() == n);
		}
		scrollToEnd(l);
		until(() -> "已加载全部".equals(text(s, R.id.listview_foot_more)));
		assertEquals(22, l.getAdapter().getCount());
		s.findViewById(R.id.layout_xiaoliang).performClick();
		until(() -> l.getAdapter().getCount() == 11);
		assertEquals("收纳盒21", text(row(l, 0), R.id.text_LBtext));
		l.performItemClick(null, 0, 0);
		assertEquals("ShangPinXiangQing id=221", next(s));
		box.setText("纯棉 T恤");
		// Both the count and the first row are awaited, so an older answer still showing cannot
		// pass.
		until(() -> l.getAdapter().getCount() == 2 && "纯棉圆领T恤".equals(text(row(l, 0), R.id.text_LBtext)));
		box.setText("");
		// Clearing the box empties the list at once, with no wait: only the footer remains.
		assertEquals(1, l.getAdapter().getCount());
		GoodsSearchActivity k = open(GoodsSearchActivity.class, new Intent().putExtra("keyword", "T恤"));
		ListView kl = (ListView) k.findViewById(R.id.listview_xiangqing);
		until(() -> kl.getAdapter().getCount() == 3);
		// Even after settle the footer still reads loading with two rows; it turns to all loaded
		// only after a scroll asks for more.
		settle();
		assertEquals("加载中...", text(k, R.id.listview_foot_more));
		scrollToEnd(kl);
		until(() -> "已加载全部".equals(text(k, R.id.listview_foot_more)));
		assertEquals(3, kl.getAdapter().getCount());
		assertEquals("T恤", text(k, R.id.search_editer));
		assertFalse(k.findViewById(R.id.search_editer).isFocusable());
		assertEquals("纯棉圆领T恤", text(row(kl, 0), R.id.text_LBtext));
		assertEquals("连帽卫衣", text(row(kl, 1), R.id.text_LBtext));
	}

	// a start without keyword sorts; an older word's answer is dropped; a failed page is asked for again
	@Test
	public void searchWithoutKeywordStaleAnswerAndFailedPage() throws Exception {
		// Started without a keyword, the screen takes a sort choice before any word is typed, and
		// that order holds for the search that follows.
		GoodsSearchActivity s = open(GoodsSearchActivity.class, new Intent().putExtra("from", "home"));
		s.findViewById(R.id.layout_xiaoliang).performClick();
		ListView l = (ListView) s.findViewById(R.id.listview_xiangqing);
		EditText box = (EditText) s.findViewById(R.id.search_editer);
		box.setText("收");
		// Two words set back to back send two searches; settle and the count check after it show
		// only the later word's answer is kept.
		box.setText("收纳");
		until(() -> l.getAdapter().getCount() == 11);
		settle();
		assertEquals(11, l.getAdapter().getCount());
		assertEquals("收纳盒21", text(row(l, 0), R.id.text_LBtext));
		down(() -> {
			scrollToEnd(l);
			// This screen's failure toast differs from the goods list's.
			until(() -> "请求失败".equals(toast()));
		});
		scrollToEnd(l);
		until(() -> l.getAdapter().getCount() == 21);
		// settle after the retry shows the page was added once: 21 entries, not more.
		settle();
		assertEquals(21, l.getAdapter().getCount());
	}
}
