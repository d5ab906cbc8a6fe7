package com.zs.multiversionsbible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zs.multiversionsbiblestatic.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import versionserver.VersionServer;

/**
 * The tests' shared setup: the app started as Robolectric starts it, versions downloaded from the
 * version server stand-in, and the screens that the app opens.
 */
public class TestApp {

	/** The port that res/values/settings.xml names. */
	static final int PORT = 8765;

	static MultiVersionsBibleApp app() {
		return MultiVersionsBibleApp.getInstance();
	}

	static String folder() {
		return app().getWorkingFolder();
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	static VersionServer startServer() throws Exception {
		return new VersionServer(PORT, new File("stubs/versionserver/data"));
	}

	/** Starts the manifest's launcher, MainActivity. */
	static ActivityController<MainActivity> startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** What a new start of the app's process resets. */
	static void restartApp() {
		app().setFromApp(true);
		app().setBibleVersionListLocal(null);
	}

	/** Opens the Versions screen and waits for its list. */
	static ActivityController<VersionsActivity> versions() throws Exception {
		ActivityController<VersionsActivity> controller = Robolectric.buildActivity(VersionsActivity.class).setup();
		waitTask(controller.get());
		return controller;
	}

	/** Waits for the screen's background task and for what it posts back. */
	static void waitTask(VersionsActivity activity) throws Exception {
		if (activity.versionsAsyncTask != null) {
			activity.versionsAsyncTask.get(20, TimeUnit.SECONDS);
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view of the row of the version list, as the list shows it. */
	static View row(VersionsActivity activity, int position) {
		return activity.adapter.getView(position, null, activity.listView);
	}

	/** Taps a button of the row, as the reader does, and waits for what it starts. */
	static void tap(VersionsActivity activity, int position, int buttonId) throws Exception {
		row(activity, position).findViewById(buttonId).performClick();
		waitTask(activity);
	}

	/** Downloads KJV and ASV, the first two rows, from the version server stand-in. */
	static void downloadTwo() throws Exception {
		VersionServer server = startServer();
		try {
			VersionsActivity activity = versions().get();
			tap(activity, 0, R.id.imgBtnDownload);
			tap(activity, 1, R.id.imgBtnDownload);
		} finally {
			server.stop();
		}
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void clickDialog(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String string(int id) {
		return app().getString(id);
	}

	/** Starts the screen that the activity started last. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Opens the chapter as the home page does, through MainActivity.goToChapter. */
	static ChapterActivity chapter(MainActivity main, String chapterId) {
		main.goToChapter(chapterId);
		return next(main, ChapterActivity.class).get();
	}

	/** The chapter's page: its file, or the page made in memory. */
	static String page(ChapterActivity chapter) throws Exception {
		if (!app().isCreatingHtmlFile()) {
			return shadowOf(webView(chapter)).getLastLoadDataWithBaseURL().data;
		}
		return read(folder() + chapter.objVerseId.getChapterId() + "_All.htm");
	}

	static android.webkit.WebView webView(ChapterActivity chapter) {
		return (android.webkit.WebView) chapter.findViewById(R.id.webViewChapter);
	}
}
