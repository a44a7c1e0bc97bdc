package me.melretro.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 规格选择里不滚动、显示全部内容的 GridView
 */
public class SkuGridview extends MyGridview {

	public SkuGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
