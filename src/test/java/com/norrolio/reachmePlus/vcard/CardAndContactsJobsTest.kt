/*
 * Exercises the card, profile, contact, group and scanning features through their screens under
 * Robolectric, with GalleryPictures installed as a shadow. Most tests start from AppHost's
 * signedInHome. They seed data in the app's own database (appHas) or in the contacts provider
 * (phoneHas), click views, and answer started activities with receiveResult. Results are read back
 * from the screen through rows and appContacts, or from storage through phoneData, the note
 * database and the contact database. rows lays a RecyclerView out at a fixed size so that its
 * children exist before their texts are read. Two tests use withOwnServer, editing its data
 * directory or reading its state file, and the static phone-contact list is reset after each test.
 */
package com.norrolio.reachmePlus.vcard

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.norrolio.reachmePlus.vcard.Activities.AddContactActivity
import com.norrolio.reachmePlus.vcard.Activities.CameraActivity
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Activities.MyProfileActivity
import com.norrolio.reachmePlus.vcard.Activities.NewMobileEntryActivity
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Tab.MyContactsTab
import com.norrolio.reachmePlus.vcard.Utility.VcardBuilder
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import com.norrolio.reachmePlus.vcard.fragments.AppContactFragment
import com.norrolio.reachmePlus.vcard.fragments.PhoneContactFragment
import com.norrolio.reachmePlus.vcard.fragments.SearchGroupFragment
import com.theartofdev.edmodo.cropper.CropImageActivity
import java.io.File
import java.nio.file.Files
import java.time.Duration
import net.glxn.qrgen.android.QRCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** My card, my profile, adding contacts, groups and the contact lists, through the app's screens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GalleryPictures::class])
class CardAndContactsJobsTest : AppHost() {


    /**
     * PhoneContactService.phoneContactDetails is static and outlives a single test; the
     * WorkManager test fills it, so it is replaced with an empty list so that later tests never
     * see those entries.
     */
    @After
    fun forgetThePhoneList() {
        PhoneContactService.phoneContactDetails = ArrayList()
    }

    /**
     * Typed shorthand for findViewById on any view, so the caller picks the view type at the call
     * site, as in find<EditText>(...).
     */
    fun <T : View> View.find(id: Int): T = findViewById(id)
    fun text(view: View, id: Int) = view.find<TextView>(id).text.toString()

    /** The texts of a list's rows, as shown. */
    fun rows(list: RecyclerView, id: Int): List<String> {
        // A RecyclerView that has never been laid out has no children, so it is measured at
        // exactly 1080 wide and at most 4000 tall, then laid out at the measured height; only the
        // children bound within that size are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // Maps each bound child to the text of its view with the given id.
        return (0 until list.childCount).map { text(list.getChildAt(it), id) }
    }

    @Test
    fun myCardShowsTheAccountTheDaysTipsAndDownloads() {
        val home = signedInHome()
        assertEquals("Demo User", text(home.window.decorView, R.id.tv_name))
        val tips = home.findViewById<RecyclerView>(R.id.recyclerviewContent)
        // The tips list fills in asynchronously; the block yields null until the adapter holds
        // exactly 5 items.
        waitFor { tips.adapter?.takeIf { it.itemCount == 5 } }
        assertEquals("Tap the QR icon to share your card with anyone nearby.", rows(tips, R.id.txtContent).first())

        // The download icon saves the QR image: the test checks the toast, then that the public
        // Pictures folder's "QR Contact" directory holds exactly one file that decodes to an image
        // wider than 100 pixels.
        home.findViewById<View>(R.id.ivDownload).performClick()
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast())
        // single() fails if the folder is empty or holds more than one file.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "QR Contact").listFiles()!!.single()
        assertTrue(BitmapFactory.decodeFile(saved.path).width > 100)
        snap(home, "11-my-card")
    }

    @Test
    fun aMinimumVersionAboveTheAppsShowsTheUpdateNotice() = withOwnServer({ data ->
        // The tips data asks for version 2.0; the app is 1.0.
        val tips = File(data, "tips.json")
        // The server's tips data is edited before the app reads it, raising the android minimum
        // from 1.0 to 2.0; replace matches that exact text, spacing included, so different JSON
        // formatting would leave the file unchanged and no notice would appear.
        tips.writeText(tips.readText().replace("\"android\": \"1.0\"", "\"android\": \"2.0\""))
    }) {
        signedInHome()
        // The latest AlertDialog is accepted only once its message is the update text, so some
        // other dialog showing first does not end the wait.
        val notice = waitFor { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { shadowOf(it).message == "Please update app to use new features" } }
        assertTrue(notice.isShowing)
    }

    /**
     * Clicks the given home view and follows to the profile; the edit icon and the drawer's
     * user-details block both lead there.
     */
    fun openProfile(home: HomeMainActivity, from: Int): MyProfileActivity {
        home.findViewById<View>(from).performClick()
        return follow(home, MyProfileActivity::class.java)
    }

    @Test
    fun myProfileEditsShowOnTheCardAndDrawerAndATooShortNameIsRefused() {
        val profile = openProfile(signedInHome(), R.id.ivEdit)
        // The profile opens with the account's first name already filled in.
        assertEquals("Demo", profile.findViewById<EditText>(R.id.edt_personname).text.toString())
        profile.findViewById<EditText>(R.id.edt_personname).setText("Priya")
        profile.findViewById<EditText>(R.id.edt_lastname).setText("Raman")
        profile.findViewById<EditText>(R.id.edt_organisation).setText("Raman Exports")
        profile.findViewById<View>(R.id.layout_save).performClick()
        // A valid save shows this toast and then returns to home, which is followed next.
        assertEquals("QR Code Updated", ShadowToast.getTextOfLatestToast())

        val home = follow(profile, HomeMainActivity::class.java)
        waitFor { home.findViewById<ImageView>(R.id.img_qr_code)?.drawable }
        assertEquals("Priya Raman", text(home.window.decorView, R.id.tv_name))
        // The new full name shows both on the card and in the navigation drawer's header.
        assertEquals("Priya Raman", text(home.findViewById(R.id.nav_view), R.id.txt_username))

        val again = openProfile(home, R.id.layoutUserDetails)
        assertEquals("Raman Exports", again.findViewById<EditText>(R.id.edt_organisation).text.toString())
        // A two-letter first name is refused: the field gets an error and no activity is started.
        again.findViewById<EditText>(R.id.edt_personname).setText("Al")
        again.findViewById<View>(R.id.layout_save).performClick()
        assertEquals("Please enter valid first Name", again.findViewById<EditText>(R.id.edt_personname).error.toString())
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun aProfilePhotoFromTheGalleryIsShownWhenTheProfileOpensAgain() {
        val profile = openProfile(signedInHome(), R.id.ivEdit)
        // Tapping the photo opens an AlertDialog whose item at position 1 is the gallery choice;
        // that starts a pick activity, which is answered with a 200 by 200 red PNG.
        profile.findViewById<View>(R.id.img_account_profile).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(profile).nextStartedActivity
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Intent().setData(galleryImage(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })))
        profile.findViewById<View>(R.id.layout_save).performClick()

        val again = openProfile(follow(profile, HomeMainActivity::class.java), R.id.ivEdit)
        // A width of 200 shows the saved picture was loaded back at its original size when the
        // profile opened again.
        assertEquals(200, (again.findViewById<ImageView>(R.id.img_account_profile).drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
    }

    @Test
    fun theCountryCodePickerSearchesTheIsdListAndFillsCodeAndFlag() {
        val profile = openProfile(signedInHome(), R.id.ivEdit)
        profile.findViewById<View>(R.id.linear_flag).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // setQuery with submit set to false filters as the user types; the list is then awaited
        // until its rows are exactly the single Germany entry.
        dialog.findViewById<SearchView>(R.id.search).setQuery("germ", false)
        val list = dialog.findViewById<RecyclerView>(R.id.recycler)
        waitFor { rows(list, R.id.countryName_tv).takeIf { it == listOf("Germany - 49") } }
        // Clicking that row fills in the code and the country name, sets the flag image and closes
        // the dialog.
        list.getChildAt(0).findViewById<View>(R.id.country_linear).performClick()
        assertEquals("49", profile.findViewById<TextView>(R.id.edtCountryCode).text.toString())
        assertEquals("Germany", profile.findViewById<EditText>(R.id.edt_country).text.toString())
        assertNotNull(waitFor { profile.findViewById<ImageView>(R.id.flag).drawable })
        assertFalse(dialog.isShowing)
    }

    /**
     * The add-contact button on home shows the MyContactsTab fragment, which is found by its tag
     * once it has been added.
     */
    fun openMyContacts(home: HomeMainActivity): MyContactsTab {
        home.findViewById<View>(R.id.fabAddContact).performClick()
        return waitFor { home.supportFragmentManager.findFragmentByTag("MyContactsTab") as MyContactsTab? }
    }

    /** The App tab as shown: each group's title with the names under it. */
    fun appContacts(tab: MyContactsTab): Map<String, List<String>> {
        // The App page is an AppContactFragment inside the tab's child fragment manager, and its
        // view may not exist yet, hence the wait.
        val page = waitFor { tab.childFragmentManager.fragments.filterIsInstance<AppContactFragment>().firstOrNull()?.view }
        // When the swipe-refresh container is not visible the page has no list to read, so an
        // empty map is returned.
        if (page.find<View>(R.id.swipToRefresh).visibility != View.VISIBLE) return emptyMap()
        val list = page.find<RecyclerView>(R.id.recycler_Phone)
        // This call is made only for its layout: the group list must be laid out before its
        // children are read below, and the texts it returns are discarded.
        rows(list, R.id.txtInitialWord)
        // Each group row becomes an entry from its title to the names in its nested list, which
        // rows lays out in turn; if two titles were the same, associate would keep the last one.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associate { text(it, R.id.txtInitialWord) to rows(it.find(R.id.submenurecycler), R.id.txt_name) }
    }

    /**
     * The same steps as the country-picker test, for any screen: the wait ends once the filtered
     * list has exactly one row, and that row is then clicked.
     */
    fun pickCountry(screen: Activity, query: String) {
        screen.findViewById<View>(R.id.linear_flag).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<SearchView>(R.id.search).setQuery(query, false)
        val list = dialog.findViewById<RecyclerView>(R.id.recycler)
        waitFor { list.takeIf { rows(it, R.id.countryName_tv).size == 1 } }
        list.getChildAt(0).findViewById<View>(R.id.country_linear).performClick()
    }

    /** A value of the phone's contacts (the contacts provider), by contact name and data kind. */
    fun phoneData(name: String, kind: String, column: String): String? =
        app.contentResolver.query(Data.CONTENT_URI, arrayOf(column), "${Data.DISPLAY_NAME} = ? AND ${Data.MIMETYPE} = ?", arrayOf(name, kind), null)!!
            .use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * Clicks a button of the newest AlertDialog, the positive one by default, then idles the main
     * looper so the work posted by the click runs before the test goes on.
     */
    fun confirm(button: Int = DialogInterface.BUTTON_POSITIVE) {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aContactAddedByHandIsSavedToThePhoneAndTheAppWithItsNote() {
        // A contact in another group is seeded first; after the save, the tab shows only the group
        // the new contact was put in.
        appHas("Asha Rao", "9000000001", "Clients")
        val home = signedInHome()
        openMyContacts(home).requireView().find<View>(R.id.tab_add_contact).performClick()
        val add = follow(home, AddContactActivity::class.java)
        add.findViewById<EditText>(R.id.edt_personname).setText("Meera")
        add.findViewById<EditText>(R.id.edt_lastname).setText("Nair")
        add.findViewById<EditText>(R.id.edt_email).setText("meera@nair.example")
        add.findViewById<EditText>(R.id.edtAddNote).setText("Met at the expo")
        // A group is created inline from the form and becomes the group of the contact being
        // added.
        add.findViewById<View>(R.id.btn_add_groups).performClick()
        add.findViewById<EditText>(R.id.txt_add_group).setText("Suppliers")
        add.findViewById<View>(R.id.btn_group_save).performClick()
        // The country picked here supplies the code that prefixes the saved number.
        pickCountry(add, "ind")
        add.findViewById<View>(R.id.layout_save).performClick()
        // Without a mobile number the save is refused with a toast, and nothing reaches the
        // phone's contacts.
        assertEquals("Enter Mobile No", ShadowToast.getTextOfLatestToast())
        assertNull(phoneData("Meera Nair", Phone.CONTENT_ITEM_TYPE, Phone.NUMBER))

        // The number is typed with a space; it is stored on the phone as +91 followed by the
        // digits with the space removed.
        add.findViewById<EditText>(R.id.edt_mobile).setText("98450 12345")
        add.findViewById<View>(R.id.layout_save).performClick()
        // Saving first asks for confirmation, which confirm accepts.
        confirm()
        assertEquals("+919845012345", phoneData("Meera Nair", Phone.CONTENT_ITEM_TYPE, Phone.NUMBER))
        // The phone contact's note is the typed note with a fixed line appended after a newline.
        assertEquals("Met at the expo\n- Scanned by ReachMePlus", phoneData("Meera Nair", Note.CONTENT_ITEM_TYPE, Note.NOTE))
        // The app's own note is stored asynchronously, so the test waits for the success toast.
        waitFor { ShadowToast.getTextOfLatestToast().takeIf { it == "New note added successfully" } }
        // The local note is keyed by the bare ten-digit mobile number, without its country code.
        val notes = DatabasehelperNote(app, "NotesDb", null, 1).querydata("select NoteComments from tblNotes where vchMobileNo = '9845012345'")
        assertEquals("Met at the expo", notes.use { it.moveToFirst(); it.getString(0) })

        assertTrue(add.isFinishing)
        // The add form finishes with a result, and that result is handed back to home as if
        // AddContactActivity had returned, so home shows the contacts tab again.
        shadowOf(home).receiveResult(Intent(home, AddContactActivity::class.java), shadowOf(add).resultCode, shadowOf(add).resultIntent)
        val tab = waitFor { home.supportFragmentManager.findFragmentByTag("MyContactsTab") as MyContactsTab? }
        assertEquals(mapOf("Suppliers" to listOf("Meera Nair")), appContacts(tab))
    }

    /** A contact already on the phone. */
    fun phoneHas(name: String, number: String) {
        // An empty raw contact provides the id; a name row and a phone row are attached to it by
        // RAW_CONTACT_ID and MIMETYPE, which is how phoneData finds them by name and kind.
        val raw = ContentUris.parseId(app.contentResolver.insert(RawContacts.CONTENT_URI, ContentValues())!!)
        app.contentResolver.insert(Data.CONTENT_URI, ContentValues().apply {
            put(Data.RAW_CONTACT_ID, raw); put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE); put(StructuredName.DISPLAY_NAME, name) })
        app.contentResolver.insert(Data.CONTENT_URI, ContentValues().apply {
            put(Data.RAW_CONTACT_ID, raw); put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE); put(Phone.NUMBER, number) })
    }

    @Test
    fun aCardMergedIntoAPhoneContactPutsItsNoteOnThatContact() {
        phoneHas("Kiran Shah", "+91 99887 76655")
        phoneHas("Lata Iyer", "+91 91234 56789")
        val home = signedInHome()
        // cardInformation is set directly in place of a scanned card; the note lands on the
        // contact whose name and number match, and the other contact gets none.
        home.cardInformation = CardInformation().apply { name = "Lata Iyer"; phones = "+91 91234 56789"; url2 = "https://lata.example" }
        assertTrue(home.mergeContact(home, app.contentResolver, "Met at the expo"))
        assertEquals("Met at the expo", phoneData("Lata Iyer", Note.CONTENT_ITEM_TYPE, Note.NOTE))
        assertNull(phoneData("Kiran Shah", Note.CONTENT_ITEM_TYPE, Note.NOTE))
    }

    /** A contact saved in the app earlier, in its group. */
    fun appHas(name: String, mobile: String, group: String) {
        val db = DatabaseHelper(app)
        // The group is added only when it is missing, so seeding a second contact in the same
        // group does not add it again.
        if (!db.checkGroupExistOrNot(group)) db.addGroup(group)
        db.insertContact(ContactDetails().apply { this.name = name; mobileNo = mobile; columnGroupName = group }, group)
    }

    /** A finger swiping [row] of [list] to the left. */
    fun swipeLeft(list: RecyclerView, row: View) {
        // The gesture runs along the row's vertical middle, in the list's own coordinates.
        val y = row.top + row.height / 2f
        // Each event gets its own time, 16 ms after the one before, and the looper is advanced by
        // the same 16 ms, so the finger moves one frame at a time.
        var t = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
            t += 16
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        touch(MotionEvent.ACTION_DOWN, list.width * 0.9f)
        // Starting at 90% of the width, ten moves of 8% each step left to 0.9 - 10 × 0.08 = 0.1,
        // where the finger lifts.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, list.width * (0.9f - step * 0.08f))
        touch(MotionEvent.ACTION_UP, list.width * 0.1f)
        // A further second of idling lets the swipe's animation, and any dialog it opens, settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun myContactsAreGroupedSearchedFilteredAndDeletedAndThePhonesAreListed() {
        appHas("Asha Rao", "9000000001", "Clients")
        appHas("Ravi Kumar", "9000000002", "Friends")
        appHas("Zoya Khan", "9000000003", "Friends")
        phoneHas("Kiran Shah", "+91 99887 76655")
        phoneHas("Lata Iyer", "+91 91234 56789")
        val home = signedInHome()
        val tab = openMyContacts(home)
        // Map equality ignores key order, so these checks fix which names sit in which group, not
        // the order the groups are shown in.
        assertEquals(mapOf("Clients" to listOf("Asha Rao"), "Friends" to listOf("Ravi Kumar", "Zoya Khan")), appContacts(tab))

        val page = tab.childFragmentManager.fragments.filterIsInstance<AppContactFragment>().single().requireView()
        // Searching "ku" keeps only the matching names, and a group with no match drops out.
        page.find<EditText>(R.id.edtPhoneSearch).setText("ku")
        assertEquals(mapOf("Friends" to listOf("Ravi Kumar")), appContacts(tab))
        page.find<View>(R.id.phoneSearchClose).performClick()

        // A swipe in a group longer than the last one bound deletes from its own group.
        appContacts(tab)
        val groupRows = page.find<RecyclerView>(R.id.recycler_Phone).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        val friendsRows = groupRows.single { text(it, R.id.txtInitialWord) == "Friends" }.find<RecyclerView>(R.id.submenurecycler)
        // The second Friends row is swiped; after confirming, only the first one is left.
        swipeLeft(friendsRows, friendsRows.getChildAt(1))
        confirm()
        assertEquals(mapOf("Clients" to listOf("Asha Rao"), "Friends" to listOf("Ravi Kumar")), appContacts(tab))

        page.find<View>(R.id.linear_spinner).performClick()
        // The group picker lives in the framework fragment manager, not the support one;
        // lastOrNull takes the newest.
        val picker = waitFor { home.fragmentManager.fragments.filterIsInstance<SearchGroupFragment>().lastOrNull()?.dialog }
        val groups = picker.findViewById<RecyclerView>(R.id.rv_country)
        // Each label is a group name with its contact count, and "All" counts both remaining
        // contacts.
        assertEquals(listOf("All (2)", "Friends (1)", "Clients (1)"), rows(groups, R.id.text_country))
        // Picking Friends filters the page to that one group.
        groups.getChildAt(1).find<View>(R.id.card_parent).performClick()
        assertEquals(mapOf("Friends" to listOf("Ravi Kumar")), appContacts(tab))

        // With the filter on, the first group row is Friends.
        val friends = page.find<RecyclerView>(R.id.recycler_Phone).getChildAt(0).find<RecyclerView>(R.id.submenurecycler)
        swipeLeft(friends, friends.getChildAt(0))
        assertEquals("Are you sure you want to delete this contact?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        confirm()
        // Once the filtered group has been emptied, the page lists the remaining group.
        assertEquals(mapOf("Clients" to listOf("Asha Rao")), appContacts(tab))

        // Page 1 of the tab's view pager is the phone-contacts page.
        tab.viewPager!!.currentItem = 1
        val phone = waitFor { tab.childFragmentManager.fragments.filterIsInstance<PhoneContactFragment>().firstOrNull()?.view }
        val phoneList = phone.find<RecyclerView>(R.id.recycler_Phone)
        // Phone contacts load asynchronously; the wait ends once both seeded names are bound.
        assertEquals(listOf("Kiran Shah", "Lata Iyer"), waitFor { rows(phoneList, R.id.txt_name).takeIf { it.size == 2 } })
        // "lz" matches no one, so the empty-list view is shown; "la" leaves one name and hides it
        // again.
        phone.find<EditText>(R.id.edtPhoneSearch).setText("lz")
        assertEquals(View.VISIBLE, phone.find<View>(R.id.no_transactions).visibility)
        phone.find<EditText>(R.id.edtPhoneSearch).setText("la")
        assertEquals(listOf("Lata Iyer"), rows(phoneList, R.id.txt_name))
        assertEquals(View.GONE, phone.find<View>(R.id.no_transactions).visibility)
    }

    @Test
    fun aContactWithoutAGroupLeavesTheGroupedContactsListed() {
        appHas("Asha Rao", "9000000001", "Clients")
        // Passing null as the group stores a contact without one; it is absent from the listing,
        // while both grouped contacts still show.
        DatabaseHelper(app).insertContact(ContactDetails().apply { name = "Ravi Kumar"; mobileNo = "9000000002" }, null)
        appHas("Zoya Khan", "9000000003", "Friends")
        assertEquals(mapOf("Clients" to listOf("Asha Rao"), "Friends" to listOf("Zoya Khan")), appContacts(openMyContacts(signedInHome())))
    }

    /** The group picker open over [screen]: its list of "name (count)" rows. */
    fun groupPicker(screen: Activity): RecyclerView =
        waitFor { screen.fragmentManager.fragments.filterIsInstance<SearchGroupFragment>().lastOrNull { it.isAdded }?.dialog }
            .findViewById(R.id.rv_country)

    fun groupRow(picker: RecyclerView, label: String): View = picker.getChildAt(rows(picker, R.id.text_country).indexOf(label))

    @Test
    fun groupsArePickedAddedRenamedAndDeletedButNotTheOneInUse() {
        appHas("Asha Rao", "9000000001", "Clients")
        val home = signedInHome()
        val tab = openMyContacts(home)
        val page = tab.childFragmentManager.fragments.filterIsInstance<AppContactFragment>().single().requireView()
        page.find<View>(R.id.linear_spinner).performClick()
        // An inline rename (edit, type, save) is carried over to the page's group title and to its
        // list.
        groupRow(groupPicker(home), "Clients (1)").apply {
            find<View>(R.id.txtEdit).performClick()
            find<EditText>(R.id.edt_country).setText("Partners")
            find<View>(R.id.txtSave).performClick()
        }
        assertEquals("Partners", text(page, R.id.txt_group_name))
        assertEquals(mapOf("Partners" to listOf("Asha Rao")), appContacts(tab))

        tab.requireView().find<View>(R.id.tab_add_contact).performClick()
        val add = follow(home, AddContactActivity::class.java)
        val group = add.findViewById<TextView>(R.id.spinner_group)
        add.findViewById<View>(R.id.btn_add_groups).performClick()
        add.findViewById<EditText>(R.id.txt_add_group).setText("Events")
        add.findViewById<View>(R.id.btn_group_save).performClick()
        // A group created from the form becomes the form's selected group.
        assertEquals("Events", group.text.toString())

        group.performClick()
        var picker = groupPicker(add)
        // Opened from the form, the picker lists every group with its contact count.
        assertEquals(listOf("Events (0)", "Indiasoft (0)", "Partners (1)"), rows(picker, R.id.text_country))
        // Deleting the group that is selected for this contact is refused with a toast; once
        // Partners is selected instead, the same delete goes through.
        groupRow(picker, "Events (0)").find<View>(R.id.txtDelete).performClick()
        assertEquals("Please select another group for this contact before deleting it.", ShadowToast.getTextOfLatestToast())
        groupRow(picker, "Partners (1)").find<View>(R.id.card_parent).performClick()
        assertEquals("Partners", group.text.toString())

        group.performClick()
        picker = groupPicker(add)
        groupRow(picker, "Events (0)").find<View>(R.id.txtDelete).performClick()
        // The picker is looked up again instead of reusing the old reference, so the list is read
        // as it is after the delete.
        assertEquals(listOf("Indiasoft (0)", "Partners (1)"), rows(groupPicker(add), R.id.text_country))
    }

    /** A picture in the phone's gallery. */
    fun galleryImage(picture: Bitmap): Uri {
        // Writes the bitmap as a lossless PNG in the cache directory and returns its file Uri,
        // which the tests hand over as the picked image.
        val file = File(app.cacheDir, "gallery-${SystemClock.uptimeMillis()}.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** The QR button, its permission check and the "Gallery" choice; the gallery answers with [image]. */
    fun scanQrFromGallery(home: HomeMainActivity, image: Uri) {
        // The QR button opens a choice dialog; item 1 is the gallery, which starts an ACTION_PICK
        // intent that is answered with the given image.
        home.findViewById<View>(R.id.fab).performClick()
        // Only a showing appcompat AlertDialog is accepted, so a dialog that has already been
        // dismissed does not end the wait.
        val choice = waitFor { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } }
        choice.listView.performItemClick(null, 1, 1)
        val pick = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
    }

    @Test
    fun aContactCardQrInAGalleryImageIsAddedAndReportedToTheBackend() = withOwnServer { state ->
        val card = VcardBuilder.Builder().setFirstName("Sam").setLastName("Carter").setMob_work("+1 4155550123")
            .setEmail("sam@reachme.example").setOrganization("Carter Trading Inc").setTitle("Director")
            .setStreet("500 Market Street").setCity("San Francisco").setState("California").setZipcode("94105")
            .setCountry("United States").setId("1002").setType("user").build()
        val home = signedInHome()
        // A plain white picture holds no QR code and is refused with a toast.
        scanQrFromGallery(home, galleryImage(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }))
        assertEquals("Contact code is not supported", ShadowToast.getTextOfLatestToast())

        // The card text is encoded as a 350-pixel QR image with the QRGen library.
        scanQrFromGallery(home, galleryImage(QRCode.from(card).withSize(350, 350).bitmap()))
        val add = follow(home, AddContactActivity::class.java)
        assertEquals("Sam", add.findViewById<EditText>(R.id.edt_personname).text.toString())
        assertEquals("Carter", add.findViewById<EditText>(R.id.edt_lastname).text.toString())
        // The number "+1 4155550123" is split into the national digits here and the country code 1
        // on the next line.
        assertEquals("4155550123", add.findViewById<EditText>(R.id.edt_mobile).text.toString())
        assertEquals("1", add.findViewById<TextView>(R.id.edtCountryCode).text.toString())
        assertEquals("Carter Trading Inc", add.findViewById<EditText>(R.id.edt_organisation).text.toString())
        assertEquals("San Francisco", add.findViewById<EditText>(R.id.edt_city).text.toString())
        val scans = File(state, "state.json")
        // The server's state file is polled until it records a scan of card 1002, and that record
        // must also carry "by" 1001.
        assertTrue(waitFor { scans.takeIf { it.exists() }?.readText()?.takeIf { "\"card\": \"1002\"" in it } }.contains("\"by\": \"1001\""))

        add.findViewById<View>(R.id.layout_save).performClick()
        confirm()
        // Saving stores the number as +1 plus its digits on the phone, and the app's database then
        // holds only this one contact.
        assertEquals("+14155550123", phoneData("Sam Carter", Phone.CONTENT_ITEM_TYPE, Phone.NUMBER))
        assertEquals(listOf("Sam Carter"), DatabaseHelper(app).allConactsDetails.map { it.name })
    }

    /** A photographed business card: black print on white, large and clear. */
    fun businessCard(vararg lines: String): Bitmap {
        // A 1600 by 1000 white canvas with 56-pixel black text: each line starts at x 260, and the
        // baselines run 100 pixels apart from y 240, so the fifth line sits at y 640.
        val card = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(card)
        canvas.drawColor(Color.WHITE)
        val print = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 56f }
        lines.forEachIndexed { i, line -> canvas.drawText(line, 260f, 240f + i * 100f, print) }
        return card
    }

    @Test
    fun aScannedBusinessCardOpensTheContactFormWithTheRecognisedFields() {
        val home = signedInHome()
        // The scan-document button leads to CameraActivity, whose gallery option starts an
        // ACTION_PICK that is answered with the drawn card.
        home.findViewById<View>(R.id.fabScanDocument).performClick()
        val camera = follow(home, CameraActivity::class.java)
        camera.findViewById<View>(R.id.imgGalleryOption).performClick()
        val pick = shadowOf(camera).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        val card = businessCard("Arjun Mehta", "Mehta Solutions Pvt Ltd", "arjun@mehta.example", "+91 98450 67890", "Kolkata, West Bengal")
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, Intent().setData(galleryImage(card)))

        // The picked image goes to the crop screen; button1 accepts the crop, its result goes back
        // to the camera, which finishes, and the camera's result is passed on to home.
        val crop = follow(camera, CropImageActivity::class.java)
        crop.findViewById<View>(android.R.id.button1).performClick()
        shadowOf(camera).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        assertTrue(camera.isFinishing)
        shadowOf(home).receiveResult(camera.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)

        val add = follow(home, AddContactActivity::class.java)
        assertEquals("Arjun", add.findViewById<EditText>(R.id.edt_personname).text.toString())
        assertEquals("Mehta", add.findViewById<EditText>(R.id.edt_lastname).text.toString())
        assertEquals("Mehta Solutions Pvt Ltd", add.findViewById<EditText>(R.id.edt_organisation).text.toString())
        assertEquals("arjun@mehta.example", add.findViewById<EditText>(R.id.edt_email).text.toString())
        // "+91 98450 67890" ends up as the ten digits without the country code, and "Kolkata, West
        // Bengal" gives the city, while the form's country reads India.
        assertEquals("9845067890", add.findViewById<EditText>(R.id.edt_mobile).text.toString())
        assertEquals("Kolkata", add.findViewById<EditText>(R.id.edt_city).text.toString())
        assertEquals("India", add.findViewById<EditText>(R.id.edt_country).text.toString())

        // A picture that can't be read any more is not sent: the spinner closes and the message shows.
        val gone = Intent(shadowOf(camera).resultIntent).putExtra("IMAGEURI", Uri.fromFile(File(app.cacheDir, "gone.png")).toString())
        // The same result is delivered again, but with IMAGEURI pointing at a file that was never
        // written.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, gone)
        assertEquals("There was a problem reading the card. Please try again !", ShadowToast.getTextOfLatestToast())
        // The newest dialog being closed means the progress spinner was dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun workManagerRunsThePhoneContactServiceWhichFillsThePhoneList() {
        phoneHas("Kiran Shah", "+91 99887 76655")
        // WorkManager for this test's app: androidx.startup sets it up (and its constraint trackers) once per run,
        // on the first test's app.
        Trackers::class.java.getMethod("setInstance", Trackers::class.java).invoke(null, *arrayOf<Any?>(null))
        val config = Configuration.Builder().build()
        // The delegate is a WorkManagerImpl built on this test's app with a default configuration
        // and its task executor.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        // The phone is on a working connection (the job waits for one).
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val working = ShadowNetworkCapabilities.newInstance()
        shadowOf(working).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(working).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The active network is given the internet and validated capabilities that the job's
        // connection check looks at.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, working)
        // Reaching the signed-in home is all the test does before waiting for the job's output.
        signedInHome()
        val listed = waitFor { PhoneContactService.phoneContactDetails.takeIf { it.isNotEmpty() } }
        // The listed number is exactly as it was stored on the phone, spaces included.
        assertEquals(listOf("Kiran Shah" to "+91 99887 76655"), listed.map { it.name to it.mobileNo })
    }
}
