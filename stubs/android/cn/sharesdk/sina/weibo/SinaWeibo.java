// Plain stand-in for ShareSDK's SinaWeibo platform: its name and share fields. Written from the
// callers, only called members.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
