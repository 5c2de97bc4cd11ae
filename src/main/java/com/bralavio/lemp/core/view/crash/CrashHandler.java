/*
 * Records uncaught exceptions as plain-text crash reports in daily files and exposes helpers for
 * pruning old reports. init installs a CrashHandler as the default handler; the constructor first
 * captures whatever default handler was there before. On a crash, uncaughtException builds a
 * report of device details and stack traces, and appends it to crash_Logger_yyyyMMdd.txt under
 * LPCInit.logFilePath. It then passes the crash on to the captured handler. removeCrashLogFiles
 * uses getFileList and convertYYMMDDtoMillisecodns to delete reports older than a given number of
 * days.
 */
package com.bralavio.lemp.core.view.crash;

import android.content.Context;
import android.os.Build;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.util.log.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * The default handler in place when this object was built; uncaughtException forwards every
	 * crash to it after writing the report, so the platform's normal crash handling still runs.
	 */
	public Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	public Context context;
	public static final String TAG = "CrashHandler";

	public CrashHandler(Context context) {
        this.context = context;
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

    /**
     * <code>yyyyMMdd</code> 형태의 날짜를 밀리초 값으로 변환한다.
     *
     * @param date <code>20110722</code>형태의 날짜.
     *
     * @return<code>Long</code>형태의 날짜 값.
     */
    public static long convertYYMMDDtoMillisecodns(String date) {
        Date yymmddDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            // Parsing uses the device's default time zone, so "20110722" becomes midnight at the
            // start of that local day.
            yymmddDate = dateFormat.parse(date);
        } catch (ParseException e) {
            Logger.e(TAG, "convertYYMMDDtoMillisecodns " + e.getMessage());
        }
        return yymmddDate.getTime();
    }
    
	/**
	 * <code>SimpleDateFormat("yyyyMMdd")</code>을 이용해
	 * 현재 날짜를 eg)"20110722" 형태로 리턴한다.
	 *
	 * @return String CrashLog를 저장할 텍스트 파일명을 위한 형태.
	 */
	private String getCurrentDate() {
		Date now = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(now);
	}

	/**
	 * list all files of dirPath
	 * @param dirPath directory path
	 * @return file names, or null if dirPath is not a directory
	 */
	public static String[] getFileList (String dirPath) {

		File dir = new File(dirPath);
		if (!dir.isDirectory()) {
			return null;
		}
		String[] list = dir.list();
		return list;
	}

	/**
	 * Prints the given throwable's trace and then the trace of each cause in turn, walking
	 * getCause until it returns null. Since printStackTrace already includes "Caused by" sections,
	 * nested causes appear both inside the outer trace and again on their own.
	 */
	private String getStackTrace(Throwable th) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		Throwable t = th;
		while (t != null) {
			t.printStackTrace(printWriter);
			t = t.getCause();
		}
		String stacktrace = writer.toString();
		printWriter.close();
		return stacktrace;
	}

	public static void init(Context context) {
        // Constructing the handler before installing it matters: the constructor reads the current
        // default handler, and that becomes the delegate before this call replaces it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
	}

    /**
     * 지정한 기간 이전의 CrashLog 파일을 삭제한다.
     *
     * @param daysLimit CrashLog 파일 유지 조건 (sample : 현재 날짜로 부터 30일).
     */
    public static void removeCrashLogFiles(int daysLimit) {
        String[] crashLogArray = CrashHandler.getFileList(LPCInit.logFilePath);

        if( crashLogArray != null ) {
            if( crashLogArray.length > 0  ) {

                for( int i = 0 ; i < crashLogArray.length; i++) {
                    // Only names of the form crash_Logger_ followed by eight digits are
                    // considered. This guarantees that the substring below holds exactly those
                    // digits; any other files in the directory are skipped untouched.
                    if (!crashLogArray[i].matches("crash_Logger_\\d{8}.*")) {
                        continue;
                    }
                    // "crash_Logger_" 뒤의 yyyyMMdd 부분
                    long crashLogDate  = CrashHandler.convertYYMMDDtoMillisecodns(crashLogArray[i].substring(13, 21));
                    long nowDate = (new Date()).getTime();

                    // The int limit is multiplied by a long, so the product is computed in long
                    // arithmetic. For example, 30 days gives 2,592,000,000 ms, which is larger
                    // than an int can hold. The age is measured from local midnight of the file's
                    // date.
                    if ( nowDate - crashLogDate > daysLimit * 86400000L) {
                        File deleteCrashLogFile = new File(LPCInit.logFilePath, crashLogArray[i]);
                        if (deleteCrashLogFile.exists()) {
                            deleteCrashLogFile.delete();
                            Logger.d(TAG, deleteCrashLogFile.getName() + "is deleted !");
                        }
                    }
                }
            } else {
                Logger.d(TAG, "Crash Log file is not exist!!");
            }
        } else {
            Logger.d(TAG, "Crash Log file is not exist!!");
        }
    }

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		String os_ver = System.getProperty("os.version");
		String package_name = context.getPackageName();
		String os_api_lev = Build.VERSION.RELEASE;
		int os_api_num = Build.VERSION.SDK_INT;
		String phone_model = Build.DEVICE;
		String phone_model_name = Build.MODEL;
		String phone_model_manufacturer = Build.PRODUCT;

		Date now = new Date();
		// The hh and a patterns give a 12-hour clock with an AM/PM marker, for example
		// "2011-07-22, 03:15:42 PM".
		String date = new SimpleDateFormat("yyyy-MM-dd, hh:mm:ss a").format(now).toString();
		StringBuilder reportBuilder = new StringBuilder();

		reportBuilder.append("##################Crash Report Start################"+"\n");
		reportBuilder.append("##1. Crash Occurred Time##"+"\n");
		reportBuilder.append(date+"\n");
		reportBuilder.append("##2. Package Name##"+"\n");
		reportBuilder.append(package_name+"\n");
		reportBuilder.append("##3. Kernel Version##"+"\n");
		reportBuilder.append(os_ver+"\n");
		reportBuilder.append("##4. OS Version(API Level)##"+"\n");
		reportBuilder.append(os_api_lev+"("+Integer.toString(os_api_num)+")\n");
		reportBuilder.append("##5. Device ##"+"\n");
		reportBuilder.append(phone_model+"\n");
		reportBuilder.append("##6. Device Model##"+"\n");
		reportBuilder.append(phone_model_name+"\n");
		reportBuilder.append("##7. Device Product##"+"\n");
		reportBuilder.append(phone_model_manufacturer+"\n");
		reportBuilder.append("##8. StackTrace##"+"\n");
		reportBuilder.append(getStackTrace(ex));
		reportBuilder.append("##################Crash Report End################"+"\n");
		reportBuilder.append("\n");

		Logger.d(TAG, "crash log file save path = " + LPCInit.logFilePath);
		File logFile = new File(LPCInit.logFilePath);
        if(!logFile.exists()) {
            logFile.mkdir();
        }

		// One file per calendar day: every crash on the same day lands in the same file, named
		// with getCurrentDate's yyyyMMdd form.
		String fileName = "crash_Logger_" + getCurrentDate() + ".txt";
		File saveFile = new File(logFile, fileName);
		Logger.d(TAG, "crash log file save path = " + fileName + ", text = " + reportBuilder.toString());

		// If today's file already exists, the new report is appended after the earlier ones;
		// otherwise the writer creates the file.
		boolean append = saveFile.exists();

		try {
			FileWriter fw = new FileWriter(saveFile, append);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(reportBuilder.toString()+"\n");
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after the report is written and closed, so the file is complete before the default
		// handling takes over.
		uncaughtExceptionHandler.uncaughtException(thread, ex);
	}

}
