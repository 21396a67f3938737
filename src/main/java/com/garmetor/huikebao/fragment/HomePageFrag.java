/*
 * Builds the app's home screen and keeps it in sync with the server. onResume reads the saved user
 * id and token, then posts action 1002 for the home content and action 1030 for unread counts
 * through getData. getData adds a timestamp nonce and a signature to each request and hands the
 * reply string to handler1, keyed by action number (or 101 on error). Case 1002 builds the
 * function grid first, because setHeader creates the header view. The image carousel, scrolling
 * subtitles and balance cards are then looked up inside that header, and setHeader itself sends
 * action 1003 for today's sign-in state.
 */
package com.garmetor.huikebao.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.activity.IntegrateActivity;
import com.garmetor.huikebao.activity.MessageCenterActivity;
import com.garmetor.huikebao.activity.MessageRecordActivity;
import com.garmetor.huikebao.activity.PromotionTicketActivity;
import com.garmetor.huikebao.activity.SaveMoneyCardActivity;
import com.garmetor.huikebao.adapter.CardAdapter;
import com.garmetor.huikebao.adapter.ImageCirculationAdapter;
import com.garmetor.huikebao.homepage.BaseRecyclerAdapter;
import com.garmetor.huikebao.homepage.MyAdapter;
import com.garmetor.huikebao.model.CardBean;
import com.garmetor.huikebao.model.HomePageBean;
import com.garmetor.huikebao.model.HomePageInfoFunctionListBean;
import com.garmetor.huikebao.model.HomePageInfoMoneyDataBean;
import com.garmetor.huikebao.model.HomePageInfoRollDiagramBean;
import com.garmetor.huikebao.model.HomePageInfoRollSubtitlesBean;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;
import com.garmetor.huikebao.recyclerview.ScaleInTransformer;
import com.garmetor.huikebao.utils.BaseData;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.CustomDialog;
import com.garmetor.huikebao.utils.ImageHandler;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.PayUtil;
import com.garmetor.huikebao.utils.PicasooUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ScreenUtils;
import com.garmetor.huikebao.utils.SignInUtil;
import com.garmetor.huikebao.view.AutoScrollTextView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 *
 * 首页
 */
public class HomePageFrag extends BaseFragment {
    /**
     * Created in onActivityCreated, but every getData call here passes null for the dialog, so no
     * request shows it.
     */
    public CustomDialog mProgressDialog;
    private View header;
    /**
     * Four-column function grid; its first row is the header view that holds every other widget
     * this fragment fills.
     */
    private RecyclerView id_recyclerview_game;
    private CardAdapter cardAdapter;
    /**
     * Always built in the order stored-value card, coupons, points card, so click positions 0 to 2
     * and the coupon update in case 1030 (index 1) depend on that order.
     */
    private ArrayList<CardBean> cardList;
    private GridLayoutManager mLayoutManager;
    private MyAdapter mAdapter;
    private RadioGroup rg;
    public ViewPager mViewPager;
    private RelativeLayout ll_info;
    /**
     * Unread-message badge in the header; null until the first 1002 reply has built the header.
     */
    private TextView tv_num;
    private ImageView qiaodaotubiao;
    /**
     * Drives the carousel's timed paging; it holds the fragment through a WeakReference, so queued
     * delayed messages don't keep the fragment itself reachable.
     */
    public ImageHandler handler = new ImageHandler(new WeakReference<>(HomePageFrag.this));
    private HomePageBean bean;
    /**
     * Both are re-read from preferences on every onResume and sent with each request.
     */
    private String token, id;
    /**
     * Created at field initialisation, so it is bound to the looper of the thread that constructs
     * the fragment; what is the action number, obj is the raw reply string.
     */
    public Handler handler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 101 is what getData's onError sends; it carries no body and is ignored, so a failed
            // request leaves the screen as it was.
            if (msg.what != 101) {
                String data = null;
                try {
                    data = (String) msg.obj;
                    switch (msg.what) {
                        case 1002:
                            Type type = new TypeToken<HomePageBean>() {
                            }.getType();
                            // Kept in a field, and the later set* calls read their sections from
                            // it.
                            bean = new Gson().fromJson(data, type);
                            if (bean.getSuccess() == 1) {
                                if (bean.getData() != null) {
                                    // Must run before the other three set* calls, because
                                    // setGameData calls setHeader, which inflates the header they
                                    // look their views up in.
                                    setGameData(bean.getData().getFunction_list());//游戏数据
                                    setCirculation(bean.getData().getRolling_diagram());//滚动图片
                                    setVerticalData(bean.getData().getRolling_subtitles());//垂直滚动数据
                                    setCardData(bean.getData().getMoney_data());
                                }
                            } else if (bean.getSuccess() == 2) {
                            }
                            break;
                        case 1003:  //是否签到
                            // Sign-in state reply: on success, sign_state "1" shows the signed-in
                            // icon and any other value shows the not-signed icon; a non-1 success
                            // leaves the icon untouched.
                            JSONObject jsonObject = new JSONObject(data);
                            int success = jsonObject.getInt("success");
                            String msgg = jsonObject.getString("msg");
                            if (success == 1) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String sign_state = dataObject.getString("sign_state");
                                if (sign_state.equals("1")) {
                                    qiaodaotubiao.setBackgroundResource(R.drawable.yiqiandao);
                                } else {
                                    qiaodaotubiao.setBackgroundResource(R.drawable.qiandao);
                                }
                            }
                            break;
                        case 1030:
                            // Unread and coupon counts reply; this request is sent from onResume,
                            // so it can arrive before the header or cards exist, hence the null
                            // checks.
                            JSONObject object30 = new JSONObject(data);
                            int success30 = object30.getInt("success");
                            String msgg30 = object30.getString("msg");
                            if (success30 == 1) {
                                JSONObject dataObject = object30.getJSONObject("data");
                                String number = dataObject.getString("number");
                                String couponNumber = dataObject.getString("couponNumber");
                                // Coupon count only reaches the card list when
                                // JudgeValueUtil.isTrue accepts the string and the value is above
                                // 0, e.g. "3" sets card 1's number to 3; the adapter is refreshed
                                // either way.
                                if (JudgeValueUtil.isTrue(couponNumber)) {
                                    if (Integer.valueOf(couponNumber) > 0) {
                                        if (cardList != null) {
                                            cardList.get(1).setNum(Integer.valueOf(couponNumber));
                                        }
                                    }
                                    if (cardAdapter != null) {
                                        cardAdapter.notifyDataSetChanged();
                                    }
                                }

                                // Badge rule: "12" shows "9+", "0" hides the badge, "5" shows "5".
                                if (JudgeValueUtil.isTrue(number)) {
                                    if (tv_num != null) {
                                        if (Integer.valueOf(number) > 9) {
                                            tv_num.setText("9+");
                                            tv_num.setVisibility(View.VISIBLE);
                                        } else if (Integer.valueOf(number) == 0) {
                                            tv_num.setVisibility(View.GONE);
                                        } else {
                                            tv_num.setText(number);
                                            tv_num.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // A value rejected by JudgeValueUtil.isTrue hides the badge;
                                    // any exception inside this switch, such as a non-numeric
                                    // count, is caught by the empty catch below and ends handling
                                    // for that message.
                                    tv_num.setVisibility(View.GONE);
                                }
                            }
                            break;
                    }
                } catch (Exception e) {

                }
            }
        }
    };


    @Override
    protected int getLayoutResource() {
        return R.layout.frag_home_page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The root view must already exist here, since findId reads the inherited view field.
        super.onActivityCreated(savedInstanceState);
        mProgressDialog = new CustomDialog(getActivity());
        findId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // "1111" is used for both id and token when nothing has been saved yet.
        id = SPUtil.getSPUser(getActivity()).getString(SPUtil.id, "1111");
        token = SPUtil.getSPUser(getActivity()).getString(SPUtil.token, "1111");
        // Both requests are sent on every resume, so returning to the screen rebuilds the grid,
        // header and cards from a fresh 1002 reply.
        updateData();
        getNoReadDataNum();
    }

    /**
     * Sends action 1030; its reply updates the coupon card and the unread badge in handler1.
     */
    public void getNoReadDataNum() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1030");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        getData(1030, map, null);
    }

    /**
     * 设置垂直滚动数据
     *
     * @param rolling_subtitles
     */
    private void setVerticalData(ArrayList<HomePageInfoRollSubtitlesBean> rolling_subtitles) {
        // Looked up in the header, so this only works after setHeader has run for the current 1002
        // reply.
        final AutoScrollTextView vst_text = (AutoScrollTextView) header.findViewById(R.id.vst_text);
        ArrayList<String> titles = new ArrayList<String>();
        // Keeps the subtitle order from the reply; an empty list gives the scrolling view an empty
        // title list.
        for (int i = 0; i < rolling_subtitles.size(); i++) {
            titles.add(rolling_subtitles.get(i).getContent());
        }
        vst_text.setTextList(titles);
        vst_text.startAutoScroll();
    }

    /**
     * 设置游戏数据
     *
     * @param function_list
     */
    private void setGameData(ArrayList<HomePageInfoFunctionListBean> function_list) {
        // A new layout manager and MyAdapter are created on each 1002 reply rather than updating
        // the existing ones.
        mLayoutManager = new GridLayoutManager(getActivity(),
                4);    //创建一个4列的网格布局管理器
        id_recyclerview_game.setLayoutManager(mLayoutManager);
        mAdapter = new MyAdapter(getActivity());
        id_recyclerview_game.setAdapter(mAdapter);
        mAdapter.addDatas(function_list);
        // Needs mAdapter to be set already, because setHeader attaches the header to it.
        setHeader(id_recyclerview_game);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<HomePageInfoFunctionListBean>() {
            @Override
            public void onItemClick(int position, HomePageInfoFunctionListBean data) {
                // Type "0" opens an HTML page from operation_path, type "1" opens the message
                // record screen, and any other type does nothing on click.
                if (data.getType().equals("0")) {
                    Intent intent = new Intent(getActivity(), HtmlShowActivity.class);
                    intent.putExtra("HTML_URL", data.getOperation_path());
                    startActivity(intent);
                } else if (data.getType().equals("1")) {
                    Intent intent = new Intent(getActivity(), MessageRecordActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    private void setHeader(RecyclerView gridView) {
        // Passing the RecyclerView with attachToRoot false gives the header layout params from
        // that parent without adding it; the adapter places it.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.home_page_header, gridView, false);
        qiaodaotubiao = (ImageView) header.findViewById(R.id.iv_qiandao);
        tv_num = (TextView) header.findViewById(R.id.tv_num);
        // Sign-in state is requested each time the header is rebuilt, so the icon always reflects
        // the latest reply.
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1003");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        getData(1003, map, null);
        mAdapter.setHeaderView(header);
        // Click listeners go on after the header exists, because both target views live inside it.
        setListener();
    }

    /**
     * view is inherited from BaseFragment and holds the inflated frag_home_page layout.
     */
    protected void findId() {
        id_recyclerview_game = (RecyclerView) view.findViewById(R.id.id_recyclerview_game);
    }

    public void updateData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1002");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        getData(1002, map, null);
    }

    /**
     * 设置卡数据
     *
     * @param money_data
     */
    private void setCardData(HomePageInfoMoneyDataBean money_data) {
        // apply() writes the three balances to the BaseData preferences asynchronously, so other
        // screens can read the latest values without a request.
        SharedPreferences.Editor editor = BaseData.getSPData(getActivity()).edit();
        editor.putString(BaseData.money, money_data.getMoney());
        editor.putString(BaseData.coupon, money_data.getCoupon());
        editor.putString(BaseData.integral, money_data.getIntegral());
        editor.apply();
        RecyclerView id_recyclerview_card = (RecyclerView) header.findViewById(R.id.id_recyclerview_card);
        cardList = new ArrayList<CardBean>();
        CardBean cardBean1 = new CardBean();
        cardBean1.setName("储值卡");
        cardBean1.setCount(money_data.getMoney());
        cardBean1.setPic(R.drawable.chuzhika);
        cardList.add(cardBean1);

        CardBean cardBean2 = new CardBean();
        cardBean2.setName("优惠券");
        cardBean2.setCount(money_data.getCoupon());
        cardBean2.setPic(R.drawable.keyongjuan);
        cardList.add(cardBean2);

        CardBean cardBean3 = new CardBean();
        cardBean3.setName("积分卡");
        cardBean3.setCount(money_data.getIntegral());
        cardBean3.setPic(R.drawable.jifenka);
        cardList.add(cardBean3);

        // Three columns with three cards give a single row.
        id_recyclerview_card.setLayoutManager(new
                StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        cardAdapter = new CardAdapter(getActivity(), cardList);
        id_recyclerview_card.setAdapter(cardAdapter);
        cardAdapter.setOnItemClickListener(new MyOnItemClickListener() {
            @Override
            public void OnItemClickListener(View view, int position) {
                Intent intent = null;
                // Position matches the list order built above: 0 opens the stored-value card
                // screen, 1 the coupon screen, 2 the points screen.
                switch (position) {
                    case 0:
                        intent = new Intent(getActivity(), SaveMoneyCardActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(getActivity(), PromotionTicketActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), IntegrateActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

    }

    /**
     * 设置滚动图片
     *
     * @param rolling_diagram
     */
    private void setCirculation(final HomePageInfoRollDiagramBean rolling_diagram) {
        ll_info = (RelativeLayout) header.findViewById(R.id.ll_info);
        // With a null or empty picture list the carousel is not set up and no paging messages are
        // queued; ll_info is still looked up.
        if (rolling_diagram.getRolling_diagram() != null && rolling_diagram.getRolling_diagram().size() > 0) {
            mViewPager = (ViewPager) header.findViewById(R.id.id_viewpager);
            // A 20 dp gap between pages, converted to pixels for the current screen density.
            mViewPager.setPageMargin(ScreenUtils.dp2px(getActivity(), 20));
            mViewPager.setOffscreenPageLimit(5);
            mViewPager.setPageTransformer(true, new ScaleInTransformer());
            ImageCirculationAdapter imageAdapter = new ImageCirculationAdapter(getActivity(), rolling_diagram.getRolling_diagram());
            imageAdapter.setBaseUrl(rolling_diagram.getRolling_diagram_details_url());
            mViewPager.setAdapter(imageAdapter);
            // Shows the first picture as the header background before any page is selected.
            PicasooUtil.setpicBackground1(getActivity(), rolling_diagram.getRolling_diagram().get(0).getPic(), ll_info);
            handler.sendEmptyMessageDelayed(3, 4000);
            //监听ViewPager滑动的状态
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Maps the pager index back to a list index; the negative check keeps the
                    // result in range for any negative remainder. Example: with 3 pictures the
                    // start index 1073741823 % 3 gives 0, the first picture.
                    int current = position % rolling_diagram.getRolling_diagram().size();
                    if (current < 0) {
                        current = current + rolling_diagram.getRolling_diagram().size();
                    }
                    PicasooUtil.setpicBackground1(getActivity(), rolling_diagram.getRolling_diagram().get(current).getPic(), ll_info);
                    // Message 4 carries the selected pager index in arg1 for ImageHandler.
                    handler.sendMessage(Message.obtain(handler, 4, position, 0));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Idle queues message 1 after 4000 ms and dragging sends message 2 at once;
                    // settling states send nothing.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:    //viewpage空闲状态
                            handler.sendEmptyMessageDelayed(1, 4000);
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:    //viewpage是滚动状态
                            handler.sendEmptyMessage(2);
                            break;
                    }
                }
            });
            // Starts at Integer.MAX_VALUE / 2 so there are indexes on both sides of the starting
            // page, which the modulo above folds back into the list.
            mViewPager.setCurrentItem(Integer.MAX_VALUE / 2);
            handler.sendEmptyMessageDelayed(1, 4000);
            PicasooUtil.setpicBackground1(getActivity(), rolling_diagram.getRolling_diagram().get(0).getPic(), ll_info);
        }
    }

    protected void setListener() {
        header.findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup takes the host window so its alpha can be changed while the popup is
                // shown.
                SignInUtil.initPopupWindow4(getActivity(), v, configWindowAlpha());
                // On a successful sign-in the icon is switched to the signed state locally,
                // without asking the server again.
                SignInUtil.setOnClickListener(new SignInUtil.MyOnClickListener() {
                    @Override
                    public void OnClickListener(View view) {
                        qiaodaotubiao.setBackgroundResource(R.drawable.yiqiandao);
                    }
                });
            }
        });
        header.findViewById(R.id.ll_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),MessageCenterActivity.class);
                startActivity(intent);
            }
        });
    }

    protected void setTitle() {
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    public Window configWindowAlpha() {
        // getActivity() is null once the fragment is detached, so this is only valid while it is
        // attached.
        return getActivity().getWindow();
    }

    /**
     * 封装自己的post请求方法
     *
     * @param what
     * @param map
     * @param customDialog 是否需要进度条
     */
    public void getData(final int what, Map<String, String> map, final CustomDialog customDialog) {
        // When isConnected() is false nothing is sent and handler1 gets no message at all, not
        // even 101.
        if (isConnected()) {
            // These timeouts are set on the shared OkHttpUtils instance, so they also apply to
            // every other request made through it.
            OkHttpUtils.getInstance().setConnectTimeout(30, TimeUnit.SECONDS);
            OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
            OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
            PostFormBuilder builder = OkHttpUtils.post();
            String canshu = "";
            {
                Map<String, String> param = new HashMap<String, String>();
                // Whole seconds since the epoch, e.g. 12345678 ms gives "12345"; it is written
                // into the caller's map, so the map is changed by this call.
                String nonce_str = String.valueOf(System.currentTimeMillis() / 1000);
                map.put("nonce_str", nonce_str);
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Every parameter is printed to standard output with the token value masked as
                    // "***".
                    System.out.println(entry.getKey() + "--->" + (entry.getKey().equals("token") ? "***" : entry.getValue()));
                    builder.addParams(entry.getKey(), entry.getValue());
                    canshu = canshu + "&" + entry.getKey() + "=" + entry.getValue();
                    param.put(entry.getKey(), entry.getValue());
                }
                // The signature covers every parameter including nonce_str, but not the sign
                // parameter itself, which is added only after it is computed.
                String sign = PayUtil.createSign(param, "YOUR_SIGN_KEY");
                builder.addParams("sign", sign);
                canshu = canshu + "&sign=" + sign;
            }
            builder.url(Constant.BASE_URL)
                    .build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    Log.i("huikebao", "mallFrag---------onBefore----");
                    if (customDialog != null) {
                        // Shown only when the caller passes a dialog, and it is dismissed in both
                        // onResponse and onError.
                        customDialog.show();
                    }
                }

                @Override
                public void onResponse(String response) {
                    Log.i("huikebao", "mallFrag---------onResponse----");
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }
                    // The reply goes to handler1 tagged with the request's action number, so one
                    // handler dispatches all three request types.
                    Message message = new Message();
                    message.what = what;
                    message.obj = response;
                    handler1.sendMessage(message);
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.i("huikebao", "mallFrag---------onError----");
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }
                    // Errors send only code 101, which handler1 ignores; the exception is dropped
                    // here.
                    handler1.sendEmptyMessage(101);
                }
            });
        }
    }

}
