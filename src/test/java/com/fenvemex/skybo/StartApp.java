/*
 * Drives the app headless through Robolectric's shadows. Services are registered for binding
 * first, then open, settle and print show the launcher screen; after that each link goes through
 * the same settle and print steps, using the WebView found once on the launcher screen.
 */
package com.fenvemex.skybo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start command (README), not a test: surefire's default names leave it out. It runs the app
 * in Robolectric: TestApplication starts the replacement servers and points Settings at them, then
 * this launches the manifest's launcher activity and prints its screen; each link of -Dlinks
 * (space-separated xly://… or page URLs) is handed to the WebView's client as the page would, and
 * the screen it opens is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the system creates the services that activities bind
		for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			Intent intent = new Intent().setClassName(app, s.name);
			Class<? extends android.app.Service> cls = Class.forName(s.name).asSubclass(android.app.Service.class);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
					Robolectric.buildService(cls, intent).create().get().onBind(intent));
		}
		Activity home = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		WebView webview = find(home.getWindow().getDecorView(), WebView.class);
		// An unset or blank property splits into one empty string, which the isEmpty check skips.
		for (String link : System.getProperty("links", "").trim().split("\\s+")) {
			if (link.isEmpty()) {
				continue;
			}
			System.out.println("\n>>> link " + link);
			// Calling the client directly makes the app's own link routing run without any page
			// loading it.
			shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, link);
			settle();
			// getNextStartedActivity consumes the intent, so each link sees only the activities
			// started since the previous one.
			Intent next = shadowOf(home).getNextStartedActivity();
			// Only intents aimed at this app's own package can be built as activities here; any
			// other intent, such as a browser view, is printed, and the unchanged home screen is
			// shown again.
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				open(next);
			} else {
				if (next != null) {
					System.out.println("started: " + next.getAction() + " " + next.getDataString());
				}
				print(home);
			}
		}
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume so that its views are laid out
		// before printing.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		print(activity);
		return activity;
	}

	// lets server replies arrive on the main looper
	private static void settle() throws InterruptedException {
		// Fifty rounds of 30 ms each advance the main looper and also wait in real time, about 1.5
		// s in all, so replies from the server threads can be posted and handled.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			Thread.sleep(30);
		}
	}

	private static void print(Activity activity) {
		System.out.println("screen: " + activity.getClass().getName());
		WebView webview = find(activity.getWindow().getDecorView(), WebView.class);
		if (webview != null) {
			System.out.println("WebView loaded: " + shadowOf(webview).getLastLoadedUrl());
		}
		texts(activity.getWindow().getDecorView(), "  ");
		// Only the latest dialog is checked, and it is printed only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			texts(dialog.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Resetting the toasts means the next print shows only a toast raised after this one.
		ShadowToast.reset();
	}

	private static void texts(View v, String indent) {
		// A GONE or INVISIBLE view hides its whole subtree from the output.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	/**
	 * A depth-first search that returns the first view of the given type, or null when the tree
	 * has none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
