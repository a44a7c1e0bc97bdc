// Stand-in for the Tencent Open SDK QQToken: holds the app id.
package com.tencent.connect.auth;

public class QQToken {
	public final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
