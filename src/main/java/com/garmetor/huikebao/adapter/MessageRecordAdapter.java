/*
 * Renders the user's message records in a ListView and turns each row's reply and delete buttons
 * into Handler messages, so the owning screen does the network work and the list updates. getView
 * reuses rows through a tagged ViewHolder and fills the text. It rebuilds the image strip and
 * reply lines from scratch, sets up a voice toggle through the shared AudioPlayUtils player, and
 * binds both buttons to the bean and position of that call. The caller owns the list and handler,
 * and must keep list indices in step with the arg1 it receives.
 */
package com.garmetor.huikebao.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.model.MessageRecordInfoBean;
import com.garmetor.huikebao.model.MessageRecordInfoReplyBean;
import com.garmetor.huikebao.utils.AudioPlayUtils;
import com.garmetor.huikebao.utils.PicasooUtil;
import com.garmetor.huikebao.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 留言记录：门店、时间、内容、图片、语音、回复，可追加回复（发 1016，obj 为含 id、content 的 Bundle）
 * 和删除（发 1017，obj 为留言 id），arg1 都是行号
 */
public class MessageRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MessageRecordInfoBean> list;
	/**
	 * Receives what 1016 and 1017, and must be non-null because both button handlers send to it
	 * without checking.
	 */
	private Handler handler;

	public MessageRecordAdapter(Context context, ArrayList<MessageRecordInfoBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MessageRecordInfoBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_record, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageRecordInfoBean bean = list.get(position);
		holder.tv_store_name.setText(bean.getStore_name());
		holder.tv_time.setText(bean.getCreate_time());
		holder.tv_content.setText(bean.getContent());
		// Empty or null content hides the line instead of leaving a blank gap.
		holder.tv_content.setVisibility(TextUtils.isEmpty(bean.getContent()) ? View.GONE : View.VISIBLE);

		// A recycled row still holds the previous record's thumbnails, so they are cleared before
		// this record's are added.
		holder.ll_imgs.removeAllViews();
		if (bean.getImgs() != null) {
			// Each thumbnail is a square 60 dp wide, converted to pixels, while the right margin
			// of 10 is applied as raw pixels.
			int size = ScreenUtils.dp2px(context, 60);
			for (String url : bean.getImgs()) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.rightMargin = 10;
				holder.ll_imgs.addView(imageView, params);
				PicasooUtil.setpicBackground3(context, url, R.drawable.default_bg, imageView);
			}
		}

		// Hidden when the record has no voice; any listener left from an earlier row stays on the
		// hidden view, where it cannot be tapped.
		if (TextUtils.isEmpty(bean.getVoice())) {
			holder.tv_voice.setVisibility(View.GONE);
		} else {
			holder.tv_voice.setVisibility(View.VISIBLE);
			holder.tv_voice.setText("语音 " + bean.getAudioTime() + "″");
			holder.tv_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// There is one shared player: a tap while anything is playing only stops it,
					// and the next tap starts this record's voice.
					if (AudioPlayUtils.getInstance().isPlaying()) {
						AudioPlayUtils.getInstance().stopAudio();
					} else {
						AudioPlayUtils.getInstance().playAudio(bean.getVoice(), new AudioPlayUtils.OnPlayingListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onStop() {
							}

							@Override
							public void onComplete() {
							}
						});
					}
				}
			});
		}

		// Reply lines are rebuilt for the same reason as the images. A reply of type "user" gets
		// the user's own prefix, and any other type, null included, gets the store's prefix.
		holder.ll_reply.removeAllViews();
		if (bean.getReply() != null) {
			for (MessageRecordInfoReplyBean reply : bean.getReply()) {
				TextView textView = new TextView(context);
				textView.setText(("user".equals(reply.getType()) ? "我：" : "商家回复：") + reply.getContent());
				holder.ll_reply.addView(textView);
			}
		}

		holder.tv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = holder.et_reply.getText().toString().trim();
				// Input made only of spaces trims to empty and sends nothing.
				if (content.isEmpty()) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("id", bean.getId());
				bundle.putString("content", content);
				Message msg = new Message();
				msg.what = 1016;
				msg.obj = bundle;
				// position is the row index captured at bind time, not at tap time.
				msg.arg1 = position;
				handler.sendMessage(msg);
				// The box is cleared right after sending, before the handler reports any result.
				holder.et_reply.setText("");
			}
		});
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1017;
				// Only the message id is sent; the screen decides how to confirm the deletion and
				// remove the row.
				msg.obj = bean.getId();
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_store_name, tv_time, tv_content, tv_voice, tv_reply, tv_delete;
		LinearLayout ll_imgs, ll_reply;
		EditText et_reply;

		ViewHolder(View view) {
			tv_store_name = (TextView) view.findViewById(R.id.tv_store_name);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_voice = (TextView) view.findViewById(R.id.tv_voice);
			tv_reply = (TextView) view.findViewById(R.id.tv_reply);
			tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			ll_imgs = (LinearLayout) view.findViewById(R.id.ll_imgs);
			ll_reply = (LinearLayout) view.findViewById(R.id.ll_reply);
			et_reply = (EditText) view.findViewById(R.id.et_reply);
		}
	}
}
