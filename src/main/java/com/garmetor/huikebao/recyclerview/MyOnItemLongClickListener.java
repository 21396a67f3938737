/*
 * Callback for a long press on a list row, given the row's view and its position.
 */
package com.garmetor.huikebao.recyclerview;

import android.view.View;

/**
 * 列表条目长按
 */
public interface MyOnItemLongClickListener {
	void OnItemLongClickListener(View view, int position);
}
