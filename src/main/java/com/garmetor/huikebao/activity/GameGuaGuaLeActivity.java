/*
 * Opens the scratch-card page in the inherited web view, with the stored user id and token (each
 * "1111" if absent) as query parameters.
 */
package com.garmetor.huikebao.activity;

import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.SPUtil;

/**
 * 刮刮乐游戏网页
 */
public class GameGuaGuaLeActivity extends HtmlShowActivity {

	@Override
	protected String getUrl() {
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		return Constant.PARENT_URL + "/app/guaguale.jspx?user_id=" + id + "&token=" + token;
	}
}
