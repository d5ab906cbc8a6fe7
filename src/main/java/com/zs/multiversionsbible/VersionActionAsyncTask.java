/*
 * Runs one Bible-version action off the UI thread for the versions screen: loading the saved
 * version list, downloading and unpacking a version archive, marking a version removed or
 * installed, or refreshing the list from the server. doInBackground dispatches on the first
 * parameter, and the per-version actions act on the list item at the activity's currentPosition.
 * download, remove and setupVersion each finish in setup, which saves the list to
 * BibleVersionsList.json and flags views for reload. Progress goes through publishProgress to the
 * activity's showProgress, with download bands taken from its progressSteps array. Errors meant
 * for the user collect in exceptions and reach the activity's adapter in onPostExecute.
 */
package com.zs.multiversionsbible;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zs.multiversionsbible.model.BibleVersionItem;
import com.zs.multiversionsbible.model.BibleVersionList;
import com.zs.multiversionsbible.utils.AppUtil;
import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbible.utils.SqliteUtil;
import com.zs.multiversionsbible.utils.UrlUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLException;

import org.apache.log4j.Logger;

public class VersionActionAsyncTask extends AsyncTask<VersionsActivity.VersionAction, Integer, Void> {

    /**
     * Named after the simple class name, so log lines show only the class.
     */
    private final Logger log = Logger.getLogger(this.getClass().getSimpleName());

    ArrayList<BibleVersionItem> versions;

    /**
     * Receives progress and results, and supplies currentPosition, progressSteps and string
     * resources; onPreExecute uses it, so it must be set before execute.
     */
    private VersionsActivity parentActivity;

    public void setParentActivity(VersionsActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Holds the list parsed by the last successful checkUpdates fetch.
     */
    BibleVersionList bibleVersionListServer = null;

    /**
     * Filled on the background thread and read in onPostExecute, which runs only after
     * doInBackground returns.
     */
    List<Exception> exceptions = new ArrayList<>();

    /**
     * The action in progress; set in doInBackground and back to NONE in onPostExecute.
     */
    VersionsActivity.VersionAction action = VersionsActivity.VersionAction.NONE;

    /**
     * Last reported percentage: -1 before the task starts, 0 once onPreExecute runs.
     */
    int progress = -1;

    public VersionActionAsyncTask(VersionsActivity parentActivity) {
        log.info("constractor");
        this.parentActivity = parentActivity;
    }

    @Override
    protected void onPreExecute() {
        progress = 0;
        parentActivity.showProgress(progress);
    }

    @Override
    protected Void doInBackground(VersionsActivity.VersionAction... params) {
        // Reading params[0] inside the try means a call with no parameters or a null action ends
        // in handleException rather than crashing the task.
        try {
            action = params[0];
            // NONE has no case, so it does no work but still runs onPostExecute.
            switch (params[0]) {
                case GETALLINFO:
                    getAllVersionsInfo();
                    break;
                case ADDONE:
                    // Closes the shared database and requests a chapter reload before the version
                    // files change.
                    preSetup();
                    download();
                    break;
                case REMOVEONE:
                    preSetup();
                    remove();
                    break;
                case CHECKUPDATES:
                    checkUpdates();
                    break;
                case SETUP:
                    setupVersion();
                    break;
            }
        } catch (Exception e) {
            // Exceptions that reach here go to handleException, not to the exceptions list, so the
            // adapter never sees them.
            AppUtil.handleException(e);
        }
        return null;
    }

    void preSetup() {
        MultiVersionsBibleApp.getInstance().isReloadChapterView = true;
        SqliteUtil.closeDb("MultiVersionsBible.db");
    }

    /**
     * Persists the version list after a downloaded flag changes and refreshes derived state;
     * callers must change the item first, since the flags are written out here.
     */
    void setup() throws IOException {
        log.info("setup start");

        FileUtil.clearCachedHtmls();

        // Cleared before the list is written and before checkDownloads reads the list.
        MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().setDownloadedVersions(null);

        FileUtil.writeToGson(MultiVersionsBibleApp.getInstance().getWorkingFolder() + "BibleVersionsList.json",
                MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList(),
                BibleVersionList.class);

        // The activity's pending changes are now on disk.
        parentActivity.isBibleVersionsModified = false;

        AppUtil.checkDownloads(
                PreferenceManager.getDefaultSharedPreferences(parentActivity),
                MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList());

        AppUtil.createVersionsVarInThread();

        MultiVersionsBibleApp.getInstance().setReloadMainView(true);

        log.info("setup end");
    }

    /**
     * Unmarks the version at currentPosition, saves, then drops its code from the displayed
     * versions; progress jumps 40 then 100.
     */
    Void remove() throws IOException {
        BibleVersionItem version = MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList()
                .getBibleVersions().get(parentActivity.currentPosition);

        version.setDownloaded(false);

        publishProgress(40);

        setup();

        MultiVersionsBibleApp.getInstance().removeDisplayVersion(version.getCode());

        publishProgress(100);

        return null;
    }

    protected Void setupVersion() throws IOException {
        BibleVersionItem version = MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList()
                .getBibleVersions().get(parentActivity.currentPosition);

        // Marks the item installed at its published version and saves, without downloading
        // anything or reporting progress.
        version.setDownloaded(true);

        version.setLocalVersion(version.getPublishVersion());

        setup();

        return null;
    }

    /**
     * Fetches the version's zip from the first mirror that answers, unpacks it into the working
     * folder, and marks the version installed only when the unpacked database has the expected
     * size; user-facing errors are queued in exceptions instead of thrown.
     */
    protected Void download() {
        try {
            log.info("start download");
            String descFolder = MultiVersionsBibleApp.getInstance().getWorkingFolder();
            BibleVersionItem version = MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList()
                    .getBibleVersions().get(parentActivity.currentPosition);
            File fileZip = new File(descFolder + version.getCode() + ".zip");
            String dbFileName = AppUtil.getVersionDbName(version);
            boolean isDownloaded = false;
            publishProgress(0);
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                // Root URL i is paired with the version's file URL i; the first stream that opens
                // ends the loop.
                for (int urlIdx = 0; urlIdx < MultiVersionsBibleApp.getInstance().getVersionListRootUrls().length; urlIdx++) {
                    try {
                        inputStream = UrlUtil.retrieveStream(
                                MultiVersionsBibleApp.getInstance().getVersionListRootUrls()[urlIdx] + version.getFileUrls()[urlIdx]);
                        break;
                    } catch (Exception exp) {
                        log.debug("urlIdx-" + urlIdx
                                + "-" + MultiVersionsBibleApp.getInstance().getVersionListRootUrls()[urlIdx]
                                + ": " + exp.getMessage());
                        // Failures on earlier mirrors are only logged; with two roots, a failure
                        // on root 0 moves on to root 1, and only a failure there escapes.
                        if (urlIdx == MultiVersionsBibleApp.getInstance().getVersionListRootUrls().length - 1) {
                            // Host and socket failures become a network-error message; others are
                            // rethrown to the outer handlers.
                            if (exp instanceof UnknownHostException || exp instanceof SocketException) {
                                throw new BibleConfirmException(parentActivity.getResources().getString(R.string.txtNetworkError));
                            } else {
                                throw exp;
                            }
                        }
                    }
                }

                publishProgress(parentActivity.progressSteps[0]);

                if (!fileZip.exists()) {
                    fileZip.mkdirs();
                    if (!fileZip.createNewFile()) {
                        fileZip.delete();
                        fileZip.createNewFile();
                    }
                }
                // Copies the whole response into the zip in 1 KB chunks, replacing any earlier
                // content.
                outputStream = new FileOutputStream(fileZip);
                byte data[] = new byte[1024];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
                outputStream.close();

                publishProgress(parentActivity.progressSteps[1]);

                FileInputStream fIS = new FileInputStream(fileZip);
                try {
                    // The version's fileSize is the total used to scale unzip progress.
                    unzip(fIS, descFolder, version.getFileSize());
                } finally {
                    fIS.close();
                }

                //check downloaded file
                if (new File(dbFileName).length() == version.getFileSize()) {
                    // Only an exact length match counts as a good install; any other size leaves
                    // the version unmarked.
                    isDownloaded = true;
                } else {
                    // Queued rather than thrown, so the streams still close and progress still
                    // reaches its final step.
                    exceptions.add(new BibleException(parentActivity.getResources().getString(R.string.txtDownloadSizeWrong)));
                }

                log.info("downloaded");
            } finally {
                // The finally block closes both streams on every path; the output stream may
                // already be closed after a full copy.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // One past progressSteps[3], so the bar moves even when nothing was installed.
            publishProgress(parentActivity.progressSteps[3] + 1);

            // A failed check skips setup, so the saved list keeps its old state.
            if (isDownloaded) {
                version.setDownloaded(true);
                version.setLocalVersion(version.getPublishVersion());

                setup();
            }
        } catch (IOException ioe) {
            // Both the errno name and its text are checked because the message wording varies; a
            // null message reads as "null".
            if (String.valueOf(ioe.getMessage()).contains("ENOSPC") || String.valueOf(ioe.getMessage()).contains("No space left on device")) {
                // Out-of-space becomes a message for the user; other IO failures go to
                // handleException.
                this.exceptions.add(new BibleException(parentActivity.getResources().getString(R.string.txtNoSpace)));
            } else {
                AppUtil.handleException(ioe);
            }
        } catch (Exception e) {
            // BibleException instances, such as the size-mismatch message, are shown as they are.
            if (e instanceof BibleException) {
                this.exceptions.add(e);
            } else if (e instanceof SSLException) {
                log.debug(e.getMessage());
                this.exceptions.add(new BibleConfirmException(parentActivity.getResources().getString(R.string.txtNetworkError)));
            } else {
                AppUtil.handleException(e);
            }
        }
        return null;
    }

    /**
     * Extracts every zip entry under outputFolder, rejecting any entry that resolves outside it,
     * and reports progress from the bytes written.
     */
    public void unzip(InputStream zipIS, String outputFolder, int zipSize) throws IOException {
        byte[] buffer = new byte[1024];

        //create output directory if not exists
        File folder = new File(outputFolder);
        if (!folder.exists()) {
            folder.mkdir();
        }

        // The trailing separator stops the prefix check from accepting a sibling; with base
        // /data/work, a path in /data/work2 fails because it does not start with /data/work/.
        String basePath = new File(outputFolder + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }

        //get the zip file content
        ZipInputStream zis = new ZipInputStream(zipIS);
        //get the zipped file list entry
        ZipEntry ze = zis.getNextEntry();
        int readSize = 0;

        while (ze != null) {
            String fileName = ze.getName();
            File newFile = new File(outputFolder + File.separator + fileName);
            // An entry such as ../x resolves outside the base, so extraction stops and the stream
            // is closed before throwing.
            if (!newFile.getCanonicalPath().startsWith(basePath)) {
                zis.close();
                throw new IOException("Zip entry is outside of the target folder: " + fileName);
            }

            //create folders
            new File(newFile.getParent()).mkdirs();

            FileOutputStream fos = new FileOutputStream(newFile);
            try {
                int len;
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);

                    // The count runs across all entries, so progress covers the whole archive, not
                    // one file.
                    readSize += len;

                    // Maps bytes unpacked so far onto the band between progressSteps[1] and
                    // progressSteps[2]; with 20 and 80 and half of zipSize read, this reports 20 + 60 *
                    // 0.5 = 50. A zipSize of 0 makes this divide throw.
                    publishProgress(parentActivity.progressSteps[1]
                            + (parentActivity.progressSteps[2] - parentActivity.progressSteps[1]) * readSize / zipSize);

                }
            } finally {
                fos.close();
            }

            ze = zis.getNextEntry();
        }

        zis.closeEntry();
        zis.close();
    }

    /**
     * Delegates to deleteDb, removing the version's rows from the combined database.
     */
    void mergeDb(SQLiteDatabase allVersionDb, String folder, String versionName) {
        deleteDb(allVersionDb, versionName);
    }

    /**
     * Deletes the version's rows only when the BibleVerses table exists and holds at least one of
     * them; errors go to handleException, not thrown.
     */
    void deleteDb(SQLiteDatabase allVersionDb, String versionName) {
        boolean isExist = false;

        try {
            // quotes doubled so the name stays inside the SQL string literal
            String escapedVersion = String.valueOf(versionName).replace("'", "''");

            // sqlite_master lists the tables, so a missing BibleVerses table skips both later
            // queries.
            Cursor cursor = allVersionDb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'BibleVerses'", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExist = true;
                }
                cursor.close();
            }

            if (isExist) {
                isExist = false;
                // LIMIT 1 suffices because only the presence of a row is tested.
                cursor = allVersionDb.rawQuery("SELECT * FROM BibleVerses where Version ='" + escapedVersion + "' LIMIT 1", null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        isExist = true;
                    }
                    cursor.close();
                }

                if (isExist) {
                    String sql = "delete from BibleVerses where Version ='" + escapedVersion + "'";
                    SqliteUtil.execSql(allVersionDb, sql);
                }
            }
        } catch (Exception e) {
            AppUtil.handleException(e);
        }
    }

    /**
     * Tries each root URL with its paired JSON file name, stopping at the first mirror whose list
     * downloads and parses; the parsed list becomes the local list, carrying over local state by
     * index.
     */
    Void checkUpdates() {
        String[] mUrls = MultiVersionsBibleApp.getInstance().getVersionListRootUrls();
        publishProgress(1);

        for (int idx = 0; idx < mUrls.length; idx++) {
            try {
                InputStream source = UrlUtil.retrieveStream(
                        mUrls[idx] + MultiVersionsBibleApp.getInstance().getVersionListJsonFiles()[idx]);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(source, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                int readSize = 0;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    readSize += line.length();
                    // Estimated from characters read, without the newlines; 716 characters gives
                    // 716 * 80 / 1433 = 39.
                    publishProgress((readSize * 80) / 1433);
                }
                source.close();

                try {
                    Gson gson = new Gson();
                    bibleVersionListServer = gson.fromJson(sb.toString(),
                            BibleVersionList.class);
                    BibleVersionList bibleVersionListLocal = MultiVersionsBibleApp.getInstance().getBibleVersionListLocal();
                    publishProgress(92);

                    BibleVersionItem bibleItem;
                    // Items are matched by position; server items beyond the local list's length
                    // keep server values, and the downloaded flag is only ever set, never cleared.
                    if (bibleVersionListLocal != null) {
                        for (int i = 0; i < bibleVersionListServer.getBibleVersions().size(); i++) {
                            if (i < bibleVersionListLocal.getBibleVersions().size()) {
                                bibleItem = bibleVersionListLocal.getBibleVersions().get(i);
                                if (bibleItem.isDownloaded()) {
                                    bibleVersionListServer.getBibleVersions().get(i).setDownloaded(true);
                                }
                                bibleVersionListServer.getBibleVersions().get(i).setLocalVersion(bibleItem.getLocalVersion());
                                bibleVersionListServer.getBibleVersions().get(i).setSequenceNo(bibleItem.getSequenceNo());
                            }
                        }
                        // The JSON round trip gives the local list objects separate from
                        // bibleVersionListServer.
                        String serverJson = gson.toJson(bibleVersionListServer);
                        BibleVersionList newBibleVersionListLocal = gson.fromJson(serverJson,
                                BibleVersionList.class);
                        MultiVersionsBibleApp.getInstance().setBibleVersionListLocal(newBibleVersionListLocal);
                    } else {
                        // Without a local list the raw text is parsed again, so no state is
                        // carried over.
                        BibleVersionList newBibleVersionListLocal = gson.fromJson(sb.toString(),
                                BibleVersionList.class);
                        MultiVersionsBibleApp.getInstance().setBibleVersionListLocal(newBibleVersionListLocal);
                    }

                    publishProgress(100);

                    // Leaves the loop only after a full parse and merge.
                    break;
                } catch (Exception e) {
                    // A parse or merge failure is recorded for every mirror, and the loop moves on
                    // to the next.
                    this.exceptions.add(e);
                }
            } catch (Exception e) {
                // Fetch failures are recorded only for the last mirror; earlier ones fall through
                // to the next.
                if (idx == mUrls.length - 1) {
                    this.exceptions.add(e);
                }
            }
        }

        return null;
    }

    /**
     * Reads the saved list from the working folder only when none is in memory, then keeps it on
     * the app instance.
     */
    Void getAllVersionsInfo() throws IOException {
        BibleVersionList bibleVersionListLocal = MultiVersionsBibleApp.getInstance().getBibleVersionListLocal();
        if (bibleVersionListLocal == null) {
            bibleVersionListLocal = FileUtil.readFromGson(
                    MultiVersionsBibleApp.getInstance().getWorkingFolder() + "BibleVersionsList.json",
                    BibleVersionList.class);
            MultiVersionsBibleApp.getInstance().setBibleVersionListLocal(bibleVersionListLocal);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Keeps the last value, so progress holds the most recent percentage shown.
        this.progress = progress[0];
        parentActivity.showProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        this.action = VersionsActivity.VersionAction.NONE;
        // The adapter gets the collected errors and the current item list together.
        parentActivity.adapter.updateEntries(exceptions, MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getBibleVersions());
        parentActivity.dismiss();
    }
}
