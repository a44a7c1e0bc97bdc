/*
 * Checks that each activity in the app manifest can be built and shown without throwing. The
 * activity list comes from the package manager. Each activity is launched with the extras kept
 * under its simple class name, built from key/value string pairs by extras. The test passes when
 * every launched window's decor view has at least one child view.
 */
package me.melretro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest opens with the extras its openers pass: no missing layout, view, resource or class. */
public class AllActivitiesTest extends ShopTestBase {

	/**
	 * Reads kv as alternating keys and values and stores each pair as a String extra, so ("id",
	 * "1") becomes id=1. An odd-length list fails with an index error when it reads kv[i + 1].
	 */
	private static Bundle extras(String... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
		return b;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyActivityOpens() throws Exception {
		// The map is keyed by the simple class name, which is what the loop looks up. An activity
		// with no entry starts with an empty Intent.
		Map<String, Bundle> given = new HashMap<String, Bundle>();
		given.put("GoodsSkuActivity", extras("goods", "{}", "userDealerLevel", "0"));
		given.put("KdWebViewActivity", extras("code", "YT0000000001"));
		given.put("AfterSale", extras("id", "1"));
		given.put("Buyer", extras("name", "我是买家"));
		given.put("Buyer2", extras("name", "我是卖家"));
		given.put("GoEvaluation", extras("imgurl", Config.apiUrl + "/resources/a.png", "orderItems_id", "1"));
		given.put("LBXiangQing", extras("id", "1"));
		given.put("XiaoLieBiao", extras("id", "1"));
		given.put("ShangPinXiangQing", extras("id", "101"));
		given.put("PingJia", extras("id", "101"));
		given.put("MyMoney", extras("name", "钱包"));
		given.put("NewsXinagQing", extras("id", "1", "code", "1"));
		given.put("OpeanShop", extras("title", "我要开店", "isStudent", "false"));
		given.put("OpeanShop2", extras("domain_1", "a", "domain_2", "b", "domain_3", "c", "type", "7", "imgUrls", ""));
		given.put("QueRenDingDan", extras("goods_id", "102", "specification", "31", "num", "1", "sku", ""));
		given.put("ReviseMyaccount", extras("name", "真实姓名"));
		given.put("ReviseSex", extras("name", "性别"));
		given.put("RevsicPhoneNumber", extras("titlename", "修改手机号", "mobilePhone", "13800000001", "email", "", "names", "手机号"));
		given.put("RevisePhoneNumberCode", extras("titlename", "修改手机号", "name", "手机号", "mobilePhone", "13800000001", "names", "手机号"));
		given.put("ShopInformation", extras("domain", Config.apiUrl + "/shop/shop0001"));
		given.put("ZhaoHui", extras("username", "13800000001"));
		given.put("ZhiFuFangShi", extras("orderCode", "PO1", "totalPrice", "￥10.00"));
		given.put("NewDiZhi", extras("name", "", "number", "", "dizhi", "", "xiangxidizhi", "", "id", ""));
		given.put("PayResultActivity", extras("totalPrice", "￥10.00"));
		given.put("PaymentActivity", extras("com.pingplusplus.android.PaymentActivity.CHARGE", "{}"));
		// GET_ACTIVITIES is required here: without that flag the activities array is not filled
		// in.
		ActivityInfo[] all = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("me.melretro", PackageManager.GET_ACTIVITIES).activities;
		// Requiring more than 40 entries stops the loop from passing with nothing checked if the
		// manifest lookup returns few or no activities.
		assertTrue(all.length > 40);
		for (ActivityInfo info : all) {
			// Class.forName throws for any manifest entry whose class cannot be loaded, so such an
			// entry fails the test.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(info.name);
			Intent intent = new Intent();
			Bundle b = given.get(c.getSimpleName());
			if (b != null) intent.putExtras(b);
			// DZGuanLi is given an int extra instead of a map entry, because extras only stores
			// String values.
			if (c.getSimpleName().equals("DZGuanLi")) intent.putExtra("code", 1);
			// setup() takes the activity through create, start and resume to visible, so lifecycle
			// crashes show up on this line.
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			// Using the class name as the assertion message tells you which activity came up with
			// an empty window.
			assertTrue(info.name, ((ViewGroup) a.getWindow().getDecorView()).getChildCount() > 0);
		}
	}
}
