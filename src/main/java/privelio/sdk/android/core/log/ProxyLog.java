/*
 * Declares a logger contract: the level methods d, i, w, e and v take a tag plus a message, a
 * Throwable or both and return an int, and getStackTraceString renders a Throwable as text.
 */
package privelio.sdk.android.core.log;

public interface ProxyLog {
    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, Throwable tr);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    String getStackTraceString(Throwable tr);
}
