package com.lanrino.ioioscript;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part for one script app and no more. Starts ChromeActivity with the extras
 * app_file (-Dapp; none runs the home script) and app_options (-Doptions), grants the permissions it asks for, runs the main looper
 * for -Dseconds (3), then prints the visible views, the log and any dialog, and writes target/app.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		String app = System.getProperty("app", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChromeActivity.class)
				.putExtra("app_options", System.getProperty("options", ""));
		if (!app.isEmpty()) intent.putExtra("app_file", new File(app).getAbsolutePath());
		Activity activity = start(ChromeActivity.class, intent, Integer.getInteger("seconds", 3));
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog:");
			print(dialog.getWindow().getDecorView(), "");
		}
		System.out.println("-- log:");
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.type >= Log.DEBUG && !item.tag.startsWith("Robolectric") && !item.tag.equals("ResourceType"))
				System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
		screenshot(activity, new File(System.getProperty("screenshotDir", "target"), "app.png"));
	}

	/** Builds the activity, answers its permission requests with a grant (the user's tap), and runs the looper. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent, int seconds) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowActivity.PermissionsRequest answered = null;
		for (int i = 0; i < seconds * 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
			if (req != null && req != answered) {
				answered = req;
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
				int[] granted = new int[req.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
			}
		}
		return activity;
	}

	/** Prints the visible views: class, id name and text, indented by depth. */
	public static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() > 0 ? " #" + idName(v) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	private static String idName(View v) {
		try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); }
	}

	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-- screenshot: " + file);
	}
}
