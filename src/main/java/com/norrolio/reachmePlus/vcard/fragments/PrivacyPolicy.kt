/*
 * Shows the privacy policy page in a WebView, with a short text block below it. It hides the host
 * activity's other views and sets its toolbar title. The WebView client keeps every link inside
 * the WebView. The tail of the policy string is made into a tappable link that opens an email
 * chooser.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.Fragment
import android.content.ActivityNotFoundException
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
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import butterknife.ButterKnife
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.network.Hosts

class PrivacyPolicy : Fragment() {
    lateinit var webView: WebView
    var text:String = ""
    var privacy_policy_url: String = Hosts.url("https://vcard-app.example/privacy-policy.html")
    var builder: CustomTabsIntent.Builder =
        CustomTabsIntent.Builder()

    lateinit var  txtEmail: TextView




    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_privacy_policy, container, false)

        (activity as HomeMainActivity?)!!.visiblityGone()
        (activity as HomeMainActivity?)!!.setToolbar("Privacy Policy", true)
        (activity as HomeMainActivity?)!!.setToolBarExportMenu(false)
        // Required for the framework to call onPrepareOptionsMenu on this fragment.
        setHasOptionsMenu(true)

        ButterKnife.bind(this, root);
         txtEmail = root.findViewById<TextView>(R.id.text)
        webView  = root.findViewById<WebView>(R.id.web_view)
        // Without this client, links clicked on the page would be handed to an external browser
        // instead of loading here.
        webView!!.setWebViewClient(MyBrowser())
        text = resources.getString(R.string.privacy_policy)
        val spanTxt = SpannableStringBuilder(
            text
        )
        // The span draws its text blue and underlined. A tap builds a mailto intent with a preset
        // subject and an empty body, then offers it through a chooser.
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    val emailIntent = Intent(Intent.ACTION_SENDTO)
                    emailIntent.setType("text/plain")
                    emailIntent.setData(Uri.parse("mailto:emailid"))
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ReachMePlus Privacy Policy")
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."))
                } catch (e: ActivityNotFoundException) {  // no app can handle the intent
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.BLUE)
                ds.setUnderlineText(true)
            }
        }
        // The span covers a fixed offset up to the end of the text, so R.string.privacy_policy
        // must be longer than that offset or setSpan throws IndexOutOfBoundsException.
        spanTxt.setSpan(clickableSpan1, 845, spanTxt.length, 0)
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan.
        txtEmail.setMovementMethod(LinkMovementMethod.getInstance())


        txtEmail.setText(spanTxt, TextView.BufferType.SPANNABLE)

        webView!!.getSettings().setLoadsImagesAutomatically(true)
        // JavaScript is enabled for the loaded page and for any page reached from its links, since
        // MyBrowser loads them all in this same WebView.
        webView!!.getSettings().setJavaScriptEnabled(true)
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        webView!!.loadUrl(privacy_policy_url)
        return root
    }

    // Leaves the options menu unchanged.
    override fun onPrepareOptionsMenu(menu: Menu) {
    }

    private class MyBrowser : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            view.loadUrl(url)
            // Returning true after loading the URL in the view itself keeps navigation inside the
            // app.
            return true
        }
    }



}
