/*
 * Base for the web-shell tests. A WebView shadow records each loadUrl in a static list, a
 * ContentProvider answers MediaStore calls, and start() binds DeviceCollectService's binder before
 * setting HomeActivity up from the given intent. Tests then act as the page by calling the
 * WebViewClient, the JavaScript bridge objects looked up by name, or the dialogs the app shows,
 * idling the main looper after each step. waitFor polls the looper for up to 10 s while server
 * replies arrive; other helpers build push intents, write picture files and fetch from the server.
 */
package com.fenvemex.skybo.web;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvemex.skybo.Settings;
import com.fenvemex.skybo.activity.HomeActivity;
import com.xly.jktx.R;

import fentania.android.buletooth.DeviceCollectService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.Http;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts HomeActivity as the launcher would and acts as its page: hands links to the WebView's
 * client and calls the bridge objects. Every URL the WebView is told to load is kept in order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebShell.RecordingWebView.class)
public abstract class WebShell {
	protected ActivityController<HomeActivity> controller;
	protected HomeActivity home;
	protected WebView webview;

	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static, so it is shared by every WebView and outlives a test until start() clears it.
		 */
		static final List<String> loaded = new ArrayList<String>();
		/**
		 * Stays null until the app sets the debugging flag.
		 */
		static Boolean debugging;

		@Implementation
		public static void setWebContentsDebuggingEnabled(boolean enabled) {
			debugging = enabled;
		}

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			loaded.add(url);
			// The URL is recorded before super runs, so ShadowWebView's own tracking of the last
			// URL still works.
			super.loadUrl(url, headers);
		}
	}

	/** The system's media provider, which Android asks to scan a camera's output file. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			// Returns the file's Uri under EXTRA_STREAM for any method and does no scanning. The
			// other overrides answer empty.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected HomeActivity start(Intent intent) {
		// Tearing down any earlier activity lets one test call start() twice.
		stop();
		// Cleared so that loaded() reflects only this start.
		RecordingWebView.loaded.clear();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// the system would create the collector service MainFragment binds
		Application app = RuntimeEnvironment.getApplication();
		Intent svc = new Intent(app, DeviceCollectService.class);
		// Builds and creates the service, then hands its binder to bindService calls for that
		// intent.
		IBinder binder = Robolectric.buildService(DeviceCollectService.class, svc).create().get().onBind(svc);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(svc, svc.getComponent(), binder);
		controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		home = controller.get();
		webview = (WebView) home.findViewById(R.id.webview);
		return home;
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	protected List<String> loaded() {
		return RecordingWebView.loaded;
	}

	protected String lastLoaded() {
		// Throws IndexOutOfBoundsException when nothing has been loaded yet.
		return loaded().get(loaded().size() - 1);
	}

	protected WebViewClient client() {
		return shadowOf(webview).getWebViewClient();
	}

	/** The page follows a link. */
	protected void link(String url) {
		// The return value is ignored; only what the client does counts.
		client().shouldOverrideUrlLoading(webview, url);
		idle();
	}

	/** The WebView reports that the page finished loading. */
	protected void finished(String url) {
		client().onPageFinished(webview, url);
		idle();
	}

	/** The page calls a method of a bridge object ("android" or "intent"). */
	protected Object js(String name, String method, Object... args) throws Exception {
		Object bridge = shadowOf(webview).getJavascriptInterface(name);
		// Takes the first public method with that name, inherited ones included, so overloads are
		// not told apart. The args must fit its parameter types or invoke throws.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				// Lets the call through even when the bridge's class itself is not public.
				m.setAccessible(true);
				Object r = m.invoke(bridge, args);
				idle();
				return r;
			}
		}
		throw new NoSuchMethodException(method);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (server replies arrive on it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 10 s wall-clock limit. Each round idles the looper, checks the condition and sleeps 20
		// ms, and the test fails on timeout.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// True if any toast shown so far had this text.
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected void waitForLoad(final String url) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loaded().contains(url);
			}
		});
	}

	protected static void click(Dialog dialog, int id) {
		View v = dialog.findViewById(id);
		// performClick returns true only when the view had a click listener, so a dead button
		// fails here.
		assertTrue(v.performClick());
		idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The push service delivers a message to the app's receiver. */
	protected void push(Intent message) {
		// setAction changes the passed intent itself before it is broadcast.
		RuntimeEnvironment.getApplication().sendBroadcast(message.setAction("com.igexin.sdk.action.PUSH"));
		idle();
	}

	protected static Intent payload(String json) {
		// Action 10001 with the JSON as bytes in the platform charset, plus fixed task and message
		// ids.
		return new Intent().putExtra("action", 10001).putExtra("payload", json.getBytes())
				.putExtra("taskid", "task-1").putExtra("messageid", "msg-1");
	}

	/** A small picture file, as a camera or the gallery gives. */
	protected File picture() throws Exception {
		File f = new File(home.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(f);
		// A 40 × 30 ARGB PNG, small but decodable.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** The camera or crop screen writes its picture where the intent says; its bytes. */
	protected byte[] writePicture(Intent intent) throws Exception {
		Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = new File(out.getPath());
		// renameTo's result is ignored; readAllBytes throws if the file did not arrive.
		picture().renameTo(f);
		return Files.readAllBytes(f.toPath());
	}

	protected static byte[] fetch(String url) throws Exception {
		return Http.readAll(new URL(url).openStream());
	}

	protected static String server() {
		// Settings.SERVER supplies the host, with a port if it has one.
		return "http://" + Settings.SERVER;
	}
}
