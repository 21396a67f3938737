/*
 * Checks that the start screen's update check stays silent while the server's version matches, and
 * that once the live server data names version 2 it shows a popup whose button opens the download
 * address.
 */
package com.garmetor.huikebao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garmetor.huikebao.fragment.HomePageJobsTest.latestPopup;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garmetor.huikebao.R;
import com.garmetor.huikebao.ServerTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;

/** The update check (CheckUpdate, 1005) that the start screen runs. */
public class UpdateCheckTest extends ServerTest {

	@Test
	public void anUpToDateAppStaysSilentAndANewerVersionIsOfferedForDownload() throws IOException {
		restartServer(seed -> seed.add("start_images", new JsonArray()));
		StartActvity upToDate = open(StartActvity.class);
		// with no start images the start chain (1001, 1011, 1027) goes on by itself, well after 1005
		waitForStart(upToDate, GuideActivity.class);
		// Waiting for GuideActivity first means the 1005 reply has already been handled, so a
		// missing popup really means no update was offered.
		assertNull(latestPopup());

		JsonObject version = server.data().getAsJsonObject("company").getAsJsonObject("version");
		// Editing server.data() changes what the server answers from now on; no restart is needed.
		version.addProperty("version_code", "2");
		version.addProperty("version_name", "2.0");
		version.addProperty("content", "修复了若干问题");
		StartActvity old = open(StartActvity.class);
		waitFor(() -> latestPopup() != null);
		View pop = latestPopup().getContentView();
		assertEquals("发现新版本 2.0", ((TextView) pop.findViewById(R.id.tv_update_title)).getText().toString());
		assertEquals("修复了若干问题", ((TextView) pop.findViewById(R.id.tv_update_content)).getText().toString());
		assertTrue(pop.findViewById(R.id.btn_update_now).performClick());
		Intent download = nextStarted(old);
		// The start chain also starts screens, so Intents are skipped until the ACTION_VIEW one
		// that the update button sent.
		while (!Intent.ACTION_VIEW.equals(download.getAction())) {
			download = nextStarted(old);
		}
		assertEquals(version.get("download_url").getAsString(), download.getDataString());
	}
}
