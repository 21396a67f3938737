/*
 * Exercises messages to shops and the system-message list. Gallery is registered under the
 * MediaStore authority, so the album screen reads the temp-file paths that pictures() inserts.
 * popup, row, text, replies and comment read back what the UI and the server's JSON hold, while
 * chooseShop, recordVoice and pullUp imitate taps, holds and drags. In the first test each step
 * leans on the server's comment list as the previous step left it: indices shift as comments are
 * added and one is deleted. The second test seeds extra comments for paging and checks the album
 * and recorder limits, and the third follows the home bell to a notice.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.garmetor.huikebao.photoalbum.Bimp;
import com.garmetor.huikebao.photoalbum.IndexAlbumActivity;
import com.garmetor.huikebao.photoalbum.IndexGalleryActivity;
import com.garmetor.huikebao.utils.Constant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Messages to shops (MessageRecordActivity and its helpers) and system messages (MessageCenterActivity). */
public class MessageJobsTest extends ServerTest {

	/** The host's gallery: MediaStore's image rows, newest first. */
	public static class Gallery extends ContentProvider {
		/**
		 * Rows are kept in insertion order; query walks them backwards, so the last picture
		 * inserted is listed first.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The projection must have exactly one column, because each row is built from
			// projection[0] alone and MatrixCursor rejects a row whose length differs from its
			// column count.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = rows.size() - 1; i >= 0; i--) {
				cursor.addRow(new Object[]{rows.get(i).get(projection[0])});
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned Uri ends in the 1-based row count, so the second insert yields ".../2".
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Puts pictures 1..n into the gallery as the host's camera would. */
	static void pictures(int n) throws Exception {
		File dir = Files.createTempDirectory("gallery").toFile();
		// A new Gallery is registered on every call, so the gallery holds just these n pictures.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		for (int i = 1; i <= n; i++) {
			File f = new File(dir, i + ".jpg");
			// Files are named 1.jpg to n.jpg, so later checks can identify a picture by its name
			// suffix; the bytes are only a label.
			Files.write(f.toPath(), ("picture " + i).getBytes());
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Record i of the list, as drawn. */
	static View row(ListView list, int i) {
		// Adapter positions count header views first, so record i sits at i plus the header count;
		// a null convertView makes the adapter build a fresh row.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String replies(View row) {
		LinearLayout replies = (LinearLayout) row.findViewById(R.id.ll_reply);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < replies.getChildCount(); i++) {
			// Each reply's text is followed by ';', so one reply gives "text;" and a row without
			// replies gives "".
			b.append(((TextView) replies.getChildAt(i)).getText()).append(';');
		}
		return b.toString();
	}

	static JsonArray comments() {
		return server.data().getAsJsonArray("comments");
	}

	/** Comment i on the server as "store_id|content|audioTime". */
	static String comment(int i) {
		JsonObject c = comments().get(i).getAsJsonObject();
		// audioTime is empty for a text message, giving for example "3|text|"; a voice-only
		// message gives "1||3".
		return c.get("store_id").getAsString() + "|" + c.get("content").getAsString() + "|" + c.get("audioTime").getAsString();
	}

	static void chooseShop(BaseActivity screen, int position) {
		// The progress dialog closing marks that the shop list has arrived; opening the picker
		// earlier would find no rows.
		waitFor(() -> !screen.mProgressDialog.isShowing()); // the 1007 reply has come
		screen.findViewById(R.id.tv_shop_name).performClick();
		ListView shops = (ListView) popup().getContentView().findViewById(R.id.lv_choose_shop);
		shops.performItemClick(shops.getChildAt(position), position, position);
	}

	static void touch(View view, int action, long time) {
		// DOWN lands at y 400 and every other action at y 100, with x always 100; a DOWN then UP
		// therefore also reads as an upward drag of 300 px.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, action == MotionEvent.ACTION_DOWN ? 400 : 100, 0));
	}

	/** Holds the record button of a new voice popup for the given time, as the host's recorder would write the file. */
	static void recordVoice(MessageRecordActivity records, long ms) throws Exception {
		records.findViewById(R.id.ll_select_voice).performClick();
		View record = popup().getContentView().findViewById(R.id.btn_voice_record);
		// The file is written while the button is held. Registering 3400 ms of media info for its
		// path makes the player report that length, which the screen shows as 3 seconds.
		touch(record, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
		File voice = new File(records.getCacheDir(), "voice_message.amr");
		Files.write(voice.toPath(), "#!AMR\nvoice".getBytes());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3400, 0));
		// This is real time between the DOWN and UP timestamps; 1100 ms passes the recorder's
		// minimum, while 0 is rejected as too short.
		Thread.sleep(ms);
		touch(record, MotionEvent.ACTION_UP, SystemClock.uptimeMillis());
	}

	/** Scrolls to the end and drags on upwards, as a person pulls for the next page. */
	static void pullUp(PullToRefreshScrollView pull) {
		ScrollView scroll = pull.getRefreshableView();
		// The pull-up gesture only triggers once the content is scrolled to its end, so scroll to
		// the child's full height first.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		touch(pull, MotionEvent.ACTION_DOWN, t);
		touch(pull, MotionEvent.ACTION_MOVE, t + 20);
		touch(pull, MotionEvent.ACTION_UP, t + 40);
	}

	@Test
	public void recordsSendTextPhotoAndVoiceReplyDeleteAndAddMessage() throws Exception {
		Intent main = logIn();
		pictures(2);
		ActivityController<MessageRecordActivity> controller = Robolectric.buildActivity(MessageRecordActivity.class, main).setup();
		MessageRecordActivity records = controller.get();
		ListView list = (ListView) records.findViewById(R.id.listview);
		// Three adapter items means the header plus the two seeded records.
		waitFor(() -> list.getAdapter().getCount() == 3); // the header and the two records, newest first
		assertEquals("惠客宝中山路店|周末排队有点久。|", text(row(list, 0), R.id.tv_store_name) + "|"
				+ text(row(list, 0), R.id.tv_content) + "|" + replies(row(list, 0)));
		assertEquals("商家回复：感谢支持，下次备注加辣即可。;", replies(row(list, 1)));

		// The screen checks the shop before the text: with neither filled in, only the shop prompt
		// appears.
		click(records, R.id.btn_commit);
		assertEquals("请选择门店", toast());
		chooseShop(records, 2);
		TextView shop = (TextView) records.findViewById(R.id.tv_shop_name);
		assertEquals("惠客宝望京店", shop.getText().toString());
		click(records, R.id.btn_commit);
		assertEquals("请输入留言内容", toast());
		type(records, R.id.et_content, "包间可以预订吗？");
		click(records, R.id.btn_commit);
		// Four items means the sent message is listed; the shop field is reset afterwards.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("留言成功", toast());
		assertEquals("请选择反馈门店", shop.getText().toString());
		// The new comment is index 2 on the server, with store id 3 from picker position 2.
		assertEquals("3|包间可以预订吗？|", comment(2));
		assertEquals("惠客宝望京店", text(row(list, 0), R.id.tv_store_name));

		// two photos picked in the album, the first dropped again in the gallery
		records.findViewById(R.id.ll_select_photo).performClick();
		popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		IndexAlbumActivity album = open(IndexAlbumActivity.class, waitForStart(records, IndexAlbumActivity.class));
		GridView pictures = (GridView) album.findViewById(R.id.gv_album);
		assertEquals(2, pictures.getAdapter().getCount());
		// The album lists newest first, so position 0 is 2.jpg and position 1 is 1.jpg.
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 1);
		assertEquals("选择图片(2/9)", WebPageJobsTest.title(album));
		click(album, R.id.btn_album_finish);
		// The record screen picks up the album's choice only when it comes back through stop,
		// restart and resume, so the full cycle is driven.
		controller.pause().stop().restart().start().resume();
		GridView grid = (GridView) records.findViewById(R.id.noScrollgridview);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		IndexGalleryActivity gallery = open(IndexGalleryActivity.class, waitForStart(records, IndexGalleryActivity.class));
		assertEquals("1/2", WebPageJobsTest.title(gallery));
		// Deleting the first thumbnail (2.jpg) closes the gallery and leaves 1.jpg.
		click(gallery, R.id.btn_gallery_delete);
		assertTrue(gallery.isFinishing());
		controller.pause().stop().restart().start().resume();
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertTrue(Bimp.tempSelectBitmap.get(0).getImagePath().endsWith("1.jpg")); // newest first: 2, 1

		// a voice held for over a second, sent with the photo
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		recordVoice(records, 1100);
		assertEquals(View.VISIBLE, records.findViewById(R.id.voice_container).getVisibility());
		// The 3400 ms reported by the player shows as 3 seconds.
		assertEquals("3\"", ((TextView) records.findViewById(R.id.voice_duration)).getText().toString());
		chooseShop(records, 0);
		click(records, R.id.btn_commit);
		waitFor(() -> list.getAdapter().getCount() == 5);
		// Picker position 0 gives store 1; the text is empty and audioTime is 3.
		assertEquals("1||3", comment(3));
		assertEquals(1, comments().get(3).getAsJsonObject().getAsJsonArray("imgs").size());
		assertTrue(comments().get(3).getAsJsonObject().get("voice").getAsString().startsWith(Constant.PARENT_URL + "/upload/"));
		assertEquals(View.GONE, records.findViewById(R.id.voice_container).getVisibility());
		View newest = row(list, 0);
		assertEquals(1, ((LinearLayout) newest.findViewById(R.id.ll_imgs)).getChildCount());
		assertEquals("语音 3″", text(newest, R.id.tv_voice));

		// reply under the oldest record, then delete the newest
		View oldest = row(list, 3);
		((TextView) oldest.findViewById(R.id.et_reply)).setText("好的，谢谢");
		oldest.findViewById(R.id.tv_reply).performClick();
		waitFor(() -> replies(row(list, 3)).endsWith("我：好的，谢谢;"));
		// The oldest comment already had one reply, so it now has two.
		assertEquals(2, comments().get(0).getAsJsonObject().getAsJsonArray("reply").size());
		newest.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Deleting the newest record removes the fourth server comment, leaving three.
		assertEquals(3, comments().size());

		// the title bar's + writes a message on its own screen
		click(records, R.id.iv_right);
		AddMessageRecordActivity add = open(AddMessageRecordActivity.class, waitForStart(records, AddMessageRecordActivity.class));
		chooseShop(add, 1);
		type(add, R.id.et_content, "停车方便吗？");
		click(add, R.id.btn_commit);
		waitFor(add::isFinishing);
		// With the newest deleted, the message sent from the add screen takes index 3; picker
		// position 1 gives store 2.
		assertEquals("2|停车方便吗？|", comment(3));
	}

	@Test
	public void recordsPageByPullUpAndTheAlbumAndRecorderKeepTheirLimits() throws Exception {
		restartServer(seed -> {
			JsonArray comments = seed.getAsJsonArray("comments");
			// Ten copies of comment 1, with ids 3 to 12, bring the list to 12 comments.
			for (int i = 3; i <= 12; i++) {
				JsonObject c = comments.get(1).getAsJsonObject().deepCopy();
				c.addProperty("id", String.valueOf(i));
				comments.add(c);
			}
		});
		Intent main = logIn();
		pictures(10);
		ActivityController<MessageRecordActivity> screen = Robolectric.buildActivity(MessageRecordActivity.class, main).setup();
		MessageRecordActivity records = screen.get();
		ListView list = (ListView) records.findViewById(R.id.listview);
		// Eleven items are the header plus a first page of ten; the next page brings the header
		// plus all twelve.
		waitFor(() -> list.getAdapter().getCount() == 11);
		View end = records.findViewById(R.id.tv_lastPage);
		PullToRefreshScrollView pull = (PullToRefreshScrollView) records.findViewById(R.id.scrollview);
		pullUp(pull);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals(View.GONE, end.getVisibility());
		// back from another screen: the first page again, and no page twice
		screen.pause().stop().restart().start().resume();
		waitFor(() -> list.getAdapter().getCount() == 11);
		pullUp(pull);
		waitFor(() -> list.getAdapter().getCount() == 13);
		pullUp(pull);
		// Page three is empty, which shows the end marker.
		waitFor(() -> end.getVisibility() == View.VISIBLE); // the empty third page ends the list

		// nine pictures at most; a picked one is dropped by a second tap
		records.findViewById(R.id.ll_select_photo).performClick();
		popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		IndexAlbumActivity album = open(IndexAlbumActivity.class, waitForStart(records, IndexAlbumActivity.class));
		GridView pictures = (GridView) album.findViewById(R.id.gv_album);
		// Ten taps on ten pictures: the tenth is refused with the maximum-count toast, and tapping
		// position 0 again unselects it, leaving 8 of 9.
		for (int i = 0; i < 10; i++) {
			pictures.performItemClick(null, i, i);
		}
		assertEquals("最多选择9张图片", toast());
		pictures.performItemClick(null, 0, 0);
		assertEquals("选择图片(8/9)", WebPageJobsTest.title(album));

		// no microphone permission: the dialog that leads to the settings; a short press is dropped
		recordVoice(records, 0);
		assertEquals("请开启您的麦克风权限，才可以使用该功能哟！",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		recordVoice(records, 0);
		assertEquals("录音时间太短，请重新录音",
				((TextView) popup().getContentView().findViewById(R.id.tv_voice_state)).getText().toString());
		// The recording that was too short leaves no file in the cache directory, and no voice is
		// attached.
		assertFalse(new File(records.getCacheDir(), "voice_message.amr").exists());
		assertEquals(View.GONE, records.findViewById(R.id.voice_container).getVisibility());
	}

	@Test
	public void systemMessagesFromTheHomeBellOpenTheirDetail() throws Exception {
		MainActivity main = open(MainActivity.class, logIn());
		click(main, R.id.ll_notification);
		MessageCenterActivity center = open(MessageCenterActivity.class, waitForStart(main, MessageCenterActivity.class));
		RecyclerView list = (RecyclerView) center.findViewById(R.id.mRecyclerView);
		// The three seeded system messages are listed, newest time first.
		waitFor(() -> list.getChildCount() == 3);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			rows.append(text(list.getChildAt(i), R.id.tv_title)).append('|').append(text(list.getChildAt(i), R.id.tv_time)).append(';');
		}
		assertEquals("优惠券到账|2024-03-01 08:00:00;现金消费奖励|2024-02-10 12:31:00;系统公告|2024-02-01 09:00:00;", rows.toString());

		// The third row is the notice; its detail page loads the notice URL with type=notice.
		list.getChildAt(2).performClick();
		MsgDetailActivity detail = open(MsgDetailActivity.class, waitForStart(center, MsgDetailActivity.class));
		assertEquals("系统公告", WebPageJobsTest.title(detail));
		WebView web = WebPageJobsTest.webView(detail);
		assertEquals(Constant.getNoticeDetails() + "?type=notice", shadowOf(web).getLastLoadedUrl());
		assertTrue(WebPageJobsTest.page(web).contains("春节期间全部门店照常营业。"));
		// the page marks the message read
		assertFalse(server.data().getAsJsonArray("sysmsgs").get(0).getAsJsonObject().get("unread").getAsBoolean());
	}
}
