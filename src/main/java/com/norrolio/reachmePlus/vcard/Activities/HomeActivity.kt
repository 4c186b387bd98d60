/*
 * onCreate inflates activity_home and adds a ProfileFragment into framelayout_home, and
 * setFragment later swaps the fragment in that container while clearing the back stack. init sets
 * up the toolbar as the action bar and must run after setContentView, since it looks up
 * R.id.toolbar.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.norrolio.reachmePlus.vcard.Interface.setFragment
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.fragments.ProfileFragment
import com.norrolio.reachmePlus.vcard.fragments.ScanFragment

class HomeActivity : AppCompatActivity(), setFragment {
    var toolbar // declares an Action Bar Object.
            : Toolbar? = null
    var fragmentmanager: FragmentManager? = null
    var fragmentTransaction: FragmentTransaction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        MyUtils.onAddFragment(this@HomeActivity,ProfileFragment(),R.id.framelayout_home)
    }

    fun init() {
        toolbar = findViewById(R.id.toolbar) // assigning the object

        toolbar!!.setTitle("Business Card")

        setSupportActionBar(toolbar) //setting the actionbar
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar!!.setNavigationIcon(R.drawable.menu)

        // Navigation Icon Click Event
        toolbar!!.setNavigationOnClickListener {

        }

    }

    fun changeFragment(fragment:Fragment){

        val newFragment = ScanFragment()
    }

    /**
     * Uses the platform FragmentManager from android.app, not the support one, so fragments passed
     * here must be android.app.Fragment.
     */
    override fun setFragment(fragment: Fragment?, bundle: Bundle?) {
        fragmentmanager=getFragmentManager()
        fragmentTransaction=fragmentmanager!!.beginTransaction()
        fragmentTransaction!!.replace(R.id.framelayout_home, fragment)
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry; it
        // is queued before the commit, so the pop runs first and the replacement is not added to
        // the back stack.
        fragmentmanager!!.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentTransaction!!.commit()
    }






}
