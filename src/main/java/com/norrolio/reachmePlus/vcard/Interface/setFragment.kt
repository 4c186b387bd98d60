/*
 * One-method callback contract passing a nullable Fragment and nullable Bundle.
 */
package com.norrolio.reachmePlus.vcard.Interface

import android.app.Fragment
import android.os.Bundle

interface setFragment {
    fun setFragment(fragment: Fragment?, bundle: Bundle?)
}
