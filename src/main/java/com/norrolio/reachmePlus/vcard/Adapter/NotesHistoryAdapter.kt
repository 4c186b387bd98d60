/*
 * Binds a list of note maps to rows that show a reformatted date and the note's comment text. Each
 * map is read by the keys "NoteDate" and "NoteComments". Any exception during binding is caught
 * and discarded, so a row that fails keeps whatever text it already had.
 */
package com.norrolio.reachmePlus.vcard.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils

class NotesHistoryAdapter(var context: Context, var noteList: ArrayList<HashMap<Any, Any>>) :
    RecyclerView.Adapter<NotesHistoryAdapter.CategoryListHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryListHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.history_note_adapter, parent, false)
        return CategoryListHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryListHolder, position: Int) {

        try {
            // toString turns a missing or null value into the text "null", which is not empty, so
            // only an explicitly empty date hides the date line.
            if (noteList[position]["NoteDate"].toString().contentEquals("")){
                holder.datetxt.visibility=View.GONE
                holder.datetxt.text=""
            }else{
                holder.datetxt.visibility=View.VISIBLE
                // The input pattern expects a numeric day-month-year with 12-hour time. The output
                // pattern keeps the time but writes the month as a short name.
                holder.datetxt.text =
                    MyUtils.convertDateFormat(
                        "dd-MM-yyyy hh:mm a",
                        "dd MMM yyyy hh:mm a",
                        noteList[position]["NoteDate"].toString()
                    )
            }

            holder.commenttxt.text = noteList[position]["NoteComments"].toString()

        } catch (e: Exception) {
            e.message
        }

    }


    override fun getItemCount(): Int {
        return noteList.size
    }

    inner class CategoryListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var datetxt:TextView = itemView.findViewById(R.id.datetxt)
        var commenttxt:TextView = itemView.findViewById(R.id.commenttxt)

    }

}
