package com.zs.multiversionsbible;

import static com.zs.multiversionsbible.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.zs.multiversionsbiblestatic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 8: the copyright, help, log and donation screens, opened from MainActivity's menu, and the
 * XSLT helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/** Opens the screen of the menu item and gives the page that it loads. */
	static String menuPage(int item, Class<? extends android.app.Activity> screen) throws Exception {
		MainActivity main = startMain().get();
		// Discards the Versions screen opened on first start, so next() finds the menu's screen.
		shadowOf(main).getNextStartedActivity();
		shadowOf(main).clickMenuItem(item);
		// Each of these screens shows its page in a view with the id webViewCopyright.
		WebView page = (WebView) next(main, screen).get().findViewById(R.id.webViewCopyright);
		return shadowOf(page).getLastLoadedUrl();
	}

	static String asset(String url) throws Exception {
		InputStream in = app().getAssets().open(url.substring("file:///android_asset/".length()));
		// The "\A" delimiter makes the whole stream a single token.
		return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void copyrightShowsItsPage() throws Exception {
		assertTrue(asset(menuPage(R.id.menu_copyright, CopyrightActivity.class)).contains("<h3>The Bible texts</h3>"));
	}

	@Test
	public void helpShowsItsPage() throws Exception {
		assertTrue(asset(menuPage(R.id.menu_help, HelpActivity.class)).contains("<h3>Get a version</h3>"));
	}

	@Test
	public void logShowsTheLinesThatTheStartLogged() throws Exception {
		String url = menuPage(R.id.menu_log, LogActivity.class);
		File log = new File(app().getFilesDir(), "app.log");
		// The log screen loads the log file from the app's files folder, not an asset.
		assertEquals("file:///" + log.getPath(), url);
		assertTrue(read(log.getPath()).contains("App start"));
		// The count is 0 because nothing was downloaded; the misspelt text is matched exactly as
		// it is written.
		assertTrue(read(log.getPath()).contains("installedVsersionsCount0"));
	}

	@Test
	public void donationIsReportedUnpaid() {
		MainActivity main = startMain().get();
		shadowOf(main).getNextStartedActivity();
		shadowOf(main).clickMenuItem(R.id.menu_donation);
		DonationGoogleActivity donation = next(main, DonationGoogleActivity.class).get();
		donation.findViewById(R.id.btnDonate).performClick();
		// Tapping Donate shows the failed-donation text.
		assertEquals(string(R.string.txtDonationFailed), ((TextView) donation.findViewById(R.id.txtDonation)).getText().toString());
	}

	@Test
	public void xsltTurnsTheCatalogueIntoHtmlThroughEachCall() throws Exception {
		// The single-argument call takes a folder path; the overload with two streams returns the
		// HTML, and the overload with an output stream writes it there.
		String folder = new File("src/test/resources/xslt").getPath();
		assertTrue(UserXmlTransform.getTransformedHtml(folder).contains("<td>Empire Burlesque</td><td>Bob Dylan</td>"));
		ClassLoader loader = getClass().getClassLoader();
		String html = UserXmlTransform.transferXmlByXslt(loader.getResourceAsStream("xslt/cdcatalog.xml"),
				loader.getResourceAsStream("xslt/cdcatalog.xsl"));
		assertTrue(html.contains("<td>Hide your heart</td>"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		UserXmlTransform.transferXmlByXslt(loader.getResourceAsStream("xslt/cdcatalog.xml"),
				loader.getResourceAsStream("xslt/cdcatalog.xsl"), out);
		assertTrue(out.toString("UTF-8").contains("<td>Bonnie Tyler</td>"));
	}
}
