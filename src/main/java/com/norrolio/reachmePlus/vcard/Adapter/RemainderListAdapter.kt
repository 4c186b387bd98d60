package com.norrolio.reachmePlus.vcard.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils

class RemainderListAdapter(var context: Context, var noteList: ArrayList<HashMap<Any, Any>>) : androidx.recyclerview.widget.RecyclerView.Adapter<RemainderListAdapter.CategoryListHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemainderListAdapter.CategoryListHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.remainder_list_activity, parent, false)
        return CategoryListHolder(view)
    }

    override fun onBindViewHolder(holder: RemainderListAdapter.CategoryListHolder, position: Int) {
        try {
            holder.detail_tv.text = "${noteList[position]["RemComments"]}"
            // A key missing from the map is rendered as the text "null" by the string template.
            holder.name_tv.text = "${noteList[position]["FullName"]} (${noteList[position]["vchMobileNo"]})"

            // RemTime is expected as "HH:mm"; the same string is split below to build the end
            // time.
            holder.starttime_tv.text = MyUtils.convertDateFormat("HH:mm", "hh:mm a", "${noteList[position]["RemTime"]}")

            val sequence: CharSequence = "${noteList[position]["RemTime"]}"

            // End time is shown one hour after the reminder time
            val endTimelist: List<String> = sequence.split(":".toRegex())
            // The hour is the text before the first ":". A missing ":" or a non-numeric hour
            // throws, and the catch below clears this row's end time.
            var endHour = (Integer.parseInt(endTimelist[0]) + 1) % 24
            var endAMPM = "PM"
            // Only the shifted hour picks AM or PM. For example, "10:30" gives "11:30 AM" and
            // "11:30" gives "12:30 PM".
            if (0 <= endHour && endHour < 12) {
                endAMPM = "AM"
            }
            endHour = if (endHour % 12 == 0) 12 else endHour % 12

            holder.endtime_tv.text = "$endHour:${endTimelist[1]} $endAMPM"
        } catch (e: Exception) {
            e.message
            holder.endtime_tv.text = ""
        }

    }

    override fun getItemCount(): Int {
        return noteList.size
    }

    inner class CategoryListHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        var starttime_tv = itemView.findViewById(R.id.starttime_tv) as TextView
        var endtime_tv = itemView.findViewById(R.id.endtime_tv) as TextView
        var detail_tv = itemView.findViewById(R.id.detail_tv) as TextView
        var name_tv = itemView.findViewById(R.id.name_tv) as TextView

    }
}
