package privelio.sdk.android.util;

import android.util.Patterns;

public class TextUtil {
    /**
     * Considers at most the first 30 characters of the first line, and content must be non-null.
     * Example: "Crash when opening settings screen today" gives "Crash when opening settings".
     */
    public static String extractSubjectFromContent(String content) {
        // If there's a newline, only look at the first line
        int firstNewline = content.contains("\n") ? content.indexOf("\n") : content.length();
        // Restrict the maximum number of characters considered for the title
        String title = content.substring(0, Math.min(30, firstNewline));
        // If the line is longer than the max and contains spaces, try to break at the last word
        if (firstNewline > 30) {
            // Find the last space
            int lastSpace = title.lastIndexOf(' ');
            // A space at index 0 is not used as a cut point, so the title is never emptied here.
            if (lastSpace > 0) {
                // Cut the line at the space
                title = title.substring(0, lastSpace);
            }
        }
        return title;
    }
    
    /**
     * method is used for checking valid email id format.
     * 
     * @param target - E-mail address
     * @return true if email has valid format
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
