package nordetia.ike.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs to android.util.Log only at the levels the java.util.logging "global" logger lets through,
 * so the level ApNexus.checkLogging sets decides what is written: FINE for debug, WARNING, SEVERE
 * for errors.
 */
public class Log
{

	private static boolean isLoggable(Level level)
	{
		// A logger set to FINE also lets WARNING and SEVERE through. A logger set to WARNING drops
		// d but keeps w and e.
		return Logger.getLogger("global").isLoggable(level);
	}

	public static void d(String tag, String msg)
	{
		if (isLoggable(Level.FINE)) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr)
	{
		if (isLoggable(Level.WARNING)) {
			android.util.Log.w(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg)
	{
		if (isLoggable(Level.SEVERE)) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr)
	{
		if (isLoggable(Level.SEVERE)) {
			android.util.Log.e(tag, msg, tr);
		}
	}
}
