/*
 * Base for the screen tests: the ApiServer runs in-process on DEFAULT_PORT for the whole class and
 * is restarted after every test, optionally with an edited seed, so each test sees fresh data. The
 * helpers drive screens as a user would: open builds an activity, type and click act on its views,
 * waitFor idles the main looper until a reply's effect appears, and waitForStart catches the
 * screen an activity launched. logIn combines them to reach MainActivity with the seeded user.
 */
package com.garmetor.huikebao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.garmetor.huikebao.activity.LoginActivity;
import com.garmetor.huikebao.activity.MainActivity;
import com.garmetor.huikebao.server.ApiServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app under Robolectric against the API server replacement, started in-process with
 * fresh state for each test. The host's part (nativeLibraryDir) is set here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	/**
	 * Credentials of the seeded user; logIn and the tests rely on the seed holding them.
	 */
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "a123456";
	public static final String PAY_PASSWORD = "123456";
	protected static ApiServer server;

	/** Before the class, since the app sends its first requests as it is created. */
	@BeforeClass
	public static void startServer() throws IOException {
		server = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUpHost() {
		// Robolectric creates a fresh application for each test, so the field is set again every
		// time.
		RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
				new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
	}

	/** Fresh state for the next test. */
	@After
	public void reseed() throws IOException {
		restartServer(seed -> { });
	}

	/** Restarts the server with its seed changed as a test needs. */
	public static void restartServer(Consumer<JsonObject> seedEdit) throws IOException {
		// Stopped first because the new server takes the same port.
		server.stop();
		server = ApiServer.start(ApiServer.DEFAULT_PORT, seedEdit);
	}

	/** Idles the main looper, where the replies arrive, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass runs everything queued on the main looper, so replies posted there take
			// effect before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once 10 s have passed without the condition holding; otherwise it
			// polls every 20 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity that the given one started, or null. */
	public static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the given activity to start the given screen and returns that intent. */
	public static Intent waitForStart(Activity from, Class<? extends Activity> screen) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent = nextStarted(from);
			// Taking an intent removes it from the queue, so intents for other screens seen on the
			// way are lost to later calls.
			while (intent != null && found[0] == null) {
				// a permission request has no component
				if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
					found[0] = intent;
				}
				intent = nextStarted(from);
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Starts the screen from the intent as Android would, and returns it set up. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start, resume and visible, as on a device.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when no click listener is set, so a dead button fails the
		// test here.
		assertTrue(view.performClick());
	}

	/** Logs the seeded user in through LoginActivity, as a person would; returns MainActivity's intent. */
	public static Intent logIn() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, PHONE);
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login);
		return waitForStart(login, MainActivity.class);
	}
}
