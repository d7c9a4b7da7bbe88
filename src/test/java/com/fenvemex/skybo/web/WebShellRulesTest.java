package com.fenvemex.skybo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;

import com.fenvemex.skybo.activity.GrowNoteListActivity;
import com.fenvemex.skybo.activity.HomeActivity;
import com.fenvemex.skybo.model.Protocol;
import com.xly.jktx.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;

/**
 * The rules and error paths the web shell's jobs rest on.
 */
public class WebShellRulesTest extends WebShell {

	@Test
	public void signInGoesStraightOnForABoundOpenIdAndToastsFailuresByCode() throws Exception {
		// An open id that the sign-in server already knows as bound skips the binding step, so the
		// login page loads with just that openID.
		start(new Intent().putExtra("appToken", WebShellJobsTest.token("open-p1:token-p1")));
		waitForLoad(Protocol.LOGIN_URL + "?openID=open-p1");

		start(new Intent().putExtra("appToken", WebShellJobsTest.token("open-none:token")));
		waitForToast("open_id不正确");
		start(new Intent().putExtra("appToken", WebShellJobsTest.token("open-x:token-x")));
		waitForToast("用于绑定的手机号码不正确");
		// The decoded token has no ':', so AuthUtil.decryptAppToken finds the index -1 (≤ 0) and
		// returns false. The shell then toasts and falls back to the plain login URL with no
		// query.
		start(new Intent().putExtra("appToken", WebShellJobsTest.token("no-colon")));
		assertEquals("解密apptoekn失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Protocol.LOGIN_URL, lastLoaded());
	}

	@Test
	public void uploadsReportTheServersRefusalAMissingPictureAndCallAPlainCallback() throws Exception {
		start(new Intent());
		js("android", "JsCallAndroid", "nobody");
		click(latestDialog(), R.id.picsys);
		// The first upload takes the gallery route: pick a picture, then crop it. The crop result
		// is written to the file that the crop intent names. The upload is refused, so the test
		// expects the failure toast and no reloadMe call to the page.
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		writePicture(crop.intent);
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitForToast("操作失败，请重试");
		assertFalse(loaded().contains("javascript:reloadMe()"));

		js("android", "uploadImage", "", "onImage");
		click(latestDialog(), R.id.picset);
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		writePicture(camera.intent);
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitForToast("上传成功");
		// A successful upload passes the server's stored image URL to the page's callback, whose
		// name the page supplied.
		assertTrue(lastLoaded(), lastLoaded().startsWith("javascript:onImage('" + server() + "/upload_images/"));

		js("android", "uploadImage", "", "onImage");
		click(latestDialog(), R.id.picsys);
		pick = shadowOf(home).getNextStartedActivityForResult();
		Uri gone = Uri.fromFile(new File(home.getCacheDir(), "gone.png"));
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gone));
		// A picked file that does not exist is rejected before any upload, so its toast is already
		// the latest one without waiting.
		assertEquals("上传失败，图片不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void classesZoneLinksMapTheHumanTypeAndOpenGrowNotesForType2() throws Exception {
		start(new Intent());
		// Each pair is a humanType and the kind extra expected for the class feed when type is
		// "1".
		String[][] kinds = { { "C", "2" }, { "T", "0" }, { "P", "1" } };
		for (String[] k : kinds) {
			link(classesZone("1", k[0]));
			assertEquals(k[1], shadowOf(home).getNextStartedActivity().getStringExtra("kind"));
		}
		link(classesZone("2", "T"));
		Intent notes = shadowOf(home).getNextStartedActivity();
		assertEquals(GrowNoteListActivity.class.getName(), notes.getComponent().getClassName());
		// Type "2" opens grow notes for the first id in arr_classID ("101,102").
		assertEquals("101", notes.getStringExtra("class_id"));

		link(classesZone("", "T"));
		// An empty type must start nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		link("xly://tel?tel=");
		assertEquals("号码为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLoadErrorIsRetriedOnlyOnlineAndAFinishedPageStopsTheTimer() throws Exception {
		start(new Intent());
		View panel = home.findViewById(R.id.layout);
		String bad = server() + "/app/missing.html";
		// Error code -2 is reported for the page so that the retry panel shows.
		client().onReceivedError(webview, -2, "unreachable", bad);
		assertEquals(View.VISIBLE, panel.getVisibility());

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.btn_reflesh).performClick();
		// With no active network, a retry only toasts and must not load the failed URL.
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(loaded().contains(bad));

		shadowOf(cm).setActiveNetworkInfo(online);
		home.findViewById(R.id.btn_reflesh).performClick();
		assertEquals(bad, lastLoaded());
		finished(bad);
		// After the page finishes, 31 seconds of main-looper time pass, and the panel must still
		// be hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(View.GONE, panel.getVisibility());

		ShadowToast.reset();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Starting the shell while offline toasts at once.
		start(new Intent());
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushIgnoresAKnownClientIdAndBadPayloadsAndStartsTheShellWhenItIsNotRunning() throws Exception {
		start(new Intent());
		finished(Protocol.LOGIN_URL);
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-once"));
		// The first push carries client id cid-once. Clearing the loaded URLs afterwards lets the
		// next lines check that a repeat of that id, and a payload that isn't JSON, load nothing.
		loaded().clear();
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-once"));
		push(payload("not json"));
		assertTrue(loaded().isEmpty());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		push(payload("[{\"msgType\":\"force_login\",\"isNotify\":0}]"));
		// A force_login message with isNotify 0 shows no dialog and restarts HomeActivity.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());

		stop();
		String page = server() + "/app/notice.html";
		// Once the shell is stopped, a type "1" message opens HomeActivity with the message's url
		// as its extra.
		push(payload("[{\"msgType\":\"1\",\"url\":\"" + page + "\"}]"));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(page, opened.getStringExtra("url"));
	}

	@Test
	public void aCancelledFileChoiceGivesThePageNothing() throws Exception {
		start(new Intent());
		// The array starts out holding a non-null empty array, so assertNull proves the callback
		// ran and was given null.
		final Uri[][] chosen = { new Uri[0] };
		shadowOf(webview).getWebChromeClient().onShowFileChooser(webview, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				chosen[0] = value;
			}
		}, null);
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(chosen[0]);
	}

	@Test
	public void aLinkToAnotherSiteOpensOutsideTheShell() throws Exception {
		start(new Intent());
		String other = "https://www.example.org/news.html";
		link(other);
		// A page on another host is not loaded in the WebView; it is handed to an ACTION_VIEW
		// intent instead.
		assertFalse(loaded().contains(other));
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(other, view.getDataString());
	}

	@Test
	public void webContentsDebuggingIsOnOnlyInADebuggableBuild() throws Exception {
		start(new Intent());
		// The first check must come before the flag is set. The second start sees FLAG_DEBUGGABLE
		// on the shared ApplicationInfo.
		assertFalse(RecordingWebView.debugging);
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		start(new Intent());
		assertTrue(RecordingWebView.debugging);
	}

	private static String classesZone(String type, String humanType) throws Exception {
		// The link's json parameter is URL-encoded. userID t1 and classes 101 and 102 match the
		// seed teacher in the moments server.
		return "xly://classes_zone?json=" + URLEncoder.encode("{\"userID\":\"t1\",\"arr_classID\":\"101,102\","
				+ "\"arr_classShowName\":\"大一班,大二班\",\"type\":\"" + type + "\",\"humanType\":\"" + humanType
				+ "\",\"private_mode\":\"0\"}", "UTF-8");
	}
}
