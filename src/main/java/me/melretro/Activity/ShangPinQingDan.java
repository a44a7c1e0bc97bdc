/*
 * Shows the activity_shangpinqingdan layout and nothing else: no listeners, extras or requests.
 */
package me.melretro.Activity;

import android.app.Activity;
import android.os.Bundle;

import me.melretro.R;

public class ShangPinQingDan extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangpinqingdan);
	}
}
