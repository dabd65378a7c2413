/*
 * Holds the shop item ids and their display-name string resources as two parallel 36-entry arrays,
 * and maps an item id to its localized name. Each id is SHOPITEM_PREFIX followed by a suffix such
 * as .crystal5 or .cb1_crystal360, and both arrays list six tiers of six entries in the same
 * order. A static initializer loads the native library behind getAppLicenseKey.
 */
package jp.valdefen.wcat;

import android.app.Activity;
import android.content.Context;

import jp.valdefen.util.Util;

public final class AppConsts {

	/**
	 * Every ITEM_ID_ constant is built from this prefix. Each concatenation is a compile-time
	 * constant, so reading these fields does not trigger the static initializer that loads the
	 * native library.
	 */
	public final static String SHOPITEM_PREFIX = "xxxxx";
	public static final int PURCHASE_ITEM_COUNT = 11;

	public static final String GATrackingID = "xxxxx";

	/**
	 * Each group of six ids shares a tag (none, d_, cb1_, cb2_, db1_, db2_) and runs through the
	 * suffixes 5, 25, 50, 125, 250, 360 in that order; itemCodeId repeats exactly this order.
	 */
	public static final String ITEM_ID_CRYSTAL5 = SHOPITEM_PREFIX + ".crystal5";
	public static final String ITEM_ID_CRYSTAL25 = SHOPITEM_PREFIX + ".crystal25";
	public static final String ITEM_ID_CRYSTAL50 = SHOPITEM_PREFIX + ".crystal50";
	public static final String ITEM_ID_CRYSTAL125 = SHOPITEM_PREFIX + ".crystal125";
	public static final String ITEM_ID_CRYSTAL250 = SHOPITEM_PREFIX + ".crystal250";
	public static final String ITEM_ID_CRYSTAL360 = SHOPITEM_PREFIX + ".crystal360";

	public static final String ITEM_ID_D_CRYSTAL5 = SHOPITEM_PREFIX + ".d_crystal5";
	public static final String ITEM_ID_D_CRYSTAL25 = SHOPITEM_PREFIX + ".d_crystal25";
	public static final String ITEM_ID_D_CRYSTAL50 = SHOPITEM_PREFIX + ".d_crystal50";
	public static final String ITEM_ID_D_CRYSTAL125 = SHOPITEM_PREFIX + ".d_crystal125";
	public static final String ITEM_ID_D_CRYSTAL250 = SHOPITEM_PREFIX + ".d_crystal250";
	public static final String ITEM_ID_D_CRYSTAL360 = SHOPITEM_PREFIX + ".d_crystal360";
	
	public static final String ITEM_ID_CB1_CRYSTAL5 = SHOPITEM_PREFIX + ".cb1_crystal5";
	public static final String ITEM_ID_CB1_CRYSTAL25 = SHOPITEM_PREFIX + ".cb1_crystal25";
	public static final String ITEM_ID_CB1_CRYSTAL50 = SHOPITEM_PREFIX + ".cb1_crystal50";
	public static final String ITEM_ID_CB1_CRYSTAL125 = SHOPITEM_PREFIX + ".cb1_crystal125";
	public static final String ITEM_ID_CB1_CRYSTAL250 = SHOPITEM_PREFIX + ".cb1_crystal250";
	public static final String ITEM_ID_CB1_CRYSTAL360 = SHOPITEM_PREFIX + ".cb1_crystal360";

	public static final String ITEM_ID_CB2_CRYSTAL5 = SHOPITEM_PREFIX + ".cb2_crystal5";
	public static final String ITEM_ID_CB2_CRYSTAL25 = SHOPITEM_PREFIX + ".cb2_crystal25";
	public static final String ITEM_ID_CB2_CRYSTAL50 = SHOPITEM_PREFIX + ".cb2_crystal50";
	public static final String ITEM_ID_CB2_CRYSTAL125 = SHOPITEM_PREFIX + ".cb2_crystal125";
	public static final String ITEM_ID_CB2_CRYSTAL250 = SHOPITEM_PREFIX + ".cb2_crystal250";
	public static final String ITEM_ID_CB2_CRYSTAL360 = SHOPITEM_PREFIX + ".cb2_crystal360";

	public static final String ITEM_ID_DB1_CRYSTAL5 = SHOPITEM_PREFIX + ".db1_crystal5";
	public static final String ITEM_ID_DB1_CRYSTAL25 = SHOPITEM_PREFIX + ".db1_crystal25";
	public static final String ITEM_ID_DB1_CRYSTAL50 = SHOPITEM_PREFIX + ".db1_crystal50";
	public static final String ITEM_ID_DB1_CRYSTAL125 = SHOPITEM_PREFIX + ".db1_crystal125";
	public static final String ITEM_ID_DB1_CRYSTAL250 = SHOPITEM_PREFIX + ".db1_crystal250";
	public static final String ITEM_ID_DB1_CRYSTAL360 = SHOPITEM_PREFIX + ".db1_crystal360";

	public static final String ITEM_ID_DB2_CRYSTAL5 = SHOPITEM_PREFIX + ".db2_crystal5";
	public static final String ITEM_ID_DB2_CRYSTAL25 = SHOPITEM_PREFIX + ".db2_crystal25";
	public static final String ITEM_ID_DB2_CRYSTAL50 = SHOPITEM_PREFIX + ".db2_crystal50";
	public static final String ITEM_ID_DB2_CRYSTAL125 = SHOPITEM_PREFIX + ".db2_crystal125";
	public static final String ITEM_ID_DB2_CRYSTAL250 = SHOPITEM_PREFIX + ".db2_crystal250";
	public static final String ITEM_ID_DB2_CRYSTAL360 = SHOPITEM_PREFIX + ".db2_crystal360";
	
	/**
	 * Not listed in itemCodeId or itemNameId.
	 */
	public static final String ITEM_ID_ADS_REMOVER = SHOPITEM_PREFIX;

	/**
	 * Static and non-final. No code in this class assigns it, so it stays null until code
	 * elsewhere sets it.
	 */
	public static Context appContext;

	/**
	 * Starts empty and, like appContext, is only assigned from outside this class.
	 */
	public static String versionName = "";
	
	/**
	 * Index i holds the name resource for the code at index i of itemCodeId. Both arrays have 36
	 * entries, so inserting or reordering in one without the other makes getProductNameById return
	 * the wrong name.
	 */
	public static final int[] itemNameId = {
			R.string.item_name_crystal5, R.string.item_name_crystal25, R.string.item_name_crystal50, R.string.item_name_crystal125, R.string.item_name_crystal250, R.string.item_name_crystal360,
			R.string.item_name_d_crystal5, R.string.item_name_d_crystal25, R.string.item_name_d_crystal50, R.string.item_name_d_crystal125, R.string.item_name_d_crystal250, R.string.item_name_d_crystal360,
			R.string.item_name_cb1_crystal5, R.string.item_name_cb1_crystal25, R.string.item_name_cb1_crystal50, R.string.item_name_cb1_crystal125, R.string.item_name_cb1_crystal250, R.string.item_name_cb1_crystal360,
			R.string.item_name_cb2_crystal5, R.string.item_name_cb2_crystal25, R.string.item_name_cb2_crystal50, R.string.item_name_cb2_crystal125, R.string.item_name_cb2_crystal250, R.string.item_name_cb2_crystal360,
			R.string.item_name_db1_crystal5, R.string.item_name_db1_crystal25, R.string.item_name_db1_crystal50, R.string.item_name_db1_crystal125, R.string.item_name_db1_crystal250, R.string.item_name_db1_crystal360,
			R.string.item_name_db2_crystal5, R.string.item_name_db2_crystal25, R.string.item_name_db2_crystal50, R.string.item_name_db2_crystal125, R.string.item_name_db2_crystal250, R.string.item_name_db2_crystal360
	};

	public static final String[] itemCodeId = {
			ITEM_ID_CRYSTAL5, ITEM_ID_CRYSTAL25, ITEM_ID_CRYSTAL50, ITEM_ID_CRYSTAL125, ITEM_ID_CRYSTAL250, ITEM_ID_CRYSTAL360,
			ITEM_ID_D_CRYSTAL5, ITEM_ID_D_CRYSTAL25, ITEM_ID_D_CRYSTAL50, ITEM_ID_D_CRYSTAL125, ITEM_ID_D_CRYSTAL250, ITEM_ID_D_CRYSTAL360,
			ITEM_ID_CB1_CRYSTAL5, ITEM_ID_CB1_CRYSTAL25, ITEM_ID_CB1_CRYSTAL50, ITEM_ID_CB1_CRYSTAL125, ITEM_ID_CB1_CRYSTAL250, ITEM_ID_CB1_CRYSTAL360,
			ITEM_ID_CB2_CRYSTAL5, ITEM_ID_CB2_CRYSTAL25, ITEM_ID_CB2_CRYSTAL50, ITEM_ID_CB2_CRYSTAL125, ITEM_ID_CB2_CRYSTAL250, ITEM_ID_CB2_CRYSTAL360,
			ITEM_ID_DB1_CRYSTAL5, ITEM_ID_DB1_CRYSTAL25, ITEM_ID_DB1_CRYSTAL50, ITEM_ID_DB1_CRYSTAL125, ITEM_ID_DB1_CRYSTAL250, ITEM_ID_DB1_CRYSTAL360,
			ITEM_ID_DB2_CRYSTAL5, ITEM_ID_DB2_CRYSTAL25, ITEM_ID_DB2_CRYSTAL50, ITEM_ID_DB2_CRYSTAL125, ITEM_ID_DB2_CRYSTAL250, ITEM_ID_DB2_CRYSTAL360
	};

	/**
	 * Scans itemCodeId in order and returns the name of the first code that contains itemId as a
	 * substring. For example, "crystal5" is also a substring of the .crystal50 and .d_crystal5
	 * codes, but index 0 is checked first, so the .crystal5 name is returned.
	 */
	public static String getProductNameById(String itemId, Activity act) {
		for (int i = 0; i < itemCodeId.length; i++) {
			if (itemCodeId[i].contains(itemId)) {
				Util.dLog(null, (act == null) + "  " + itemId);
				return act.getResources().getString(itemNameId[i]);
			}
		}
		
		// Returned when no code contains itemId, for instance when itemId is longer than every
		// code.
		return "";
	}
	
	/**
	 * Implemented in the native library loaded by the static block below. Calling it first
	 * initializes this class, so the library is loaded before the call is bound.
	 */
	public static native String getAppLicenseKey();

    static {
        // Runs once, on first initialization of the class, for example on a call to a method or a
        // read of appContext. If the library cannot be found, initialization fails with
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("appconsts");
    }	
}
