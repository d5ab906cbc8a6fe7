/*
 * Starts the app in Robolectric from the launch intent its package manager gives, as a launcher
 * would. It then prints the launched activity, the working folder, the home page MainActivity
 * shows and where it came from, and any screen it opened next.
 */
package com.zs.multiversionsbible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, in Robolectric: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() carries the activity through create, start and resume, so its first page and any
		// further screen have already started.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getSimpleName() + ", working folder "
				+ MultiVersionsBibleApp.getInstance().getWorkingFolder());
		MainActivity main = (MainActivity) activity;
		System.out.println("It shows " + main.homePage + " from the " + main.pageLoadFrom);
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("It opens " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
	}
}
