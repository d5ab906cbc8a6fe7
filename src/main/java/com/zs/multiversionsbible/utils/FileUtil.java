package com.zs.multiversionsbible.utils;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.zs.multiversionsbible.BibleException;
import com.zs.multiversionsbible.MultiVersionsBibleApp;
import com.zs.multiversionsbible.model.CommonResult;
import com.zs.multiversionsbiblestatic.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

/**
 * Files of the working folder: the package copied from the assets, JSON files, and the folder
 * itself. Folders handed out end with a separator.
 */
public class FileUtil {

	/**
	 * The reader's own files: copyPackage leaves them alone.
	 */
	static final List<String> READER_FILES = Arrays.asList("UserData.db", "BibleVersionsList.json",
			"UserDefineCss.json", "styleUserDefined.css");

	/**
	 * The file of the working folder, copied from the asset first when it is missing; a failed copy
	 * is reported and the file handed out as it is.
	 */
	public static File getCheckFile(Context context, String assetName, String fileName) {
		File file = new File(MultiVersionsBibleApp.getInstance().getWorkingFolder() + fileName);
		try {
			copyNoExistFile(context, assetName, fileName);
		} catch (IOException e) {
			AppUtil.handleException(e);
		}
		return file;
	}

	/**
	 * Copies the asset into the working folder unless the file is there already.
	 */
	public static void copyNoExistFile(Context context, String assetName, String fileName) throws IOException {
		String target = MultiVersionsBibleApp.getInstance().getWorkingFolder() + fileName;
		if (!new File(target).exists()) {
			copyFileFromAssets(context, assetName, target);
		}
	}

	public static void copyFileFromAssets(Context context, String assetName, String target) throws IOException {
		copy(context.getAssets().open(assetName), target);
	}

	/**
	 * Writes the stream into the target file, and closes it.
	 */
	static void copy(InputStream in, String target) throws IOException {
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies every file of the assets into the working folder but the reader's own files.
	 */
	public static void copyPackage() throws IOException {
		Context context = MultiVersionsBibleApp.getInstance();
		String folder = MultiVersionsBibleApp.getInstance().getWorkingFolder();
		for (String name : context.getAssets().list("")) {
			// the framework's assets come as folders, which list entries, or as paths within them
			if (!READER_FILES.contains(name) && !name.contains("/") && context.getAssets().list(name).length == 0) {
				copyFileFromAssets(context, name, folder + name);
			}
		}
	}

	/**
	 * The package is in place when the given file of it is in the working folder.
	 */
	public static void verifyPackageByFile(String fileName) throws BibleException {
		if (!new File(MultiVersionsBibleApp.getInstance().getWorkingFolder() + fileName).exists()) {
			throw new BibleException("Missing package file " + fileName);
		}
	}

	/**
	 * A folder that exists and can be read and written.
	 */
	public static boolean isFolderAccessible(String folderName) {
		File folder = new File(folderName);
		return folder.isDirectory() && folder.canRead() && folder.canWrite();
	}

	/**
	 * The folder of the storage type, made if missing; no folder while that storage is not
	 * there, with a message when the reader must give one.
	 */
	public static CommonResult getStorageFolder(Context context, AppUtil.StorageType storageType) throws BibleException {
		CommonResult result = new CommonResult();
		File folder = null;
		switch (storageType) {
		case INTERNAL_STORAGE:
			folder = context.getDir("bible", Context.MODE_PRIVATE);
			break;
		case EXTERNAL_STORAGE:
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				folder = context.getExternalFilesDir(null);
			}
			break;
		case EXTERNAL_CACHE:
			folder = context.getExternalCacheDir();
			break;
		case CACHE_DIR:
			folder = context.getCacheDir();
			break;
		default:
			result.setMsg(context.getResources().getString(R.string.txtWorkDirWarning));
			return result;
		}
		if (folder != null) {
			if (!folder.exists() && !folder.mkdirs()) {
				throw new BibleException(context.getResources().getString(R.string.txtWorkDirWarning));
			}
			result.setStrResult(folder.getPath() + File.separator);
		}
		return result;
	}

	public static <T> T readFromGson(String fileName, Class<T> type) throws IOException {
		Reader reader = new FileReader(fileName);
		try {
			return new Gson().fromJson(reader, type);
		} finally {
			reader.close();
		}
	}

	public static void writeToGson(String fileName, Object object, Class<?> type) throws IOException {
		Writer writer = new FileWriter(fileName);
		try {
			new Gson().toJson(object, type, writer);
		} finally {
			writer.close();
		}
	}

	/**
	 * Copies the files of the old working folder into the new one; the caller deletes the old one,
	 * so a folder is not moved onto itself.
	 */
	public static void moveWorkDir(String newFolder, String oldFolder) throws IOException {
		if (new File(newFolder).getCanonicalPath().equals(new File(oldFolder).getCanonicalPath())) {
			throw new IOException(newFolder + " is the working folder already");
		}
		File[] files = new File(oldFolder).listFiles();
		if (files == null) {
			throw new IOException("Cannot read " + oldFolder);
		}
		for (File file : files) {
			if (file.isFile()) {
				copy(new FileInputStream(file), new File(newFolder, file.getName()).getPath());
			}
		}
	}

	public static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	/**
	 * Deletes the generated chapter pages (NN_NNN_All.htm), keeping the templates XX_XXX_All.htm
	 * and 00_000_All.htm.
	 */
	public static void clearCachedHtmls() {
		File[] files = new File(MultiVersionsBibleApp.getInstance().getWorkingFolder()).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().matches("\\d\\d_\\d\\d\\d_All\\.htm") && !file.getName().equals("00_000_All.htm")) {
					file.delete();
				}
			}
		}
	}
}
