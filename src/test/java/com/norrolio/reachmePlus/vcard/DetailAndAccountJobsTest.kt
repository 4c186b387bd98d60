/*
 * Drives contact detail, reminders, editing, backup and restore, export, other drawer items and
 * reminder alarms through the app's screens under Robolectric. The results are checked in the
 * app's SQLite tables, the phone's contacts and calendar providers, and the package, alarm and
 * notification manager shadows. Helpers seed an app contact as the app keeps one: a table row, its
 * group and a matching phone contact. Other helpers open that contact's detail page from the My
 * contacts list. Each tap is followed by idling the main looper, so work posted by click handlers
 * has run before the next step or assertion. Tests seed their data before opening the home screen,
 * so the lists it builds already hold the contact.
 */
package com.norrolio.reachmePlus.vcard

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Notification
import android.app.NotificationManager
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.ContentProviderOperation
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CalendarView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.norrolio.reachmePlus.vcard.Activities.EditContactActivity
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Activities.IntroActivity
import com.norrolio.reachmePlus.vcard.Activities.NewMobileEntryActivity
import com.norrolio.reachmePlus.vcard.Activities.RemainderListActivity
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Tab.MyContactsTab
import com.norrolio.reachmePlus.vcard.Utility.DeviceAlarmManager
import com.norrolio.reachmePlus.vcard.Utility.DeviceAlarmReceiver
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import com.norrolio.reachmePlus.vcard.fragments.ContactDetailPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Contact detail, reminders, edit, backup/restore, export, the drawer's other items and reminder alarms. */
@RunWith(RobolectricTestRunner::class)
class DetailAndAccountJobsTest : AppHost() {

    /**
     * The seeded contact's name; it is also the text used to find the contact's row in the lists.
     */
    private val asha = "Asha Rao"


    /** An app contact as the app keeps one: its row and group, and the phone's contact "+<cc><number>". */
    fun appContact() {
        val db = DatabaseHelper(app)
        // The group is added before the contact that names it.
        db.addGroup("Clients")
        db.insertContact(ContactDetails().apply {
            name = asha; country_code = "91"; mobileNo = "9123456780"; email = "asha@clients.example"; columnGroupName = "Clients"
        }, "Clients")
        // The phone contact's number is "+" followed by the country code and the mobile number,
        // which the table row stores as two fields.
        phoneContact(asha, "+919123456780")
    }

    fun phoneContact(name: String, number: String) {
        // Three inserts in one batch: a raw contact with no account, then a name row and a phone
        // row. Both rows point at the first insert's new id through the back reference to index 0.
        val ops = arrayListOf(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build(),
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build(),
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number).build())
        app.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
    }

    /** The phone's contacts as "name=number". */
    fun phoneNumbers(): List<String> =
        app.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)!!.use {
            // generateSequence stops at the first null, which comes when the cursor runs out, so
            // every row is read and the cursor is closed by use.
            generateSequence { if (it.moveToNext()) it.getString(it.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME)) + "=" +
                    it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)) else null }.toList()
        }

    /**
     * Opens the notes database by name at version 1; each row becomes its columns joined with "|",
     * with SQL nulls as "".
     */
    fun rows(sql: String): List<String> = DatabasehelperNote(app, "NotesDb", null, 1).querydata(sql).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) ?: "" } else null }.toList()
    }

    fun calendarEvents(): List<String> =
        app.contentResolver.query(CalendarContract.Events.CONTENT_URI, null, null, null, null)!!.use {
            // Each event comes back as its title, "@", then its start in epoch milliseconds, so a
            // test can compare it with a Calendar's timeInMillis.
            generateSequence { if (it.moveToNext()) it.getString(it.getColumnIndexOrThrow(CalendarContract.Events.TITLE)) + "@" +
                    it.getLong(it.getColumnIndexOrThrow(CalendarContract.Events.DTSTART)) else null }.toList()
        }

    fun drawer(home: HomeMainActivity, item: Int) {
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
        // Idles the main looper so the fragment change or started activity posted by the handler
        // has happened before the caller looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun View.find(text: String): TextView? = when {
        // Only shown views match, so rows on a ViewPager page that is not on screen are skipped.
        this is TextView && this.text.toString() == text && isShown -> this
        // Depth-first: children are searched in order, and the first match found is returned.
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(text) }.firstOrNull()
        else -> null
    }

    /** Taps [row]: the nearest view that takes clicks. */
    fun tap(row: View) {
        var v: View = row
        // Climbs to the nearest ancestor with a click listener. The parent cast fails if the climb
        // passes the root without finding one.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.click()
    }

    /** My contacts, the App (0) or Phone (1) tab, the contact's row: the detail page, as the list opens it. */
    fun openFromList(home: HomeMainActivity, tab: Int): ContactDetailPage {
        drawer(home, R.id.nav_log)
        val tabs = home.supportFragmentManager.findFragmentByTag(MyContactsTab::class.java.simpleName) as MyContactsTab
        // Setting the pager's page chooses the App or Phone tab; the text search that follows then
        // sees only that page's shown rows.
        tabs.viewPager!!.currentItem = tab
        tap(waitFor { tabs.requireView().find(asha) })
        // follow() takes up the activity the tap started, as the detail page.
        return follow(home, ContactDetailPage::class.java)
    }

    fun latestDialog() = ShadowDialog.getLatestDialog()

    /** A tap, and the moment after it (ButterKnife takes one tap at a time). */
    fun View.click() {
        performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the date and time in the detail page's pickers. */
    fun pickReminderTime(page: ContactDetailPage, at: Calendar) {
        page.findViewById<View>(R.id.et_remind_time).click()
        // The date picker appears first; its OK opens the time picker, so the two must be answered
        // in this order.
        val date = latestDialog() as DatePickerDialog
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value passes through
        // unchanged.
        date.updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH])
        date.getButton(DialogInterface.BUTTON_POSITIVE).click()
        val time = latestDialog() as TimePickerDialog
        time.updateTime(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE])
        time.getButton(DialogInterface.BUTTON_POSITIVE).click()
    }

    fun install(pkg: String, filter: IntentFilter) {
        val pm = shadowOf(app.packageManager)
        // Registers a package with an activity whose intent filter matches, so an implicit intent
        // of that kind can resolve.
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        val activity = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, filter)
    }

    /**
     * The lambda yields null until the given activity has started another.
     */
    fun started(from: android.app.Activity): Intent = waitFor { shadowOf(from).nextStartedActivity }

    @Test
    fun contactDetailCallsTextsChatsAndMailsTheContact() {
        // Handlers for VIEW intents with the sms and https schemes are installed so those intents
        // from the detail page have an activity to resolve to.
        install("com.android.messaging", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("sms"); addCategory(Intent.CATEGORY_DEFAULT) })
        install("com.whatsapp", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https"); addCategory(Intent.CATEGORY_DEFAULT) })
        appContact()
        val page = openFromList(signedInHome(), 0)
        // The detail page shows the country code, a space, then the number.
        assertEquals("91 9123456780", page.findViewById<TextView>(R.id.txt_mobile).text.toString())

        page.findViewById<View>(R.id.voice_call_cardview).click()
        // The call and SMS intents use the bare mobile number, without the country code.
        assertEquals(Intent.ACTION_CALL to "tel:9123456780", started(page).let { it.action to it.dataString })
        page.findViewById<View>(R.id.sms_cardview).click()
        assertEquals("sms:9123456780", started(page).dataString)
        page.findViewById<View>(R.id.whatsapp_cardview).click()
        val chat = started(page)
        // The chat link uses "+", the country code and the number joined, and the intent targets
        // that app's package.
        assertEquals("com.whatsapp" to "https://api.whatsapp.com/send?phone=+919123456780&text=", chat.`package` to chat.dataString)
        page.findViewById<View>(R.id.email_cardview).click()
        // The mail intent is wrapped in a chooser, so the address list sits on the inner intent in
        // EXTRA_INTENT.
        val mail = started(page).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("asha@clients.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun fromThePhoneListShareMyCardSendsTheMessageAndANoteShowsInTheHistory() {
        // Only a phone contact is seeded, so the contact appears on the Phone tab (1).
        phoneContact(asha, "+919123456780")
        val page = openFromList(signedInHome(), 1)

        page.findViewById<View>(R.id.share_my_card_cardview).click()
        (latestDialog() as AlertDialog).findViewById<View>(R.id.linMsg).click()
        val sms = started(page)
        assertEquals("sms:+919123456780", sms.dataString)
        // The message body names the contact and the signed-in user with their number, then the
        // event.
        assertEquals("Dear Asha Rao - Demo User(919876543210) has just added you as contact. We meet at Sample Expo.", sms.getStringExtra("sms_body"))

        page.findViewById<View>(R.id.add_note_bottom).click()
        page.findViewById<EditText>(R.id.et_notes).setText("Wants the price list")
        page.findViewById<View>(R.id.btnSubmit).click()
        // The last note shows on the page once it has been saved.
        waitFor { page.findViewById<TextView>(R.id.last_note_comment).text.toString().takeIf { it == "Wants the price list" } }
        page.findViewById<View>(R.id.history_bottom).click()
        waitFor { page.findViewById<RecyclerView>(R.id.recycler_history_note).find("Wants the price list") }
    }

    @Test
    fun aReminderGoesToTheCalendarAndTheRemindersListAndCancelRemovesIt() {
        appContact()
        val home = signedInHome()
        val page = openFromList(home, 0)
        page.findViewById<View>(R.id.reminder_bottom).click()

        // Midnight today is already past, so the page refuses the pick with a toast.
        pickReminderTime(page, Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) })
        assertEquals("Picked Date is Less than Current Date", ShadowToast.getTextOfLatestToast())

        // Tomorrow at 10:30 with seconds and milliseconds zeroed, so the event's start can equal
        // at.timeInMillis exactly.
        val at = Calendar.getInstance().apply { add(Calendar.DATE, 1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        pickReminderTime(page, at)
        page.findViewById<EditText>(R.id.et_remind_Comments).setText("Call about the order")
        page.findViewById<View>(R.id.btn_reminderSubmit).click()
        // tblReminder stores the date as month, day and year joined by " - ", with a one-based
        // month and no zero padding: a zero-based month of 2 is written as 3.
        val day = "${at[Calendar.MONTH] + 1} - ${at[Calendar.DAY_OF_MONTH]} - ${at[Calendar.YEAR]}"
        assertEquals(listOf("Call about the order@${at.timeInMillis}"), calendarEvents())
        // The reminder row is written some time after the submit, so the test waits for it before
        // comparing.
        waitFor { rows("select RemDate, RemTime, vchMobileNo, FullName from tblReminder").takeIf { it.isNotEmpty() } }
            .let { assertEquals(listOf("$day|10:30|9123456780|$asha"), it) }

        drawer(home, R.id.nav_my_calendar)
        val reminders = follow(home, RemainderListActivity::class.java)
        // The reminders list shows one day at a time, so the reminder's day has to be tapped in
        // its calendar.
        tapDay(reminders.findViewById(R.id.calendarView), at)
        waitFor { reminders.findViewById<View>(R.id.today_recycler).find("$asha (9123456780)") }
        // The heading shows the picked day as weekday, day, month and year.
        assertEquals(SimpleDateFormat("EEE,dd MMM yyyy", Locale.US).format(at.time), reminders.findViewById<TextView>(R.id.heading).text.toString())
        assertNotNull(reminders.findViewById<View>(R.id.today_recycler).find("Call about the order"))

        // The page shows the cancel link once a reminder is set.
        waitFor { page.findViewById<View>(R.id.alarm_cancel_txt).takeIf { it.isShown } }.click()
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).click()
        assertEquals(emptyList<String>(), calendarEvents())
        // Cancelling removes both the calendar event and the reminder row.
        waitFor { rows("select * from tblReminder").takeIf { it.isEmpty() } }
    }

    @Test
    fun aNoonReminderIsListedFromHalfPastTwelveToHalfPastOnePm() {
        // Tomorrow, so the day is not in the past; the row is inserted directly rather than
        // through the detail page.
        val at = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        val reminders = start(RemainderListActivity::class.java).get()
        DatabasehelperNote(app, "NotesDb", null, 1).query("insert into tblReminder(RemDate, RemTime, RemComments, vchMobileNo, FullName) values " +
            "('${at[Calendar.MONTH] + 1} - ${at[Calendar.DAY_OF_MONTH]} - ${at[Calendar.YEAR]}', '12:30', 'Lunch', '9123456780', '$asha')")
        tapDay(reminders.findViewById(R.id.calendarView), at)
        val list = reminders.findViewById<View>(R.id.today_recycler)
        waitFor { list.find("$asha (9123456780)") }
        // A row stored at 12:30 shows as 12:30 PM to 1:30 PM, an hour later.
        assertEquals("12:30 PM" to "1:30 PM", list.findViewById<TextView>(R.id.starttime_tv).text.toString() to list.findViewById<TextView>(R.id.endtime_tv).text.toString())
    }

    /** Taps [at]'s day in the calendar: moves it to that month, then touches the day's cell. */
    fun tapDay(calendar: CalendarView, at: Calendar) {
        // Moves the calendar to the day without animation, so its month page is built before the
        // looper is idled.
        calendar.setDate(at.timeInMillis, false, true)
        shadowOf(Looper.getMainLooper()).idle()
        // The label is made in the default locale so it matches the month views' own labels.
        val label = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(at.time)
        val month = allViews(calendar).first {
            // SimpleMonthView is a hidden framework class, so its type is matched by name and its
            // label read by reflection. Several month pages can exist, so only the shown one with
            // the right label is taken.
            it.javaClass.name == "android.widget.SimpleMonthView" && it.javaClass.getMethod("getMonthYearLabel").invoke(it) == label && it.isShown
        }
        val cell = Rect()
        // getBoundsForDay fills cell with the day's rectangle in the month view's coordinates.
        month.javaClass.getMethod("getBoundsForDay", Int::class.java, Rect::class.java).invoke(month, at[Calendar.DAY_OF_MONTH], cell)
        val now = SystemClock.uptimeMillis()
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.exactCenterX(), cell.exactCenterY(), 0))
        // A down then an up 50 ms later at the cell's centre, at the same point, makes a tap on
        // that day.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cell.exactCenterX(), cell.exactCenterY(), 0))
    }

    /**
     * Lists the view and all its descendants, each parent before its children.
     */
    fun allViews(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    @Test
    fun editingAContactMovesThePhonesContactTheRowAndItsNotesAndRemindersToTheNewNumber() {
        appContact()
        val home = signedInHome()
        val page = openFromList(home, 0)
        page.findViewById<View>(R.id.add_note_bottom).click()
        page.findViewById<EditText>(R.id.et_notes).setText("Met at the expo")
        page.findViewById<View>(R.id.btnSubmit).click()
        waitFor { rows("select * from tblNotes").takeIf { it.isNotEmpty() } }
        // A reminder two days ahead, keeping the current time of day, so the pick is never in the
        // past.
        pickReminderTime(page, Calendar.getInstance().apply { add(Calendar.DATE, 2) })
        page.findViewById<View>(R.id.btn_reminderSubmit).click()
        waitFor { rows("select * from tblReminder").takeIf { it.isNotEmpty() } }

        page.findViewById<View>(R.id.ivEdit).click()
        val edit = follow(page, EditContactActivity::class.java)
        edit.findViewById<EditText>(R.id.first_name_tv).setText("Asha")
        edit.findViewById<EditText>(R.id.last_name_tv).setText("Menon")
        edit.findViewById<EditText>(R.id.MobileNumber_tv).setText("9000011111")
        // Saving a changed number asks a question before it saves; the next line confirms it.
        edit.findViewById<View>(R.id.save_btn).click()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).click()
        // After the save the edit screen starts HomeMainActivity.
        assertEquals(HomeMainActivity::class.java.name, started(edit).component!!.className)

        assertEquals(listOf("Asha Menon=+919000011111"), phoneNumbers())
        assertEquals(listOf("Asha Menon|9000011111"), DatabaseHelper(app).allConactsDetails.map { "${it.name}|${it.mobileNo}" })
        assertEquals(listOf("9000011111"), rows("select vchMobileNo from tblNotes"))
        // Notes and reminders are keyed by mobile number, and both now carry the new one.
        assertEquals(listOf("9000011111"), rows("select vchMobileNo from tblReminder"))
    }

    @Test
    fun editingAContactsNameKeepsItsNumberOnThePhone() {
        appContact()
        val page = openFromList(signedInHome(), 0)
        page.findViewById<View>(R.id.ivEdit).click()
        val edit = follow(page, EditContactActivity::class.java)
        edit.findViewById<EditText>(R.id.last_name_tv).setText("Menon")
        // Only the last name changes, and the save goes to home without a dialog being answered.
        edit.findViewById<View>(R.id.save_btn).click()
        assertEquals(HomeMainActivity::class.java.name, started(edit).component!!.className)
        // The phone contact takes the new name and keeps its number with the "+" and country code.
        assertEquals(listOf("Asha Menon=+919123456780"), phoneNumbers())
    }

    @Test
    fun settingsBackUpTheContactsAndRestoreRebuildsThemInTheAppAndThePhone() = withOwnServer {
        appContact()
        val home = signedInHome()
        drawer(home, R.id.nav_setting)
        val settings = home.fragmentManager.findFragmentById(R.id.framelayout_home).view!!
        val label = settings.findViewById<TextView>(R.id.textBackupDateAndTime)
        waitFor { (latestDialog() as ProgressDialog).takeIf { !it.isShowing } } // the server's last backup date is in
        // The first backup asks nothing; a later one asks before it overrides the last.
        settings.findViewById<View>(R.id.linBackup).click()
        // The first backup asks nothing and ends with this toast.
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Backup successfully completed" } }
        val today = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
        // The backup label starts with today's date as day/month/year once the backup is recorded.
        waitFor { label.text.toString().takeIf { it.startsWith(today) } }
        settings.findViewById<View>(R.id.linBackup).click()
        val ask = latestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(ask.findViewById<TextView>(android.R.id.message)!!.text.endsWith("this will override last backup."))
        // The negative button declines, so the second backup is not made.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).click()

        val db = DatabaseHelper(app)
        db.deleteAndCreateContactTable() // the app loses its contacts and groups, and the phone its contacts
        // Deletes every raw contact, so the phone holds none before the restore.
        app.contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null)
        settings.findViewById<View>(R.id.linRestore).click()
        // Waits on the prefix, then checks the full message.
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("Backup restored") } }
        assertEquals("Backup restored successfully", ShadowToast.getTextOfLatestToast())
        // The restore brings back the name, country code, number and group.
        assertEquals(listOf("Asha Rao|91|9123456780|Clients"), db.allConactsDetails.map { "${it.name}|${it.country_code}|${it.mobileNo}|${it.columnGroupName}" })
        assertEquals(listOf("Clients"), db.allGroups)
        assertEquals(listOf("Asha Rao=+919123456780"), phoneNumbers())
    }

    @Test
    fun exportSendsTheAppsContactsToTheEmailGivenAndRefusesAnInvalidOne() {
        appContact()
        val home = signedInHome()
        drawer(home, R.id.nav_export)
        val popup = latestDialog() as AlertDialog
        val email = popup.findViewById<EditText>(R.id.edtEmail)
        // The export popup is filled with the signed-in user's email.
        assertEquals("demo@reachme.example", email.text.toString())

        email.setText("not-an-address")
        popup.findViewById<View>(R.id.linExport).click()
        assertEquals("Please enter valid Email.", ShadowToast.getTextOfLatestToast())
        // An invalid address gives a toast and leaves the popup open; a valid one closes it after
        // the export.
        assertTrue(popup.isShowing)

        email.setText("sales@clients.example")
        popup.findViewById<View>(R.id.linExport).click()
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Contacts exported successfully" } }
        assertFalse(popup.isShowing)
    }

    @Test
    fun theDrawersShareGuideAboutAndPrivacyItemsOpenWhatTheyName() {
        val home = signedInHome()
        drawer(home, R.id.nav_share)
        // The share intent is wrapped in a chooser, so the SEND intent and its text sit in
        // EXTRA_INTENT.
        val share = started(home).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://reachmeplus.example/"))

        drawer(home, R.id.nav_app_guide)
        val guide = follow(home, IntroActivity::class.java)
        assertNotNull(guide.findViewById<View>(R.id.btn_intro_done))

        drawer(home, R.id.nav_about_us)
        assertTrue(home.findViewById<TextView>(R.id.txt).text.endsWith("ReachMePlus is powered by Sample Softworks"))
        assertEquals("About Us", home.findViewById<TextView>(R.id.textToolBarHeader).text.toString())

        drawer(home, R.id.nav_privacy_policy)
        // The privacy page URL is built from the reachme.server system property, so it follows
        // whichever server the run uses.
        assertEquals(System.getProperty("reachme.server") + "/vcard-app.example/privacy-policy.html",
            shadowOf(home.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("Privacy Policy", home.findViewById<TextView>(R.id.textToolBarHeader).text.toString())
    }

    @Test
    fun aReminderAlarmReachesTheReceiverWhoseNotificationOpensHome() {
        // Schedules one alarm for 10:30; the test only reads the next one scheduled.
        DeviceAlarmManager.setAlarm(app, "Call Asha about the order", "7", "10:30", null)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        val next = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0) }
        // 10:30 today, or tomorrow if 10:30 has already passed today.
        if (next.timeInMillis < System.currentTimeMillis()) next.add(Calendar.DATE, 1)
        // Compared in whole seconds, since the expected Calendar keeps the current milliseconds.
        assertEquals(next.timeInMillis / 1000, alarm.triggerAtTime / 1000)
        // The alarm's PendingIntent targets DeviceAlarmReceiver.
        assertEquals(DeviceAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        alarm.operation!!.send()
        // Sending the PendingIntent delivers the broadcast, and idling lets the receiver run and
        // post its notification.
        shadowOf(Looper.getMainLooper()).idle()
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Call Asha about the order", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Sending the notification's content intent starts HomeMainActivity.
        shown.contentIntent.send()
        assertEquals(HomeMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
