/*
 * Stores and reads the app's promotion, ad, rating-prompt and cloud settings as key/value pairs in
 * the default SharedPreferences of whatever Context is passed in. Each getter reloads the
 * preferences and returns a built-in default when the key is absent, and each setter writes one
 * key and commits it before returning. Cloud enablement has extra logic: turning it on while
 * force-disable is off also sets a sticky already-enabled flag, and that flag later keeps
 * getIsCloudEnabled true until force-disable is set.
 */
package com.selletor.music.down;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class AppSettings {

	/**
	 * Holds whichever preferences object the most recent getter loaded; every getter reassigns it
	 * first, so no setup call is needed before using an instance.
	 */
	SharedPreferences preference;
	String cloudidPref = "thirdy_cloudid";
	String isCloudEnabledpref = "thirdy_cloudenabled";
	String isCloudOnlypref = "thirdy_cloudonly";
	String isRateOnDownloadS = "thirdy_download_rate";
	String isRateOnSearchS = "thirdy_search_rate";
	/**
	 * Fallback returned by getCloudID when no cloud id has been stored yet.
	 */
	String cloudDefault = "";
	String hasPromotion = "thirdy_hasPromotion";

	String promoMessage = "thirdy_promoMessage";
	String promoURL = "thirdy_promoURL";
	String promoYes = "thirdy_promoYes";
	String promoNo = "thirdy_promoNo";
	String promoTitle = "thirdy_promoTitle";

	String manyAds = "thirdy_manyAds";
	String enableAdmob = "thirdy_enableAdmob";

	/**
	 * Returns the stored promotion link, or an empty string if none has been saved; CrossPromotion
	 * passes this value to Uri.parse.
	 */
	public String getPromoURL(Context context) {
		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString(promoURL, "");
	}

	/**
	 * Writes with commit(), which saves synchronously, so a getter called right afterwards sees
	 * the new value.
	 */
	public void setPromoURL(Context context, String promo) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putString(promoURL, promo);
		editor.commit();
	}

	public String getPromoTitle(Context context) {
		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString(promoTitle, "");
	}

	public void setPromoTitle(Context context, String promo) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putString(promoTitle, promo);
		editor.commit();
	}

	public String getPromoMessage(Context context) {
		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString(promoMessage, "");
	}

	public void setPromoMessage(Context context, String promo) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putString(promoMessage, promo);
		editor.commit();
	}

	/**
	 * Defaults to "Yes" so the promotion dialog's positive button still has a label when no text
	 * has been stored; getPromoNo does the same with "No".
	 */
	public String getPromoYes(Context context) {
		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString(promoYes, "Yes");
	}

	public void setPromoYes(Context context, String promo) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putString(promoYes, promo);
		editor.commit();
	}

	public String getPromoNo(Context context) {
		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString(promoNo, "No");
	}

	public void setPromoNo(Context context, String promo) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putString(promoNo, promo);
		editor.commit();
	}

	/**
	 * False until setHasPromotion stores true, so a fresh install reports no promotion.
	 */
	public Boolean getHasPromotion(Context context) {
		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getBoolean(hasPromotion, false);

	}

	public void setHasPromotion(Context context, Boolean promo) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putBoolean(hasPromotion, promo);
		editor.commit();
	}

	/**
	 * Unlike the other flags this one defaults to true, so AdMob counts as enabled until something
	 * explicitly stores false.
	 */
	public Boolean getEnableAdmob(Context context) {
		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getBoolean(enableAdmob, true);
	}

	public void setEnableAdmob(Context context, Boolean promo) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putBoolean(enableAdmob, promo);
		editor.commit();
	}

	public String getCloudID(Context context) {
		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString(cloudidPref, cloudDefault);
	}

	/**
	 * Reports cloud as enabled if the sticky already-enabled flag is set and force-disable is off,
	 * and otherwise falls back to the plain stored enabled flag.
	 */
	public Boolean getIsCloudEnabled(Context context) {

		preference = PreferenceManager.getDefaultSharedPreferences(context);

		// Example: setisCloudEnabled(true), then setisCloudEnabled(false); the stored flag is now
		// false, but this check still returns true through the sticky flag until
		// setForceDisable(true) makes it fall through to the stored false.
		if (getisCloudAlreadyEnabled(context) && !getForceDisable(context))
			return true;

		// Reached when the sticky flag is unset or force-disable is on; the value is false if
		// nothing was ever stored.
		return preference.getBoolean(isCloudEnabledpref, false);

	}

	public Boolean getRateOnDownload(Context context) {

		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getBoolean(isRateOnDownloadS, false);

	}

	public void setRateOnDownload(Context context, Boolean state) {

		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putBoolean(isRateOnDownloadS, state);
		editor.commit();

	}

	public Boolean getRateOnSearch(Context context) {

		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getBoolean(isRateOnSearchS, false);

	}

	public void setRateOnSearch(Context context, Boolean state) {

		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putBoolean(isRateOnSearchS, state);
		editor.commit();

	}

	public void setIsCloudOnly(Context context, Boolean state) {

		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putBoolean(isCloudOnlypref, state);
		editor.commit();

	}

	public void setCloudId(Context context, String cloudid) {

		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putString(cloudidPref, cloudid);
		editor.commit();

	}

	/**
	 * Uses a literal key rather than a field; getisCloudAlreadyEnabled must read the same string
	 * for the sticky flag to work.
	 */
	public void setisCloudAlreadyEnabled(Context context, Boolean state) {

		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putBoolean("fmd_alreadyenabled", state);
		editor.commit();

	}

	public Boolean getisCloudAlreadyEnabled(Context context) {

		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getBoolean("fmd_alreadyenabled", false);

	}

	/**
	 * Force-disable overrides the sticky flag in getIsCloudEnabled and also stops
	 * setisCloudEnabled from setting that flag.
	 */
	public void setForceDisable(Context context, Boolean state) {

		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putBoolean("fmd_ForceDisable", state);
		editor.commit();

	}

	public Boolean getForceDisable(Context context) {

		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return this.preference.getBoolean("fmd_ForceDisable", false);

	}

	public void setIsShowRateDialog(Context context, Boolean state) {

		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putBoolean("fmd_rate_dialog", state);
		editor.commit();

	}

	/**
	 * False until setIsShowRateDialog stores a value.
	 */
	public Boolean getIsShowRateDialog(Context context) {

		preference = PreferenceManager.getDefaultSharedPreferences(context);
		return this.preference.getBoolean("fmd_rate_dialog", false);

	}

	/**
	 * Stores the enabled flag, then may also latch the sticky already-enabled flag.
	 */
	public void setisCloudEnabled(Context context, Boolean state) {

		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putBoolean(isCloudEnabledpref, state);
		editor.commit();

		// Only a true value sets the sticky flag, and never while force-disable is on; passing
		// false never clears a flag that was already set.
		if (state == true && !getForceDisable(context)) {
			setisCloudAlreadyEnabled(context, true);
		}

	}

}
