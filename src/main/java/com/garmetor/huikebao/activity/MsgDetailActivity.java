/*
 * Shows a system message page whose address carries the "type" extra, and keeps the "title" extra
 * as the heading by ignoring page titles.
 */
package com.garmetor.huikebao.activity;

import com.garmetor.huikebao.utils.Constant;

/**
 * 系统消息详情：extra title 为标题，type 为消息类型
 */
public class MsgDetailActivity extends HtmlShowActivity {

	@Override
	protected String getUrl() {
		return Constant.getNoticeDetails() + "?type=" + getIntent().getStringExtra("type");
	}

	@Override
	protected void setTitle() {
		super.setTitle();
		txt_title.setText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void showPageTitle(String title) {
		// 标题保持消息的标题
	}
}
