/*
 * Binds a list of CRM search results to contact rows in a RecyclerView and groups them under a
 * letter header for each first-name initial. The header on each row appears only when the row's
 * first letter differs from the row before it, so the list is expected to be sorted by first name.
 * The same list feeds the fast scroller's bubble text. Row taps go to the hosting Context, which
 * must implement OnClickConatctListner. Name, email and company are passed through Html.fromHtml
 * before display.
 */
package com.norrolio.reachmePlus.vcard.Adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.norrolio.reachmePlus.vcard.Model.CRMSearchRes
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.recyclerview_index.RecyclerViewFastScroller

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

class CRMLogListAdapter(
    var context: Context,
    var crmContactArrayList: List<CRMSearchRes>
) : RecyclerView.Adapter<CRMLogListAdapter.MyViewHolder>(),
    RecyclerViewFastScroller.BubbleTextGetter {
    /**
     * Row-tap receiver. It is assigned in the init block by casting the constructor's context, so
     * it is never null after construction.
     */
    var listner: OnClickConatctListner
    var clickOnWhatsApp: LogListAdapter.ClickOnWhatsApp? = null

    /**
     * Supplies the fast-scroller bubble with the first character of the contact's first name, in
     * its stored case. For example, "maria" gives "m". It returns null for a position outside the
     * list or for a null or empty first name.
     */
    override fun getTextToShowInBubble(pos: Int): String? {
        if (pos < 0 || pos >= crmContactArrayList.size) return null
        var name: String? = null
        name =
            if (crmContactArrayList[pos].fname != null && (crmContactArrayList[pos].fname
                    ?: "").length >= 1
            ) crmContactArrayList[pos].fname?.substring(
                0,
                1
            ) else null
        return name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_crm_contact_view, parent, false)
        )
    }

    /**
     * Header visibility depends on the previous item, so this method only reads the list and never
     * changes it. Rows for one initial form a group only when the list is sorted.
     */
    override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
        val position = holder.adapterPosition
        // The initial-letter header is shown only on the first contact of each letter group
        when {
            // The first row always shows the header circle. A missing or empty first name shows a
            // blank letter instead.
            i == 0 -> {
                when {
                    crmContactArrayList[position].fname != null -> {
                        if ((crmContactArrayList[position].fname ?: "").isNotEmpty()) {
                            holder.txtInitialWord.text =
                                crmContactArrayList[position].fname?.get(0)?.toString()!!
                                    .uppercase(Locale.getDefault())
                        } else {
                            holder.txtInitialWord.text = ""
                        }
                    }
                    else -> {
                        holder.txtInitialWord.text = ""
                    }
                }
                holder.relvCircle.visibility = View.VISIBLE
                holder.card_view.visibility = View.VISIBLE
            }
            // This branch compares the first letter with the previous contact's first letter. For
            // example, previous "anna" and current "Alex" both uppercase to "A", so the header is
            // hidden. Previous "Bob" and current "Carl" differ, so "C" is shown.
            crmContactArrayList[position].fname != null && (crmContactArrayList[position].fname
                    ?: "").isNotEmpty() -> {
                when {
                    crmContactArrayList[position - 1].fname != null -> {
                        if ((crmContactArrayList[position - 1].fname ?: "").isNotEmpty()) {
                            val priviousFirstName =
                                crmContactArrayList[position - 1].fname!![0].toString()
                            val currentFirstName =
                                crmContactArrayList[position].fname!![0].toString()
                            if (priviousFirstName.uppercase(Locale.getDefault())
                                    .equals(currentFirstName.uppercase(Locale.getDefault()), ignoreCase = true)
                            ) {
                                holder.relvCircle.visibility = View.GONE
                                holder.card_view.visibility = View.VISIBLE
                            } else {
                                holder.txtInitialWord.text = currentFirstName.uppercase(Locale.getDefault())
                                holder.relvCircle.visibility = View.VISIBLE
                                holder.card_view.visibility = View.VISIBLE
                            }
                        } else {
                            holder.txtInitialWord.text = ""
                        }
                    }
                    else -> {
                        holder.txtInitialWord.text = ""
                    }
                }
            }
            else -> {
                holder.txtInitialWord.text = ""
            }
        }

        // A failure while filling the text fields is printed and the remaining fields are skipped.
        // The click listener below is still attached.
        try {

            // First and last name are joined with one space before HTML parsing.
            val contactNamee =
                crmContactArrayList[position].fname + " " + crmContactArrayList[position].lname

            // Html.fromHtml interprets markup and entities in the stored values, so "&amp;"
            // displays as "&".
            holder.txt_name.text = Html.fromHtml(contactNamee)

            // The email view is hidden for both a null and an empty value, so a recycled row never
            // shows the previous contact's email. The company field below follows the same rule.
            val email = crmContactArrayList[position].email
            if (email != null) {
                if ((email).isNotEmpty()) {
                    holder.txtEmail.visibility = View.VISIBLE
                    holder.txtEmail.text =
                        Html.fromHtml(email)
                } else {
                    holder.txtEmail.visibility = View.GONE
                }
            } else {
                holder.txtEmail.visibility = View.GONE
            }

            val org = crmContactArrayList[position].company
            if (org != null) {
                if ((org).isNotEmpty()) {
                    holder.txtOrg.visibility = View.VISIBLE
                    holder.txtOrg.text =
                        Html.fromHtml(org)
                } else {
                    holder.txtOrg.visibility = View.GONE
                }
            } else {
                holder.txtOrg.visibility = View.GONE
            }

            holder.txt_mobile.text =
                crmContactArrayList[position].mobile

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The lambda captures the position and item as they were at bind time, and passes both to
        // the Context listener.
        holder.card_view.setOnClickListener {
            listner.onContactCLick(position, crmContactArrayList[position])
        }
    }

    override fun getItemCount(): Int {
        return crmContactArrayList.size
    }

    /**
     * Implemented by the Context passed to the constructor. It receives the tapped row's position
     * and its data object.
     */
    interface OnClickConatctListner {
        fun onContactCLick(adapterPosition: Int, data: CRMSearchRes)
    }

    /**
     * Looks up each child view once per inflated row so that binding does not repeat findViewById.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img_account_profile: CircleImageView
        var txt_name: TextView
        var txtEmail: TextView
        var txtOrg: TextView
        var relvCircle: RelativeLayout
        var txt_mobile: TextView
        var txtInitialWord: TextView
        var card_view: CardView

        init {
            img_account_profile = itemView.findViewById(R.id.img_account_profile)
            txt_name = itemView.findViewById(R.id.txt_name)
            txtEmail = itemView.findViewById(R.id.txtEmailId)
            txtOrg = itemView.findViewById(R.id.txtCompanyName)
            relvCircle = itemView.findViewById(R.id.relvCircle)
            txt_mobile = itemView.findViewById(R.id.txt_mobile)
            txtInitialWord = itemView.findViewById(R.id.txtInitialWord)
            card_view = itemView.findViewById(R.id.card_view)
        }
    }

    /**
     * Throws ClassCastException at construction if the Context does not implement
     * OnClickConatctListner.
     */
    init {
        listner = context as OnClickConatctListner
    }
}
