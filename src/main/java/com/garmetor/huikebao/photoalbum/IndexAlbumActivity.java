/*
 * Lets the user pick up to MAX_PHOTOS pictures from the device's image store for a message.
 * onCreate builds the title, grid and listeners and asks for read permission; onResume reloads the
 * path list, newest first. Taps toggle entries in the shared Bimp.tempSelectBitmap directly, so
 * the message screen sees the selection without any result being passed back, and the title count
 * and tick marks are redrawn from that list after each change.
 */
package com.garmetor.huikebao.photoalbum;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.activity.BaseActivity;

import java.util.ArrayList;

/**
 * The device's pictures (MediaStore) in a grid. A tap picks or drops a picture straight in
 * Bimp.tempSelectBitmap, up to 9 in all; 完成 or Back returns to the message screen.
 */
public class IndexAlbumActivity extends BaseActivity {
	/**
	 * A cap on the whole shared selection, so photos picked on earlier visits to this screen count
	 * toward it too.
	 */
	private static final int MAX_PHOTOS = 9;
	/**
	 * Image file paths in the order the query returned them; grid positions index into this list.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private AlbumAdapter adapter;
	private GridView gv_album;
	private TextView txt_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_album);
		setTitle();
		findId();
		setListener();
		// From API 33 on, images need READ_MEDIA_IMAGES; older versions use READ_EXTERNAL_STORAGE.
		checkPermissions(new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				? android.Manifest.permission.READ_MEDIA_IMAGES
				: android.Manifest.permission.READ_EXTERNAL_STORAGE});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded here so that the list appears once the permission asked in onCreate is granted.
		paths.clear();
		// Only the DATA column is requested, so column 0 below is the file path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty instead of failing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// adapter exists here because findId ran in onCreate, which always comes before onResume.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setTitle() {
		RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left.setVisibility(View.VISIBLE);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		showCount();
	}

	/**
	 * Reads the shared list, so photos chosen before this screen opened are counted; e.g. 3
	 * earlier plus 2 now shows 5/9.
	 */
	private void showCount() {
		txt_title.setText("选择图片(" + Bimp.tempSelectBitmap.size() + "/" + MAX_PHOTOS + ")");
	}

	@Override
	protected void findId() {
		gv_album = (GridView) findViewById(R.id.gv_album);
		adapter = new AlbumAdapter();
		gv_album.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a picked photo drops it; tapping an unpicked one adds it unless
				// MAX_PHOTOS are already picked.
				String path = paths.get(position);
				int index = selectedIndex(path);
				if (index >= 0) {
					Bimp.tempSelectBitmap.remove(index);
				} else if (Bimp.tempSelectBitmap.size() >= MAX_PHOTOS) {
					showToast("最多选择" + MAX_PHOTOS + "张图片");
					// Returns before the redraw because nothing changed.
					return;
				} else {
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					// Added without a bitmap; getBitmap decodes it on first use and keeps it in
					// the item.
					Bimp.tempSelectBitmap.add(item);
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		Button btn_finish = (Button) findViewById(R.id.btn_album_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is returned to the caller; the picks already sit in
				// Bimp.tempSelectBitmap.
				finish();
			}
		});
	}

	/**
	 * Finds path in the shared selection by string equality and returns -1 when absent; the scan
	 * covers the whole selection on every call.
	 */
	private int selectedIndex(String path) {
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			if (path.equals(Bimp.tempSelectBitmap.get(i).getImagePath())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void handleMsg(Message msg) {
	}

	@Override
	public void onBack(View view) {
		super.onBack(view);
		finish();
	}

	/**
	 * Draws one cell per path and looks up the selection in the shared list on every bind, so
	 * notifyDataSetChanged is enough after a toggle.
	 */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled cells keep their old content, so the image and tick are both set every
				// time below.
				convertView = LayoutInflater.from(IndexAlbumActivity.this).inflate(R.layout.item_index_album, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_album_image);
			ImageView choose = (ImageView) convertView.findViewById(R.id.iv_album_choose);
			String path = paths.get(position);
			int index = selectedIndex(path);
			ImageItem item;
			// A picked photo reuses its ImageItem and cached bitmap; an unpicked one gets a
			// throwaway item, so its picture is decoded again on every bind.
			if (index >= 0) {
				item = Bimp.tempSelectBitmap.get(index);
			} else {
				item = new ImageItem();
				item.setImagePath(path);
			}
			image.setImageBitmap(item.getBitmap());
			// Set to GONE explicitly because a recycled cell may still show the tick of another
			// path.
			choose.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
