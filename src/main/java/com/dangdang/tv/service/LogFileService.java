/*
 * Copies logcat output at error level into a file on external storage. onStart submits
 * writeLogToFile to a single-thread executor, which runs logcat as a child process. Each line is
 * copied to the file until the stream ends or the service is destroyed. The file is appended to,
 * unless it has already grown past maxsize, in which case it is rewritten from empty. onDestroy
 * sets a flag and kills logcat so the blocked read returns.
 */
package com.dangdang.tv.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogFileService extends Service {

	public final static String TAG = "LogFileService";
	/**
	 * 1,048,576 bytes. It is checked only once, when a copy starts, so the file can grow past it
	 * while logcat runs.
	 */
	public final static int maxsize = 1024*1024;
	
	/**
	 * Logcat filter for all tags at priority E and above.
	 */
	private String level = "*:E";
	private ExecutorService executorService;
	/**
	 * Written on the main thread and read by the copy thread as its stop condition.
	 */
	private boolean isDestory = false;
	private Process process;
	private String fileName = "/dangdangtv/log";
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// With a single thread, a second onStart queues another copy that runs only after the
		// first one ends.
		executorService = Executors.newSingleThreadExecutor();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.i(TAG, "sdcard is not valid");
			stopSelf();
		}
		else {
			if (isDestory) stopSelf();
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					writeLogToFile(); 
				}
			});
			Log.i(TAG, "LogFileService start");
		}
	}
	
	@SuppressWarnings("resource")
	private void writeLogToFile() {
		File logfile = new File(Environment.getExternalStorageDirectory()+fileName);
		BufferedWriter bufferedWriter = null;
		BufferedReader bufferedReader = null;
		try {
			boolean append = true;
			// Example: a 1,100,000-byte file exceeds 1,048,576, so FileWriter opens it without
			// append and truncates it.
			if (logfile.exists() && logfile.length() > maxsize) {
				append = false;
			}
			System.out.println("writeLogToFile start"); 
			bufferedWriter = new BufferedWriter(new FileWriter(logfile, append));
			process = Runtime.getRuntime().exec("logcat "+level);
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			int i = 0;
			// readLine blocks until logcat emits another line or closes; onDestroy ends logcat.
			while ((line = bufferedReader.readLine()) != null && isDestory == false) {
				bufferedWriter.write(line);
				bufferedWriter.newLine();
				if (i++%10 == 0) bufferedWriter.flush();
			}
			bufferedWriter.flush();
			System.out.println("writeLogToFile end");
		} catch (IOException e) {
			// An IOException while opening the file, starting logcat or copying stops the service.
			stopSelf();
			System.out.println(e.getLocalizedMessage());
		}
		finally {
			if (bufferedWriter != null) {try {bufferedWriter.close();} catch (IOException e) {e.printStackTrace();}}
			if (bufferedReader != null) {try {bufferedReader.close();} catch (IOException e) {e.printStackTrace();}}
		}
	}

	@Override
	public void onDestroy() {
		// The flag and the end of logcat both stop the copy loop.
		isDestory = true;
		// process is still null if no copy has started yet.
		if (process != null) process.destroy();
		executorService.shutdown();
		super.onDestroy();
	}
 
}
