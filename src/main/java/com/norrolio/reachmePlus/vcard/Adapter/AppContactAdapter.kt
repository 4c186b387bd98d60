/*
 * Shows contacts grouped under a heading, and each group row hosts its own nested RecyclerView
 * driven by a SubAppContactAdapter built from that group's subItemList. Each bind builds a fresh
 * inner adapter and attaches a swipe handler to the nested list. A swipe opens a confirmation
 * dialog. On "Yes" the contact is deleted through DatabaseHelper by id, removed from the inner
 * adapter, and the owning fragment reloads through fetchAppContacts. setSearchRes replaces the
 * whole group list and redraws every row.
 */
package com.norrolio.reachmePlus.vcard.Adapter

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrolio.reachmePlus.vcard.Model.AppGroupName
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.SwipeToDeleteCallback
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.fragments.AppContactFragment
import java.io.UnsupportedEncodingException

class AppContactAdapter(var context: Context, var mAppContactListFiltered: List<AppGroupName>, val fragment: AppContactFragment) : RecyclerView.Adapter<AppContactAdapter.MyViewHolder>() {

    var clickOnContactDetailApp: ClickOnContactDetail? = null

    /**
     * Stays null until the first swipe, then a new DatabaseHelper is assigned on every swipe
     * before the dialog opens.
     */
    private var databaseHelper: DatabaseHelper? = null
    var subMenuAdapter: SubAppContactAdapter? = null
    var strSwipeFlag: String = "0"

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var txtInitialWord: TextView = itemView.findViewById(R.id.txtInitialWord)
        var submenurecycler: RecyclerView = itemView.findViewById(R.id.submenurecycler)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.app_grp_name_adapter, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, index: Int) {

        // The list is indexed by holder.adapterPosition, not by the index parameter.
        val position = holder.adapterPosition

        try {
            holder.txtInitialWord.setText(mAppContactListFiltered[position].itemTitle)
            // A null subItemList makes !! throw; the catch below logs it, and the rest of this
            // bind, including the swipe setup, is skipped.
            subMenuAdapter = SubAppContactAdapter(context, mAppContactListFiltered[position].subItemList!!.toMutableList())
            val mLayoutManager = LinearLayoutManager(context)
            holder.submenurecycler.layoutManager = mLayoutManager
            // Keeps up to 20 off-screen nested rows bound so they need no rebinding when scrolled
            // back.
            holder.submenurecycler.setItemViewCacheSize(20)
            holder.submenurecycler.adapter = subMenuAdapter
            // The group index is captured here and used later, at swipe time, to find the group
            // that holds the swiped contact.
            enableSwipeToDeleteAndUndo(position, holder.submenurecycler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun enableSwipeToDeleteAndUndo(pos: Int, submenurecycler: RecyclerView) {
        val swipeToDeleteCallback = object : SwipeToDeleteCallback(context) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                databaseHelper = DatabaseHelper(context)
                // This is the row inside the nested list, while pos is the group index, so
                // together they pick one contact.
                val position = viewHolder.adapterPosition
                context.let {
                    val builder = AlertDialog.Builder(it)
                    builder.setMessage("Are you sure you want to delete this contact?")
                    builder.setCancelable(false)
                    builder.setPositiveButton("Yes") { dialog, which ->
                        dialog.dismiss()
                        // The id is read from the group's subItemList, not from the inner
                        // adapter's copy made by toMutableList, so both lists must still line up
                        // at this position.
                        val success = databaseHelper!!.deleteContact(mAppContactListFiltered[pos].subItemList!![position].id)
                        if (success) {
                            (submenurecycler.adapter as SubAppContactAdapter).removeItem(position)
                            //to refresh after delete record..
                            val fragment = fragment
                            // Reloads the contacts from the fragment so the group list reflects
                            // the deletion.
                            fragment.fetchAppContacts()
                        } else {
                            Toast.makeText(context, "Row not deleted", Toast.LENGTH_SHORT).show()
                        }

                    }
                    builder.setNegativeButton("No") { dialog, which ->
                        dialog.dismiss()
                        val fragment = AppContactFragment()
                        fragment.fetchAppContacts()
                        // Rebinds every group row, which gives each nested list a fresh adapter
                        // and so redraws the swiped row in place.
                        notifyDataSetChanged()
                    }
                    val alertDialog = builder.create()
                    alertDialog.show()
                }
            }
        }
        // A recycled nested list may still carry the helper from an earlier bind; detach it first.
        (submenurecycler.tag as? ItemTouchHelper)?.attachToRecyclerView(null)
        val itemTouchhelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchhelper.attachToRecyclerView(submenurecycler)
        // Storing the helper in the tag lets the detach step above find it on the next bind of
        // this recycled view.
        submenurecycler.tag = itemTouchhelper
    }

    /**
     * Swaps in a new group list, for example search results, and rebinds every row.
     */
    fun setSearchRes(appGroupNames: List<AppGroupName>) {
        mAppContactListFiltered = appGroupNames
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mAppContactListFiltered.size
    }

    /**
     * Listener for a tapped contact; implementations may throw UnsupportedEncodingException.
     */
    interface ClickOnContactDetail {
        @Throws(UnsupportedEncodingException::class)
        fun getContactClick(data: ContactDetails)
    }
}
