/*
 * Shows phone contacts as clickable cards in a RecyclerView and opens a detail screen for the
 * tapped contact. The init block points mAppContactListFiltered at the constructor's list, and
 * both getItemCount and onBindViewHolder read only that field. Each bound card shows the
 * HTML-parsed name, the mobile number and at most one secondary line. Its click listener sends the
 * whole ContactDetails object on. getBitmap is a standalone helper that turns an image file into a
 * bitmap.
 */
package com.norrolio.reachmePlus.vcard.Adapter

import android.content.Context
import android.content.Intent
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

import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.fragments.ContactDetailPage

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileInputStream

class NewPhoneContactAdapter(
    var context: Context,
    var mAppContactList: List<ContactDetails>
) :
    RecyclerView.Adapter<NewPhoneContactAdapter.MyViewHolder>() {
    /**
     * The init block sets this to the same list passed to the constructor, not a copy, so changes
     * to that list show up here and its size is the item count.
     */
    private val mAppContactListFiltered: List<ContactDetails>
    /**
     * Decodes the file with 32-bit ARGB pixels and returns null on any failure, such as a null
     * path, a missing file or undecodable data, because every exception is caught and only
     * printed.
     */
    fun getBitmap(path: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val f = File(path)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            // use closes the stream whether decoding returns or throws.
            bitmap = FileInputStream(f).use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.app_contact_adapter, parent, false)
        return MyViewHolder(itemView)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_account_profile: CircleImageView
        var ivShare: ImageView
        var txt_name: TextView
        var txt_mobile: TextView
        var txtCompanyName: TextView
        var card_view: CardView
        var txtInitialWord: TextView
        var relvCircle: RelativeLayout

        init {
            img_account_profile = itemView.findViewById(R.id.img_account_profile)
            ivShare = itemView.findViewById(R.id.ivShare)
            txt_name = itemView.findViewById(R.id.txt_name)
            txt_mobile = itemView.findViewById(R.id.txt_mobile)
            txtCompanyName = itemView.findViewById(R.id.txtCompanyName)
            card_view = itemView.findViewById(R.id.card_view)
            txtInitialWord = itemView.findViewById(R.id.txtInitialWord)
            relvCircle = itemView.findViewById(R.id.relvCircle)
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position1: Int) {
        // Uses the holder's current adapter position rather than the argument. If the holder has
        // none (-1), the first list lookup throws and the catch below leaves the other views as
        // they were.
        val position = holder.adapterPosition
        try {

            // The circle layout is hidden on every bind, and nothing in this adapter makes it
            // visible again.
            holder.relvCircle.visibility = View.GONE

            val html = mAppContactListFiltered[position].name.toString()
            // The name is parsed as HTML, so tags render and entities like &amp; display as
            // symbols.
            val spa = Html.fromHtml(html)
            holder.txt_name.setText(spa)
            holder.txt_mobile.setText(mAppContactListFiltered[position].mobileNo)
            // Secondary line shows the designation, falling back to the e-mail
            if (mAppContactListFiltered[position].designation != null) {
                if (!mAppContactListFiltered[position].designation.equals(
                        "",
                        ignoreCase = true
                    )
                ) {
                    holder.txtCompanyName.setText(mAppContactListFiltered[position].designation)
                    holder.txtCompanyName.visibility = View.VISIBLE
                } else {
                    holder.txtCompanyName.visibility = View.GONE
                }
            } else if (mAppContactListFiltered[position].email != null) {
                if (!mAppContactListFiltered[position].email.equals("", ignoreCase = true)) {
                    holder.txtCompanyName.setText(mAppContactListFiltered[position].email)
                    holder.txtCompanyName.visibility = View.VISIBLE
                } else {
                    holder.txtCompanyName.visibility = View.GONE
                }
            } else {
                holder.txtCompanyName.visibility = View.GONE
            }
            // The listener captures the position from this bind, so a tap opens whichever contact
            // sat at that index when the row was bound.
            holder.card_view.setOnClickListener {
                val intent = Intent(context, ContactDetailPage::class.java)
                intent.putExtra("ContactData", mAppContactListFiltered[position])
                intent.putExtra("ContactFrom", "Phone")
                context.startActivity(intent)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return mAppContactListFiltered.size
    }

    init {
        mAppContactListFiltered = mAppContactList
    }
}
