/*
 * Opens the main screen against the test server, waits for the home list to fill, draws the whole
 * window into a bitmap saved as a PNG, then prints the text of every visible text view in
 * view-tree order.
 */
package me.melretro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): the app's first screen against the stand-in server, as a PNG and its text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		ListView home = (ListView) main.findViewById(R.id.list_sy);
		// Idles the main looper until the home list holds more than two rows, since rows fed by
		// the server's answers are delivered only when posted work is handled; fails after ten
		// seconds.
		until(() -> home.getAdapter() != null && home.getAdapter().getCount() > 2);
		View root = main.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start-screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Screen saved as target/start-screen.png; visible text:");
		print(root);
	}

	private static void print(View v) {
		// Returns on a hidden or fully off-screen view, which also skips its whole subtree, so
		// only drawn text gets printed.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
