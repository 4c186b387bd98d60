/*
 * Shows a RecyclerView list of group labels, each written as a name followed by a count in
 * brackets, and lets each row be tapped, renamed inline or deleted. A row's mode lives only in its
 * view visibility: while the Save button is visible the row is being edited, and taps on the card
 * are ignored. A rename is written through DatabaseHelper and then reported both to the fragment,
 * through onGroupNameChanged, and to the optional OnClickListener. A delete is only passed on to
 * the fragment.
 */
package com.norrolio.reachmePlus.vcard.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.fragments.SearchGroupFragment

/**
 * When showAll is true, rows with a count keep Edit INVISIBLE rather than GONE, so the row keeps
 * its layout space but cannot be renamed.
 */
class AdapterCountrySelector(
    var mContext: Context, var list: List<String>,
    fragment: SearchGroupFragment,
    var showAll: Boolean,
    var groupName: String
) :
    RecyclerView.Adapter<AdapterCountrySelector.SelectContry>() {
    var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    var onClickListener: OnClickListener? = null
    var listner: onGroupNameChanged
    var databaseHelper: DatabaseHelper

    init {
        // The fragment must implement onGroupNameChanged, otherwise this cast throws a
        // ClassCastException while the adapter is being built.
        listner = fragment as onGroupNameChanged
        databaseHelper = DatabaseHelper(mContext)
    }


    /**
     * This is a member extension, so a caller needs the adapter in scope as the dispatch receiver
     * too, for example with(adapter) { setOnClickListener(l) }.
     */
    fun AdapterCountrySelector.setOnClickListener(onGroupNameClicked: OnClickListener?) {
        this.onClickListener = onGroupNameClicked
    }

    interface onGroupNameChanged{
        fun onGroudNameChanged(oldGrpName: String, newGrpName: String,pos: Int)
        fun onDeleteGrp(grpName: String)
    }


    interface OnClickListener {
        fun onItemClickListener(countryItem: String, position: Int)
    }

    inner class SelectContry
        (itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val textViewCoutry: TextView  = itemView.findViewById(R.id.text_country)
        val cardView: LinearLayout = itemView.findViewById(R.id.card_parent)
        val txtSave: TextView = itemView.findViewById(R.id.txtSave)
        val txtEdit: TextView = itemView.findViewById(R.id.txtEdit)
        val txtDelete: TextView = itemView.findViewById(R.id.txtDelete)
        val edt_country: EditText = itemView.findViewById(R.id.edt_country)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SelectContry {
        val view = layoutInflater.inflate(R.layout.row_contry, viewGroup, false)
        return SelectContry(view)
    }

    override fun onBindViewHolder(holder: SelectContry, position: Int) {
        // The position is read once at bind time and captured by every click lambda below.
        val pos = holder.adapterPosition
        val countryItem = list?.get(pos)
        holder.textViewCoutry.setText(countryItem)
        // Each bind resets the row to display mode, so a recycled holder does not keep an open
        // editor from another item.
        holder.edt_country.visibility = View.GONE
        holder.textViewCoutry.visibility = View.VISIBLE
        holder.txtSave.visibility = View.GONE

        // The aggregate "All (" row is matched without regard to case and never offers Edit or
        // Delete.
        if (countryItem?.startsWith("All (",true) == true){
            holder.txtEdit.visibility = View.GONE
            holder.txtDelete.visibility = View.GONE
        }else{
            // For example, "Work (0)" split on "(" and ")" gives ["Work ", "0", ""], so count[1]
            // is "0" and Delete is shown; "Work (3)" hides it.
            if (countryItem?.contains("(")!! && countryItem?.contains(")") == true){
                val count = countryItem?.split("(",")")
                // The group's item count is the text between the brackets
                val hideDelete = count?.get(1)?.toInt() == 0
                if (hideDelete){
                    holder.txtDelete.visibility = View.VISIBLE
                }else{
                    holder.txtDelete.visibility = View.GONE
                }
                if (showAll){
                    holder.txtEdit.visibility = View.INVISIBLE
                }else{
                    holder.txtEdit.visibility = View.VISIBLE
                }
            }
        }



        holder.cardView.setOnClickListener {
            if (onClickListener != null) {
                if (holder.txtSave.visibility == View.GONE) {
                    // For example, "Work (3)" split on " (" gives ["Work", "3)"], so the listener
                    // receives "Work".
                    val count = countryItem?.split(" (")?.toTypedArray()
                    onClickListener!!.onItemClickListener(count?.get(0)?.trim()!!, pos)
                }


            }
        }

        holder.txtSave.setOnClickListener {
            // Empty input only shows a toast and leaves the row in edit mode.
            if (!holder.edt_country.text.toString().equals("",true)){

                // The new name is checked against the existing groups before anything is written.
                if (!databaseHelper.checkGroupExistOrNot(holder.edt_country.text.toString())){
                    val  count = countryItem?.split(" (")?.toTypedArray()
                    try {
                        // The old name is the label with its bracketed count removed. A result of
                        // -1L leaves the row in edit mode with no message.
                        val  dd = databaseHelper.UpdateGroup(count?.get(0)?.trim()!!,holder.edt_country.text.toString().trim())
                        if (dd != -1L){
                            holder.edt_country.visibility = View.GONE
                            holder.textViewCoutry.visibility = View.VISIBLE
                            if (!showAll) {
                                holder.txtEdit.visibility = View.VISIBLE
                            }
                            // toIntOrNull is used here, so a missing or non-numeric count hides
                            // Delete instead of throwing.
                            holder.txtDelete.visibility = if (countryItem?.split("(",")")?.getOrNull(1)?.trim()?.toIntOrNull() == 0) View.VISIBLE else View.GONE
                            holder.txtSave.visibility = View.GONE

                            // Edit grp name
                            listner.onGroudNameChanged(count?.get(0)?.trim()!!,holder.edt_country.text.toString().trim(),position)




                            val count = countryItem?.split(" (")?.toTypedArray()
                            // The listener gets the new name, not the old label, so the selection
                            // follows the renamed group.
                            onClickListener?.onItemClickListener(holder.edt_country.text.toString().trim(), pos)

                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                        Toast.makeText(mContext, "Please remove space from name", Toast.LENGTH_SHORT).show()
                    }
                }else{
                    Toast.makeText(mContext, "Group name already exist.", Toast.LENGTH_SHORT).show()
                }

            }else{
                Toast.makeText(mContext, "Enter group name", Toast.LENGTH_SHORT).show()
            }
        }

        holder.txtEdit.setOnClickListener{
            // The name comes from the displayed TextView rather than from the list item, and the
            // editor is filled with it without the count.
            val  count = holder.textViewCoutry.text.toString()?.split(" (")?.toTypedArray()
            holder.edt_country.visibility = View.VISIBLE
            holder.edt_country.setText(count?.get(0)?.trim().toString())
            holder.textViewCoutry.visibility = View.GONE
            holder.txtEdit.visibility = View.GONE
            holder.txtDelete.visibility = View.GONE
            // A visible Save button is the edit-mode flag that the card click handler checks.
            holder.txtSave.visibility = View.VISIBLE
        }

        holder.txtDelete.setOnClickListener{
            val count = countryItem?.split("(",")")
            // Delete is passed on only when the bracketed count is 0, so a group that still has
            // items is never sent to onDeleteGrp.
            val hideDelete = count?.get(1)?.toInt() == 0
            if (hideDelete){
                listner.onDeleteGrp(count?.get(0)?.trim().toString())
            }

        }
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

}
