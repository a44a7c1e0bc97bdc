// Stand-in for Umeng social ShareAction: open() shows a dialog listing the display list and hands
// the pick to the ShareBoardlistener; share() reports an error, as no WeChat or QQ client is here.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] displayList = {};
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	/**
	 * The listeners are dropped; Umeng reports share results to them.
	 */
	public ShareAction setListenerList(UMShareListener... listeners) {
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * This and the other with* setters drop their argument; Umeng keeps it as the share content.
	 */
	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < names.length; i++) names[i] = displayList[i].showWord;
		new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
			if (boardListener != null) boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
		}).show();
	}

	public void share() {
		if (callback != null)
			new Handler(Looper.getMainLooper()).post(() -> callback.onError(platform, new Throwable("no client")));
	}
}
