/*
 * Drives the screens and the SMS receiver with Robolectric, each started directly with the extras
 * its code reads: OTP entry into quick details and home, document scanning through the camera,
 * gallery and crop screens, an incoming SMS, the swipeable contact log, and the profile form
 * inside HomeActivity. forResult links a screen that asked for a result to the screen it asked
 * for, runs that screen and returns its result. cardPicture, deliverPdu, drag and swipeAndTap
 * build the inputs a person or the radio would supply. The tests share the app's database through
 * DatabaseHelper, and toasts and dialogs through Robolectric's shadows. drag advances the main
 * looper between touch events, so gestures and the deletions they trigger settle before rows are
 * read again.
 */
package com.norrolio.reachmePlus.vcard

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.telephony.SmsMessage
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norrolio.reachmePlus.vcard.Activities.CameraActivity
import com.norrolio.reachmePlus.vcard.Activities.HomeActivity
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Activities.OTPVerificationActivty
import com.norrolio.reachmePlus.vcard.Activities.QuickDetailsActivity
import com.norrolio.reachmePlus.vcard.Activities.ScanDocumentActivity
import com.norrolio.reachmePlus.vcard.Model.CardInfo
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.fragments.MyQRCodeFragment
import com.norrolio.reachmePlus.vcard.fragments.ProfileFragment
import com.norrolio.reachmePlus.vcard.sms_receiver.SmsReceiver
import com.norrolio.reachmePlus.vcard.swipelogs.LogActivity
import com.theartofdev.edmodo.cropper.CropImageActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The screens and the receiver no menu opens, started by Android from the manifest with the extras their code reads. */
@RunWith(RobolectricTestRunner::class)
class UnopenedScreensTest : AppHost() {

    @Test
    fun otpThenQuickDetailsBuildsTheCardWithTheCountryOfThePublicIp() {
        grantPermissions()
        val email = "new.user@reachme.example"
        val otp = start(OTPVerificationActivty::class.java, Intent(app, OTPVerificationActivty::class.java).putExtra("Email", email)).get()
        // The code the backend issued (OTPGEN): the app keeps the reply, as the person's mail shows it.
        val code = waitFor { otp.strGetOTP?.takeIf { it.length == 4 } }
        val pin = otp.findViewById<EditText>(R.id.txt_otp)
        // Enters one more than the issued code, modulo 10000 and padded to four digits, so it
        // always differs and stays four digits: 0481 gives "0482", and 9999 gives "0000". No
        // button is pressed before the toast is awaited, so the test expects the entry alone to
        // run the check.
        pin.setText(((code.toInt() + 1) % 10000).toString().padStart(4, '0'))
        assertEquals("Invalid OTP", waitFor { ShadowToast.getTextOfLatestToast() })
        // After a wrong code, nothing may have been started.
        assertNull(shadowOf(otp).nextStartedActivity)
        pin.setText("")
        pin.setText(code)
        val quick = follow(otp, QuickDetailsActivity::class.java)
        // ifEmpty { null } makes an empty field count as not yet filled, so the assertion waits
        // for the country code taken from the public IP.
        assertEquals("91", waitFor { quick.findViewById<TextView>(R.id.edtCountryCode).text.toString().ifEmpty { null } })
        quick.findViewById<EditText>(R.id.first_name_tv).setText("Asha")
        quick.findViewById<EditText>(R.id.last_name_tv).setText("Verma")
        // Typed with a space. The saved card at 74 must hold "91 9876543210": the country code,
        // then the digits with the space removed.
        quick.findViewById<EditText>(R.id.edtMobile_No).setText("98765 43210")
        quick.findViewById<View>(R.id.linSubmit).performClick()
        val home = follow(quick, HomeMainActivity::class.java)
        snap(home, "u1-quick-card-home")
        // Reads the first stored QR row. The !! fails the test if that row has no card text.
        val card = DatabaseHelper(app).myQrDetails[0].myQrDetails!!
        // Passing card as the message shows the whole card text when a part is missing.
        assertTrue(card, card.contains("91 9876543210") && card.contains("India") && card.contains(email))
    }

    /** Starts what [from] asked to start for a result, lets the person [use] it, and hands its result back. */
    fun <T : Activity> forResult(from: Activity, type: Class<T>, use: (T) -> Unit) {
        // Robolectric's nextStartedActivityForResult removes the request from the queue, so each
        // request is consumed once. The waitFor gives [from] time to ask.
        val asked = waitFor { shadowOf(from).nextStartedActivityForResult }
        // A wrong target fails here with both class names, rather than later with a confusing
        // lookup.
        check(asked.intent.component?.className == type.name) { "started ${asked.intent.component}, not ${type.name}" }
        // Starts the requested screen with the very intent it was asked with, so it sees the same
        // extras.
        val to = start(type, asked.intent).get()
        use(to)
        // receiveResult matches the request by its intent and calls [from]'s onActivityResult with
        // the code and data the child set. It has to run after [use], which is what sets them.
        shadowOf(from).receiveResult(asked.intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)
    }

    /** A business card as a camera or gallery would hold it: dark print on a white card. */
    fun cardPicture(): Uri {
        val card = Bitmap.createBitmap(1400, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(card).apply { drawColor(Color.WHITE) }
        val ink = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 56f }
        // Five lines in 56 px text at x = 150, with baselines at 170 + i × 110: 170, 280, 390, 500
        // and 610. The last therefore sits well inside the 800 px height.
        listOf("Ravi Kumar", "Acme Traders Pvt Ltd", "+91 98450 12345", "ravi.kumar@acme.example", "Bengaluru, Karnataka, India")
            .forEachIndexed { i, line -> canvas.drawText(line, 150f, 170f + i * 110, ink) }
        // A fixed name in the cache directory, so each call overwrites the previous picture.
        val file = File(app.cacheDir, "card.png")
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        file.outputStream().use { card.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun scanDocumentSendsThePickedCardAndReturnsTheRecognisedCard() {
        grantPermissions()
        val scan = start(ScanDocumentActivity::class.java).get()
        forResult(scan, CameraActivity::class.java) { camera ->
            camera.findViewById<View>(R.id.imgGalleryOption).performClick()
            // Taken without waiting, because the gallery click starts the pick request during
            // performClick.
            val pick = shadowOf(camera).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(cardPicture()))
            // Accepting the crop is what lets the camera screen return a result to the scan
            // screen.
            forResult(camera, CropImageActivity::class.java) { it.findViewById<View>(android.R.id.button1).performClick() }
        }
        scan.findViewById<View>(R.id.click).performClick()
        // The scan screen finishes once recognition is done; the longer wait of 60 allows for the
        // text recognition.
        waitFor(60) { scan.isFinishing.takeIf { it } }
        // The recognised card comes back as CardInfo JSON in the CARD_INFO extra.
        val card = Gson().fromJson(shadowOf(scan).resultIntent.getStringExtra("CARD_INFO"), CardInfo::class.java)
        // The card printed "+91 98450 12345", and the mobile comes back as "9845012345", without
        // the country code or spaces.
        assertEquals("Ravi Kumar 9845012345 ravi.kumar@acme.example",
            "${card.getFirstname()} ${card.getLastname()} ${card.getMobile_no()} ${card.getEmail_id()}")
    }

    @Test
    fun scanDocumentSendsNothingWhenThePictureCantBeRead() {
        grantPermissions()
        val scan = start(ScanDocumentActivity::class.java).get()
        // The scan screen asks for a picture as soon as it starts. The test answers that request
        // itself instead of running the screen it named.
        val asked = waitFor { shadowOf(scan).nextStartedActivityForResult }
        // Nothing here writes gone.png, so the uri points at a missing file.
        val gone = Uri.fromFile(File(app.cacheDir, "gone.png")).toString()
        // The picture is handed over as a string extra under "scanned_image_uri", not as the
        // intent's data.
        shadowOf(scan).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("scanned_image_uri", gone))
        scan.findViewById<View>(R.id.click).performClick()
        // The toast is read without waiting, so the failure is reported during the click.
        assertEquals("There was a problem reading the card. Please try again !", ShadowToast.getTextOfLatestToast())
        // No dialog of any kind may have been shown when the picture is unreadable.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theSmsReceiverReadsAnIncomingSms() {
        val pdu = deliverPdu("+919845012345", "Your ReachMe code is 4821")
        // What the phone reads from it; a PDU no radio could send makes the receiver fail.
        SmsMessage.createFromPdu(pdu, "3gpp").let { assertEquals("+919845012345: Your ReachMe code is 4821", "${it.originatingAddress}: ${it.messageBody}") }
        // Carries the PDUs and their format in the extras an incoming SMS broadcast uses.
        val sms = Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp")
        // Proves the manifest registers SmsReceiver for this action.
        assertTrue(shadowOf(app).getReceiversForIntent(sms).any { it is SmsReceiver })
        app.sendBroadcast(sms)
        // Runs the queued broadcast so onReceive runs before the test ends; the test then only
        // needs it to return without throwing.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) as the radio hands it over: no SMSC, international sender, GSM 7-bit text. */
    fun deliverPdu(from: String, text: String): ByteArray {
        val digits = from.removePrefix("+")
        // Pads an odd digit count with F, then swaps each pair: "123" becomes "123F", then "21"
        // and "F3", giving 0x21 and 0xF3. "919845012345" has 12 digits and needs no padding.
        val address = (digits + if (digits.length % 2 == 1) "F" else "").chunked(2).map { (it[1].toString() + it[0]).toInt(16).toByte() }
        // Uses each char code as its septet. The text must therefore keep to characters whose GSM
        // 7-bit value equals their code, such as letters, digits, space and ':'.
        val septets = text.map { it.code }
        // ceil(n × 7 / 8) bytes: the 25-character text takes (175 + 7) / 8 = 22 bytes.
        val packed = ByteArray((septets.size * 7 + 7) / 8)
        septets.forEachIndexed { i, c -> val bit = i * 7
            // The septet starts at bit i × 7. Its low bits are ORed in at offset bit % 8, and
            // toByte drops whatever passes bit 7.
            packed[bit / 8] = (packed[bit / 8].toInt() or (c shl (bit % 8))).toByte()
            // A septet at offset 2 or more crosses into the next byte; for i = 2 (offset 6) two
            // bits land here and c shr 2 supplies the other five. The last septet ends inside the
            // array, so bit / 8 + 1 never overruns it.
            if (bit % 8 > 1) packed[bit / 8 + 1] = (packed[bit / 8 + 1].toInt() or (c shr (8 - bit % 8))).toByte() }
        // A fixed seven-byte time stamp, so every PDU built here carries the same one.
        val stamp = byteArrayOf(0x42, 0x10, 0x51, 0x01, 0x32, 0x54, 0x00)
        // The address length counts digits, not bytes: 12 for +919845012345, while address holds 6
        // bytes. The length before packed likewise counts characters (25), while packed holds 22
        // bytes.
        return byteArrayOf(0x00, 0x04, digits.length.toByte(), 0x91.toByte()) + address.toByteArray() +
            byteArrayOf(0x00, 0x00) + stamp + byteArrayOf(text.length.toByte()) + packed
    }

    /** A finger on [list]: down at ([x0], [y]), along to ([x1], [y]) in [steps], up. */
    fun drag(list: View, x0: Float, x1: Float, y: Float, steps: Int) {
        // Every event of the gesture shares this down time.
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0))
        for (i in 1..steps) {
            // Advances the clock 16 ms before each move, so moves carry rising event times and
            // posted work runs. With steps = 0 the loop is empty and the gesture is a tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // Move i lies i/steps of the way along: from 300 to 20 in 10 steps, move 1 is at 272
            // and move 10 at 20.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0))
        // Leaves a second for the row to settle after the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Swipes the row named [name] open and taps its underlay button [button] (0 = right-most). */
    fun swipeAndTap(log: Activity, list: RecyclerView, name: String, button: Int) {
        // Letter headers have no txt_name, so ?. skips them. first throws if the row is not laid
        // out.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txt_name)?.text?.toString() == name }
        val y = row.top + row.height / 2f
        // Right to left, 20 px in from each edge, which opens the buttons on the right.
        drag(list, list.width - 20f, 20f, y, 10)
        snap(log, "u-log-swiped-${name.substringBefore(' ')}")
        // Buttons are 80 dp wide, counted from the right edge. At density 1 on a 320 px list,
        // button 0 is at 280 and button 1 at 200.
        val x = list.width - (button + 0.5f) * 80 * app.resources.displayMetrics.density
        // Zero steps make this a tap at the button's centre.
        drag(list, x, x, y, 0)
    }

    @Test
    fun theLogListShowsTheContactsByInitialAndItsSwipeActionsDeleteAndEdit() {
        val db = DatabaseHelper(app)
        // The lower-case "asha" checks that grouping and sorting ignore case. By plain code order,
        // "asha Verma" would sort after "Ravi Kumar".
        listOf("Ravi Kumar" to "9845012345", "asha Verma" to "9876543210", "Arun Rao" to "9812345678")
            .forEach { (name, mobile) -> db.insertContact(ContactDetails().apply { this.name = name; mobileNo = mobile }) }
        val log = start(LogActivity::class.java).get()
        val list = log.findViewById<RecyclerView>(R.id.recycler_log)
        // Reads each visible row's name, or its letter when the row is a header.
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
            .map { (it.findViewById<TextView>(R.id.txt_name) ?: it.findViewById(R.id.txtInitialWord)).text.toString() }
        assertEquals(listOf("A", "Arun Rao", "asha Verma", "R", "Ravi Kumar"), rows())
        // Button 0 asks to update the contact and button 1 asks to delete it.
        swipeAndTap(log, list, "Arun Rao", 0)
        assertEquals("Are you sure you want to update this contact?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        swipeAndTap(log, list, "Arun Rao", 1)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you sure you want to delete this contact?", shadowOf(confirm).message.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the deletion's refresh reach the list before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("A", "asha Verma", "R", "Ravi Kumar"), rows())
        // The table keeps insert order; the letters and sorting exist only in the list.
        assertEquals(listOf("Ravi Kumar", "asha Verma"), db.allConactsDetails.map { it.name })
        // The last contact under R takes its letter with it.
        swipeAndTap(log, list, "Ravi Kumar", 1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("A", "asha Verma"), rows())
    }

    @Test
    fun theProfileFormInHomeActivitySavesTheCard() {
        grantPermissions()
        val home = start(HomeActivity::class.java).get()
        // Waits for the profile form to be placed in the home frame; requireView throws if it has
        // no view.
        val form = waitFor { home.supportFragmentManager.findFragmentById(R.id.framelayout_home) as ProfileFragment? }.requireView()
        // Typing starts only once every dialog the screen opened has closed.
        waitFor { ShadowDialog.getShownDialogs().none { it.isShowing }.takeIf { it } }
        form.findViewById<EditText>(R.id.edt_mobile).setText("9845012345")
        form.findViewById<EditText>(R.id.edt_personname).setText("Ravi")
        form.findViewById<EditText>(R.id.edt_lastname).setText("Kumar")
        form.findViewById<EditText>(R.id.edt_email).setText("ravi.kumar@acme.example")
        form.findViewById<EditText>(R.id.edt_organisation).setText("Acme Traders")
        form.findViewById<View>(R.id.edtCountryCode).performClick()
        // Waits until the country dialog's list has laid out rows.
        val countries = waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recycler)?.takeIf { it.childCount > 0 } }
        (0 until countries.childCount).map { countries.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.countryName_tv).text.toString() == "India - 91" }.findViewById<View>(R.id.country_linear).performClick()
        // Choosing "India - 91" puts only the code into the field.
        assertEquals("91", form.findViewById<TextView>(R.id.edtCountryCode).text.toString())
        form.findViewById<View>(R.id.linSubmit).performClick()
        // A saved card brings up the QR fragment tagged "qrFrag".
        waitFor { home.supportFragmentManager.findFragmentByTag("qrFrag") as MyQRCodeFragment? }
        snap(home, "u-profile-saved-card")
        val card = DatabaseHelper(app).myQrDetails[0]
        // The mobile is stored without the country code.
        assertEquals("9845012345", card.myQrMobileNo)
        // FN joins the first and last names with a space.
        assertTrue(card.myQrDetails!!, card.myQrDetails!!.contains("FN:Ravi Kumar") && card.myQrDetails!!.contains("ORG:Acme Traders"))
    }
}
