/*
 * Shows the store list loaded from the server, filters it by address as the user types, and orders
 * it by distance from the device. onResume asks getData for the list, whose callback posts the
 * JSON to handler; handler parses it into bean and fills allList, the full copy, and showList, the
 * list the adapter draws. A location fix arrives as a Bundle over EventBus in onResp, which keeps
 * the coordinates and hands the first fix to the adapter. mHandler, given to the adapter, dials a
 * store's phone for message 1 and re-sorts by distance for message 2.
 */
package com.garmetor.huikebao.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.activity.MainActivity;
import com.garmetor.huikebao.adapter.ShopAdapter;
import com.garmetor.huikebao.model.ShopBean;
import com.garmetor.huikebao.model.ShopInfoDetailBean;
import com.garmetor.huikebao.recyclerview.DividerItemDecoration;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.CustomDialog;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.PayUtil;
import com.garmetor.huikebao.utils.PhoneUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ShowDistance;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import didikee.com.permissionshelper.PermissionsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopFrag extends BaseFragment {
    private Button btn_story;
    private EditText et_search;
    private RecyclerView mRecyclerView;
    private MainActivity mainActivity;
    private ShopAdapter adapter;

    private ShopBean bean;
    /**
     * allList keeps the last full server list so each search can filter from it into showList;
     * showList is the same object the adapter was built with, so it is changed in place and
     * followed by notifyDataSetChanged.
     */
    ArrayList<ShopInfoDetailBean> allList = new ArrayList<ShopInfoDetailBean>();
    ArrayList<ShopInfoDetailBean> showList = new ArrayList<ShopInfoDetailBean>();//用于显示的数据

    /**
     * The coordinates start at 0.0 and onResp replaces them only with non-zero values;
     * orderShowList measures every store against them.
     */
    private Double mLatitude = 0.0;
    private Double mLongitude = 0.0;
    /**
     * Stays true until a location result reaches an existing adapter; once false, each newly
     * loaded list is sorted by distance right away. It is reset in onActivityCreated.
     */
    private boolean isFisrtResp = true;

    /**
     * Kept as a field so onRequestPermissionsResult can forward results to the helper made by the
     * latest checkPermissions call.
     */
    public PermissionsHelper permissionsHelper;

    @Override
    protected int getLayoutResource() {
        return R.layout.frag_shop;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus throws when the same subscriber registers twice, so the check lets
        // onActivityCreated run again while this instance stays registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isFisrtResp = true;
        findId();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, so coming back from a detail page fetches fresh data.
        updateData();
        //启动定位
        mainActivity = (MainActivity) getActivity();
        // The location client belongs to the activity; its result comes back through EventBus to
        // onResp, which stops it.
        mainActivity.mLocClient.start();
    }

    @Subscribe
    public void onResp(Bundle bundle) {
        // A zero value counts as missing, so each axis is kept separately: a bundle with latitude
        // 0 and longitude 120.1 leaves mLatitude unchanged and sets mLongitude to 120.1.
        if (bundle.getDouble("mLatitude") != 0) {
            mLatitude = bundle.getDouble("mLatitude");
        }
        if (bundle.getDouble("mLongitude") != 0) {
            mLongitude = bundle.getDouble("mLongitude");
        }
        // Only the first result after onActivityCreated reaches the adapter; later fixes update
        // the fields used by orderShowList but not the adapter.
        if (adapter != null && isFisrtResp) {
            isFisrtResp = false;
            adapter.setLocation(mLatitude, mLongitude);
        }
        //收到定位结果后停止定位
        mainActivity.mLocClient.stop();
    }

    /**
     * 初始化数据
     */
    public void updateData() {
        // The id and the token both fall back to "1111" when nothing is stored.
        String id = SPUtil.getSPUser(getActivity()).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(getActivity()).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<>();
        map.put("action", "3001");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        // The message code equals the action code, and no dialog is passed, so this load shows no
        // progress indicator.
        getData(3001, map, null);
    }


    /**
     * 初始化控件
     */
    protected void findId() {
        btn_story = (Button) view.findViewById(R.id.btn_story);
        et_search = (EditText) view.findViewById(R.id.et_search);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter holds showList by reference and receives mHandler, which is how taps inside
        // a row reach this fragment.
        adapter = new ShopAdapter(getActivity(), showList, mHandler);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()
                , LinearLayoutManager.VERTICAL, 10));
        // A tap opens the details page only after a response with store_details_url has been
        // parsed; the address is the Constant URL plus the tapped store's id, e.g. id 42 gives
        // "...?id=42", and the store at the same position in showList is sent with it.
        adapter.setOnItemClickListener(new MyOnItemClickListener() {
            @Override
            public void OnItemClickListener(View view, int position) {
                if (bean != null && bean.getData() != null && bean.getData().getStore_details_url() != null) {
                    Intent intent = new Intent(getActivity(), HtmlShowActivity.class);
                    //get请求方式
                    String url = Constant.getStore_details_url() + "?id="
                            + adapter.getItem(position).getId();
                    intent.putExtra("bean", showList.get(position));
                    intent.putExtra("HTML_URL", url);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 点击辅助
     */
    public Handler mHandler = new Handler() {
        // Message 1 carries the tapped ShopInfoDetailBean in obj; a store without a phone number
        // only shows a toast. Message 2 re-sorts showList by distance.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ShopInfoDetailBean bean = (ShopInfoDetailBean) msg.obj;
                String phonestr = bean.getPhone();
                if (TextUtils.isEmpty(phonestr)) {
                    showToast("暂无联系电话");
                    return;
                }
                String[] PERMISSIONS = {//所需权限数组
                        Manifest.permission.READ_PHONE_STATE};
                // checkPermissions only starts the permission request; callPhone runs right after
                // it in the same pass.
                checkPermissions(PERMISSIONS);

                PhoneUtil.callPhone(getActivity(), phonestr);

            }

            if (msg.what == 2) {
                orderShowList();
            }
        }
    };

    /**
     * 初始化监听
     */
    protected void setListener() {
        btn_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button works only once a response containing brand_story_url has been
                // parsed, but the page it loads takes its URL from Constant.
                if (bean != null && bean.getData() != null && bean.getData().getBrand_story_url() != null) {
                    Intent intent = new Intent(getActivity(), HtmlShowActivity.class);
                    //get请求方式
                    String url = Constant.getBrand_story_url();
                    intent.putExtra("HTML_URL", url);
                    startActivity(intent);
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str_search = s.toString();
                searchData(str_search);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    ///////////////////////////////////////////////////////////////////////////
    // 搜索处理
    ///////////////////////////////////////////////////////////////////////////
    private void searchData(String data){
        // Nothing happens before the first list arrives. Matching is a substring test on the
        // address alone, so stores with a null address never show while searching, and an empty
        // text keeps every store that has an address. Results keep the server order from allList,
        // not the distance order.
        if(allList.size()>0){
            showList.clear();
            for (int i=0;i<allList.size();i++){
                String address = allList.get(i).getAddress();
                String name = allList.get(i).getName();

                if(address!=null&&address.contains(data)){
                    showList.add(allList.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 检测权限
     */
    public void checkPermissions(String[] PERMISSIONS) {
        // Each call builds a new helper from the BaseFragment activity; if everything is already
        // granted the helper is released at once, otherwise the system request starts, and the
        // listener set after that shows a toast on denial.
        permissionsHelper = new PermissionsHelper(activity, PERMISSIONS);
        if (permissionsHelper.checkAllPermissions(PERMISSIONS)) {
            permissionsHelper.onDestroy();
        } else {
            permissionsHelper.startRequestNeedPermissions();
        }
        permissionsHelper.setonAllNeedPermissionsGrantedListener(new PermissionsHelper.onAllNeedPermissionsGrantedListener() {
            @Override
            public void onAllNeedPermissionsGranted() {
            }

            @Override
            public void onPermissionsDenied() {
                showToast("没有权限进行相关操作，请先开启相应权限");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the helper can fire its granted or denied listener; MainActivity
        // also forwards its own requests' results, which come before this page has asked anything.
        if (permissionsHelper != null) {
            permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sends map as a signed POST form to Constant.BASE_URL. On success it posts message code what
     * with the response text to handler; on error it posts 101. With no connection it sends
     * nothing and no message follows. It adds nonce_str to the caller's map, and the timeouts are
     * set on the shared OkHttpUtils instance.
     */
    public void getData(final int what, Map<String, String> map, CustomDialog customDialog) {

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
                // Logs each parameter but masks the token's value.
                System.out.println(entry.getKey() + "--->"
                        + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));
                builder.addParams(entry.getKey(), entry.getValue());
                canshu = canshu + "&" + entry.getKey() + "=" + entry.getValue();
                param.put(entry.getKey(), entry.getValue());
            }
            // The signature covers every parameter, nonce_str included, and is then added to the
            // form as "sign".
            String sign = PayUtil.createSign(param, "YOUR_SIGN_KEY");

            builder.addParams("sign", sign);
            String signedParams = canshu + "&sign=" + sign;

            builder.url(Constant.BASE_URL)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            // The dialog, when given, is shown before sending and dismissed on
                            // both outcomes.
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
                            // The response goes through handler so that parsing and list changes
                            // run in handleMessage.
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
     * Code 101 means the request failed and is ignored. Otherwise the JSON replaces bean before
     * its status is checked, so the buttons read whatever was last parsed. A success of 1 with a
     * non-empty list replaces both lists; an empty list or any other status leaves the current
     * stores shown. Parse errors and null data are swallowed and leave the lists unchanged.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 101) {
                    return;
                }
                String data = (String) msg.obj;
                Type type = new TypeToken<ShopBean>() {
                }.getType();
                bean = new Gson().fromJson(data, type);
                if (bean.getSuccess() == 1) {
                    if (bean.getData().getStore_list().size() > 0) {
                        showList.clear();
                        showList.addAll(bean.getData().getStore_list());
                        allList.clear();
                        allList.addAll(bean.getData().getStore_list());
                        adapter.notifyDataSetChanged();
                        if (!isFisrtResp) {
                            orderShowList();
                        }
                    }
                } else if (bean.getSuccess() == 2) {


                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Finds each store's distance from the stored location, passing coor_y as latitude and coor_x
     * as longitude; a store lacking either value gets 0 and so sorts to the front. It reorders
     * only showList, never allList.
     */
    public void orderShowList(){
        float[] distances = new float[showList.size()];//距离组
        for (int i = 0; i < showList.size(); i++) {
            if (JudgeValueUtil.isTrue(showList.get(i).getCoor_x()) && JudgeValueUtil.isTrue(showList.get(i).getCoor_y())) {
                float distance = ShowDistance.getDistance_float(Double.valueOf(showList.get(i).getCoor_y()),
                        Double.valueOf(showList.get(i).getCoor_x()), mLatitude, mLongitude);
                distances[i] = distance;
            } else {
                distances[i] = 0;
            }
        }
        float dis_help = 0;
        ShopInfoDetailBean s_help;
        // An exchange sort, ascending, that swaps each distance together with its showList entry
        // so both stay aligned; [5,2,0] becomes [2,5,0], then [0,5,2], then [0,2,5].
        for (int i = 0; i < distances.length - 1; i++) {//按距离升序排序
            for (int j = i + 1; j < distances.length; j++) {
                dis_help = distances[i];//因为数组进行了更改，所以这里要实时获取数组
                if (distances[j] < dis_help) {
                    distances[i] = distances[j];
                    distances[j] = dis_help;
                    //对对象进行移动
                    s_help = showList.get(i);
                    showList.set(i, showList.get(j));
                    showList.set(j, s_help);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
