// Plain stand-in for a ShareSDK platform: the sharing service is outside the app, so share()
// reports back through the listener with onComplete, as the service does once the person has
// shared. Written from the callers, only called members.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;
	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	/** The fields of a share, which only the sharing service (not here) would read. */
	public static class ShareParams {
		public void setShareType(int shareType) {
		}

		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setUrl(String url) {
		}

		public void setComment(String comment) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}
	}
}
