/*
 * Verifies a mobile number with an SMS code before either registration or a password reset. Intent
 * flags equal to 11 select reset mode: send_type becomes "forget", the title changes, the
 * invite-code section is hidden, and a passed check opens ForgetPasswordActivity instead of
 * CompleteInfoActivity. The get-code button sends request 4001 and the next button sends request
 * 4002, and handleMsg treats msg.what 4001 and 4002 as their replies. The id returned for 4001 is
 * kept and sent back with 4002. A 60-second MyCount timer is created on a valid get-code click but
 * started only when the 4001 reply succeeds, and it locks the resend button until it finishes.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.RegisterInfoBean;
import com.garmetor.huikebao.utils.HideSoftInputFromWindowUtil;
import com.garmetor.huikebao.utils.PhoneUtil;
import com.garmetor.huikebao.utils.QRPayDialog;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：验证手机号码
 */
public class VerificationActivity extends BaseActivity implements OnClickListener{

	private EditText et_invite_code,et_phone,et_verification;
	private Button btn_next,btn_get_verification;
	/**
	 * Stays empty until a 4001 reply succeeds, so pressing next before that sends 4002 with an
	 * empty send_id.
	 */
	private String verificationId="";
	private MyCount myTime;
	private LinearLayout m_ll_open_invite;
	/**
	 * Sent with both requests; it also gates the already-registered dialog in handleMsg, which
	 * appears only for "register".
	 */
	private String send_type = "register";
	/**
	 * Captured when next is clicked and read again in handleMsg for 4002, so the number passed on
	 * is the one that was submitted, even if the field is edited while the request runs.
	 */
	private String myPhoneStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		// findId must run before the flag check below because it assigns et_phone, which that
		// branch writes to.
		setTitle();
		findId();
		setListener();
		if(getIntent().getFlags() == 11 ){
			send_type = "forget";
			// findId has already copied a "phone" extra; this copies it again, defaulting to an
			// empty string in reset mode.
			String mphone = getIntent().getExtras().getString("phone","");
			et_phone.setText(mphone);
		}else {
			send_type = "register";
		}
	}
	@Override
	protected void findId() {
		et_invite_code=(EditText) findViewById(R.id.et_invite_code);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_verification=(EditText)findViewById(R.id.et_verification);
		btn_next=(Button)findViewById(R.id.btn_next);
		btn_get_verification=(Button) findViewById(R.id.btn_get_verification);
		LinearLayout ll_invite_code  = (LinearLayout) findViewById(R.id.ll_invite_code);
		m_ll_open_invite = (LinearLayout) findViewById(R.id.ll_invite_open);
		//如果是忘记密码,隐藏邀请码模块
		if(getIntent().getFlags() == 11 ){
			m_ll_open_invite.setVisibility(View.GONE);
			ll_invite_code.setVisibility(View.GONE);
		}else {
			m_ll_open_invite.setVisibility(View.VISIBLE);
			ll_invite_code.setVisibility(View.GONE);
		}
		m_ll_open_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_ll_open_invite.setVisibility(View.GONE);
				ll_invite_code.setVisibility(View.VISIBLE);
			}
		});
		// 获取传入的手机号

		String phone = getIntent().getStringExtra("phone");
		if (phone != null) {
			et_phone.setText(phone);
		}
	}

	@Override
	protected void setListener() {
		btn_next.setOnClickListener(this);
		btn_get_verification.setOnClickListener(this);
		
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left=(RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title=(TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		if (getIntent().getFlags() == 11 ){
			txt_title.setText("重置登录密码 1/2");
		}else {
			txt_title.setText(R.string.register);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			myPhoneStr = et_phone.getEditableText().toString()
					.trim();
			String verificationStr = et_verification.getEditableText()
					.toString().trim();
			// Checks run in order (empty number, invalid number, empty code), and only the first
			// failure is shown as a toast.
			if (myPhoneStr.equals("")) {
				showToast("请输入手机号");
			} else if (!PhoneUtil.isMobileNO(myPhoneStr)) {
				showToast("请输入有效的手机号码");
				
			} else if (verificationStr.equals("")) {
				showToast("请输入验证码");
			} else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "4002");
				map.put("phone", myPhoneStr);
				map.put("send_type",send_type);
				// Echoes the id taken from the data field of the successful 4001 reply.
				map.put("send_id", verificationId);
				map.put("verifiy_code", verificationStr);
				getData(4002, map, mProgressDialog);
			}
			break;
		case R.id.btn_get_verification:
			String phoneStr = et_phone.getEditableText().toString()
					.trim();
			if (phoneStr.equals("")) {
				showToast("请输入手机号");
			} else if (!PhoneUtil.isMobileNO(phoneStr)) {
				showToast("请输入有效的手机号码");
				
			} else if (PhoneUtil.isMobileNO(phoneStr)) {
				// 60000 ms with 1000 ms ticks; the timer is only started by handleMsg, so a failed
				// send leaves the button enabled.
				myTime = new MyCount(60000, 1000);
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "4001");
				map.put("phone", phoneStr);
				map.put("send_type",send_type);
				map.put("company_id","1");
				getData(4001, map, mProgressDialog);
			}
			// Runs after every click on this button, including clicks rejected by validation.
			HideSoftInputFromWindowUtil.hide(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// The reply must be JSON with an int "success" and a string "msg"; malformed JSON or a
		// missing key is caught and only printed, so the user sees nothing.
		String data = (String) msg.obj;
		try {
			JSONObject obj = new JSONObject(data);
			int success = obj.getInt("success");

			String message = obj.getString("msg");
			if (success == 1) {
				switch (msg.what) {
				case 4001:
					verificationId=obj.getString("data");
					myTime.start();
					break;

				case 4002:
					RegisterInfoBean bean = new RegisterInfoBean();
					bean.setPhone(myPhoneStr);
					// Read even in reset mode or while the field is hidden, in which case it is
					// usually empty.
					bean.setInvitation_code(et_invite_code
							.getEditableText().toString().trim());
					//如果是忘记密码跳转到忘记密码页面
					if (getIntent().getFlags() == 11 ){
						Intent intent = new Intent(this,ForgetPasswordActivity.class);
						intent.putExtra(SPUtil.username, myPhoneStr);
						intent.putExtra("verifiy_code", et_verification.getEditableText().toString().trim());
						startActivity(intent);
					}else {
						Intent intent = new Intent(this, CompleteInfoActivity.class);
						intent.putExtra("registerinfo", bean);
						startActivity(intent);
						break;
					}

					break;
				}
			} else if (success == 6 && msg.what == 4001 && "register".equals(send_type)){
				QRPayDialog.showDialog1(this,"提示","该手机号码已经注册，是否立即登录？","立即登录",null,true);
				QRPayDialog.setOnClickListener(new QRPayDialog.QRPayClickListener() {
					@Override
					public void onClickListener(boolean isYes) {
						if (isYes){
							Intent intent = new Intent(VerificationActivity.this, LoginActivity.class);
							//携带当前的手机号
							intent.putExtra("phone",et_phone.getText().toString());
							startActivity(intent);
						}
					}
				});
			}else {
				// Every other failure shows the server's msg text.
				showToast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myTime stays null until get-code is pressed with a valid number; cancelling stops ticks
		// that would otherwise touch the button after destroy.
		if (myTime != null) {
			myTime.cancel();
		}
	}

	/* 定义一个倒计时的内部类 */
	private class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the 60 s run out, the button is enabled again and shows the resend label in
			// blue.
			btn_get_verification.setEnabled(true);
			btn_get_verification.setText("重发验证码");
			btn_get_verification.setTextColor(getResources().getColor(
					R.color.blue));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is disabled on each tick.
			btn_get_verification.setEnabled(false);
			btn_get_verification.setTextColor(getResources().getColor(
					R.color.gray));
			// Example: 59000 ms left gives "(59)重新发送", length 8; span 0–1 colours "(" gray, 1–3
			// colours "59" orange, and 3–8 colours the last five characters ")重新发送" gray, so the
			// count stays orange however many digits it has.
			String data = "(" + millisUntilFinished / 1000 + ")重新发送";
			SpannableStringBuilder style = new SpannableStringBuilder(data);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.gray)), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.orange1)), 1, data.length() - 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.gray)), data.length() - 5,
					data.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			btn_get_verification.setText(style);
		}
	}
	@Override
	public void onBack(View view) {
		super.onBack(view);
		// The activity closes after the base class has handled the back action.
		finish();
	}
}
