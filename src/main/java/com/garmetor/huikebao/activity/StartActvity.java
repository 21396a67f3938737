/*
 * Runs the start screen: it asks for start pictures (code 1001), then for page URLs (1011), then
 * for share settings (1027), each next request sent from the previous reply's finally block, so
 * the chain goes on even when a reply fails. Replies come into handleMsg under the same code that
 * getData was given. When pictures arrive they fill the ViewPager with one indicator dot per page,
 * and the user leaves by tapping the enter button or flinging left on the last page. When there
 * are none, the 1027 reply leads straight to enterHome, which picks MainActivity or GuideActivity
 * from the stored login flag.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.adapter.StartViewPagerAdapter;
import com.garmetor.huikebao.model.StartBean;
import com.garmetor.huikebao.model.StartInfoBean;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.WholeUrlUtil;
import com.garmetor.huikebao.version.CheckUpdate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 启动页面操作类
 */
@SuppressWarnings({"deprecation","unused"})
public class StartActvity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // 声明变量
    private ViewPager viewpager;
    // Pictures from the 1001 reply; its size decides the page count, the dot count and which page
    // is last in onFling.
    private ArrayList<StartInfoBean> list = new ArrayList<StartInfoBean>();// 图片整理需要用的集合
    private StartViewPagerAdapter adapter;
    RelativeLayout btnIntoMain;
    // Index of the selected page, starting at 0 and kept up to date by onPageSelected.
    private int currentPage;// 记住最新ViewPager的位置
    private GestureDetector gestureDetector;
    // Smallest leftward fling distance, in pixels, that leaves from the last page.
    private int flaggingWidth;
    private RadioGroup rg;
    // Set to true when the 1001 reply gives no pictures, which makes the 1027 reply open the next
    // screen on its own.
    private Boolean noStartPic=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only onFling is overridden in GuideViewTouch, so this detector reacts only to flings.
        gestureDetector = new GestureDetector(new GuideViewTouch());
        flaggingWidth = 200;
        
        Window window = getWindow();
        // The window is made full screen before setContentView.
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setFlags(flag, flag);
        
        setContentView(R.layout.activity_start);
        // findId calls initData, so the 1001 request is already sent before the update check
        // starts.
        findId();
      
        noStartPic = false;
        
        
        CheckUpdate checkUpdate = new CheckUpdate(this, btnIntoMain, getWindow(), true);
        checkUpdate.check(); 
        
    }

    @Override
    protected void setTitle() {

    }

    @Override
    protected void findId() {
        viewpager = (ViewPager) findViewById(R.id.vp_activity_start_viewpager);
        btnIntoMain = (RelativeLayout) findViewById(R.id.btn_activity_start_into_main);
        initData();
    }

    @Override
    protected void setListener() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1001:
                try {
                    String response = (String) msg.obj;

                    Type type = new TypeToken<StartBean>() {}.getType();
                    Gson gson = new Gson();
                    StartBean bean = gson.fromJson(response, type);
                    if (bean.getSuccess() == 1) {
                        // A null data list throws here and is handled by the catch like any other
                        // unreadable reply.
                        if (bean.getData().size() > 0){
                            list.addAll(bean.getData());
                            adapter = new StartViewPagerAdapter(StartActvity.this, list);
                            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // Keeps up to five pages on each side of the current one loaded.
                            viewpager.setOffscreenPageLimit(5);
                            viewpager.setAdapter(adapter);
                            initPoint();
                            viewpager.setOnPageChangeListener(this);
                            btnIntoMain.setOnClickListener(this);
                            // The button gets its listener but stays invisible, so it can't be
                            // tapped until something else shows it.
                            btnIntoMain.setVisibility(View.INVISIBLE);
                        }
                        else{
                            noStartPic = true;
                        }
                    }
                    else{
                        noStartPic = true;
                    }
                    
                } catch (Exception e) {
                    // A reply that can't be read counts as one without pictures when none show.
                    noStartPic = list.isEmpty();
                } finally {
                    // In the finally, so the URL request follows the picture reply whether it
                    // succeeded, was empty or failed.
                    getAllUrl();
                }

                break;
            case 1011:
                JSONObject jsonObject;
                try {
                    String response = (String) msg.obj;
                    jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    // Any missing key throws before commit(), so none of these URLs are saved;
                    // getShareData() is still reached from the finally.
                    if (success == 1) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        SharedPreferences sp = WholeUrlUtil.getSpEditor(StartActvity.this);
                        SharedPreferences.Editor editor = sp.edit();
                        // Each server key is stored under the matching WholeUrlUtil key name, for
                        // other screens to read.
                        editor.putString(WholeUrlUtil.register_agreement_url, obj.getString("register_agreement_url"));
                        editor.putString(WholeUrlUtil.stored_value_agreement_url,
                            obj.getString("stored_value_agreement_url"));
                        editor.putString(WholeUrlUtil.goodsOrderRecord, obj.getString("goodsOrderRecord"));
                        editor.putString(WholeUrlUtil.winningRecord, obj.getString("winningRecord"));
                        editor.putString(WholeUrlUtil.couponDetails, obj.getString("couponDetails"));
                        editor.putString(WholeUrlUtil.cardDetails, obj.getString("cardDetails"));
                        editor.putString(WholeUrlUtil.store_details_url, obj.getString("store_details_url"));
                        editor.putString(WholeUrlUtil.brand_story_url, obj.getString("brand_story_url"));
                        editor.putString(WholeUrlUtil.rolling_diagram_details_url, obj.getString("rolling_diagram_details_url"));
                        editor.putString(WholeUrlUtil.exchange_record_url, obj.getString("exchange_record_url"));
                        editor.putString(WholeUrlUtil.exchange_rules_url, obj.getString("exchange_rules_url"));
                        editor.putString(WholeUrlUtil.exchange_commodity_details_url, obj.getString("exchange_commodity_details_url"));

                        editor.putString(WholeUrlUtil.noticeDetails, obj.getString("noticeDetails"));
                        editor.putString(WholeUrlUtil.moneyDetail, obj.getString("moneyDetail"));
                        editor.putString(WholeUrlUtil.orderDetails, obj.getString("orderDetails"));

                        editor.commit();
                    }
                } catch (Exception e) {

                } finally {
                    // This runs whether success was 1 or not, and when the reply can't be read.
                    getShareData();
                }

                break;
            case 101:
                break;
            case 1027:
                JSONObject jsonObject1;
                try {
                    String response = (String) msg.obj;
                    jsonObject1 = new JSONObject(response);
                    int success = jsonObject1.getInt("success");
                    if (success == 1) {
                        JSONObject obj = jsonObject1.getJSONObject("data");
                        Constant.setMyShare(obj.getJSONObject("MyShare"));
                        Constant.setScoreShare(obj.getJSONObject("ScoreShare"));
                    }
                } catch (Exception e) {

                } finally {
                    // With pictures on screen this does nothing, and the user leaves through the
                    // button or a fling.
                    if(noStartPic)
                        enterHome();
                }
                break;
            default:
                break;
        }

    }
    /** 
     * 进入应用
     */
    private void enterHome(){
        // A missing login flag counts as logged out, which sends the user to GuideActivity.
        boolean isLogin = SPUtil.getSPUser(StartActvity.this).getBoolean(SPUtil.isLogin, false);
        if (isLogin) {
            // 跳转到主页
            Intent intent = new Intent(StartActvity.this, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
        }
        // Finishing means Back from the next screen doesn't come back to the start screen.
        finish();
    }
    
    // 启动页面数据初始化
    private void initData() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("action", "1001");
        // Each of the three requests sends the fixed company_id "1".
        m.put("company_id", "1");
        getData(1001, m, null);
    }

    public void getShareData() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("action", "1027");
        m.put("company_id", "1");
        // Only the share request adds a version field.
        m.put("version", "v_recommend");
        getData(1027, m, null);
    }
    
    public void getAllUrl(){
        Map<String, String> m = new HashMap<String, String>();
        m.put("action", "1011");
        m.put("company_id", "1");
        getData(1011, m, null);
    }

    public void initPoint() {
        rg = (RadioGroup) findViewById(R.id.rg);
        // Adds one dot per picture, so dot indexes match page indexes; for three pictures dots 0
        // to 2 are added.
        for (int i = 0; i < list.size(); i++) {
            RadioButton btn = new RadioButton(this);
            btn.setClickable(false);// 设置不能点击
            btn.setFocusable(false);
            btn.setBackgroundResource(0);// 设置背景为空
            btn.setButtonDrawable(R.drawable.auto_radiobutton_selector);
            btn.setPadding(40, 0, 0, 0); // 间隔
            rg.addView(btn);
        }
        ((RadioButton) rg.getChildAt(0)).setChecked(true); // 设置第一个按钮被选中
    }

    /**
     * ViewPager滑动状态改变时回调
     */
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * 页面滑动时回调
     */
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * 页面选中时回调
     */
    public void onPageSelected(int position) {
        setCurrentPoint(position);
        currentPage = position;
    }

    private void setCurrentPoint(int position) {
        // rg stays null until the pictures load, so page changes before that are ignored.
        if (rg != null) {
            ((RadioButton) rg.getChildAt(position)).setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activity_start_tiaoguo:
                enterHome();
                break;
            case R.id.btn_activity_start_into_main:
                enterHome();
                
                break;

            default:
                // Any other clicked view must carry an Integer tag, which is used as the page
                // index to jump to.
                int i = (Integer) v.getTag();
                viewpager.setCurrentItem(i);
                break;
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A true result comes from the fling below that started enterHome; the event is turned
        // into a cancel so the ViewPager drops the gesture.
        if (gestureDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * 通过触摸事件触发跳转到首页
     * */
    private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // With an empty list this compares against -1, so flinging never leaves; with three
            // pictures it only works on page 2.
            if (currentPage == list.size() - 1) {
                // Only a right-to-left fling counts: starting at x=600 and ending at x=350 gives
                // 250, which is at least 200, so the screen is left.
                if (e1.getX() - e2.getX() >= flaggingWidth) {
                    enterHome();
                    return true;
                }
            }

            return false;
        }
    }

}
