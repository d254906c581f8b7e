/*
 * Wraps android.util.Log behind the compile-time constant LOG, so every logging and stack-trace
 * method does nothing while it is false. getCurrentDebugState exposes the same flag so callers can
 * skip debug-only work. prependCallLocation and extractClassName are not gated; they build a
 * "(Class.java:line)" prefix from the current call stack.
 */
package it.zenreno.appmanager;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MyDebug
{
	// Used to calculate the index inside the call stack
	private static final int CALL_STACK_INDEX = 2;

	// Costante che rappresenta se effettuare o meno il log
	public static final boolean LOG = false;

	/**
	 * Callers wrap costly debug work in this check, as InstallPackageActivity does before querying
	 * activities.
	 */
	public static boolean getCurrentDebugState() {
		return LOG;
	}
	
	private MyDebug()
	{
		// Throwing blocks instantiation even through reflection.
		throw new RuntimeException("Utility Class");
	}

	public static void Log_d(String tag, String msg) { 
		if (LOG) {
			Log.d(tag, msg);
		}
	}
	
	public static void Log_d_tr(String tag, String msg, Throwable tr) {
		if (LOG) {
			Log.d(tag, msg, tr);
		}
	}

	/**
	 * Logs only the throwable's toString, without the stack trace.
	 */
	public static void Log_d_tr(String tag, Throwable tr) {
		if (LOG) {
			Log.d(tag, tr.toString());
		}
	}

	public static void Log_i(String tag, String msg) { 
		if (LOG) {
			Log.i(tag, msg);
		}
	}

	public static void Log_v(String tag, String msg) { 
		if (LOG) {
			Log.v(tag, msg);
		}
	}

	public static void Log_w(String tag, String msg) { 
		if (LOG) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Matches one or more "$<digits>" groups at the end of a class name, such as "$1" or "$1$2".
	 */
	private static final Pattern ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$");

	/**
	 * "it.zenreno.appmanager.InstallPackageActivity$1" loses "$1" and then everything up to the
	 * last dot, giving "InstallPackageActivity".
	 */
	private static String extractClassName(final StackTraceElement stackTraceElement) {
		String className = stackTraceElement.getClassName();
		final Matcher anonymousClassMatcher = ANONYMOUS_CLASS.matcher(className);
		if (anonymousClassMatcher.find()) {
			className = anonymousClassMatcher.replaceAll("");
		}

		final int lastDotPosition = className.lastIndexOf('.');
		return className.substring(lastDotPosition + 1);
	}

	/**
	 * Frame 0 is this method and frame 1 its caller, so frame 2 is the caller's caller; with two
	 * or fewer frames the message is returned unchanged.
	 */
	public static String prependCallLocation(final String message) {
		final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		if (stackTrace.length <= CALL_STACK_INDEX) return message;

		return '(' + extractClassName(stackTrace[CALL_STACK_INDEX]) + ".java:" + stackTrace[CALL_STACK_INDEX].getLineNumber() + ") " + message;
	}

	public static void println(String message)
	{
		// Uses a fixed tag and goes through Log_d, so it is gated by LOG.
		Log_d("it.zenreno.appmanager", message);
	}

	public static void Log_w_tr(String tag, String msg, Throwable tr) {
		if (LOG) {
			Log.w(tag, msg, tr);
		}
	}

	public static void Log_e(String tag, String msg) {
		if (LOG) {
			Log.e(tag, msg);
		}
	}

	public static void Log_e(String tag, String msg, Throwable tr) {
		if (LOG) {
			Log.e(tag, msg, tr);
		}
	}

	// Log Exceptions
	public static void printStackTrace(Throwable throwable)
	{
		if (LOG) 
		{
			if(throwable != null)
				throwable.printStackTrace();
			else
				MyDebug.println("Unspecified error");
		}
	}

	public static void printStackTrace(String tag, Throwable throwable)
	{
		if (LOG) 
		{
			// A null throwable skips the message line and falls through to the "Unspecified error"
			// output.
			if(throwable != null)
				MyDebug.println(tag + "-> Exception Message: " + throwable.getMessage() + "  -> stack trace:");

			MyDebug.printStackTrace(throwable);
		}
	}

	public static void printStackTrace(final String message, String tag, final Throwable throwable)
	{
		if (LOG) 
		{
			if(throwable != null)
				MyDebug.println(message + " -> " + tag + " -> Exception Message: " + throwable.getMessage());
			else
				MyDebug.println(message + " -> " + tag + " -> Unspecified error");

			MyDebug.printStackTrace(throwable);
		}
	}
}
