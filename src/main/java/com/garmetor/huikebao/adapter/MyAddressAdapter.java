/*
 * Shows the user's addresses in a RecyclerView, using one of two layouts chosen by the
 * selectAddress flag passed to the constructor. Actions go to the owner through the supplied
 * Handler: 102 with the id after a delete is confirmed, 103 with the id to make an address the
 * default, and 108 with the whole LYAddress when a row is picked. Editing starts
 * EditAddressActivity directly with flag 2. In management mode, rows also get item click and
 * long-click listeners, but only if they were set before the row was bound.
 */
package com.garmetor.huikebao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.EditAddressActivity;
import com.garmetor.huikebao.model.LYAddress;
import com.garmetor.huikebao.recyclerview.MyOnItemClickListener;
import com.garmetor.huikebao.recyclerview.MyOnItemLongClickListener;

import java.util.ArrayList;

/**
 * 功能：我的地址
 */
public class MyAddressAdapter extends
		RecyclerView.Adapter<MyAddressAdapter.MyViewHolder> {

	private ArrayList<LYAddress> list;
	private Context context;
	private Handler handler;
	/**
	 * Holds the most recent delete dialog; its buttons dismiss it through this field.
	 */
	private AlertDialog dialog;

	// 是否选择地址
	private boolean isSelectAddress = false;

	public MyAddressAdapter(Context context, ArrayList<LYAddress> list,
			Handler handler, boolean selectAddress) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		isSelectAddress = selectAddress;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = null;
		// viewType is ignored; every row uses the layout for the current mode.
		if (isSelectAddress) {
			holder = new MyViewHolder(LayoutInflater.from(context).inflate(
					R.layout.my_address_item_select, parent, false));
		} else {
			holder = new MyViewHolder(LayoutInflater.from(context).inflate(
					R.layout.my_address_item, parent, false));
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		final LYAddress bean = list.get(position);
		if (isSelectAddress) {
			setSelectAddressData(holder, bean, position);
		} else {
			if (!TextUtils.isEmpty(bean.getContact())) {
				holder.tv_name.setText(bean.getContact());
			} else {
				holder.tv_name.setText("");
			}
			if (!TextUtils.isEmpty(bean.getTel())) {
				holder.tv_phone.setText(bean.getTel());
			} else {
				holder.tv_phone.setText("");
			}
			// Parts are joined without separators, and a null part appears as the text "null".
			String address = bean.getProvince() + bean.getCity()
					+ bean.getCountry() + bean.getDetail_address();
			holder.tv_address.setText(address);
			// A row counts as default only when a_default is "true" or "1". Only non-default rows
			// get a set-default listener, which sends 103 with the address id; a default row has
			// none, also when its holder showed another address before.
			if (TextUtils.isEmpty(bean.getA_default())||(!"true".equals(bean.getA_default())&&!"1".equals(bean.getA_default()))) {
				holder.iv_choose
						.setBackgroundResource(R.drawable.un_set_default);
				holder.ll_set.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 103;
						msg.obj = bean.getId();
						handler.sendMessage(msg);
					}
				});
			} else {
				holder.iv_choose.setBackgroundResource(R.drawable.set_default);
				holder.ll_set.setOnClickListener(null);
			}

			// Delete first asks for confirmation; only the dialog's confirm button sends 102.
			holder.tv_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(bean.getId(), position);
				}
			});
			holder.tv_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							EditAddressActivity.class);
					intent.putExtra("data", bean);
					// Same edit launch as the phone view in select mode.
					intent.setFlags(2);
					context.startActivity(intent);
				}
			});
			// The click looks up getLayoutPosition when it happens rather than using the bound
			// position, so moved rows report where they are now; a NullPointerException from the
			// listener is swallowed.
			if (itemClickListener != null) {
				holder.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							itemClickListener.OnItemClickListener(
									holder.itemView, holder.getLayoutPosition());
						} catch (NullPointerException ex) {
							
						}
					}
				});
			}
			// Sends 108 with the address object in both modes.
			holder.sel_my_addr.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 108;
					msg.obj = bean;
					handler.sendMessage(msg);
				}
			});
			if (itemLongClickListener != null) {
				holder.itemView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						try {

							itemLongClickListener.OnItemLongClickListener(holder.itemView, holder.getLayoutPosition());
						} catch (NullPointerException ex) {

						}
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
			}
		}
	}

	/**
	 * 设置选择收货地址的数据
	 * @param holder
	 * @param position
	 */
	private void setSelectAddressData(MyViewHolder holder,final LYAddress address, int position) {
		// Select mode shows the contact and the phone together in the name view, and the phone
		// view acts as the edit button.
		holder.tv_name.setText(address.getContact()+" "+address.getTel());
		String addressDetail = address.getProvince() + address.getCity()+ address.getCountry() + address.getDetail_address();
		holder.tv_address.setText(addressDetail);
		holder.tv_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(context, EditAddressActivity.class);
				intent.putExtra("data", address);
				intent.setFlags(2);
				context.startActivity(intent);
			}
		});
		holder.sel_my_addr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 108;
				msg.obj = address;
				handler.sendMessage(msg);
			}
		});

	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public LYAddress getItem(int position) {
		return list.get(position);
	}

	/**
	 * One holder serves both layouts, looking up each view by the same ids; a view absent from a
	 * layout leaves its field null.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tv_name, tv_phone, tv_address, tv_set, tv_edit, tv_delete;
		ImageView iv_choose;
		LinearLayout ll_set;
		LinearLayout sel_my_addr;

		public MyViewHolder(View view) {
			super(view);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
			tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			tv_address = (TextView) view.findViewById(R.id.tv_address);
			tv_set = (TextView) view.findViewById(R.id.tv_set);
			tv_edit = (TextView) view.findViewById(R.id.tv_edit);
			tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			ll_set = (LinearLayout) view.findViewById(R.id.ll_set);
			sel_my_addr = (LinearLayout) view.findViewById(R.id.sel_my_addr);
		}
	}

	/**
	 * Both stay null until their setters are called; onBindViewHolder attaches row listeners only
	 * when they are non-null.
	 */
	MyOnItemClickListener itemClickListener;
	MyOnItemLongClickListener itemLongClickListener;

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	public void setOnItemLongClickListener(MyOnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	/**
	 * 自定义对话框
	 */
	private void showDialog(final String id, int i) {
		// Builds the confirmation from the dialog_delete layout with the title hidden; confirm
		// sends 102 with the id and then dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.dialog_delete, null);
		TextView title = (TextView) view.findViewById(R.id.title);// 提示语句
		TextView message = (TextView) view.findViewById(R.id.message);// 消息内容
		title.setText("提示");
		title.setVisibility(View.GONE);
		message.setText("确定删除这条地址吗");
		message.setTextColor(context.getResources().getColor(R.color.orange));
		Button buttonLeft = (Button) view.findViewById(R.id.buttonLeft);
		Button buttonRight = (Button) view.findViewById(R.id.buttonRight);

		buttonLeft.setText("取消");
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		buttonRight.setText("确认");
		buttonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 102;
				msg.obj = id;
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		});

		dialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog, and the window is centred at full
		// width before showing.
		dialog.setView(view, 0, 0, 0, 0);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);// 居中
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
}
