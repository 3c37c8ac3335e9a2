/*
 * Turns a string into its SHA-1 digest written as hex; the single static method keeps no state
 * between calls.
 */
package privelio.sdk.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digest helpers.
 */
public class DigestUtil {

    /**
     * Lower-case hex SHA-1 of the UTF-8 bytes of text.
     */
    public static String sha1Hash(String text) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1");
            final byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff", and
                // %02x pads small values, so 10 prints as "0a"; the 20-byte digest always gives 40
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is one of the algorithms every Java platform must provide, so this branch is
            // not expected to run; a null text fails earlier, with a NullPointerException at
            // getBytes.
            throw new RuntimeException(e);
        }
    }
}
