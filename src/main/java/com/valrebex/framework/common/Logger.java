/*
 * Wraps android.util.Log with static d, e, i, v and w methods that prefix each tag with a fixed
 * SDK tag and also record each message in a bounded in-memory history. One static flag, set
 * through setLogging, gates both the console output and the recording, so while it is off messages
 * are dropped, not buffered.
 */
package com.valrebex.framework.common;

import android.util.Log;

import java.util.Stack;

/**
 * 
 * @category Logger , use to display the logs to console
 */
public class Logger {
	private static boolean	LOGGING	= true;
	private final static String						TAG					= "ValreBexPlayerSDK";

	static private class TAGMessage {
		String	tag		= null;
		String	message	= null;

		TAGMessage(String tag, String message) {
			this.tag = Logger.TAG + tag;
			this.message = message;
		}
	}

	private static final int MAX_MESSAGES = 100;

	/**
	 * Keeps only the newest MAX_MESSAGES entries, so logging for the whole life of the process
	 * does not grow memory without bound.
	 */
	private static final Stack<TAGMessage>	stkTagMessages	= new Stack<TAGMessage>() {
		@Override
		public synchronized boolean add(TAGMessage tagMessage) {
			// With 100 entries held, adding a 101st first removes index 0, the oldest, so the size
			// stays at 100.
			if (size() >= MAX_MESSAGES) {
				remove(0);
			}
			return super.add(tagMessage);
		}
	};

	/**
	 * Same pattern as e, i, v and w, differing only in Log level.
	 */
	public static void d(String tag, String msg) {
		if (LOGGING) {
			Log.d(TAG + tag, msg);
			stkTagMessages.add(new TAGMessage(TAG + tag, msg));
		}

	}

	public static void e(String tag, String msg) {
		if (LOGGING) {
			Log.e(TAG + tag, msg);
			stkTagMessages.add(new TAGMessage(TAG + tag, msg));
		}

	}

	public static void i(String tag, String msg) {
		if (LOGGING) {
			Log.i(TAG + tag, msg);
			stkTagMessages.add(new TAGMessage(TAG + tag, msg));
		}

	}

	/**
	 * Affects later calls of every level; entries already recorded stay.
	 */
	public static void setLogging(boolean isLoggingEnabledFlag) {
		LOGGING = isLoggingEnabledFlag;
	}

	public static void v(String tag, String msg) {
		if (LOGGING) {
			Log.v(TAG + tag, msg);
			stkTagMessages.add(new TAGMessage(TAG + tag, msg));
		}

	}

	public static void w(String tag, String msg) {
		if (LOGGING) {
			Log.w(TAG + tag, msg);
			stkTagMessages.add(new TAGMessage(TAG + tag, msg));
		}

	}

}
