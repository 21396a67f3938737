package com.garmetor.huikebao.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.GameGuaGuaLeActivity;
import com.garmetor.huikebao.activity.GameTurnableActivity;
import com.garmetor.huikebao.activity.HtmlShowActivity;
import com.garmetor.huikebao.activity.IntegrateActivity;
import com.garmetor.huikebao.activity.LoginActivity;
import com.garmetor.huikebao.activity.MainActivity;
import com.garmetor.huikebao.activity.MessageCenterActivity;
import com.garmetor.huikebao.activity.MessageRecordActivity;
import com.garmetor.huikebao.activity.OnlineMallActivity;
import com.garmetor.huikebao.activity.PromotionTicketActivity;
import com.garmetor.huikebao.activity.SaveMoneyCardActivity;
import com.garmetor.huikebao.activity.TOStoreListActivity;
import com.garmetor.huikebao.adapter.CardAdapter;
import com.garmetor.huikebao.homepage.BaseRecyclerAdapter;
import com.garmetor.huikebao.homepage.MyAdapter;
import com.garmetor.huikebao.model.CardBean;
import com.garmetor.huikebao.model.HomePageBean;
import com.garmetor.huikebao.model.HomePageInfoFunctionListBean;
import com.garmetor.huikebao.model.HomePageInfoMoneyDataBean;
import com.garmetor.huikebao.model.HomePageInfoRollDiagramBean;
import com.garmetor.huikebao.model.HomePageInfoRollDiagramDetailBean;
import com.garmetor.huikebao.model.HomePageInfoRollSubtitlesBean;
import com.garmetor.huikebao.pop.CheckVoucherEvent;
import com.garmetor.huikebao.pop.PopupManager;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;
import com.garmetor.huikebao.recyclerview.ScaleInTransformer;
import com.garmetor.huikebao.utils.BaseData;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.CustomDialog;
import com.garmetor.huikebao.utils.JudgeValueUtil;
import com.garmetor.huikebao.utils.PayUtil;
import com.garmetor.huikebao.utils.PicasooUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.ScreenUtils;
import com.garmetor.huikebao.utils.SignInUtil;
import com.garmetor.huikebao.utils.SingleUtils;
import com.garmetor.huikebao.view.AutoScrollTextView;
import com.garmetor.huikebao.view.ObservableScrollView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage1Frag extends BaseFragment {
    private String id;
    private String token;
    /**
     * 滚动图
     */
    public ViewPager mViewPager;
    ArrayList<HomePageInfoRollDiagramDetailBean> lunboList = new ArrayList<>();
    /**
     * 当前图片的索引号
     */
    private int currentIndex = 1;
    //从数据获取图片背景
    ArrayList<Drawable> backgrandeList = new ArrayList<>();
    //滚动图的背景
    private RelativeLayout ll_info;
    //在图片的背景在没网络的情况下显示背景
    ArrayList<Drawable> defaultBackList = new ArrayList<>();
    private HomePageBean bean;
    /**
     * 定时任务
     */
    private ScheduledExecutorService scheduledExecutorService;

    // 底部小点的图片
    private RadioGroup rg;

    private ImageView qiaodaotubiao;

    private RecyclerView id_recyclerview_card;
    private RecyclerView id_recyclerview_game;

    private ArrayList<CardBean> cardList;
    public static Boolean isFirstResume = true;
    HomePageInfoMoneyDataBean mMoneyData;
    private ObservableScrollView home_scrollview;
    private LinearLayout home_notice_bg_view;
    private  MyAdapter mAdapter;
    private  CardAdapter cardAdapter;
    private GridLayoutManager mLayoutManager;
    public  void setIsFirstResume(){
            isFirstResume = true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.frag_home_page1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mProgressDialog = new CustomDialog(getActivity());
        id = SPUtil.getSPUser(getActivity()).getString(SPUtil.id, "1111");
        token = SPUtil.getSPUser(getActivity()).getString(SPUtil.token, "1111");
        setIsFirstResume();
        findId();
        setHeader();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        id = SPUtil.getSPUser(getActivity()).getString(SPUtil.id, "1111");
        token = SPUtil.getSPUser(getActivity()).getString(SPUtil.token, "1111");
        updateData();
        getNoReadDataNum();
        if (scheduledExecutorService != null && scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 10, 5, TimeUnit.SECONDS);
        }
        httpGetNewVoucher();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(CheckVoucherEvent messageEvent) {
        if ("4050".equals(messageEvent.getMessage())) {
            httpGetNewVoucher();
        }
    }
    public void httpGetNewVoucher() {
            PopupManager manager = PopupManager.getInstance(getActivity(), getView());
            manager.httpGetPopData();

    }

    @Override
    public void onPause() {
        super.onPause();
        isFirstResume = false;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mViewPager != null) {
            mViewPager.destroyDrawingCache();
        }
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        PopupManager.getInstance().clearActivityAndView();
        super.onDestroy();
    }

    private SimpleDraweeView dvWelcome;
    public static CustomDialog mProgressDialog;
    private AutoScrollTextView vst_text;
    public void getNoReadDataNum() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1030");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        getData(1030, map, null);
    }

    // 中间循环的
    private void setVerticalData( ArrayList<HomePageInfoRollSubtitlesBean> rolling_subtitles) {
        final ArrayList<String> titles = new ArrayList<String>();
        for(int i=0;i<rolling_subtitles.size();i++){
            titles.add(rolling_subtitles.get(i).getContent());
        }
        vst_text.setTextList(titles);
	    vst_text.startAutoScroll();
    }

    /**
     * 初始化图片的内容
     *
     * @param rolling_diagram
     */
    private void setIMg(ArrayList<HomePageInfoRollDiagramDetailBean> rolling_diagram) {
        if(lunboList.size()>0){
            lunboList.clear();
        }

        lunboList.add(rolling_diagram.get(rolling_diagram.size() - 1));// 把最后一张放在集合的最前面
        // 数据
        for (int i = 0; i < rolling_diagram.size(); i++) {

            lunboList.add(rolling_diagram.get(i));// 把图片依次添加到集合
        }
        // 在集合的后面添加只展示数据
        lunboList.add(rolling_diagram.get(0));// 把第一张放在集合的最后面

    }
    public void addBackgrande(Drawable object) {
        backgrandeList.add(object);
    }

    public void setBackgrande(int index, Drawable object) {
        backgrandeList.set(index, object);

    }

    public int getBackgrandeSize() {
        return backgrandeList.size();
    }

    public Drawable getBackgrande(int index) {

        Drawable backgrande = backgrandeList.get(index);// 获取当前界面的背景
        Drawable defaultBackgrande = defaultBackList.get(index);// 获取当前界面的默认的背景

        if (backgrande == defaultBackgrande) {
            PicasooUtil.getBackground(false, this, index, getActivity(), lunboList.get(index + 1).getPic());// 加载图片
        }
        return backgrandeList.get(index);
    }

    public void addDefaultDrawable(Drawable object) {
        defaultBackList.add(object);
    }

    /**
     * 处理图片数据
     * @param rolling_diagram
     */

    private void setCirculation(HomePageInfoRollDiagramBean rolling_diagram) {
        final ArrayList<HomePageInfoRollDiagramDetailBean> arr_rolling_diagram = rolling_diagram.getRolling_diagram();
        // 1.判断不为空
        if (arr_rolling_diagram != null && arr_rolling_diagram.size() > 0) {

            for (int i = 0; i < arr_rolling_diagram.size(); i++) {
                PicasooUtil.getBackground(true, this, i, getActivity(), arr_rolling_diagram.get(i).getPic());// 加载图片
            }

            // 5.图片展示
            setIMg(arr_rolling_diagram);

            // 6.添加数据
            mViewPager.setPageMargin(ScreenUtils.dp2px(getActivity(),20));
            mViewPager.setOffscreenPageLimit(5);
            mViewPager.setPageTransformer(true, new ScaleInTransformer());
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container, final int position) {

                    ImageView imageview = new ImageView(getActivity());
                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ViewGroup.LayoutParams lp= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageview.setLayoutParams(lp);
                    imageview.setScaleType(ImageView.ScaleType.FIT_XY);

                    PicasooUtil.setpicBackground3(getActivity(), lunboList.get(position).getPic(), R.drawable.default_bg,imageview);
                    container.addView(imageview);
                    imageview.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            home_notice_bg_view.setVisibility(View.GONE);
                            Intent intent = new Intent(getActivity(), HtmlShowActivity.class);
                            String url = Constant.getRolling_diagram_details_url()
                                    + "?id="
                                    + lunboList
                                    .get(position).getId();
                            intent.putExtra("HTML_URL", url);
                            intent.putExtra("imgUrl", lunboList.get(position).getPic());
                            startActivity(intent);
                        }
                    });
                    return imageview;
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    return lunboList.size();
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }
            };
            mViewPager.setAdapter(pagerAdapter);
            // 创建滚动图片的监听
            ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    if (arg0 == 0) {
                        currentIndex = lunboList.size() - 2;
                        mViewPager.setCurrentItem(lunboList.size() - 2, false);
                    } else if (arg0 > arr_rolling_diagram.size()) {
                        currentIndex = 1;
                        mViewPager.setCurrentItem(1, false);
                    } else {
                        currentIndex = arg0;

                        // 根据图片，改变背景
                        ll_info.setBackground(getBackgrande(currentIndex - 1));
                    }

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            };
            mViewPager.addOnPageChangeListener(onPageChangeListener);
            mViewPager.setCurrentItem(1);
            // 加载完第一张之后耽误300毫秒，在加载其他的
            try {
                PicasooUtil.getBackground(false, this, 0, getActivity(), arr_rolling_diagram.get(0).getPic());
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (int i = 1; i < arr_rolling_diagram.size(); i++) {
                PicasooUtil.getBackground(false, this, i, getActivity(),
                        arr_rolling_diagram.get(i).getPic());
            }// 加载图片
            ll_info.setBackground(getBackgrande(0));// 给头部设置背景
            if (scheduledExecutorService == null) {
                scheduledExecutorService = Executors
                        .newSingleThreadScheduledExecutor();
                scheduledExecutorService.scheduleWithFixedDelay(
                        new ViewPagerTask(), 10, 5, TimeUnit.SECONDS);
            }
        }
    }


    /**
     * 卡片操作
     *
     * @param card
     */

    private void setCardData(HomePageInfoMoneyDataBean card) {
        mMoneyData= card;
        SharedPreferences.Editor edit = BaseData.getSPData(getActivity()).edit();

        edit.putString(BaseData.money, card.getMoney());
        edit.putString(BaseData.coupon, card.getCoupon());
        edit.putString(BaseData.integral, card.getIntegral());
        edit.commit();
        // 清空之前的数据
        if (cardList.size() > 0) {
            cardList.clear();
        }
        // 1.添加数据（贮值卡）

        CardBean bean1 = new CardBean();
        bean1.setName("储值卡");
        bean1.setCount(card.getMoney());
        bean1.setPic(R.drawable.chuzhika);
        cardList.add(bean1);
        // 2.添加数据（优惠卡）
        CardBean bean2 = new CardBean();
        bean2.setName("优惠券");
        bean2.setCount(card.getCoupon());
        bean2.setPic(R.drawable.keyongjuan);
        cardList.add(bean2);
        // 3.添加数据（积分卡）
        CardBean bean3 = new CardBean();
        bean3.setName("积分卡");
        bean3.setCount(card.getIntegral());
        bean3.setPic(R.drawable.jifenka);
        cardList.add(bean3);
        cardAdapter.notifyDataSetChanged();
        cardAdapter.setOnItemClickListener(new MyOnItemClickListener() {
            @Override
            public void OnItemClickListener(View view, int position) {
                home_notice_bg_view.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        Intent i = new Intent(getActivity(), SaveMoneyCardActivity.class);
                        startActivity(i);
                        break;
                    case 1:
                        i = new Intent(getActivity(), PromotionTicketActivity.class);
                        startActivity(i);
                        break;
                    case 2:
                        i = new Intent(getActivity(), IntegrateActivity.class);
                        startActivity(i);
                        break;
                    default:
                        break;

                }
            }
        });

    }

    /**
     * 数据
     *
     * @param function_list
     */
    private void setGameData(final ArrayList<HomePageInfoFunctionListBean> function_list) {
        // 获得数据
        for (HomePageInfoFunctionListBean bean : function_list) {
            if ("7".equals(bean.getId())) {
                SingleUtils.getInstance().isContainerTo =true;
                continue;
            }
            if ("8".equals(bean.getId())) {
                SingleUtils.getInstance().isContainerOm =true;
                continue;
            }
            if ("4".equals(bean.getId())){
                SingleUtils.getInstance().isContainerTurnable = true;
            }

        }
        mAdapter.addDatas(function_list);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<HomePageInfoFunctionListBean>() {
            @Override
            public void onItemClick(int position, HomePageInfoFunctionListBean data) {
                home_notice_bg_view.setVisibility(View.GONE);
                if ((Integer.parseInt(data.getId())) == 4) {
                    Log.i("Game：", "转盘");
                    SharedPreferences pref = BaseData.getSPData(getActivity());
                    String score = pref.getString(BaseData.integral, "0");
                    GameTurnableActivity.startGameTurnableActivity(getActivity(), score);
                } else if ((Integer.parseInt(data.getId())) == 5) {
                    Log.i("Game：", "刮奖券");
                    Intent intent = new Intent(getActivity(), GameGuaGuaLeActivity.class);
                    startActivity(intent);
                } else if ((Integer.parseInt(data.getId())) == 7) {
                    Log.i("Game：", "外卖");
                    Intent intent = new Intent(getActivity(), TOStoreListActivity.class);
                    startActivity(intent);
                } else if ((Integer.parseInt(data.getId())) == 8) {
                    Log.i("Game：", "商城");
                    Intent intent = new Intent(getActivity(), OnlineMallActivity.class);
                    startActivity(intent);
                } else if (data.getType().equals("0")) {
                    Intent intent = new Intent(getActivity(), HtmlShowActivity.class);
                    String url = data.getOperation_path() + "?user_id=" + id
                            + "&token=" + token;
                    intent.putExtra("HTML_URL", url);
                    startActivity(intent);
                } else if (data.getType().equals("1")) {
                    Intent intent = new Intent(getActivity(), MessageRecordActivity.class);
                    startActivity(intent);
                }
            }
        });


    }

    private void setHeader() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1003");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        getData(1003, map, null);
        setListener();

    }

    /**
     * 初始化控件
     */
    protected void findId() {
        dvWelcome = (SimpleDraweeView) view.findViewById(R.id.dv_welcome);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(Uri.parse("asset://com.garmetor.huikebao/prompt.gif"))
                .build();
        dvWelcome.setController(draweeController);
        home_scrollview = (ObservableScrollView) view.findViewById(R.id.home_scrollview);
        home_notice_bg_view = (LinearLayout) view.findViewById(R.id.home_notice_bg_view);
        ll_info = (RelativeLayout) view.findViewById(R.id.ll_info);
        mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);

        //游戏adapter
        id_recyclerview_game = (RecyclerView) view.findViewById(R.id.id_recyclerview_game);
         mLayoutManager = new GridLayoutManager(getActivity(), 4);
        id_recyclerview_game.setLayoutManager(mLayoutManager);
        mAdapter = new MyAdapter(getActivity());
        id_recyclerview_game.setAdapter(mAdapter);
        vst_text=(AutoScrollTextView) view.findViewById(R.id.vst_text);

        // 卡片adapter
        id_recyclerview_card= (RecyclerView) view.findViewById(R.id.id_recyclerview_card);
        cardList = new ArrayList<CardBean>();
        id_recyclerview_card.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        cardAdapter = new CardAdapter(getActivity(), cardList);
        id_recyclerview_card.setAdapter(cardAdapter);
        qiaodaotubiao = (ImageView) view.findViewById(R.id.iv_qiandao);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
    }

    // 更新数据
    public void updateData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1002");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        getData(1002, map, null);
    }
    private TextView tv_num;

    protected void setListener() {
        // 签到

        View signView = view.findViewById(R.id.rl_left);
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInUtil.initPopupWindow4(getActivity(),  v, configWindowAlpha());
                SignInUtil.setOnClickListener(new SignInUtil.MyOnClickListener() {
                    @Override
                    public void OnClickListener(View view) {
                        qiaodaotubiao.setBackgroundResource(R.drawable.yiqiandao);
                    }
                });
                SignInUtil.setSuccessListener(new SignInUtil.SignSuccessListener() {
                    @Override
                    public void signSuccess(String score) {

                        SharedPreferences pref = BaseData.getSPData(getActivity());
                        String s = pref.getString(BaseData.integral, "0");
                        int count = Integer.parseInt(s) + Integer.parseInt(score);
                        SharedPreferences.Editor edit = BaseData.getSPData(getActivity()).edit();

                        edit.putString(BaseData.integral, 		 count+"");
                        edit.commit();
                        mMoneyData.setIntegral(count+"");
                        // 签到成功改变积分
                        setCardData(mMoneyData);
                    }
                });
            }
        });

        View notificationView = view.findViewById(R.id.ll_notification);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             Intent i = new Intent(getActivity(),
                        MessageCenterActivity.class);
                    startActivity(i);
            }
        });
        home_scrollview.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                home_notice_bg_view.setVisibility(View.GONE);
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

    /* 获取activity的Window */
    public Window configWindowAlpha() {
        return getActivity().getWindow();
    }

    /* 网络请求,请求结果处理 */

    public void getData(final int what, Map<String, String> map, final CustomDialog customDialog) {
        if (isConnected()) {
            OkHttpUtils.getInstance().setConnectTimeout(30, TimeUnit.SECONDS);
            OkHttpUtils.getInstance().setWriteTimeout(60, TimeUnit.SECONDS);
            OkHttpUtils.getInstance().setReadTimeout(60, TimeUnit.SECONDS);
            PostFormBuilder builder = OkHttpUtils.post();
            String canshu = "";
            Map<String, String> param = new HashMap<String, String>();
            String nonce_str = String.valueOf(System.currentTimeMillis() / 1000);
            map.put("nonce_str", nonce_str);
            Set<Map.Entry<String, String>> entries = map.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // 不输出token的值
                System.out.println(entry.getKey() + "--->"
                        + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));
                builder.addParams(entry.getKey(), entry.getValue());
                canshu = canshu + "&" + entry.getKey()
                        + "=" + entry.getValue();
                param.put(entry.getKey(), entry.getValue());
            }
            String sign = PayUtil
                    .createSign(param, "YOUR_SIGN_KEY");
            builder.addParams("sign", sign);
            canshu = canshu + "&sign" + "=" + sign;
            builder.url(Constant.BASE_URL).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    if (customDialog != null) {
                        customDialog.show();
                    }
                }

                @Override
                public void onResponse(String arg0) {
                    if (customDialog != null)
                        customDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(arg0);
                        int success = jsonObject.getInt("success");
                        if (success == 2) {
                            showToast(jsonObject.getString("msg"));
                            setIsFirstResume();
                            onDestroy();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra(SPUtil.username, SPUtil.getSPUser(getActivity()).getString(SPUtil.username, ""));
                            SPUtil.getSPUser(getActivity()).edit().putBoolean(SPUtil.isLogin, false).apply();
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Message message = new Message();
                    message.what = what;
                    message.obj = arg0;
                    handler1.sendMessage(message);
                }

                @Override
                public void onError(Call arg0, Exception arg1) {
                    if (customDialog != null)
                        customDialog.dismiss();
                    handler1.sendEmptyMessage(101);
                }
            });
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mViewPager.setCurrentItem(currentIndex, true);
        }
    };
    // 消息handler
    public Handler handler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (msg.what != 101) {

                try {
                    String data = (String) msg.obj;
                    Gson gson = new Gson();
                    String desc = "";
                    switch (msg.what) {
                        // 首页信息
                        case 1002:
                            Type type = new TypeToken<HomePageBean>() {
                            }.getType();
                            bean = gson.fromJson(data, type);
                            if (bean.getSuccess() == 1) {
                                if (bean.getData() != null) {


                                    // 处理是否扫码支付
                                    String qr_toggle_key = bean.getData()
                                            .getSc_all_switch();

                                    if (qr_toggle_key == null) {
                                        qr_toggle_key = "0";
                                    }

                                    BaseData.getSPData(getActivity());
                                    SharedPreferences sPData = BaseData.getSPData(getActivity());
                                    SharedPreferences.Editor edit = sPData
                                            .edit();
                                    edit.putString("QR_TOGGLE_KEY",
                                            qr_toggle_key);
                                    edit.commit();

                                    // 处理卡逻辑
                                    HomePageInfoMoneyDataBean money_data = bean
                                            .getData().getMoney_data();
                                    setCardData(money_data);

                                    // 其他的处理逻辑
                                    if (isFirstResume) {

                                        ArrayList<HomePageInfoFunctionListBean> function_list = bean
                                                .getData().getFunction_list();
                                        if (function_list == null || function_list.size()<=4){
                                            home_notice_bg_view.setVisibility(View.GONE);
                                        }else
                                        {
                                            home_notice_bg_view.setVisibility(View.VISIBLE);
                                        }

                                        if (function_list != null) {
                                            setGameData(function_list);
                                        }
                                        // 处理文字滚动
                                        ArrayList<HomePageInfoRollSubtitlesBean> rolling_subtitles = bean
                                                .getData()
                                                .getRolling_subtitles();
                                        if (rolling_subtitles != null

                                                ) {
                                            setVerticalData(rolling_subtitles);
                                        }
                                        // 处理图片滚动
                                        HomePageInfoRollDiagramBean rolling_diagram = bean
                                                .getData().getRolling_diagram();
                                        if (rolling_diagram != null) {
                                            setCirculation(rolling_diagram);
                                        }
                                    }

                                }
                            } else if (bean.getSuccess() == 2) {

                            }

                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.postPushData();
                            break;
                        // 签到状态
                        case 1003:
                            JSONObject jsonObject = new JSONObject(data);
                            int success = jsonObject.getInt("success");
                            desc = jsonObject.getString("msg");
                            if (success == 1) {
                                JSONObject obj = jsonObject.getJSONObject("data");
                                String sign_state = obj.getString("sign_state");
                                if (sign_state.equals("1")) {
                                    qiaodaotubiao.setBackgroundResource(R.drawable.yiqiandao);
                                } else {
                                    qiaodaotubiao.setBackgroundResource(R.drawable.qiandao);
                                }
                            }
                            break;
                        case 1030:
                            jsonObject = new JSONObject(data);
                            success = jsonObject.getInt("success");
                            desc = jsonObject.getString("msg");
                            if (success == 1) {
                                JSONObject obj = jsonObject.getJSONObject("data");
                                String number = obj.getString("number");
                                String couponNumber = obj.getString("couponNumber");
                                if (JudgeValueUtil.isTrue(couponNumber)){
                                    if (Integer.valueOf(couponNumber)>0 && cardList.size()>1) {
                                        cardList.get(1).setNum(Integer.valueOf(couponNumber));
                                    }
                                    if (cardAdapter != null){
                                        cardAdapter.notifyDataSetChanged();
                                    }
                                }
                                if(JudgeValueUtil.isTrue(number)){
                                if( tv_num != null){
                                    if (Integer.valueOf(number) > 9) {
                                        tv_num.setText("9+");
                                        tv_num.setVisibility(View.VISIBLE);

                                    } else if (Integer.valueOf(number) == 0){
                                        tv_num.setVisibility(View.GONE);
                                    }else{
                                    tv_num.setText(number);
                                    tv_num.setVisibility(View.VISIBLE);}
                                }}else {
                                    tv_num.setVisibility(View.GONE);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    };


    /**
     * 执行轮播图切换任务
     */
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            currentIndex++;
            handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
        }
    }
}
