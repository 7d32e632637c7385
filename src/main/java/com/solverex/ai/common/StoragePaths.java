/*
 * Builds fixed paths for the app's hidden folders and files under the external storage root, and
 * createDirs asks CrashReporter.createDir to make the app, images and video folders.
 */
package com.solverex.ai.common;

import android.os.Environment;

import com.solverex.ai.util.CrashReporter;

public class StoragePaths {

	public static final String externalDir = Environment
			.getExternalStorageDirectory().toString();
	public static final String appDir = externalDir + "/.angAI";
	public static final String imagesDir = appDir + "/.images";
	public static final String localPicsDir = appDir + "/.localpics";
	public static final String headImagePath = appDir
			+ "/.images/head.png";
	public static final String welcomeImagePath = appDir
			+ "/.images/wecome_file.png";
	public static final String videoDir = appDir
			+ "/.video";
	/**
	 * localPicsDir is not created here; the head and welcome image paths lie inside imagesDir, so
	 * that folder is created after appDir.
	 */
	public static void createDirs() {
		CrashReporter.createDir(appDir, 0);
		CrashReporter.createDir(imagesDir, 0);
		CrashReporter.createDir(videoDir, 0);
	}

}
