/*
 * Checks the utility helpers against fixed expectations: the exact lines VcardBuilder writes,
 * preference round trips through MyUtils and PrefManager, the token-expiry rule, the two email
 * validators, and DateTimeHelper's formatting, parsing and age counts. Every preference call goes
 * through the one Robolectric application, which starts empty for each test; the first-launch
 * check relies on that.
 */
package com.norrolio.reachmePlus.vcard

import org.robolectric.RuntimeEnvironment
import com.norrolio.reachmePlus.vcard.Utility.DateTimeHelper
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.PrefManager
import com.norrolio.reachmePlus.vcard.Utility.VcardBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class UtilityRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun vcardCarriesTheNameAddressesAndTheIdNote() {
        val card = VcardBuilder.Builder().setFirstName("Jan").setLastName("Doe").setNamePrefix("Dr")
            .setOrganization("Acme").setEmail("jan@acme.example").setMob_work("+91 98765 43210")
            .setStreet("1 Main St").setCity("Pune").setCountry("India").setId("7").setType("user").build()
        // Lines are split on a bare newline. The exact-match checks below hold only if the builder
        // separates lines with "\n" alone.
        val lines = card.split("\n")
        assertEquals("BEGIN:VCARD", lines.first())
        assertEquals("END:VCARD", lines.last())
        // N lists family name, given name, an empty middle part, prefix, and an empty suffix.
        assertTrue("N:Doe;Jan;;Dr;" in lines)
        assertTrue("FN:Jan Doe" in lines)
        assertTrue("TEL;type=MAIN;type=pref:+91 98765 43210" in lines)
        // ADR leaves the PO box, extended address, region and postal code empty:
        // ;;street;city;;;country.
        assertTrue("ADR;type=WORK;type=pref:;;1 Main St;Pune;;;India" in lines)
        assertTrue("NOTE:{\"id\":\"7\",\"type\":\"user\"}" in lines)

        val more = VcardBuilder.Builder().setId("7").setType("user").setEmail2("jan@home.example")
            .setMob_cell("+91 90000 11111").setUrl_other("https://jan.example").setNote("Met in Pune").build().split("\n")
        // The id NOTE is still at index 12 when the name, organisation and address are unset, so
        // the lines before it are written either way. The optional lines and the free note follow
        // it, then END.
        assertEquals("NOTE:{\"id\":\"7\",\"type\":\"user\"}", more[12])
        assertEquals(listOf("EMAIL;type=INTERNET:jan@home.example", "TEL;type=CELL:+91 90000 11111", "URL:https://jan.example",
            "NOTE:Met in Pune", "END:VCARD"), more.drop(13))
    }

    @Test
    fun preferencesAndTheTokenExpiry() {
        MyUtils.savePref(context, "userEmail", "a@b.example")
        assertEquals("a@b.example", MyUtils.getPref(context, "userEmail", ""))
        assertEquals("none", MyUtils.getPref(context, "missing", "none"))

        val key = context.getString(R.string.sharedpreference_expiry_time)
        // Expiry is stored as seconds since the epoch, in a string.
        val now = System.currentTimeMillis() / 1000
        MyUtils.savePref(context, key, (now + 3600).toString())
        assertFalse(MyUtils.isTokenExpired(context))
        MyUtils.savePref(context, key, (now + 10).toString())
        // Ten seconds ahead already counts as expired, while an hour ahead does not. Expiry is
        // therefore judged with a margin between 10 and 3600 seconds.
        assertTrue(MyUtils.isTokenExpired(context))

        val prefs = PrefManager(context)
        assertTrue(prefs.isFirstTimeLaunch)
        prefs.isFirstTimeLaunch = false
        // A new PrefManager reads false, so the flag is stored and not held by the instance.
        assertFalse(PrefManager(context).isFirstTimeLaunch)
        PrefManager.saveIsBackupTaken(context, "backup", true)
        assertTrue(PrefManager.getIsBackupTaken(context, "backup", false))

        assertTrue(MyUtils.isValidEmailID("jan.doe@acme.example"))
        assertFalse(MyUtils.isValidEmailID("jan.doe@"))
        for (email in listOf("jan+work@my-firm.example", "a@b.io")) {
            assertTrue(email, MyUtils.isValidEmailID(email) && MyUtils().isEmailValid(email))
        }
        assertFalse(MyUtils().isEmailValid("jan.doe@"))
        val typed = System.nanoTime()
        assertFalse(MyUtils.isValidEmailID("christopheralexanderwillia@gmail"))
        // The refusal has to come within 1 000 000 000 ns, one second, for a long local part with
        // a dotless domain.
        assertTrue("a mistyped email is refused at once", System.nanoTime() - typed < 1_000_000_000)
    }

    @Test
    fun dateTimeHelperFormatsParsesAndCountsAge() {
        // Twelve digits are read as year, month, day, hour and minute.
        val date = DateTimeHelper.parseDateTime2("202602031405")!!
        assertEquals("2026-02-03", DateTimeHelper.getDateString(date))
        // getDateTimeString3 adds seconds as 00, making 14 digits.
        assertEquals("20260203140500", DateTimeHelper.getDateTimeString3(date))
        assertNull(DateTimeHelper.parseDateTime2("not a date"))
        assertEquals(0, DateTimeHelper.convertTo24HourFormat(0, 12))
        assertEquals(12, DateTimeHelper.convertTo24HourFormat(1, 12))
        // The first argument selects AM (0) or PM (1): 12 AM gives 0, 12 PM gives 12, and 3 PM
        // gives 15.
        assertEquals(15, DateTimeHelper.convertTo24HourFormat(1, 3))
        val today = Calendar.getInstance()
        val year = today.get(Calendar.YEAR)
        // A birthday falling today, 30 years back, gives exactly 30. MONTH is zero-based, hence +
        // 1.
        assertEquals(30, DateTimeHelper.calcAge(year - 30, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)))
        // Korean age counts the birth year as one: born 10 years back, on 1 January, gives 11.
        assertEquals(11, DateTimeHelper.calcKoreanAge(year - 10, 1, 1))
    }
}
