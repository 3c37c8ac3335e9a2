package com.nordetia.android.ike.shared.util;

public interface License
{

	/**
	 * <p>
	 * 
	 * @return whether the application is licensed
	 * 
	 */
	boolean isLicensed();

}
