package privelio.sdk.android.core;

/**
 * Constants shared by the SDK.
 */
public final class PRConstants {

    /**
     * Arguments given to logcat when the config sets none: the last 100 lines, with timestamps.
     */
    public static final String[] DEFAULT_LOGCAT_ARGUMENTS = {"-t", "100", "-v", "time"};

    /**
     * Holds constants only, so it is never instantiated.
     */
    private PRConstants() {
    }
}
