/*
 * An InputFilter that removes from each edit every character that is neither an ASCII letter or
 * digit nor one of the listed symbols, leaving the text already in the field as it is.
 */
package privelio.sdk.android.view.filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the characters an e-mail address can't hold.
 */
public class EmailInputFilter implements InputFilter {

	private static final String ALLOWED_SYMBOLS = "@.!#$%&'*+-/=?^_`{|}~";

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		final StringBuilder kept = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			final char c = source.charAt(i);
			// The c < 128 test limits letters and digits to ASCII, so 'é' or a non-Latin digit is
			// dropped although Character.isLetterOrDigit accepts it.
			if ((c < 128 && Character.isLetterOrDigit(c)) || ALLOWED_SYMBOLS.indexOf(c) >= 0) {
				kept.append(c);
			}
		}
		// null keeps the source unchanged
		return kept.length() == end - start ? null : kept;
	}
}
