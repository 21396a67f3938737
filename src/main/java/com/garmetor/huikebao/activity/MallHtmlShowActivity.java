/*
 * Shows a mall item's web page and lets the user pick a quantity and exchange it for stored-card
 * money plus points. onCreate reads the serialized MallInfoDetailBean from the intent and derives
 * the unit price and points. setTitle must run before findId, because findId reads txt_title's
 * text to build the NormalMyWebView. onResume reloads the user id, token, balance and points from
 * preferences. onClick checks the running totals against them and then opens the pay-password
 * popup, whose password feeds pay, and handleMsg turns the JSON reply into dialogs or navigation.
 */
package com.garmetor.huikebao.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.MallInfoDetailBean;
import com.garmetor.huikebao.utils.BaseData;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.PayErrorDialog;
import com.garmetor.huikebao.utils.PayPasswordUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ShowDialog;
import com.garmetor.huikebao.view.NormalMyWebView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MallHtmlShowActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView txt_title, tv_count;
	private ProgressBar progress;
	/**
	 * Quantity, starting at 1; the reduce button never lets it drop below 1.
	 */
	int count = 1;
	private Button btn_reduce, btn_add,btn_commit;
	private TextView tv_price;
	private NormalMyWebView normalMyWebView;
	/**
	 * Kept as a numeric string because SetData feeds it to BigDecimal and the labels print it
	 * directly.
	 */
	private String price;//一件商品价格
	private int score;//一件商品积分
	/**
	 * Totals for the current count, recomputed by SetData on every quantity change and read by the
	 * commit check.
	 */
	private String finalPrice;//所有商品价格
	private int finalScore;//所有商品积分
	private String user_id;
	private String token;
	private String myMoney;
	private int jifen;
	private MallInfoDetailBean bean;
	private AlertDialog dialog;
	private View parentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_mall_html_show, null);
		setContentView(parentView);
		
		bean = (MallInfoDetailBean) getIntent().getSerializableExtra("bean");
		
		// A value that fails isTrue becomes "0", so the later Double and BigDecimal parses still
		// succeed.
		if(JudgeValueUtil.isTrue(bean.getNeed_money())){//有人民币
			price = bean.getNeed_money();
		}else{//没有人民币
			price = "0";
		}
		
		if(JudgeValueUtil.isTrue(bean.getNeed_score())){//有积分
			// need_score must be a plain integer string, or parseInt throws here and onCreate
			// fails.
			score = Integer.parseInt(bean.getNeed_score());
		}else{//没有积分
			score = 0;
		}
		// Totals equal the unit values because count starts at 1.
		finalScore = score;
		finalPrice = price;
		
		setTitle();
		findId();
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// showDialog builds its AlertDialog from this context.
		context = this;
		user_id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        myMoney = BaseData.getSPData(this).getString(BaseData.money, "0");
        // Points are stored as a string and parsed here, so a non-numeric stored value throws.
        jifen = Integer.parseInt(BaseData.getSPData(this).getString(SPUtil.integral, "0"));
	}
	@Override
	protected void findId() {
		btn_reduce = (Button) this.findViewById(R.id.btn_reduce);
		btn_add = (Button) this.findViewById(R.id.btn_add);
		tv_count = (TextView) this.findViewById(R.id.tv_count);
		tv_price = (TextView) this.findViewById(R.id.tv_price);
        btn_commit = (Button) this.findViewById(R.id.btn_commit);

        String priceStr ="";
        // A zero price drops the money part: price "12.5" with score 100 shows "12.5元+100积分",
        // price "0" shows "100积分".
        if((Double.parseDouble(price))>0){
            priceStr =price+"元+";
        }
        tv_price.setText(priceStr+score+"积分");
		final String urlStr =  getIntent().getStringExtra("HTML_URL");
		String imgUrl = getIntent().getExtras()
				.getString("imgUrl", "111");

		WebView webview = (WebView) this.findViewById(R.id.webview);
		progress = (ProgressBar) this.findViewById(R.id.progress);
		// 设置WebView
		normalMyWebView = new NormalMyWebView(this,
				txt_title.getText().toString(), urlStr, imgUrl);
		webview.setWebViewClient(normalMyWebView);
		// 实现标题更改操作
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				txt_title.setText(title);
				normalMyWebView.setMyTitle(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progress.setProgress(newProgress);
				// The bar is hidden once loading reaches 100 and is never shown again for later
				// loads.
				if (newProgress == 100) {
					progress.setVisibility(View.INVISIBLE);
				}
			}
		};
		webview.setWebChromeClient(wvcc);
		WebSettings webSettings = webview.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.loadUrl(urlStr);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// Money is checked before points, so when both fall short only the balance dialog
			// appears, with target 1 (stored card); target 2 leads to the points page.
			if(Double.parseDouble(myMoney)<Double.parseDouble(finalPrice)){
				showDialog("储值卡余额不足", 1);
			}else if (jifen<finalScore) {
				showDialog("积分不足", 2);
			}else {
				showPayPop(v);
			}
			
			break;
		case R.id.btn_add:// 数量加一
			count++;
			// SetData runs before the label is rebuilt, so the label shows the new totals.
			SetData(count);
			String priceStr ="";
			if(finalPrice.isEmpty()){

			}else{
				if(Double.parseDouble(finalPrice)>0){
					priceStr =finalPrice+"元+";
				}
			}
			tv_price.setText(priceStr+finalScore+"积分");
			tv_count.setText(count + "");
			break;
		case R.id.btn_reduce:// 数量减一
			// At count 1 nothing is recomputed, but both labels are still redrawn from the current
			// totals.
			if (count > 1) {
				count--;
				SetData(count);
			}
			tv_count.setText(count + "");
			 priceStr ="";
			if(finalPrice.isEmpty()){

			}else {
				if (Double.parseDouble(finalPrice) > 0) {
					priceStr = finalPrice + "元+";
				}
			}
			tv_price.setText(priceStr + finalScore + "积分");
			break;
		default:
			break;
		}
	}

	private void showPayPop(View v){
		PayPasswordUtil.initPopupWindow(this, parentView, configWindowAlpha());
		PayPasswordUtil.setOnClickListener(new PayPasswordUtil.MyOnClickListener() {
			@Override
			public void OnClickListener(String data) {
				// A new listener is registered on every showPayPop call, including retries from
				// the pay-error dialog, and it hands the entered password to pay with the shared
				// progress dialog.
				pay(mProgressDialog, data);
			}
		});
	}

	private void pay(ProgressDialog customDialog,String pay_password){
		// The password popup is closed before the request goes out.
		PayPasswordUtil.popupWindow4.dismiss();
		String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<String, String>();
		map.put("action", "3003");
		map.put("user_id", id);
		map.put("company_id", "1");
		map.put("token",token);
		map.put("id", bean.getId());
		// The server receives the quantity as count, while the totals are checked only on the
		// client.
		map.put("number", count + "");
		map.put("pay_password", pay_password);
		getData(3003, map, customDialog);
	}

	private void SetData(int i) {
		// BigDecimal keeps the multiplication exact before conversion: price "0.1" and i = 3 give
		// 0.3 and "0.3", and price "5" with i = 2 gives "10.0".
		BigDecimal money = new BigDecimal(price);
		BigDecimal allprice = money.multiply(new BigDecimal(i));
		finalPrice =  +allprice.doubleValue()+"";
		finalScore = score*i;
	}

	@Override
	protected void setListener() {
		btn_reduce.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) this.findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);

		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void handleMsg(Message msg) {
        try {
        // Messages with what 101 are ignored; any other is parsed as JSON carrying success and
        // msg.
        if (msg.what != 101) {

            String data = (String) msg.obj;
            JSONObject jsonObject = new JSONObject(data);
            int success = jsonObject.getInt("success");
            String message = jsonObject.getString("msg");
            // success 1 offers to open the coupon list, 2 goes to login, 6 shows the pay-error
            // dialog whose button reopens the password popup, and any other code shows the
            // server's msg.
            if (success == 1) {
                ShowDialog.showDialog1(this,"兑换成功",bean.getGoods_name()+"已经兑换成功(可在“首页-优惠券”中进行查看)，是否立即使用？",1);
                ShowDialog.setListener(new ShowDialog.OnUseCouponListener() {
                    @Override
                    public void useCouponClick() {
                        Intent intent = new Intent(MallHtmlShowActivity.this,PromotionTicketActivity.class);
                        intent.putExtra("type","1");
                        startActivity(intent);
                    }
                });

            }else if(success == 2){
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
            }
            else if(success ==6 ){

                PayErrorDialog.showDialog1(this);
                PayErrorDialog.setOnClickListener(new PayErrorDialog.MyOnClickListener() {
                    @Override
                    public void OnClickListener(View view) {
                        showPayPop(view);
                    }
                });
            }
            else {
                ShowDialog.showDialog1(this,"兑换失败",message,2);
            }

        }
    } catch (Exception e) {
        // Any parsing or cast failure falls back to a generic failure dialog.
        ShowDialog.showDialog1(this,"兑换失败","兑换失败",2);
        e.printStackTrace();
    }
	}
	
	@Override
	public void onBack(View view) {

		super.onBack(view);
		finish();
	}
	
	private void showDialog(String text, int target) {
		// Target 1 sends "去看看" to SaveMoneyCardActivity and target 2 to IntegrateActivity; the
		// dialog is stored in a field so both button listeners can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.dialog_delete, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		title.setText("提示");
		// The title text is set but the view is hidden, so only the message shows.
		title.setVisibility(View.INVISIBLE);
		message.setTextSize(20);
		message.setText(text);
		message.setTextColor(getResources().getColor(R.color.orange));
		Button buttonLeft = (Button) view.findViewById(R.id.buttonLeft);
		Button buttonRight = (Button) view.findViewById(R.id.buttonRight);

		buttonLeft.setTextColor(getResources().getColor(R.color.black));
		buttonRight.setTextColor(getResources().getColor(R.color.black));

		buttonLeft.setText("去看看");
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (target == 1) {
					Intent intent = new Intent(MallHtmlShowActivity.this,
							SaveMoneyCardActivity.class);
					startActivity(intent);
				} else if (target == 2) {
					Intent intent = new Intent(MallHtmlShowActivity.this,
							IntegrateActivity.class);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		buttonRight.setText("知道了");
		buttonRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);

		dialog.show();
	}
	/**
	 * 返回当前窗口
	 */
	public Window configWindowAlpha()
	{
		Window window = this.getWindow();
		return window;
	}
		 
}
