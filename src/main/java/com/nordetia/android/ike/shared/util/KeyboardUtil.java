/*
 * Marks a key as dark by its first code: Enter override, delete, shift, mode change and Enter (10)
 * are dark, and any other code is not.
 */
package com.nordetia.android.ike.shared.util;

import android.inputmethodservice.Keyboard;

public class KeyboardUtil
{
	private static final String TAG = "KBU";
	
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_DICT = false;
    public static final boolean PERF_DEBUG = false;
    public static final boolean DEBUG_AUTO_PLAY = false;
    public static final boolean DEBUG_LINE = false;

	public static boolean isDarkKey(Keyboard.Key key)
	{
		boolean result = false;
		// Only codes[0] is examined, so keys need at least one code.
		switch (key.codes[0]) {
		case KeyCodes.OVERRIDE_IM_ENTER_KEY:
		case Keyboard.KEYCODE_DELETE:
		case Keyboard.KEYCODE_SHIFT:
		case Keyboard.KEYCODE_MODE_CHANGE:
		case KeyCodes.KEYCODE_ENTER:
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

}
