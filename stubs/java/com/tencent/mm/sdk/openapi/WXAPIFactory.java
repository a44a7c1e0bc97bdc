// Stand-in for the WeChat SDK WXAPIFactory: registration succeeds; nothing is sent anywhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return id -> true;
	}
}
