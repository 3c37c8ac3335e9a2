/*
 * Holds app-wide flags for debug mode, licensing and ads in static fields. onInit stores the
 * package name and then runs the checks in a fixed order. checkDebuggable must run before
 * checkLogging, which reads debugMode. checkLicense and checkAds branch on isPrePaidVersion, which
 * needs the stored name. Each public ad getter ANDs its own flag with the remote-config flag, so
 * that flag can turn every ad type off.
 */
package com.nordetia.android.ike.nexus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import privelio.sdk.android.Configuration;

import nordetia.ike.log.Log;

/**
 * ApNexus
 * <p>
 * Acts as central switchboard for optional features and functionality,
 * such as licensing and whether ads are enabled for the free or paid version.
 *  
 */
public class ApNexus
{

	private static final String TAG = "ApNexus";

	public static final String FREE_PACKAGE_NAME = "com.nordetia.android.softkeyboard";
	public static final String PREPAID_PACKAGE_NAME = "com.nordetia.android.ike.full";
	
	private static boolean licensed = true;
	private static boolean debugMode = false;
	
	private static String runPackage = null;
	
	public static final void onInit(Context context)
	{		
		// Must come first: before this runs runPackage is null, and isPrePaidVersion reports
		// false, so the app is treated as the free version.
		runPackage = context.getPackageName();
		checkDebuggable(context);
		checkLogging(context);
		checkLicense(context);
		checkAds(context);
	}
	
	public static final void onDestroy(Context context)
	{
	}
	
	// --------------------------------------------------------------------------
	// Getters
	// --------------------------------------------------------------------------

	public static String getRunPackage()
	{
		return runPackage;
	}
	
	public static boolean isPrePaidVersion()
	{
		// Calling equals on the constant keeps a null runPackage from throwing.
		return PREPAID_PACKAGE_NAME.equals(runPackage);
	}
	
	public static boolean isLicensed()
	{
		return licensed;
	}
	
	public static void checkLicense(Context context)
	{
		// The prepaid package goes to the LVL check; any other package takes the in-app billing
		// path, which sets licensed to true.
		if (ApNexus.isPrePaidVersion())
		{
			runLVLCheck(context);			
		}
		else
		{
			runInAppBillingCheck(context);
		}
	}

	private static void runInAppBillingCheck(Context context)
	{
		// TODO Run in-app billing check
		licensed = true;
	}

	public static void runLVLCheck(Context context)
	{
		// TODO Run Google LVL check
	}
	
    public static void checkDebuggable(Context context) {
    	
        PackageManager pm = context.getPackageManager();
        try {
        	
            PackageInfo pi = pm.getPackageInfo(ApNexus.getRunPackage(), 0);
            // Debug mode is on when the FLAG_DEBUGGABLE bit is set in the application flags; a
            // zero result after masking means a release build.
            debugMode = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            
            Log.d(TAG, "Debuggable: " + debugMode);
            
            
        } catch (PackageManager.NameNotFoundException e) {
           Log.w(TAG, "Expected known package name", e);
           // A missing package falls back to release behaviour, so logging stays at INFO.
           debugMode = false;
        }
        
    }
	
	// --------------------------------------------------------------------------
	// Advertisement Checks
	// --------------------------------------------------------------------------

    //
    // PriveLio
    //
    
    private static final String CONFIG_KEY_AD_VIEW_ENABLED 			= "adViewEnabled";
	
	private static boolean pushAdsEnabled = false;
	private static boolean iconAdsEnabled = false;
	private static boolean bannerAdsEnabled = false;
	
	private static boolean remoteConfigAdsEnabled = false;	
	
	public static void checkAds(Context context)
	{	
		// The paid build turns off all three ad types; the free build turns on banners only.
		if (ApNexus.isPrePaidVersion())
		{
			Log.d(TAG, "This is the Paid version of IKE.");
			pushAdsEnabled = false;
			iconAdsEnabled = false;
			bannerAdsEnabled = false;
		}
		else
		{
			Log.d(TAG, "This is the Free version of IKE.");
			pushAdsEnabled = false;
			iconAdsEnabled = false;
			bannerAdsEnabled = true;
		}
		
		// The value is read from the Configuration properties file. If the file is missing, it is
		// created empty, so the key is absent and the default false applies, as it does on any
		// error. Ads stay off unless the file sets adViewEnabled=true.
		remoteConfigAdsEnabled = Configuration.getProperty(context, CONFIG_KEY_AD_VIEW_ENABLED, false);
		Log.d(TAG, "#### remoteConfigAdsEnabled: " + remoteConfigAdsEnabled);
		
	}
	
    private static void checkLogging(Context context)
	{	
		// Log everything in debug mode, otherwise INFO and above
		Logger.getLogger("global").setLevel(debugMode ? Level.ALL : Level.INFO);
		Logger.getLogger("global").info("#### Logging level set to: " + Logger.getLogger("global").getLevel().getName());		
	}
	// Getters / Setters for enabling ads by build / version / paid-no paid
	
	public static void setPushAdsEnabled(boolean enabled)
	{
		// Each later call to checkAds overwrites this value with the build default.
		pushAdsEnabled = enabled;
	}
	
	public static void setIconAdsEnabled(boolean enabled)
	{
		iconAdsEnabled = enabled;
	}
	
	public static void setBannerAdsEnabled(boolean enabled)
	{
		bannerAdsEnabled = enabled;
	}
	
	// Combined getters that account for the remote configuration kill-switch
	
	public static boolean isPushAdsEnabled()
	{
		// For example, the free build has bannerAdsEnabled true, but if remoteConfigAdsEnabled is
		// false, isBannerAdsEnabled still returns false.
		return pushAdsEnabled && isRemoteConfigAdsEnabled();
	}
	
	public static boolean isIconAdsEnabled()
	{
		return iconAdsEnabled && isRemoteConfigAdsEnabled();
	}
	
	public static boolean isBannerAdsEnabled()
	{
		return bannerAdsEnabled && isRemoteConfigAdsEnabled();
	}	
	
	public static boolean isRemoteConfigAdsEnabled()
	{
		return remoteConfigAdsEnabled;
	}
	
}
