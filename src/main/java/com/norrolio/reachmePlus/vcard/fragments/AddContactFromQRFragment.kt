/*
 * Turns a picked image into a device contact. After a storage and camera permission check, the
 * user picks the gallery or the host's camera scan. A gallery bitmap is decoded with the vision
 * BarcodeDetector, and each barcode holding a contact name is packed into a CardInformation and
 * handed as JSON to AddContactActivity. The cardInformation field is the shared state: readQR
 * fills it, and addContact, updateContact and mergeContact read it to write through
 * ContactsContract. Successful writes also record name and number through db, which exists only
 * after onCreateView has run init.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.app.FragmentManager
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrolio.reachmePlus.vcard.Activities.AddContactActivity
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Activities.ImagePickerActivity
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.App
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Needs a HomeMainActivity host: init, launchCameraIntent and the dialog callbacks cast activity
 * to it, so any other host throws ClassCastException.
 */
class AddContactFromQRFragment : Fragment() {

    var aMap: HashMap<String, String>? = null
    /**
     * Request code passed to ActivityCompat.requestPermissions by giveRuntimePermission.
     */
    var PERMISSION_ALL: Int = 1
    lateinit var bitmap: Bitmap
    /**
     * Request code that links the gallery pick started in openImage to the branch in
     * onActivityResult that decodes the chosen image.
     */
    var REQ_SOURCE_CHOOSER = 7460
    /**
     * Set in onAttach only when the context is an Activity, and stays null otherwise; readQR uses
     * it as the Intent context for AddContactActivity.
     */
    var mContext: Context? = null
    lateinit var imageView: ImageView
    /**
     * Written by readQR and read by addContact, updateContact and mergeContact. init and each scan
     * that finds barcodes replace it with a fresh CardInformation, so the write methods use
     * whatever the latest scan left in it.
     */
    lateinit var cardInformation: CardInformation
    /**
     * Assigned in init. updateContact and mergeContact call insertContact on it, so calling either
     * before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var db: DatabaseHelper
    /**
     * One Bundle is reused for every AddContactActivity launch. Each qualifying barcode overwrites
     * its GetQRData entry before putExtras copies the bundle into the Intent.
     */
    var bundle: Bundle = Bundle()

    companion object {

        // Any failure is swallowed, including the NullPointerException from currentFocus!! when no
        // view has focus, so the call does nothing in that case.
        fun hideSoftKeyboard(activity: Activity) {
            try {
                val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager!!.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            } catch (e: Exception) {
            }
        }


        // Finds the contact for a number through the PhoneLookup filter URI, reads the first row's
        // lookup key and deletes the whole aggregate contact behind that key. Only the first match
        // is deleted when several contacts share the number. Returns true once the delete has been
        // issued, and false when nothing matched or an exception was thrown. The finally block
        // closes the cursor in every case.
        fun deleteContact(ctx: Context, phone: String?): Boolean {
            val contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone))
            val cur = ctx.contentResolver.query(contactUri, null, null, null, null)
            try {
                if (cur != null && cur.moveToFirst()) {
                    val lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
                    val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey)
                    ctx.contentResolver.delete(uri, null, null)
                    return true
                }

            } catch (e: Exception) {
                println(e.stackTrace)
            } finally {
                cur?.close()
            }
            return false
        }


        // Returns false at the first permission that is not granted. Below API 23, or with a null
        // context, it returns true without checking, and an empty permission list also gives true.
        fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
            return true
        }


        // Builds a timestamped file path under the public Pictures folder but does not create the
        // file. Only type 1 yields a path; any other type, or a failed mkdirs, gives null.
        fun getOutputMediaFile(type: Int): File? {

            val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "image1.png")

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null
                }
            }

            // Create a media file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val mediaFile: File
            if (type == 1) {
                mediaFile = File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
            } else {
                return null
            }

            return mediaFile
        }

    }

    /**
     * init needs the inflated view and an attached activity. setHasOptionsMenu(true) makes the
     * framework call onPrepareOptionsMenu, which empties the menu.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_add_contact_from_qr, container, false)
        init(view)
        setHasOptionsMenu(true)
        return view

    }

    /**
     * Binds the views, creates the database helper and a blank card, and sets up the host toolbar.
     * Tapping the image does the same as tapping the upload button, and both lead to
     * openChooserDialog.
     */
    fun init(view: View) {
        imageView = view.findViewById(R.id.image_qr)
        // activity!! throws if the fragment is not attached, so init is only valid from
        // onCreateView onward.
        db = DatabaseHelper(activity!!)
        cardInformation = CardInformation()
        (activity as HomeMainActivity).visiblityGone()
        (activity as HomeMainActivity).setToolbar("Add contact from QR")
        (activity as HomeMainActivity).setToolBarExportMenu(false)

        val btnUpload: Button = view.findViewById(R.id.btnUpload)
        btnUpload.setOnClickListener {
            openChooserDialog()
        }
        imageView.setOnClickListener {
            btnUpload.performClick()
        }

    }

    /**
     * Asks for storage and camera permissions through Dexter and shows the picker only when all
     * three are granted. Any refusal, permanent or not, ends the flow with nothing shown.
     * onSameThread delivers the callbacks on the calling thread.
     */
    fun openChooserDialog() {
        Dexter.withActivity(activity)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                        showImagePickerOptions()
                    }
                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                    // A rationale request is answered by continuing straight away, so the system
                    // dialog appears without any custom explanation first.
                    token.continuePermissionRequest()
                }
            }).onSameThread()
            .check()
    }

    /**
     * Only an Activity context is kept in mContext; any other context leaves the field as it was.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            mContext = context
        }
    }

    /**
     * Shows the shared picker from ImagePickerActivity. The listener routes the camera choice to
     * the host's scan flow and the gallery choice to openImage.
     */
    fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptionsForScanning(activity, object : ImagePickerActivity.PickerOptionListener {
            override fun onTakeCameraSelected() {
                launchCameraIntent()
            }

            override fun onChooseGallerySelected() {
                launchGalleryIntent()
            }
        })
    }

    fun launchGalleryIntent() {
        openImage()
    }

    /**
     * Hands the camera path over to the host activity's ScanContactCard.
     */
    fun launchCameraIntent() {
        (activity as HomeMainActivity).ScanContactCard()
    }

    /**
     * Removes every item without calling super, so the host's menu entries are hidden while this
     * fragment is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
    }

    /**
     * Decodes all barcodes in the bitmap and, for each barcode, either starts AddContactActivity
     * with the card or shows the unsupported toast. A new detector is built on every call and
     * released straight after detect, so nothing is held between scans.
     */
    fun readQR(bitmap: Bitmap?) {

        val frame: Frame = Frame.Builder().setBitmap(bitmap).build()

        val barcodeDetector: BarcodeDetector = BarcodeDetector.Builder(activity).build()

        // The loop walks the SparseArray by position with valueAt, not by key.
        val sparseArray: SparseArray<Barcode>? = barcodeDetector.detect(frame)
        // The detector is released before the results are read; the array returned by detect is
        // already complete, so the loop does not need the detector.
        barcodeDetector.release()
        if (sparseArray != null && sparseArray.size() > 0) {
            // cardInformation is a field, started afresh for each scan, so within a scan a value
            // set by an earlier barcode stays until it is overwritten. Every barcode that carries
            // a name starts its own AddContactActivity.
            cardInformation = CardInformation()
            for (i in 0 until sparseArray.size()) {
                Log.d("", "Value: " + sparseArray.valueAt(i).rawValue + "----" + sparseArray.valueAt(i).displayValue)
                try {
                    // When contactInfo is null, as it is for barcodes that are not contact codes,
                    // the NullPointerException here jumps to the outer catch, which shows the
                    // unsupported toast.
                    if (!TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.name.formattedName)) {
                        // Semicolons are stripped, so a formatted name such as A;B becomes AB.
                        cardInformation.name = sparseArray.valueAt(i).contactInfo.name.formattedName.replace(";", "")
                    }
                    // phones[0] is read without a size check. A contact code with a name but no
                    // phone throws here, and the outer catch shows the toast. No activity starts,
                    // although the name has already been stored. Only the first two phones are
                    // kept.
                    if (!TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.phones[0].number)) {
                        cardInformation.phones = sparseArray.valueAt(i).contactInfo.phones[0].number
                        if (sparseArray.valueAt(i).contactInfo.phones.size > 1) {
                            cardInformation.phones2 = sparseArray.valueAt(i).contactInfo.phones[1].number
                        }
                    }
                    // A failure inside this inner block, such as a urls array holding a single
                    // entry, is caught silently. Fields after the failing
                    // step stay unfilled, but the name and phone already set are kept. The order
                    // is therefore significant: addresses, then organisation, then title, then
                    // emails, then urls.
                    try {
                        // Only the first address line of each of the first two addresses is
                        // copied.
                        if (sparseArray.valueAt(i).contactInfo.addresses.size > 0
                                && !TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.addresses[0].addressLines[0])) {
                            cardInformation.addresses = sparseArray.valueAt(i).contactInfo.addresses[0].addressLines[0]
                        }
                        if (sparseArray.valueAt(i).contactInfo.addresses.size > 1
                                && !TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.addresses[1].addressLines[0])) {
                            cardInformation.addresses2 = sparseArray.valueAt(i).contactInfo.addresses[1].addressLines[0]
                        }
                        if (!TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.organization)) {
                            cardInformation.organisation = sparseArray.valueAt(i).contactInfo.organization
                        }
                        if (!TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.title)) {
                            cardInformation.designation = sparseArray.valueAt(i).contactInfo.title
                        }
                        // Up to three emails are kept. The first must be non-empty; the second and
                        // third are copied as they are.
                        if (sparseArray.valueAt(i).contactInfo.emails.size > 0
                                && !TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.emails[0].address)) {
                            cardInformation.email = sparseArray.valueAt(i).contactInfo.emails[0].address
                            if (sparseArray.valueAt(i).contactInfo.emails.size > 1) {
                                cardInformation.email2 = sparseArray.valueAt(i).contactInfo.emails[1].address
                            }
                            if (sparseArray.valueAt(i).contactInfo.emails.size > 2) {
                                cardInformation.email3 = sparseArray.valueAt(i).contactInfo.emails[2].address
                            }
                        }
                        if (sparseArray.valueAt(i).contactInfo.urls.size > 0) {
                            if (!TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.urls[0])) {
                                cardInformation.url = sparseArray.valueAt(i).contactInfo.urls[0]
                            }
                            if (!TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.urls[1])) {
                                cardInformation.url2 = sparseArray.valueAt(i).contactInfo.urls[1]
                            }
                        }
                    } catch (exdep: Exception) {
                    }

                    // Only the name decides whether the card is handed on; every other field may
                    // be empty. The card is serialized to a JSON string with Gson and stored in
                    // the bundle under GetQRData, and continue skips the toast below.
                    if (!MyUtils.isStringEmpty(cardInformation.name)) {
                        if (!MyUtils.isStringEmpty(cardInformation.name)) {
                            val strCardInfonew = Gson().toJson(cardInformation)
                            // putSerializable accepts the JSON because a String is Serializable.
                            bundle.putSerializable("GetQRData", strCardInfonew)
                            val intent = Intent(mContext, AddContactActivity::class.java)
                            intent.putExtras(bundle)
                            // Started with request code 405, once for each barcode that yields a
                            // name.
                            startActivityForResult(intent, 405)
                            continue
                        }
                    }
                    // Reached when the barcode parsed but the card still has no name.
                    activity!!.runOnUiThread {
                        Toast.makeText(
                            activity,
                            "Contact code is not supported",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (ex: Exception) {
                    // Any exception from the field reads above, such as missing contact info or
                    // missing phones, ends here.
                    activity!!.runOnUiThread {
                        Toast.makeText(
                            activity,
                            "Contact code is not supported",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        } else {
            // Reached when no barcode was found in the image at all.
            activity!!.runOnUiThread {
                Toast.makeText(
                    activity,
                    "Contact code is not supported",
                    Toast.LENGTH_SHORT
                ).show()
            }
            Log.e("AddContactFromQR", "SparseArray null or empty")
        }

    }

    /**
     * Replaces the content of framelayout_home with the given fragment after hiding the keyboard.
     * popBackStack is queued before commit, so the whole existing back stack is popped first and
     * the new transaction becomes its only entry. The arguments are set before commit, while the
     * fragment is not yet added.
     */
    fun changeFragment(fragment: Fragment, bundle: Bundle?, backstack: String?) {
        hideSoftKeyboard(activity!!)
        val fragmentmanager = fragmentManager
        val fragmentTransaction = fragmentmanager!!.beginTransaction()
        fragmentTransaction.replace(R.id.framelayout_home, fragment)
        fragmentTransaction.addToBackStack(backstack)
        fragment.arguments = bundle
        fragmentmanager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentTransaction.commit()
    }

    /**
     * Writes the scanned card into the device contacts. If the first phone already exists,
     * MyUtils.showPopup gets three callbacks: the first merges into that contact, the second
     * deletes it and inserts the card afresh, and the third writes nothing. Otherwise a
     * confirmation leads to a fresh insert. Every write starts from a note dialog, and every
     * button path ends by switching the host to MyQRCodeFragment.
     */
    fun addContact() {
        val isExist = contactExists(activity!!, cardInformation.phones)
        val mApplication = activity!!.applicationContext as App
        if (isExist) {
            val contactName = cardInformation.name
            MyUtils.showPopup(
                    mApplication,
                    activity,
                    contactName,
                    cardInformation.phones, {

                // Note dialog for the merge path. It is built anew from saveDialog, so Back cannot
                // close it.
                val alertDialog = saveDialog()
                val input = EditText(activity)
                val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT
                )

                // LayoutParams margins are raw pixel values, not density-independent units.
                lp.leftMargin = 500
                lp.rightMargin = 500

                input.layoutParams = lp
                // setLines(4) fixes both the minimum and the maximum at four lines; maxLines then
                // raises only the maximum, so the box grows from four to five lines.
                input.setLines(4)
                input.maxLines = 5
                input.gravity = Gravity.LEFT or Gravity.TOP
                alertDialog.setView(input)


                // Save stores the typed text followed by three newlines and a fixed tag, while
                // Skip stores only the newlines and the tag. mergeContact's result only decides
                // whether a success toast appears; both outcomes navigate.
                alertDialog.setPositiveButton("Save") { dialog, whichButton ->
                    val note = input.text.toString() + "\n\n\n   ReachMePlus QR"
                    val contentResolver = activity!!.contentResolver
                    // mergeContact receives the activity for its id lookups and the resolver that
                    // runs the batch.
                    val overwrite = mergeContact(activity, contentResolver, note)

                    if (overwrite) {
                        // dismiss() is called on mApplication.ad in both outcomes. The !! throws
                        // NullPointerException if it is null, which skips the navigation below.
                        val alertDialogNew = mApplication.ad
                        alertDialogNew!!.dismiss()
                        Toast.makeText(
                                activity,
                                "Contact Merged Successfully",
                                Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val alertDialogNew = mApplication.ad
                        alertDialogNew!!.dismiss()
                    }
                    (activity as HomeMainActivity).changeFragment(
                            MyQRCodeFragment(),
                            null,
                            null,
                            "qrFrag"
                    )
                }

                // Skip runs the same merge with a note that holds only the tag.
                alertDialog.setNegativeButton("Skip") { dialog, whichButton ->
                    val note = "\n\n\n  ReachMePlus QR"
                    val contentResolver = activity!!.contentResolver
                    val overwrite = mergeContact(activity, contentResolver, note)


                    if (overwrite) {
                        val alertDialogNew = mApplication.ad
                        alertDialogNew!!.dismiss()
                        Toast.makeText(
                                activity,
                                "Contact Merged Successfully",
                                Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val alertDialogNew = mApplication.ad
                        alertDialogNew!!.dismiss()
                    }
                    (activity as HomeMainActivity).changeFragment(
                            MyQRCodeFragment(),
                            null,
                            null,
                            "qrFrag"
                    )
                }
                alertDialog.show()
            }, {
                // Second callback, which replaces the contact. It shows the same note dialog, but
                // each button deletes the existing contact before inserting the card as a new one.
                val alertDialog = saveDialog()
                val input = EditText(activity)
                val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT
                )

                lp.leftMargin = 500
                lp.rightMargin = 500

                input.layoutParams = lp
                input.setLines(4)
                input.maxLines = 5
                input.gravity = Gravity.LEFT or Gravity.TOP
                alertDialog.setView(input)


                alertDialog.setPositiveButton("Save") { dialog, whichButton ->
                    val note = input.text.toString() + "\n\n\n  ReachMePlus QR"
                    // The matched contact is deleted first. Its return value is not checked, so
                    // updateContact inserts the card either way.
                    deleteContact(activity!!, cardInformation.phones)
                    val overwrite = updateContact(note)

                    if (overwrite) {
                        val alertDialogNew = mApplication.ad
                        alertDialogNew!!.dismiss()
                        Toast.makeText(
                                activity,
                                "Contact Replaced Successfully",
                                Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val alertDialogNew = mApplication.ad
                        alertDialogNew!!.dismiss()
                    }
                    (activity as HomeMainActivity).changeFragment(
                            MyQRCodeFragment(),
                            null,
                            null,
                            "qrFrag"
                    )
                }
                alertDialog.setNegativeButton("Skip") { dialog, whichButton ->
                    val note = "\n\n\n   ReachMePlus QR"
                    // Same delete-then-insert order as Save, with the tag-only note.
                    deleteContact(activity!!, cardInformation.phones)
                    val overwrite = updateContact(note)

                    if (overwrite) {
                        val alertDialogNew = mApplication.ad
                        alertDialogNew!!.dismiss()
                        Toast.makeText(
                                activity,
                                "Contact Replaced Successfully",
                                Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val alertDialogNew = mApplication.ad
                        alertDialogNew!!.dismiss()
                    }
                    (activity as HomeMainActivity).changeFragment(
                            MyQRCodeFragment(),
                            null,
                            null,
                            "qrFrag"
                    )
                }

                alertDialog.show()
            }, {
                // Third callback: no contact is written; it only dismisses and navigates.
                val alertDialogNew = mApplication.ad
                alertDialogNew!!.dismiss()
                (activity as HomeMainActivity).changeFragment(
                        MyQRCodeFragment(),
                        null,
                        null,
                        "qrFrag"
                )
            }
            )
        } else {
            // Number not yet in contacts. The confirmation keeps the builder's default cancelable
            // setting, so Back closes it without navigating anywhere.
            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setTitle("Confirmation Message")
            alertDialog.setMessage("Do you want to Add " + cardInformation.name + " in your contact list?")
            // cancel() closes the confirmation before the note dialog opens. The inner alertDialog
            // shadows the outer builder of the same name.
            alertDialog.setPositiveButton("Ok") { dialog, which ->
                dialog.cancel()
                val alertDialog = saveDialog()
                val input = EditText(activity)
                val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT
                )

                lp.leftMargin = 500
                lp.rightMargin = 500

                input.layoutParams = lp
                input.setLines(4)
                input.maxLines = 5
                input.gravity = Gravity.LEFT or Gravity.TOP
                alertDialog.setView(input)


                alertDialog.setPositiveButton("Save") { dialog, whichButton ->
                    val note = input.text.toString() + "\n\n\n  ReachMePlus QR"
                    // On failure, updateContact has already shown its own exception toast, so only
                    // success gets a toast here.
                    val overwrite = updateContact(note)

                    if (overwrite) {
                        Toast.makeText(
                                activity,
                                "Contact Added Successfully",
                                Toast.LENGTH_SHORT
                        ).show()
                    }

                    (activity as HomeMainActivity).changeFragment(
                            MyQRCodeFragment(),
                            null,
                            null,
                            "qrFrag"
                    )
                }
                alertDialog.setNegativeButton("Skip") { dialog, whichButton ->
                    val note = "\n\n\n  ReachMePlus QR"
                    // Skip inserts the same card with the tag-only note.
                    val overwrite = updateContact(note)

                    if (overwrite) {
                        Toast.makeText(
                                activity,
                                "Contact Added Successfully",
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                    (activity as HomeMainActivity).changeFragment(
                            MyQRCodeFragment(),
                            null,
                            null,
                            "qrFrag"
                    )
                }
                alertDialog.show()
            }
            // Cancel writes nothing. A failure while switching fragments, such as the cast when
            // the fragment is detached and activity is null, is printed and swallowed.
            alertDialog.setNegativeButton("Cancel") { dialog, which ->
                dialog.cancel()
                try {
                    (activity as HomeMainActivity).changeFragment(
                            MyQRCodeFragment(),
                            null,
                            null,
                            "qrFrag"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            alertDialog.show()

        }
    }

    /**
     * Reports whether any contact has this number. PhoneLookup compares numbers as phone numbers
     * rather than as exact strings, so a differently formatted copy of the same number can match.
     * A null cursor makes cur!! throw, and that exception reaches the caller.
     */
    fun contactExists(context: Context, number: String?): Boolean {
        /// number is the phone number
        val lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number)
        )
        // The projection keeps the query small; only the presence of a row is used.
        val mPhoneNumberProjection = arrayOf(
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        )
        val cur = context.contentResolver.query(lookupUri, mPhoneNumberProjection, null, null, null)
        try {
            // moveToFirst is true when at least one contact row matched.
            if (cur!!.moveToFirst()) {
                return true
            }
        } finally {
            cur?.close()
        }
        return false
    }

    /**
     * Inserts the card as a new contact in one applyBatch. Operation 0 creates a raw contact with
     * a null account type and name, which makes it a local device contact. Each later row uses
     * withValueBackReference(RAW_CONTACT_ID, 0) to take the id that operation 0 produces, so that
     * insert must stay first in the list. Returns false when building or applying the batch
     * throws, after a toast showing the exception message.
     */
    fun updateContact(note: String?): Boolean {
        var success = true
        var cDetails: ContactDetails? = null
        var displayName: String = ""
        var mobileNumber: String = ""

        try {

            // The name, first phone and first email are trimmed; the other fields are written as
            // they are.
            displayName = cardInformation.name.trim()
            mobileNumber = cardInformation.phones.trim()
            val emailAddress = cardInformation.email.trim()

            val address = cardInformation.addresses
            val organization = cardInformation.organisation
            val postion = cardInformation.designation
            val url = cardInformation.url

            val email2 = cardInformation.email2
            val email3 = cardInformation.email3
            val number1 = cardInformation.phones2
            val url2 = cardInformation.url2
            val address2 = cardInformation.addresses2

            val ops = ArrayList<ContentProviderOperation>()
            // Index 0 in the list is the one every back reference below points to.
            ops.add(
                    ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                            .build()
            )

            // Display name
            if (displayName != null) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                        displayName
                                )
                                .build()
                )
            }


            // Mobile number
            if (mobileNumber != null) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNumber)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.TYPE,
                                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                                )
                                .build()
                )
            }

            // Mobile number 2
            if (number1 != null) {
                // The second phone is stored as TYPE_HOME, and the first as TYPE_MOBILE.
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number1)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.TYPE,
                                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME
                                )
                                .build()
                )
            }

            // Email
            if (emailAddress != null) {
                // Email types follow position: the first is WORK, the second HOME and the third
                // OTHER.
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, emailAddress)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.TYPE,
                                        ContactsContract.CommonDataKinds.Email.TYPE_WORK
                                )
                                .build()
                )
            }


            // Email 2
            if (email2 != null) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email2)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.TYPE,
                                        ContactsContract.CommonDataKinds.Email.TYPE_HOME
                                )
                                .build()
                )
            }


            // Email 3
            if (email3 != null) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email3)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.TYPE,
                                        ContactsContract.CommonDataKinds.Email.TYPE_OTHER
                                )
                                .build()
                )
            }

            // Address
            if (address != null) {
                // Each address goes into FORMATTED_ADDRESS as a single string, the first typed
                // WORK and the second HOME.
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address)
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
                                )
                                .build()
                )
            }

            // Address2
            if (address2 != null) {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                        address2
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME
                                )
                                .build()
                )
            }

            // Organisation
            if (organization != null && organization != "" && postion != null && postion != "") {
                // Company and title are stored together only when both are non-empty. A card with
                // an organisation but no designation gets no organization row at all.
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organization)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Organization.TYPE,
                                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                                )
                                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, postion)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Organization.TYPE,
                                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                                )
                                .build()
                )
            }

            // Website 1
            if (url != null && url != "") {
                // Websites are added only when non-empty, and they carry no TYPE value.
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Website.URL, url)
                                .build()
                )
            }

            // Website 2
            if (url2 != null && url2 != "") {
                ops.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Website.URL, url2)
                                .build()
                )
            }


            // The note row is always added, whichever other fields are empty.
            ops.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                            )
                            .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
                            .build()
            )


            // An exception here, such as a SecurityException when contacts write permission is
            // missing, is turned by the catch into a toast and a false result.
            activity!!.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                activity,
                "Exception: " + e.message,
                Toast.LENGTH_SHORT
            ).show()
            success = false
        }


        // The name and trimmed number are recorded through db.insertContact only after a
        // successful batch. That call is outside the try, so its exceptions reach the caller.
        if (success) {
            cDetails = ContactDetails()
            cDetails.name = displayName
            cDetails.mobileNo = mobileNumber
            db.insertContact(cDetails)
        }
        return success


    }

    /**
     * Writes the card into the contact that already has its first phone. Ids come from MyUtils:
     * the raw contact id for inserts and the organization update, and the aggregate contact id for
     * the other updates. Updates only change rows that already exist, so a field the contact lacks
     * is not added. The second phone, second and third email, second address, second website and
     * the note are inserted as new rows when present. Returns false on any exception, without a
     * toast.
     */
    fun mergeContact(
            activity: Activity?,
            contentResolver: ContentResolver,
            note: String?
    ): Boolean {


        var cDetails: ContactDetails? = null


        // The name is not trimmed here, unlike in updateContact.
        val displayName = cardInformation.name
        val numberToMerge = cardInformation.phones.trim()

        val email = cardInformation.email.trim()

        val address = cardInformation.addresses
        val company = cardInformation.organisation
        val position = cardInformation.designation
        val website = cardInformation.url
        val email2 = cardInformation.email2
        val email3 = cardInformation.email3
        val number2 = cardInformation.phones2
        val website2 = cardInformation.url2
        val address2 = cardInformation.addresses2

        var success = true

        var myUtils = MyUtils()

        // Organization rows are matched on the raw contact id, not on the aggregate id used by the
        // selections below.
        val selection = "raw_contact_id=? AND mimetype=?"

        try {

            // Prefixing an empty string turns whatever rawContactIdByPhoneNumber returns into the
            // String that withValue and the selection arguments take.
            val rawContactID = "" + myUtils.rawContactIdByPhoneNumber(activity!!, numberToMerge)
            val orgWhereParams = arrayOf(
                    rawContactID,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
            )

            // The address, email, website, name and phone selections each match rows by aggregate
            // contact id plus MIME type. The name and website updates give every matching row the
            // new value; the phone update keeps to the row already holding the number, and the
            // email and address updates to the first matching row.
            val whereAddress = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
            val addressParams = arrayOf(
                    myUtils.contactIdByPhoneNumber(activity, numberToMerge),
                    CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
            )

            val whereEmail = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
            val emailParams = arrayOf(
                    myUtils.contactIdByPhoneNumber(activity, numberToMerge),
                    CommonDataKinds.Email.CONTENT_ITEM_TYPE
            )

            val whereWebsite = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
            val urlParams = arrayOf(
                    myUtils.contactIdByPhoneNumber(activity, numberToMerge),
                    CommonDataKinds.Website.CONTENT_ITEM_TYPE
            )


            val whereName = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
            val nameParams = arrayOf(
                    myUtils.contactIdByPhoneNumber(activity, numberToMerge),
                    StructuredName.CONTENT_ITEM_TYPE
            )


            val wherePhoneNumber = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
            val numberParams = arrayOf(
                    myUtils.contactIdByPhoneNumber(activity, numberToMerge),
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            )

            // Operations are collected and applied in one applyBatch, and the provider runs them
            // in list order.
            val ops = java.util.ArrayList<ContentProviderOperation>()


            // Updating Display Name
            if (displayName != "") {
                ops.add(
                        android.content.ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withSelection(whereName, nameParams)
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                        displayName
                                )
                                .build()
                )
            }


            // Updating Mobile number
            if (numberToMerge != "") {
                // numberParams + numberToMerge appends a third argument to fill the third
                // placeholder, giving contact id, Phone MIME type and number. The row already
                // holding the number is rewritten with the trimmed value.
                ops.add(
                        android.content.ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withSelection(
                                        wherePhoneNumber + " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                                        numberParams + numberToMerge
                                )
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        numberToMerge
                                )
                                .build()
                )
            }

            // Adding Mobile number 2
            if (number2 != null) {
                // These inserts attach to the raw contact through a plain id in withValue, because
                // this batch creates no raw contact to back-reference.
                ops.add(
                        android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withValue(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactID
                                )
                                .withValue(
                                        android.provider.ContactsContract.Data.MIMETYPE,
                                        android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        number2
                                )
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
                                        android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME
                                )
                                .build()
                )
            }


            // Updating Email Address
            if (email != "") {
                // Example: for a contact with no email row, firstDataRowId returns an empty
                // string. The selection _id = '' then matches nothing, and the card's email is not
                // stored.
                ops.add(
                        android.content.ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withSelection(ContactsContract.Data._ID + " = ?", arrayOf(firstDataRowId(whereEmail, emailParams)))
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.Email.DATA,
                                        email
                                )
                                .build()
                )
            }

            // Adding Email Address 2
            if (email2 != null) {
                ops.add(
                        android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withValue(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactID
                                )
                                .withValue(
                                        android.provider.ContactsContract.Data.MIMETYPE,
                                        android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.Email.DATA,
                                        email2
                                )
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.Email.TYPE,
                                        android.provider.ContactsContract.CommonDataKinds.Email.TYPE_HOME
                                )
                                .build()
                )
            }


            // Adding Email Address 3
            if (email3 != null) {
                ops.add(
                        android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withValue(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactID
                                )
                                .withValue(
                                        android.provider.ContactsContract.Data.MIMETYPE,
                                        android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.Email.DATA,
                                        email3
                                )
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.Email.TYPE,
                                        android.provider.ContactsContract.CommonDataKinds.Email.TYPE_OTHER
                                )
                                .build()
                )
            }

            // Updating Organization and Position
            if (company != null && company != "" && position != null && position != "") {
                // Runs only when both company and position are non-empty, and only changes an
                // existing organization row of that raw contact.
                ops.add(
                        android.content.ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withSelection(selection, orgWhereParams)
                                .withValue(CommonDataKinds.Organization.COMPANY, company)
                                .withValue(
                                        CommonDataKinds.Organization.TYPE,
                                        CommonDataKinds.Organization.TYPE_WORK
                                )
                                .withValue(CommonDataKinds.Organization.TITLE, position)
                                .withValue(
                                        CommonDataKinds.Organization.TYPE,
                                        CommonDataKinds.Organization.TYPE_WORK
                                )
                                .build()
                )
            }

            // Updating Address
            if (address != null) {
                // The address is written to STREET rather than FORMATTED_ADDRESS, on the first
                // address row that firstDataRowId finds.
                ops.add(
                        android.content.ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withSelection(ContactsContract.Data._ID + " = ?", arrayOf(firstDataRowId(whereAddress, addressParams)))
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                        address
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
                                )
                                .build()
                )
            }

            // Adding Address 2
            if (address2 != null) {
                ops.add(
                        android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withValue(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactID
                                )
                                .withValue(
                                        android.provider.ContactsContract.Data.MIMETYPE,
                                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                        address2
                                )
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME
                                )
                                .build()
                )
            }


            if ((website != null && website != "")) {
                ops.add(
                        android.content.ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withSelection(whereWebsite, urlParams)
                                .withValue(CommonDataKinds.Website.URL, website)
                                .build()
                )
            }

            // Adding Website 2
            if ((website2 != null && website2 != "")) {
                ops.add(
                        android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                                .withValue(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactID
                                )
                                .withValue(
                                        android.provider.ContactsContract.Data.MIMETYPE,
                                        android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        android.provider.ContactsContract.CommonDataKinds.Website.URL,
                                        website2
                                )
                                .build()
                )
            }


            // Adding Note
            ops.add(
                    android.content.ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                            .withValue(
                                    ContactsContract.Data.RAW_CONTACT_ID,
                                    rawContactID
                            )
                            .withValue(
                                    android.provider.ContactsContract.Data.MIMETYPE,
                                    android.provider.ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                            )
                            .withValue(
                                    android.provider.ContactsContract.CommonDataKinds.Note.NOTE,
                                    note
                            )
                            .build()
            )

            // The batch goes through the resolver passed in, which addContact takes from the
            // activity.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        } catch (e: Exception) {
            e.printStackTrace()
            success = false
        }


        // Records the untrimmed name and trimmed number through db, as updateContact does.
        if (success) {
            cDetails = ContactDetails()
            cDetails.name = displayName
            cDetails.mobileNo = numberToMerge
            db.insertContact(cDetails)
        }

        return success
    }


    /**
     * Queries Data for the _ID of rows matching the selection and returns the first one as a
     * string. It returns an empty string when the cursor is null or empty. No sort order is given,
     * so the first row is whichever one the provider returns first.
     */
    private fun firstDataRowId(where: String, params: Array<out String?>): String {
        val cur = activity!!.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(ContactsContract.Data._ID), where, params, null
        )
        try {
            if (cur != null && cur.moveToFirst()) {
                return cur.getString(0)
            }
        } finally {
            cur?.close()
        }
        return ""
    }


    /**
     * Reads a JSON map stored under hashstring in the OFFLINE_CONTACT preferences and parses it
     * with Gson. When the key is missing, the empty default is parsed, and for that Gson returns
     * null.
     */
    fun getContactOffline(): HashMap<*, *> {
        val pref = activity!!.getSharedPreferences("OFFLINE_CONTACT", Context.MODE_PRIVATE)
        val originJsonInPref = pref.getString("hashstring", "") /// retrieve
        val gsonPref = Gson()
        val type = object : TypeToken<HashMap<String, String>>() {

        }.type
        return gsonPref.fromJson<HashMap<String, String>>(originJsonInPref, type)
    }


    /**
     * Requests contacts read, contacts write and camera only when at least one is missing, using
     * PERMISSION_ALL as the request code.
     */
    fun giveRuntimePermission() {
        val PERMISSIONS =
                arrayOf<String>(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA)
        if (!hasPermissions(activity, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity!!, PERMISSIONS, PERMISSION_ALL)
        }
    }

    /**
     * Opens the gallery picker for external-storage images with REQ_SOURCE_CHOOSER. Any exception,
     * such as no app handling ACTION_PICK, is swallowed.
     */
    fun openImage() {
        try {
            var intent = Intent()
            intent.setType("image/*")
            startActivityForResult(
                    Intent(
                            Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    ), REQ_SOURCE_CHOOSER
            )

        } catch (e: Exception) {

        }

    }

    /**
     * When getOutputMediaFile returns null, Uri.fromFile throws NullPointerException.
     */
    fun getOutputMediaFileUri(type: Int): Uri {
        return Uri.fromFile(getOutputMediaFile(type))
    }

    /**
     * The builder is non-cancelable, so Back and taps outside do not close the dialog. Callers add
     * the input view and the buttons, which leaves Save or Skip as the only way out.
     */
    fun saveDialog(): AlertDialog.Builder {
        val mBuilder = AlertDialog.Builder(activity)
        mBuilder.setTitle("Enter Note")
        mBuilder.setCancelable(false)
        return mBuilder
    }

    /**
     * Only the gallery request is handled here, and resultCode is not checked. When the pick is
     * cancelled, data is null and getBitmap fails on the null Uri with an exception that is not an
     * IOException; the outer catch prints it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == REQ_SOURCE_CHOOSER) {
                // This local bitmap is separate from the lateinit field of the same name.
                var bitmap: Bitmap? = null
                var picUri: Uri? = data?.getData()
                try {
                    // Decodes the full image. An IOException leaves bitmap null, and readQR is
                    // then skipped.
                    bitmap = MediaStore.Images.Media.getBitmap(activity!!.getContentResolver(), picUri)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // readQR runs only with a decoded, non-null bitmap.
                bitmap?.let {
                    readQR(it)
                }

            }
        } catch (e: Exception) {

            e.printStackTrace()

        }


    }


}
