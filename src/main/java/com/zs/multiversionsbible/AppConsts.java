package com.zs.multiversionsbible;

/**
 * Ids of the screens, passed as "navigateFrom" so that a screen knows which one opened it.
 */
public class AppConsts {
	public static final int SCREEN_MAIN = 1;
	public static final int SCREEN_CHAPTER = 2;
	public static final int SCREEN_SEARCH = 3;
	public static final int SCREEN_HISTORY = 4;
	public static final int SCREEN_BOOKMARK = 5;
}
