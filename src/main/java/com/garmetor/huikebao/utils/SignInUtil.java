/*
 * Runs a daily sign-in popup that shows a seven-cell streak grid and the reward points, lets the
 * user sign in once, then flips to a success card. initPopupWindow4 builds and shows the popup,
 * then requests the streak state with action 1003. Tapping the sign-in button while sign_state is
 * "0" posts action 1004 and starts the flip. getData signs and posts each form request and hands
 * the raw reply to handler1. On a 1003 reply handler1 fills the grid and the button label; on a
 * 1004 reply it shows the earned points and notifies successListener; when success is 2 it opens
 * login. Views, the list, sign_state and the listeners are static fields, so handler1 always
 * updates the most recently built popup.
 */
package com.garmetor.huikebao.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.IntegrateActivity;
import com.garmetor.huikebao.activity.LoginActivity;
import com.garmetor.huikebao.adapter.SignInAdapter;
import com.garmetor.huikebao.model.SignInBean;
import com.garmetor.huikebao.recyclerview.DividerItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class SignInUtil {
    private static SignInAdapter adapter;
    private static ArrayList<SignInBean> list;
    private static View popwindow_sign_in;
    private static PopupWindow popupWindow4;
    private static FrameLayout main_fl_sign_in;
    private static FrameLayout main_fl_success;
    private static FrameLayout main_fl_container;
    private static TextView tv_integral;
    private static TextView tv_integral_success;
    private static String sign_state;
    private static Button btn_sign_in;
    private static Context mContext;

    static MyOnClickListener clickListener;

    static SignSuccessListener successListener;
    public static void initPopupWindow4(final Context context, View mView, final Window window) {
        mContext=context;
        // The user id and token come from SPUtil storage, and "1111" is used when a value is
        // absent; both are captured here and reused by the sign-in click.
        String id = SPUtil.getSPUser(mContext).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(mContext).getString(SPUtil.token, "1111");

        popwindow_sign_in = LayoutInflater.from(context).inflate(R.layout.sign_in_main, null);
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        // The width is the screen minus 40dp and the height is half the screen; for example, a
        // 1080px-wide screen at density 3 gives 1080 - 120 = 960px.
        int mwidth = screenW - ScreenUtils.dp2px(context,40);
        int screenH = context.getResources().getDisplayMetrics().heightPixels;
        popupWindow4 = new PopupWindow(popwindow_sign_in, mwidth, screenH/2, true);
        popupWindow4.setBackgroundDrawable(new BitmapDrawable());  //设置背景, 这个是为了click "返回Back" ,也可以响应popWindow消失并屏幕变亮的功能

        tv_integral=popwindow_sign_in.findViewById(R.id.tv_integral);

        main_fl_sign_in=popwindow_sign_in.findViewById(R.id.main_fl_sign_in);
        main_fl_success=popwindow_sign_in.findViewById(R.id.main_fl_success);
        main_fl_container=popwindow_sign_in.findViewById(R.id.main_fl_container);
        main_fl_container.setClickable(false);
        main_fl_container.setFocusable(false);

        final RecyclerView mRecyclerView = popwindow_sign_in.findViewById(R.id.mRecyclerView);

        list = new ArrayList<SignInBean>();
        // Seven columns, so the seven day cells built by handler1 fill a single row.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(7,
                OrientationHelper.VERTICAL));
        adapter = new SignInAdapter(context, list);
        mRecyclerView.setAdapter(adapter);

        DividerItemDecoration decoration=new DividerItemDecoration(context, OrientationHelper.HORIZONTAL, 10);
        mRecyclerView.addItemDecoration(decoration);

        btn_sign_in=popwindow_sign_in.findViewById(R.id.btn_sign_in);
        btn_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.OnClickListener(v);

                // sign_state is null until a 1003 reply has been parsed, so earlier taps only
                // reach the click listener. "0" sends the sign-in and "1" just closes the popup.
                if (sign_state!=null){
                    if (sign_state.equals("0")){
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("action", "1004");
                        map.put("user_id", id);
                        map.put("company_id", "1");
                        map.put("token", token);
                        // No dialog is passed, so no progress indicator shows while the request
                        // runs.
                        getData(1004, map, null);

                        mRecyclerView.setFocusable(false);
                        mRecyclerView.setClickable(false);
                        // Removing the item listener and refreshing the grid stops the day cells
                        // from reacting once the sign-in has been sent.
                        adapter.setOnItemClickListener(null);
                        adapter.notifyDataSetChanged();

                        setAnimators(context);
                        // Turning the button off also marks the sign-in as sent. handler1's catch
                        // block checks isClickable to decide whether to report failure and close
                        // the popup.
                        btn_sign_in.setFocusable(false);
                        btn_sign_in.setClickable(false);
                    }else if (sign_state.equals("1")){
                        popupWindow4.dismiss();
                    }
                }
            }
        });

        tv_integral_success=popwindow_sign_in.findViewById(R.id.tv_integral_success);
        Button btn_look_up=popwindow_sign_in.findViewById(R.id.btn_look_up);
        btn_look_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the points screen and then closes the popup; the dismiss listener restores
                // window alpha.
                Intent intent=new Intent(context, IntegrateActivity.class);
                context.startActivity(intent);
                popupWindow4.dismiss();
            }
        });
        Button btn_know=popwindow_sign_in.findViewById(R.id.btn_know);
        btn_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow4.dismiss();
            }
        });

        popupWindow4.setOutsideTouchable(false);  //设置不可以点击
        // Enter and exit use PopupAnimation; the popup is centered on the window that holds mView.
        popupWindow4.setAnimationStyle(R.style.PopupAnimation);
        popupWindow4.showAtLocation(mView, Gravity.CENTER, 0, 0);
        //背景变暗
        configWindowAlpha(window, 0.5f);
        popupWindow4.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                configWindowAlpha(window, 1f);
            }
        });

        // This is the default label until the 1003 reply sets it from sign_state.
        btn_sign_in.setText("今日签到");

        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1003");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        // Fetches the streak count, the reward points and today's state; handler1 fills the grid
        // from this reply.
        getData(1003, map, null);
    }

    public static void configWindowAlpha(Window window, float alpha) {
        //设置屏幕透明度
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    //签到成功之后的动画
    private static void setAnimators(Context context) {
        // The out set targets the sign-in card and the in set targets the success card, and both
        // start together, so one card turns away while the other turns in.
        AnimatorSet mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_out);
        AnimatorSet mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_in);
        mRightOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The sign-in card stops taking clicks as soon as it starts leaving.
                main_fl_sign_in.setClickable(false);
            }
        });
        mLeftInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The success card takes clicks only after it has fully arrived.
                main_fl_success.setClickable(true);
            }
        });
        // Applied before the animators start, so both cards already use the far camera when the
        // flip begins.
        setCameraDistance(context);

        mRightOutSet.setTarget(main_fl_sign_in);
        mLeftInSet.setTarget(main_fl_success);

        mRightOutSet.start();
        mLeftInSet.start();
    }

    private static void setCameraDistance(Context context) {
        int distance = 16000;
        // Scales the fixed distance by screen density so the flip looks the same across screens;
        // at density 3 this gives 3 × 16000 = 48000.
        float scale = context.getResources().getDisplayMetrics().density * distance;
        main_fl_sign_in.setCameraDistance(scale);
        main_fl_success.setCameraDistance(scale);
    }

    /**
     * Sets the timeouts on the shared OkHttpUtils instance on every call, which also affects later
     * requests. Adds nonce_str to the caller's map, posts all entries plus a sign as form fields,
     * and routes the reply to handler1 with what as the message code.
     */
    public static void getData(final int what, Map<String, String> map, final CustomDialog customDialog) {
        OkHttpUtils.getInstance().setConnectTimeout(30, TimeUnit.SECONDS);
        OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
        OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
        PostFormBuilder builder = OkHttpUtils.post();
        String canshu = "";
        Map<String, String> param = new HashMap<>();
        // The nonce is the current time in whole seconds; for example, 12345678 ms gives "12345".
        String nonce_str=String.valueOf(System.currentTimeMillis() / 1000);
        map.put("nonce_str", nonce_str);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            System.out.println(entry.getKey());
            builder.addParams(entry.getKey(), entry.getValue());
            canshu = canshu + "&" + entry.getKey() + "=" + entry.getValue();
            param.put(entry.getKey(), entry.getValue());
        }
        // The signature covers every entry, including nonce_str, and is computed before the sign
        // field itself is added.
        String sign = PayUtil.createSign(param, "YOUR_SIGN_KEY");
        builder.addParams("sign", sign);
        canshu = canshu + "&sign=" + sign;
        builder.url(Constant.BASE_URL).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                Log.i("huikebao", "mallFrag---------onBefore----");
                if (customDialog != null) {
                    customDialog.show();
                }
            }

            @Override
            public void onResponse(String response) {
                Log.i("huikebao", "mallFrag---------onResponse----");
                if (customDialog != null) {
                    customDialog.dismiss();
                }
                // what carries the action code (1003 or 1004), so handler1 can tell which request
                // this reply answers; obj is the raw body.
                Message mess = new Message();
                mess.what = what;
                mess.obj = response;
                handler1.sendMessage(mess);
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("huikebao", "mallFrag---------onError----");
                if (customDialog != null) {
                    customDialog.dismiss();
                }
                // Errors post 101 with no body. There is no branch for 101: the parse below throws
                // and is caught, which closes the popup only when a sign-in was sent.
                handler1.sendEmptyMessage(101);
            }
        });
    }
    /**
     * new Handler() binds to the looper of the thread that initializes this class. The view
     * updates in handleMessage rely on that being the main thread.
     */
    public static Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String data = (String) msg.obj;
                JSONObject jsonObject=new JSONObject(data);
                // 1 is success and 2 sends the user to login; any other value for 1004 closes the
                // popup with its message. A missing field or non-numeric count throws and is
                // caught below.
                int success=jsonObject.getInt("success");
                jsonObject.getString("msg");
                if (success==1){
                    if (msg.what== 1004){
                        String integral=jsonObject.getString("data");
                        tv_integral_success.setText(integral);
                        if (successListener!=null){
                            successListener.signSuccess(integral);
                        }
                    }else  if (msg.what== 1003){
                        // The 1003 data object supplies the reward points, the consecutive sign-in
                        // count and today's sign_state.
                        JSONObject obj=jsonObject.getJSONObject("data");
                        String reward_integral=obj.getString("reward_integral");
                        String sign_count=obj.getString("sign_count");
                        sign_state=obj.getString("sign_state");
                        obj.getString("sign_integral");
                        // Builds exactly seven cells into the list that initPopupWindow4 created.
                        // For example, with sign_count "3", cells 0 to 2 are lit and cells 3 to 6
                        // are not. A non-numeric count throws and is caught below.
                        for (int i=0;i<7;i++){
                            SignInBean bean=new SignInBean();
                            if (i==6){
                                // The final cell is the seven-day gift. Its false here is
                                // overwritten by the check below, so it lights up once sign_count
                                // reaches 7 or more.
                                bean.setTitle("七天礼包");
                                bean.setSign(false);
                            }else {
                                bean.setTitle((i+1)+"天");
                            }

                            if (i<=Integer.valueOf(sign_count) ){///已经签到
                                if (i!=Integer.valueOf(sign_count)){///连续签到
                                    bean.setSign(true);
                                }else {
                                    bean.setSign(false);
                                }
                                //点亮
                            }else {  ///还没签到 不点亮
                                bean.setSign(false);
                            }
                            list.add(bean);
                        }

                        tv_integral.setText(reward_integral);
                        adapter.notifyDataSetChanged();
                        // The label reads "already signed today" for "1" and "sign in today"
                        // otherwise. The click handler acts on the same sign_state.
                        if (sign_state.equals("1")){
                            btn_sign_in.setText("今日已签到");
                        }else {
                            btn_sign_in.setText("今日签到");
                        }
                    }
                }else if (success==2){
                    // Uses the context saved by the most recent initPopupWindow4 call.
                    Intent intent=new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else if (msg.what== 1004){
                    // A refused sign-in shows the server's answer and closes the popup, which
                    // shows the day's state when opened again.
                    Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    popupWindow4.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The sign-in was sent (its button is off) but failed or can't be read.
                if (!btn_sign_in.isClickable()) {
                    Toast.makeText(mContext, "签到失败", Toast.LENGTH_SHORT).show();
                    popupWindow4.dismiss();
                }
            }
        }
    };

    /**设置点击事件*/
    public interface MyOnClickListener {
        /**
         * Called with the tapped sign-in button on every tap, before sign_state is checked, even
         * when no request follows.
         */
        void OnClickListener(View v);
    }

    /**签到成功回调*/
    public interface SignSuccessListener {
        /**
         * Receives the "data" string of a successful 1004 reply, the same text shown on the
         * success card.
         */
        void signSuccess(String integral);
    }
    /**
     * A single static listener; a new call replaces the previous one, and null stops the
     * notifications.
     */
    public static void setSuccessListener(SignSuccessListener listener) {
        successListener = listener;
    }

    public static void setOnClickListener(MyOnClickListener listener) {
        clickListener = listener;
    }



}
