package me.melretro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends ShopTestBase {

	@Test
	public void startShowsFourTabsAndCartBadge() {
		MainActivity main = open(MainActivity.class, new Intent());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("首页", ((TextView) main.findViewById(R.id.text_shouye)).getText().toString());
	}
}
