/*
 * Screen where a logged-in user changes the login password. Each of the three fields has a
 * checkbox that masks or shows its text. The submit button checks the inputs in a fixed order and,
 * once all pass, sends action 4006 through BaseActivity.getData with the saved user id and token.
 * The reply comes back to handleMsg, which shows the server message and closes the screen on
 * success.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.utils.AES128Util;
import com.garmetor.huikebao.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*修改登录密码*/
public class ChangeLoginPasswordActivity extends BaseActivity {

    /**
     * Read by the listeners and by the submit check, so findId must run before any of them fires.
     */
    private EditText et_old_password;
    private EditText et_password;
    private EditText et_password_sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because setTitle, findId and setListener all look up
        // views in it.
        setContentView(R.layout.activity_change_login_password);
        setTitle();
        findId();
        setListener();
    }

    @Override
    protected void findId() {
        et_old_password= (EditText) findViewById(R.id.et_old_password);
        et_password= (EditText) findViewById(R.id.et_password);
        et_password_sure= (EditText) findViewById(R.id.et_password_sure);
    }

    @Override
    protected void setListener() {
        CheckBox cb_hide = (CheckBox) findViewById(R.id.cb_hide);
        CheckBox cb_hide_sure = (CheckBox) findViewById(R.id.cb_hide_sure);
        CheckBox cb_hide_old = (CheckBox) findViewById(R.id.cb_hide_old);
        cb_hide_old.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means masked, with the password input type and dots; unchecked shows
                // plain text.
                if(b){
                    et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    et_old_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                et_old_password.postInvalidate();
                // After the transformation is swapped, the cursor is moved back to the end of the
                // text so typing continues there.
                CharSequence text_pass1 = et_old_password.getText();
                if(text_pass1 instanceof Spannable){
                    Spannable spanText = (Spannable)text_pass1;
                    Selection.setSelection(spanText, text_pass1.length());
                }
            }
        });
        // Same masking toggle as above, for the new password field.
        cb_hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked){
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                et_password.postInvalidate();
                CharSequence text_pass1 = et_password.getText();
                if(text_pass1 instanceof Spannable){
                    Spannable spanText = (Spannable)text_pass1;
                    Selection.setSelection(spanText, text_pass1.length());
                }
            }
        });
        // Same masking toggle again, for the confirmation field.
        cb_hide_sure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked){
                    et_password_sure.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password_sure.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    et_password_sure.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_password_sure.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                et_password_sure.postInvalidate();
                CharSequence text_pass1 = et_password_sure.getText();
                if(text_pass1 instanceof Spannable){
                    Spannable spanText = (Spannable)text_pass1;
                    Selection.setSelection(spanText, text_pass1.length());
                }
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each value is trimmed before checking, so "  12345 " counts as five characters
                // and fails the six-character rule.
                String oldPasswordStr = et_old_password.getEditableText().toString().trim();
                String passwordStr = et_password.getEditableText().toString().trim();
                String passwordSureStr = et_password_sure.getEditableText().toString().trim();

                // Checks stop at the first failure and show only its toast; for example, a valid
                // old password with an empty new one shows the set_login_password string and sends
                // nothing.
                if (oldPasswordStr.equals("")) {
                    showToast(getResources().getString(R.string.enter_old__change));
                } else if(oldPasswordStr.length()<6){
                    showToast("密码长度不能小于6位数");
                } else if (passwordStr.equals("")) {
                    showToast(getResources().getString(R.string.set_login_password));
                } else if (passwordStr.length() < 6) {
                    showToast("新密码长度不能小于6位数");
                }else if (passwordSureStr.equals("")) {
                    showToast("请确认登录密码");
                } else if (!passwordSureStr.equals(passwordStr)) {
                    showToast("两次输入的密码不一致");
                } else {
                    // Both come from saved data and are empty strings when nothing is stored.
                    String user_id = SPUtil.getSPData(ChangeLoginPasswordActivity.this).getString(SPUtil.id, "");
                    String token = SPUtil.getSPData(ChangeLoginPasswordActivity.this).getString(SPUtil.token, "");
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "4006");
                    map.put("user_id", user_id);
                    // The old password is sent as plain text, while the new one is sent only in
                    // encrypted form as aesPassword.
                    map.put("old_password", oldPasswordStr);
                    try {
                        // If encrypt throws, the trace is printed and the request still goes out
                        // without aesPassword.
                        map.put("aesPassword", AES128Util.encrypt(passwordStr, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    map.put("company_id", "1");
                    map.put("token", token);
                    // 4006 becomes msg.what; getData adds nonce_str and sign and posts to
                    // Constant.BASE_URL.
                    getData(4006, map, mProgressDialog);
                }
            }
        });
    }

    @Override
    protected void setTitle() {
        // Makes the back area and the title visible, then sets the title text.
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setVisibility(View.VISIBLE);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(R.string.change_login_password);
    }

    @Override
    public void handleMsg(Message msg) {
        String data = (String) msg.obj;
        // 请求失败时消息不带数据
        if (data == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // success and msg must both be present; if either is missing or the reply is not JSON,
            // the exception is printed and nothing else happens.
            int success = jsonObject.getInt("success");
            String message = jsonObject.getString("msg");
            showToast(message);
            // 1 means the change was accepted, so the screen closes; 2 opens LoginActivity on top
            // of this screen.
            if (success == 1) {
               finish();
            } else if (success == 2) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 返回
     */
    @Override
    public void onBack(View view) {
        // The base onBack does nothing, so finish is what closes the screen.
        super.onBack(view);
        finish();
    }
}
