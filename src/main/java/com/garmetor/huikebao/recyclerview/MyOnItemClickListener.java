/*
 * Callback for a tap on a list row, given the row's view and its position in the list.
 */
package com.garmetor.huikebao.recyclerview;

import android.view.View;

/**
 * 列表条目点击
 */
public interface MyOnItemClickListener {
	void OnItemClickListener(View view, int position);
}
