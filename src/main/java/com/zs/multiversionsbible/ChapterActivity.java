/*
 * Shows one Bible chapter in a WebView, with every downloaded version's text for each verse
 * grouped together. goToChapter is the central path: it updates the labels, builds or reuses the
 * chapter HTML, loads it, and then records the visit in the reading history. The HTML comes from a
 * SQLite union query over each downloaded version, merged into a line-based template, and is
 * written either to a cached file in the working folder or to an in-memory string. objVerseId
 * holds the current book, chapter and verse and is shared by navigation, the verse popup and
 * writeTable. dbTableName must be set just before each writeTable call, because it chooses between
 * the history and bookmark tables.
 */
package com.zs.multiversionsbible;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zs.multiversionsbible.model.BibleVersionItem;
import com.zs.multiversionsbible.model.VerseId;
import com.zs.multiversionsbible.utils.AppUtil;
import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbible.utils.SqliteUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ChapterActivity extends BaseActivity implements View.OnClickListener  {

	/**
	 * Passed to SearchActivity as the navigateFrom extra, so that screen knows it was opened from
	 * the chapter view.
	 */
	private final int screenId = AppConsts.SCREEN_CHAPTER;
	private ArrayList<ArrayList<String>> results = new ArrayList<ArrayList<String>>();
    private SQLiteDatabase newDB;
    private ListView listView ;
    private WebView webViewChapter;
    /**
     * Chapter key such as the default "01_001", which is two-digit book and three-digit chapter;
     * only setVerseObject assigns it, so it does not follow previous and next navigation.
     */
    public String chapterId;
    private TextView bookLabel;
    LinearLayout toolbar2;
    ArrayList<CheckBox> versions;
    public VerseId bookmarkVerseId;
    /**
     * Current position; setVerseObject replaces it, while goToChapter, verseOnClick and bookmark
     * change it in place, and writeTable reads it.
     */
    public VerseId objVerseId = new VerseId();
    /**
     * One popup reference serves both the verse action popup and the chapter picker, and their
     * button callbacks dismiss whichever popup is stored here at that moment.
     */
    private PopupWindow mpopup ;
    /**
     * Table name concatenated into writeTable's SQL; callers set it to "ReadHistory" or "Bookmark"
     * immediately before calling.
     */
    public String dbTableName;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it is in effect when the views are
		// created.
		MultiVersionsBibleApp.getInstance().setTheme(this);
    	super.onCreate(savedInstanceState);
		AppUtil.putErrorLogDate(getClass().getName());
		SharedPreferences prefsGlobal = PreferenceManager.getDefaultSharedPreferences(ChapterActivity.this);
		AppUtil.SetScreenOn(prefsGlobal, this);
        setContentView(R.layout.activity_chapter);
		
		webViewChapter = (WebView)findViewById(R.id.webViewChapter);
	    webViewChapter.setWebViewClient(new WebViewClientChapter(this));
	    webViewChapter.setWebChromeClient(new WebChromeClientChapter());
	    // JavaScript is needed for the page's onclick handlers (scrollToVerse, verseOnClick) and
	    // for the object registered below as "ChapterJsInterface".
	    webViewChapter.getSettings().setJavaScriptEnabled(true);
	    webViewChapter.getSettings().setDatabaseEnabled(true);
	    webViewChapter.getSettings().setDatabasePath(MultiVersionsBibleApp.getInstance().getWorkingFolder());
        ChapterJavascriptInterface chapterJsInterface = new ChapterJavascriptInterface(this);  
        webViewChapter.addJavascriptInterface(chapterJsInterface, "ChapterJsInterface"); 
	    // App-wide flag used once: the first chapter screen created after it is set wipes the
	    // WebView history and cache, then clears the flag.
	    if (MultiVersionsBibleApp.getInstance().isReloadChapterView)
	    {
	    	webViewChapter.clearHistory();
	    	webViewChapter.clearCache(true);
	    	MultiVersionsBibleApp.getInstance().isReloadChapterView = false;
	    }
	    
	    bookLabel = (TextView) findViewById(R.id.bookLabel);

	    toolbar2 = (LinearLayout)findViewById(R.id.Toolbar2);
	    // A saved chapter key takes priority over the launching intent, and both fall back to
	    // "01_001".
	    if (savedInstanceState != null)
	    {
	    	chapterId = AppUtil.getBundleStr(savedInstanceState, "chapterId", "01_001");
	    }
	    else
	    {
	    	chapterId = AppUtil.getIntentStr(getIntent(), "chapterId", "01_001");
	    }
		setVerseObject(chapterId);
		
		//When restored and chapters are kept as HTML files, restore the web view state instead of regenerating the chapter.
		if (savedInstanceState != null && MultiVersionsBibleApp.getInstance().isCreatingHtmlFile())
		{
			// Labels are set here because goToChapter, which normally sets them, is skipped on
			// this path.
			bookLabel.setText(MultiVersionsBibleApp.getInstance().getAbbreviatedBookLabel(objVerseId.getBookNo()) + " " + objVerseId.getChapterNo());    
		    setTitle(this.objVerseId.getBookNo() + " " + MultiVersionsBibleApp.getInstance().getBookFullLabel(this.objVerseId.getBookNo()) + " " + objVerseId.getChapterNo());
	    	webViewChapter.restoreState(savedInstanceState);			
		}
		else
		{
		    goToChapter(objVerseId);			
		}
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves objVerseId rather than the chapterId field, so a chapter reached with previous or
		// next survives recreation.
		outState.putString("chapterId", objVerseId.getVerseId());
		webViewChapter.saveState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the databases opened through SqliteUtil while the screen is paused.
		SqliteUtil.closeDbs();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finish();
		} else {
			super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	private void displayResultList() {
		listView.setAdapter(new VersesArrayAdapter(this,
				R.layout.version_item, results));
	}
	
    /**
     * Dispatches on the clicked view's id; request codes 3, 4 and 5 are the ones onActivityResult
     * handles.
     */
    public void btnHomeOnClick(View v){
    	Intent i = null;

		switch (v.getId()) {
		case R.id.imgBtnHistory:
			i = new Intent(this, HistoryActivity.class);
			this.startActivityForResult(i, 3);
			break;
	        
		case R.id.imgBtnBookmark:
    		i = new Intent(this, BookmarkActivity.class);			    		
			this.startActivityForResult(i, 5);
			break;
	        
		case R.id.bookLabel:
	    	popSelectChapterWin();
			break;
	        
		case R.id.imgBtnSearch:
		    i = new Intent(this, SearchActivity.class);			    		
		    i.putExtra("navigateFrom", screenId);
			this.startActivityForResult(i, 4);
			break;
	        
		case R.id.imgBtnHome:
	        setResult(Activity.RESULT_OK);
	        this.finish();
			break;

		case R.id.imgBtnRefresh:
			webViewChapter.clearHistory();
			webViewChapter.clearCache(true);			
		    // Rebuilds the cache file name used by goToChapter, for example book 1 chapter 1 gives
		    // "01_001_All.htm"; deleting the file makes goToChapter regenerate it.
		    String chapterId = String.format("%02d", objVerseId.getBookNo()) + "_" + String.format("%03d", objVerseId.getChapterNo());
		    String fileName = MultiVersionsBibleApp.getInstance().getWorkingFolder() +chapterId + "_All.htm";
    		File fileChapterHtml = new File(fileName);
    		fileChapterHtml.delete();
			AppUtil.createVersionsVarInThread();
		    goToChapter(objVerseId);
			break;

		case R.id.imgBtnSetting:
			
			// Settings are handled by the page's own script, not by the activity.
			webViewChapter.loadUrl("javascript:btnSetting_onClick();");
			break;

		default:
			break;
		}
    }
    
    /**
     * At chapter 1, moves to the last chapter of the previous book, which sits at index bookNo - 2
     * of the zero-based book list. For book 1 chapter 1 the target keeps the current book and
     * chapter, and goToChapter runs only if isSameVerseId reports a difference.
     */
    public void btnPreviousOnClick(View v) {
    	VerseId targetVerseId = new VerseId();
    	targetVerseId.setBookNo(objVerseId.getBookNo());
    	targetVerseId.setChapterNo(objVerseId.getChapterNo());
    	targetVerseId.setVerseNo(0);
    	if (objVerseId.getChapterNo() == 1)
    	{
    		if (objVerseId.getBookNo() > 1) {
    			targetVerseId.setBookNo(objVerseId.getBookNo()-1);
    			targetVerseId.setChapterNo(MultiVersionsBibleApp.getInstance().getBibleStruc().books.get(targetVerseId.getBookNo()-1).ChaptersCount);
    		}
    	}
    	else
    	{
    		targetVerseId.setChapterNo(objVerseId.getChapterNo()-1);
    	}
    	
    	if (!targetVerseId.isSameVerseId(objVerseId))
    	{
    		goToChapter(targetVerseId);    		
    	}
	}
    
    public void btnNextOnClick(View v) {
    	VerseId targetVerseId = new VerseId();
    	targetVerseId.setBookNo(objVerseId.getBookNo());
    	targetVerseId.setChapterNo(objVerseId.getChapterNo());
    	targetVerseId.setVerseNo(0);
    	// Book n sits at index n - 1; at a book's last chapter, moves to chapter 1 of the next
    	// book, for example book 5's last chapter goes to book 6 chapter 1. Book 66 is the upper
    	// limit.
    	if (objVerseId.getChapterNo() == MultiVersionsBibleApp.getInstance().getBibleStruc().books.get(objVerseId.getBookNo()-1).ChaptersCount)
    	{
    		if (objVerseId.getBookNo() < 66) {
    			targetVerseId.setBookNo(objVerseId.getBookNo()+1);
    			targetVerseId.setChapterNo(1);
    		}
    	}
    	else
    	{
    		targetVerseId.setChapterNo(objVerseId.getChapterNo()+1);
    	}

    	if (!targetVerseId.isSameVerseId(objVerseId))
    	{
    		goToChapter(targetVerseId);    		
    	}
	}
	
	public void setVerseObject(String verseId)
	{
		// Replaces objVerseId with a new object parsed from the key, instead of updating the
		// existing one.
		chapterId = verseId;
		objVerseId = new VerseId();
		objVerseId.setVerseId(verseId);				
	}

    /**
     * Shows the chapter named by targetVerseId and makes it the current position; the verse number
     * is copied into objVerseId as well.
     */
    public void goToChapter(VerseId targetVerseId)
    {
    	String html = null;
    	bookLabel.setText(MultiVersionsBibleApp.getInstance().getAbbreviatedBookLabel(targetVerseId.getBookNo()) + " " + targetVerseId.getChapterNo());    
	    setTitle(targetVerseId.getBookNo() + " " + MultiVersionsBibleApp.getInstance().getBookFullLabel(targetVerseId.getBookNo()) + " " + targetVerseId.getChapterNo());

	    String chapterId = String.format("%02d", targetVerseId.getBookNo()) + "_" + String.format("%03d", targetVerseId.getChapterNo());
	    String fileName = MultiVersionsBibleApp.getInstance().getWorkingFolder() + chapterId + "_All.htm";
    	File fileChapterHtml = new File(fileName);
	    // Regenerates when file caching is off, the cached file is missing, or the file is shorter
	    // than 2600 bytes.
	    if (!MultiVersionsBibleApp.getInstance().isCreatingHtmlFile() || !fileChapterHtml.exists() || fileChapterHtml.length() < 2600)
	    {	    	
	    	// In file mode this writes the file and returns null; in string mode it returns the
	    	// page, or null if nothing was generated.
	    	html = generateHtmlByDb(fileChapterHtml, chapterId, targetVerseId.getBookNo(), targetVerseId.getChapterNo());
	    }

	    // Updated after generation and before writeHistory, which reads objVerseId.
	    objVerseId.setNewValue(targetVerseId);
	    
	    if (MultiVersionsBibleApp.getInstance().isCreatingHtmlFile())
	    {	    	
	    	// If generation failed or no version was downloaded, no file exists and the WebView
	    	// keeps its previous page.
	    	if (fileChapterHtml.exists())
	    	{
			    webViewChapter.loadUrl("file:///" + fileName);       
	    	}
	    }
	    else
	    {
	    	FileUtil.getCheckFile(this, "00_000_All.htm", "00_000_All.htm");
		    // The base URL points into the working folder, so relative references in the generated
		    // page resolve against that folder.
		    webViewChapter.loadDataWithBaseURL("file:///" + MultiVersionsBibleApp.getInstance().getWorkingFolder() + "00_000_All.htm", html, "text/html", "UTF-8", null);
	    }
	    
		// Each chapter load is recorded with whatever verse number objVerseId now holds;
		// navigation targets use verse 0.
		writeHistory();
	}
    
	@Override
	public void onClick(View view) {
	}
	
	/**
	 * Copies up to the given number of lines and stops early at end of input. readLine strips line
	 * breaks, so the copied lines are written back to back without separators.
	 */
	private void writeLines(BufferedReader bufferedReader, Writer bufferedWriter, int lines) throws IOException
	{
		int i = 0; 
	    while(i<lines)
	    {
	        String str = bufferedReader.readLine(); 
	        if(str == null){
	            break;
	        }
	    	bufferedWriter.write(str);
    		i++;
	    }
	}
	
	/**
	 * Consumes exactly one template line and replaces the literal target text within it.
	 */
	private void writeWithReplacement(String target, String replacement, BufferedReader bufferedReader, Writer bufferedWriter) throws IOException
	{
        String str = bufferedReader.readLine();
        if(str != null)
        {
        	// Plain text replacement, so every occurrence of the target on that line is replaced,
        	// and an unchanged line is written when the target is absent.
        	str = str.replace(target, replacement);
        	bufferedWriter.write(str);
        }
	}
    
    /**
     * Builds the chapter page from the template and the verse rows. It returns the HTML only when
     * writing to a string; in file mode, and on an empty version list, an empty result or an
     * error, it returns null.
     */
    private String generateHtmlByDb(File fileChapterHtml, String chapterId, int bookNo, int chapterNo)
    {
    	Cursor c = null;
		BufferedReader templateReader = null;
		InputStream streamTemplate = null;		
    	String result = null;
		Writer bufferedWriter = null;
    	try
    	{
    		StringBuilder sql = new StringBuilder();
			ArrayList<BibleVersionItem> downloadedVersions = MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getDownloadedVersions();
			if (downloadedVersions != null && downloadedVersions.size() > 0)
    		{	
	    		// This local variable hides the field of the same name.
	    		SQLiteDatabase newDB = SqliteUtil.openDb();
				String dataFolder = MultiVersionsBibleApp.getInstance().getWorkingFolder();
				for (int i=0; i<downloadedVersions.size(); i++)
				{
					// One select per downloaded version, read from the schema named "db" plus the
					// version code and joined with " union ". The ifnull value 10000 sorts
					// versions that are missing from BibleVersions after the listed ones.
					if (i!=0) sql.append(" union ");
					
		            sql.append("select bibleVerses.*,ifnull(BibleVersions.sequenceNo,10000) as sequenceNo from "
		            		+ " db" + downloadedVersions.get(i).getCode() + ".BibleVerses bibleVerses"
		            		+ " left join BibleVersions on bibleVerses.[Version] = BibleVersions.Code"
		            		+ " where BookId=");
		            sql.append(bookNo);
		            sql.append(" and ChapterId=");
		            sql.append(chapterNo);
		    		sql.append(" and Version='");
		    		sql.append(downloadedVersions.get(i).getCode());
		    		sql.append("' ");
				}
				// Rows come grouped by verse, and within each verse they are ordered by version
				// sequence, so all versions of a verse stay together.
				sql.append(" order by VerseId, sequenceNo, version");
				c = newDB.rawQuery(sql.toString(), null);
				
				if (c != null)
				{
			        // An empty result writes no file and leaves result null.
			        if (c.moveToFirst())
			        {
						// A template in the working folder takes precedence over the bundled
						// asset.
						File fileTemplate = new File(MultiVersionsBibleApp.getInstance().getWorkingFolder() + "XX_XXX_All.htm");					    
						try
						{
							if (fileTemplate.exists())
							{
								streamTemplate = new FileInputStream(fileTemplate);
							}
							else
							{
								streamTemplate = this.getAssets().open("XX_XXX_All.htm");
							}
							templateReader = new BufferedReader(new InputStreamReader(streamTemplate));
							if (MultiVersionsBibleApp.getInstance().isCreatingHtmlFile())
							{	
								// The file is overwritten, so a file that is regenerated holds the
								// new page alone.
								bufferedWriter = new BufferedWriter(new FileWriter(fileChapterHtml, false));
							}
							else
							{
								bufferedWriter = new StringWriter();
							}
							String lineSeparator = System.getProperty("line.separator");
							StringBuilder sbVerseLink = new StringBuilder();
							StringBuilder sbVerses = new StringBuilder();
							int verseNo = 0; // if (a verse has more than one parts to be displayed with version differently), then each rows called a sub verse (for example, 1.1 1.2 1.3) 
							// Counts distinct verses seen so far; 0 makes the first row start a
							// new verse.
							int verseNoLastTime = 0;
							
						    // The template is consumed in a fixed order: 27 lines, three
						    // placeholder lines, 3 lines, the verse links, 3 lines, the verses,
						    // then the remainder. The previous and next placeholders become empty
						    // strings, and the book placeholder gets only the book label.
						    writeLines(templateReader, bufferedWriter, 27);
						    writeWithReplacement("ToBeReplaced_PreviousChpaterId", "", templateReader, bufferedWriter);//write PreviousChpaterId
						    writeWithReplacement("ToBeReplaced_BookNameChapterNo", MultiVersionsBibleApp.getInstance().getBookLabel(bookNo), templateReader, bufferedWriter);//write Book name
						    writeWithReplacement("ToBeReplaced_NextChpaterId", "", templateReader, bufferedWriter);//write Next chapter
						    sbVerseLink.append(lineSeparator);
						    
						    do {
						    	int verseId = c.getInt(c.getColumnIndex("VerseId")); 
						    	// The counter goes up by one per new VerseId rather than taking
						    	// its value, so links and labels show the running count while
						    	// element ids use the VerseId column. The two agree while ids run
						    	// 1, 2, 3 without gaps.
						    	if (verseNoLastTime != verseId)
						    	{
						    		verseNoLastTime++;
						    		verseNo = 0;
									sbVerseLink.append("<a class=\"VerseLink\" href=\"#\" onclick=\"return scrollToVerse('#verse_");
									sbVerseLink.append(String.format("%02d", bookNo));
									sbVerseLink.append("_");
									sbVerseLink.append(String.format("%03d", chapterNo));
									sbVerseLink.append("_");
									sbVerseLink.append(String.format("%03d", c.getInt(c.getColumnIndex("VerseId"))));
									sbVerseLink.append("_");
									sbVerseLink.append("')\">");
									sbVerseLink.append(verseNoLastTime);
									sbVerseLink.append("</a>");
									sbVerseLink.append(lineSeparator);

									sbVerses.append("<a class=\"VerseLabel\" href=\"#\" onclick=\"return verseLabelOnClick()\">");
									sbVerses.append(verseNoLastTime);
									sbVerses.append("</a>");
									sbVerses.append(lineSeparator);
						    	}
						    	else
						    	{
						    		verseNo ++;
						    	}
								//To make the Background Color of block, then use <div>
						sbVerses.append("<div class=\"Verse_");
						// Colour class cycles Verse_0 to Verse_8 by version index, for example
						// index 10 gives Verse_1.
						sbVerses.append(MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getVersionIndex(c.getString(c.getColumnIndex("Version"))) % 9);
						// Element id such as "verse_01_001_005_ABC" for book 1, chapter 1, verse
						// 5, version ABC; the same id is used for the div, the verse text span and
						// the verseOnClick argument.
						StringBuilder id = new StringBuilder("");
						sbVerses.append("\" id=\"verse_");
						id.append(String.format("%02d", bookNo));
						id.append("_");
						id.append(String.format("%03d", chapterNo));
						id.append("_");
						id.append(String.format("%03d", verseId));
						id.append("_");
						id.append(c.getString(c.getColumnIndex("Version")));
						sbVerses.append(id);
						sbVerses.append("\"><span class=\"VersionLabel\">");
						sbVerses.append(c.getString(c.getColumnIndex("Version")));
						sbVerses.append(":</span>");
						sbVerses.append("<span id=\"verseTxt_");
						sbVerses.append(id);						
						sbVerses.append("\" onclick=\"return verseOnClick('");
						sbVerses.append(id);
						sbVerses.append("')\">");
						sbVerses.append(c.getString(c.getColumnIndex("Verse")));
						sbVerses.append("</span></div>");
						sbVerses.append(lineSeparator);
						} while (c.moveToNext());
						
						writeLines(templateReader, bufferedWriter, 3);
						bufferedWriter.write(sbVerseLink.toString());
						writeLines(templateReader, bufferedWriter, 3);
						bufferedWriter.write(sbVerses.toString());
						// 999 is simply a large line limit; writeLines stops at the end of the
						// template.
						writeLines(templateReader, bufferedWriter, 999);//write the rest of the template
					    
						// Only the string mode returns the markup; in file mode the page is
						// complete once the outer finally closes and flushes the writer.
						if (bufferedWriter instanceof StringWriter)
						{
							result = bufferedWriter.toString();
						}
						}
						finally
						{
							// Closes only the raw stream here; the reader and writer are closed in
							// the outer finally, after the page has been written.
							if (streamTemplate != null)
							{
								try {
									streamTemplate.close();
								} catch (Exception e) {}
							}
						}
			        }
				}
    		}
			else
			{
				// Shown when no version has been downloaded, with no query run and null returned.
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(R.string.txtInformation);
				alertDialog.setMessage(getResources().getString(R.string.txtNeedDownload));
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
				} }); 
				alertDialog.show();
			}
    	}
    	catch( IOException ex ) {
    		//ENOSPC: no space left on device
    		if (String.valueOf(ex.getMessage()).contains("ENOSPC") || String.valueOf(ex.getMessage()).contains("No space left on device"))
    		{
    			AppUtil.showAlertDialog(R.string.txtInformation, getResources().getString(R.string.txtNoSpace), this);
    		}
    		else
    		{
    			AppUtil.handleException(ex);
    		}
    	}
    	catch (SQLiteException ex)
    	{
    		AppUtil.handleException(ex);
    	}
    	catch( Exception ex ) {
    		AppUtil.handleException(ex);
    	}
		finally
		{
			if (templateReader != null)
			{
				try {
					templateReader.close();
				} catch (Exception e) {}
			}
			if (bufferedWriter != null)
			{
				try {
					bufferedWriter.close();
				} catch (Exception e) {}
			}
			if (c != null){
				try {
					c.close();
				} catch (Exception e) {}
			}
		}
		return result; 
    }
    
    /**
     * Records the current chapter in the ReadHistory table through the shared writeTable logic.
     */
    public void writeHistory() {
    	dbTableName = "ReadHistory";
    	writeTable();
	}

	/**
	 * First deletes this chapter's verse 0 row and the row for the same verse. A verse 0 entry is
	 * then skipped if the chapter still has rows for specific verses: for example, with a row for
	 * verse 5 of chapter 3, a history write for chapter 3 inserts nothing. Otherwise it keeps the
	 * 200 newest ModifiedDate values and inserts, so the table can hold 201 rows afterwards.
	 */
	public void writeTable() {
		SQLiteDatabase dbtemp = SqliteUtil.openDb("UserData.db");
        String sql = "delete from " + dbTableName + " where BookNo=" + objVerseId.getBookNo() + " and ChapterNo=" + objVerseId.getChapterNo() + " and (VerseNo=0 or VerseNo=" + objVerseId.getVerseNo() +")";
        SqliteUtil.execSql(dbtemp, sql);
        boolean keepOn = true;
        if (objVerseId.getVerseNo() == 0)
        {
        	Cursor cursor = dbtemp.rawQuery("select verseNo from " + dbTableName + " where BookNo=" + objVerseId.getBookNo() + " and ChapterNo=" + objVerseId.getChapterNo(), null);
	        if (cursor != null)
	        {
	        	if (cursor.getCount() > 0)
	        	{
	        		keepOn = false;
	        	}
	        	cursor.close();
	        }        	
        }
        if (keepOn)
        {
	        sql = "DELETE FROM " + dbTableName + " WHERE ModifiedDate not in (SELECT ModifiedDate FROM " + dbTableName + " ORDER BY ModifiedDate DESC LIMIT 200)";
	        SqliteUtil.execSql(dbtemp, sql);
	        
	        // yyMMddHHmmss strings sort in time order as text, which the ORDER BY ModifiedDate
	        // trim depends on.
	        sql = "insert or replace into " + dbTableName + " (BookNo, ChapterNo, VerseNo, ModifiedDate) values (" + objVerseId.getBookNo() +"," +objVerseId.getChapterNo() + "," + objVerseId.getVerseNo() + ",'" + new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime()) + "')";
	        SqliteUtil.execSql(dbtemp, sql);
        }
	}
    

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
    	super.onActivityResult(requestCode, resultCode, dataIntent);
    	// Codes 3, 4 and 5 are history, search and bookmark. A returned chapterId is opened; on
    	// any other result, a chapter screen that was opened from search closes as well.
    	switch (requestCode) {
		case 3:
		case 4:
		case 5:
			String chapterId = AppUtil.getIntentStr(dataIntent, "chapterId", null);
			if (resultCode == Activity.RESULT_OK){
				if (chapterId != null) {
				    setVerseObject(chapterId);
				    goToChapter(objVerseId);
				}
		} else {
			if (navigateFrom == AppConsts.SCREEN_SEARCH){
		        setResult(Activity.RESULT_OK);
		        this.finish();
			}
		}
			break;
		default:
			break;
    	}
	}

	/**
	 * Offers a plain-text share chooser; if no activity can handle it, the exception is caught and
	 * nothing happens.
	 */
	public void shareVerses(String sharingTxt) {
    	Intent i = new Intent(Intent.ACTION_SEND); 
    	i.setType("text/plain"); 
    	i.putExtra(Intent.EXTRA_SUBJECT, "Hello"); 
    	i.putExtra(Intent.EXTRA_TEXT,sharingTxt); 
    	try { 
    		startActivity(Intent.createChooser(i, "Share...")); 
    	} catch (ActivityNotFoundException ex) {
    	} 
	}
 
    public String sharingTxt;
	/**
	 * Records the tapped verse number and its text for the popup buttons. Any existing popup is
	 * dismissed before its reference is replaced, so only one popup is tracked.
	 */
	public void verseOnClick(String verseNo, String verseTotalTxt)
	{
		objVerseId.setVerseNo(verseNo);
	    sharingTxt = verseTotalTxt;
	    
		if (mpopup != null) {
			try {
				mpopup.dismiss();
			} catch (Exception e) {
			}
		}

		// Inflate the popup layout
		View layout = getLayoutInflater().inflate(R.layout.popup, null);

		// Creating the PopupWindow
		mpopup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mpopup.setBackgroundDrawable(null);
		mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
		// Displaying the popup in the center
		mpopup.showAtLocation(layout, Gravity.CENTER, 0, 0);		
		
		Button btnAddBookmark = (Button) layout.findViewById(R.id.btnAddBookmark);
		btnAddBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnAddBookMarkOnClick(v);
		    }
		});		
		Button btnCopy = (Button) layout.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnCopyOnClick(v);
		    }
		});		
		Button btnShare = (Button) layout.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnShareOnClick(v);
		    }
		});		
		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopup.dismiss();
		    }
		});
	}
	
    public void btnCopyOnClick(View v){
    	copyVersesToClipboard(sharingTxt);
    	mpopup.dismiss();
	}


	@SuppressLint("NewApi")
	public void copyVersesToClipboard(String sharingTxt) {
		// Below API 11 the older text ClipboardManager is used; later levels store a ClipData.
		if (Build.VERSION.SDK_INT < 11)
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(sharingTxt);
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText("label", sharingTxt);
			clipboard.setPrimaryClip(clip);
		}
	}
	
    public void btnShareOnClick(View v){
    	shareVerses(sharingTxt);
    	mpopup.dismiss();
	}

    /**
     * Bookmarks the verse set by verseOnClick; dbTableName is set first because writeTable reads
     * it.
     */
    public void btnAddBookMarkOnClick(View v){
    	dbTableName = "Bookmark";
    	writeTable();
    	mpopup.dismiss();
	}

    /**
     * Bookmarks a verse without the popup, using the same writeTable rules.
     */
    public void bookmark(String verseNo)
    {
    	objVerseId.setVerseNo(verseNo);
    	dbTableName = "Bookmark";
    	writeTable();
    }
    
	/**
	 * Builds a grid of chapter numbers inside a popup, with 8 columns in portrait and 12 in
	 * landscape. rowsCount is count / columns + 1: for 50 chapters and 8 columns that gives 7
	 * rows, and the last row holds 2 numbers and 6 blank cells; for 48 chapters the seventh row is
	 * all blank. In the first row the loop breaks instead of padding, so 5 chapters give a single
	 * row of 5 cells.
	 */
	void popSelectChapterWin() {
		// Inflate the chapter selection layout
		View layout = getLayoutInflater().inflate(R.layout.select_chapter, null);
		
		// Creating the PopupWindow
    	mpopup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mpopup.setBackgroundDrawable(null);
		mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
		// Displaying the popup in the center
		mpopup.showAtLocation(layout, Gravity.CENTER, 0, 0);		
		TextView tv = (TextView) layout.findViewById(R.id.chapter_title);
		tv.setText(MultiVersionsBibleApp.getInstance().getBookFullLabel(objVerseId.getBookNo()));

	    TableLayout table = (TableLayout) layout.findViewById(R.id.tblChapters);
		TableRow tableRow = null;
		TextView textView;
		int recordNO = 0;
		String textStr = "";

	    ShapeDrawable border = new ShapeDrawable(new RectShape());
	    border.getPaint().setStyle(Paint.Style.STROKE);
	    border.getPaint().setColor(Color.BLUE);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int columnsEachRow=8;
		if (metrics.heightPixels < metrics.widthPixels)
			columnsEachRow=12;
		int chaptersCount = MultiVersionsBibleApp.getInstance().getBibleStruc().books.get(objVerseId.getBookNo()-1).ChaptersCount;
		int rowsCount = chaptersCount/columnsEachRow + 1;
		for (int i=0; i<rowsCount; i++)
		{
			tableRow = new TableRow(this);
			tableRow.setGravity(Gravity.CENTER);
			tableRow.setLayoutParams(new TableRow.LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT));
			
			for (int j=0; j<columnsEachRow; j++)
			{
				recordNO++;
				textView =  new TextView(this);
				// The view id carries the chapter number plus 20000, which goToOtherChapter
				// subtracts to recover it.
				textView.setId(recordNO+20000);
                TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textView.setPadding(10,10,10,10);
				textView.setLayoutParams(params);
				// A single ShapeDrawable is shared as the border for every cell.
				textView.setBackgroundDrawable(border);
				
			    if (recordNO<= chaptersCount) {
					textStr = String.valueOf(recordNO);
					textView.setText(textStr);
					textView.setGravity(Gravity.CENTER);
					textView.setClickable(true);
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goToOtherChapter(v);
							mpopup.dismiss();
					    }
					});		
					tableRow.addView(textView);
				}
			    else
			    {
			    	if (i>0)
			    	{
				    	textStr = "";
						textView.setText(textStr);
			    		tableRow.addView(textView);
			    	}
			    	else
			    	{
			    		break;
			    	}
			    }
			}
			table.addView(tableRow);
		}
	    
		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopup.dismiss();
		    }
		});
	}
	
	 
	public void goToOtherChapter(View v)
	{
		// Reverses the 20000 offset set in popSelectChapterWin; for example id 20007 gives chapter
		// 7 of the current book.
		int newChapterNo = v.getId() - 20000;
    	VerseId targetVerseId = new VerseId();
    	targetVerseId.setBookNo(objVerseId.getBookNo());
    	targetVerseId.setChapterNo(newChapterNo);
    	targetVerseId.setVerseNo(0);
    	
    	if (!targetVerseId.isSameVerseId(objVerseId))
    	{
    		goToChapter(targetVerseId);    		
    	}
	}
    

}
