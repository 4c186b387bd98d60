/*
 * Drives the CRM connection and the CRM jobs through the app's own screens under Robolectric. It
 * then checks the results in the stored preferences, the app's contact table and the CRM's Web
 * API. The connect helpers open the drawer screen, fill the account popup and follow the sign-in
 * page's redirect by hand. They finish when the login flag in the preferences reads "true". Those
 * preferences are the state the tests share: the token, refresh token, expiry and CRM URL stored
 * by connect are what every later search, push and inCrm call reads. So connect comes first, and a
 * test that alters one of those values does so after connect, before the call it means to affect.
 */
package com.norrolio.reachmePlus.vcard

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.norrolio.reachmePlus.vcard.Activities.AddContactActivity
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Activities.NewMobileEntryActivity
import com.norrolio.reachmePlus.vcard.Activities.SearchFromCRMActivity
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Tab.MyContactsTab
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.fragments.CRMContactFragment
import com.norrolio.reachmePlus.vcard.fragments.CRMcontactDetailPage
import com.norrolio.reachmePlus.vcard.fragments.CardInfoFragment
import com.norrolio.reachmePlus.vcard.fragments.ConnectToCRMFragment
import com.norrolio.reachmePlus.vcard.fragments.ContactDetailPage
import com.norrolio.reachmePlus.vcard.fragments.LogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Enterprise Connect and the CRM jobs, against the replacement backend, sign-in and CRM. */
@RunWith(RobolectricTestRunner::class)
class CrmJobsTest : AppHost() {

    /**
     * Reads a preference through the key held in the given string resource, passing "" as the
     * fallback argument; the disconnect and token assertions compare against that same "".
     */
    fun pref(id: Int) = MyUtils.getPref(app, app.getString(id), "")


    /**
     * Hands the menu item straight to the activity's drawer handler, as a tap on the drawer would,
     * without opening the drawer itself.
     */
    fun drawer(home: HomeMainActivity, item: Int) =
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))

    fun openEnterpriseConnect(home: HomeMainActivity): ConnectToCRMFragment {
        drawer(home, R.id.nav_enterprise_connect)
        // The connect screen is looked up in the framework fragmentManager, not the support one;
        // the safe cast yields null while the previous fragment still fills the container.
        return waitFor { home.fragmentManager.findFragmentById(R.id.framelayout_home) as? ConnectToCRMFragment }
    }

    /** Types the CRM account into the connect popup and sends it. */
    fun enterAccount(screen: ConnectToCRMFragment, account: String, password: String) {
        // This linConnect is the fragment's own button and opens the popup; the popup has a button
        // with the same id, which the last line presses to send the account.
        screen.view!!.findViewById<View>(R.id.linConnect).performClick()
        // The latest dialog is the popup the click just opened, so the click has to come first.
        val popup: Dialog = ShadowDialog.getLatestDialog()
        popup.findViewById<EditText>(R.id.edtAccountId).setText(account)
        popup.findViewById<EditText>(R.id.edtSecrete).setText(password)
        popup.findViewById<View>(R.id.linConnect).performClick()
    }

    /** The sign-in page as the WebView meets it: the page redirects to the app's callback with a code. */
    fun passSignInPage(screen: ConnectToCRMFragment) {
        val web = screen.view!!.findViewById<WebView>(R.id.web_view)
        // The lambda yields null until the WebView has been asked to load a page.
        val page = waitFor { shadowOf(web).lastLoadedUrl }
        val http = URL(page).openConnection() as HttpURLConnection
        // Redirects are turned off so the Location header, the app's callback URL carrying the
        // code, can be read instead of followed.
        http.instanceFollowRedirects = false
        val redirect = http.getHeaderField("Location")
        http.disconnect()
        // The callback URL goes to the fragment's own WebViewClient, as if the WebView were
        // navigating to it, so the app's URL handling meets the redirect.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect)
    }

    /** Signs in to the app and connects it to the demo CRM account, as a person does. */
    fun connect(home: HomeMainActivity = signedInHome()): HomeMainActivity {
        val screen = openEnterpriseConnect(home)
        enterAccount(screen, "demo-account", "Crm@1234")
        passSignInPage(screen)
        // Waits on the isLoggedIn preference rather than on the screen, since the tests that
        // follow read the stored preferences.
        waitFor { pref(R.string.sharedpreference_isLoggedIn).takeIf { it == "true" } }
        return home
    }

    @Test
    fun enterpriseConnectStoresTheCrmTokensAndDisconnectClearsThem() {
        val home = connect()
        // Right after connect, the fragment that did the connecting is still in the container.
        val screen = home.fragmentManager.findFragmentById(R.id.framelayout_home) as ConnectToCRMFragment
        val connectedTo = screen.view!!.findViewById<TextView>(R.id.txtConnectTo)
        snap(home, "crm-01-connected")
        assertEquals("demo-account", connectedTo.text.toString())
        // bottom_layout is the connected view; top_layout is the view shown when not connected, as
        // the wrong-password test also checks.
        assertEquals(View.VISIBLE, screen.view!!.findViewById<View>(R.id.bottom_layout).visibility)
        assertNotEquals("", pref(R.string.sharedpreference_token))
        assertNotEquals("", pref(R.string.sharedpreference_refresh_token))
        assertEquals("true", pref(R.string.sharedpreference_isLoggedIn))

        screen.view!!.findViewById<View>(R.id.linDisConnect).performClick()
        // Disconnect puts a new ConnectToCRMFragment in the container. The identity check skips
        // the old instance, and view != null skips a new one that is not laid out yet.
        val after = waitFor { (home.fragmentManager.findFragmentById(R.id.framelayout_home) as? ConnectToCRMFragment)?.takeIf { it !== screen && it.view != null } }
        assertEquals(View.VISIBLE, after.view!!.findViewById<View>(R.id.top_layout).visibility)
        assertEquals("false", pref(R.string.sharedpreference_isLoggedIn))
        assertEquals("", pref(R.string.sharedpreference_token))
        // After disconnect the token and the CRM URL read back as "", the fallback pref() passes.
        assertEquals("", pref(R.string.sharedpreference_crmUrl))
    }

    @Test
    fun aWrongCrmPasswordShowsTheServersMessage() {
        val screen = openEnterpriseConnect(signedInHome())
        enterAccount(screen, "demo-account", "wrong")
        assertEquals("Invalid Account credentials", waitFor { ShadowToast.getTextOfLatestToast() })
        assertEquals(View.VISIBLE, screen.view!!.findViewById<View>(R.id.top_layout).visibility)
        // "false" is passed as the fallback here, so an unset flag also counts as not logged in.
        assertEquals("false", MyUtils.getPref(app, app.getString(R.string.sharedpreference_isLoggedIn), "false"))
    }

    fun openMyContacts(home: HomeMainActivity): MyContactsTab {
        drawer(home, R.id.nav_log)
        // My contacts is a support fragment found by tag; requiring its view means its tab layout
        // exists before a tab is picked.
        return waitFor { (home.supportFragmentManager.findFragmentByTag("MyContactsTab") as MyContactsTab?)?.takeIf { it.view != null } }
    }

    /** The CRM tab of My contacts. */
    fun openCrmContacts(home: HomeMainActivity): CRMContactFragment {
        val tabs = openMyContacts(home)
        // Tab index 2 is the CRM tab; it exists only after connect, since the tab count is 2
        // before connecting.
        waitFor { tabs.tabLayout?.getTabAt(2) }.select()
        // The CRM list is a child fragment of the tabs fragment, so it is found in the tabs'
        // childFragmentManager.
        return waitFor { tabs.childFragmentManager.fragments.firstOrNull { it is CRMContactFragment && it.view != null } as CRMContactFragment? }
    }

    /** The names a list shows, top to bottom, once its new rows are laid out. */
    fun names(list: RecyclerView, before: RecyclerView.Adapter<*>?): List<String> {
        // A search sets a new adapter on the list, so the wait passes only once the adapter
        // differs from the one captured before the search. Stale rows are never read.
        val adapter = waitFor { list.adapter?.takeIf { it !== before } }
        // Every position must have a bound row: if any view holder is missing, the labelled return
        // makes the lambda yield null, so the names are read only once all rows are laid out.
        return waitFor {
            (0 until adapter.itemCount).map { i ->
                list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(R.id.txt_name)?.text?.toString() ?: return@waitFor null
            }
        }
    }

    fun searchCrm(crm: CRMContactFragment, first: String = "", last: String = "", company: String = ""): List<String> {
        val screen = crm.requireView()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_log)
        // Captured before the click so names() can tell the new result's adapter from the old one.
        val before = list.adapter
        // All three fields are set, blanks included, because the same fragment is reused across
        // searches and a field left from the previous search would narrow the next one.
        screen.findViewById<EditText>(R.id.edt_firstName).setText(first)
        screen.findViewById<EditText>(R.id.edt_lastName).setText(last)
        screen.findViewById<EditText>(R.id.edt_CompanyName).setText(company)
        screen.findViewById<View>(R.id.btnSearchCRM).performClick()
        return names(list, before)
    }

    /** What the CRM holds now (its Web API, with the app's token). */
    fun inCrm(firstName: String): String {
        // The OData filter is appended straight to the stored CRM URL, so that URL must end with
        // '/'; the '$' is escaped to stop Kotlin string templating.
        val http = URL(pref(R.string.sharedpreference_crmUrl) + "api/data/v9.2/contacts?\$filter=startswith(firstname,'$firstName')")
            .openConnection() as HttpURLConnection
        // The stored token goes into the Authorization header exactly as saved.
        http.setRequestProperty("Authorization", pref(R.string.sharedpreference_token))
        // The raw JSON body is returned; callers look for "key": "value" substrings, so they
        // depend on the server's spacing.
        return http.inputStream.bufferedReader().readText()
    }

    /**
     * Asserts that performClick returned true, i.e. a click listener was set, so a tap on a view
     * with no handler fails the test.
     */
    fun click(view: View?) = assertTrue(view!!.performClick())

    /** Presses OK on the question on screen; the dialog hands the press on through the main looper. */
    fun ok(): AlertDialog {
        val question = ShadowAlertDialog.getLatestAlertDialog()
        click(question.getButton(DialogInterface.BUTTON_POSITIVE))
        // Idling the main looper runs the work the button posted, so the dialog's effect has
        // happened before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The dialog is returned so a caller can check it, as the scanned-card test does with its
        // title.
        return question
    }

    @Test
    fun anExpiredCrmTokenIsRefreshedBeforeTheSearch() {
        val home = connect()
        val oldRefresh = pref(R.string.sharedpreference_refresh_token)
        // The expiry is kept in seconds; setting it 60 seconds in the past makes the stored token
        // count as expired before the search.
        MyUtils.savePref(app, app.getString(R.string.sharedpreference_expiry_time), (System.currentTimeMillis() / 1000 - 60).toString())
        assertEquals(listOf("Anita Rao"), searchCrm(openCrmContacts(home), first = "Ani"))
        assertNotEquals(oldRefresh, pref(R.string.sharedpreference_refresh_token))
        // A refreshed expiry must lie more than 3000 seconds past now.
        assertTrue(pref(R.string.sharedpreference_expiry_time).toLong() > System.currentTimeMillis() / 1000 + 3000)
    }

    @Test
    fun crmContactsAreFoundByNameAndCompanyListedAToZAndSavedToTheApp() {
        val home = signedInHome()
        assertEquals("no CRM tab before connecting", 2, openMyContacts(home).tabLayout!!.tabCount)
        connect(home)
        val crm = openCrmContacts(home)
        // A lowercase "jo" matches both contacts. They are listed A to Z: the two names share
        // their first four letters, and at the fifth letter 'a' sorts before 'n'.
        assertEquals(listOf("Johanna Schmidt", "John Miller"), searchCrm(crm, first = "jo"))
        // First name, last name and company together narrow the result to one contact.
        assertEquals(listOf("John Miller"), searchCrm(crm, first = "Jo", last = "Mil", company = "Miller"))
        snap(home, "crm-02-crm-contacts")

        // Position 0 is the single row the narrowed search left in the list.
        click(crm.requireView().findViewById<RecyclerView>(R.id.recycler_log).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.card_view))
        val opened = waitFor { shadowOf(home).nextStartedActivity }
        // The activity is not started by itself, so the captured intent is launched by hand into
        // the detail page.
        val detail = start(CRMcontactDetailPage::class.java, opened).get()
        assertEquals("John Miller", detail.findViewById<TextView>(R.id.txt_name).text.toString())
        click(detail.findViewById(R.id.save_cardview))
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // The detail page's result is handed back to home by hand; what home starts next is taken
        // up by follow().
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).resultIntent)

        val add = follow(home, AddContactActivity::class.java)
        assertEquals("John", add.findViewById<EditText>(R.id.edt_personname).text.toString())
        click(add.findViewById(R.id.layout_save))
        ok()
        // The saved contact is found by its mobile number, and its group must be "CRM Contacts".
        DatabaseHelper(app).readableDatabase.rawQuery("SELECT name, groupName FROM contact_details WHERE mobileNo = ?", arrayOf("2125550147")).use {
            assertTrue(it.moveToFirst())
            assertEquals("John Miller", it.getString(0))
            assertEquals("CRM Contacts", it.getString(1))
        }
    }

    @Test
    fun aTokenTheCrmRefusesShowsTheNotAMemberMessage() {
        val home = connect()
        // Swaps in a token the CRM refuses, after connect has stored a good one.
        MyUtils.savePref(app, app.getString(R.string.sharedpreference_token), "token-of-another-organisation")
        val crm = openCrmContacts(home)
        crm.requireView().findViewById<EditText>(R.id.edt_lastName).setText("Rao")
        click(crm.requireView().findViewById(R.id.btnSearchCRM))
        // The refusal is shown in a Snackbar, so its text view is found in home's view tree.
        val message = waitFor { home.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        assertEquals("The user is not a member of the organization", message.text.toString())
    }

    @Test
    fun aContactIsPushedToTheCrmFromItsDetailPage() {
        connect()
        val contact = ContactDetails().apply {
            name = "Ravi Kumar"; mobileNo = "9812300000"; country_code = "+91"
            email = "ravi@kumartraders.example"; organisation = "Kumar Traders"
        }
        // The detail page is started directly with the contact as an extra, not from a list.
        val page = start(ContactDetailPage::class.java, Intent(app, ContactDetailPage::class.java)
            .putExtra("ContactData", contact).putExtra("ContactFrom", "App")).get()
        val push = page.findViewById<ImageView>(R.id.ivPushCRMt)
        click(push)
        // The push counts as finished once the push icon turns GONE.
        waitFor { push.takeIf { it.visibility == View.GONE } }
        val stored = inCrm("Ravi")
        // The CRM keeps the phone as country code, a space, then the number.
        assertTrue(stored, stored.contains("\"mobilephone\": \"+91 9812300000\""))
    }

    /** The contact form for a scanned card, with India picked as its country. */
    fun scannedCardForm(home: HomeMainActivity, card: String): AddContactActivity {
        // "Get" carries the scanned card as a JSON string, and "CommingFrom" marks the form as
        // opened from the scanner.
        val add = start(AddContactActivity::class.java, Intent(home, AddContactActivity::class.java)
            .putExtra("Get", card).putExtra("CommingFrom", "Scanner")).get()
        click(add.findViewById(R.id.linear_flag))
        val picker = ShadowDialog.getLatestDialog()
        // Filters the country picker to the one name, so position 0 is that country once its row
        // is bound.
        picker.findViewById<SearchView>(R.id.search).setQuery("India", false)
        val countries = picker.findViewById<RecyclerView>(R.id.recycler)
        click(waitFor { countries.findViewHolderForAdapterPosition(0) }.itemView.findViewById(R.id.country_linear))
        return add
    }

    @Test
    fun aScannedCardIsPushedToTheCrmThroughTheBackend() {
        val home = connect()
        val add = scannedCardForm(home, """{"firstname":"Meera","lastname":"Iyer","mobile_no":"9845012345","email_id":"meera@iyerco.example","company_name":"Iyer and Co","city":"Chennai"}""")
        click(add.findViewById(R.id.btn_add_groups))
        add.findViewById<EditText>(R.id.txt_add_group).setText("Clients")
        // Adds a new group to the form before saving.
        click(add.findViewById(R.id.btn_group_save))

        click(add.findViewById(R.id.layout_save))
        // Saving asks two questions in turn: the first ok() confirms the save, and the second
        // dialog, titled "ReachMePlus", is confirmed by the next ok().
        ok()
        assertEquals("ReachMePlus", shadowOf(ok()).title)
        // A successful push finishes the form.
        waitFor { add.takeIf { it.isFinishing } }
        assertEquals("Contact push to CRM.", ShadowToast.getTextOfLatestToast())
        val stored = inCrm("Meera")
        assertTrue(stored, stored.contains("\"company\": \"Iyer and Co\""))

        // A push that the CRM refuses (its account secret changed since) keeps the form open with the message.
        MyUtils.savePref(app, app.getString(R.string.sharedpreference_secrete), "changed-since")
        // A second form is filled after the secret has been changed, so its push meets the changed
        // value.
        val refused = scannedCardForm(home, """{"firstname":"Arjun","lastname":"Das","mobile_no":"9845099999","email_id":"arjun@dasexports.example","company_name":"Das Exports"}""")
        click(refused.findViewById(R.id.layout_save))
        ok()
        ok()
        val refusal = app.getString(R.string.unable_to_process_your_request)
        // Waits until the refusal message is the latest toast.
        waitFor { ShadowToast.getTextOfLatestToast().takeIf { it == refusal } }
        assertFalse(refused.isFinishing)
    }

    @Test
    fun theCrmKeywordSearchListsTheMatchesAndSaveHandsTheContactBack() {
        val home = connect()
        // Puts LogFragment in home's container directly instead of going through the drawer.
        home.changeFragment(LogFragment(), null, null)
        val log = waitFor { (home.fragmentManager.findFragmentById(R.id.framelayout_home) as? LogFragment)?.view }
        click(log.findViewById(R.id.txtCRMConnect))
        val opened = waitFor { shadowOf(home).nextStartedActivity }
        val search = start(SearchFromCRMActivity::class.java, opened).get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_log)
        // Submitting the query (true) runs the keyword search; it does not wait for a search
        // button.
        search.findViewById<SearchView>(R.id.id_search).setQuery("Jo", true)
        assertEquals(listOf("Johanna Schmidt", "John Miller"), names(list, null))
        snap(search, "crm-03-keyword-search")

        // Position 1 is the second match in A-to-Z order.
        click(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.card_view))
        // Tapping a row opens a dialog, and its save button hands the contact back as the
        // activity's result.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.linSaveContact))
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        assertTrue(shadowOf(search).resultIntent.getStringExtra("GetQRData")!!.contains("John Miller"))
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, shadowOf(search).resultIntent)
        // Home shows CardInfoFragment once it has received the handed-back contact.
        waitFor { home.fragmentManager.findFragmentById(R.id.framelayout_home) as? CardInfoFragment }
    }

    @Test
    fun aCrmContactWithoutCompanyOrEmailIsHandedBackBySave() = withOwnServer({ data ->
        val contacts = File(data, "crm_contacts.json")
        // Deletes the company and email fields from one contact's entry by exact text, so it
        // relies on that entry's field order and spacing in the file.
        contacts.writeText(contacts.readText().replace("\"company\": \"Miller Logistics Inc\", \"emailaddress1\": \"john@millerlogistics.example\", ", ""))
    }) {
        connect()
        // The search screen is started on its own; only its result is checked, so no home screen
        // is needed.
        val search = start(SearchFromCRMActivity::class.java).get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_log)
        search.findViewById<SearchView>(R.id.id_search).setQuery("Jo", true)
        assertEquals(listOf("Johanna Schmidt", "John Miller"), names(list, null))
        click(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.card_view))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.linSaveContact))
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        assertTrue(shadowOf(search).resultIntent.getStringExtra("GetQRData")!!.contains("John Miller"))
    }
}
