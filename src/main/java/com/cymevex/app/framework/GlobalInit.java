/*
 * Lazily built singleton that caches the screen density, width and height, plus a temp directory
 * path. All of these are read once from the first Context it is given. Later getInstance(context)
 * calls ignore their argument, so the cached sizes do not follow rotation.
 */
package com.cymevex.app.framework;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 全局初始化：屏幕参数与临时文件目录
 */
public class GlobalInit {

	private static GlobalInit instance;
	private Context mContext;
	private float density;
	private int screenWidth;
	private int screenHeight;
	private String tempPath;

	private GlobalInit(Context context) {
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Prefers the external files/temp directory and falls back to internal files/temp when
		// there is no external storage.
		File dir = mContext.getExternalFilesDir("temp");
		if (dir == null) {
			dir = new File(mContext.getFilesDir(), "temp");
		}
		dir.mkdirs();
		// Ends with a separator so callers can append a file name directly.
		tempPath = dir.getAbsolutePath() + File.separator;
	}

	public static synchronized GlobalInit getInstance(Context context) {
		if (instance == null) {
			instance = new GlobalInit(context);
		}
		return instance;
	}

	/**
	 * 已初始化过的实例；未初始化时用应用本身初始化
	 */
	public static synchronized GlobalInit getInstance() {
		if (instance == null) {
			// Needs MyApplication.onCreate to have run first, because that is where the instance
			// it passes in is set.
			instance = new GlobalInit(MyApplication.getInstance());
		}
		return instance;
	}

	/** 临时文件目录，以分隔符结尾 */
	public String getTempPath() {
		// Creates the directory again in case it was deleted after construction.
		new File(tempPath).mkdirs();
		return tempPath;
	}

	public int dip2px(float dpValue) {
		// The + 0.5 rounds to the nearest pixel. For example, 11dp at density 1.5 gives 16.5 + 0.5
		// = 17.
		return (int) (dpValue * density + 0.5f);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}
