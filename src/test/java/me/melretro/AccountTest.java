package me.melretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import javax.imageio.ImageIO;

import me.melretro.Activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends ShopTestBase {

	static View v(Activity a, int id) {
		return a.findViewById(id);
	}

	static void click(Activity a, int id) {
		v(a, id).performClick();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static Bitmap bitmap(ImageView i) {
		return i.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) i.getDrawable()).getBitmap() : null;
	}

	/** Size of the picture shown: the server's are 64x64, the placeholder 8x8. */
	static String size(Activity a, int id) {
		Bitmap b = bitmap((ImageView) v(a, id));
		return b == null ? "" : b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void loginRemembersAndReturns() {
		Login login = open(Login.class, new Intent().putExtra("code", 3));
		click(login, R.id.remember);
		type(login, R.id.edit_username, "13800000001");
		type(login, R.id.edit_password, "12345");
		click(login, R.id.btn_denglu);
		until(() -> "用户名或密码错误".equals(toast()));
		type(login, R.id.edit_password, "123456");
		click(login, R.id.btn_denglu);
		until(() -> !token(login).isEmpty());
		SharedPreferences p = prefs();
		assertEquals("123456", p.getString("password", ""));
		assertEquals("Kx7Qp2", p.getString("key", ""));
		assertEquals("张三", p.getString("show_name", ""));
		assertEquals("13800000001", p.getString("mobile", ""));
		assertEquals("1", p.getString("id", ""));
		assertEquals(4, next(login, MainActivity.class).getIntExtra("id", 0));
		assertTrue(login.isFinishing());
		// from a caller (code 0): remembered fields prefilled, the session wiped on opening
		Login again = open(Login.class, new Intent());
		assertEquals("", token(again));
		assertEquals("123456", text(again, R.id.edit_password));
		click(again, R.id.remember);
		click(again, R.id.btn_denglu);
		until(() -> !token(again).isEmpty());
		// not remembered: the password is not kept
		assertEquals("", prefs().getString("password", null));
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
		Login third = open(Login.class, new Intent());
		assertEquals("13800000001", text(third, R.id.edit_username));
		assertEquals("", text(third, R.id.edit_password));
	}

	@Test
	public void logoutFromHomeClearsSession() {
		RuntimeEnvironment.getApplication().getSharedPreferences("remember", Context.MODE_PRIVATE).edit().putString("remember", "1").commit();
		logIn("13800000002", "654321");
		MainActivity main = open(MainActivity.class, new Intent());
		assertEquals("李四", text(main, R.id.text_login));
		assertEquals(View.VISIBLE, v(main, R.id.text_logout).getVisibility());
		click(main, R.id.text_logout);
		SharedPreferences p = prefs();
		for (String k : "token key sitUrl name summary nick_name show_name mobile avator id".split(" "))
			assertEquals("", p.getString(k, null));
		assertEquals("13800000002", p.getString("username", ""));
		assertEquals("654321", p.getString("password", ""));
		assertEquals("登录", text(main, R.id.text_login));
		assertEquals(View.GONE, v(main, R.id.text_logout).getVisibility());
		click(main, R.id.layout_my);
		until(() -> main.isFinishing());
		assertEquals(3, next(main, Login.class).getIntExtra("code", 0));
	}

	@Test
	public void recoverPasswordBySms() {
		Login login = open(Login.class, new Intent());
		type(login, R.id.edit_username, "");
		click(login, R.id.text_zhaohui);
		assertEquals("请输入手机号", toast());
		type(login, R.id.edit_username, "13800000003");
		click(login, R.id.text_zhaohui);
		Config.apiUrl = "http://127.0.0.1:1"; // the key request fails
		ZhaoHui z = open(ZhaoHui.class, next(login, ZhaoHui.class));
		until(() -> "请求数据失败".equals(toast()));
		Config.apiUrl = server.url();
		assertEquals("手机号码：13800000003", text(z, R.id.text_phonenumber));
		click(z, R.id.btn_code);
		until(() -> text(z, R.id.btn_code).endsWith("s后重新获取"));
		assertTrue(!v(z, R.id.btn_code).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals("重新验证", text(z, R.id.btn_code));
		type(z, R.id.edit_phonenumber, server.lastCode("13800000003"));
		type(z, R.id.edit_newpassword, "abc789");
		type(z, R.id.edit_newpassword2, "abc788");
		click(z, R.id.btn_queren);
		assertEquals("新密码不一致", toast());
		type(z, R.id.edit_newpassword2, "abc789");
		click(z, R.id.btn_queren);
		// without the key nothing is sent; the key is asked for again
		assertEquals("请求数据失败", toast());
		until(() -> ReflectionHelpers.getField(z, "key") != null);
		click(z, R.id.btn_queren);
		until(() -> "设置成功".equals(toast()));
		assertTrue(z.isFinishing());
		logIn("13800000003", "abc789");
	}

	@Test
	public void mineTabShowsAccountAndOpensEntries() throws Exception {
		logIn("13800000001", "123456");
		MainActivity main = open(MainActivity.class, new Intent().putExtra("id", 4));
		until(() -> text(main, R.id.text_name).equals("张三") && size(main, R.id.img_my).equals("64x64"));
		assertEquals("￥1000.00", text(main, R.id.text_money));
		assertEquals("星星", text(main, R.id.text_grade));
		assertEquals(R.drawable.star, shadowOf(((ImageView) v(main, R.id.img_sun)).getDrawable()).getCreatedFromResId());
		assertEquals("团队人数：7", text(main, R.id.text_team));
		Object[][] entries = { { R.id.back, MyAccount.class, null }, { R.id.img_my, MyAccount.class, null },
				{ R.id.text_team, MyTeam.class, null }, { R.id.layout_buyer, Buyer.class, "我是买家" },
				{ R.id.layout_maijia, Buyer2.class, "我是卖家" }, { R.id.layout_yue, MyMoney.class, "钱包" },
				{ R.id.layout_dingdan, MyMoney.class, "订单" }, { R.id.layout_fenxiaoshang, MyMoney.class, "分销商" },
				{ R.id.chongzhi, ChongZhi.class, null }, { R.id.relyout_collection, MyCollection.class, null },
				{ R.id.text_name, ShouQuan.class, null } };
		for (Object[] e : entries) {
			click(main, (Integer) e[0]);
			assertEquals(e[2], next(main, (Class<?>) e[1]).getStringExtra("name"));
		}
		click(main, R.id.relyout_collection2);
		Intent shop = next(main, OpeanShop.class);
		assertEquals("我要升级", shop.getStringExtra("title"));
		assertEquals("start", shop.getStringExtra("dealerLevel"));
		int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		click(main, R.id.layout_tixian);
		if (w > 0 && w < 6) next(main, PresentApplication.class);
		else assertEquals("提现时间 ：周一上午9：00 至 周五下午14：00", toast());
		View again = OrderListTest.rebuild(main, ReflectionHelpers.getField(main, "MyFragment"));
		until(() -> text(again, R.id.text_name).equals("张三"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
	}

	@Test
	public void myAccountShowsProfile() {
		logIn("13800000001", "123456");
		MyAccount a = open(MyAccount.class, new Intent());
		until(() -> size(a, R.id.img_touxiang).equals("64x64"));
		String[] shown = { text(a, R.id.text_username), text(a, R.id.text__nicheng), text(a, R.id.text_number),
				text(a, R.id.text_youxiang), text(a, R.id.text__xingbie), text(a, R.id.text_QQ), text(a, R.id.text_weixin) };
		assertEquals("[张三, 张三, 13800000001, user1@example.com, 男, 10001, zhangsan_wx]", java.util.Arrays.toString(shown));
	}

	public static class Album extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri u) {
			return "image/*";
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void avatarFromAlbumScaledAndUploaded() throws Exception {
		Robolectric.setupContentProvider(Album.class, "media");
		File dir = new File(System.getProperty("java.io.tmpdir"), "album" + System.nanoTime());
		dir.mkdirs();
		// a large square photo with an upper-case "jpeg" name
		File pic = new File(dir, "me.JPEG");
		ImageIO.write(new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", pic);
		logIn("13800000002", "654321");
		MyAccount a = open(MyAccount.class, new Intent());
		until(() -> text(a, R.id.text_number).equals("13800000002"));
		click(a, R.id.img_touxiang);
		PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		chooser.getContentView().findViewById(R.id.btn_quxiao).performClick();
		assertFalse(chooser.isShowing() || a.isFinishing());
		click(a, R.id.img_touxiang);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.btn_xiangcexuanze).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Intent data = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		Album.path = new File(dir, "me.gif").getPath();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Album.path = pic.getPath();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
		Bitmap local = bitmap((ImageView) v(a, R.id.img_touxiang));
		assertEquals(500, local.getWidth());
		until(() -> bitmap((ImageView) v(a, R.id.img_touxiang)) != local && size(a, R.id.img_touxiang).equals("500x500"));
		MyAccount again = open(MyAccount.class, new Intent());
		until(() -> size(again, R.id.img_touxiang).equals("500x500"));
	}
}
