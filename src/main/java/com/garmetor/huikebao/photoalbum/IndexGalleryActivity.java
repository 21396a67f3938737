/*
 * Shows one picked photo full size and lets the user delete it from the shared selection. The int
 * extra "ID" indexes Bimp.tempSelectBitmap and defaults to 0; it has to lie within the list, or
 * get() throws. Deleting removes that entry and finishes, so the change lives only in the shared
 * list.
 */
package com.garmetor.huikebao.photoalbum;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.BaseActivity;

/**
 * Shows the picked photo at extra ID of Bimp.tempSelectBitmap; 删除 drops it from the selection.
 */
public class IndexGalleryActivity extends BaseActivity {
	private int position;
	private ImageView iv_gallery;
	private Button btn_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_gallery);
		// Read before setTitle and findId, since both use it.
		position = getIntent().getIntExtra("ID", 0);
		setTitle();
		findId();
		setListener();
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		// Shown 1-based; e.g. position 0 in a list of 3 reads 1/3.
		txt_title.setText((position + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	@Override
	protected void findId() {
		iv_gallery = (ImageView) findViewById(R.id.iv_gallery);
		iv_gallery.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		btn_delete = (Button) findViewById(R.id.btn_gallery_delete);
	}

	@Override
	protected void setListener() {
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove(int) removes by index and shifts later photos down one place.
				Bimp.tempSelectBitmap.remove(position);
				finish();
			}
		});
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}
}
