/*
 * Formats and parses dates with fixed patterns, and computes ages and 24-hour clock values from
 * the current Calendar.
 */
package com.norrolio.reachmePlus.vcard.Utility

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateTimeHelper {

    /* milli-second */
    private const val SECOND = 1000
    /**
     * These values are in milliseconds; DAY is 86,400,000, which still fits in an Int.
     */
    private const val MINUTE = SECOND * 60
    private const val HOUR = MINUTE * 60
    private const val DAY = HOUR * 24


    /**
     * The shared SimpleDateFormat instances are not thread-safe, so concurrent calls can corrupt
     * results. They use the default locale and time zone.
     */
    private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd")
    private val DATE_FORMAT2 = SimpleDateFormat("yyyyMMdd")
    /**
     * TIME_FORMAT uses the 12-hour hh field with an am/pm marker. DATETIME_FORMAT pairs that
     * marker with the 24-hour HH field. Both embed fixed escaped characters after the hour and
     * minute.
     */
    private val TIME_FORMAT = SimpleDateFormat("aa hh\uc2dc mm\ubd84")
    private val DATETIME_FORMAT = SimpleDateFormat("yyyy-MM-dd aa HH\uc2dc mm\ubd84")
    private val DATETIME_FORMAT2 = SimpleDateFormat("yyyyMMddHHmm")
    private val DATETIME_FORMAT3 = SimpleDateFormat("yyyyMMddHHmmss")


    fun getDateString(date: Date): String {
        return DATE_FORMAT.format(date)
    }

    fun getDateString2(date: Date): String {
        return DATE_FORMAT2.format(date)
    }

    fun getTimeString(date: Date): String {
        return TIME_FORMAT.format(date)
    }

    fun getDateTimeString(date: Date): String {
        return DATETIME_FORMAT.format(date)
    }

    fun getDateTimeString2(date: Date): String {
        return DATETIME_FORMAT2.format(date)
    }

    fun getDateTimeString3(date: Date): String {
        return DATETIME_FORMAT3.format(date)
    }


    /**
     * Input that does not fit the pattern returns null instead of throwing. parse may accept a
     * matching prefix and ignore trailing text.
     */
    fun parseDateTime(datetime: String): Date? {
        try {
            return DATETIME_FORMAT.parse(datetime)
        } catch (e: ParseException) {
            return null
        }

    }

    fun parseDateTime2(datetime: String): Date? {
        try {
            return DATETIME_FORMAT2.parse(datetime)
        } catch (e: ParseException) {
            return null
        }

    }

    /**
     * The Calendar step keeps the same instant. Only the formatter's UTC zone changes the output,
     * so the string ends with the UTC zone name.
     */
    fun convertDateToUTCString(date: Date): String {
        val tempCal = Calendar.getInstance()
        tempCal.timeZone = TimeZone.getTimeZone("UTC")
        tempCal.time = date
        val cal2 = tempCal.time
        val outputFmt = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz")
        outputFmt.timeZone = TimeZone.getTimeZone("UTC")
        return outputFmt.format(cal2)
    }


    fun getAge(birthYear: Int, birthMonth: Int, birthDay: Int): Int {
        val today = Calendar.getInstance()

        val curYear = today.get(Calendar.YEAR)
        val curMonth = today.get(Calendar.MONTH) + 1
        val curDay = today.get(Calendar.DAY_OF_MONTH)

        var age = curYear - birthYear

        // Packs month and day as month*100+day. Example: born 5/20, today 5/19, so 520 > 519 and
        // the age drops by one because the birthday is still to come.
        if (birthMonth * 100 + birthDay > curMonth * 100 + curDay)
            age--

        return age
    }

    fun calcKoreanAge(year: Int, month: Int, day: Int): Int {

        val today = Calendar.getInstance()

        val curYear = today.get(Calendar.YEAR)

        // The year of birth counts as 1, and the result depends only on the year.
        return curYear - year + 1
    }

    fun calcAge(year: Int, month: Int, day: Int): Int {

        val cal = Calendar.getInstance()

        cal.set(Calendar.YEAR, year)
        // Calendar months are zero-based, hence month - 1. The check below subtracts a year when
        // this year's birthday is still ahead.
        cal.set(Calendar.MONTH, month - 1)
        cal.set(Calendar.DAY_OF_MONTH, day)

        val now = Calendar.getInstance()

        var age = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR)
        if (cal.get(Calendar.MONTH) > now.get(Calendar.MONTH) ||
                cal.get(Calendar.MONTH) == now.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)) {
            age--
        }
        return age
    }


    fun convertTo24HourFormat(ampm: Int, hour: Int): Int {

        var hourOfDay = hour

        // ampm 0 is AM and 1 is PM. For example, 12 AM gives 0, 12 PM gives 12, and 3 PM gives 15.
        // Any other ampm value returns hour unchanged.
        if (ampm == 0 && hour == 12) {
            hourOfDay = 0
        } else if (ampm == 1 && hour == 12) {
            hourOfDay = 12
        } else if (ampm == 1) {
            hourOfDay += 12
        }

        return hourOfDay
    }
}
