// Plain stand-in for ShareSDK's WechatMoments platform: its name and share fields. Written from the
// callers, only called members.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
