/*
 * Shows a bottom-anchored payment popup with optional Alipay and WeChat Pay rows, and reports
 * which row was tapped through one static listener. initPopupWindow inflates the layout, shows it
 * over mView and dims the host window to half alpha; dismissing the popup restores full alpha.
 * configWindowAlpha does both alpha changes. The listener is read at tap time, so it can be set
 * before or after the popup opens, and a null listener makes the rows do nothing. The popup, its
 * view and the context sit in static fields, so each call replaces the references to the previous
 * popup.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.view.PwdEditText;

public class  QRRechargePopUtil {
    /**
     * Always the most recently built popup; the close text dismisses whichever popup this field
     * holds when it is tapped.
     */
    public static PopupWindow popupWindow4;
    private static View view;
    static MyOnClickListener clickListener;
    public static StringBuffer buffer;
    private static Context mContext;
    public static PwdEditText pet_pwd;

    public static void initPopupWindow(final Context context, View mView, final Window window,String popuptitle, boolean isopenAlpay, boolean isopenWxpay, boolean isOpenCode) {
        mContext=context;
        view = LayoutInflater.from(context).inflate(R.layout.qr_recharge_pop, null);
        // The final true makes the popup focusable, so it takes key events such as Back and the
        // code field can receive typing.
        popupWindow4 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow4.setBackgroundDrawable(new BitmapDrawable());  //设置背景, 这个是为了click "返回Back" ,也可以响应popWindow消失并屏幕变亮的功能

        final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        TextView infoText=(TextView)view.findViewById(R.id.qr_recharge_info);
        infoText.setText(popuptitle);
        TextView closeText=(TextView)view.findViewById(R.id.close_bg_text);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow4.dismiss();
            }
        });

        ll_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止点击popWindow的其他地方是退出
            }
        });


        final LinearLayout codeConLL=(LinearLayout)view.findViewById(R.id.qr_recharge_code_ll);
        final EditText codeEdit=(EditText)view.findViewById(R.id.qr_recharge_code_ed);
        // Both branches set the code row to GONE, so the row stays hidden whatever isOpenCode is.
        if (isOpenCode){
            ///////////不显示
            codeConLL.setVisibility(View.GONE);
        }else {
            codeConLL.setVisibility(View.GONE);
        }
        popupWindow4.setOutsideTouchable(false);  //设置外部不可点击
        // The width comes from MATCH_PARENT, so the popup spans the screen and sits flush with the
        // bottom edge of the window holding mView.
        popupWindow4.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        ll_popup.startAnimation(animation);
        //弹出后背景变暗
        configWindowAlpha(window, 0.5f);
        // Every way the popup closes, whether by the close text, by Back or by a call elsewhere,
        // goes through this listener, which undoes the 0.5 dimming above.
        popupWindow4.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                configWindowAlpha(window, 1f);
            }
        });
        final LinearLayout alipayLL=(LinearLayout)view.findViewById(R.id.qr_alipay);
        final LinearLayout wxpayLL=(LinearLayout)view.findViewById(R.id.qr_wx_pay);

        if (isopenAlpay) {
            alipayLL.setVisibility(View.VISIBLE);
            alipayLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null){
                        // The code text is read when the row is tapped, not when the popup is
                        // built, so the listener gets whatever the field holds at that moment.
                        clickListener.OnClickListener("alipay",codeEdit.getText().toString());
                    }
                }
            });
        }else {
            alipayLL.setVisibility(View.GONE);
        }

        if (isopenWxpay) {

            wxpayLL.setVisibility(View.VISIBLE);
            wxpayLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener !=null){
                        clickListener.OnClickListener("wxpay",codeEdit.getText().toString());
                    }
                }
            });
        }else {
            wxpayLL.setVisibility(View.GONE);
        }

        TextView hint_text=(TextView) view.findViewById(R.id.hint_text);
        // The hint shows only when neither method is enabled; for example, false and false hides
        // both rows and shows the hint.
        if (!isopenAlpay && !isopenWxpay){
            hint_text.setVisibility(View.VISIBLE);
        }else {
            hint_text.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the opacity of the whole host window, including the dimmed content behind the popup:
     * 0.5 dims it and 1 restores it. The attributes are changed and then set again, because the
     * change takes effect only through setAttributes.
     */
    public static void configWindowAlpha(Window window, float alpha) {
        //设置屏幕透明度
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }


    /**设置点击事件*/
    public interface MyOnClickListener {
        /**
         * payType is "alipay" or "wxpay", matching the row that was tapped.
         */
        void OnClickListener(String payType,String usercode);
    }
    /**
     * One listener is shared by every popup this class builds; a new call replaces the old
     * listener, and null turns taps off.
     */
    public static void setOnClickListener(MyOnClickListener listener) {
        clickListener = listener;
    }

}
