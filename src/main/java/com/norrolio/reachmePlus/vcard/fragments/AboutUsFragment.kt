/*
 * Shows the app's about text in a fragment hosted by HomeMainActivity and adjusts that activity's
 * toolbar when the view is created. The text is wrapped in a SpannableStringBuilder. Its tail
 * carries a clickable span that opens a web page through an ACTION_VIEW intent. Setting
 * LinkMovementMethod on the TextView is what lets taps reach that span.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.Fragment
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.ButterKnife

import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.R

class AboutUsFragment : Fragment() {
    var text =
        "The 'ReachMePlus' app is a simple but important app that enables you to share and exchange contact details with others in a smart and easy way. It also helps connecting with your customers instantly on WhatsApp and SMS. \n" +
                "\n" +
                "ReachMePlus is powered by Sample Softworks"
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_about_us, container, false)
        // Each cast below throws ClassCastException if the fragment is attached to any activity
        // other than HomeMainActivity.
        txtAboutUs = view.findViewById(R.id.txt)
        (activity as HomeMainActivity).visiblityGone()
        (activity as HomeMainActivity).setToolbar("About Us", true)
        (activity as HomeMainActivity).setToolBarExportMenu(false)
        ButterKnife.bind(this, view)
        // Needed so that the framework calls this fragment's options-menu callbacks, including
        // onPrepareOptionsMenu below.
        setHasOptionsMenu(true)
        val spanTxt = SpannableStringBuilder(text)
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample-softworks.example/"))
                startActivity(viewIntent)
            }

            // Calling super first applies the default link look; the two lines after it then force
            // the colour to blue and keep the underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
                ds.isUnderlineText = true
            }
        }
        // the link covers the company name at the end of the text
        spanTxt.setSpan(clickableSpan1, 248, spanTxt.length, 0)
        // Without this movement method the span is still drawn, but taps on it do nothing.
        txtAboutUs.movementMethod = LinkMovementMethod.getInstance()
        txtAboutUs.setText(spanTxt, TextView.BufferType.SPANNABLE)
        return view
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
    }

    lateinit var txtAboutUs: TextView



}
