/*
 * Describes a throwable by its direct cause, or by itself when it has none, as the class name plus
 * an optional ": message". It hashes that text with DigestUtil.sha1Hash to give a key.
 */
package privelio.sdk.android.util;

public class ExceptionUtil {

	public static Throwable getCause(Throwable e) {
		return e.getCause();
	}
	
	public static Throwable getRootCause(Throwable e) {
		return getCause(e) != null ? getCause(e) : e;
	}

	public static String getThrowableDescription(Throwable e) {
		Throwable newE = getRootCause(e);
		return newE.getClass().getName() + (newE.getMessage() != null ? ": " + newE.getMessage(): "");
	}

	public static String getThrowableHashKey(Throwable e) {
		String title = getThrowableDescription(e);
		return DigestUtil.sha1Hash(title);
	}
}
