/*
 * Hosts a camera scanning screen that turns a scanned contact QR code into result extras for the
 * caller. Flags from getLaunchIntent set autofocus and flash for the BarcodeReaderFragment
 * attached in onCreate, which reports scans back through onScanned. onScanned pauses scanning,
 * takes name, phones, emails, organisation and title from the parsed contact info, then reads id
 * and type from a JSON NOTE line and address parts from the raw vCard text. If a usable field is
 * found it returns RESULT_OK with the extras and finishes; otherwise it shows a toast and attaches
 * a fresh fragment to scan again.
 */
package com.norrolio.reachmePlus.vcard.androidhive_bardcode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.vision.barcode.Barcode
import com.google.gson.GsonBuilder
import com.norrolio.reachmePlus.vcard.Model.vcardNote
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils

/**
 * Receives scan callbacks from the fragment it attaches; only onScanned does any work.
 */
class BarcodeReaderActivity : AppCompatActivity(), BarcodeReaderFragment.BarcodeReaderListener {
    /**
     * Defaults apply when the launching intent lacks the extras; onCreate overwrites them before
     * the fragment is built.
     */
    private var autoFocus = true
    private var useFlash = false
    var v: Vibrator? = null
    var btn_cancel: Button? = null
    /**
     * Replaced with a new instance each time scanning restarts after an unusable code.
     */
    private var mBarcodeReaderFragment: BarcodeReaderFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.barcode_scan_layout)

        // Must run before attachBarcodeReaderFragment so the fragment is created with the intent's
        // focus and flash flags.
        intent?.let {
            autoFocus = it.getBooleanExtra(KEY_AUTO_FOCUS, true)
            useFlash = it.getBooleanExtra(KEY_USE_FLASH, false)
        }


        btn_cancel = findViewById(R.id.btn_cancel);
        v = getSystemService(VIBRATOR_SERVICE) as Vibrator;


        // Cancelling returns result code 404 with no data, distinct from the RESULT_OK used for a
        // successful read.
        btn_cancel?.setOnClickListener(View.OnClickListener {
            setResult(404)
            finish()
        })

        mBarcodeReaderFragment = attachBarcodeReaderFragment()
    }

    /**
     * Creates a fragment with the current flags, registers this activity as its listener and swaps
     * it into fm_container; replace drops any earlier fragment, which is how a failed scan
     * restarts the camera.
     */
    private fun attachBarcodeReaderFragment(): BarcodeReaderFragment {
        val ft = supportFragmentManager.beginTransaction()
        val fragment = BarcodeReaderFragment.newInstance(autoFocus, useFlash)
        fragment.setListener(this)
        ft.replace(R.id.fm_container, fragment)
        // Allowing state loss lets the swap go through even after the activity state has been
        // saved, at the cost of the transaction possibly being lost on restore.
        ft.commitAllowingStateLoss()
        return fragment
    }

    /**
     * Scanning is paused before any parsing so no second result arrives mid-processing; a null
     * barcode leaves it paused with nothing else done.
     */
    override fun onScanned(barcode: Barcode?) {
        mBarcodeReaderFragment?.pauseScanning()

        if (barcode != null) {
            // Cancel stays disabled while the code is handled; both failure paths below enable it
            // again.
            btn_cancel!!.setEnabled(false);
            var id: String = ""
            var name: String = ""
            var phones: String = ""
            var phones2: String = ""
            var addresses: String = ""
            var addresses2: String = ""
            var organisation: String = ""
            var designation: String = ""
            var email: String = ""
            var email1: String = ""
            var email2: String = ""
            var email3: String = ""
            var url: String = ""
            var url2: String = ""
            var city: String = ""
            var state: String = ""
            var pincode: String = ""
            var country: String = ""
            var type: String = ""

            try {
                v!!.vibrate(100)

                Log.e("barcode_data", barcode.contactInfo.toString());
                Log.e("barcode_data", barcode.rawValue.toString());


                // A code with no contact info throws on this line and reaches the outer catch,
                // which shows the toast and restarts scanning.
                if (!TextUtils.isEmpty(barcode.contactInfo.name.first) || !TextUtils.isEmpty(barcode.contactInfo.name.last)) {  // name and last name

                    // Missing parts become empty and the join is trimmed: first "Ann" with last
                    // null gives "Ann".
                    name = (barcode.contactInfo.name.first.orEmpty() + " " + barcode.contactInfo.name.last.orEmpty()).trim()

                }
                if (barcode.contactInfo != null) {  // phone

                    // Only the first two numbers are kept; the second is taken even if it is
                    // empty.
                    if (barcode.contactInfo.phones != null && barcode.contactInfo.phones.size != 0) {
                        if (!TextUtils.isEmpty(barcode.contactInfo.phones.get(0).number)) {
                            phones = barcode.contactInfo.phones.get(0).number
                            if (barcode.contactInfo.phones.size > 1) {
                                phones2 = barcode.contactInfo.phones.get(1).number
                            }

                        }
                    }
                }

                // id and type come from a JSON note line in the raw vCard
                try {
                    // A failure anywhere in this block leaves id and type empty but lets the other
                    // fields still be parsed.
                    val rawValue = barcode.rawValue

                    val listsplit: List<String> = rawValue.split("\n")
                    Log.e("qrcode_raw0", "" + listsplit.size);


                    for (rawdata in listsplit) {
                        Log.e("qrcode_raw0", listsplit.indexOf(rawdata).toString() + ", " + rawdata)
                    }

                    run groupFun@{
                        listsplit.forEach {

                            // Every line holding a JSON note is parsed, so with several such lines
                            // the last one sets id and type.
                            if (it.contains("NOTE:{")) {
                                Log.e("qrcode_raw1", "" + it);
                                // Strips the property prefix and the backslashes vCard uses to
                                // escape characters, e.g. NOTE:{"id":"7"\,"type":"a"} becomes
                                // {"id":"7","type":"a"}.
                                val temp = it.replace("NOTE:", "").replace(" NOTE:", "").replace("\\", "")

                                val gson = GsonBuilder().create()

                                val vcardNote = gson.fromJson(temp, vcardNote::class.java)

                                id = vcardNote.id
                                type = vcardNote.type

                                Log.e("barcode_data", "" + id + ", " + type + "\n " + vcardNote.id + ", " + vcardNote.type);
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {

                    if (barcode.contactInfo.emails != null && barcode.contactInfo.emails.size > 0
                        && !TextUtils.isEmpty(barcode.contactInfo.emails.get(0).address)) {  // email
                        // Up to two emails come from contact info; email is filled from the
                        // barcode's own email field only when contact info has none.
                        email1 = barcode.contactInfo.emails.get(0).address.toString()
                        if (barcode.contactInfo.emails.size > 1) {
                            email2 = barcode.contactInfo.emails.get(1).address.toString()
                        }
                    }
                    else{
                        email = barcode.email?.address.orEmpty();
                    }

                    if (barcode.contactInfo.addresses != null && barcode.contactInfo.addresses.size > 0) {  // address
                        if (!TextUtils.isEmpty(barcode.contactInfo.addresses.get(0).addressLines.get(0))) {
                            addresses = barcode.contactInfo.addresses.get(0).addressLines.get(0).toString()
                        }
                    }

                    if (!TextUtils.isEmpty(barcode.contactInfo.organization)) {  //organisation
                        // Semicolons are removed, since the vCard ORG value separates organisation
                        // units with them.
                        organisation = barcode.contactInfo.organization.replace(";", "")
                    }

                    if (!TextUtils.isEmpty(barcode.contactInfo.title)) {  // degigination
                        designation = barcode.contactInfo.title.toString()
                    }

                    val rawValue = barcode.rawValue
                    // Carriage returns are stripped so CRLF vCards split into lines that match the
                    // label text exactly.
                    val s1 = rawValue.replace("\r", "")
                    val listsplit: List<String> = s1.split("\n")

                    // Email and address are located relative to the iCloud label line: with the
                    // label at index 10, email is read from 9 and address from 12. If the label is
                    // absent indexOf gives -1, get(-2) throws, and the catch keeps the fields set
                    // so far.
                    val pos_email = listsplit.indexOf("item1.X-ABLabel:iCloud") - 1
                    val pos_address = listsplit.indexOf("item1.X-ABLabel:iCloud") + 2

                    if ("item1.X-ABLabel:iCloud".indexOf("b") !== -1) {

                        if (listsplit.get(pos_email) != null && !TextUtils.isEmpty(
                                listsplit.get(
                                    pos_email
                                )
                            )
                        ) {
                            // The email line's property prefix is removed; this value, when
                            // non-empty, is preferred over email1 in the result.
                            email = listsplit.get(pos_email)
                                .replace("item1.EMAIL;type=INTERNET;type=pref:", "")
                                .replace("EMAIL;type=internet;type=pref:", "")
                                .replace("/n", "")
                        }

                        if (listsplit.get(pos_address) != null) {
                            val address = listsplit.get(pos_address)
                                .replace("ADR;type=WORK;type=pref:;;", "")
                                .replace("ADR;TYPE=WORK,PREF:;;", "")

                            // After its prefix is removed the address line is split by position,
                            // e.g. "Street;City;State;Code;Country" fills addresses, city, state,
                            // pincode and country in that order; fewer than five parts throws at
                            // the missing index and stops parsing there.
                            val listadd: List<String> = address.split(";")
                            if (listadd.size > 0) {
                                if (listsplit.get(0) != null && !TextUtils.isEmpty(listadd.get(0))) {
                                    addresses = listadd.get(0).replace("/n", "")
                                }
                                if (listadd.get(1) != null && !TextUtils.isEmpty(listadd.get(1))) {
                                    city = listadd.get(1)
                                }
                                if (listadd.get(2) != null && !TextUtils.isEmpty(listadd.get(2))) {
                                    state = listadd.get(2)
                                }
                                if (listadd.get(3) != null && !TextUtils.isEmpty(listadd.get(3))) {
                                    pincode = listadd.get(3)
                                }
                                if (listadd.get(4) != null && !TextUtils.isEmpty(listadd.get(4))) {
                                    country = listadd.get(4).replace("/n", "")
                                }
                            }
                        }
                    } else {

                        // Reads address fields from fixed line numbers 4 through 8 of the raw
                        // text, with the vCard end marker stripped from the country line.
                        if (listsplit.get(4) != null && !TextUtils.isEmpty(listsplit.get(4))) {
                            addresses = listsplit.get(4).replace("/n", "")
                        }
                        if (listsplit.get(8) != null && !TextUtils.isEmpty(listsplit.get(8))) {
                            country = listsplit.get(8).replace("END:VCARD", "").replace("/n", "")
                        }
                        if (listsplit.get(7) != null && !TextUtils.isEmpty(listsplit.get(7))) {
                            pincode = listsplit.get(7)
                        }
                        if (listsplit.get(6) != null && !TextUtils.isEmpty(listsplit.get(6))) {
                            state = listsplit.get(6)
                        }
                        if (listsplit.get(5) != null && !TextUtils.isEmpty(listsplit.get(5))) {
                            city = listsplit.get(5)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()

                }

                // At least one of name, first phone or either email must be found; organisation,
                // title or address alone count as unsupported.
                if (!MyUtils.isStringEmpty(name) || !MyUtils.isStringEmpty(phones) || !MyUtils.isStringEmpty(email) || !MyUtils.isStringEmpty(email1)) {
                    val intent = Intent()
                    intent.putExtra("id", id)
                    intent.putExtra("name", name)
                    intent.putExtra("phones", phones)
                    intent.putExtra("address", addresses)
                    intent.putExtra("organization", organisation)
                    intent.putExtra("designation", designation)
                    Log.e("email_qr", "1- " + email1 + " , mail- " + email)
                    // The email taken from the raw text or the barcode's email field wins; email1
                    // is the fallback.
                    intent.putExtra("email", if (email == "") email1 else email)
                    intent.putExtra("url", url)
                    intent.putExtra("email2", email2)
                    intent.putExtra("email3", email3)
                    intent.putExtra("phone2", phones2)
                    intent.putExtra("url2", url2)
                    intent.putExtra("address2", addresses2)
                    intent.putExtra("city", city)
                    intent.putExtra("state", state)
                    intent.putExtra("country", country)
                    intent.putExtra("pincode", pincode)
                    intent.putExtra("type", type)

                    // Hands the extras to the caller and closes the screen; scanning stays paused
                    // since the activity is finishing.
                    setResult(RESULT_OK, intent)
                    Log.e("barcode_data1", "" + id + ", " + type);
                    finish()
                } else {
                    // Wrapped in runOnUiThread so the toast and fragment swap run on the main
                    // thread, whichever thread delivered the scan.
                    runOnUiThread {
                        Toast.makeText(
                            this, "Contact code is not supported",
                            Toast.LENGTH_SHORT
                        ).show()
                        btn_cancel?.setEnabled(true)
                        mBarcodeReaderFragment = attachBarcodeReaderFragment()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    Toast.makeText(this, "Contact code is not supported", Toast.LENGTH_SHORT).show()
                    btn_cancel?.setEnabled(true)
                    mBarcodeReaderFragment = attachBarcodeReaderFragment()
                }
            }

        }
    }

    /**
     * Only single scans are handled; these four callbacks do nothing, so scan errors and a denied
     * camera permission give no feedback from this activity.
     */
    override fun onScannedMultiple(barcodes: List<Barcode>?) {
    }

    override fun onBitmapScanned(sparseArray: SparseArray<Barcode>?) {
    }

    override fun onScanError(errorMessage: String?) {
    }

    override fun onCameraPermissionDenied() {
    }

    companion object {

        var KEY_CAPTURED_BARCODE = "key_captured_barcode"

        var KEY_CAPTURED_RAW_BARCODE = "key_captured_raw_barcode"

        private const val KEY_AUTO_FOCUS = "key_auto_focus"

        private const val KEY_USE_FLASH = "key_use_flash"

        /**
         * Builds the intent whose extras onCreate reads back for the fragment's autofocus and
         * flash settings.
         */
        @JvmStatic
        fun getLaunchIntent(context: Context, autoFocus: Boolean, useFlash: Boolean): Intent {
            val intent = Intent(context, BarcodeReaderActivity::class.java)
            intent.putExtra(KEY_AUTO_FOCUS, autoFocus)
            intent.putExtra(KEY_USE_FLASH, useFlash)
            return intent
        }
    }
}
