// Stand-in for Umeng social SHARE_MEDIA: the platforms the share board lists.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), QQ("QQ"), QZONE("QQ空间");

	public final String showWord;

	SHARE_MEDIA(String showWord) {
		this.showWord = showWord;
	}
}
