/*
 * Base for the Robolectric tests. Before each test it nulls the mInstance field of five singleton
 * classes and resets two static flags, so state from an earlier test cannot leak. It also hooks
 * the media player so every opened data source is recorded in played. Helpers launch the pet, feed
 * it speech answers, run the main looper and read back windows, animations, texts and the last
 * spoken line. Rows is a content provider that answers song and contact queries with fixed rows.
 */
package com.zalneren.pet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechUnderstander;
import com.zalneren.pet.activity.HomeActivity;
import com.zalneren.pet.app.PetApplication;
import com.zalneren.pet.baidu.AnalyticalListener;
import com.zalneren.pet.baidu.OffLineBaiduTts;
import com.zalneren.pet.db.DatabaseHelper;
import com.zalneren.pet.manager.MyWindowManager;
import com.zalneren.pet.util.Consts;
import com.zalneren.pet.util.MyMediaPlay;
import com.zalneren.pet.view.FloatWindowBigView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app as Android starts it, with the singletons of earlier tests dropped. */
@RunWith(RobolectricTestRunner.class)
public abstract class PetTestBase {

	protected PetApplication app;
	/** data sources the media player opened */
	protected final List<String> played = new ArrayList<String>();

	@Before
	public void resetPet() throws Exception {
		app = PetApplication.getInstance();
		// Each listed class must declare a static field named mInstance, or getDeclaredField
		// throws. Setting it to null drops the object an earlier test built.
		for (Class<?> c : new Class<?>[] { MyWindowManager.class, MyMediaPlay.class, OffLineBaiduTts.class,
				DatabaseHelper.class, AnalyticalListener.class }) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Consts.isShowSmall = false;
		FloatWindowBigView.isFirstIn = true;
		// Records every source the player opens. A source containing "bad" or ending in "/0" gets
		// no media info, so opening it fails. Any other source gets 1000 ms of media with no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			String source = ReflectionHelpers.getField(ds, "dataSource");
			played.add(source);
			return source.contains("bad") || source.endsWith("/0") ? null : new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	/** Launches HomeActivity, which starts the pet. */
	protected FloatWindowBigView startPet() {
		// setup runs the activity through create, start and resume, and the idle pass then runs
		// the posted work that shows the pet window.
		Robolectric.buildActivity(HomeActivity.class).setup();
		idle();
		return window(FloatWindowBigView.class);
	}

	/** The pet listens and the speech service understands json. */
	protected static void hear(FloatWindowBigView pet, String json) {
		// Queued before speech() starts listening, so that call receives this answer.
		SpeechUnderstander.queueAnswer(json);
		pet.speech();
		idle();
	}

	/** A sentence the speech service does not understand, so the pet server answers it. */
	protected static void say(FloatWindowBigView pet, String text) {
		// rc 4 marks the sentence as not understood. The text is spliced into the JSON unescaped,
		// so it must not contain a double quote.
		hear(pet, "{\"rc\":4,\"text\":\"" + text + "\"}");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** lets ms of the app's time pass */
	protected static void advance(long ms) {
		// Moves the main looper's clock forward and runs the tasks that fall due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static void idleUntil(BooleanSupplier done) {
		// Idles the looper up to 250 times with a 20 ms real sleep between rounds, about 5
		// seconds, so work on other threads can finish. The test then fails with "timed out" if
		// done is still false.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	protected List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(PetApplication.WINDOW_SERVICE));
		return wm.getViews();
	}

	/**
	 * Returns the first attached window view of the given type, or null when there is none.
	 */
	protected <T> T window(Class<T> type) {
		for (View view : windows()) {
			if (type.isInstance(view)) {
				return type.cast(view);
			}
		}
		return null;
	}

	/** the animation resource the pet shows */
	protected static int anim(View pet) {
		ImageView view = pet.findViewById(R.id.anim_view);
		// The resource id the drawable was created from identifies the animation.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	protected static String text(View window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	protected static String spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Null until some TextToSpeech has been created.
		return tts == null ? null : shadowOf(tts).getLastSpokenText();
	}

	/** A content provider over fixed rows, for the device's songs and contacts. */
	public static class Rows extends ContentProvider {
		/**
		 * Set by each test before it registers the provider. They are static, so the values stay
		 * until the next test replaces them.
		 */
		static String[] columns;
		static Object[][] rows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores uri, projection, selection and order: every query returns all rows under the
			// configured columns.
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
