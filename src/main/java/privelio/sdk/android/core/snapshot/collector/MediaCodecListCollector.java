package privelio.sdk.android.core.snapshot.collector;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;
import android.util.Log;

/**
 * Lists the media codecs of the device, one line each.
 */
public final class MediaCodecListCollector {

    private final static String TAG = "MediaCodecListCollector";

    /**
     * Each line reads "name encoder|decoder: type, type...". Returns null when the list can't be
     * read.
     */
    public static String collecMediaCodecList() {
        try {
            final StringBuilder result = new StringBuilder();
            // ALL_CODECS also lists codecs that are not for regular playback; it needs API 21 or
            // later.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                result.append(info.getName()).append(info.isEncoder() ? " encoder: " : " decoder: ")
                        .append(TextUtils.join(", ", info.getSupportedTypes())).append('\n');
            }
            return result.toString();
        } catch (RuntimeException e) {
            Log.w(TAG, "Couldn't collect the media codecs", e);
            // Null on failure, and partial output is dropped.
            return null;
        }
    }
}
