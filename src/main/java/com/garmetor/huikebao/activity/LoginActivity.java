/*
 * Collects a phone number and password, checks them, and posts a login request that carries the
 * password encrypted by AES128Util. The reply in handleMsg either saves the user's profile and
 * opens MainActivity, offers registration when success is 6, or shows the server's message.
 * setOnclick dispatches clicks by view id, and findId fills in the phone from the intent extra or
 * from the stored username. The title back button and the back key both lead to GuideActivity.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.utils.AES128Util;
import com.garmetor.huikebao.utils.HideSoftInputFromWindowUtil;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.PhoneUtil;
import com.garmetor.huikebao.utils.QRPayDialog;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    private EditText et_password, et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle();
        findId();
    }

    @Override
    protected void findId() {
        // The intent extra takes precedence over the stored username; with neither, the field
        // starts empty.
        String phone = getIntent().getStringExtra("phone");
        if (phone == null) {
            phone = SPUtil.getSPUser(this).getString(
                    SPUtil.username, "");
        }
        CheckBox cb_hide = ((CheckBox) findViewById(R.id.cb_hide));
        et_phone = ((EditText) findViewById(R.id.et_phone));
        et_phone.setText(phone);
        et_password = ((EditText) findViewById(R.id.et_password));
        cb_hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked box masks the password and an unchecked box shows it; the caret is
                // then put back at the end of the text after the type change.
                if (b) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                et_password.postInvalidate();
                Editable editable = et_password.getText();
                if(editable instanceof Spannable){
                    Selection.setSelection(editable, editable.length());
                }
            }
        });
        TextView findPwdTxt = (TextView) findViewById(R.id.tv_user_forget_password);
        findPwdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this,
                        VerificationActivity.class);
                // The same flags and phone extra are set in the forgot-password case of
                // setOnclick, so the two must stay in step.
                intent.setFlags(11);
                intent.putExtra("phone",et_phone.getEditableText().toString().trim());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setTitle() {
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setVisibility(View.VISIBLE);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(R.string.login);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onBack(View view) {
        // Goes to GuideActivity rather than the previous screen, and finishes so the login screen
        // does not stay on the stack.
        super.onBack(view);
        Intent intent = new Intent(LoginActivity.this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same redirect, then still falls through to the base handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(LoginActivity.this, GuideActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleMsg(Message msg) {
        // Every reply except what 101 is parsed as JSON with success and msg; a JSONException is
        // printed and the login screen stays open.
        if (msg.what != 101) {
            try {
                String data = (String) msg.obj;
                JSONObject jsonObject = new JSONObject(data);
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("msg");
                if (success == 1) {
                    showToast(message);
                    JSONObject obj = jsonObject.getJSONObject("data");
                    // Each getString throws when its key is absent, so one missing profile field
                    // stops all of them from being saved.
                    String id = obj.getString(SPUtil.id);
                    String username = obj.getString(SPUtil.username);
                    String nickname = obj.getString(SPUtil.nickname);
                    String sex = obj.getString(SPUtil.sex);
                    String birthday_type = obj
                            .getString(SPUtil.birthday_type);
                    String birthday = obj.getString(SPUtil.birthday);
                    String token = obj.getString(SPUtil.token);
                    String money = obj.getString(SPUtil.money);
                    String cash_money = obj.getString(SPUtil.cash_money);
                    String gift_money = obj.getString(SPUtil.gift_money);
                    String savings_total = obj
                            .getString(SPUtil.savings_total);
                    String consume_total = obj
                            .getString(SPUtil.consume_total);
                    String regtime = obj.getString(SPUtil.regtime);
                    String user_img = obj.getString(SPUtil.user_img);

                    SharedPreferences.Editor editor = SPUtil.getSPData(this).edit();
                    editor.putString(SPUtil.id, id);
                    editor.putString(SPUtil.username, username);
                    editor.putString(SPUtil.nickname, nickname);
                    editor.putString(SPUtil.sex, sex);
                    editor.putString(SPUtil.birthday_type, birthday_type);
                    editor.putString(SPUtil.birthday, birthday);
                    editor.putString(SPUtil.token, token);
                    editor.putString(SPUtil.money, money);
                    editor.putString(SPUtil.cash_money, cash_money);
                    editor.putString(SPUtil.gift_money, gift_money);
                    editor.putString(SPUtil.savings_total, savings_total);
                    editor.putString(SPUtil.consume_total, consume_total);
                    editor.putString(SPUtil.regtime, regtime);
                    editor.putString(SPUtil.user_img, user_img);
                    // isLogin is stored in the same edit as the profile, and commit writes it
                    // before MainActivity starts.
                    editor.putBoolean(SPUtil.isLogin, true);
                    editor.commit();// 提交修改
                    HideSoftInputFromWindowUtil.hide(this);
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (success == 6) {
                    QRPayDialog.showDialog1(LoginActivity.this, "提示", "该手机号码未注册，是否立即注册？", "立即注册", null, true);
                    QRPayDialog.setOnClickListener(new QRPayDialog.QRPayClickListener() {
                        @Override
                        public void onClickListener(boolean isYes) {
                            if (isYes) {
                                Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                                intent.putExtra("phone", et_phone.getText().toString());
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    showToast(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnclick(View view) throws Exception {
        switch (view.getId()) {
            case R.id.btn_login:
                String phone = et_phone.getEditableText().toString().trim();
                String password = et_password.getEditableText().toString()
                        .trim();
                // The checks run in order and stop at the first failure, so only one toast shows;
                // the trimmed password must be 6 to 18 characters, so 5 is rejected and 18 is
                // accepted.
                if (phone.equals("")) {
                    showToast("手机号不能为空");
                } else if (!PhoneUtil.isMobileNO(phone)) {
                    showToast("请输入有效的手机号码");
                } else if (password.equals("") || password.length() < 6 || password.length() > 18) {
                    showToast("请输入6-18位的有效密码");
                } else {
                    final Map<String, String> map = new HashMap<String, String>();
                    map.put("action", "4004");
                    map.put("phone", phone);
                    // The form carries the password only in encrypted form, under aesPassword.
                    map.put("aesPassword", AES128Util.encrypt(password, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY"));
                    map.put("login_type", "Android");
                    // push_id is added only when the JPush registration id passes
                    // JudgeValueUtil.isTrue, so the request can also go out without it.
                    if (JudgeValueUtil.isTrue(JPushInterface.getRegistrationID(this.getApplicationContext())))
                        map.put("push_id", JPushInterface.getRegistrationID(this.getApplicationContext()));
                    map.put("company_id", "1");

                    // The reply comes back to handleMsg, which checks msg.what only against 101.
                    getData(4004, map, mProgressDialog);
                }
                break;
            case R.id.iv_delete:
                // Only the phone is cleared; the password stays.
                et_phone.setText("");
                break;
            case R.id.tv_user_forget_password:
                // Matches the forgot-password listener set in findId.
                Intent intent = new Intent(LoginActivity.this,
                        VerificationActivity.class);
                intent.setFlags(11);
                intent.putExtra("phone", et_phone.getEditableText().toString().trim());
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
