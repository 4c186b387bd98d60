/*
 * Shows a mutable list of ContactDetails as card rows and opens ContactDetailPage for the tapped
 * contact. Each row shows the name rendered as HTML, the country code and mobile number, the
 * organisation and a profile image. The list is shared with the caller, and removeItem changes it
 * in place and then notifies the RecyclerView. getBitmap decodes an image file from a path and is
 * separate from binding, which loads the profile image by URI.
 */
package com.norrolio.reachmePlus.vcard.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.fragments.ContactDetailPage

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileInputStream
import java.io.UnsupportedEncodingException

class SubAppContactAdapter(var context: Context, val mAppContactListFiltered: MutableList<ContactDetails>
) : RecyclerView.Adapter<SubAppContactAdapter.MyViewHolder>() {
    var clickOnContactDetailApp: ClickOnContactDetail? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.sub_app_contact_adapter, parent, false)

        return MyViewHolder(itemView)
    }

    /**
     * Decodes the file into an ARGB_8888 bitmap and closes the stream through use. Any exception,
     * such as a missing or unreadable file, is printed and yields null, and decodeStream itself
     * also returns null for data it cannot decode.
     */
    fun getBitmap(path: String): Bitmap? {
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
     * Removes the entry from the shared list before notifying. The range change from position
     * onward makes later rows rebind with their shifted positions. An out-of-range index throws
     * from removeAt before any notification is sent.
     */
    fun removeItem(position: Int) {
        mAppContactListFiltered.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, mAppContactListFiltered.size)
    }

    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        // Text fields and the click target use the holder's adapter position, while the image
        // lookup below indexes by i.
        val position = holder.adapterPosition
        try {
            val name =
                mAppContactListFiltered[position].name.toString()
            holder.txt_name.text = (Html.fromHtml(name))

            holder.txt_mobile.text =
                mAppContactListFiltered[position].country_code.toString() + " " + mAppContactListFiltered[position].mobileNo.toString()
            // The company line is shown only when organisation is non-null and not empty. The
            // ignore-case comparison with "" matches only the empty string, so a value of only
            // spaces is still shown.
            if (mAppContactListFiltered[position].organisation != null) {
                if (!mAppContactListFiltered[position].organisation.equals(
                        "",
                        true
                    )
                ) {
                    holder.txtCompanyName.text = (
                            mAppContactListFiltered[position].organisation.toString())
                    holder.txtCompanyName.visibility = View.VISIBLE
                } else {
                    holder.txtCompanyName.visibility = View.GONE
                }
            } else {
                holder.txtCompanyName.visibility = View.GONE
            }

            if (mAppContactListFiltered[position].email != null) {
                if (!mAppContactListFiltered[position].email.equals(
                        "",
                        true
                    )
                ) {
                    holder.txtEmail.text = (
                            mAppContactListFiltered[position].email.toString())
                    holder.txtEmail.visibility = View.GONE
                } else {
                    holder.txtEmail.visibility = View.GONE
                }
            } else {
                holder.txtEmail.visibility = View.GONE
            }

            try {
                // A null path, or a parse that gives Uri.EMPTY, falls back to the log_profile
                // drawable. Errors here have their own catch, so the text fields already set on
                // this row stay as they are.
                if (mAppContactListFiltered[i].profileImagePath != null) {
                    val imageUri = Uri.parse(mAppContactListFiltered[i].profileImagePath)
                    if (imageUri != null && imageUri != Uri.EMPTY) {
                        holder.img_account_profile.setImageURI(imageUri)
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


        // The listener captures position at bind time and starts the detail page with the contact
        // under "ContactData" and "App" under "ContactFrom".
        holder.card_view.setOnClickListener {
            val intent = Intent(
                context,
                ContactDetailPage::class.java
            )
            intent.putExtra("ContactData", mAppContactListFiltered[position])
            intent.putExtra("ContactFrom","App")
            context.startActivity(intent)

        }
    }


    /**
     * Callback that receives a tapped contact; implementations may throw
     * UnsupportedEncodingException.
     */
    interface ClickOnContactDetail {
        @Throws(UnsupportedEncodingException::class)
        fun getContactClick(data: ContactDetails)
    }


    override fun getItemCount(): Int {
        return mAppContactListFiltered.size
    }

    /**
     * Each view is looked up once when the holder is created, so binding only sets values. A
     * missing id or a different view type makes the cast throw at creation.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_account_profile: CircleImageView
        var ivShare: ImageView
        var txt_name: TextView
        var txt_mobile: TextView
        var txtCompanyName: TextView
        var card_view: CardView
        var txtEmail: TextView

        init {
            img_account_profile = itemView.findViewById<View>(R.id.img_account_profile) as CircleImageView
            ivShare = itemView.findViewById<View>(R.id.ivShare) as ImageView
            txt_name = itemView.findViewById(R.id.txt_name) as TextView
            txt_mobile = itemView.findViewById(R.id.txt_mobile) as TextView
            txtCompanyName = itemView.findViewById(R.id.txtCompanyName) as TextView
            card_view = itemView.findViewById(R.id.card_view) as CardView
            txtEmail = itemView.findViewById(R.id.txtEmail) as TextView
        }
    }

}
