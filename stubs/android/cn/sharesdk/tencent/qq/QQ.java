// Plain stand-in for ShareSDK's QQ platform: its name and share fields. Written from the
// callers, only called members.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {
	public static final String NAME = "QQ";

	public static class ShareParams extends Platform.ShareParams {
	}
}
