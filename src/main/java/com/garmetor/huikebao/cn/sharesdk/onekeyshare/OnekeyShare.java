/*
 * Holds share fields set through the setters and, on show, opens a dialog listing five platforms.
 * Picking a row builds share parameters from whatever the fields hold at that moment and shares
 * them through the chosen ShareSDK platform. The setters may be called in any order before the
 * pick, because share reads the fields only when a row is tapped.
 */
package com.garmetor.huikebao.cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Collects the share fields; show lets the person pick one platform from a list and shares the
 * fields there as a web page. The platform reports the outcome to the callback.
 */
public class OnekeyShare {
	/**
	 * Index i of this array labels the platform at index i of PLATFORM_NAMES. Both arrays must
	 * keep the same order and length, since the tapped row index is used to pick from the second.
	 */
	private static final String[] PLATFORM_LABELS = {"微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博"};
	private static final String[] PLATFORM_NAMES = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};

	/**
	 * A field that was never set stays null and is handed to the share parameters as null.
	 */
	private String title, titleUrl, text, imageUrl, url, comment, site, siteUrl;
	private PlatformActionListener callback;

	/**
	 * Single sign-on is never used here, so there is nothing to turn off.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Builds a new dialog on each call. The cancel button has no listener, so it only closes the
	 * dialog.
	 */
	public void show(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("分享到")
				.setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row, so row 2 picks the third name, QQ.NAME.
						share(PLATFORM_NAMES[which]);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Copies all eight fields into new parameters on every call, so setter calls made later affect
	 * only later shares.
	 */
	private void share(String name) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(4);// 网页
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setUrl(url);
		sp.setComment(comment);
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);
		Platform platform = ShareSDK.getPlatform(name);
		// The listener is attached right before share so that this share's outcome goes to the
		// current callback.
		platform.setPlatformActionListener(callback);
		platform.share(sp);
	}
}
