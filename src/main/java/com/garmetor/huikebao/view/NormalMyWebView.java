package com.garmetor.huikebao.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.activity.IntegrateActivity;
import com.garmetor.huikebao.activity.LoginActivity;
import com.garmetor.huikebao.activity.MapActivity;
import com.garmetor.huikebao.cn.sharesdk.onekeyshare.OnekeyShare;
import com.garmetor.huikebao.model.ShopInfoDetailBean;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.CustomDialog;
import com.garmetor.huikebao.utils.PayUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalMyWebView extends WebViewClient{
	/**
	 * Id of the item being shared. The share branches of shouldOverrideUrlLoading write it, and
	 * commitData reads it later when a share completes, so it holds the value from the most recent
	 * share link.
	 */
	private String mId;
	private Context mContext;
	
	private String TAG=this.getClass().getSimpleName();
	private String title,imgUrl;
	private String mUrl;
	
	public NormalMyWebView(Context context,String title,String url,String imgUrl) {
		this.mContext=context;
		this.mUrl=url;
		this.title=title;
		this.imgUrl= imgUrl;
	}
	
	/**
	 * Replaces the title used by shares started after this call.
	 */
	public void setMyTitle(String title){
		this.title=title;
	}
	
	/**
	 * Returns true for every URL, so the WebView never navigates by itself: ordinary links are
	 * loaded explicitly with view.loadUrl, and the pseudo-URLs are consumed. A null URL is
	 * swallowed and nothing is loaded.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(url != null){
			Log.d(TAG,"--->shouldOverrideUrlLoading--->");

			// Exact match only: the server message is part of the URL, so any change in its text
			// falls through to the last branch, which loads the URL.
			if(url.equals("http://error?type=loginAgain&msg=您的账号已在另外一台设备上登录")){
				
				Toast.makeText(mContext, "您的账号已在另外一台设备上登录", Toast.LENGTH_LONG).show();
				
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}else if(url.contains("http://share/?type=all")|| url.contains("http://share/?type=game")){
				
				String[] data = url.split("&game_id=");
				mId=data[1];
				String[] urlData = mUrl.split("\\?");
				String id= SPUtil.getSPUser(mContext).getString(SPUtil.id, "1111");
				String finalUrl=urlData[0]+"?com_id=1&user_id="+id;
				
				showShare(finalUrl, title);
			}else if(url.contains("http://share/?type=")){
				// The value of the page URL's own "id" key: "p?com_id=1&id=3&user_id=5" gives "3".
				// Without that key, an empty id is sent.
				String pageId = Uri.parse(mUrl).getQueryParameter("id");
				mId = pageId == null ? "" : pageId;
				
				String[] data = url.split("type=");
				String type=data[1];
				// Cuts the page URL at &user_id, so p?com_id=1&id=3&user_id=5 becomes
				// p?com_id=1&id=3; without that text the whole URL is kept.
				String[] urlData = mUrl.split("&user_id");
				String finalUrl=urlData[0];
				share(finalUrl,title,type);
			}else if(url.equals("http://map/")){
				Intent intent=new Intent(mContext, MapActivity.class);
				// The context must be an HtmlShowActivity, otherwise this cast throws; the shop
				// bean from that activity's intent is passed on to the map screen.
				ShopInfoDetailBean shopInfoDetailBean = (ShopInfoDetailBean) ((HtmlShowActivity)mContext).getIntent().getSerializableExtra("bean");
				intent.putExtra("bean", shopInfoDetailBean);
				mContext.startActivity(intent);
			}else if(url.equals("http://morescore/")){
				Intent intent=new Intent(mContext, IntegrateActivity.class);
				intent.putExtra("morescore", "1");
				mContext.startActivity(intent);
			}
			
			else if (url.equals("http://refrsh/")) {

				// Reloads the URL given at construction, not the page currently shown.
				view.loadUrl(mUrl);

			}else {
				
				view.loadUrl(url);
			}
		}

		return true;
	}
	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		// Either case swaps in the bundled offline page.
		if (errorCode == ERROR_HOST_LOOKUP || description.equals("net::ERR_INTERNET_DISCONNECTED")) {

			view.loadUrl("file:///android_asset/error.html");

		}
	}
	
	  /**
	   * Opens the OnekeyShare platform menu; the share text is title:url and the image is the
	   * imgUrl field. A completed share reports type game through commitData, for type=all links
	   * as well as type=game links.
	   */
	  private void showShare(String theurl,String thetitle) {
	        OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize(); 

	        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
	        oks.setTitle(thetitle);
	        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
	        oks.setTitleUrl(theurl);
	        // text是分享文本，所有平台都需要这个字段
	        oks.setText(thetitle+":"+theurl);
	        // imageUrl是图片的网络路径
	        oks.setImageUrl(imgUrl);
	        // url仅在微信（包括好友和朋友圈）中使用
	        oks.setUrl(theurl);
	        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
	        oks.setComment(thetitle);
	        // site是分享此内容的网站名称，仅在QQ空间使用
	        oks.setSite(thetitle);
	        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
	        oks.setSiteUrl(theurl);

	        // 将快捷分享的操作结果将通过回调返回
	         oks.setCallback(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Toast.makeText(mContext , arg2+"", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					commitData("game");
					Toast.makeText(mContext  , "分享成功", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					Toast.makeText(mContext  , "取消分享", Toast.LENGTH_LONG).show();
				}
			});

	         // 启动分享
	        oks.show(mContext);
	    }
	
	/**
	 * Shares directly to the one ShareSDK platform picked by type, with no menu; an unrecognised
	 * type falls back to Sina Weibo. A completed share reports type ad through commitData.
	 */
	private void share(String theurl, String thetitle, String type) {
			String content = thetitle;
			// Local copy, so the wx_app overrides change only this share and leave the imgUrl
			// field as it was.
			String imgUrl = this.imgUrl;
		
			Platform.ShareParams sp;
			Platform platform;
			
			switch (type) {
			case "weixin":

				sp = new Wechat.ShareParams();
				platform = ShareSDK.getPlatform(Wechat.NAME);
				
				break;
			case "circleFriends":

				sp = new WechatMoments.ShareParams();
				platform = ShareSDK.getPlatform(WechatMoments.NAME);
				
				break;

			case "qq":

				sp = new QQ.ShareParams();
				platform = ShareSDK.getPlatform(QQ.NAME);
				
				break;
			case "qqSpace":

				sp = new QZone.ShareParams();
				platform = ShareSDK.getPlatform(QZone.NAME);
				
				break;
			case "weibo":

				sp = new SinaWeibo.ShareParams();
				platform = ShareSDK.getPlatform(SinaWeibo.NAME);
				
				break;

			// wx_app1 and wx_app2 send the recommendation card from recommendShareData to WeChat
			// friends or Moments in place of the page's own title, link and image.
			case "wx_app1":

				sp = new Wechat.ShareParams();
				platform = ShareSDK.getPlatform(Wechat.NAME);
				
				// The recommend data overrides the title, content, link and image of this share.
				Map<String, String> shareMap1 = recommendShareData();
	            
	            thetitle=shareMap1.get("title");
	            
	            imgUrl=shareMap1.get("imgUrl");
	            
	            content=shareMap1.get("content");
	            
	            theurl=shareMap1.get("shareUrl");
				
				break;

			case "wx_app2":

				sp = new WechatMoments.ShareParams();
				platform = ShareSDK.getPlatform(WechatMoments.NAME);
				
				Map<String, String> shareMap2 = recommendShareData();
	            
	            thetitle=shareMap2.get("title");
	            
	            imgUrl=shareMap2.get("imgUrl");
	            
	            content=shareMap2.get("content");
	            
	            theurl=shareMap2.get("shareUrl");
				
				break;

			default:

				sp = new SinaWeibo.ShareParams();
				platform = ShareSDK.getPlatform(SinaWeibo.NAME);
				
				break;
			}
			
			sp.setShareType(4);
			
			// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
			sp.setTitle(thetitle);
			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			sp.setTitleUrl(theurl);
			// text是分享文本，所有平台都需要这个字段
			sp.setText(content);
			// imageUrl是图片的网络路径
			sp.setImageUrl(imgUrl);
			// url仅在微信（包括好友和朋友圈）中使用
			sp.setUrl(theurl);
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			sp.setComment(thetitle);
			// site是分享此内容的网站名称，仅在QQ空间使用
			sp.setSite(thetitle);
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			sp.setSiteUrl(theurl);
			
			platform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onCancel(Platform arg0, int arg1) {
					Toast.makeText(mContext, "取消分享", Toast.LENGTH_LONG).show();

				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
					commitData("ad");

				}

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Toast.makeText(mContext, arg2 + "", Toast.LENGTH_LONG).show();
				}
			});
			// 执行分享操作
			platform.share(sp);
		
	}
	
	private Map<String, String> recommendShareData() {
        String title=SPUtil.getSPUser(mContext).getString(SPUtil.nickname, "1111")+" @你";
        String content="送你优惠券，一起来吃饭~";
        String imgUrl="https://st-app-download.oss-cn-beijing.aliyuncs.com/qyh.png";
        String shareUrl=Constant.PARENT_URL+"/app/recommend.jspx?userId="+SPUtil.getSPUser(mContext).getString(SPUtil.id, "1111");
        Map<String, String> shareMap;

        try {
            JSONObject obj= Constant.getMyShare();
            if(obj!=null){
                // getString throws when a key is missing, so fields read before the failing key
                // keep their server values and the rest keep their defaults.
                JSONObject jsonObject=obj.getJSONObject("share");
                title= jsonObject.getString("newTitle");
                content= jsonObject.getString("content");
                shareUrl= jsonObject.getString("shareUrl");
                imgUrl= jsonObject.getString("shareImg");
                if(StringUtils.isEmpty(title)){
                    title=SPUtil.getSPUser(mContext).getString(SPUtil.nickname, "1111")+" @你";
                }
                if(StringUtils.isEmpty(content)){
                    content="送你优惠券，一起来吃饭~";
                }
                if(StringUtils.isEmpty(imgUrl)){
                    imgUrl="https://st-app-download.oss-cn-beijing.aliyuncs.com/qyh.png";
                }
                if(StringUtils.isEmpty(shareUrl)){
                    shareUrl=Constant.PARENT_URL+"/app/recommend.jspx?userId="+SPUtil.getSPUser(mContext).getString(SPUtil.id, "1111");
                }else{
                    shareUrl= shareUrl+"?userId="+ SPUtil.getSPUser(mContext).getString(SPUtil.id, "1111");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // 任何异常都返回已得到的分享数据
            shareMap=new HashMap<String, String>();
            shareMap.put("title",title);
            shareMap.put("content",content);
            shareMap.put("imgUrl",imgUrl);
            shareMap.put("shareUrl",shareUrl);
            // Returning from finally also discards any unchecked exception from the try block, so
            // the caller always receives all four keys.
            return shareMap;
        }
    }
	
	//提交数据
	private void commitData(String type) {
    		// Reports a completed share as action 1029 with the stored user id and token (each
    		// defaulting to 1111), the share type and the current mId. It passes no dialog, so no
    		// progress indicator is shown.
    		Map<String, String> map=new HashMap<String, String>();		
        	String id= SPUtil.getSPUser(mContext).getString(SPUtil.id, "1111");
        	String token= SPUtil.getSPUser(mContext).getString(SPUtil.token, "1111");
        	map.put("action", "1029");
        	map.put("user_id", id);
        	map.put("token", token);
        	map.put("type", type);
        	map.put("id", mId);

        	getData(1029, map, null);
		
	}
	
	/**
	 * Receives getData results on the looper of the thread that constructed this client. what 101
	 * marks a failed request, and any other what carries the response body string in obj.
	 * Exceptions inside are caught and dropped.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 101:
					break;

				default:
					String jsonString = (String) msg.obj;
					
					
					break;
				}
				
			} catch (Exception e) {
				
			}
		};
	};
	
	/**
	 * Posts map as a form to Constant.BASE_URL after adding nonce_str and sign. The result reaches
	 * handler as a Message carrying the caller's what on success, or 101 on failure. A non-null
	 * customDialog is shown before the request and dismissed when it ends.
	 */
	public void getData(final int what, Map<String, String> map,
			final CustomDialog customDialog) {

		// The timeouts are set again on the OkHttpUtils instance on every call, before the request
		// is built.
		OkHttpUtils.getInstance().setConnectTimeout(30, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
		OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
		
		PostFormBuilder builder = OkHttpUtils.post();
		
		String canshu="";
		
		Map<String, String> param=new HashMap<String, String>();
		// Seconds since the epoch. It is written into the caller's map, which changes that map,
		// and the signature below covers it.
		String nonce_str= String.valueOf(System.currentTimeMillis()/1000) ;
		map.put("nonce_str", nonce_str);
		for (Map.Entry<String, String> entry : map.entrySet()) { 
			// Token values are masked in this log line.
			System.out.println(entry.getKey()+"--->"+("token".equals(entry.getKey()) ? "***" : entry.getValue()));
			
			builder.addParams(entry.getKey(), entry.getValue());
			
			canshu=canshu+"&"+entry.getKey()+"="+entry.getValue();
			param.put(entry.getKey(), entry.getValue());
        }
		
		// The signature covers every form field, nonce_str included, but not sign itself, which is
		// added afterwards.
		String sign=PayUtil.createSign(param, "YOUR_API_KEY");
		builder.addParams("sign", sign);
		canshu=canshu+"&sign="+sign;

        builder.url(Constant.BASE_URL).build().execute(new StringCallback() {

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				Log.i("huikebao", "mallFrag" + "---------onBefore----");
				if (customDialog != null) {
					customDialog.show();
				}
			}

			@Override
			public void onResponse(String arg0) {
				Log.i("huikebao", "mallFrag" + "---------onResponse----");
				if (customDialog != null) {
					customDialog.dismiss();
				}
				Message message = new Message();
				message.what = what;
				message.obj = arg0;
				// Passes the body to handler under the caller's what, for example 1029 from
				// commitData.
				handler.sendMessage(message);
			}

			@Override
			public void onError(Call arg0,Exception arg1) {
				Log.i("huikebao", "mallFrag" + "---------onError----");
				if (customDialog != null) {
					customDialog.dismiss();
				}
				Log.i("huikebao", what + "接口:" + arg1.getMessage());
				// Only the fixed code 101 is sent, so handler cannot tell which request failed.
				handler.sendEmptyMessage(101);

			}
		});

	}

}
