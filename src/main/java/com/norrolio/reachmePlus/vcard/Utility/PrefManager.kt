/*
 * Keeps the app's launch, tooltip and backup flags in two preference files. Instance members use
 * the "ReachMePlus" file through one editor made at construction, and each setter commits
 * synchronously. The companion helpers open "ReachMePref" on every call and save with apply.
 * isBackupTaken reads its flag from that second file, so it sees what saveIsBackupTaken writes,
 * not what the instance editor stores. The tooltip and popup markers are strings that read as ""
 * until set.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.content.Context
import android.content.SharedPreferences

class PrefManager(var _context: Context) {
    // shared pref mode
    var PRIVATE_MODE = 0

    // Shared preferences file name
    private val PREF_NAME = "ReachMePlus"

    var pref : SharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)

    /**
     * Every setter shares this one editor, so a commit also writes any puts still pending on it.
     */
    var editor : SharedPreferences.Editor = pref.edit()

    fun isBackupTaken(): Boolean{
        return getIsBackupTaken(_context, IS_BACKUP_TAKEN, false);
    }

    /**
     * Reads true until a value is stored, so a fresh install counts as a first launch.
     */
    var isFirstTimeLaunch: Boolean
        get() = pref.getBoolean(IS_FIRST_TIME_LAUNCH, true)
        set(isFirstTime) {
            editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime)
            editor.commit()
        }

    fun setToolTipsFirstTimeLaunch(isFirstTime:String?){
        editor.putString(IS_FIRST_TIME_LAUNCH_TOOLTIP, isFirstTime)
        editor.commit()
    }

    fun setScanDocumentPopup(isFirstTime:String?){
        editor.putString(IS_FIRST_TIME_SCAN_TOOLTIP, isFirstTime)
        editor.commit()
    }
    fun getFirstTimeScanPopUp():String{
        // A key that was never written yields the default "".
        return pref.getString(IS_FIRST_TIME_SCAN_TOOLTIP,"")!!;
    }

    fun setScanDocumentPopupScanner(isFirstTime:String?){
        editor.putString(IS_FIRST_TIME_SCAN_TOOLTIP_SCANNER, isFirstTime)
        editor.commit()
    }

    fun getFirstTimeScanPopUpScanner():String{
        return pref.getString(IS_FIRST_TIME_SCAN_TOOLTIP_SCANNER,"")!!;
    }

    fun isTooltipFirstTimeLaunch():String{
        return pref.getString(IS_FIRST_TIME_LAUNCH_TOOLTIP,"")!!;
    }

    fun getBarcodeTooltipFirstTime():String?{
        // Unlike the other string getters, this one keeps the nullable String? return.
        return pref.getString(IS_FIRST_TIME_SHOW_TOOLTIP,"")
    }

    fun setBarcodeTooltipFirstTime(flag:String?){
        editor.putString(IS_FIRST_TIME_SHOW_TOOLTIP,flag)
        editor.commit()
    }



    companion object{
        private val IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch"

        private val IS_FIRST_TIME_LAUNCH_TOOLTIP = "IsFirstTimeLaunchTooltip"

        private val IS_FIRST_TIME_SCAN_TOOLTIP = "IsFirstTimeScanTooltip"

        private val IS_FIRST_TIME_SCAN_TOOLTIP_SCANNER = "IsFirstTimeScanTooltipScanner"

        private val IS_FIRST_TIME_SHOW_TOOLTIP = "showTooltipFirstTime"

        const val IS_BACKUP_TAKEN : String = "IsBackupTaken"

        @JvmStatic @Synchronized
        fun saveIsBackupTaken(context : Context, field : String?, value : Boolean){
            val sp =
                context.getSharedPreferences("ReachMePref", Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.putBoolean(field, value)
            edit.apply()
        }
        /**
         * Returns defaultValue when the field has not been saved.
         */
        @Synchronized fun getIsBackupTaken(context : Context,field : String?, defaultValue : Boolean): Boolean {
            val sp: SharedPreferences =
                context.getSharedPreferences("ReachMePref", Context.MODE_PRIVATE);
            return sp.getBoolean(field, defaultValue)
        }
    }

}
