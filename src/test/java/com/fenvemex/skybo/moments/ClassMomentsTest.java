/*
 * Exercises the class feed screen and the screens it starts, against the moments server, using the
 * helpers of MomentsTestBase. Each test first seeds server data through the app's MomentModel with
 * publish, comment, delete or clearMessages, each of which waits for its reply. It then opens the
 * feed with openFeed and waits with waitUntil until the rows it needs are bound. It drives clicks,
 * pulls and popups, and checks both the row views and the server state read back with moment().
 * Content strings end in System.nanoTime() so that moments left on the shared server by other
 * tests never match a row lookup.
 */
package com.fenvemex.skybo.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvemex.skybo.EventUtils;
import com.fenvemex.skybo.activity.ClassMomentListActivity;
import com.fenvemex.skybo.activity.ClassMomentNewMessageActivity;
import com.fenvemex.skybo.activity.NewMessageDetailActivity;
import com.fenvemex.skybo.activity.PhotoViewerActivity;
import com.fenvemex.skybo.activity.PunblishActivity;
import com.fenvemex.skybo.activity.VideoViewerActivity;
import com.fenvemex.skybo.data.LifeMoment;
import com.fenvemex.skybo.data.MyEvent;
import com.fenvemex.skybo.data.ProtocolResult2;
import com.fenvemex.skybo.data.User;
import com.fenvemex.skybo.model.BaseProtocolCallback2;
import com.fenvemex.skybo.model.MomentModel;
import com.fenvemex.skybo.model.Protocol;
import com.xly.jktx.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit.RetrofitError;

/**
 * The class feed's jobs, each from the feed as the link opens it.
 */
public class ClassMomentsTest extends MomentsTestBase {

	/**
	 * Listener registered on the default EventBus to capture the id the feed posts as its latest
	 * moment.
	 */
	public static class LatestId {
		String id;

		public void onEvent(MyEvent<String> e) {
			// Only events carrying the updateLatestMoment id are kept, and each one overwrites the
			// last, so id ends as the most recent one posted while registered.
			if (EventUtils.updateLatestMoment == e.getId()) {
				id = e.getData();
			}
		}
	}

	/**
	 * Video JSON in the form publishMoment takes, with the same image URL serving as both the
	 * video and its thumbnail.
	 */
	private static String video() {
		return "{\"video\":\"" + image() + "\",\"videoThumb\":\"" + image() + "\"}";
	}

	/**
	 * The popup most recently shown in the application, which is the menu that the preceding click
	 * opened.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void feedShowsRowsAndReturnsTheNewestIdWhenClosed() {
		String s = " " + System.nanoTime();
		// Published oldest first: the grid moment has two pictures, the video moment goes to class
		// 102, and the text moment is newest, so it heads page 1.
		publish("p1", "101", "1", "grid" + s, Arrays.asList(image(), image()), null);
		publish("t1", "102", "1", "video" + s, null, video());
		publish("t1", "101", "1", "text" + s, null, null);
		// Read back from the server to get the id and createTime that the row and the result
		// intent must show.
		LifeMoment text = moment("t1", "101", "1", "text" + s);
		comment("p1", text.id, "nice", null);
		Wait<String> w = new Wait<String>();
		MomentModel.getIntsance().like("p1", text.id, w);
		w.await();
		// Registered before the feed opens so that the event posted while page 1 loads is caught,
		// and unregistered once the page is bound.
		LatestId latest = new LatestId();
		EventBus.getDefault().register(latest);

		// Teacher t1 with both classes and kind "0", as the link opens it for a teacher.
		ClassMomentListActivity a = openFeed("t1", "101,102", "大一班,大二班", "0");
		waitUntil("page 1", () -> row(a, "text" + s) != null);
		EventBus.getDefault().unregister(latest);
		View r = row(a, "text" + s);
		assertEquals("王老师", text(r, R.id.tv_title));
		assertEquals(text.createTime, text(r, R.id.tv_date));
		assertEquals(Arrays.asList("小明妈妈"), likes(r));
		assertEquals(Arrays.asList("小明妈妈: nice"), comments(r));
		// A moment without pictures hides its image grid, while the grid moment's adapter holds
		// one entry per picture.
		assertEquals(View.GONE, r.findViewById(R.id.gv_images).getVisibility());
		assertEquals(2, ((AbsListView) row(a, "grid" + s).findViewById(R.id.gv_images)).getAdapter().getCount());
		assertEquals(View.VISIBLE, row(a, "video" + s).findViewById(R.id.iv_mask).getVisibility());

		assertEquals(text.id, latest.id);
		// Finishing the feed sets RESULT_OK, with the newest moment's id under KEY_MOMENT_ID.
		a.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(text.id, shadowOf(a).getResultIntent().getStringExtra(ClassMomentListActivity.KEY_MOMENT_ID));
	}

	@Test
	public void pullUpLoadsTheNextPageUntilTheEndAndPullDownReloads() throws Exception {
		String s = " " + System.nanoTime();
		// With twelve moments published, page 1 holds the ten newest (page11 down to page2), so
		// page1 and page0 only arrive with page 2.
		for (int i = 0; i < 12; i++) {
			publish("p2", "102", "1", "page" + i + s, null, null);
		}
		ClassMomentListActivity a = openFeed("p2", "102", "大二班", "1");
		waitUntil("page 1", () -> row(a, "page11" + s) != null);
		assertEquals(10, adapterOf(a).getCount());
		// Row lookup compares whole text, so "page1 …" does not match "page11 …".
		assertNull(row(a, "page1" + s));

		pull(a, false);
		waitUntil("page 2", () -> row(a, "page0" + s) != null);
		// Everything the server holds for p2 in class 102, including moments from earlier tests,
		// read in a single page of up to 1000.
		int held = moments("p2", "102", "1").size();
		// Keeps pulling up until the adapter reaches held, bounded by held/10 rounds. For example,
		// with held 35 the count goes 20, 30, 35.
		for (int i = 0; i < held / 10 && adapterOf(a).getCount() < held; i++) {
			int n = adapterOf(a).getCount();
			pull(a, false);
			waitUntil("next page", () -> adapterOf(a).getCount() > n);
		}
		assertEquals(held, adapterOf(a).getCount());
		// A pull past the end must add nothing; settle lets any reply to it arrive before the
		// count is checked.
		pull(a, false);
		settle();
		assertEquals(held, adapterOf(a).getCount());

		publish("p2", "102", "1", "newest" + s, null, null);
		// Pull down reloads from page 1, so the list shrinks back to ten rows with the new moment
		// first.
		pull(a, true);
		waitUntil("reload", () -> row(a, "newest" + s) != null);
		assertEquals(10, adapterOf(a).getCount());
	}

	@Test
	public void newCommentBannerOpensTheMessagesWhoseDetailTakesAReply() {
		String s = " " + System.nanoTime();
		// Clears t1's earlier message marks so that the banner counts only this test's comment.
		clearMessages("t1");
		publish("t1", "101", "1", "banner" + s, Arrays.asList(image()), null);
		LifeMoment m = moment("t1", "101", "1", "banner" + s);
		comment("p1", m.id, "hi" + s, null);

		ClassMomentListActivity a = openFeed("t1", "101,102", "大一班,大二班", "0");
		// While unread messages exist, position 0 holds a banner row of view type 2 above the
		// moments.
		waitUntil("banner", () -> row(a, "banner" + s) != null && adapterOf(a).getItemViewType(0) == 2);
		View banner = adapterOf(a).getView(0, null, listOf(a));
		assertEquals("1条消息", text(banner, R.id.tv_title));
		click(banner.findViewById(R.id.btn_new_message));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(ClassMomentNewMessageActivity.class.getName(), it.getComponent().getClassName());

		ClassMomentNewMessageActivity list = open(ClassMomentNewMessageActivity.class, it);
		// Opening the message list clears the mark, and the feed drops its banner row.
		waitUntil("mark cleared", () -> adapterOf(a).getItemViewType(0) != 2);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		View msg = lv.getAdapter().getView(0, null, lv);
		assertEquals("小明妈妈", text(msg, R.id.tv_title));
		assertEquals("hi" + s, text(msg, R.id.tv_content));
		click(msg.findViewById(R.id.btn_content));

		NewMessageDetailActivity d = open(NewMessageDetailActivity.class, shadowOf(list).getNextStartedActivity());
		waitUntil("detail", () -> ("banner" + s).equals(text(d.getWindow().getDecorView(), R.id.tv_content)));
		ListView cl = (ListView) d.findViewById(R.id.fslv_comments);
		// Clicking a comment in the detail targets a reply to that comment's author and shows the
		// input bar.
		cl.performItemClick(cl.getAdapter().getView(0, null, cl), 0, 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.bottom_input_container).getVisibility());
		((EditText) d.findViewById(R.id.et_content)).setText("re" + s);
		click(d.findViewById(R.id.btn_commit));
		waitUntil("reply", () -> cl.getAdapter().getCount() == 2);
		assertEquals("我回复小明妈妈:re" + s, comments(d.getWindow().getDecorView()).get(1));
		// The server stores the reply addressed to p1, the author of the clicked comment.
		assertEquals("p1", moment("t1", "101", "1", "banner" + s).comments.get(1).toAccountId);
	}

	@Test
	public void switchingClassReloadsThatClassOnly() {
		String s = " " + System.nanoTime();
		publish("t1", "101", "1", "in101" + s, null, null);
		publish("t1", "102", "1", "in102" + s, null, null);
		ClassMomentListActivity a = openFeed("t1", "101,102", "大一班,大二班", "0");
		waitUntil("all classes", () -> row(a, "in101" + s) != null && row(a, "in102" + s) != null);
		// With kind "0" and two classes, the feed starts on the all-classes entry.
		assertEquals("全部班级", text(a.getWindow().getDecorView(), R.id.tv_class));

		click(a.findViewById(R.id.ll_class));
		ListView lv = (ListView) popup().getContentView().findViewById(R.id.lv_classes);
		// Three entries: all classes, then the two classes passed to openFeed in order, so
		// position 2 is class 102.
		assertEquals(3, lv.getAdapter().getCount());
		click(lv.getAdapter().getView(2, null, lv));
		assertEquals("大二班", text(a.getWindow().getDecorView(), R.id.tv_class));
		waitUntil("class 102", () -> row(a, "in101" + s) == null);
		assertNotNull(row(a, "in102" + s));
	}

	@Test
	public void likeCommentReplyAndDeleteOwnMoment() {
		String s = " " + System.nanoTime();
		publish("p1", "101", "1", "theirs" + s, null, null);
		LifeMoment theirs = moment("p1", "101", "1", "theirs" + s);
		comment("p1", theirs.id, "first" + s, null);
		publish("t1", "101", "1", "mine" + s, null, null);
		ClassMomentListActivity a = openFeed("t1", "101,102", "大一班,大二班", "0");
		waitUntil("page 1", () -> row(a, "theirs" + s) != null);

		// The row's comment button opens a popup offering like and comment.
		click(row(a, "theirs" + s).findViewById(R.id.v_comment));
		click(popup().getContentView().findViewById(R.id.tv_like));
		// The like shows at once under the current user's label and is stored on the server under
		// t1.
		assertEquals(Arrays.asList("我"), likes(row(a, "theirs" + s)));
		assertEquals("t1", moment("t1", "101", "1", "theirs" + s).likes.get(0).accountId);
		click(row(a, "theirs" + s).findViewById(R.id.v_comment));
		TextView unlike = (TextView) popup().getContentView().findViewById(R.id.tv_like);
		// On a moment already liked, the same popup entry reads as the undo action and removes the
		// like from both the row and the server.
		assertEquals("取消", unlike.getText().toString());
		click(unlike);
		assertTrue(likes(row(a, "theirs" + s)).isEmpty());
		assertTrue(moment("t1", "101", "1", "theirs" + s).likes.isEmpty());

		click(row(a, "theirs" + s).findViewById(R.id.v_comment));
		// Choosing comment in the popup targets the moment itself, so the line shows only the name
		// and the text.
		click(popup().getContentView().findViewById(R.id.tv_comment));
		EditText et = (EditText) a.findViewById(R.id.et_content);
		et.setText("mine" + s);
		click(a.findViewById(R.id.btn_commit));
		waitUntil("comment", () -> comments(row(a, "theirs" + s)).size() == 2);
		assertEquals("我: mine" + s, comments(row(a, "theirs" + s)).get(1));

		ListView cl = (ListView) row(a, "theirs" + s).findViewById(R.id.fslv_comments);
		cl.performItemClick(cl.getAdapter().getView(0, null, cl), 0, 0);
		// Clicking an existing comment turns the input into a reply to its author, shown in the
		// hint.
		assertEquals("@小明妈妈", et.getHint().toString());
		et.setText("reply" + s);
		click(a.findViewById(R.id.btn_commit));
		waitUntil("reply", () -> comments(row(a, "theirs" + s)).size() == 3);
		assertEquals("我回复小明妈妈: reply" + s, comments(row(a, "theirs" + s)).get(2));
		assertEquals("p1", moment("t1", "101", "1", "theirs" + s).comments.get(2).toAccountId);

		// The delete button is hidden on other users' moments and shown only on t1's own, where
		// confirming removes the moment from the list and the server.
		assertEquals(View.INVISIBLE, row(a, "theirs" + s).findViewById(R.id.v_delete).getVisibility());
		View mine = row(a, "mine" + s).findViewById(R.id.v_delete);
		assertEquals(View.VISIBLE, mine.getVisibility());
		click(mine);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		assertNull(row(a, "mine" + s));
		assertNull(moment("t1", "101", "1", "mine" + s));
	}

	@Test
	public void aCommentStaysOnItsMomentWhenAnotherIsChosenBeforeTheReply() {
		String s = " " + System.nanoTime();
		publish("p1", "101", "1", "first" + s, null, null);
		publish("p1", "101", "1", "second" + s, null, null);
		ClassMomentListActivity a = openFeed("t1", "101,102", "大一班,大二班", "0");
		waitUntil("page 1", () -> row(a, "first" + s) != null);

		click(row(a, "first" + s).findViewById(R.id.v_comment));
		click(popup().getContentView().findViewById(R.id.tv_comment));
		((EditText) a.findViewById(R.id.et_content)).setText("to first" + s);
		// performClick without click(), so the looper does not run and the comment's reply is
		// still pending when the second moment is chosen.
		assertTrue(a.findViewById(R.id.btn_commit).performClick());
		// the reply has not arrived yet
		assertTrue(row(a, "second" + s).findViewById(R.id.v_comment).performClick());
		assertTrue(popup().getContentView().findViewById(R.id.tv_comment).performClick());
		// Waits for whichever row receives the comment; it must land on the moment chosen when it
		// was sent.
		waitUntil("reply", () -> comments(row(a, "first" + s)).size() + comments(row(a, "second" + s)).size() > 0);
		assertEquals(Arrays.asList("我: to first" + s), comments(row(a, "first" + s)));
		assertTrue(comments(row(a, "second" + s)).isEmpty());
	}

	@Test
	public void aReplyFromTheDetailKeepsTheFeedRowsEarlierComments() {
		String s = " " + System.nanoTime();
		publish("t1", "101", "1", "old" + s, null, null);
		LifeMoment m = moment("t1", "101", "1", "old" + s);
		comment("p1", m.id, "first" + s, null);
		// Nine newer moments push "old" to the tenth and last row of page 1, so it stays in the
		// feed while the detail is open.
		for (int i = 0; i < 9; i++) {
			publish("t1", "101", "1", "new" + i + s, null, null);
		}
		ClassMomentListActivity a = openFeed("t1", "101,102", "大一班,大二班", "0");
		waitUntil("page 1", () -> adapterOf(a).getCount() >= 10);

		// Opens the detail directly, with the user and moment id extras it reads.
		Intent it = new Intent(a, NewMessageDetailActivity.class).putExtra("userid", "t1").putExtra("pid", m.id);
		NewMessageDetailActivity d = open(NewMessageDetailActivity.class, it);
		waitUntil("detail", () -> ("old" + s).equals(text(d.getWindow().getDecorView(), R.id.tv_content)));
		ListView cl = (ListView) d.findViewById(R.id.fslv_comments);
		cl.performItemClick(cl.getAdapter().getView(0, null, cl), 0, 0);
		((EditText) d.findViewById(R.id.et_content)).setText("re" + s);
		click(d.findViewById(R.id.btn_commit));
		waitUntil("reply", () -> cl.getAdapter().getCount() == 2);
		// After the reply from the detail, the feed row shows the earlier comment followed by the
		// reply, rather than the reply alone.
		assertEquals(Arrays.asList("小明妈妈: first" + s, "我回复小明妈妈: re" + s), comments(row(a, "old" + s)));
	}

	@Test
	public void aCallThatFetchesTheOpenIdFirstFinishesOnceAfterItsReply() {
		// no open id cached, as when the app has just started
		MomentModel.getIntsance().reset(Protocol.MOMENT_APP_ID, null);
		// Resetting first with no open id, then with the token, forces getUserInfo to fetch an
		// open id before its own request.
		MomentModel.getIntsance().reset(Protocol.MOMENT_APP_ID, Protocol.TOKEN);
		List<String> calls = new ArrayList<String>();
		MomentModel.getIntsance().getUserInfo("t1", "0", new BaseProtocolCallback2<User>() {
			@Override
			public void onSuccess(ProtocolResult2 result, User data) {
				calls.add("success");
			}

			@Override
			public void onProtocolError(ProtocolResult2 result) {
				calls.add("refused");
			}

			@Override
			public void onFinish() {
				calls.add("finish");
			}

			@Override
			public void onError(RetrofitError error) {
				calls.add("error");
			}
		});
		// settle after the success lets any further callback arrive, so the list proves each
		// callback came exactly once, in that order.
		waitUntil("reply", () -> calls.contains("success"));
		settle();
		assertEquals(Arrays.asList("success", "finish"), calls);
	}

	@Test
	public void publishChoicesOpenPunblishForAResultAndOkReloads() {
		ClassMomentListActivity a = openFeed("t1", "101,102", "大一班,大二班", "0");
		settle();
		// The three publish choices; in this order they must send content_type 1, 2 and 3.
		int[] choices = { R.id.tv_punblish_text, R.id.tv_punblish_picture, R.id.tv_punblish_video };
		Intent it = null;
		for (int i = 0; i < choices.length; i++) {
			// The guide bar's third child is the publish button that opens the choice popup.
			click(((ViewGroup) a.findViewById(R.id.guide_bar)).getChildAt(2));
			click(popup().getContentView().findViewById(choices[i]));
			it = shadowOf(a).getNextStartedActivity();
			assertEquals(PunblishActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), it.getStringExtra("content_type"));
			assertEquals("1", it.getStringExtra("type"));
			// With the feed on all classes, the class id sent is "-1".
			assertEquals("-1", it.getStringExtra("class_id"));
		}
		String s = "published " + System.nanoTime();
		publish("t1", "101", "1", s, null, null);
		// An OK result from the publish screen makes the feed reload and show the moment published
		// just before.
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, null);
		waitUntil("reload", () -> row(a, s) != null);
	}

	@Test
	public void pictureAndVideoOpenTheirViewers() {
		String s = " " + System.nanoTime();
		publish("t1", "101", "1", "pic" + s, Arrays.asList(image()), null);
		publish("t1", "101", "1", "vid" + s, null, video());
		ClassMomentListActivity a = openFeed("t1", "101,102", "大一班,大二班", "0");
		waitUntil("page 1", () -> row(a, "pic" + s) != null);

		click(row(a, "pic" + s).findViewById(R.id.iv_image));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), it.getComponent().getClassName());
		// The photo viewer receives the moment's picture URLs, and the video viewer the video URL,
		// which is image() here.
		assertEquals(Arrays.asList(image()), it.getStringArrayListExtra(PhotoViewerActivity.KEY_IAMGES));
		click(row(a, "vid" + s).findViewById(R.id.iv_mask));
		it = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewerActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(image(), it.getStringExtra("url"));
	}

	@Test
	public void aRefusedRequestShowsTheServersMessage() {
		// The server refuses the unknown user "nobody", and the feed toasts the message the server
		// sent.
		openFeed("nobody", "101", "大一班", "1");
		waitUntil("toast", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aLikeTheServerRefusesIsUndone() {
		String s = "gone " + System.nanoTime();
		publish("p1", "101", "1", s, null, null);
		ClassMomentListActivity a = openFeed("t1", "101,102", "大一班,大二班", "0");
		waitUntil("page 1", () -> row(a, s) != null);
		// Deleted on the server after page 1 is bound, so the row remains while any like of it is
		// refused.
		delete("p1", moment("p1", "101", "1", s).id);

		click(row(a, s).findViewById(R.id.v_comment));
		assertTrue(popup().getContentView().findViewById(R.id.tv_like).performClick());
		// The like shows before the reply and is taken back once the refusal arrives, with the
		// server's message toasted.
		assertEquals(Arrays.asList("我"), likes(row(a, s)));
		waitUntil("undo", () -> likes(row(a, s)).isEmpty());
		assertEquals("动态不存在", ShadowToast.getTextOfLatestToast());
		// With no likes and no comments left, the row's comment container is not shown.
		assertFalse(row(a, s).findViewById(R.id.ll_comment_container).getVisibility() == View.VISIBLE);
	}
}
