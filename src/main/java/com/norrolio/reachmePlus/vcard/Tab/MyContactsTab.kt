/*
 * Hosts the contact lists as tabs: a TabLayout mirrors a CustomViewPager whose adapter builds the
 * App and Phone fragments, plus the CRM fragment when the logged-in preference reads "true". The
 * tab count is fixed when the adapter is created in onCreateView, so a login change shows only
 * after the view is built again. The add button opens AddContactActivity through the host activity
 * with request code 405.
 */
package com.norrolio.reachmePlus.vcard.Tab

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.norrolio.reachmePlus.vcard.Activities.AddContactActivity
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.CustomViewPager
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.fragments.AppContactFragment
import com.norrolio.reachmePlus.vcard.fragments.CRMContactFragment
import com.norrolio.reachmePlus.vcard.fragments.PhoneContactFragment

/**
 * The "My contacts" screen: the App, Phone and (while connected) CRM contact tabs. The "groupName" argument goes on
 * to the App tab, which then shows only that group.
 */
class MyContactsTab : Fragment() {

    var tabLayout: TabLayout? = null
    var viewPager: CustomViewPager? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_my_contacts_tab, container, false)
        tabLayout = mView.findViewById(R.id.tab_layout)
        viewPager = mView.findViewById(R.id.view_pager)
        // The adapter uses childFragmentManager, so the tab fragments belong to this fragment and
        // go away with it. setupWithViewPager then takes the tab labels from getPageTitle.
        viewPager!!.adapter = ContactsPagerAdapter(childFragmentManager)
        tabLayout!!.setupWithViewPager(viewPager)
        // Manual entry; the result (405) comes back to HomeMainActivity, which reopens this tab.
        mView.findViewById<View>(R.id.tab_add_contact).setOnClickListener {
            val intent = Intent(activity, AddContactActivity::class.java)
            intent.putExtra("Manually", "AddManualyy")
            requireActivity().startActivityForResult(intent, 405)
        }
        return mView
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab is resumed; the tabs beside
     * it stop at STARTED.
     */
    inner class ContactsPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        // The CRM tab is there only while connected to the CRM, as LogFragment shows its CRM part.
        private val count = if (MyUtils.getPref(requireContext(), getString(R.string.sharedpreference_isLoggedIn), "false")
                .equals("true", ignoreCase = true)) 3 else 2

        override fun getCount(): Int {
            return count
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for the position.
         * groupName is copied from this fragment's arguments at that moment and is null when
         * absent, in which case the App tab receives null. Any position of 2 or more yields the
         * CRM tab.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    val fragment = AppContactFragment()
                    val args = Bundle()
                    args.putString("groupName", arguments?.getString("groupName"))
                    fragment.arguments = args
                    fragment
                }
                1 -> PhoneContactFragment()
                else -> CRMContactFragment()
            }
        }

        /**
         * The titles follow the same position order as getItem, so the two must change together.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> getString(R.string.home_tab_app)
                1 -> getString(R.string.home_tab_phone)
                else -> getString(R.string.home_tab_crm)
            }
        }
    }
}
