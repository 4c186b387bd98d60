/*
 * Shows a list of strings in a RecyclerView, one row per string. Each row is inflated from
 * row_dynamic_content, and its holder looks up the txtContent TextView once. Binding copies the
 * string at the holder's adapter position into that view, and the item count is the list size.
 */
package com.norrolio.reachmePlus.vcard.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norrolio.reachmePlus.vcard.R

class DynamicContentAdapter (
        var mContext: Context,
        var mDatList: ArrayList<String>

) : RecyclerView.Adapter<DynamicContentAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_dynamic_content, parent, false)

        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, index: Int) {

        val position = holder.adapterPosition
        holder.txtContent.text = (mDatList[position])

    }

    override fun getItemCount(): Int {
        // Rows read mDatList directly, so changes to the list appear only after the adapter is
        // notified.
        return mDatList.size
    }

    inner class MyViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        var txtContent  = itemView.findViewById(R.id.txtContent) as TextView
    }
}
