/*
 * Base for the camera-screen tests. Before each test it binds MsgService's binder so the app's
 * bindService reaches it, launches BabyOnlineActivity as the babyonline link does, and moves from
 * screen to screen by consuming each started intent and starting its activity with Robolectric.
 * Every controller started is kept, and after each test they are torn down newest first and the
 * looper is idled. Helpers run the main looper and read toasts and text views.
 */
package com.fenvemex.skybo.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvemex.skybo.activity.BabyOnlineActivity;
import com.fenvemex.skybo.activity.CloudVideoListActivity;
import com.fenvemex.skybo.activity.DemandActivity;
import com.fenvemex.skybo.activity.VideoActivity;
import com.fenvemex.skybo.data.BabyPushData;
import com.google.gson.Gson;
import com.xly.jktx.R;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the camera screens from the web page's xly://babyonline link, on the camera SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class VideoTestBase {
	/**
	 * The login JSON most tests use; isVideoRight is a number while the other values are strings.
	 */
	static final String PARENT = "{\"userCode\":\"parent01\",\"userPwd\":\"123456\",\"isVideoRight\":1,\"isHistoryVideo\":\"1\"}";
	Application app;
	/**
	 * Controllers in the order they were started, so finishAll can take them down in reverse.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void bindSdk() {
		// Robolectric runs no services: hand bindService the stand-in's binder as the system would.
		app = RuntimeEnvironment.getApplication();
		// create() runs the service's onCreate before onBind is asked for its binder.
		MsgService service = Robolectric.buildService(MsgService.class).create().get();
		// Any bindService aimed at MsgService's ComponentName now receives this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class),
				service.onBind(null));
	}

	@After
	public void finishAll() {
		// Later screens were opened from earlier ones, so they are torn down first.
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).pause().stop().destroy();
		}
		// Runs work posted during teardown, so it does not spill into the next test.
		idle();
	}

	/** As MainFragment does for xly://babyonline?json=…: the JSON as a BabyPushData in "account". */
	BabyOnlineActivity launch(String json) {
		Intent i = new Intent(app, BabyOnlineActivity.class);
		// Fields missing from the JSON, such as isVideoRight in account(), keep BabyPushData's
		// defaults.
		i.putExtra("account", new Gson().fromJson(json, BabyPushData.class));
		return start(BabyOnlineActivity.class, i).get();
	}

	<T extends Activity> ActivityController<T> start(Class<T> cls, Intent i) {
		// setup() takes the activity through create, start and resume and makes it visible. The
		// idle afterwards runs what it posted.
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		started.add(c);
		idle();
		return c;
	}

	/** The activity that from asked to start, started. */
	<T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent, so each started screen can be taken only
		// once. It is null when nothing was started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	View row(Activity a, int position) {
		ListView lv = a.findViewById(R.id.listview);
		// With a null convertView, getView builds a new row whether or not the ListView has been
		// laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The list's first camera (online) in live view. */
	ActivityController<VideoActivity> openCamera(String json) {
		BabyOnlineActivity a = launch(json);
		row(a, 0).findViewById(R.id.image_layou).performClick();
		return next(a, VideoActivity.class);
	}

	CloudVideoListActivity openRecordings() {
		VideoActivity v = openCamera(PARENT).get();
		// The title's right view: the recordings button.
		((android.view.ViewGroup) v.findViewById(R.id.guide_bar)).getChildAt(2).performClick();
		idle();
		return next(v, CloudVideoListActivity.class).get();
	}

	/** Today's first recording, played. */
	DemandActivity openRecording() {
		CloudVideoListActivity c = openRecordings();
		// The first child of content is the list of the chosen day's files.
		ListView files = (ListView) ((android.view.ViewGroup) c.findViewById(R.id.content)).getChildAt(0);
		files.performItemClick(null, 0, 0);
		return next(c, DemandActivity.class).get();
	}

	static void idle() {
		// Runs every main-looper task that is due now without moving the clock. idleFor also
		// advances the clock so delayed tasks fire.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
