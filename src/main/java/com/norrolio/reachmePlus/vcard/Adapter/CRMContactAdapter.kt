/*
 * Lists CRM search results (CRMSearchRes.MValue) as cards showing a name, a mobile number and a
 * secondary line. Binding hides the circle view, renders the first and last name through HTML
 * parsing, and uses the company, or else the email address, as the secondary text. When neither
 * gives text, the secondary line is hidden. A tap on a card passes that entry to the
 * ClickPhoneContact listener if one is set. getBitmap separately decodes an image file into an
 * ARGB_8888 bitmap and returns null on failure.
 */
package com.norrolio.reachmePlus.vcard.Adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norrolio.reachmePlus.vcard.Model.CRMSearchRes
import com.norrolio.reachmePlus.vcard.R
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileInputStream
import java.io.UnsupportedEncodingException

class CRMContactAdapter(var context: Context, var mAppContactList: List<CRMSearchRes.MValue>, var strFirstName: String, var strLastName: String, var strDesignation: String) : RecyclerView.Adapter<CRMContactAdapter.MyViewHolder>() {

    /**
     * Starts as the same list object as mAppContactList; binding and item counting read only this
     * one.
     */
    var mAppContactListFiltered: List<CRMSearchRes.MValue> = mAppContactList
    var clickOnPhoneContact: ClickPhoneContact? = null

    /**
     * Declared as a member extension, so it can be called only where a CRMContactAdapter is the
     * dispatch receiver, such as inside this class; outside callers can assign clickOnPhoneContact
     * directly to the same effect.
     */
    fun CRMContactAdapter.setClickOnPhoneContact(clickOnPhoneContact: ClickPhoneContact?) {
        this.clickOnPhoneContact = clickOnPhoneContact
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_account_profile: CircleImageView = itemView.findViewById(R.id.img_account_profile)
        var ivShare: ImageView = itemView.findViewById(R.id.ivShare)
        var txt_name: TextView = itemView.findViewById(R.id.txt_name)
        var txt_mobile: TextView = itemView.findViewById(R.id.txt_mobile)
        var txtCompanyName: TextView = itemView.findViewById(R.id.txtCompanyName)
        var card_view: CardView = itemView.findViewById(R.id.card_view)
        var txtInitialWord: TextView = itemView.findViewById(R.id.txtInitialWord)
        var relvCircle: RelativeLayout = itemView.findViewById(R.id.relvCircle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.app_contact_adapter, parent, false)
        return MyViewHolder(itemView)
    }

    fun getBitmap(path: String): Bitmap? {
        var bitmap: Bitmap?
        try {
            val f = File(path)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            // use closes the stream even if decoding throws; decodeStream returns null for
            // undecodable data, and the catch turns errors such as a missing file into null too.
            bitmap = FileInputStream(f).use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            e.printStackTrace()
            bitmap = null
        }
        return bitmap
    }

    override fun onBindViewHolder(holder: MyViewHolder, index: Int) {
        // Every list lookup in this bind, including the click handler below, uses this adapter
        // position.
        val position = holder.adapterPosition

        try {
            holder.relvCircle.visibility = View.GONE

            val name = mAppContactListFiltered[position].firstname + " " + mAppContactListFiltered[position].lastname

            // The name is parsed as HTML, so entities such as &amp; display as &.
            holder.txt_name.text = Html.fromHtml(name)
            holder.txt_mobile.text = mAppContactListFiltered[position].mobilephone

            if (mAppContactListFiltered[position].company != null) {
                if (!mAppContactListFiltered[position].company.equals("", true)) {
                    holder.txtCompanyName.text = mAppContactListFiltered[position].company
                    holder.txtCompanyName.visibility = View.VISIBLE
                } else {
                    holder.txtCompanyName.visibility = View.GONE
                }
            } else if (mAppContactListFiltered[position].emailaddress != null) {
                if (!mAppContactListFiltered[position].emailaddress.equals("", true)) {
                    holder.txtCompanyName.text = mAppContactListFiltered[position].emailaddress
                    holder.txtCompanyName.visibility = View.VISIBLE
                } else {
                    holder.txtCompanyName.visibility = View.GONE
                }
            } else {
                holder.txtCompanyName.visibility = View.GONE
            }

            // The click reads the list at tap time using the position captured at bind, so a list
            // swapped after binding is read at that old position.
            holder.card_view.setOnClickListener { view ->
                if (clickOnPhoneContact != null) {
                    try {
                        clickOnPhoneContact!!.getOnClickEvent(mAppContactListFiltered[position])
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            // A failure anywhere in the bind is only logged, and the row keeps whatever views were
            // already set.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return mAppContactListFiltered.size
    }

    /**
     * Listener for a tapped CRM card; implementations may throw UnsupportedEncodingException,
     * which the click handler catches and logs.
     */
    interface ClickPhoneContact {
        @Throws(UnsupportedEncodingException::class)
        fun getOnClickEvent(data: CRMSearchRes.MValue)
    }
}
