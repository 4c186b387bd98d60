/*
 * Shows the contact groups and their counts from DatabaseHelper in a dialog, filters them as the
 * user types, and passes the tapped group to a ListenCountryModel listener. onCreate reads the
 * LOAD_ALL and selected_grp arguments, onViewCreated loads the list, and initView wires up the
 * search view, the recycler and the close button. A rename or delete reported by the adapter
 * reloads the list from the database and runs initView again on the saved root view.
 * setListenerContry must be called before any row is tapped or the selected group is renamed,
 * because the listener field is lateinit.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrolio.reachmePlus.vcard.Adapter.AdapterCountrySelector
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import java.util.ArrayList
import java.util.Locale

class SearchGroupFragment : DialogFragment(), AdapterCountrySelector.onGroupNameChanged {
    private lateinit var mContext : Context
    lateinit var listenCountryModel: ListenCountryModel
    private lateinit var mSearchView: SearchView
    private lateinit var mRvCountry: RecyclerView
    lateinit var filteredList: MutableList<String>
    lateinit var listOfGroups: MutableList<String>
    lateinit var list: MutableList<String>
    lateinit var databaseHelper: DatabaseHelper
    var adapterCountrySelector: AdapterCountrySelector? = null
    /**
     * Any non-empty LOAD_ALL argument puts an "All (n)" row at the top of the list and passes
     * false as the adapter's fourth argument, through strlaodAll.isEmpty().
     */
    private var strlaodAll = ""

    private lateinit var mTxtNocountry: TextView
    private lateinit var mClose : ImageView
    private lateinit var oncreteView: View
    /**
     * The group the caller has chosen. It cannot be deleted here, and it follows the group through
     * a rename.
     */
    private var selectedGroup = ""

    fun setListenerContry(listenerContry: ListenCountryModel) {
        this.listenCountryModel = listenerContry
    }

    /**
     * The context is kept only when it is an Activity, and onCreateView replaces it with activity
     * in any case.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            mContext = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
        isCancelable = true
        arguments?.let {
            strlaodAll = it.getString("LOAD_ALL","")
            selectedGroup = it.getString("selected_grp","")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.mContext = activity
        return inflater.inflate(R.layout.searchview_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        oncreteView = view
        databaseHelper = DatabaseHelper(mContext)

        // The "All" row is appended and the list is then reversed, which moves it to the front but
        // also flips the group order. For example, [A (2), B (3)] becomes [All (n), B (3), A (2)].
        if (strlaodAll.length != 0) {
            listOfGroups = databaseHelper.getGroupWiseCount1()
            Log.e("grp_count",listOfGroups.toString())
            listOfGroups.add("All (${databaseHelper.getContactCount()})")
            listOfGroups.reverse()
        } else {
            listOfGroups = databaseHelper.getGroupWiseCount1()
        }

        // list and listOfGroups point to the same object, so the search filter always reads the
        // list that was loaded last.
        list = listOfGroups
        initView(view)
    }

    /**
     * The old shared list is cleared before it is replaced, so the adapter that still holds it
     * shows nothing until initView installs a new adapter.
     */
    private fun voidLoadAllGroupRefresh() {
        listOfGroups.clear()
        list.clear()
        if (strlaodAll.length != 0) {
            listOfGroups = databaseHelper.getGroupWiseCount1()
            listOfGroups.add("All (${databaseHelper.getContactCount()})")
            listOfGroups.reverse()
        } else {
            listOfGroups = databaseHelper.getGroupWiseCount1()
        }

        list = listOfGroups
        initView(oncreteView)
    }

    /**
     * This runs again after every rename or delete, so the adapter and every listener are replaced
     * each time.
     */
    private fun initView(view: View) {

        mSearchView = view.findViewById(R.id.search_view)

        mSearchView.setIconifiedByDefault(false)
        mSearchView.queryHint = "Search Group"
        mSearchView.isIconified = false
        // If the search_plate lookup or the colour lookup fails, the exception is printed and the
        // dialog still opens.
        try {
            val searchPlate: View = mSearchView.findViewById(R.id.search_plate)
            searchPlate.setBackgroundColor(resources.getColor(R.color.zxing_transparent))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mRvCountry = view.findViewById(R.id.rv_country)

        mTxtNocountry = view.findViewById(R.id.txt_Nocountry)

        mClose = view.findViewById(R.id.close)

        mClose.setOnClickListener {
            dismiss()
            try {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        mSearchView.setOnClickListener {
            mSearchView.setIconified(false)
        }

        mRvCountry.layoutManager = LinearLayoutManager(activity)
        val adapterCountrySelector = AdapterCountrySelector(activity, listOfGroups, this@SearchGroupFragment,strlaodAll.isEmpty(),selectedGroup)
        mRvCountry.adapter = adapterCountrySelector
        // Only one divider is added, even though initView can run several times on the same
        // recycler.
        if (mRvCountry.itemDecorationCount == 0) {
            mRvCountry.addItemDecoration(DividerItemDecoration(mRvCountry.context,DividerItemDecoration.VERTICAL))
        }
        adapterCountrySelector.onClickListener = (object : AdapterCountrySelector.OnClickListener {
            override fun onItemClickListener(tocountrycode: String, pos: Int) {
                // Reading listenCountryModel throws if setListenerContry was never called.
                if (listenCountryModel != null) {
                    // The dialog is dismissed and the soft keyboard toggled before the listener
                    // gets the group, so the caller acts on it after the dialog is gone.
                    dismiss()
                    try {
                        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    listenCountryModel.getCountry(tocountrycode, pos)
                }
            }
        })

        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                try {
                    // Case-insensitive substring match against the group names
                    val queryCountry = newText.lowercase(Locale.getDefault())
                    filteredList = ArrayList<String>()
                    // Visibility is updated for each item. A match shows the recycler. A non-match
                    // before any match shows the empty-state text. Once filteredList has an entry,
                    // the recycler stays shown. For example, with [All (5), Work (2)] and the
                    // query "wo", index 0 shows the text and index 1 shows the recycler again. An
                    // empty query matches every row because contains("") is true. An empty list
                    // leaves visibility unchanged.
                    if (list != null && list?.isNotEmpty()!!) {
                        for (i in list!!.indices) {
                            val data = list!![i].lowercase(Locale.getDefault())
                            if (data.contains(queryCountry)) {
                                filteredList.add(list!![i])
                                mTxtNocountry.visibility = View.GONE
                                mRvCountry.visibility = View.VISIBLE
                            } else if (filteredList.size == 0) {
                                mTxtNocountry.visibility = View.VISIBLE
                                mRvCountry.visibility = View.GONE
                            } else {
                                mTxtNocountry.visibility = View.GONE
                                mRvCountry.visibility = View.VISIBLE
                            }
                        }
                        mRvCountry.layoutManager = LinearLayoutManager(activity)
                        // A new adapter is built on each keystroke from filteredList, so the rows
                        // and their positions come from the filtered list.
                        val adapterCountrySelector = AdapterCountrySelector(activity, filteredList, this@SearchGroupFragment,strlaodAll.isEmpty(),selectedGroup)
                        mRvCountry.adapter = adapterCountrySelector

                        adapterCountrySelector.onClickListener = (object : AdapterCountrySelector.OnClickListener {
                            override fun onItemClickListener(
                                tocountrycode: String,
                                pos: Int
                            ) {
                                if (listenCountryModel != null) {
                                    // This handler reports the group without toggling the soft
                                    // keyboard, unlike the handler on the unfiltered list.
                                    dismiss()
                                    listenCountryModel.getCountry(tocountrycode, pos)
                                }
                            }
                        })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Returning true marks the query change as handled.
                return true
            }
        })
    }

    /**
     * When the renamed group is the selected one, the listener gets the new name and selectedGroup
     * is updated before the list is reloaded. The list is reloaded in both cases.
     */
    override fun onGroudNameChanged(oldGrpName: String,newGrpName: String,pos: Int) {
        if (oldGrpName == selectedGroup){
            listenCountryModel.getCountry(newGrpName, pos)
            selectedGroup = newGrpName
        }
        voidLoadAllGroupRefresh()
    }

    override fun onDeleteGrp(grpName: String) {
        // The selected group is never deleted, and a toast asks the user to choose another group
        // first. The list is reloaded only when deleteGroup reports success.
        if (grpName != selectedGroup){
            val deleteGrp = databaseHelper.deleteGroup(grpName)
            if (deleteGrp){
                listOfGroups.clear()
                list.clear()
                if (strlaodAll.isNotEmpty()) {
                    listOfGroups = databaseHelper.getGroupWiseCount1()
                    listOfGroups.add("All (${databaseHelper.getContactCount()})")
                    listOfGroups.reverse()
                } else {
                    listOfGroups = databaseHelper.getGroupWiseCount1()
                }

                list = listOfGroups
                initView(oncreteView)
            }
        }else{
            Toast.makeText(mContext,"Please select another group for this contact before deleting it.",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * getCountry receives the text of the tapped or renamed row and the position the adapter
     * reported.
     */
    interface ListenCountryModel {
        fun getCountry(strCountry: String, pos: Int)
    }
}
