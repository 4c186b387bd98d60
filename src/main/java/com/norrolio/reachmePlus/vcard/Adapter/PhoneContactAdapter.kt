/*
 * Binds a list of contact records to RecyclerView rows, each showing name, mobile number, optional
 * company and email, a profile image, and a letter header that appears only where a row's first
 * letter differs from the row above. A Filter narrows the full list to names starting with a typed
 * prefix. It stores the result as the list that rows, the item count and the fast-scroll bubble
 * all read, reports it to the registered listener, and redraws. The same listener receives taps on
 * a row's card or share icon. publishResults dereferences the listener with !!, so it must be
 * registered before any filter runs.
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
import java.util.ArrayList

/**
 * Adapter that also supplies fast-scroller bubble text and search filtering, keeping a full list
 * and a filtered list side by side.
 */
class PhoneContactAdapter(context: Context, contactList: List<ContactDetails>) : RecyclerView.Adapter<PhoneContactAdapter.MyViewHolder>(),
        RecyclerViewFastScroller.BubbleTextGetter, Filterable{


    var context: Context
    /**
     * Full source list; every filter pass starts from this one, so earlier searches never narrow
     * later ones.
     */
    var mAppContactList: List<ContactDetails>
    /**
     * List currently displayed; it starts as the same reference as the full list and is replaced
     * on each filter publish.
     */
    private var mAppContactListFiltered: List<ContactDetails>

    init {
        this.context = context
        this.mAppContactList = contactList
        this.mAppContactListFiltered = this.mAppContactList

    }



    /**
     * Returns the first character of the name at this filtered position, case kept as stored, e.g.
     * "maria" gives "m". Returns null when the position is out of range or the name is null or
     * empty.
     */
    override fun getTextToShowInBubble(position: Int): String? {
        if (position >= 0 && position < mAppContactListFiltered.size) {
            return if (mAppContactListFiltered[position].name != null && mAppContactListFiltered[position].name!!.length >= 1) {

                mAppContactListFiltered[position].name!!.substring(0, 1)

            } else {
                null
            }
        } else
            return null
    }




    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): MyViewHolder {
        var v: View?  = null
            v =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.phone_row_recent_activity, viewGroup, false)

        return MyViewHolder(v!!)

    }

    /**
     * Decodes the file at path into an ARGB_8888 bitmap, closing the stream through use. Any
     * exception, including the one File throws for a null path, is printed and null is returned.
     */
    fun getBitmap(path: String?): Bitmap? {


        var bitmap: Bitmap? = null
        try {
            val f= File(path)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            bitmap = FileInputStream(f).use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return bitmap
    }



    /**
     * Row data is read at holder.adapterPosition, while position1 is used only for the first-row
     * check and the profile image.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position1: Int) {
        var position = holder.adapterPosition

        try {

            // The first row always shows its header, holding the uppercased initial or blank text
            // when the name is null or empty.
            if (position1 == 0) {
                if (mAppContactListFiltered.get(position).name != null) {
                    if (!mAppContactListFiltered[position].name!!.isEmpty()) {
                        val letter = mAppContactListFiltered[position].name!![0].toString()
                        holder.txtInitialWord.text = letter.uppercase()
                    } else {
                        holder.txtInitialWord.text = ""
                    }
                } else {
                    holder.txtInitialWord.text = ""
                }
                holder.relvCircle.visibility = View.VISIBLE
                holder.card_view.visibility = View.VISIBLE
            } else {

                // Later rows compare their initial with the previous row's. If either name is null
                // or empty, the header is cleared and hidden.
                if (mAppContactListFiltered.get(position).name != null && !mAppContactListFiltered.get(
                                position).name!!.isEmpty()
                        && mAppContactListFiltered.get(position - 1).name != null &&
                        !mAppContactListFiltered.get(position - 1).name!!.isEmpty()
                ) {
                    val priviouesFirstName = mAppContactListFiltered.get(position - 1).name!![0].toString()
                    val currentFirstName = mAppContactListFiltered[position].name!![0].toString()

                    // Example: "anna" after "Adam" hides the header, while "Ben" after "Adam"
                    // shows "B".
                    if (priviouesFirstName.uppercase().equals(currentFirstName.uppercase(), ignoreCase = true)) {
                        holder.relvCircle.visibility = View.GONE
                        holder.card_view.visibility = View.VISIBLE
                    } else {
                        holder.txtInitialWord.text = currentFirstName.uppercase()
                        holder.relvCircle.visibility = View.VISIBLE
                        holder.card_view.visibility = View.VISIBLE
                    }
                } else {
                    // Header text and visibility are set on every path because holders are
                    // recycled and would otherwise keep the previous row's header.
                    holder.txtInitialWord.text = ""
                    holder.relvCircle.visibility = View.GONE
                }
            }

            val name = mAppContactListFiltered.get(position).name.toString()
            // The name goes through Html.fromHtml, so markup inside it is rendered rather than
            // shown as text.
            holder.txt_name.text = Html.fromHtml(name)
            holder.txt_mobile.text = mAppContactListFiltered.get(position).mobileNo

            // Company is shown only when it is non-null and non-empty, and is hidden explicitly
            // otherwise so a recycled row does not show an old company.
            if(mAppContactListFiltered.get(position).organisation!=null)
            {
                if(!mAppContactListFiltered.get(position).organisation!!.equals(""))
                {
                    holder.txtCompanyName.text=mAppContactListFiltered.get(position).organisation
                    holder.txtCompanyName.visibility=View.VISIBLE
                }
                else
                {
                    holder.txtCompanyName.visibility=View.GONE
                }
            }
            else
            {
                holder.txtCompanyName.visibility=View.GONE
            }

            // Email follows the same show-or-hide rule as company.
            if(mAppContactListFiltered.get(position).email!=null)
            {
                if(!mAppContactListFiltered.get(position).email!!.equals(""))
                {
                    holder.txtEmailId.text=mAppContactListFiltered.get(position).email
                    holder.txtEmailId.visibility=View.VISIBLE
                }
                else
                {
                    holder.txtEmailId.visibility=View.GONE
                }
            }
            else
            {
                holder.txtEmailId.visibility=View.GONE
            }

            // The inner try prints image failures on their own. Null paths and paths that parse to
            // Uri.EMPTY fall back to the default profile drawable.
            try
            {
                if(mAppContactListFiltered.get(position1).profileImagePath!=null)
                {
                    val uri= Uri.parse(mAppContactListFiltered.get(position1).profileImagePath)
                    if (uri != null && uri != Uri.EMPTY) {
                        holder.img_account_profile.setImageURI(uri)
                    }
                    else
                    {
                        holder.img_account_profile.setImageResource(R.drawable.log_profile)
                    }
                }
                else
                {
                    holder.img_account_profile.setImageResource(R.drawable.log_profile)
                }
            }
            catch (e:Exception){e.printStackTrace()}

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The listener lambda captures position at bind time and passes the filtered-list contact.
        // Nothing happens if no listener is set.
        holder.ivShare.setOnClickListener {
            if (clickOnPhoneContact != null) {
                try {
                    clickOnPhoneContact!!.getOnClickEvent(
                        mAppContactListFiltered.get(position))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        // A tap on the card sends the same callback as the share icon.
        holder.card_view.setOnClickListener {
            if (clickOnPhoneContact != null) {
                try {
                    clickOnPhoneContact!!.getOnClickEvent(
                        mAppContactListFiltered.get(position))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The count follows the filtered list, so the rows shown shrink with the search.
     */
    override fun getItemCount(): Int {
        return mAppContactListFiltered.size
    }


    /**
     * Each call builds a new Filter that reads the full list and writes back into the filtered
     * list.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query yields the full list itself. Otherwise the match is a
             * case-insensitive prefix test on the name: "jo" matches "John" and "Joanna" but not
             * "Ajo".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filteredResult = if (charString.isEmpty()) {
                    mAppContactList
                } else {
                    val filteredList: MutableList<ContactDetails> = ArrayList<ContactDetails>()
                    for (row in mAppContactList) {
                        // A row with a null name never matches a non-empty query.
                        if (row.name?.lowercase()
                                ?.startsWith(charString.lowercase()) == true
                        ) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filteredResult
                return filterResults
            }

            /**
             * Swaps in the new list, hands it to the listener, then redraws every row, since
             * positions and headers may all have shifted.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                mAppContactListFiltered = filterResults.values as ArrayList<ContactDetails>
                try {
                    clickOnPhoneContact!!.getSearchList(mAppContactListFiltered)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                notifyDataSetChanged()
            }
        }
    }


    /**
     * Receives contact taps and search results; it is null until set.
     */
    var clickOnPhoneContact: ClickPhoneContact? = null

    /**
     * Callbacks declare UnsupportedEncodingException, which the adapter catches and prints at each
     * call.
     */
    interface ClickPhoneContact {
        @Throws(UnsupportedEncodingException::class)
        fun getOnClickEvent(modal: ContactDetails)
        @Throws(UnsupportedEncodingException::class)
        fun getSearchList(list: List<ContactDetails>)
    }

    /**
     * Member extension that assigns the listener property.
     */
    fun PhoneContactAdapter.setClickOnPhoneContact(clickOnPhoneContact: ClickPhoneContact?) {
        this.clickOnPhoneContact = clickOnPhoneContact

    }
    /**
     * Looks up each row view by id once, when the holder is created, so binding reuses the cached
     * references.
     */
    inner class MyViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img_account_profile: CircleImageView
        var ivShare : ImageView
        var txt_name: TextView
        var txt_mobile: TextView
        var card_view: CardView
        var txtCompanyName:TextView
        var txtEmailId:TextView
        var txtInitialWord:TextView
        var relvCircle:RelativeLayout

        init {
            img_account_profile=itemView.findViewById(R.id.img_account_profile)
            ivShare=itemView.findViewById(R.id.ivShare)
            txt_name=itemView.findViewById(R.id.txt_name)
            txt_mobile=itemView.findViewById(R.id.txt_mobile)
            card_view=itemView.findViewById(R.id.card_view)
            txtCompanyName=itemView.findViewById(R.id.txtCompanyName)
            txtEmailId=itemView.findViewById(R.id.txtEmailId)
            txtInitialWord=itemView.findViewById(R.id.txtInitialWord)
            relvCircle=itemView.findViewById(R.id.relvCircle)

        }
    }
}
