/*
 * Runs the launch flow in one Robolectric application. The splash screen starts MainActivity and
 * finishes. The first MainActivity broadcasts an install-shortcut request that points back at the
 * splash screen, and shows the help dialog under the tag "dialog". A second MainActivity built
 * from the same intent does neither, so whatever marks the first start outlives the first
 * activity.
 */
package com.ralvovo.locations.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void launcherOpensMainActivityWhichAddsShortcutAndHelpOnFirstStartOnly() {
		Application app = RuntimeEnvironment.getApplication();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity first = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
		assertTrue(first.getSupportFragmentManager().findFragmentByTag("dialog") instanceof HowToUserDialogFragment);

		// Without clearing, index 0 would still hold the first shortcut broadcast, and the
		// emptiness check below would fail.
		shadowOf(app).clearBroadcastIntents();
		MainActivity next = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertNull(next.getSupportFragmentManager().findFragmentByTag("dialog"));
	}
}
