package com.fenvemex.skybo.moments;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvemex.skybo.Settings;
import com.fenvemex.skybo.activity.ClassMomentListActivity;
import com.fenvemex.skybo.data.LifeMoment;
import com.fenvemex.skybo.data.ProtocolResult2;
import com.fenvemex.skybo.model.BaseProtocolCallback2;
import com.fenvemex.skybo.model.BaseProtocolPageCallback2;
import com.fenvemex.skybo.model.MomentModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xly.jktx.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit.RetrofitError;

/**
 * Opens the moments screens as MainFragment's xly://classes_zone link does, against the moments
 * server replacement, and lets its replies arrive on the main looper. Seed users: t1 teacher
 * (classes 101, 102), p1 parent (101), p2 parent (102), c1 nursery teacher and p3 parent (103).
 * Other users' moments are set up through the app's own MomentModel.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MomentsTestBase {
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void closeAll() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	protected static String image() {
		return "http://" + Settings.MOMENTS_SERVER + "/upload/avatar.png";
	}

	/** The class feed as the link opens it: ids and names "a,b", kind already mapped from humanType. */
	protected ClassMomentListActivity openFeed(String userId, String ids, String names, String kind) {
		return open(ClassMomentListActivity.class, ClassMomentListActivity.generalIntent(RuntimeEnvironment.getApplication(),
				userId, ids.split(","), names.split(","), kind, "0"));
	}

	protected <T extends Activity> T open(Class<T> cls, Intent it) {
		ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
		opened.add(c);
		return c.get();
	}

	protected static void waitUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			step();
		}
	}

	/** Lets replies that nothing waits for arrive. */
	protected static void settle() {
		for (int i = 0; i < 20; i++) {
			step();
		}
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static ListView listOf(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	protected static ListAdapter adapterOf(Activity a) {
		ListAdapter ad = listOf(a).getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** A row view of the first moment whose text is content, as the list binds it, or null. */
	protected static View row(Activity a, String content) {
		ListAdapter ad = adapterOf(a);
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			View v = ad.getView(i, null, listOf(a));
			TextView tv = (TextView) v.findViewById(R.id.tv_content);
			if (tv != null && content.equals(tv.getText().toString())) {
				return v;
			}
		}
		return null;
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A row's likes line: the names after the icon. */
	protected static List<String> likes(View row) {
		ViewGroup g = (ViewGroup) row.findViewById(R.id.lwl_likes);
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < g.getChildCount(); i++) {
			names.add(text(g.getChildAt(i), R.id.tv_user_name));
		}
		return names;
	}

	/** A row's comment lines, name and text. */
	protected static List<String> comments(View row) {
		ListView lv = (ListView) row.findViewById(R.id.fslv_comments);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			lines.add(text(v, R.id.tv_name) + text(v, R.id.tv_content));
		}
		return lines;
	}

	/** What a pull gesture's release calls. */
	@SuppressWarnings("unchecked")
	protected static void pull(Activity a, boolean down) throws Exception {
		PullToRefreshListView l = (PullToRefreshListView) a.findViewById(R.id.list);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> r = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(l);
		if (down) {
			r.onPullDownToRefresh(l);
		} else {
			r.onPullUpToRefresh(l);
		}
	}

	protected static void click(View v) {
		assertTrue(v.performClick());
		settle();
	}

	// -------- server data through MomentModel

	protected static void publish(String userId, String classId, String type, String content, List<String> pics,
			String video) {
		Wait<String> w = new Wait<String>();
		MomentModel.getIntsance().publishMoment(userId, classId, content, "1", video != null ? "3" : pics != null ? "2" : "1",
				pics, video, type, null, w);
		w.await();
	}

	/** The newest moment with this text that userId sees in classId. */
	protected static LifeMoment moment(String userId, String classId, String type, String content) {
		for (LifeMoment m : moments(userId, classId, type)) {
			if (content.equals(m.content)) {
				return m;
			}
		}
		return null;
	}

	/** All the moments the server holds that userId sees in classId, in one page. */
	protected static List<LifeMoment> moments(String userId, String classId, String type) {
		final List<LifeMoment> found = new ArrayList<LifeMoment>();
		final boolean[] done = new boolean[1];
		MomentModel.getIntsance().getMoments(1, 1000, userId, classId, type, "1", new BaseProtocolPageCallback2<LifeMoment>() {
			@Override
			public void onSuccess(ProtocolResult2 result, List<LifeMoment> data) {
				found.addAll(data);
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {
			}

			@Override
			public void onFinish() {
				done[0] = true;
			}

			@Override
			public void onError(RetrofitError error) {
			}
		});
		waitUntil("moments", () -> done[0]);
		return found;
	}

	protected static void comment(String userId, String pid, String content, String toId) {
		Wait<String> w = new Wait<String>();
		MomentModel.getIntsance().comment(userId, pid, content, toId, w);
		w.await();
	}

	protected static void delete(String userId, String pid) {
		Wait<String> w = new Wait<String>();
		MomentModel.getIntsance().deleteMoment(userId, pid, w);
		w.await();
	}

	protected static void clearMessages(String userId) {
		Wait<String> w = new Wait<String>();
		MomentModel.getIntsance().clearNewMoments(userId, w);
		w.await();
	}

	/** Waits for a MomentModel call's reply; a failure fails the test. */
	protected static class Wait<T> extends BaseProtocolCallback2<T> {
		private boolean done;
		private String error;

		void await() {
			waitUntil("reply", () -> done);
			if (error != null) {
				fail(error);
			}
		}

		@Override
		public void onSuccess(ProtocolResult2 result, T data) {
			done = true;
		}

		@Override
		public void onProtocolError(ProtocolResult2 result) {
			error = result.message;
			done = true;
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onError(RetrofitError e) {
			error = String.valueOf(e);
			done = true;
		}
	}
}
