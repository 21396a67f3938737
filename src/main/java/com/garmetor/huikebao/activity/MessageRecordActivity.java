/*
 * Runs the message-record screen: a paged list of the user's messages with reply and delete, plus
 * a form above it for posting a new message with text, photos and one voice clip to a chosen shop.
 * Requests built in update, updateData, replyReord and deleteRecord go through the inherited
 * getData, and their responses come back to handleMsg keyed by the same action numbers. The list
 * adapter gets the activity's handler, which turns its messages into reply and delete requests.
 * Photo selection lives in the shared Bimp.tempSelectBitmap list, which the grid renders,
 * commitData uploads, and success, back navigation and onCreate clear.
 */
package com.garmetor.huikebao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garmetor.huikebao.R;
import com.garmetor.huikebao.adapter.MessageRecordAdapter;
import com.garmetor.huikebao.game.VoicePopupWindow;
import com.garmetor.huikebao.model.AddMessageRecordShopBean;
import com.garmetor.huikebao.model.AddMessageRecordShopInfoBean;
import com.garmetor.huikebao.model.MessageRecordBean;
import com.garmetor.huikebao.model.MessageRecordInfoBean;
import com.garmetor.huikebao.model.MessageRecordInfoReplyBean;
import com.garmetor.huikebao.photoalbum.Bimp;
import com.garmetor.huikebao.photoalbum.FileUtils;
import com.garmetor.huikebao.photoalbum.ImageItem;
import com.garmetor.huikebao.photoalbum.IndexAlbumActivity;
import com.garmetor.huikebao.photoalbum.IndexGalleryActivity;
import com.garmetor.huikebao.photoalbum.PublicWay;
import com.garmetor.huikebao.photoalbum.Res;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;
import com.garmetor.huikebao.utils.AudioPlayUtils;
import com.garmetor.huikebao.utils.AudioRecoderUtils;
import com.garmetor.huikebao.utils.ChooseShopUtil;
import com.garmetor.huikebao.utils.Constant;
import com.garmetor.huikebao.utils.HideSoftInputFromWindowUtil;
import com.garmetor.huikebao.utils.PayUtil;
import com.garmetor.huikebao.utils.SPUtil;
import com.garmetor.huikebao.utils.TimeUtils;
import com.garmetor.huikebao.utils.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity behind the message-record layout; its list header carries the shop picker and the text
 * field for a new message.
 */
public class MessageRecordActivity extends BaseActivity {
    /**
     * Request code used by photo() and matched again in onActivityResult to pick up the camera
     * thumbnail.
     */
    private static final int TAKE_PICTURE = 1;
    private PullToRefreshScrollView scrollview;
    private GridView noScrollgridview;

    private View myHeaderView;
    private ListView listview;
    /**
     * 1-based page sent as pageNo by updateData; pull-up raises it, and pull-down, onResume and a
     * successful submit reset it to 1.
     */
    private int page = 1;
    private MessageRecordAdapter adapter;
    private String id;
    private String token;
    private TextView tv_shop_name;
    private EditText et_content;
    private GridAdapter gridAdapter;
    private PopupWindow pop;
    private LinearLayout ll_popup;
    private String store_id;
    /**
     * Flags set when the handler starts a reply or delete; handleMsg clears them once the server
     * reports success.
     */
    private boolean isReply;
    private boolean isDelete;
    private String replyContent;
    /**
     * Index into list of the item being deleted; set by the handler and cleared to -1 after a
     * successful 1017 response.
     */
    private int deletePosition;
    private int replyPostion;
    /**
     * Backing data for MessageRecordAdapter; page 1 responses replace it, later pages append to
     * it.
     */
    private ArrayList<MessageRecordInfoBean> list = new ArrayList<MessageRecordInfoBean>();
    /**
     * Shops offered by the shop picker, filled from 1007 responses; it is appended to and never
     * cleared.
     */
    private ArrayList<AddMessageRecordShopInfoBean> addList = new ArrayList<AddMessageRecordShopInfoBean>();

    /**
     * Set when a page after the first comes back empty; it stops further pull-up loads until
     * resetScrollView clears it.
     */
    private boolean isLastPage = false;
    //语音留言
    private LinearLayout ll_selectPhoto;
    private LinearLayout ll_selectVoice;

    private LinearLayout voice_container;
    private TextView mVoiceDurationTextView;
    /**
     * Recording length in whole seconds as text, sent as audioTime; null when no clip is attached.
     */
    private String mAudioTime;
    /**
     * Path of the recorded clip to upload as voiceFile; null means no voice, which the commit
     * check and commitData both test.
     */
    private String mVoiceFilePath;

    /**
     * Last voice popup opened, kept so onPause can stop a recording still in progress.
     */
    private VoicePopupWindow mVoicePopupWindow;

    /**
     * Receives requests from the list adapter, which is given this handler in findId; what 1016
     * carries a Bundle with the comment id and reply text, what 1017 carries the comment id as a
     * String, and arg1 holds the row index in both cases.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1016://回复留言
                    // The reply text is kept in replyContent because the 1016 response holds no
                    // copy of it, and handleMsg needs it to build the local reply entry.
                    Bundle bundle = (Bundle) msg.obj;
                    String commentId = bundle.getString("id");
                    replyContent = bundle.getString("content");
                    replyReord(commentId, replyContent);
                    // The row index and flag are stored so the 1016 response in handleMsg knows
                    // which list item gets the new reply.
                    replyPostion = msg.arg1;
                    isReply = true;
                    break;
                case 1017://删除留言
                    deleteRecord((String) msg.obj);
                    deletePosition = msg.arg1;
                    isDelete = true;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_record);
        // If nothing is stored, both id and token fall back to the literal "1111".
        id = SPUtil.getSPUser(this).getString(SPUtil.id, "1111");
        token = SPUtil.getSPUser(this).getString(SPUtil.token, "1111");
        // Order matters: findId builds the list header and the adapter, setListener needs the
        // commit button, and showPopWindow at the end creates gridAdapter, which onRestart and
        // commitData later use.
        setTitle();
        findId();
        setListener();
        // Starts each visit with an empty shared photo selection and activity list, so images
        // picked on an earlier visit do not show up in the grid.
        Bimp.tempSelectBitmap.clear();
        PublicWay.activityList.clear();
        Res.init(this);
        // Kept so onBack can recycle it; no other use of it appears in this class.
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.icon_addpic_unfocused);
        // Registered after the clear so that onBack's loop, which finishes every listed activity,
        // includes this screen.
        PublicWay.activityList.add(this);
        // Also creates gridAdapter, which must exist before onRestart or a commit response touches
        // it.
        showPopWindow();
    }

    /**
     * Requests the shop list (action 1007) with a progress dialog; handleMsg appends the result to
     * addList.
     */
    private void update() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1007");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        getData(1007, map, mProgressDialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads from page 1 and re-enables pull-up, so the list shows
        // the first page again after a post made elsewhere.
        page = 1;
        updateData();
        resetScrollView();
    }

    /**
     * 绑定控件
     */
    @Override
    protected void findId() {
        scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // BOTH allows pull-down to reload and pull-up to load the next page; it is narrowed to
        // PULL_FROM_START once the last page is reached.
        scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // A full reload: clears the last-page state, then fetches page 1, which handleMsg
                // uses to replace the list.
                resetScrollView();
                page = 1;
                updateData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Once the end is known, no request is made; the refresh indicator is closed by
                // hand, the end label is shown and pull-up is switched off.
                if (isLastPage) {
                    scrollview.onRefreshComplete();
                    findViewById(R.id.tv_lastPage).setVisibility(View.VISIBLE);
                    scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    page += 1;
                    updateData();
                }
            }
        });
        listview = (ListView) findViewById(R.id.listview);
        // The header is added before setAdapter, which older ListView versions require for header
        // views to show.
        setListViewHead();
        adapter = new MessageRecordAdapter(this, list, handler);
        listview.setAdapter(adapter);
    }

    /**
     * Undoes the last-page state: clears the flag, hides the end label and turns pull-up back on.
     */
    private void resetScrollView() {
        isLastPage = false;
        findViewById(R.id.tv_lastPage).setVisibility(View.GONE);
        scrollview.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending Picasso loads tagged with this activity so they do not finish after it
        // is destroyed.
        Picasso.with(this).cancelTag(this);
    }

    private void setListViewHead() {
        myHeaderView = LayoutInflater.from(this).inflate(
                R.layout.add_message_record_head, listview, false);

        tv_shop_name = (TextView) myHeaderView.findViewById(R.id.tv_shop_name);//门店名
        et_content = (EditText) myHeaderView.findViewById(R.id.et_content);//留言内容
        tv_shop_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //hide 隐藏系统键盘
                HideSoftInputFromWindowUtil.hide(MessageRecordActivity.this);
                // With no shops loaded yet, a tap requests the list again instead of opening the
                // picker, so the user has to tap again once it arrives.
                if (addList.size() > 0) {
                    ChooseShopUtil.initPopupWindow4(
                            MessageRecordActivity.this, addList, v,
                            configWindowAlpha());
                    // Picking a shop sets both the shown name and store_id; the black text
                    // replaces the placeholder that the commit check looks for.
                    ChooseShopUtil.setOnItemClickListener(new MyOnItemClickListener() {

                        @Override
                        public void OnItemClickListener(View view, int position) {
                            tv_shop_name.setText(addList.get(position)
                                    .getName());
                            tv_shop_name.setTextColor(getResources().getColor(
                                    R.color.black));
                            store_id = addList.get(position).getId();
                        }
                    });
                } else {
                    update();
                }

            }
        });
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        myHeaderView.setLayoutParams(params);
        listview.addHeaderView(myHeaderView);
        // Loads the shops as soon as the header exists, so the picker is usually filled before the
        // first tap.
        update();
    }

    /**
     * Hands ChooseShopUtil this activity's window for the shop popup.
     */
    public Window configWindowAlpha() {
        return getWindow();
    }

    /**
     * Requests one page of records (action 1015) for the current page value; the 1015 branch of
     * handleMsg merges the result.
     */
    public void updateData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1015");
        map.put("user_id", id);
        map.put("pageNo", String.valueOf(page));
        map.put("company_id", "1");
        map.put("token", token);
        // No progress dialog here; the pull-to-refresh indicator shows progress instead and is
        // closed in handleMsg.
        getData(1015, map, null);
    }


    @Override
    protected void setListener() {
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String shopNameStr = tv_shop_name
                        .getText().toString().trim();
                String contentStr = et_content
                        .getEditableText().toString().trim();
                // A message needs a chosen shop and at least one of text, a recorded clip or a
                // selected photo; any one of the three is enough.
                if (shopNameStr.equals(getResources().getString(
                        R.string.pressed_fan_kui_shop))) {
                    showToast("请选择门店");
                } else if (contentStr.equals("") && mVoiceFilePath == null&& (Bimp.tempSelectBitmap==null||Bimp.tempSelectBitmap.size()==0) ) {
                    //没有文字、语音和图片
                    showToast("请输入留言内容");
                } else {
                    commitData(contentStr);
                }
            }
        });

    }

    /**
     * 提交
     *
     * @param contentStr
     */
    public void commitData(String contentStr) {
        //工具类提交
        Map<String, String> map = new HashMap<String, String>();
        // Sends the new message as a multipart POST built with xUtils; the text fields also go
        // into a map used to compute the signature.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", id);
        params.addBodyParameter("store_id", store_id);
        params.addBodyParameter("token", token);
        // map mirrors every text field added to params so that the signature covers exactly those
        // fields; content and audioTime are added to both only when present.
        map.put("user_id", id);
        map.put("store_id", store_id);
        map.put("token", token);
        if (!TextUtils.isEmpty(contentStr)) {
            params.addBodyParameter("content", contentStr);
            map.put("content", contentStr);
        }
        if (!TextUtils.isEmpty(mAudioTime)) {
            params.addBodyParameter("audioTime", mAudioTime);
            map.put("audioTime", mAudioTime);
        }
        Map<String, String> param = new HashMap<String, String>();
        // Unix time in seconds, e.g. 1700000000123 ms gives "1700000000"; it is both sent and
        // signed.
        String nonce_str = String.valueOf(System.currentTimeMillis() / 1000);
        params.addBodyParameter("nonce_str", nonce_str);
        map.put("nonce_str", nonce_str);

        String canshu = "";
        // Copies the signed fields into param; canshu collects them as "&key=value" pairs in
        // HashMap iteration order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            param.put(entry.getKey(), entry.getValue());
            canshu = canshu + "&" + entry.getKey() + "=" + entry.getValue();
        }
        // Signature from PayUtil.createSign over the text fields only; the image and voice files
        // added below are not part of it.
        String sign = PayUtil.createSign(param, "YOUR_SIGN_KEY");
        params.addBodyParameter("sign", sign);
        String s = canshu + "&sign=" + sign;
        List<File> filelist = new ArrayList<File>();
        // Each selected image with a path is added under uploadFile plus its index in the
        // selection, so a skipped null path leaves a gap, for example uploadFile0 and uploadFile2.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            String strImg = Bimp.tempSelectBitmap.get(i).getImagePath();
            if (strImg != null) {
                File file = new File(strImg);
                params.addBodyParameter("uploadFile"+i,file);
            }
        }
        if (mVoiceFilePath != null) {
            File file = new File(mVoiceFilePath);
            params.addBodyParameter("voiceFile", file);
        }
        // The callbacks run on the UI thread, which lets them dismiss the dialog and update views
        // directly.
        http.send(HttpRequest.HttpMethod.POST,
                Constant.SUBMIT_RESCORD, params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        mProgressDialog.show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            // The server's msg is shown whatever the result; only success 1 resets
                            // the form.
                            int success = jsonObject.getInt("success");
                            String msg = jsonObject.getString("msg");
                            showToast(msg);
                            // On success the photos, shop choice, text and voice clip (its file
                            // included) are all cleared, and the list reloads from page 1 so the
                            // new message shows.
                            if (success == 1) {
                                //上传成功后清空临时集合
                                Bimp.tempSelectBitmap.clear();
                                PublicWay.activityList.clear();
                                gridAdapter.notifyDataSetChanged();
                                tv_shop_name.setText(getResources().getString(R.string.pressed_fan_kui_shop));
                                et_content.setText("");
                                voice_container.setVisibility(View.GONE);
                                AudioPlayUtils.getInstance().stopAudio();
                                AudioRecoderUtils.deleteAudioFile();
                                mAudioTime = null;
                                mVoiceFilePath = null;
                                page = 1;
                                updateData();

                            }
                        } catch (Exception e) {
                            // An unparsable response still drops the shared photo selection and
                            // activity list, and the grid shows that; the voice state is untouched.
                            Bimp.tempSelectBitmap.clear();
                            PublicWay.activityList.clear();
                            gridAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mProgressDialog.dismiss();
                        // A network failure keeps the whole form, so the user can send again.
                        showToast("留言失败");
                    }
                });

    }


    @Override
    protected void setTitle() {
        // Shows the back area and the title; the right icon opens AddMessageRecordActivity.
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_left.setVisibility(View.VISIBLE);
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(R.string.message_record);
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageRecordActivity.this,
                        AddMessageRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        try {
            // A what of 101 only ends the refresh animation; every other code carries the response
            // JSON string in obj.
            if (msg.what == 101) {
                scrollview.onRefreshComplete();

            } else {
                String data = (String) msg.obj;
                switch (msg.what) {
                    case 1007:
                        Type type1 = new TypeToken<AddMessageRecordShopBean>() {
                        }.getType();
                        Gson gson = new Gson();
                        AddMessageRecordShopBean bean1 = gson.fromJson(data,
                                type1);
                        // success 1 adds the returned shops; success 2 opens LoginActivity, and
                        // the other action branches below follow the same rule.
                        if (bean1.getSuccess() == 1) {
                            if (bean1.getData().size() > 0) {
                                addList.addAll(bean1.getData());
                            }
                        } else if (bean1.getSuccess() == 2) {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                        }

                        break;
                    case 1015:
                        // The refresh indicator is closed before parsing, so it also ends if the
                        // JSON turns out to be bad.
                        scrollview.onRefreshComplete();
                        Type type = new TypeToken<MessageRecordBean>() {
                        }.getType();
                        Gson gson1 = new Gson();
                        MessageRecordBean bean = gson1.fromJson(data, type);
                        if (bean.getSuccess() == 1) {
                            // Example: the user is on page 3 and it comes back empty, so the
                            // last-page state is set and the list keeps pages 1 and 2; an empty
                            // page 1 only clears the list and does not count as the end.
                            if (bean.getData().size() < 1 && page != 1
                                    && !isLastPage) {
                                isLastPage = true;
                                scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                findViewById(R.id.tv_lastPage).setVisibility(
                                        View.VISIBLE);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(
                                        R.id.tv_lastPage).getLayoutParams();
                                params.addRule(RelativeLayout.BELOW,
                                        R.id.listview1);
                                findViewById(R.id.tv_lastPage).setLayoutParams(
                                        params);
                            }
                            // Page 1 replaces the list, so a reload does not duplicate rows; later
                            // pages append.
                            if (page == 1) {
                                list.clear();
                            }
                            if (bean.getData().size() > 0) {
                                list.addAll(bean.getData());
                            }
                            adapter.notifyDataSetChanged();
                        } else if (bean.getSuccess() == 2) {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 1016://回复留言
                        JSONObject obj = new JSONObject(data);
                        String msg1 = obj.getString("msg");
                        int success1 = obj.getInt("success");
                        // On success the reply is added to the local item at replyPostion as a
                        // "user" entry instead of reloading the page, then the keyboard is hidden.
                        if (success1 == 1) {
                            MessageRecordInfoReplyBean messageRecordInfoReplyBean = new MessageRecordInfoReplyBean();
                            messageRecordInfoReplyBean.setType("user");
                            messageRecordInfoReplyBean.setContent(replyContent);
                            list.get(replyPostion).getReply().add(messageRecordInfoReplyBean);
                            isReply = false;
                            replyPostion = -1;
                            adapter.notifyDataSetChanged();
                            HideSoftInputFromWindowUtil.hide(this);
                        } else if (success1 == 2) {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 1017://删除留言
                        JSONObject object = new JSONObject(data);
                        String msg2 = object.getString("msg");
                        int success = object.getInt("success");
                        // On success the row at deletePosition is removed locally with no reload.
                        if (success == 1) {
                            list.remove(deletePosition);
                            isDelete = false;
                            deletePosition = -1;
                            adapter.notifyDataSetChanged();
                        } else if (success == 2) {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                        }
                        break;

                    default:
                        break;
                }
            }

        } catch (Exception e) {
            // Any parse or cast failure in these branches is only printed, leaving the list and
            // flags as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onBack(View view) {
        super.onBack(view);
        // Finishes every activity registered in PublicWay.activityList, including this one, added
        // in onCreate, before the shared lists are cleared.
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)) {
                PublicWay.activityList.get(i).finish();
            }
        }
        Bimp.tempSelectBitmap.clear();
        PublicWay.activityList.clear();
        // Frees the bitmap decoded in onCreate; the null check stops it from being recycled twice.
        if (bimap != null && !bimap.isRecycled()) {
            bimap.recycle();
            bimap = null;
        }
        finish();
    }

    /**
     * 评论
     */
    private void replyReord(String commentId, String content) {
        // id and token are read again from SPUtil here instead of taken from the fields set in
        // onCreate.
        String id = SPUtil.getSPUser(MessageRecordActivity.this).getString(
                SPUtil.id, "1111");
        String token = SPUtil.getSPUser(MessageRecordActivity.this).getString(
                SPUtil.token, "1111");
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1016");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        map.put("comment_id", commentId);
        map.put("content", content);//评论内容
        // Marks the reply as coming from the user on a comment of type boss; handleMsg uses the
        // same "user" type when it shows the reply locally.
        map.put("type", "user");
        map.put("comment_type", "boss");
        getData(1016, map, mProgressDialog);
    }

    /**
     * 删除
     */
    private void deleteRecord(String commentId) {
        String id = SPUtil.getSPUser(MessageRecordActivity.this).getString(
                SPUtil.id, "1111");
        String token = SPUtil.getSPUser(MessageRecordActivity.this).getString(
                SPUtil.token, "1111");
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1017");
        map.put("user_id", id);
        map.put("company_id", "1");
        map.put("token", token);
        map.put("comment_id", commentId);
        // Shows the progress dialog; the 1017 branch of handleMsg removes the row at
        // deletePosition.
        getData(1017, map, mProgressDialog);
    }

    /**
     * 显示选择图片
     */
    private void showPopWindow() {
        // Builds the bottom sheet with camera, album and cancel choices, then wires the photo grid
        // and the voice controls, all kept for the life of the activity.
        pop = new PopupWindow(this);

        View view = this.getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on older platform versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button btnCamera = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // A tap on the sheet's outer area, camera, album or cancel each dismiss the sheet and
        // clear the slide-in animation on ll_popup.
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the camera; the result comes back in onActivityResult under TAKE_PICTURE.
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the album picker; the grid refreshes in onRestart when the user comes
                // back.
                Intent intent = new Intent(MessageRecordActivity.this,
                        IndexAlbumActivity.class);
                startActivity(intent);
                pop.dismiss();
                ll_popup.clearAnimation();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // The grid reflects Bimp.tempSelectBitmap; update starts loading(), which posts a refresh
        // once its background thread runs.
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridAdapter = new GridAdapter(this);
        gridAdapter.update();
        noScrollgridview.setAdapter(gridAdapter);
        Utility.setListViewHeightBasedOnChildren(noScrollgridview);
        gridAdapter.notifyDataSetChanged();

        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //在加号时候显示选择图片的popupwindow同时隐藏键盘
                HideSoftInputFromWindowUtil.hide(MessageRecordActivity.this);
                // A position equal to the selection size means the cell after the last image,
                // which opens the sheet; lower positions open that image in the gallery.
                if (position == Bimp.tempSelectBitmap.size()) {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(
                            MessageRecordActivity.this,
                            R.anim.push_bottom_in));
                    pop.showAtLocation(myHeaderView, Gravity.BOTTOM,0,0);
                } else {
                    // Passes the tapped index as ID with the extra position set to "1".
                    Intent intent = new Intent(MessageRecordActivity.this,
                            IndexGalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
        //上面选择照片功能结束

        //下面选择语音功能
        ll_selectPhoto = (LinearLayout) findViewById(R.id.ll_select_photo);
        // Hides the keyboard, then slides up the same photo sheet used by the grid.
        ll_selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        MessageRecordActivity.this, R.anim.push_bottom_in));
                pop.showAtLocation(myHeaderView, Gravity.BOTTOM,0,0);
            }
        });

        ll_selectVoice = (LinearLayout) findViewById(R.id.ll_select_voice);
        ll_selectVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                // A new voice popup is made on each tap; on success its callback stores the file
                // path and length and shows the voice row.
                final VoicePopupWindow voicePop = new VoicePopupWindow(MessageRecordActivity.this);
                voicePop.setListener(new VoicePopupWindow.AudioRecordFinishListener() {
                    @Override
                    public void recordFinish(String filePath) {
                        voice_container.setVisibility(View.VISIBLE);
                        mVoiceFilePath = filePath;
                        // Duration comes in milliseconds; audioTime keeps whole seconds, e.g. 4500
                        // ms gives "4", while the label uses the full value.
                        int duration = AudioPlayUtils.getDuration(filePath);
                        mAudioTime = duration / 1000 + "";
                        mVoiceDurationTextView.setText(TimeUtils.long2String(duration));
                    }

                    @Override
                    public void failureRecord(int reason) {
                        voicePop.dismiss();
                        // Reason 1 leads to the microphone-permission dialog; any other reason
                        // only shows a toast.
                        if (reason == 1) {
                            refuseVoicePermissionsDialog();
                        } else {
                            showToast("录音失败");
                        }
                    }
                });
                voicePop.showAtLocation(scrollview, Gravity.TOP, 0, 0);
                // Kept so onPause can stop this popup's recorder.
                mVoicePopupWindow = voicePop;
            }
        });
        //语音
        voice_container = (LinearLayout) findViewById(R.id.voice_container);
        final ImageView animateImgView = (ImageView) findViewById(R.id.voice_animate);
        final AnimationDrawable animationDrawable = (AnimationDrawable) animateImgView.getDrawable();
        // Frame 2 is the idle image shown while nothing plays; play, stop and completion all
        // return to it.
        animationDrawable.selectDrawable(2);

        final LinearLayout playBtn = (LinearLayout) findViewById(R.id.voice_playbtn);
        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button toggles: while audio plays it stops it, otherwise it plays
                // mVoiceFilePath and runs the animation until onStop or onComplete reset it.
                if (AudioPlayUtils.getInstance().isPlaying()) {
                    AudioPlayUtils.getInstance().stopAudio();
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(2);
                } else {
                    AudioPlayUtils.getInstance().playAudio(mVoiceFilePath, new AudioPlayUtils.OnPlayingListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onStop() {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(2);
                        }

                        @Override
                        public void onComplete() {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(2);
                        }
                    });
                    animationDrawable.selectDrawable(2);
                    animationDrawable.start();
                }
            }
        });
        mVoiceDurationTextView = (TextView) findViewById(R.id.voice_duration);
        // Removes the clip completely: hides the row, stops playback, deletes the file and clears
        // both fields so neither the check nor commitData sees a voice.
        ImageView clearBtn = (ImageView) findViewById(R.id.voice_clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                voice_container.setVisibility(View.GONE);
                AudioPlayUtils.getInstance().stopAudio();
                AudioRecoderUtils.deleteAudioFile();
                mAudioTime = null;
                mVoiceFilePath = null;
            }
        });
    }


    /**
     * 拍照
     */
    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Takes a picture with the system camera; only the thumbnail in the result's data extra is
        // used.
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    private Bitmap bimap;

    /**
     * 设置图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                // Runs only when the camera returned data; the thumbnail is saved under the
                // current millisecond time as its name, and its path is kept so commitData can
                // upload it.
                if (data != null) {
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    String strPath = FileUtils.saveBitmapStr(bm,fileName);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setBitmap(bm);
                    takePhoto.setImagePath(strPath);
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        // Refreshes the grid after the album, gallery or camera screen closes, because they change
        // the shared selection.
        gridAdapter.update();
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and any recording still running when the screen loses focus, so neither
        // goes on in the background.
        AudioPlayUtils.getInstance().stopAudio();
        if (mVoicePopupWindow != null && mVoicePopupWindow.audioRecoderUtils != null) {
            mVoicePopupWindow.audioRecoderUtils.stopRecord();
        }
    }

    /**
     * Custom dialog built on the dialog_delete layout; the title is hidden and the message asks
     * for microphone access.
     */
    private void refuseVoicePermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View view = View.inflate(this, R.layout.dialog_delete, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        // 设置标题
        title.setText("提示");
        title.setVisibility(View.GONE);
        message.setTextSize(20);
        message.setText("请开启您的麦克风权限，才可以使用该功能哟！");
        message.setTextColor(getResources().getColor(R.color.orange));
        Button buttonLeft = (Button) view.findViewById(R.id.buttonLeft);
        Button buttonRight = (Button) view.findViewById(R.id.buttonRight);
        buttonLeft.setTextColor(getResources().getColor(R.color.black));
        buttonRight.setTextColor(getResources().getColor(R.color.black));
        // 左侧的取消按钮
        buttonLeft.setText("取消");
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        // 右方的开启按钮
        buttonRight.setText("去开启");
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Opens this app's details page in system settings, where the user can grant the
                // microphone permission.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // Zero padding lets the custom view fill the dialog.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Adapter for the photo grid, reading straight from the shared Bimp.tempSelectBitmap list with
     * no copy of its own.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            // Both branches return the selection size, so the grid has one cell per selected
            // image.
            if (Bimp.tempSelectBitmap.size() == 9) {
                return 9;
            }
            return (Bimp.tempSelectBitmap.size());
        }

        @Override
        public Object
        getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        private int selectedPosition = -1;
        private boolean shape;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each cell shows the bitmap stored in the selected item at the same index.
            holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created on the UI thread with the adapter, so the refresh it runs reaches the grid on
         * that thread even when posted from loading's worker.
         */
        Handler handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        gridAdapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * A worker thread raises Bimp.max by one when it differs from the selection size, then in
         * either case posts what 1 so handler1 refreshes the grid.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                        Message message = new Message();
                        message.what = 1;
                        handler1.sendMessage(message);
                    } else {
                        Bimp.max += 1;
                        Message message = new Message();
                        message.what = 1;
                        handler1.sendMessage(message);
                    }
                }
            }).start();
        }
    }
}
