/*
 * Robolectric tests that the packaged resources load: the main layout inflates into a DrawerLayout
 * whose main and drawer frames are found by id, and the app.js asset defines OnCreate.
 */
package com.lanrino.ioioscript;

import android.app.Application;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrino.androidscriptfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import static org.junit.Assert.assertTrue;

/** The build's outputs: R and the resource apk with the layouts and the script library. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	@Test
	public void theMainLayoutInflatesWithItsDrawers() {
		Application app = RuntimeEnvironment.getApplication();
		// With a null parent, inflate returns the layout's own root, so the instanceof check sees
		// the DrawerLayout itself.
		View root = LayoutInflater.from(app).inflate(R.layout.main, null);
		assertTrue(root instanceof DrawerLayout);
		assertTrue(root.findViewById(R.id.main) instanceof FrameLayout);
		assertTrue(root.findViewById(R.id.left_drawer) instanceof FrameLayout);
		assertTrue(root.findViewById(R.id.right_drawer) instanceof FrameLayout);
	}

	@Test
	public void theScriptLibraryIsPackedAsAssets() throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("app.js")) {
			// The whole asset is read and decoded with the default charset.
			assertTrue(new String(in.readAllBytes()).contains("function OnCreate("));
		}
	}
}
