/*
 * Robolectric tests that drive the CRM search, barcode reader, scan, log and QR-upload screens,
 * either started directly or hosted in HomeMainActivity, and check what each hands back. Camera
 * screens are fed a frame from frameWithContactQR, which draws a QR code into the luma plane of an
 * NV21 buffer and delivers it through the camera's preview callback. Results come back in two
 * ways: as the result intent of a finishing activity, or as a start-for-result request that
 * startedForResult takes from the shadow's queue. Card data is read from the GetQRData extra as
 * Gson JSON. Asynchronous work is awaited with waitFor, or by advancing the paused main looper
 * with idle.
 */
package com.norrolio.reachmePlus.vcard

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.graphics.Color
import android.hardware.Camera
import android.media.CamcorderProfile
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norrolio.reachmePlus.vcard.Activities.AddContactActivity
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Activities.NewMobileEntryActivity
import com.norrolio.reachmePlus.vcard.Activities.SearchFromCRMActivity
import com.norrolio.reachmePlus.vcard.Activities.SearchFromCRMActivity1
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.VcardBuilder
import com.norrolio.reachmePlus.vcard.androidhive_bardcode.BarcodeReaderActivity
import com.norrolio.reachmePlus.vcard.androidhive_bardcode.BarcodeReaderFragment
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.fragments.AddContactFromQRFragment
import com.norrolio.reachmePlus.vcard.fragments.CardInfoFragment
import com.norrolio.reachmePlus.vcard.fragments.LogFragment
import com.norrolio.reachmePlus.vcard.fragments.ScanFragment
import net.glxn.qrgen.android.QRCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The device's camera: Robolectric's, remembering the Camera that started its preview, so the test can show it a frame. */
@Implements(Camera::class)
class DeviceCamera : ShadowCamera() {
    /**
     * Robolectric injects the real Camera this shadow stands behind, so startPreview can record
     * which instance is previewing.
     */
    @RealObject
    lateinit var camera: Camera

    @Implementation
    override fun startPreview() {
        // Calling the base implementation keeps ShadowCamera's own preview state, which
        // invokePreviewCallback relies on.
        super.startPreview()
        // This is the only place previewing is set, so a non-null value means some camera has
        // started its preview since deviceCamera last cleared it.
        previewing = camera
    }

    companion object {
        /**
         * Shared by every shadow instance and the test, and it outlives a single test, which is
         * why deviceCamera resets it to null.
         */
        var previewing: Camera? = null
    }
}

/** The screens nothing in the app opens, started by the host from the manifest or hosted in HomeMainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceCamera::class, GalleryPictures::class])
class HostedScreensTest : AppHost() {


    /** The CRM connection as ConnectToCRMFragment stores it after AUTH and the token exchange. */
    fun connectCRM() {
        // Writes each value under the key text of the string resource, the form the app's screens
        // read back.
        fun pref(key: Int, value: String) = MyUtils.savePref(app, app.getString(key), value)
        pref(R.string.sharedpreference_isLoggedIn, "true")
        pref(R.string.sharedpreference_account_id, "demo-account")
        pref(R.string.sharedpreference_secrete, "Crm@1234")
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * span, 100 ms unless told otherwise.
     */
    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Reads only the attached children, so rows scrolled out of view are missing, and children
     * without a txt_name view are skipped by mapNotNull.
     */
    fun rows(list: RecyclerView): List<String> =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.txt_name)?.text?.toString() }

    /** The names [list] shows once it settles (filters answer from another thread). */
    fun assertRows(expected: List<String>, list: RecyclerView) {
        // takeIf yields null until the rows equal expected, so waitFor keeps polling. A timeout is
        // swallowed so that the assertEquals below reports both lists instead of a bare timeout.
        runCatching { waitFor(3) { rows(list).takeIf { it == expected } } }
        assertEquals(expected, rows(list))
    }

    /**
     * first throws NoSuchElementException when no attached row shows that name.
     */
    fun row(list: RecyclerView, name: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txt_name)?.text?.toString() == name }

    /** The next activity [from] asked Android to start for a result that [matches] (the host lists every start). */
    fun startedForResult(from: Activity, matches: (Intent) -> Boolean): ShadowActivity.IntentForResult =
        waitFor { generateSequence { shadowOf(from).nextStartedActivityForResult }.firstOrNull { matches(it.intent) } }

    /**
     * Matches on the started component's class name. An intent with no component, such as an
     * action-only pick, never matches.
     */
    fun startedForResult(from: Activity, type: Class<*>) = startedForResult(from) { it.component?.className == type.name }

    /**
     * The as? cast returns null while the frame holds no fragment or one of another type, so
     * waitFor keeps waiting until the wanted screen is in place. reified makes that type check
     * possible.
     */
    inline fun <reified T> hosted(home: HomeMainActivity): T = waitFor { home.fragmentManager.findFragmentById(R.id.framelayout_home) as? T }

    /** Types [keyword] into a CRM search screen, waits for its list and saves the first match. */
    fun searchCrmAndSave(screen: Activity, keyword: String): List<String> {
        // Passing true submits the query, so the submit listener runs, not just the text-change
        // listener.
        screen.findViewById<SearchView>(R.id.id_search).setQuery(keyword, true)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_log)
        // The adapter fills in later, so this waits until it has at least one item before any row
        // is read.
        waitFor { list.adapter?.takeIf { it.itemCount > 0 } }
        // Lets layout bind the new items to child views. Without this, rows(list) would read an
        // empty or stale list.
        idle()
        // The names are captured before the click, because saving finishes the screen.
        val names = rows(list)
        // Clicking the first row opens a dialog, and its save button is then clicked through the
        // latest-dialog lookup.
        list.getChildAt(0).findViewById<View>(R.id.card_view).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.linSaveContact).performClick()
        return names
    }

    /** A contact card as the app writes it (VcardBuilder), as a QR code. */
    fun contactQR(size: Int): Bitmap = QRCode.from(
        VcardBuilder.Builder().setFirstName("Anita").setLastName("Rao").setMob_work("+91 9812345670")
            .setEmail("anita.rao@raotextiles.example").setOrganization("Rao Textiles").setTitle("Owner")
            .setStreet("4 Linking Road").setCity("Mumbai").setState("Maharashtra").setZipcode("400050").setCountry("India")
            .setId("u-77").setType("user").build()
    ).withSize(size, size).bitmap()

    /** The phone's back camera, with the video profile CameraView reads. */
    fun deviceCamera() {
        // Clears any camera recorded by an earlier test, so waitFor in the scan test only sees a
        // preview started by this one.
        DeviceCamera.previewing = null
        // Registers camera id 0. A default CameraInfo has facing 0, which is CAMERA_FACING_BACK.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        // Adds a low-quality profile for camera 0 with a 640x480 frame, because the camera view
        // reads a profile when it sets itself up.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
            ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, 2, 2, 500000, 30, 640, 480, 3, 96000, 44100, 1))
    }

    /** A camera preview frame (NV21) of [width] x [height] with the contact QR code in its middle. */
    fun frameWithContactQR(width: Int, height: Int, qr: Bitmap = contactQR(minOf(width, height))): ByteArray {
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the size.
        // So 640x480 gives 307200 + 153600 = 460800 bytes. Luma starts at -1 (255, white) and
        // chroma at -128 (128, no colour).
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) -1 else -128 }
        // Centres the code. With a 640x480 frame and the default 480-pixel code, left is 80 and
        // top is 0. The code must fit inside the frame, or indices run past a row or the buffer.
        val left = (width - qr.width) / 2
        val top = (height - qr.height) / 2
        for (y in 0 until qr.height) for (x in 0 until qr.width) {
            // The code's pixels are black or white, so their red channel serves directly as
            // luminance. Only the luma plane is written, which leaves the image grey.
            frame[(top + y) * width + left + x] = Color.red(qr.getPixel(x, y)).toByte()
        }
        return frame
    }

    @Test
    fun searchFromCRMActivity1ListsTheBackendsMatchesAndHandsOneBack() {
        // The CRM preferences have to be in place before the screen starts, since the screen reads
        // them while it creates itself.
        connectCRM()
        val search = start(SearchFromCRMActivity1::class.java).get()
        assertEquals(listOf("Johanna Schmidt", "John Miller"), searchCrmAndSave(search, "Jo"))
        // Saving a match both finishes the screen and sets its result, which is checked next.
        assertTrue(search.isFinishing)
        // The chosen contact comes back as a CardInformation serialised to JSON under the
        // GetQRData extra.
        val card = Gson().fromJson(shadowOf(search).resultIntent.getStringExtra("GetQRData"), CardInformation::class.java)
        assertEquals("Johanna Schmidt +49 3012345678 Schmidt GmbH j.schmidt@schmidt.example",
            "${card.name} ${card.phones} ${card.organisation} ${card.email}")
    }

    @Test
    fun barcodeReaderReturnsTheContactInTheCamerasFrame() {
        // Permissions are granted before the reader starts, so its fragment can open the camera.
        grantPermissions()
        deviceCamera()
        val reader = start(BarcodeReaderActivity::class.java, BarcodeReaderActivity.getLaunchIntent(app, true, false)).get()
        // The fragment's camera is opened while the activity starts, so it is expected to be there
        // already.
        val camera = (reader.supportFragmentManager.findFragmentById(R.id.fm_container) as BarcodeReaderFragment).camera!!
        // The frame is built at the preview size the camera reports, so the buffer length matches
        // what the decoder expects.
        val size = camera.parameters.previewSize
        // Hands the frame straight to the registered preview callback. The result is therefore set
        // by the time the next line runs.
        shadowOf(camera).invokePreviewCallback(frameWithContactQR(size.width, size.height))
        assertTrue(reader.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(reader).resultCode)
        val got = shadowOf(reader).resultIntent
        // A missing extra prints as "-", so an absent field cannot be mistaken for an empty one.
        assertEquals("Anita Rao|+91 9812345670|anita.rao@raotextiles.example|Rao Textiles|Owner|4 Linking Road|Mumbai|400050|India|u-77|user",
            listOf("name", "phones", "email", "organization", "designation", "address", "city", "pincode", "country", "id", "type")
                .joinToString("|") { got.getStringExtra(it) ?: "-" })
    }

    @Test
    fun barcodeReaderReturnsACardWithOnlyAFirstNameAndOneWithOnlyAPhone() {
        grantPermissions()
        deviceCamera()
        // Each card is read by a fresh reader, because a successful read finishes the activity.
        fun scan(card: String): Intent {
            val reader = start(BarcodeReaderActivity::class.java, BarcodeReaderActivity.getLaunchIntent(app, true, false)).get()
            val camera = (reader.supportFragmentManager.findFragmentById(R.id.fm_container) as BarcodeReaderFragment).camera!!
            val size = camera.parameters.previewSize
            // The code is drawn as large as the frame's shorter side, the same size contactQR uses
            // by default.
            val side = minOf(size.width, size.height)
            shadowOf(camera).invokePreviewCallback(frameWithContactQR(size.width, size.height, QRCode.from(card).withSize(side, side).bitmap()))
            assertEquals(Activity.RESULT_OK, shadowOf(reader).resultCode)
            return shadowOf(reader).resultIntent
        }
        // A card built with only a first name and a phone still yields a result, with the first
        // name alone as the name extra.
        assertEquals("Anita", scan(VcardBuilder.Builder().setFirstName("Anita").setMob_work("+91 9812345670").build()).getStringExtra("name"))
        // A hand-written card holding nothing but a TEL line.
        val phoneOnly = scan("BEGIN:VCARD\nVERSION:3.0\nTEL:+91 9812345670\nEND:VCARD")
        // The expected "|+91 9812345670|" means the name and email extras are present but empty.
        // Had they been absent, the text would read "-|+91 9812345670|-".
        assertEquals("|+91 9812345670|", listOf("name", "phones", "email").joinToString("|") { phoneOnly.getStringExtra(it) ?: "-" })
    }

    @Test
    fun scanFragmentTurnsACameraFrameWithAContactCodeIntoTheContactToAdd() {
        // No permission grant is made here. The camera id and profile registered by deviceCamera
        // are what the scan screen's camera view uses.
        deviceCamera()
        val home = signedInHome()
        home.findViewById<View>(R.id.fab).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // The scan fragment is hosted only after the dialog item is chosen, so hosted waits for it
        // before taking the camera view's surface.
        val preview = hosted<ScanFragment>(home).cameraView!!.findViewById<SurfaceView>(R.id.surface_view)
        // Reporting a surface change on the fake holder is what starts the preview, which in turn
        // makes DeviceCamera record the camera.
        shadowOf(preview).fakeSurfaceHolder.emitSurfaceChanged(PixelFormat.RGBX_8888, preview.width, preview.height)
        // The preview may start after a posted task, so the test polls until DeviceCamera has
        // recorded it.
        val camera = waitFor { DeviceCamera.previewing }
        val size = camera.parameters.previewSize
        shadowOf(camera).invokePreviewCallback(frameWithContactQR(size.width, size.height))
        // A decoded frame does not finish anything here. HomeMainActivity instead asks Android to
        // start AddContactActivity for a result, carrying the card.
        val add = startedForResult(home, AddContactActivity::class.java)
        val card = Gson().fromJson(add.intent.getStringExtra("GetQRData"), CardInformation::class.java)
        assertEquals("Anita Rao|+91 9812345670|anita.rao@raotextiles.example|Rao Textiles|Mumbai|u-77",
            "${card.name}|${card.phones}|${card.email}|${card.organisation}|${card.city}|${card.id}")
    }

    /** A contact in the phone's address book. */
    fun phoneContact(name: String, number: String) {
        // Inserts an empty raw contact. The returned URI ends in its row id, which links the data
        // rows below.
        val raw = app.contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!
        // Each data row joins the raw contact by RAW_CONTACT_ID and declares its kind through
        // MIMETYPE.
        fun data(mime: String, key: String, value: String) = app.contentResolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Data.RAW_CONTACT_ID, raw.lastPathSegment!!.toLong()); put(ContactsContract.Data.MIMETYPE, mime); put(key, value)
        })
        data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
        data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER, number)
    }

    @Test
    fun logFragmentListsSearchesAndOpensItsAppPhoneAndCrmContacts() {
        val home = signedInHome()
        // The group is created before the contacts that name it are inserted.
        DatabaseHelper(app).run {
            addGroup("Friends")
            insertContact(ContactDetails().apply { name = "Anita Rao"; mobileNo = "9812345670"; country_code = "+91" }, "Friends")
            insertContact(ContactDetails().apply { name = "Bob Stone"; mobileNo = "9000000001"; country_code = "+91" }, "Friends")
        }
        // These two go into the platform contacts provider, so they appear only in the phone list,
        // not in the app list.
        phoneContact("Carl Phone", "+1 555 0100")
        phoneContact("Dina Phone", "+1 555 0101")
        connectCRM()

        // Passing null for both extra arguments hosts the fragment with no arguments.
        home.changeFragment(LogFragment(), null, null)
        val log = hosted<LogFragment>(home)
        val view = log.view!!
        val apps = view.findViewById<RecyclerView>(R.id.recycler_log)
        assertRows(listOf("Anita Rao", "Bob Stone"), apps)
        // The letter index's B goes to Bob's rows: its bubble names the row it scrolled to.
        val letters = view.findViewById<ViewGroup>(R.id.fast_scroller)
        // One down time is shared by the press and the release, so they form a single gesture.
        val down = SystemClock.uptimeMillis()
        // Pressing the index's right edge at three quarters of its height selects a letter. The
        // first child is the bubble showing that letter.
        letters.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, letters.width - 1f, letters.height * 0.75f, 0))
        assertEquals("B", (letters.getChildAt(0) as TextView).text.toString())
        // The release ends the gesture before the search field is used.
        letters.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, letters.width - 1f, letters.height * 0.75f, 0))
        // Typing filters the list. The filter answers on another thread, which assertRows waits
        // for.
        view.findViewById<EditText>(R.id.edtAppSearch).setText("Bob")
        assertRows(listOf("Bob Stone"), apps)
        // Clicking a row's card opens the share dialog checked below.
        row(apps, "Bob Stone").findViewById<View>(R.id.card_view).performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("Share your contact details", popup.findViewById<TextView>(R.id.txtHeader).text.toString())
        // Closing the dialog means the next getLatestDialog returns the phone row's dialog, not
        // this one.
        popup.findViewById<View>(R.id.ivCancel).performClick()

        // Switches the fragment to the phone-contacts list, which loads on its own.
        view.findViewById<View>(R.id.linMyContact).performClick()
        val phones = view.findViewById<RecyclerView>(R.id.recycler_logPhone)
        waitFor { phones.adapter?.takeIf { it.itemCount > 0 } }
        assertRows(listOf("Carl Phone", "Dina Phone"), phones)
        view.findViewById<EditText>(R.id.edtPhoneSearch).setText("Din")
        assertRows(listOf("Dina Phone"), phones)
        row(phones, "Dina Phone").findViewById<View>(R.id.card_view).performClick()
        assertEquals("Share your contact details", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtHeader).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivCancel).performClick()

        // The CRM link does not open the search itself. It asks Android to start
        // SearchFromCRMActivity for a result from home.
        view.findViewById<View>(R.id.txtCRMConnect).performClick()
        val asked = startedForResult(home, SearchFromCRMActivity::class.java)
        // The requested screen is started by hand with the same intent, since nothing else
        // launches it.
        val crm = start(SearchFromCRMActivity::class.java, asked.intent).get()
        searchCrmAndSave(crm, "Jo")
        // Feeds the search screen's result back to home as an activity result, which leads home to
        // host CardInfoFragment.
        shadowOf(home).receiveResult(asked.intent, shadowOf(crm).resultCode, shadowOf(crm).resultIntent)
        val card = hosted<CardInfoFragment>(home)
        // The card's name field holds just "Johanna", although the chosen match was listed as
        // "Johanna Schmidt".
        assertEquals("Johanna", card.view!!.findViewById<EditText>(R.id.edt_personname).text.toString())
        assertEquals("Schmidt GmbH", card.view!!.findViewById<EditText>(R.id.edt_organisation).text.toString())
    }

    /** A finger drags [row] from right to left across [list] and lets go. */
    fun swipeLeft(list: RecyclerView, row: View) {
        // The gesture runs along the row's vertical centre, so it stays on that row.
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        // It starts at 90% of the width and makes 10 moves of 8% each, ending at 10%. For a
        // 1000-pixel list that is 900 down to 100.
        var x = list.width * 0.9f
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) {
            x -= list.width * 0.08f
            // Each 16 ms idle advances the clock that the move's event time is read from, so the
            // touch handling sees a drag over time, not one jump.
            idle(16)
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        // Gives the swipe's settle animation time to finish before the caller draws or taps.
        idle(1000)
    }

    /** A finger taps [list] at (x, y). */
    fun tap(list: RecyclerView, x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // A short hold between press and release keeps the gesture a tap.
        idle(50)
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        // Runs the work the tap posts, such as a fragment change.
        idle(500)
    }

    @Test
    fun swipeEditOnALogRowOpensCardInfoWhichSavesTheEdit() {
        val home = signedInHome()
        DatabaseHelper(app).run {
            addGroup("Friends")
            insertContact(ContactDetails().apply { name = "Aaron Bell"; mobileNo = "9812345671"; country_code = "+91"; organisation = "Bell Foods" }, "Friends")
            insertContact(ContactDetails().apply { name = "Anita Rao"; mobileNo = "9812345670"; country_code = "+91"; organisation = "Rao Textiles" }, "Friends")
        }
        home.changeFragment(LogFragment(), null, null)
        val log = hosted<LogFragment>(home).view!!
        val apps = log.findViewById<RecyclerView>(R.id.recycler_log)
        // The swipe acts on the row that the search shows.
        log.findViewById<EditText>(R.id.edtAppSearch).setText("Anita")
        assertRows(listOf("Anita Rao"), apps)
        val anita = row(apps, "Anita Rao")
        swipeLeft(apps, anita)
        // The list is drawn as the screen would draw it: SwipeHelper places its buttons while drawing the open row.
        snap(apps, "hosted-log-swiped")
        // The button's offset is given in dp and converted to pixels for this screen.
        val density = app.resources.displayMetrics.density
        // Taps 40 dp in from the right edge at the swiped row's height. The assertion after it
        // shows this opens CardInfoFragment with that row's contact.
        tap(apps, apps.width - 40 * density, anita.top + anita.height / 2f)
        val card = hosted<CardInfoFragment>(home).view!!
        assertEquals("Rao Textiles", card.findViewById<EditText>(R.id.edt_organisation).text.toString())
        card.findViewById<EditText>(R.id.edt_organisation).setText("Rao Silks")
        // Saving writes to both stores, which is why the toast, the app database and the phone
        // contacts are each checked.
        card.findViewById<View>(R.id.layout_save).performClick()
        assertEquals("Contact saved successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("Rao Silks", DatabaseHelper(app).allConactsDetails.single { it.name == "Anita Rao" }.organisation)
        // Looks for an organization data row whose company is the new name. Exactly one shows the
        // edit reached the phone contacts once.
        val phone = app.contentResolver.query(ContactsContract.Data.CONTENT_URI, null, "${ContactsContract.Data.MIMETYPE} = ? AND ${ContactsContract.CommonDataKinds.Organization.COMPANY} = ?",
            arrayOf(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "Rao Silks"), null)!!
        assertEquals(1, phone.use { it.count })
        // After saving, the log fragment is hosted again, and its list fills in later.
        val back = hosted<LogFragment>(home).view!!.findViewById<RecyclerView>(R.id.recycler_log)
        waitFor { rows(back).takeIf { it.isNotEmpty() } }
        assertEquals("Rao Silks", row(back, "Anita Rao").findViewById<TextView>(R.id.txtCompanyName).text.toString())
    }

    @Test
    fun addContactFromQRFragmentTurnsAQrPictureIntoTheContactToSave() {
        val home = signedInHome()
        home.changeFragment(AddContactFromQRFragment(), null, null)
        val screen = hosted<AddContactFromQRFragment>(home)
        // The upload button opens a chooser dialog. Its second item, at position 1, leads to a
        // gallery pick.
        screen.view!!.findViewById<View>(R.id.btnUpload).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        picker.listView.performItemClick(null, 1, 1)
        // The pick is an action-only intent, so it is matched by action, not by class.
        val pick = startedForResult(home) { it.action == Intent.ACTION_PICK }
        val file = File(app.cacheDir, "qr.png")
        // Writes the picture the pick will return. PNG is lossless, so the quality value of 100
        // has no effect.
        file.outputStream().use { contactQR(600).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Hands the file's URI back as the pick result. The fragment decodes it and asks home to
        // start AddContactActivity.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val add = startedForResult(home, AddContactActivity::class.java)
        val card = Gson().fromJson(add.intent.getStringExtra("GetQRData"), CardInformation::class.java)
        assertEquals("Anita Rao|+91 9812345670|anita.rao@raotextiles.example|Rao Textiles|Owner",
            "${card.name}|${card.phones}|${card.email}|${card.organisation}|${card.designation}")
        // A second card, with a website but no e-mail or company, keeps nothing of the first.
        file.outputStream().use { QRCode.from("BEGIN:VCARD\nVERSION:3.0\nN:Kumar;Ravi;;;\nFN:Ravi Kumar\nTEL:+91 9800000001\nURL:https://ravi.example\nEND:VCARD")
            .withSize(600, 600).bitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The same pick request is answered again with the new picture, so the screen handles a
        // second result.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val next = Gson().fromJson(startedForResult(home, AddContactActivity::class.java).intent.getStringExtra("GetQRData"), CardInformation::class.java)
        // The empty slots for email and organization show that both came back empty, not carried
        // over from the first card.
        assertEquals("Ravi Kumar|+91 9800000001|||https://ravi.example", "${next.name}|${next.phones}|${next.email}|${next.organisation}|${next.url}")
    }
}
