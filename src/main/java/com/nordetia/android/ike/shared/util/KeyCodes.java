package com.nordetia.android.ike.shared.util;

public class KeyCodes
{

	/**
	 * This constant is undefined in <code>Keyboard</code>.
	 */
	public static final int NOT_A_KEY = -1;

	/**
	 * This constant is used to override default behavior
	 * of the keyboard's IME_ACTION (Enter key).
	 */
	public static final int OVERRIDE_IM_ENTER_KEY = -111;
	
	/**
	 * Period keycode for building features
	 */
	public final static int KEYCODE_PERIOD = 46;
	
	/**
	 * Space keycode for building features
	 */
	public final static int KEYCODE_SPACE = 32;

	/**
	 * Tab keycode for building features
	 */
	public final static int KEYCODE_TAB_ALT = 9;
	
	/**
	 * Enter keycode for building features
	 */
	public final static int KEYCODE_ENTER = 10;
}
