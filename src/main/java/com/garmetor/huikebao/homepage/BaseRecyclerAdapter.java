/*
 * Adapter that puts an optional header view at position 0 and maps every other position to an item
 * of its own list, so subclasses create and bind items using list indexes only. getItemViewType,
 * onBindViewHolder and getItemCount all shift by one while a header is set, and a grid layout
 * gives the header a whole row. Clicks report the list index and the item to the listener.
 */
package com.garmetor.huikebao.homepage;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 可带一个头部的RecyclerView适配器，子类只管条目的创建与绑定
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_NORMAL = 1;

	private ArrayList<T> mDatas = new ArrayList<>();
	private View mHeaderView;
	private OnItemClickListener<T> mListener;

	public void setOnItemClickListener(OnItemClickListener<T> listener) {
		mListener = listener;
	}

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		// Announces position 0 as inserted so the header appears; every item position moves down
		// by one.
		notifyItemInserted(0);
	}

	public void addDatas(ArrayList<T> datas) {
		// Items are only appended, since nothing in this class removes them.
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		if (mHeaderView != null && position == 0) {
			return TYPE_HEADER;
		}
		return TYPE_NORMAL;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			// Wraps the header view itself. The header is never bound, because onBindViewHolder
			// returns early for it.
			return new RecyclerView.ViewHolder(mHeaderView) {
			};
		}
		return onCreate(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (getItemViewType(position) == TYPE_HEADER) {
			return;
		}
		// With a header, adapter position 3 binds list index 2; without one, the two positions
		// match.
		final int pos = mHeaderView == null ? position : position - 1;
		final T data = mDatas.get(pos);
		onBind(viewHolder, pos, data);
		// A new click listener is set on each bind, so pos and data always match the item the view
		// now shows.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(pos, data);
				}
			}
		});
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = (GridLayoutManager) manager;
			// 头部占满一行
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// With 4 columns, the header spans all 4 and each item takes 1.
					return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// The header adds one row, so 5 items with a header give 6 rows.
		return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
	}

	/**
	 * Called for every view type other than the header.
	 */
	public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, final int viewType);

	public abstract void onBind(RecyclerView.ViewHolder viewHolder, int realPosition, T data);

	public interface OnItemClickListener<T> {
		void onItemClick(int position, T data);
	}
}
