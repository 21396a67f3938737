/*
 * Shows the user's point balance and a paged point history on one tab, and a fixed four-item list
 * of ways to earn points on the other. onCreate reads the stored user id and token, builds both
 * tabs, then calls updateData, which posts a request through the inherited getData. The reply
 * comes back to handleMsg, which fills the list field that the history adapter is bound to. The
 * page and isLastPage fields are shared by the pull-to-refresh listener, resetScrollView and
 * handleMsg: pulling down resets page to 1, pulling up increments it, and an empty page after the
 * first marks the end. A completed share from the second tab posts a further request through
 * commitData.
 */
package com.garmetor.huikebao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.adapter.IntegrateDetailAdapter;
import com.garmetor.huikebao.adapter.IntegrateMoreAdapter;
import com.garmetor.huikebao.cn.sharesdk.onekeyshare.OnekeyShare;
import com.garmetor.huikebao.model.IntegrateDetailBean;
import com.garmetor.huikebao.model.IntegrateDetailInfoDetailBean;
import com.garmetor.huikebao.model.IntegrateMoreBean;
import com.garmetor.huikebao.recyclerview.DividerItemDecoration;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;
import com.garmetor.huikebao.utils.BaseData;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.SignInUtil;
import com.garmetor.huikebao.utils.SingleUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrateActivity extends BaseActivity {
    /**
     * Used both as the request code passed to getData and as the case label in handleMsg, so the
     * two must stay equal; it also equals the action value that updateData sends.
     */
    private final static int GETINTEGRATEINFODETAILDATA = 1014;
    private RelativeLayout rl_integrate_detail;
    private ListView listview;
    private View view_red_1, view_red_2;
    /**
     * Sent as pageNo; it starts at 1 and is reset to 1 on pull-down, and handleMsg treats page 1
     * as a replace and later pages as an append.
     */
    private int page = 1;
    /**
     * Read once in onCreate from the user preferences, with "1111" when a key is absent.
     */
    private String id, token;
    private RecyclerView recyclerView_more;
    /**
     * Owned by the history adapter created in findId; handleMsg changes it in place and then
     * notifies, so it must not be reassigned.
     */
    private ArrayList<IntegrateDetailInfoDetailBean> list = new ArrayList<>();
    private IntegrateDetailAdapter adapter;
    private RelativeLayout tv_more_integrate;
    private TextView tv_integrate;
    /**
     * Static, so it outlives this activity; handleMsg overwrites it only when the reply's URL
     * passes JudgeValueUtil.isTrue.
     */
    private static String drawUrl = "11";
    private PullToRefreshScrollView scrollview;
    /**
     * While true, a pull-up only shows the last-page label and sends no request for the next page.
     */
    private boolean isLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integrate);
        // The ids are read before initData and updateData so the first request already carries
        // them.
        id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        setTitle();
        // findId must run before setListener, initData and updateData, because they use the views
        // and the adapter that it assigns.
        findId();
        setListener();
        initData();
        updateData();
        resetScrollView();
        //morescore为"1"时直接进入更多界面
        Bundle bundle = getIntent().getExtras();
        String morescore = null;
        if (bundle != null) {
            morescore = bundle.getString("morescore", null);
        }
        // callOnClick runs the more-tab listener, so this must come after setListener; a null
        // bundle or any value other than "1" keeps the history tab.
        if (morescore != null && morescore.equals("1")) {
            tv_more_integrate.callOnClick();
        }
    }

    @Override
    protected void findId() {
        tv_integrate = ((TextView) findViewById(R.id.tv_integrate));
        view_red_1 = findViewById(R.id.view_red_1);
        view_red_2 = findViewById(R.id.view_red_2);
        rl_integrate_detail = ((RelativeLayout) findViewById(R.id.rl_integrate_detail));
        tv_more_integrate = ((RelativeLayout) findViewById(R.id.tv_more_integrate));
        scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        recyclerView_more = ((RecyclerView) findViewById(R.id.recyclerView_more));
        // BOTH allows pull-down refresh and pull-up loading; PULL_FROM_START is set later to stop
        // loading once the last page is reached.
        scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {// 下拉刷新
                // The reset comes first so a previous last-page state does not block loading after
                // the refresh.
                resetScrollView();
                page = 1;
                updateData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {// 上拉加载
                if (isLastPage) {
                    // No request is sent on this path, so the spinner must be stopped here;
                    // handleMsg will not stop it.
                    scrollview.onRefreshComplete();
                    findViewById(R.id.tv_lastPage).setVisibility(View.VISIBLE);
                    scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    // For example, after pages 1 and 2 are shown, a pull-up requests pageNo 3; if
                    // that comes back empty, handleMsg sets isLastPage.
                    page++;
                    updateData();
                }
            }
        });
        listview = ((ListView) findViewById(R.id.listview));
        adapter = new IntegrateDetailAdapter(this, list);
        listview.setAdapter(adapter);

    }


    /**
     * Restores the state for loading from the start: it clears the end flag, hides the last-page
     * label and allows both pull directions again, but leaves page unchanged.
     */
    private void resetScrollView() {
        isLastPage = false;
        findViewById(R.id.tv_lastPage).setVisibility(View.GONE);
        scrollview.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * The reply arrives in handleMsg under GETINTEGRATEINFODETAILDATA; the progress dialog is
     * passed to getData with the form.
     */
    public void updateData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1014");
        map.put("user_id", id);
        map.put("pageNo", String.valueOf(page));
        map.put("company_id", "1");
        map.put("token", token);
        getData(GETINTEGRATEINFODETAILDATA, map, mProgressDialog);

    }

    @Override
    protected void setListener() {
        // Both tab handlers call resetScrollView and swap the red marker and the visible list;
        // neither sends a request.
        rl_integrate_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetScrollView();
                view_red_1.setVisibility(View.VISIBLE);
                view_red_2.setVisibility(View.INVISIBLE);
                scrollview.setVisibility(View.VISIBLE);
                recyclerView_more.setVisibility(View.GONE);
            }
        });
        tv_more_integrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetScrollView();
                view_red_1.setVisibility(View.INVISIBLE);
                view_red_2.setVisibility(View.VISIBLE);
                scrollview.setVisibility(View.GONE);
                recyclerView_more.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void setTitle() {
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setVisibility(View.VISIBLE);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(R.string.integral_card);
    }


    @Override
    public void handleMsg(Message msg) {
        // Any exception, such as a parse error or a null field in the reply, is caught here, and
        // the list is left as it was.
        try {
            if (msg.what == 101) {
                // A message with what 101 only stops the spinner; msg.obj is not read for it.
                scrollview.onRefreshComplete();
            } else {
                String data = (String) msg.obj;
                switch (msg.what) {
                    case GETINTEGRATEINFODETAILDATA:
                        // The spinner is stopped before parsing so that it also ends when success
                        // is not 1.
                        scrollview.onRefreshComplete();
                        Type type = new TypeToken<IntegrateDetailBean>() {
                        }.getType();
                        IntegrateDetailBean bean = new Gson().fromJson(data, type);
                        if (bean.getSuccess() == 1) {
                            if (JudgeValueUtil.isTrue(bean.getData().getUrl()))
                                drawUrl = bean.getData().getUrl();
                            // The end is detected only when a page after the first comes back
                            // empty; an empty page 1 just clears the list, and the !isLastPage
                            // test keeps the layout change from running twice.
                            if(bean.getData().getList().size() < 1 && page != 1 && !isLastPage){
                                isLastPage = true;
                                scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                findViewById(R.id.tv_lastPage).setVisibility(View.VISIBLE);
                                // The label is anchored below the list so it shows after the last
                                // entry.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.tv_lastPage).getLayoutParams();
                                params.addRule(RelativeLayout.BELOW, R.id.listview);
                                findViewById(R.id.tv_lastPage).setLayoutParams(params);
                            }

                            tv_integrate.setText(bean.getData().getScore());
                            // The score is also saved under BaseData.integral, which the turntable
                            // item in initData reads back with a default of "0".
                            BaseData.getSPData(this).edit().putString(BaseData.integral, bean.getData().getScore()).apply();

                            // Page 1 replaces the rows and later pages append: page 1 with 10
                            // entries and then page 2 with 10 gives 20 rows.
                            if (page == 1)
                                list.clear();
                            if (bean.getData().getList().size() > 0)
                                list.addAll(bean.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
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
     * Builds the earn-points entries from three parallel arrays indexed by the same i, so the
     * arrays must keep equal length and order; the click handler below picks its action by that
     * position.
     */
    public void initData() {
        String[] names = { "签到送积分", "分享送积分", "玩转盘送积分",
                "充值送积分" };
        int[] icons = { R.drawable.had_choose1, R.drawable.share,
                R.drawable.play, R.drawable.maney};
        String[] content = { "连续签到7天额外有奖哟", "赶快邀请好友", "以门店活动为准",
                "以门店活动为准" };
        // A local list, separate from the history list field of the same name.
        ArrayList<IntegrateMoreBean> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            IntegrateMoreBean bean = new IntegrateMoreBean();
            bean.setName(names[i]);
            bean.setIcon(icons[i]);
            bean.setContent(content[i]);
            list.add(bean);
        }
        recyclerView_more.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        IntegrateMoreAdapter adapter = new IntegrateMoreAdapter(this, list);
        recyclerView_more.setAdapter(adapter);
        recyclerView_more.addItemDecoration(
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 10));
        adapter.setOnItemClickListener(new MyOnItemClickListener() {
            @Override
            public void OnItemClickListener(View view, int position) {
                // Positions follow the array order: 0 opens the sign-in popup, 1 shares, 2 opens
                // the turntable and 3 opens SaveMoneyCardActivity.
                if (position == 0) {
                    SignInUtil.initPopupWindow4(IntegrateActivity.this, view, getWindow());
                } else if (position == 1)
                    showShare();
                else if (position == 2) {
                    // The turntable opens only when this flag on the SingleUtils instance is set,
                    // and it receives the score that handleMsg last saved.
                    if (SingleUtils.getInstance().isContainerTurnable) {
                        // 玩转盘
                        SharedPreferences pref = BaseData.getSPData(IntegrateActivity.this);
                        String score = pref.getString(BaseData.integral,
                                "0");
                        GameTurnableActivity.startGameTurnableActivity(IntegrateActivity.this,score);
                    } else
                        showToast("暂无商家活动");
                } else if (position == 3) {
                    Intent intent = new Intent(IntegrateActivity.this, SaveMoneyCardActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reads the share settings from Constant.getMyShare and opens the one-key share panel; a
     * missing key throws JSONException, which prints a stack trace, and no panel opens.
     */
    private void showShare() {
        try {
            JSONObject obj = Constant.getMyShare();
            String shareUrl = obj.getString("shareUrl");
            JSONObject jsonObject = obj.getJSONObject("share");
            String title = jsonObject.getString("newTitle");
            String introduce = jsonObject.getString("introduce");
            jsonObject.getString("content");
            jsonObject.getString("score");
            String shareImg = jsonObject.getString("shareImg");

            // The id is appended straight after the URL, so the configured shareUrl must already
            // end with a query separator: a URL ending in "?" with id "42" ends in "?userId=42".
            shareUrl = shareUrl + "userId=" + SPUtil.getSPUser(IntegrateActivity.this).getString(SPUtil.id, "1111");

            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            oks.setTitle(title);
            oks.setTitleUrl(shareUrl);
            oks.setText(introduce + ":" + shareUrl);
            oks.setImageUrl(shareImg);
            oks.setUrl(shareUrl);
            oks.setComment(introduce);
            oks.setSite("ShareSDK");
            oks.setSiteUrl(shareUrl);

            // Only a completed share calls commitData; an error or a cancel just shows a toast.
            PlatformActionListener shareListener = new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    showToast("分享成功");
                    commitData();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    showToast("分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    showToast("取消分享");
                }
            };
            oks.setCallback(shareListener);
            oks.show(IntegrateActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the id and token from preferences again instead of using the fields, and posts without
     * a progress dialog.
     */
    private void commitData() {
        final Map<String, String> map = new HashMap<String, String>();
        String id = SPUtil.getSPUser(IntegrateActivity.this).getString(
                SPUtil.id, "1111");
        String token = SPUtil.getSPUser(IntegrateActivity.this).getString(
                SPUtil.token, "1111");
        map.put("action", "1029");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        map.put("id", "3");
        map.put("type", "download");
        getData(1029, map, null);
    }
}
