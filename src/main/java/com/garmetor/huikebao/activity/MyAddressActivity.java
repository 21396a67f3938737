/*
 * Lists the user's saved delivery addresses and lets them add, delete or mark a default one, or
 * pick one to return when started with flag 2. onResume calls update every time, so the list
 * reloads after returning from EditAddressActivity. The adapter gets the handler and posts 108
 * (select), 102 (delete) or 103 (set default), which the handler turns into a result or a request.
 * Requests go out tagged 4032, 4034 and 4035, the same codes handleMsg switches on, and a
 * successful delete or default change triggers update again.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.adapter.MyAddressAdapter;
import com.garmetor.huikebao.model.LYAddress;
import com.garmetor.huikebao.model.LYAddressListBean;
import com.garmetor.huikebao.recyclerview.DividerItemDecoration;
import com.garmetor.huikebao.utils.SPUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity {
    private MyAddressAdapter adapter;
    private RecyclerView mRecyclerView;


    /**
     * This list object is shared with the adapter, so it is only cleared and refilled in place;
     * replacing the reference would disconnect the adapter.
     */
    private ArrayList<LYAddress> list = new ArrayList<>();
    /**
     * Set from the flag extra in onCreate before findId, since findId passes it to the adapter's
     * constructor.
     */
    private boolean isSelect=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        if(getIntent().getIntExtra("flag",0)==2){
            isSelect=true;
        }else{
            isSelect=false;
        }
        setTitle();
        findId();
        setListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
    // Reloading here also refreshes the list after the add screen closes.
    update();
    }

    private void update() {
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "4032");
        map.put("user_id", id);
        map.put("token", token);
        map.put("type", "0");
        getData(4032, map, mProgressDialog);
    }
    private void deleteAddress(String address_id){
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "4034");
        map.put("user_id", id);
        map.put("token", token);
        map.put("address_id", address_id);
        getData(4034, map, mProgressDialog);
    }
    private void setDefaultAddress(String address_id){
        String id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        String token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "4035");
        map.put("user_id", id);
        map.put("token", token);
        map.put("address_id", address_id);
        map.put("type", "0");
        getData(4035, map, mProgressDialog);
    }
    @Override
    protected void findId() {
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // Vertical, non-reversed list; the divider added below uses the same orientation with a
        // size argument of 10.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the handler so that item actions come back as messages to it.
        adapter = new MyAddressAdapter(this, list,handler,isSelect);
        mRecyclerView.setAdapter(adapter);
        //设置分隔线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 10));

    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAddressActivity.this, EditAddressActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setTitle() {
        RelativeLayout rl_left = (RelativeLayout) this
                .findViewById(R.id.rl_left);
        rl_left.setVisibility(View.VISIBLE);

        TextView txt_title = (TextView) this.findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(R.string.my_address);

    }

    @Override
    public void handleMsg(Message msg) {
        try {
            String data = (String) msg.obj;
            switch (msg.what) {
                case 4032:
                    Type type = new TypeToken<LYAddressListBean>() {
                    }.getType();
                    LYAddressListBean bean = new Gson().fromJson(data, type);

                    if (bean.getSuccess() == 1) {

                        // An empty address list clears the view, so deleted entries do not linger.
                        if (bean.getAddressList().size() > 0) {
                            list.clear();
                            list.addAll(bean.getAddressList());

                            adapter.notifyDataSetChanged();
                        } else {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                    } else if(bean.getSuccess() == 2){
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        showToast(bean.getMsg());
                    }

                    break;
                case 4034:// 删除地址
                    JSONObject obj1 = new JSONObject(data);
                    String message1 = obj1.getString("msg");
                    int success1 = obj1.getInt("success");
                    // The server's msg is shown whatever the result, before success is checked.
                    showToast(message1);
                    if (success1 == 1) {// 删除成功
                        // 重新加载数据
                        update();
                    } else if (success1 == 2) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;

                case 4035:// 设置默认地址
                    JSONObject obj = new JSONObject(data);
                    String message = obj.getString("msg");
                    // Here success is read as a string and parsed, whereas the delete case reads
                    // it with getInt.
                    int success = Integer.parseInt(obj.getString("success"));

                    showToast(message);
                    if (success == 1) {// 设置成功
                        // 重新加载数据
                        update();
                    } else if (success == 2) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBack(View view) {

        super.onBack(view);
        finish();
    }

    /**
     * 这个Handler处理选择收货地址、删除地址或设置默认地址的操作
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 108:
                    LYAddress addrs = (LYAddress) msg.obj;

                    // The flag extra is read again here; outside flag 2 a selection message does
                    // nothing.
                    if (getIntent().getIntExtra("flag", 0) == 2) {// 代表别人到我的地址选择
                        Intent intent = new Intent();

                        // The chosen LYAddress goes back to the caller under "address" with
                        // RESULT_OK, and the screen closes.
                        intent.putExtra("address", addrs);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;


                case 102:
                    // For 102 and 103 the adapter sends the address id string as msg.obj.
                    String address_id = (String) msg.obj;
                       deleteAddress(address_id);
                    break;
                case 103:
                    String id = (String) msg.obj;
                       setDefaultAddress(id);
                    break;

                default:
                    break;
            }
        }

    };
}
