/*
 * Opens the turntable game page in the inherited web view, appending the stored user id, token and
 * the score extra to the address.
 */
package com.garmetor.huikebao.activity;

import android.content.Context;
import android.content.Intent;

import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.SPUtil;

/**
 * 转盘游戏网页
 */
public class GameTurnableActivity extends HtmlShowActivity {

	/**
	 * Start the screen through this method so the "score" extra that getUrl reads is set.
	 */
	public static void startGameTurnableActivity(Context context, String score) {
		Intent intent = new Intent(context, GameTurnableActivity.class);
		intent.putExtra("score", score);
		context.startActivity(intent);
	}

	@Override
	protected String getUrl() {
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
		String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
		return Constant.getPlayTurntableIntegration() + "?user_id=" + id + "&token=" + token
				+ "&score=" + getIntent().getStringExtra("score");
	}
}
