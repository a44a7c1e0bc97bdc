/*
 * Checks MainActivity as the app's four-tab host: which tab is shown and coloured, the cart badge
 * read from the local database, tab choice from an id extra at start and on a new Intent, leaving
 * by a double back press, and the update offer when the server reports a newer version. Tests wait
 * on server answers with until or settle.
 */
package me.melretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import me.melretro.Activity.ShangPinXiangQing;
import me.melretro.beans.ShopCart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ShopTestBase {
	/**
	 * Packed ARGB text colours compared with getCurrentTextColor: RED on the selected tab's label,
	 * GRAY on the rest.
	 */
	static final int RED = 0xccd8017e, GRAY = 0xcc90a4ae;

	static int colour(MainActivity m, int id) {
		return ((TextView) m.findViewById(id)).getCurrentTextColor();
	}

	// four tabs, badge from the stored cart rows, WeChat registered, same version: no update dialog
	@Test
	public void startShowsFourTabsAndCartBadge() throws Exception {
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
		// Two cart rows with different ids are saved through DbUtils before start, and the badge
		// must show their count, 2.
		for (String id : new String[] {"103_", "101_11,21"}) {
			ShopCart c = new ShopCart();
			c.setId(id);
			c.setContent("{}");
			db.save(c);
		}
		// Clearing Config.api first shows that startup sets it again.
		Config.api = null;
		MainActivity main = open(MainActivity.class, new Intent());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("首页", ((TextView) main.findViewById(R.id.text_shouye)).getText().toString());
		assertEquals(RED, colour(main, R.id.text_shouye));
		assertEquals(GRAY, colour(main, R.id.text_gouwuche));
		assertEquals("2", main.badge.getText().toString());
		assertNotNull(Config.api);
		ListView home = (ListView) main.findViewById(R.id.list_sy);
		until(() -> home.getAdapter().getCount() > 2);
		// One second lets the version check answer; with the same version no dialog may exist.
		settle(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// tap, swipe, the id extra in onCreate and onNewIntent (detail's "go to cart"; none = home)
	@Test
	public void tabsFollowTapSwipeAndIdExtra() {
		logIn("13800000001", "123456");
		// The id extra 4 must land on pager item 3, the fourth tab.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", 4)).setup();
		MainActivity main = c.get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(RED, colour(main, R.id.text_my));
		main.findViewById(R.id.layout_fenlei).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(RED, colour(main, R.id.text_fenlei));
		assertEquals(GRAY, colour(main, R.id.text_my));
		pager.setCurrentItem(0, true);
		assertEquals(RED, colour(main, R.id.text_shouye));
		assertEquals(GRAY, colour(main, R.id.text_fenlei));
		ShangPinXiangQing d = open(ShangPinXiangQing.class, new Intent().putExtra("id", "101"));
		d.findViewById(R.id.shopCart).performClick();
		// The detail's cart button starts MainActivity; delivering that Intent through newIntent
		// moves the open screen to item 2.
		c.newIntent(shadowOf(d).getNextStartedActivity());
		assertEquals(2, pager.getCurrentItem());
		assertEquals(RED, colour(main, R.id.text_gouwuche));
		c.newIntent(new Intent(main, MainActivity.class));
		assertEquals(0, pager.getCurrentItem());
		assertFalse(main.isFinishing());
	}

	// back once toasts; a second press after 2 s only toasts again; a press within 2 s leaves
	@Test
	public void backTwiceLeaves() {
		MainActivity main = open(MainActivity.class, new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toast());
		// 2.1 s lets the 2 s window lapse, so the next press counts as a first one and toasts
		// again.
		settle(2100);
		main.dispatchKeyEvent(back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// The third press falls within 2 s and calls System.exit(0); this manager turns the exit
		// into an exception so the test JVM keeps running, and allows every other check, including
		// removing it in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// finish must run before the exit call, since nothing after a thrown exit runs.
		assertTrue(main.isFinishing());
	}

	// a newer version on the server offers the download; taking it fetches the apk and opens the installer
	@Test
	public void newerVersionOffersDownload() throws Exception {
		// A version above the app's makes startup show the dialog, with the version name and the
		// notes on the next line.
		server.setVersion(2, "2.0");
		MainActivity main = open(MainActivity.class, new Intent());
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2.0\n修复已知问题", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] got = new Intent[1];
		// The installer Intent comes only once the file is written, so the test waits for it.
		until(() -> (got[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, got[0].getAction());
		assertEquals("application/vnd.android.package-archive", got[0].getType());
		assertEquals("stand-in apk", new String(Files.readAllBytes(new File(got[0].getData().getPath()).toPath()), "UTF-8"));
	}

	/** Lets answers still on their way arrive. */
	static void settle(long ms) {
		// Same wall-clock wait as in HomeCatalogueTest, with the length given by the caller.
		long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() > end);
	}
}
