/*
 * Lists the logged-in user's system messages and opens a detail page for a tapped one. Each
 * onResume calls updateData, which builds an action 1033 request and passes it to getData together
 * with a progress dialog. The response arrives on handler, which parses it into SystemMsgBean and
 * refills list, the same list the adapter draws. The dialog is created in onActivityCreated, so it
 * exists before onResume starts the first load.
 */
package com.garmetor.huikebao.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.MsgDetailActivity;
import com.garmetor.huikebao.adapter.SystemMsgAdapter;
import com.garmetor.huikebao.model.SystemMsgBean;
import com.garmetor.huikebao.model.SystemMsgInfoBean;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.PayUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

public class SystemMessageFrag extends BaseFragment {
    private RecyclerView mRecyclerView;
    private SystemMsgAdapter adapter;
    /**
     * Created in onActivityCreated and passed to each request, so it is shown while loading and
     * dismissed on either outcome; a touch outside does not close it.
     */
    public ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.frag_system_message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("玩命加载中...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        findId();
    }

    /**
     * The adapter holds this list by reference, so handler refills it in place rather than
     * assigning a new list.
     */
    ArrayList<SystemMsgInfoBean> list = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the messages every time the page resumes.
        updateData();
    }

    /**
     * 初始化数据
     */
    public void updateData() {
        String id = SPUtil.getSPUser(getActivity()).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(getActivity()).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<>();
        map.put("action", "1033");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        // The message code equals the action code, and the dialog is shown for this load.
        getData(1033, map, mProgressDialog);
    }


    /**
     * 初始化控件
     */
    protected void findId() {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new SystemMsgAdapter(getActivity(), list);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyOnItemClickListener() {
            @Override
            public void OnItemClickListener(View view, int position) {
                // Items without a type do nothing when tapped. The "consumption" type gets a fixed
                // title in place of the item's own title, and the detail page receives only a
                // title and a type.
                if (list.get(position).getType() != null) {
                    Intent intent = new Intent(getActivity(), MsgDetailActivity.class);
                    if (list.get(position).getType().equals("consumption")) {
                        intent.putExtra("title", "现金消费奖励");
                    } else {
                        intent.putExtra("title", list.get(position).getTitle());
                    }
                    intent.putExtra("type", list.get(position).getType());
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Ties the root view to menu visibility, so the page is GONE whenever its host marks it
        // not visible.
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the same signed POST form as the shop page: it adds nonce_str, signs the parameters,
     * then posts message code what with the response, or 101 on error, to handler. With no
     * connection no request is sent and the dialog never shows.
     */
    public void getData(final int what, Map<String, String> map, ProgressDialog customDialog) {
        if (isConnected()) {
            OkHttpUtils.getInstance().setConnectTimeout(30, TimeUnit.SECONDS);
            OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
            OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);

            PostFormBuilder builder = OkHttpUtils.post();

            String canshu = "";
            final Map<String, String> param = new HashMap<>();
            // The nonce is the current time in whole seconds, e.g. 12345678 ms becomes "12345".
            String nonce_str = String.valueOf(System.currentTimeMillis() / 1000);
            //添加nonce_str 字段
            map.put("nonce_str", nonce_str);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                System.out.println(entry.getKey() + "--->"
                        + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));
                builder.addParams(entry.getKey(), entry.getValue());
                canshu = canshu + "&" + entry.getKey() + "=" + entry.getValue();
                param.put(entry.getKey(), entry.getValue());
            }
            // The signature covers all parameters, nonce_str included, and is added as "sign".
            String sign = PayUtil.createSign(param, "YOUR_SIGN_KEY");

            builder.addParams("sign", sign);
            String signedParams = canshu + "&sign=" + sign;

            builder.url(Constant.BASE_URL)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            // The dialog appears just before sending and is dismissed in both
                            // onResponse and onError.
                            if (customDialog != null) {
                                customDialog.show();
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (customDialog != null) {
                                customDialog.dismiss();
                            }
                            Message message = new Message();
                            message.what = what;
                            message.obj = response;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            if (customDialog != null) {
                                customDialog.dismiss();
                            }
                            handler.sendEmptyMessage(101);
                        }
                    });
        }
    }

    /**
     * Code 101 means the request failed and is ignored. A success of 1 with a non-empty list
     * replaces the messages; an empty list or any other status keeps the old ones on screen. Parse
     * errors and null data are swallowed and leave the list as it was.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 101) {
                    return;
                }
                String data = (String) msg.obj;
                Type type = new TypeToken<SystemMsgBean>() {
                }.getType();
                SystemMsgBean bean = new Gson().fromJson(data, type);
                if (bean.getSuccess() == 1) {
                    if (bean.getData().size() > 0) {
                        list.clear();
                        list.addAll(bean.getData());
                        adapter.notifyDataSetChanged();
                    }
                } else if (bean.getSuccess() == 2) {
                }
            } catch (Exception e) {

            }
        }
    };


}
