package com.bralavio.lemp.core.util.log;

import com.bralavio.lemp.core.manager.LPCManager;

import logging.CallTransport;
import logging.DefaultLogSink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 로깅 관련 유틸리티 클래스.<br>
 * 로그의 종류는 아래와 같으며 로그를 남길 때 로깅을 필요한 태그 명과 로그의 메세지를 입력해 주면 됨<br>
 * 설정의 logLevel 값에 따라 logLevel이 결정되며 로깅을 하지 않으려면 setLogLevel 함수로 로깅 레벨 값을 설정 해 주면 됨.
 *
 */
public class Logger {

	/**
	 * Log 의 종류
	 * 
	 */
	public static final int DEBUG = 4, ERROR = 7, DONTLOGGING = 8, FILTER = 3, INFO = 5, VERBOSE = 2, WARN = 6;
	
	/**
	 * 웹에서 사용하는 log 에 끝에 붙는 web tag
	 * 
	 */
    public static final String WEB_TAG = "  FOR_WEB";
    
	private static final CallTransport logger = new DefaultLogSink();

	private static String strLogLevel = LPCManager.getInstance().getSetting().getLogLevel();
	/**
	 * LogLevel holds the threshold minus one: "dev" gives 3 (FILTER, so DEBUG and up log),
	 * anything else 7 (only DONTLOGGING passes).
	 */
	public static int 					LogLevel = strLogLevel.equals("dev") ? 3 : 7;
    
	// logging 이 켜져 있을 때 로그 내용을 모아두는 버퍼
	public static StringBuffer logBuffer = new StringBuffer( 1024 * 1024);
	/**
	 * When true, every emitted message is also appended to logBuffer, which is never trimmed here.
	 */
	public static boolean logging = false;

	/**
	 * 설정의 logLevel 값에 따라 기본 로깅 레벨을 설정하는 함수
	 * 
	 */
    public static void setDefaultLogLevel() {
    	String logLevel = LPCManager.getInstance().getSetting().getLogLevel();
    	setLogLevel((logLevel.equals("dev")) ? Logger.FILTER : Logger.ERROR);    	
    }
    
	/**
	 * 로깅 레벨을 설정하는 함수.<br>
	 * 설정된 로깅 레벨과 같거나 커야지만 로그가 남음
	 * 
	 * 
	 * @param logLevel
	 */
    public static void setLogLevel(final int logLevel)	{
        // Stores one less than the given level so each method can test "LogLevel < level"; e.g.
        // setLogLevel(ERROR) stores 6, letting e() log and w() not.
        LogLevel = logLevel - 1;
    }


	/**
	 * DEBUG 레벨로 로그를 남김
	 * 
	 * 
	 * @param tag
	 * @param msg
	 */	
	public static void d(final String tag, final String msg) {
		if (LogLevel < DEBUG) {
			logger.debug(tag, msg);
			
			if (logging)
				logBuffer.append(getCurrentTime() + " D/" + tag + ": " + msg + "\n");
		}
	}
	

	/**
	 * ERROR 레벨로 로그를 남김
	 * 
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(final String tag, final String msg) {
		if (LogLevel < ERROR) {
			logger.error(tag, msg);
			
			if (logging)
				logBuffer.append(getCurrentTime() + " E/" + tag + ": " + msg + "\n");
		}
	}
	
	/**
	 * FATAL 레벨로 로그를 남김<br>
	 * 로깅 레벨이 VERBOSE 이면 메세지 끝에 WEB_TAG 를 붙여서 남김
	 * 
	 * @param tag
	 * @param msg
	 */
    public static void f(final String tag, final String msg) {
    	// VERBOSE here means the stored value 2, i.e. setLogLevel(3); only then is WEB_TAG
    	// appended.
    	if(LogLevel == VERBOSE){
    		logger.debug(tag, msg  + WEB_TAG);
			
			if (logging)
				logBuffer.append(getCurrentTime() + " F/" + tag + ": " + msg + WEB_TAG + "\n");
    	} else {
			if (LogLevel < DEBUG) {
				logger.debug(tag, msg);

				if (logging)
					logBuffer.append(getCurrentTime() + " F/" + tag + ": " + msg + "\n");
			}
    	}
    }    
    
    /**
     * 현재 시간을 MM-dd HH:mm:ss.SSS 형식으로 변환하여 반환 함.
     * 
     * 
     * @return
     */
    public static String getCurrentTime()
    {
    	// A new formatter per call, since SimpleDateFormat is not thread-safe.
    	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS"); 
    	return sdf.format(Calendar.getInstance().getTime());
    }
    
    
	/**
	 * INFO 레벨로 로그를 남김
	 * 
	 * 
	 * @param tag
	 * @param msg
	 */
    public static void i(final String tag, final String msg) {
    	if (LogLevel < INFO) {
    		
    		logger.info(tag, msg);
    		
			if (logging)
				logBuffer.append(getCurrentTime() + " I/" + tag + ": " + msg + "\n");
    	}
    }
    

	/**
	 * VERBOSE 레벨로 로그를 남김
	 * 
	 * 
	 * @param tag
	 * @param msg
	 */
    public static void v(final String tag, final String msg) {
    	// True only when the stored value is below 2, i.e. setLogLevel was given 2 or less.
    	if (LogLevel < VERBOSE)	{
    		
    		logger.verbose(tag, msg);
    		
			if (logging)
				logBuffer.append(getCurrentTime() + " V/" + tag + ": " + msg + "\n");
    	}
    }
    
    
	/**
	 * WARN 레벨로 로그를 남김
	 * 
	 * 
	 * @param tag
	 * @param msg
	 */
    public static void w(final String tag, final String msg)	{
    	if (LogLevel < WARN) {
    		
    		logger.warn(tag, msg);
    		
			if (logging)
				logBuffer.append(getCurrentTime() + " W/" + tag + ": " + msg + "\n");
    	}
    }
    
    public static void write(int level, final String TAG, final String MSG){
    	// Passes straight to the sink with no level check.
    	logger.write(level, TAG, MSG);
    }
    
    public static void e(final String TAG, final Exception e){
    	
		if (LogLevel < Logger.ERROR)
		{
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(text);
			
			e.printStackTrace(ps);
			
			String log = text.toString();
			
	    	logger.error(TAG, log);
	    	
	    	try {
				ps.close();
				text.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}	
    }

} // End of class
