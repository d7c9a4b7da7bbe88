package com.fenvemex.skybo.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;

import com.fenvemex.skybo.activity.BabyOnlineActivity;
import com.fenvemex.skybo.activity.ClassMomentListActivity;
import com.fenvemex.skybo.activity.TuiActivity;
import com.fenvemex.skybo.data.BabyPushData;
import com.fenvemex.skybo.model.Protocol;
import com.fenvemex.skybo.utils.SharePreferenceUtils;
import com.xly.jktx.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

/**
 * One test for each job of the web shell, through HomeActivity and MainFragment as the app joins
 * them, against the replacement app server.
 */
public class WebShellJobsTest extends WebShell {

	@Test
	public void startLoadsTheLoginPageWhichGetsTheClientIdAndVersion() throws Exception {
		start(new Intent());
		assertEquals(Protocol.LOGIN_URL, lastLoaded());
		// The client id is saved after start but before the page finishes, so the finish handler
		// is what reads and sends it.
		SharePreferenceUtils.getInstance().saveCid("cid-start");

		finished(Protocol.LOGIN_URL);

		assertTrue(loaded().contains("javascript:setClientID('cid-start')"));
		// The version call comes last, after the client id.
		assertEquals("javascript:setAppVersion('1.0')", lastLoaded());
	}

	@Test
	public void aPageThatTimesOutShowsTheFailurePanelToReloadOrExit() throws Exception {
		String page = server() + "/app/news.html";
		start(new Intent().putExtra("url", page));
		assertEquals(page, lastLoaded());

		// 31 s of looper time pass with no finish, so the load times out and the panel replaces
		// the WebView.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		View panel = home.findViewById(R.id.layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, webview.getVisibility());

		// Cleared so that lastLoaded shows only the reload.
		loaded().clear();
		home.findViewById(R.id.btn_reflesh).performClick();
		assertEquals(page, lastLoaded());
		finished(page);
		assertEquals(View.GONE, panel.getVisibility());

		home.findViewById(R.id.btn_exit).performClick();
		assertEquals("确定退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void anAppTokenSignsInAndBindsTheOpenIdThenReloadsTheLoginPage() throws Exception {
		// The token is the Base64 of "open-p2:token-p2"; the login page must come back with openID
		// set to the part before the colon.
		start(new Intent().putExtra("appToken", token("open-p2:token-p2")));
		// The sign-in reply arrives asynchronously, so the test waits rather than checking once.
		waitForLoad(Protocol.LOGIN_URL + "?openID=open-p2");
	}

	@Test
	public void theAvatarIsTakenCroppedAndUploaded() throws Exception {
		start(new Intent());
		js("android", "JsCallAndroid", "p1");
		// The photo dialog's picset choice opens the camera.
		click(latestDialog(), R.id.picset);

		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The picture is written at the EXTRA_OUTPUT path before the result comes back, as a
		// camera app would.
		writePicture(camera.intent);
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		byte[] avatar = writePicture(crop.intent);
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);

		waitForToast("上传成功");
		assertEquals("javascript:reloadMe()", lastLoaded());
		// The server must hand back exactly the cropped bytes as p1's avatar.
		assertArrayEquals(avatar, fetch(server() + "/api/User/p1?avatar=avatar"));
	}

	@Test
	public void aPictureFromTheGalleryIsUploadedAndItsUrlGoesToThePage() throws Exception {
		start(new Intent());
		// The frame id and callback name say where the page wants the uploaded image's URL sent.
		js("android", "uploadImage", "frame1", "onImage");
		click(latestDialog(), R.id.picsys);

		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

		waitForToast("上传成功");
		String call = lastLoaded();
		String prefix = "javascript:document.getElementById('frame1').contentWindow.onImage('";
		assertTrue(call, call.startsWith(prefix + server() + "/upload_images/"));
		// Strips the prefix and the closing "')" (2 characters) to get the bare URL.
		byte[] sent = fetch(call.substring(prefix.length(), call.length() - 2));
		assertTrue(sent.length > 0);
	}

	@Test
	public void shareGoesToWechatFriendsOrMoments() throws Exception {
		start(new Intent());
		js("android", "toShare", "标题", "内容", "http://share.example/1", "");
		// In this dialog picset is one share target; the second round takes picsys, the other.
		click(latestDialog(), R.id.picset);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// Reset so the second assertion sees only the toast from the link.
		ShadowToast.reset();
		link("xly://share");
		click(latestDialog(), R.id.picsys);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBridgeGivesPhoneInfoBackKeyBluetoothAndTheSleepApp() throws Exception {
		start(new Intent());
		JSONObject info = new JSONObject((String) js("android", "getPhoneInfo"));
		// The IMEI must have 15 characters.
		assertEquals(15, info.getString("IMEI").length());
		assertEquals("Android", info.getString("sysName"));
		assertEquals("1.0", info.getString("softVer"));

		// With value 1 the exit question shows at once; a later back press is passed to the page
		// as webviewBack().
		js("android", "getBackVaule", 1);
		assertEquals("确定退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		home.onBackPressed();
		assertEquals("javascript:webviewBack()", lastLoaded());

		// openBluetooth answers 1 both for on and for off, and bluetoothStatus follows the last
		// request.
		assertEquals(1, js("android", "openBluetooth", 1));
		assertEquals(1, js("android", "bluetoothStatus"));
		assertEquals(1, js("android", "openBluetooth", 0));
		assertEquals(0, js("android", "bluetoothStatus"));

		js("intent", "JsintentAndroid");
		// With the sleep app not installed, the bridge only toasts.
		assertEquals("请安装CLife睡眠app", ShadowToast.getTextOfLatestToast());
		ComponentName sleep = new ComponentName("com.het.c_sleep", "com.het.c_sleep.MainActivity");
		// Installs the package and gives its activity a MAIN/LAUNCHER filter so the package
		// manager can find a launch intent for it.
		ShadowPackageManager pm = shadowOf(home.getPackageManager());
		PackageInfo app = new PackageInfo();
		app.packageName = sleep.getPackageName();
		pm.installPackage(app);
		pm.addActivityIfNotPresent(sleep);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(sleep, launcher);
		js("intent", "JsintentAndroid");
		assertEquals(sleep, shadowOf(home).getNextStartedActivity().getComponent());
	}

	@Test
	public void linksOpenClassMomentsBabyOnlineThePhoneSmsOrAPage() throws Exception {
		start(new Intent());
		// The JSON rides URL-encoded in the link's json parameter.
		link("xly://classes_zone?json=" + URLEncoder.encode("{\"userID\":\"p1\",\"arr_classID\":\"101,102\","
				+ "\"arr_classShowName\":\"大一班,大二班\",\"type\":\"1\",\"humanType\":\"P\",\"private_mode\":\"0\"}", "UTF-8"));
		IntentForResult moments = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ClassMomentListActivity.class.getName(), moments.intent.getComponent().getClassName());
		// The id returned by the moments screen is passed on to the page.
		shadowOf(home).receiveResult(moments.intent, Activity.RESULT_OK, new Intent().putExtra("id", "m7"));
		assertEquals("javascript:setClassesZonePID('m7');", lastLoaded());

		link("xly://babyonline?json=" + URLEncoder.encode("{\"userCode\":\"u1\",\"userPwd\":\"pw\",\"isVideoRight\":1}", "UTF-8"));
		Intent baby = shadowOf(home).getNextStartedActivity();
		assertEquals(BabyOnlineActivity.class.getName(), baby.getComponent().getClassName());
		assertEquals("u1", ((BabyPushData) baby.getSerializableExtra("account")).userCode);

		link("xly://tel?tel=10086");
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		link("xly://sms?tel=10086");
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto://10086", sms.getDataString());

		link(server() + "/app/news.html");
		// A plain http link is loaded in the WebView itself.
		assertEquals(server() + "/app/news.html", lastLoaded());
	}

	@Test
	public void theUpdateCheckSaysUpToDateOnAskAndOffersTheNewBuildOnStart() throws Exception {
		start(new Intent());
		// An up-to-date check at start shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		link("xly://check_update");
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		String apk = server() + "/app/jktx-2.0.apk";
		// The system property supplies the update reply for the next start. finally clears it so
		// other tests see no update.
		System.setProperty("pgyer.update", "{\"versionCode\":2,\"versionName\":\"2.0\",\"releaseNote\":\"修复问题\","
				+ "\"downloadURL\":\"" + apk + "\"}");
		try {
			start(new Intent());
			idle();
		} finally {
			System.clearProperty("pgyer.update");
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：2.0", shadowOf(offer).getTitle());
		assertEquals("修复问题", shadowOf(offer).getMessage());
		// Accepting the offer queues exactly one download.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
	}

	@Test
	public void pushSendsTheClientIdAndOpensAPayloadsPageAndItsNotification() throws Exception {
		start(new Intent());
		finished(Protocol.LOGIN_URL);
		// Action 10002 carries a new client id: it is saved and passed to the page.
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-push"));
		assertEquals("cid-push", SharePreferenceUtils.getInstance().getCid());
		assertTrue(loaded().contains("javascript:setClientID('cid-push')"));

		String page = server() + "/app/notice.html";
		// A payload message loads its page and then asks the page to refresh its message count.
		push(payload("[{\"msgType\":\"99\",\"msgTypeName\":\"班级通知\",\"url\":\"" + page + "\"}]"));
		assertTrue(loaded().contains(page));
		assertEquals("javascript:refresh_message_count()", lastLoaded());

		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("班级通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		loaded().clear();
		// Creating TuiActivity from the notification's saved intent must load the page again;
		// loaded was cleared so only this load counts.
		Robolectric.buildActivity(TuiActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create();
		idle();
		assertEquals(page, lastLoaded());
	}

	@Test
	public void forceLoginShowsTheConflictThenTheLoginPageIsTold() throws Exception {
		start(new Intent());
		// force_login with isNotify 1 shows the conflict dialog.
		push(payload("[{\"msgType\":\"force_login\",\"isNotify\":1}]"));
		AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("同一账号已在其他设备登录", shadowOf(conflict).getMessage());

		conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Protocol.LOGIN_URL, lastLoaded());
		finished(Protocol.LOGIN_URL);
		// After the login page finishes, it is told about the forced login.
		assertTrue(loaded().contains("javascript:forceLogin('1')"));
	}

	@Test
	public void aFileInputGetsTheChosenFile() throws Exception {
		start(new Intent());
		final Uri[][] chosen = new Uri[1][];
		// Passing null FileChooserParams still has to start a picker.
		shadowOf(webview).getWebChromeClient().onShowFileChooser(webview, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				chosen[0] = value;
			}
		}, null);
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		// The picker must use request code 850.
		assertEquals(850, pick.requestCode);

		Uri file = Uri.parse("content://media/external/images/media/1");
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] { file }, chosen[0]);
	}

	static String token(String plain) {
		// NO_WRAP keeps the Base64 on one line; the bytes come from the platform charset.
		return Base64.encodeToString(plain.getBytes(), Base64.NO_WRAP);
	}
}
