/*
 * Shows a list of ContactDetails in a RecyclerView, where each entry's itemType picks either a
 * header row showing an initial or a contact row with name, mobile, company, email and picture.
 * One working list, mAppContactListFiltered, drives the item count, view types, binding, bubble
 * text and removal. It starts as the very list passed in and is replaced whenever the filter
 * publishes results. Filtering keeps names that start with the query, ignoring case, then hands
 * the new list to App.setMAppContactListFiltered and to the ClickOnWhatsApp listener, which also
 * receives row taps. A listener must be set before a filter publishes, because publishResults
 * dereferences it with !!.
 */
package com.norrolio.reachmePlus.vcard.swipelogs

import android.content.Context
import android.net.Uri
import android.text.Html
import android.util.Log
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
import com.norrolio.reachmePlus.vcard.Utility.App
import com.norrolio.reachmePlus.vcard.recyclerview_index.RecyclerViewFastScroller

import de.hdodenhof.circleimageview.CircleImageView

import java.io.UnsupportedEncodingException
import java.util.Locale

class LogsAdapter(var context: Context, var mAppContactList: MutableList<ContactDetails>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    RecyclerViewFastScroller.BubbleTextGetter, Filterable {


    companion object {
        /**
         * Compared against ContactDetails.itemType; any other value gets the contact layout but no
         * binding.
         */
        const val ITEM_VIEW_TYPE_HEADER = 1
        const val ITEM_VIEW_TYPE_ITEM = 2

    }

    /**
     * Stays null until setWhatsAppClick; the row click handlers check for null and do nothing
     * without it.
     */
    var clickOnWhatsApp: ClickOnWhatsApp? = null
    /**
     * Assigned by reference in init, so until a filter publishes it is the same object as
     * mAppContactList, and removals through removeItem also shrink the source list.
     */
    private var mAppContactListFiltered: MutableList<ContactDetails>? = null

    init {
        mAppContactListFiltered = mAppContactList
        // App is given the same list reference, not a copy.
        App.setMAppContactListFiltered(mAppContactListFiltered)
    }

    fun setWhatsAppClick(clickOnWhatsApp: ClickOnWhatsApp) {
        this.clickOnWhatsApp = clickOnWhatsApp
    }

    /**
     * position must index the working list or removeAt throws. The working list is not null here,
     * since init sets it to the constructor list and publishResults only stores a non-null cast
     * result.
     */
    fun removeItem(position: Int) {
        if (mAppContactListFiltered != null) {
            val removedItem: ContactDetails =
                mAppContactListFiltered!!.removeAt(position)
        }
        notifyItemRemoved(position)
        // Rebinds from the removed slot to the end so the later rows refresh their stored
        // positions; e.g. removing index 2 from 5 rows calls notifyItemRangeChanged(2, 4).
        notifyItemRangeChanged(position, mAppContactListFiltered!!.size)
    }

    // First letter of the name, shown in the fast-scroll bubble
    override fun getTextToShowInBubble(pos: Int): String? {
        // Positions outside the working list give no bubble text.
        if (pos < 0 || pos >= mAppContactListFiltered!!.size) return null
        var name: String? = null
        // A name "Anna" gives "A"; a null or empty name leaves the result null.
        if (mAppContactListFiltered!![pos].name != null && mAppContactListFiltered!![pos].name!!.length >= 1) {
            name = mAppContactListFiltered!![pos].name!!.substring(0, 1)
        }

        return name
    }

    /**
     * Holds the contact row's views, looked up once per inflated row so binding does no lookups.
     */
    inner class ViewHolder : RecyclerView.ViewHolder {
        var img_account_profile: CircleImageView
        var txt_name: TextView
        var txt_mobile: TextView
        var txtEmailId: TextView
        var txtCompanyName: TextView
        var card_view: CardView
        var ivShare: ImageView

        constructor(itemView: View) : super(itemView) {
            img_account_profile = itemView.findViewById(R.id.img_account_profile)
            ivShare = itemView.findViewById(R.id.ivShare)
            txt_name = itemView.findViewById(R.id.txt_name)
            txt_mobile = itemView.findViewById(R.id.txt_mobile)
            txtCompanyName = itemView.findViewById(R.id.txtCompanyName)
            txtEmailId = itemView.findViewById(R.id.txtEmailId)
            card_view = itemView.findViewById(R.id.card_view)
        }

    }

    /**
     * Holds the header row's views: the initial text and its surrounding layout.
     */
    inner class HeaderViewHolder : RecyclerView.ViewHolder {
        lateinit var txtInitialWord: TextView
        var relvCircle: RelativeLayout

        constructor(itemView: View) : super(itemView) {

            txtInitialWord = itemView.findViewById(R.id.txtInitialWord)
            relvCircle = itemView.findViewById(R.id.relvCircle)


        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Unknown view types, including the 0 that getItemViewType returns for a null list, fall
        // back to the contact layout.
        return when (viewType) {
            ITEM_VIEW_TYPE_HEADER -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_header_mycontact, parent, false)
                return HeaderViewHolder(view)
            }

            ITEM_VIEW_TYPE_ITEM -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_footer_my_contact, parent, false)
                return ViewHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_footer_my_contact, parent, false)
                return ViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The branch uses the same itemType that getItemViewType returned, so each cast matches
        // the holder that onCreateViewHolder built.
        val innerList = mAppContactListFiltered!![position]
        if (innerList != null) {
            val momDataType: Int = innerList.itemType
            when (momDataType) {
                ITEM_VIEW_TYPE_HEADER -> {
                    try {
                        // The header shows the initial of the contact it stands before.
                        var dataList = mAppContactListFiltered!![position].name?.take(1) ?: ""
                        // The group name is only logged and never shown.
                        var cName = mAppContactListFiltered!![position].columnGroupName

                        if (cName != null)
                            Log.e("Groupname", cName)

                        (holder as HeaderViewHolder).txtInitialWord.setText(
                            dataList.uppercase(
                                Locale.getDefault()
                            )
                        )

                    } catch (e: java.lang.Exception) {
                    }
                }


                ITEM_VIEW_TYPE_ITEM -> {
                    try {
                        // The name goes through Html.fromHtml, so markup or entities inside a name
                        // are rendered rather than shown literally.
                        var contactValue = mAppContactListFiltered!![position].name ?: ""
                        (holder as ViewHolder).txt_name.setText(Html.fromHtml(contactValue));
                        (holder as ViewHolder).txt_mobile.setText(mAppContactListFiltered!![position].mobileNo);
                        // Company is shown only when non-null and non-empty; it is set to GONE
                        // otherwise because recycled holders may still show a previous contact's
                        // value.
                        if (mAppContactListFiltered!![position].organisation != null) {
                            if (!mAppContactListFiltered!![position].organisation.equals("")) {
                                (holder as ViewHolder).txtCompanyName.setText(mAppContactListFiltered!![position].organisation);
                                (holder as ViewHolder).txtCompanyName.visibility = View.VISIBLE

                            } else {
                                (holder as ViewHolder).txtCompanyName.visibility = View.GONE

                            }
                        } else {
                            (holder as ViewHolder).txtCompanyName.visibility = View.GONE

                        }

                        // Email uses the same show-or-hide rule as the company field.
                        if (mAppContactListFiltered!![position].email != null) {
                            if (!mAppContactListFiltered!![position].email.equals("")) {
                                (holder as ViewHolder).txtEmailId.setText(mAppContactListFiltered!![position].email);
                                (holder as ViewHolder).txtEmailId.visibility = View.VISIBLE

                            } else {
                                (holder as ViewHolder).txtEmailId.visibility = View.GONE

                            }
                        } else {
                            (holder as ViewHolder).txtEmailId.visibility = View.GONE
                        }

                        try {
                            // A null path, or one that parses to Uri.EMPTY, shows the default
                            // log_profile drawable; exceptions from parsing or loading the image
                            // are caught and ignored.
                            if (mAppContactListFiltered!![position].profileImagePath != null) {
                                val selectedImageUri =
                                    Uri.parse(mAppContactListFiltered!![position].profileImagePath);
                                if (selectedImageUri != null && selectedImageUri != Uri.EMPTY) {
                                    (holder as ViewHolder).img_account_profile.setImageURI(
                                        selectedImageUri
                                    );
                                } else {
                                    (holder as ViewHolder).img_account_profile.setImageResource(R.drawable.log_profile);

                                }
                            } else {
                                (holder as ViewHolder).img_account_profile.setImageResource(R.drawable.log_profile);

                            }
                        } catch (e: java.lang.Exception) {

                        }


                        (holder as ViewHolder).ivShare.setOnClickListener {
                            // Both the share icon and the whole card report the same contact
                            // through getOnClickEvent, using the position captured when the row
                            // was bound.
                            if (null != clickOnWhatsApp) {
                                try {
                                    clickOnWhatsApp!!.getOnClickEvent(mAppContactListFiltered!![position])
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        ( holder as ViewHolder).card_view.setOnClickListener {
                            if (null != clickOnWhatsApp) {
                                try {
                                    clickOnWhatsApp!!.getOnClickEvent(mAppContactListFiltered!![position])
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }
                            }
                        }

                    }catch (e: java.lang.Exception) {
                    }

                }
            }
        }

    }

    /**
     * Counts the working list, so after filtering only the matches are shown.
     */
    override fun getItemCount(): Int {
        return mAppContactListFiltered!!.size
    }

    /**
     * Returns the stored itemType; 0 is returned only when the working list is null.
     */
    override fun getItemViewType(position: Int): Int {
        if (mAppContactListFiltered != null) {
            val data: ContactDetails =
                mAppContactListFiltered!![position]
            if (data != null) {
                return data!!.itemType
            }
        }
        return 0
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                var charString: String = charSequence.toString()
                // An empty query restores the full source list itself, not a copy. Otherwise a
                // fresh list keeps prefix matches; e.g. "jo" keeps "John" and "joan" but not
                // "Ajo".
                val filteredResult: MutableList<ContactDetails> = if (charString.isEmpty()) {
                    mAppContactList
                } else {
                    val filteredList: MutableList<ContactDetails> =
                        java.util.ArrayList<ContactDetails>()
                    for (row in mAppContactList) {

                        // Every name must be non-null when the query is non-empty, or the !!
                        // throws.
                        if (row.name!!.lowercase(Locale.getDefault()).startsWith(charString.lowercase(Locale.getDefault()))) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filteredResult
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // Results with null values leave the current list untouched.
                if (filterResults.values == null) return
                mAppContactListFiltered = filterResults.values as ArrayList<ContactDetails>
                // refresh the list with filtered data
                try {
                    // App is updated before the listener and before the refresh, so both see the
                    // new list by the time the rows rebind.
                    App.setMAppContactListFiltered(mAppContactListFiltered)
                    clickOnWhatsApp!!.getSearchList(mAppContactListFiltered!!)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Callback set through setWhatsAppClick; row taps call getOnClickEvent and filtering calls
     * getSearchList, while getWhatsappClick is never called from this adapter.
     */
    interface ClickOnWhatsApp {
        @Throws(UnsupportedEncodingException::class)
        fun getWhatsappClick(mobileNo: String?)

        @Throws(UnsupportedEncodingException::class)
        fun getOnClickEvent(data: ContactDetails?)

        @Throws(UnsupportedEncodingException::class)
        fun getSearchList(dataList: List<ContactDetails>)
    }


}
