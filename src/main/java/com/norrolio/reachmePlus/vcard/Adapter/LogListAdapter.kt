/*
 * Binds contact records into rows grouped by a first-letter header, supplies fast-scroll bubble
 * text, and narrows the rows by a name-prefix search. The full list passed to the constructor is
 * never changed. A second reference, the filtered list, drives the item count, binding and bubble
 * text, and the filter swaps that reference and then refreshes. Taps on a row or its share icon,
 * and every published search result, go to the optional ClickOnWhatsApp listener. Two date helpers
 * reformat timestamp strings and do not touch the list.
 */
package com.norrolio.reachmePlus.vcard.Adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.recyclerview_index.RecyclerViewFastScroller

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileInputStream
import java.io.UnsupportedEncodingException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class LogListAdapter(
        var context: Context,
        var mAppContactList: List<ContactDetails>
) : RecyclerView.Adapter<LogListAdapter.MyViewHolder>(), RecyclerViewFastScroller.BubbleTextGetter, Filterable {
    /**
     * Starts as the same list object as mAppContactList, assigned in init, and is replaced by each
     * published filter result; the item count, binding and bubble text all read this reference.
     */
    private var mAppContactListFiltered: List<ContactDetails>
    /**
     * Optional receiver of tap events and search results; taps are ignored while it is null, but
     * publishResults calls it with !!.
     */
    var clickOnWhatsApp: ClickOnWhatsApp? = null

    /**
     * Gives the fast scroller the first character of the name at pos, so "Alice" gives "A";
     * out-of-range positions and null or empty names give null.
     */
    override fun getTextToShowInBubble(pos: Int): String? {
        var returnData: String? = null

        if (pos < 0 || pos >= mAppContactListFiltered.size)
            return null
        else {
            returnData = if (mAppContactListFiltered[pos].name != null && mAppContactListFiltered[pos].name!!.length >= 1) {
                mAppContactListFiltered[pos].name!!.substring(0, 1)
            } else {
                null
            }
        }

        return returnData
    }

    fun setWhatsAppClick(clickOnWhatsApp: ClickOnWhatsApp?) {
        this.clickOnWhatsApp = clickOnWhatsApp
    }

    /**
     * Callbacks for the hosting screen: getOnClickEvent receives the tapped contact and
     * getSearchList receives each filtered list; the calls made from this adapter catch and print
     * UnsupportedEncodingException.
     */
    interface ClickOnWhatsApp {
        @Throws(UnsupportedEncodingException::class)
        fun getOnClickEvent(data: ContactDetails)
        @Throws(UnsupportedEncodingException::class)
        fun getWhatsappClick(mobileNo: String)
        @Throws(UnsupportedEncodingException::class)
        fun getSearchList(dataList: List<ContactDetails>)
    }

    init {
        mAppContactListFiltered = mAppContactList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_recent_activity, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * Decodes the image file at path into an ARGB_8888 bitmap and closes the stream afterwards;
     * any exception, such as a missing file, is printed and the result is null.
     */
    fun getBitmap(path: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val f = File(path)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            bitmap = FileInputStream(f).use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            e.printStackTrace()
            bitmap = null
        }
        return bitmap
    }

    /**
     * Looks up each row view once when the row is inflated, so binding only sets values on these
     * cached references.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_account_profile: CircleImageView
        var ivShare: ImageView
        var txt_name: TextView
        var txt_mobile: TextView
        var txtCompanyName: TextView
        var txtEmailId: TextView

        var card_view: CardView
        /**
         * txtInitialWord and relvCircle form the letter header: binding sets the letter text and
         * switches relvCircle's visibility.
         */
        var txtInitialWord: TextView
        var relvCircle: RelativeLayout

        init {
            img_account_profile = itemView.findViewById(R.id.img_account_profile) as CircleImageView
            ivShare = itemView.findViewById(R.id.ivShare) as ImageView
            txt_name = itemView.findViewById(R.id.txt_name) as TextView
            txt_mobile = itemView.findViewById(R.id.txt_mobile) as TextView
            txtCompanyName = itemView.findViewById(R.id.txtCompanyName) as TextView
            txtEmailId = itemView.findViewById(R.id.txtEmailId) as TextView

            card_view = itemView.findViewById(R.id.card_view) as CardView
            txtInitialWord = itemView.findViewById(R.id.txtInitialWord) as TextView
            relvCircle = itemView.findViewById(R.id.relvCircle) as RelativeLayout
        }
    }

    /**
     * Parses a timestamp in yyyy-MM-dd hh:mm:ss form and returns only the day of month and the
     * short month name (dd MMM), printing intermediate values; unparseable input throws
     * ParseException.
     */
    @Throws(ParseException::class)
    fun convertDateFormat(ipDate: String?): String {
        var df: DateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        val date: Date = df.parse(ipDate)
        System.out.println("date:$date")
        df = SimpleDateFormat("dd MMM")
        System.out.println("Formated Date:" + df.format(date))
        System.out.println("date.getTime" + date.time)
        return "" + df.format(date)
    }

    /**
     * Fills one row in this order: the letter header, then name, phone, optional company and
     * email, the photo, and two tap handlers. Any exception while filling is printed, and the
     * recycled holder keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: MyViewHolder, index: Int) {
        // The header and text fields read the filtered list at this adapter position, while the
        // photo block below reads it at index.
        val position: Int = holder.adapterPosition
        try {
            // The first row always shows its header, with the uppercased first letter, or blank
            // text for a null or empty name.
            if (index == 0) {
                if (mAppContactListFiltered[position].name != null) {
                    if (mAppContactListFiltered[position].name!!.isNotEmpty()) {
                        val firstWord: String = mAppContactListFiltered[position].name!!.get(0).toString()
                        holder.txtInitialWord.text = firstWord.uppercase(Locale.getDefault())
                    } else {
                        holder.txtInitialWord.text = ""
                    }
                } else {
                    holder.txtInitialWord.text = ""
                }
                holder.relvCircle.setVisibility(View.VISIBLE)
                holder.card_view.setVisibility(View.VISIBLE)
            } else {
                if (mAppContactListFiltered[position].name != null) {
                    if (mAppContactListFiltered[position].name!!.isNotEmpty()) {
                        if (mAppContactListFiltered[position - 1].name != null) {
                            if (mAppContactListFiltered[position - 1].name!!.isNotEmpty()) {
                                val priviousFirstString: String = mAppContactListFiltered[position - 1].name!!.get(0).toString()
                                val currentFirstString: String = mAppContactListFiltered[position].name!!.get(0).toString()
                                // Letters are compared case-insensitively, so "anna" after "Alex"
                                // hides the header (both give "A"), while "Bob" after "Alex" shows
                                // "B".
                                if (priviousFirstString.uppercase(Locale.getDefault()).equals(currentFirstString.uppercase(Locale.getDefault()), ignoreCase = true)) {
                                    holder.relvCircle.setVisibility(View.GONE)
                                    holder.card_view.setVisibility(View.VISIBLE)
                                } else {
                                    holder.txtInitialWord.text = currentFirstString.uppercase(Locale.getDefault())
                                    holder.relvCircle.setVisibility(View.VISIBLE)
                                    holder.card_view.setVisibility(View.VISIBLE)
                                }
                            } else {
                                // The previous name is empty, so this row starts a new group.
                                holder.txtInitialWord.text = mAppContactListFiltered[position].name!!.get(0).toString().uppercase(Locale.getDefault())
                                holder.relvCircle.setVisibility(View.VISIBLE)
                                holder.card_view.setVisibility(View.VISIBLE)
                            }
                        } else {
                            // When the previous name is null, or the current name is null or
                            // empty, only the header text is blanked, and relvCircle keeps its
                            // earlier visibility.
                            holder.txtInitialWord.text = ""
                        }
                    } else {
                        holder.txtInitialWord.text = ""
                    }
                } else {
                    holder.txtInitialWord.text = ""
                }
            }
            // A null name becomes the text "null" through toString, and the name is rendered
            // through Html.fromHtml, so any markup in it is interpreted.
            val contactPayPerPayer = mAppContactListFiltered[position].name.toString()
            holder.txt_name.text = Html.fromHtml("" + contactPayPerPayer)
            holder.txt_mobile.text = mAppContactListFiltered[position].mobileNo
            // Company and email are shown only for non-null, non-empty values and set to GONE
            // otherwise, so a recycled row does not keep old text visible.
            if (mAppContactListFiltered[position].organisation != null) {
                if (!mAppContactListFiltered[position].organisation.equals("", ignoreCase = true)) {
                    holder.txtCompanyName.text = mAppContactListFiltered[position].organisation
                    holder.txtCompanyName.setVisibility(View.VISIBLE)
                } else {
                    holder.txtCompanyName.setVisibility(View.GONE)
                }
            } else {
                holder.txtCompanyName.setVisibility(View.GONE)
            }
            if (mAppContactListFiltered[position].email != null) {
                if (!mAppContactListFiltered[position].email.equals("", ignoreCase = true)) {
                    holder.txtEmailId.text = mAppContactListFiltered[position].email
                    holder.txtEmailId.setVisibility(View.VISIBLE)
                } else {
                    holder.txtEmailId.setVisibility(View.GONE)
                }
            } else {
                holder.txtEmailId.setVisibility(View.GONE)
            }
            try {
                // A non-empty parsed URI is loaded directly; a null path or empty URI falls back
                // to the log_profile drawable, and image errors are printed without undoing the
                // text already set.
                if (mAppContactListFiltered[index].profileImagePath != null) {
                    val myUri = Uri.parse(mAppContactListFiltered[index].profileImagePath)
                    if (myUri != null && myUri != Uri.EMPTY) {
                        holder.img_account_profile.setImageURI(myUri)
                    } else {
                        holder.img_account_profile.setImageResource(R.drawable.log_profile)
                    }
                } else {
                    holder.img_account_profile.setImageResource(R.drawable.log_profile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Both the share icon and the whole card report the same contact, picked by the position
        // captured at bind time; without a listener the tap does nothing.
        holder.ivShare.setOnClickListener {
            if (clickOnWhatsApp != null) {
                try {
                    clickOnWhatsApp!!.getOnClickEvent(mAppContactListFiltered[position])
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        holder.card_view.setOnClickListener {
            if (clickOnWhatsApp != null) {
                try {
                    clickOnWhatsApp!!.getOnClickEvent(mAppContactListFiltered[position])
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mAppContactListFiltered.size
    }

    /**
     * performFiltering builds the matching list on the filter's worker thread, and publishResults
     * installs it on the UI thread.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // An empty query returns the full list object itself, not a copy.
                val resultList = if (charString.isEmpty()) {
                    mAppContactList
                } else {
                    val filteredList = ArrayList<ContactDetails>()
                    // Matching is a lowercase prefix test in the default locale: for the query
                    // "al", "Alice" and "ALBERT" match, "Sally" does not, and null names never
                    // match.
                    for (row in mAppContactList) {
                        // keep contacts whose name starts with the query
                        if (row.name?.lowercase(Locale.getDefault())
                                        ?.startsWith(charString.lowercase(Locale.getDefault())) == true) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = resultList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Replaces the filtered list and reports it to the listener, then redraws every
                // row so each header is recomputed against its new neighbours.
                mAppContactListFiltered = filterResults.values as ArrayList<ContactDetails>
                try {
                    clickOnWhatsApp!!.getSearchList(mAppContactListFiltered)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * Parses date with the pattern yyyy-MM-dd hh:mm:ss aa and formats it back with the same
         * pattern; if parsing fails, the calendar keeps the current time, so the current moment is
         * returned in that format.
         */
        fun setDateformate(date: String?): String {
            val calendar: Calendar = Calendar.getInstance()
            val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa")
            try {
                val mDate: Date = sdf.parse(date)
                val timeInMilliseconds: Long = mDate.time
                calendar.setTimeInMillis(timeInMilliseconds)
            } catch (e: ParseException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val date_s = Date(calendar.getTimeInMillis())
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa")
            return simpleDateFormat.format(date_s)
        }
    }
}
