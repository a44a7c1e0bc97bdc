// Stand-in for the WeChat SDK IWXAPI: only app registration is called.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
