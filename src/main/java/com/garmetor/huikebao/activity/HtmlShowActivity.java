/*
 * Base web screen: getUrl supplies the address, the HTML_URL extra by default, and subclasses
 * override it or showPageTitle. setTitle must run before findId, because findId passes txt_title's
 * current text to NormalMyWebView. Page titles then update both txt_title and NormalMyWebView,
 * JavaScript is enabled, and the progress bar follows loading until 100.
 */
package com.garmetor.huikebao.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.view.NormalMyWebView;

/**
 * 网页显示：extra HTML_URL 为地址，imgUrl（可选）供分享用，bean（可选）供页面打开地图用
 */
public class HtmlShowActivity extends BaseActivity {
	/**
	 * Protected so subclasses can set their own heading; assigned in setTitle.
	 */
	protected TextView txt_title;
	private ProgressBar progress;
	private NormalMyWebView normalMyWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_show);
		setTitle();
		findId();
	}

	/**
	 * 要显示的网页地址
	 */
	protected String getUrl() {
		return getIntent().getStringExtra("HTML_URL");
	}

	/**
	 * 网页标题到达时显示为标题
	 */
	protected void showPageTitle(String title) {
		txt_title.setText(title);
		normalMyWebView.setMyTitle(title);
	}

	@Override
	protected void findId() {
		// getUrl is called once, while onCreate runs, so an override must be able to build the
		// address by then.
		String urlStr = getUrl();
		WebView webview = (WebView) findViewById(R.id.webview);
		progress = (ProgressBar) findViewById(R.id.progress);
		// The initial title is whatever setTitle left in txt_title, empty unless a subclass set
		// one; imgUrl may be absent.
		normalMyWebView = new NormalMyWebView(this, txt_title.getText().toString(), urlStr,
				getIntent().getStringExtra("imgUrl"));
		webview.setWebViewClient(normalMyWebView);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				showPageTitle(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progress.setProgress(newProgress);
				// The bar is hidden at 100, and nothing here shows it again for later loads.
				if (newProgress == 100) {
					progress.setVisibility(View.INVISIBLE);
				}
			}
		});
		WebSettings webSettings = webview.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webview.loadUrl(urlStr);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
