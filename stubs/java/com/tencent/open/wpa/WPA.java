// Stand-in for the Tencent Open SDK WPA: no QQ client is here, so a conversation answers an error code.
package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class WPA {
	private static final int ERROR_NO_CLIENT = -1;

	public WPA(Context context, QQToken token) {
	}

	public int startWPAConversation(Activity activity, String uin, String message) {
		return ERROR_NO_CLIENT;
	}
}
