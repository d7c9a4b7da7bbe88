/*
 * Exercises the grow-notes list, opened through GrowNoteListActivity.generalIntent for class 103
 * and type "2", against the moments server. Notes are seeded through the base class's publish
 * under user c1, the class's nursery teacher, and the list is driven through MomentsTestBase's row
 * lookup, pulls and clicks. The tests check that class moments (type "1") stay out of the list,
 * that notes paginate by ten, and that share, delete and publish work. They also check recovery
 * after a failed first load, and that a refused delete restores the note.
 */
package com.fenvemex.skybo.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvemex.skybo.activity.GrowNoteListActivity;
import com.fenvemex.skybo.activity.PunblishActivity;
import com.fenvemex.skybo.adapter.IMoment;
import com.fenvemex.skybo.model.Protocol;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.xly.jktx.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okio.Buffer;
import retrofit.client.Client;

/**
 * Grow notes, opened as the link's type 2 opens them.
 */
public class GrowNotesTest extends MomentsTestBase {

	/**
	 * Every test opens the same class 103 and type "2"; only the viewing user differs.
	 */
	private GrowNoteListActivity openNotes(String userId) {
		return open(GrowNoteListActivity.class,
				GrowNoteListActivity.generalIntent(RuntimeEnvironment.getApplication(), userId, "103", "2", "0"));
	}

	@Test
	public void notesPageShowTheirDayThenShareDeleteAndPublish() throws Exception {
		String s = " " + System.nanoTime();
		publish("c1", "103", "2", "share" + s, null, null);
		// With eleven notes published, "drop" is newest and heads page 1, while "share", the
		// oldest, only appears after pulling up for page 2.
		for (int i = 0; i < 9; i++) {
			publish("c1", "103", "2", "fill" + i + s, null, null);
		}
		publish("c1", "103", "2", "drop" + s, null, null);
		// A type "1" moment in the same class, which must never appear among the notes.
		publish("c1", "103", "1", "class moment" + s, null, null);
		GrowNoteListActivity a = openNotes("c1");
		waitUntil("page 1", () -> row(a, "drop" + s) != null);
		assertNull(row(a, "share" + s));
		pull(a, false);
		waitUntil("page 2", () -> row(a, "share" + s) != null);
		assertNull(row(a, "class moment" + s));
		View r = row(a, "share" + s);
		Date now = new Date();
		// The note was published during the test, so its month and day headers match today's date
		// formatted the same way.
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(now), text(r, R.id.tv_month));
		assertEquals(new SimpleDateFormat("dd日").format(now), text(r, R.id.tv_date));

		click(r.findViewById(R.id.v_share));
		Dialog share = ShadowDialog.getLatestDialog();
		click(share.findViewById(R.id.picset));
		waitUntil("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		String pid = "/share.aspx?pid=" + moment("c1", "103", "2", "share" + s).id + " | ";
		// The ShareSDK log line must contain the moments base URL and a share link built from this
		// note's id.
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").stream()
				.anyMatch(l -> l.msg.contains(" | " + Protocol.MOMENT_BASE_URL + "/") && l.msg.contains(pid)));

		click(row(a, "drop" + s).findViewById(R.id.v_delete));
		// Confirming removes the row at once; settle lets the delete reach the server before it is
		// checked there.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertNull(row(a, "drop" + s));
		settle();
		assertNull(moment("c1", "103", "2", "drop" + s));

		click(((ViewGroup) a.findViewById(R.id.guide_bar)).getChildAt(2));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_punblish_picture));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(PunblishActivity.class.getName(), it.getComponent().getClassName());
		// Publishing from the notes screen sends type "2" and the note's class id, not the "-1"
		// used by the class feed.
		assertEquals("2", it.getStringExtra("type"));
		assertEquals("103", it.getStringExtra("class_id"));
		publish("c1", "103", "2", "new note" + s, null, null);
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, null);
		waitUntil("reload", () -> row(a, "new note" + s) != null);
	}

	@Test
	public void pullUpAfterAFailedFirstLoadShowsTheFirstPage() throws Exception {
		String s = " " + System.nanoTime();
		for (int i = 0; i < 11; i++) {
			publish("c1", "103", "2", "note" + i + s, null, null);
		}
		// Reaches the OkHttpClient behind the moments RestAdapter by reflection, so that an
		// interceptor can fail chosen requests.
		Client.Provider p = ReflectionHelpers.getField(Protocol.getMomentRestAdapter(), "clientProvider");
		OkHttpClient client = ReflectionHelpers.getField(p.get(), "client");
		Interceptor down = chain -> {
			Buffer body = new Buffer();
			// Only requests with a body are read; the body text is then matched against the list
			// action.
			if (chain.request().body() != null) {
				chain.request().body().writeTo(body);
			}
			// Only the list request (AKPostList) fails, so the first load of notes ends in the
			// failure toast.
			if (body.readUtf8().contains("action=AKPostList&")) {
				throw new IOException("network down");
			}
			return chain.proceed(chain.request());
		};
		client.interceptors().add(down);
		GrowNoteListActivity a;
		try {
			a = openNotes("c1");
			waitUntil("failure", () -> a.getString(R.string.tips_get_moments_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Removed in finally so that later requests, and other tests sharing this client,
			// reach the server again.
			client.interceptors().remove(down);
		}
		// Pulling up after the failed load must fetch page 1, which holds note10, the newest,
		// rather than page 2.
		pull(a, false);
		waitUntil("page 1", () -> row(a, "note10" + s) != null);
	}

	@Test
	public void aDeleteTheServerRefusesPutsTheNoteBack() {
		String s = "not mine " + System.nanoTime();
		// The note belongs to p3, so c1's delete request is refused by the server.
		publish("p3", "103", "2", s, null, null);
		GrowNoteListActivity a = openNotes("c1");
		waitUntil("page 1", () -> row(a, s) != null);
		assertEquals(s, ((IMoment) adapterOf(a).getItem(0)).getContent());

		click(row(a, s).findViewById(R.id.v_delete));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil("put back", () -> row(a, s) != null);
		// The refused note is restored at position 0, where it was, with the server's message
		// toasted, and it still exists on the server.
		assertEquals(s, ((IMoment) adapterOf(a).getItem(0)).getContent());
		assertEquals("只能删除自己的动态", ShadowToast.getTextOfLatestToast());
		assertNotNull(moment("c1", "103", "2", s));
	}
}
