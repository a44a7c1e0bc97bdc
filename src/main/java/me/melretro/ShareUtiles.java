/*
 * Shares a link and text through the Umeng share board. getInstance keeps one shared object but
 * overwrites its context and the static link and text on every call, so share() uses the values
 * from the latest call. share() opens the board, and picking a platform builds a second
 * ShareAction that sends the title, launcher icon, text and link. Both actions report through one
 * listener that toasts the outcome.
 */
package me.melretro;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Opens the share board for WeChat, QQ and Qzone with the link and text it is given.
 */
public class ShareUtiles {

	private static ShareUtiles mInstance ;

	private Context mContext ;


	private static String targetUrl;

	private static String shareText;

	/**
	 * Platforms offered on the board, in display order.
	 */
	private final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
			SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE};
	private ShareUtiles(String targetUrl,String shareText){
		ShareUtiles.targetUrl = targetUrl ;
		ShareUtiles.shareText = shareText ;
	}

	/**
	 * The single instance takes the context, link and text of every call.
	 */
	public static ShareUtiles getInstance(Context mContext,String targetUrl,String shareText){
		if(mInstance == null){
			mInstance = new ShareUtiles(targetUrl, shareText);
		}
		mInstance.mContext = mContext ;
		ShareUtiles.targetUrl = targetUrl ;
		ShareUtiles.shareText = shareText ;
		return mInstance ;
	}

	/**
	 * mContext must be an Activity, or the cast throws ClassCastException.
	 */
	public void share(){
		new ShareAction((Activity) mContext).setDisplayList( displaylist )
				.setListenerList(mUMShareListener,mUMShareListener)
				.setShareboardclickCallback(shareBoardlistener)
				.open();
	}
	/**
	 * Toasts the platform name with a success, failure or cancel message, using the latest
	 * context.
	 */
	private UMShareListener mUMShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(mContext,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(mContext,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(mContext,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}

	};

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener(){
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
			// Reads the static link and text when a platform is picked, not when the board opened,
			// so a getInstance call in between changes what is sent.
			new ShareAction((Activity)mContext).setPlatform(media) //传入平台
					.setCallback(mUMShareListener)//回调监听器
					.withTitle("示例小店")//标题
					.withMedia(new UMImage(mContext, BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_launcher)))
					.withText(shareText)
					.withTargetUrl(targetUrl)
					.share();
		}
	};
}
