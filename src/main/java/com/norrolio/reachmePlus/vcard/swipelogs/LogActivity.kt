/*
 * Shows the contacts read through DatabaseHelper as a list sorted case-insensitively by name, with
 * a letter header row before each new initial, a fast-scroll alphabet index and swipe buttons on
 * contact rows. onCreate binds the views, creates the DatabaseHelper and loads the contacts.
 * setLogAdapter sorts those contacts, expands them into header and contact rows, hands the rows to
 * LogsAdapter and indexes them. The index is built from those rows, and built again from whatever
 * list the adapter reports through getSearchList. A confirmed delete removes the contact from the
 * database and reruns setLogAdapter, while the swipe helper is attached only on the first run.
 */
package com.norrolio.reachmePlus.vcard.swipelogs

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.SwipeHelper
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.recyclerview_index.AlphabetItem
import com.norrolio.reachmePlus.vcard.recyclerview_index.RecyclerViewFastScroller

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

class LogActivity : AppCompatActivity() {
    lateinit var mContext: Context
    @BindView(R.id.recycler_log)
    lateinit var recycler_log: RecyclerView
    lateinit var logListAdapter: LogsAdapter
    @BindView(R.id.fast_scroller)
    lateinit var fast_scroller: RecyclerViewFastScroller
    /**
     * Replaced on every index rebuild, this holds one entry per distinct initial, paired with the
     * row position where that initial first occurs.
     */
    private var mAlphabetItems: java.util.ArrayList<AlphabetItem>? = null
    var layoutManager: LinearLayoutManager? = null
    /**
     * Holds the rows of the last setLogAdapter run in display order, header rows included.
     */
    var searchingList: List<ContactDetails>? = null
    var databaseHelper: DatabaseHelper? = null
    /**
     * Set once the swipe helper is attached, so later setLogAdapter runs do not attach a second
     * one.
     */
    private var swipeAttached = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)
        ButterKnife.bind(this)
        mContext = this
        // The helper must exist before fetchAppContacts runs, because that method dereferences it
        // with !!.
        databaseHelper = DatabaseHelper(mContext)
        fetchAppContacts()
    }

    private fun fetchAppContacts() {
        try {
            // Any exception while reading or building the list is only printed; if it is thrown
            // before the adapter is set, the list stays empty.
            setLogAdapter(databaseHelper!!.allContacts)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setLogAdapter(list: List<ContactDetails>) {
        // Sorts the caller's list in place, case-insensitively by name in the default locale; a
        // null name reaching the comparator makes the !! throw.
        Collections.sort(list) { o1, o2 -> o1.name!!.lowercase(Locale.getDefault()).compareTo(o2.name!!.lowercase(Locale.getDefault())) }
        layoutManager = LinearLayoutManager(mContext)
        recycler_log.layoutManager = layoutManager
        recycler_log.itemAnimator = DefaultItemAnimator()
        // For sorted names anna, Ben, bob these rows become header(anna), anna, header(Ben), Ben,
        // bob, five in all, because a header copy of a contact is added whenever its initial
        // differs from the previous contact's.
        val firstImageList: MutableList<ContactDetails> = ArrayList()
        var priviousFirstName: String
        var currentFirstName: String
        var model: ContactDetails
        var initialDatamodel: ContactDetails
        firstImageList.clear()
        var i = 0
        val len = list.size
        while (i < len) {
            model = ContactDetails()
            initialDatamodel = ContactDetails()
            // Item type 2 is a contact row, 1 is the letter header placed before the first contact of each initial
            if (i != 0) {
                if (list[i].name != null && list[i].name!!.isNotEmpty()) {
                    run {
                        // A previous contact with a null or empty name yields an empty initial,
                        // which never matches, so the current contact gets a header.
                        priviousFirstName = if (list[i - 1].name.isNullOrEmpty()) "" else list[i - 1].name!![0].toString()
                        currentFirstName = list[i].name!![0].toString()
                        // Initials are compared without case, so Ben and bob share one B header.
                        if (priviousFirstName.uppercase(Locale.getDefault()).equals(currentFirstName.uppercase(Locale.getDefault()), ignoreCase = true)) {
                            model.name = list[i].name
                            model.email = list[i].email
                            model.organisation = list[i].organisation
                            model.mobileNo = list[i].mobileNo
                            model.id = list[i].id
                            model.itemType = LogsAdapter.ITEM_VIEW_TYPE_ITEM
                        } else {
                            model.name = list[i].name
                            model.email = list[i].email
                            model.organisation = list[i].organisation
                            model.mobileNo = list[i].mobileNo
                            model.id = list[i].id
                            model.itemType = LogsAdapter.ITEM_VIEW_TYPE_ITEM
                            initialDatamodel.name = list[i].name
                            initialDatamodel.email = list[i].email
                            initialDatamodel.organisation = list[i].organisation
                            initialDatamodel.mobileNo = list[i].mobileNo
                            initialDatamodel.id = list[i].id
                            initialDatamodel.itemType = LogsAdapter.ITEM_VIEW_TYPE_HEADER
                        }
                    }
                }
            } else {
                // The first contact gets a header whenever its name is non-empty.
                if (list[i].name != null && list[i].name!!.isNotEmpty()) {
                    model.name = list[i].name
                    model.email = list[i].email
                    model.organisation = list[i].organisation
                    model.mobileNo = list[i].mobileNo
                    model.id = list[i].id
                    model.itemType = LogsAdapter.ITEM_VIEW_TYPE_ITEM
                    initialDatamodel.name = list[i].name
                    initialDatamodel.email = list[i].email
                    initialDatamodel.organisation = list[i].organisation
                    initialDatamodel.mobileNo = list[i].mobileNo
                    initialDatamodel.id = list[i].id
                    initialDatamodel.itemType = LogsAdapter.ITEM_VIEW_TYPE_HEADER
                }
            }
            // A contact without a name gets no header, but its own row is still filled in.
            if (model.itemType == 0) {
                model.name = list[i].name
                model.email = list[i].email
                model.organisation = list[i].organisation
                model.mobileNo = list[i].mobileNo
                model.id = list[i].id
                model.itemType = LogsAdapter.ITEM_VIEW_TYPE_ITEM
            }
            // The header row is added just before the contact row it copies, so its position comes
            // right before that contact's.
            if (initialDatamodel.itemType != 0) firstImageList.add(initialDatamodel)
            firstImageList.add(model)
            i++
        }
        // searchingList refers to the same list that is handed to the adapter below.
        searchingList = firstImageList
        logListAdapter = LogsAdapter(mContext, firstImageList)
        recycler_log.isNestedScrollingEnabled = false
        recycler_log.adapter = logListAdapter
        // The index is built from the displayed rows, so its recorded positions include the
        // header rows.
        setupAlphabeticalRecyclerView(firstImageList)
        // Of the three callbacks only getSearchList acts: it rebuilds the index from the list the
        // adapter reports, so index positions then follow that list instead of firstImageList.
        logListAdapter.setWhatsAppClick(object : LogsAdapter.ClickOnWhatsApp {
            override fun getOnClickEvent(data: ContactDetails?) {}
            override fun getWhatsappClick(mobileNo: String?) {}
            override fun getSearchList(dataList: List<ContactDetails>) {
                setupAlphabeticalRecyclerView(dataList as List<ContactDetails>)
            }
        })
        // This runs on every setLogAdapter call, but swipeAttached limits attaching the helper to
        // the first call.
        enableSwipeWithMultiple()
    }

    private fun enableSwipeWithMultiple() {
        if (swipeAttached) return
        val swipeHelper: SwipeHelper = object : SwipeHelper(mContext){
            override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder, underlayButtons: MutableList<UnderlayButton>) {
                // Header rows get no buttons; only contact rows, view type 2, get Delete and Edit.
                if (viewHolder.itemViewType == 2) {
                    underlayButtons.add(UnderlayButton("Delete", 0, Color.parseColor("#FF3C30"), object : UnderlayButtonClickListener {
                        override fun onClick(pos: Int, data: ContactDetails) {
                            // Deleting needs a confirmation, and setCancelable(false) stops the
                            // dialog from closing on back or an outside tap.
                            val builder = AlertDialog.Builder(this@LogActivity)
                            builder.setMessage("Are you sure you want to delete this contact?")
                            builder.setCancelable(false)
                            builder.setPositiveButton("Yes") { dialog, which ->
                                dialog.dismiss()
                                // The row's id is the contact id copied into it by setLogAdapter,
                                // so the database row deleted matches the swiped contact.
                                if (databaseHelper!!.deleteContact(data.id)){
                                logListAdapter.removeItem(pos)
                                // The list is rebuilt from the table, so headers, index and search
                                // list match the remaining contacts.
                                setLogAdapter(databaseHelper!!.allConactsDetails)
                            }
                                else {
                                    // On a false result the list is left as it is and only a short
                                    // toast is shown.
                                    Toast.makeText(applicationContext, "Row not deleted", Toast.LENGTH_SHORT).show()
                                }
                            }
                            builder.setNegativeButton("No"){dialog, which ->
                                dialog.dismiss()
                            }
                            val alertDialog = builder.create()
                            alertDialog.show()
                        }
                    }))
                    underlayButtons.add(UnderlayButton("Edit", 0, Color.parseColor("#C7C7CB"), object : UnderlayButtonClickListener {
                        override fun onClick(pos: Int, data: ContactDetails) {
                            try {
                                val builder = AlertDialog.Builder(this@LogActivity)
                                builder.setMessage("Are you sure you want to update this contact?")
                                builder.setCancelable(false)
                                builder.setPositiveButton("Yes") { dialog, which -> dialog.dismiss() }
                                builder.setNegativeButton("No"){dialog, which ->
                                    dialog.dismiss()
                                }
                                val alertDialog = builder.create()
                                alertDialog.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }))
                }
            }
        }
        swipeHelper.attachToRecyclerView(recycler_log, mContext)
        swipeAttached = true
    }

    private fun setupAlphabeticalRecyclerView(list: List<ContactDetails?>?) {
        // A fresh list is made on each call, so entries never carry over from an earlier rebuild.
        mAlphabetItems = java.util.ArrayList()
        mAlphabetItems!!.clear()
        val strAlphabets = java.util.ArrayList<String>()
        var item: ContactDetails
        var name: String
        var i = 0
        val len = list!!.size
        while (i < len) {
            item = list[i] as ContactDetails
            // Every row, header or contact, must have a non-null name, or this !! throws.
            name = item.name!!
            // Names that are blank after trimming spaces and control characters add no index
            // entry.
            if (name.trim { it <= ' ' }.isNotEmpty()) {
                val alphabet = name.uppercase(Locale.getDefault())
                val firstChar = alphabet.substring(0, 1)
                // Only the first row for each initial is indexed; for rows header(anna), anna,
                // header(Ben), Ben, bob the items are (0, A) and (2, B), pointing at the header
                // rows.
                if (!strAlphabets.contains(firstChar)) {
                    strAlphabets.add(firstChar)
                    mAlphabetItems!!.add(AlphabetItem(i, firstChar, false))
                }
            }
            i++
        }
        // Binds the scroller to the list before giving it the letters.
        fast_scroller.setRecyclerView(recycler_log)
        fast_scroller.setUpAlphabet(mAlphabetItems!!)
    }
}
