package me.melretro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import me.melretro.Activity.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** Each test gets its own stand-in server, on a free loopback port, with the seed data. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected ShopServer server;

	@Before
	public void startServer() {
		server = ShopServer.start(0);
		Config.apiUrl = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs r while the server is down (requests fail; the lists' 100 ms cache has run out), then
	 * starts it again on the same port with its data and log-ins.
	 */
	protected void down(Runnable r) throws InterruptedException {
		ShopServer old = server;
		old.stop();
		Thread.sleep(150);
		r.run();
		server = ShopServer.start(Integer.parseInt(old.url().replaceAll(".*:", "")));
		for (String f : new String[] {"data", "tokens"}) ReflectionHelpers.setField(server, f, ReflectionHelpers.getField(old, f));
	}

	/** Runs the main looper until cond holds: the server's answers arrive from worker threads. */
	protected static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String token(Context c) {
		return c.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("token", "");
	}

	/** Logs in the way a user does, on the Login screen. */
	protected static void logIn(String phone, String password) {
		Login login = open(Login.class, new Intent());
		((EditText) login.findViewById(R.id.edit_username)).setText(phone);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		((Button) login.findViewById(R.id.btn_denglu)).performClick();
		until(() -> !token(login).isEmpty());
	}
}
