/*
 * Edits one contact that arrives in the intent extras: it fills a form from it and writes the
 * edits to the device contacts provider and, for contacts marked "App", to the app's own SQLite
 * tables. onCreate reads the ContactDetails and the "ContactFrom" string, creates the notes and
 * reminder tables, and loads the cached country list through geSenderId. It then calls init, which
 * fills the fields and wires the group controls. On save, isValid gates onAppContactEdit, which
 * takes one of four paths depending on whether the number changed, whether the app database or the
 * device already holds it. State shared across these steps includes contactDetails (always read at
 * index 0), strContactFrom, strGroupName, strFlag, mBitmap and selectedImageUri, which the pickers
 * set and the write methods read.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.Manifest
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.OperationApplicationException
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.RemoteException
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bumptech.glide.GenericRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.StreamEncoder
import com.bumptech.glide.load.resource.file.FileToStreamDecoder
import com.caverock.androidsvg.SVG
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.norrolio.reachmePlus.vcard.Adapter.CountrySpinnerAdapter
import com.norrolio.reachmePlus.vcard.Model.BackupDataReq
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.SvgDecoder
import com.norrolio.reachmePlus.vcard.Utility.SvgDrawableTranscoder
import com.norrolio.reachmePlus.vcard.Utility.SvgSoftwareLayerSetter
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import com.norrolio.reachmePlus.vcard.fragments.SearchGroupFragment
import com.yalantis.ucrop.util.FileUtils

import de.hdodenhof.circleimageview.CircleImageView

import ezvcard.Ezvcard
import ezvcard.VCard
import ezvcard.property.StructuredName

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * Expects a Serializable "ContactData" extra and a "ContactFrom" string. Without extras,
 * contactDetails stays empty and init's first get(0) throws into init's own catch, which leaves
 * the form unfilled but still wires the group listeners that follow that catch.
 */
class EditContactActivity : AppCompatActivity() {
    /**
     * Holds at most one element, the contact being edited. Every reader in the class uses index 0,
     * and lastMobileno, the Replace path and UpdateContactToDb all take the original number and id
     * from it.
     */
    var contactDetails: List<ContactDetails> = ArrayList()

    @BindView(R.id.EmailAddress_tv)
    lateinit var EmailAddress_tv: EditText

    @BindView(R.id.first_name_tv)
    lateinit var first_name_tv: EditText

    @BindView(R.id.last_name_tv)
    lateinit var last_name_tv: EditText

    @BindView(R.id.MobileNumber_tv)
    lateinit var MobileNumber_tv: EditText

    @BindView(R.id.Designation_tv)
    lateinit var Designation_tv: EditText

    @BindView(R.id.Organisation_tv)
    lateinit var Organisation_tv: EditText

    @BindView(R.id.City_tv)
    lateinit var City_tv: EditText

    @BindView(R.id.State_tv)
    lateinit var State_tv: EditText

    @BindView(R.id.Country_tv)
    lateinit var Country_tv: EditText

    @BindView(R.id.Zip_tv)
    lateinit var Zip_tv: EditText

    @BindView(R.id.Streetn_tv)
    lateinit var Streetn_tv: EditText

    @BindView(R.id.et_notes)
    lateinit var et_notes: EditText

    /**
     * Holds the dialing code digits that onAppContactEdit puts in front of the mobile number to
     * form the full number. init fills it from the stored contact and disables it when that code
     * is non-empty. The country dialog can still change it through setText, because being disabled
     * only blocks typing.
     */
    @BindView(R.id.edtCountryCode)
    lateinit var edtCountryCode: TextView

    /**
     * Shows the country flag. init loads it from the stored flag URL or from ongetFlag, and the
     * country dialog loads it when a country is picked.
     */
    @BindView(R.id.flag)
    lateinit var flag: ImageView

    @BindView(R.id.img_account_profile)
    lateinit var img_account_profile: CircleImageView

    @BindView(R.id.work_address_relative)
    lateinit var work_address_relative: RelativeLayout

    @BindView(R.id.back_relative)
    lateinit var back_relative: RelativeLayout

    @BindView(R.id.work_address_img)
    lateinit var work_address_img: ImageView

    @BindView(R.id.work_details_relative)
    lateinit var work_details_relative: RelativeLayout

    @BindView(R.id.work_details_img)
    lateinit var work_details_img: ImageView

    @BindView(R.id.linear_work_address)
    lateinit var linear_work_address: LinearLayout

    /**
     * A Button used as the group picker. Tapping it opens SearchGroupFragment, and it displays the
     * current strGroupName.
     */
    @BindView(R.id.spinner_group)
    lateinit var spinnerGroup: Button

    /**
     * Row holding the group picker. getAllGroups hides it when the database has no groups, and
     * onCreate hides it for "Phone" contacts.
     */
    @BindView(R.id.layout_add_group)
    lateinit var layoutAddGroup: LinearLayout

    /**
     * Row for typing a new group name. btnAddGroups and getAllGroups toggle it, and init hides it
     * at start.
     */
    @BindView(R.id.layout_group)
    lateinit var layoutGroup: LinearLayout

    @BindView(R.id.txt_add_group)
    lateinit var txtAddGroup: EditText

    @BindView(R.id.btn_group_save)
    lateinit var btnGroupSave: Button

    @BindView(R.id.btn_add_groups)
    lateinit var btnAddGroups: ImageView

    /**
     * Tracks whether the new-group row is open, so btnAddGroups knows whether the next tap shows
     * the row with the minus icon or hides it with the plus icon.
     */
    var isAddGroupVisible = false
    /**
     * Name of the selected group. init sets it from the stored contact, and the fragment picker
     * and the new-group save button change it. Both database writes receive it, and isValid
     * requires it to be non-empty for "App" contacts.
     */
    var strGroupName: String? = ""

    @BindView(R.id.linear_work_details)
    lateinit var linear_work_details: LinearLayout

    @BindView(R.id.save_btn)
    lateinit var save_btn: TextView
    /**
     * Flag URL of the chosen country. init (through ongetFlag) and the country dialog update it,
     * and it is saved as country_flag by both database writes.
     */
    var strFlag: String? = null

    @BindView(R.id.linear_flag)
    lateinit var linear_flag: LinearLayout

    /**
     * Kept as a field so the adapter's click callback and the close text can dismiss the same
     * dialog that countryDialog created.
     */
    var alertDialog: AlertDialog? = null
    /**
     * getCountryCodeDetails replaces this list with the parsed preference JSON. ongetFlag checks
     * it for null, and countryDialog passes it to the adapter with !!.
     */
    var countryArrayList: ArrayList<CountriesCodeResponse.Country>? = ArrayList()

    /**
     * Request codes that let onActivityResult tell a camera result (7459) from a gallery result
     * (7460).
     */
    var REQ_TAKE_PICTURE = 7459
    var REQ_SOURCE_CHOOSER = 7460
    /**
     * FileProvider URI of the file the camera writes into. captureImage sets it, and the camera
     * branch of onActivityResult reads the bitmap back from it.
     */
    private var fileUri: Uri? = null
    /**
     * Set in captureImage once createImageFile succeeds. On Android Q and later, onActivityResult
     * reads its EXIF orientation. Reading it before any capture throws Kotlin's
     * uninitialized-property exception, which onActivityResult's outer catch absorbs.
     */
    lateinit var fPhotoFile: File
    lateinit var currentPhotoPath: String
    /**
     * Notes and reminders database. onCreate creates its two tables, and UpdateContactToDb
     * rewrites their mobile-number column when the number changes.
     */
    var mydb: DatabasehelperNote? = null
    /**
     * Image location stored as profileImagePath by UpdateContactToDb and insertContactToDb. It is
     * set by init for "App" contacts, by a camera capture, and by a gallery pick.
     */
    var selectedImageUri: Uri? = null
    /**
     * Only the gallery branch of onActivityResult sets this. It is the only image
     * insertContactPhoneNumber writes as the device contact photo, so a camera capture changes the
     * screen and selectedImageUri but not the device photo.
     */
    var mBitmap: Bitmap? = null
    var databaseHelper: DatabaseHelper? = null

    /**
     * Loads the country list from the "countryArrayList" preference. The first time only, it sorts
     * the list by name, writes the sorted JSON back, and sets "sortedCountryList" so later calls
     * skip the sort. This is the only place countryArrayList is filled, so countryDialog and
     * ongetFlag depend on geSenderId having reached it. Any exception is printed and leaves the
     * list as the parse left it.
     */
    private fun getCountryCodeDetails(strContactNamE: String, mMobileN0: String, strFirstNamE: String, strLastNamE: String) {
        try {
            countryArrayList =
                    Gson().fromJson(MyUtils.getPref(this, "countryArrayList", ""), object : TypeToken<ArrayList<CountriesCodeResponse.Country>>() {}.type)
            // The flag is kept as the text "true" and compared as text, so any other stored value
            // causes a sort and a rewrite.
            if (MyUtils.getPref(this, "sortedCountryList", "") != "true") {
                // The comparator applies !! to each name, so a country with a null name throws.
                // The catch below then skips both the rewrite and the flag, and the next call
                // tries again.
                Collections.sort(
                        countryArrayList
                ) { c1, c2 -> c1.name!!.compareTo(c2.name!!) }
                // Save the sorted list so sorting is done only once
                MyUtils.savePref(
                        this,
                        "countryArrayList", Gson().toJson(countryArrayList)
                )
                MyUtils.savePref(this, "sortedCountryList", "true")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The order matters. Views are bound before anything touches them, databaseHelper is created
     * before geSenderId and init use it, and geSenderId runs before init because init's ongetFlag
     * searches the country list that geSenderId loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView. Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.edit_contact_activiy)
        var bundle: Bundle? = null
        // Binds every @BindView field. It comes after setContentView so the ids resolve, and
        // before any lateinit view is read.
        ButterKnife.bind(this)
        this.databaseHelper = DatabaseHelper(this)
        bundle = intent.extras
        // The current time is computed and formatted only for the two log lines below; nothing
        // else reads it.
        val c = Calendar.getInstance().time
        println("Current time => $c")

        val df = SimpleDateFormat("dd-MM-yyyy hh:mm a")
        val formattedDate = df.format(c)
        Log.e("currentdatetime", formattedDate)
        if (bundle != null) {
            // The cast is to a non-null type, so a bundle without "ContactData" throws here. That
            // exception is not caught inside onCreate.
            contactDetails = listOf(bundle.getSerializable("ContactData") as ContactDetails)
            // Drives the mode of the screen. "Phone" hides both group rows. "App" makes isValid
            // require a group and makes the save paths update the app database.
            strContactFrom = bundle.getString("ContactFrom", "")!!
            strFlag = contactDetails.get(0).country_flag
        }
        // Opens the database named "NotesDb" at version 1.
        mydb = DatabasehelperNote(applicationContext, "NotesDb", null, 1)
        // Both tables store the mobile number as text in vchMobileNo next to ContactId.
        // UpdateContactToDb moves rows from the old number to the new one by matching that column.
        mydb!!.query("Create table if not exists tblNotes(ID INTEGER PRIMARY KEY AUTOINCREMENT,NoteDate varchar,NoteComments varchar,ContactId varchar,vchMobileNo varchar)")
        mydb!!.query("Create table if not exists tblReminder(ID INTEGER PRIMARY KEY AUTOINCREMENT,RemDateTime varchar,RemDate varchar,RemTime varchar,RemComments varchar,ContactId varchar,vchMobileNo varchar,EventId varchar,FullName varchar)")

        // For "Phone" contacts, both group rows are hidden here. For other contacts, init's
        // getAllGroups and toggle listeners later adjust the same rows.
        if (strContactFrom.contentEquals("Phone")) {
            layoutAddGroup.visibility = View.GONE
            layoutGroup.visibility = View.GONE
        } else {
            layoutAddGroup.visibility = View.VISIBLE
            layoutGroup.visibility = View.VISIBLE
        }
        back_relative.setOnClickListener {
            finish()
        }

        // Loads the country list before init needs it for the flag lookup.
        geSenderId()
        // Opens the country picker, which sets the code, flag and country name.
        linear_flag.setOnClickListener { countryDialog() }

        init()
    }

    /**
     * ButterKnife routes the clicks of these four views here, and the branches are chosen by view
     * id.
     */
    @OnClick(R.id.img_account_profile, R.id.save_btn, R.id.work_address_relative, R.id.work_details_relative)
    fun onClick(v: View) {
        when (v.id) {
            // Each tap rotates the arrow by a further 180 degrees, so it alternates between two
            // orientations while the section shows or hides.
            R.id.work_address_relative -> if (linear_work_address.visibility == View.VISIBLE) {
                work_address_img.animate().setDuration(300).rotationBy(180f).start()
                linear_work_address.visibility = View.GONE
            } else {
                work_address_img.animate().setDuration(300).rotationBy(180f).start()
                linear_work_address.visibility = View.VISIBLE
            }
            R.id.work_details_relative -> if (linear_work_details.visibility == View.VISIBLE) {
                work_details_img.animate().setDuration(300).rotationBy(180f).start()
                linear_work_details.visibility = View.GONE
            } else {
                work_details_img.animate().setDuration(300).rotationBy(180f).start()
                linear_work_details.visibility = View.VISIBLE
            }

            // Saving happens only after isValid passes. Only the two batch exceptions are caught
            // here, because onAppContactEdit shows its own dialogs and messages for every other
            // outcome.
            R.id.save_btn ->
                if (isValid()) {
                    try {
                        onAppContactEdit()
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    } catch (e: OperationApplicationException) {
                        e.printStackTrace()
                    }
                }
            // Asks only for CAMERA before showing the Camera/Gallery chooser, so the Gallery
            // option is also reachable only once CAMERA is granted. A denial does nothing.
            R.id.img_account_profile -> {
                val permissionlistener: PermissionListener = object : PermissionListener {
                    override fun onPermissionGranted() {
                        openImage()
                    }

                    override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {}
                }
                TedPermission.with(applicationContext)
                        .setPermissionListener(permissionlistener)
                        .setPermissions(
                                Manifest.permission.CAMERA

                        )
                        .check()
            }
        }
    }

    /**
     * Scans every device phone row and returns "number||name" for the first row whose number
     * has the same digits as this one. Returns "" for no match or null input.
     * "+919876543210" matches "919876543210" and "+91 98765 43210".
     */
    fun contactExists(context: Context, number: String?): String {
        var output = ""
        if (number != null) {
            val cr: ContentResolver = context.getContentResolver()
            // No projection, selection or sort is given, so every phone row on the device is read.
            // The loop stops at the first match.
            val curContacts = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, null
            )
            if (curContacts != null) {
                while (curContacts.moveToNext()) {
                    val mobileNo: String =
                            curContacts.getString(curContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    val name: String =
                            curContacts.getString(curContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))

                    // Both sides are reduced to digits before comparing, and the returned text
                    // keeps the device's original formatting. Callers such as the Replace path
                    // rely on that formatting for exact-match lookups.
                    if (number.replace("[^0-9]".toRegex(), "") == mobileNo.replace("[^0-9]".toRegex(), "")) {
                        output = "$mobileNo||$name"
                        break
                    }
                }
                curContacts.close()
            }
        } else {
            output = ""
        }
        return output
    }

    /**
     * Computes currentMobileno from the code field and the entered digits: code "91" and field
     * "98765 43210" give "919876543210". It then checks four cases in order. First, if the number
     * changed and the app database already has it, it alerts and stops. Second, if no device row
     * has those digits, it confirms, deletes the old device contact and inserts a new one. Third,
     * if the entered digits belong to another device contact, it offers Replace. Otherwise it
     * updates the contact in place. Each successful path restarts HomeMainActivity.
     */
    @Throws(RemoteException::class, OperationApplicationException::class)
    private fun onAppContactEdit() {
        val addContactsUri: Uri = ContactsContract.Data.CONTENT_URI
        // The inserts below create their own raw contact, so no empty contact is added here.
        val rawContactId = 0L

        // Builds the display name from the trimmed first and last names: "Ann" and " Lee " give
        // "Ann Lee". The trim predicate removes spaces and ASCII control characters at both ends.
        val displayName = first_name_tv.getText().toString().trim({
            it <= ' '
        }) + ' ' + last_name_tv.getText().toString().trim({
            it <= ' '
        })
        var phoneNumber: String? =
                MobileNumber_tv.getText().toString().replace("[^0-9]".toRegex(), "")
        // Only the mobile part is stripped to digits, because the replace call binds to the second
        // operand; the code text is only trimmed before it is joined on.
        val currentMobileno = edtCountryCode.getText().toString()
                .trim({ it <= ' ' }) + MobileNumber_tv.getText().toString().trim({ it <= ' ' })
                .replace("[^0-9]".toRegex(), "")
        // The result is "number||name" for the first device phone row with the same digits, or ""
        // when none has them.
        val output = contactExists(
                this,
                currentMobileno
        )
        // The stored code and number are only trimmed, not stripped, and this value is compared as
        // exact text with currentMobileno. So it counts as unchanged only when the stored values
        // contain no separators: "91" plus "9876543210" matches, but "91" plus "98765 43210" does
        // not.
        val lastMobileno = (contactDetails.get(0).country_code!!.trim({
            it <= ' '
        }) + contactDetails.get(0).mobileNo!!.trim({
            it <= ' '
        })
                )

        // The app database duplicate check runs only when the full number differs from the stored
        // one. Editing other fields never raises the "already a App Contact" alert.
        var bNumberFoundDB = false
        if (!lastMobileno.contentEquals(currentMobileno)) {
            val mobilenumber =
                    MobileNumber_tv.getText().toString().trim({ it <= ' ' })
                            .replace("[^0-9]".toRegex(), "")
            bNumberFoundDB = databaseHelper!!.checkContactExistOrNot(
                    mobilenumber,
                    edtCountryCode.getText().toString().trim({ it <= ' ' })
            )
        }

        // The number was changed to one that another app contact already uses, so nothing is
        // written.
        if (bNumberFoundDB) {
            MyUtils.showAlertDialogOneButton(
                    this,
                    "ReachMePlus", MobileNumber_tv.getText().toString()
                    .replace("[^0-9]".toRegex(), "") + " is already a App Contact"
            )
            return
        } else if (output.contentEquals("")) {
            val builder = android.app.AlertDialog.Builder(this)
            builder.setMessage("Do you want to update this contact")
            builder.setCancelable(true)

            builder.setPositiveButton(
                    "Yes"
            ) { dialog, _ ->
                dialog.dismiss()
                // Remove the old device contact and insert the edited one
                val oldContactId = getContactId(this, "+$lastMobileno")
                if (oldContactId != null) {
                    Utils.deleteContact(this, oldContactId)
                }
                val phoneTypeStr = "Home"
                try {
                    // Writes a new device contact, with a photo when a gallery image was picked.
                    // For "App" contacts the callee also runs UpdateContactToDb, so the app row,
                    // notes and reminders are updated on this path too.
                    insertContactPhoneNumber(
                            addContactsUri, rawContactId,
                            currentMobileno, phoneTypeStr, strGroupName, displayName
                    )
                } catch (e: RemoteException) {
                    e.printStackTrace()
                } catch (e: OperationApplicationException) {
                    e.printStackTrace()
                }

                Toast.makeText(this, "Contact Updated Successfully", Toast.LENGTH_LONG).show()
                val mainActivity = Intent(
                        this,
                        HomeMainActivity::class.java
                )
                // NEW_TASK together with CLEAR_TASK clears the existing back stack, so Back from
                // the home screen does not return to this editor.
                mainActivity.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(mainActivity)
                finish()
            }


            builder.setNegativeButton(
                    "No"
            ) { dialog, _ ->
                dialog.cancel()
            }

            val alert11 = builder.create()
            alert11.show()
            // Returns at once; the edit is written only if the user answers "Yes".
            return
        } else if (!MobileNumber_tv.getText().toString().trim({ it <= ' ' })
                        .replace("[^0-9]".toRegex(), "")
                        .contentEquals(
                                contactDetails.get(0).mobileNo!!.trim({
                                    it <= ' '
                                }).replace("[^0-9]".toRegex(), "")
                        )
        ) {
            // Reached when a device contact already has the entered digits and those digits differ
            // from the stored ones, which means the typed number belongs to another device
            // contact.
            val builder = android.app.AlertDialog.Builder(this)
            builder.setTitle("ReachMePlus")
            builder.setMessage(
                    MobileNumber_tv.getText().toString()
                            .replace("[^0-9]".toRegex(), "") + " is already a contact. Do you wish to update ?"
            )
            // Replace runs in this order: delete this contact's app row, delete the device contact
            // that owns the typed number, insert a new device contact without a photo, then insert
            // a new app row. The new row is written by insertContactToDb, so it gets a new id.
            // Notes and reminders keyed by the old number are not rewritten on this path.
            builder.setPositiveButton("Replace",
                                      object : DialogInterface.OnClickListener {
                                          override fun onClick(
                                                  dialog: DialogInterface,
                                                  which: Int
                                          ) {
                                              dialog.dismiss()

                                              databaseHelper!!.deleteContact(contactDetails.get(0).id)

                                              // Taking the text before "||" gives the number
                                              // exactly as the device stores it, so the
                                              // exact-match lookup finds that row: "+91 98765
                                              // 43210||Ann" gives "+91 98765 43210".
                                              val contactId = getContactIdofDuplicateNo(
                                                      this@EditContactActivity,
                                                      output.substringBefore("||")
                                              )
                                              Utils.deleteContact(this@EditContactActivity, contactId!!)

                                              val phoneTypeStr = "Home"
                                              try {
                                                  insertContactToDevice(
                                                          addContactsUri,
                                                          rawContactId,
                                                          currentMobileno,
                                                          phoneTypeStr,
                                                          strGroupName,
                                                          displayName
                                                  )
                                              } catch (e: RemoteException) {
                                                  e.printStackTrace()
                                              } catch (e: OperationApplicationException) {
                                                  e.printStackTrace()
                                              }

                                              // Runs for both "Phone" and "App" contacts, because
                                              // insertContactToDevice does not touch the app
                                              // database itself.
                                              insertContactToDb()

                                              Toast.makeText(
                                                      this@EditContactActivity,
                                                      "Contact Updated Successfully",
                                                      Toast.LENGTH_LONG
                                              ).show()

                                              val mainActivity = Intent(
                                                      this@EditContactActivity,
                                                      HomeMainActivity::class.java
                                              )
                                              mainActivity.flags =
                                                      Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                              startActivity(mainActivity)
                                              finish()
                                          }
                                      })

            builder.setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            builder.create().show()
            return
        } else {
            // Reached when a device contact has the entered digits and they equal the stored
            // digits, so the contact is edited in place rather than recreated.
            try {
                // The device contact is found by the stored mobile number without its code. A null
                // result throws at !! and is caught below, so the save ends with no message.
                val contactId = Utils.contactIdByPhoneNumber(
                        this,
                        contactDetails.get(0).mobileNo!!.trim({ it <= ' ' })
                )!!
                // Built the same way as currentMobileno, so the phone update writes the same text
                // it selects by. Changing the code alone therefore does not change the device
                // number here.
                val newMobileno = edtCountryCode.getText().toString().trim({ it <= ' ' }) + MobileNumber_tv.getText().toString().trim({ it <= ' ' })
                        .replace("[^0-9]".toRegex(), "")
                // Name, email, company and title are written to rows that already exist for this
                // contact, selected by contact id. The activity stays open when this returns
                // false.
                if (updateNameAndNumber(
                                contactId, applicationContext, "+" + currentMobileno, displayName, "+" + newMobileno,
                                EmailAddress_tv.text.toString(), Organisation_tv.text.toString(), Designation_tv.text.toString()
                        )
                ) {
                    // Only "App" contacts have an app row to update. "Phone" contacts change on
                    // the device only.
                    if (strContactFrom.contentEquals("App")) {
                        UpdateContactToDb()
                    }
                    Toast.makeText(this, "Contact Updated Successfully", Toast.LENGTH_LONG).show()
                    val mainActivity = Intent(
                            this,
                            HomeMainActivity::class.java
                    )
                    mainActivity.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(mainActivity)
                    finish()
                }
                return
            } catch (e1: Exception) {
                e1.printStackTrace()
                return
            }
        }

    }


    /**
     * Builds one batch. It inserts a raw contact with null account type and name, then adds data
     * rows that point back to it through reference 0, the index of that first insert. A phone row
     * is added only when mobile is non-null, and a photo row only when mBitmap is set. For "App"
     * contacts the batch is followed by UpdateContactToDb.
     */
    @Throws(RemoteException::class, OperationApplicationException::class)
    fun insertContactPhoneNumber(
            addContactsUri: Uri?, rawContactId: Long, mobile: String?,
            phoneTypeStr: String?, groupName: String?, name: String?
    ) {


        // Creates a new array of ContentProviderOperation objects.
        val ops = ArrayList<ContentProviderOperation>()

        /************ Insert an empty contact.  */
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build()
        )

        // Every number is stored as TYPE_MOBILE with a "+" in front: "919876543210" becomes
        // "+919876543210". The note row always ends with a "- Scanned by ReachMePlus" line after
        // the note text. Each back reference uses the same raw_contact_id column, whichever kind's
        // constant names it.
        val phoneType: Int = ContactsContract.CommonDataKinds.Phone
                .TYPE_MOBILE
        //Setting Mobile Number
        if (mobile != null) {
            ops.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0
                            )
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                            )
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+" + mobile)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
                            .build()
            )
        }


        //Setting Name
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0
                        )
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name
                        )
                        .build()
        )

        //Setting Note and Scanned By Name
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0
                        )
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                        ).withValue(
                                ContactsContract.CommonDataKinds.Note.NOTE,
                                et_notes.text.toString() + "\n" + "- Scanned by ReachMePlus"
                        ).build()
        )

        //Setting Email
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                0
                        )
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.Email.DATA, EmailAddress_tv.text.toString()
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract
                                .CommonDataKinds.Email.TYPE_WORK
                        )
                        .build()
        )

        //Setting Organisation and Designation
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0
                        )
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.Organization.COMPANY,
                                Organisation_tv.text.toString()
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.Organization.TITLE,
                                Designation_tv.text.toString()
                        )
                        .build()
        )

        //Setting Profile Image

        val stream = ByteArrayOutputStream()
        // Only a gallery pick sets mBitmap, so only then does the new contact get a photo row.
        if (mBitmap != null) {


            // PNG is lossless, and Android's compress ignores the quality argument for it, so 75
            // has no effect on the bytes.
            mBitmap!!.compress(Bitmap.CompressFormat.PNG, 75, stream)

            // IS_SUPER_PRIMARY set to 1 marks this photo as the contact's default.
            ops.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0
                            )
                            .withValue(
                                    ContactsContract.Data.IS_SUPER_PRIMARY, 1
                            )
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                            )
                            .withValue(
                                    ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray()
                            )
                            .build()
            )
            try {
                stream.flush()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }


        // Any failure in the batch propagates as one of the declared exceptions to the caller's
        // catch, and UpdateContactToDb is then never reached.
        contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        // Puts the same edits into the app row and moves notes and reminders to the new number.
        if (strContactFrom.contentEquals("App")) {
            UpdateContactToDb()
        }
    }

    /**
     * Builds the same batch as insertContactPhoneNumber but with no photo row and no app database
     * update. The Replace path writes the app row itself through insertContactToDb.
     */
    @Throws(RemoteException::class, OperationApplicationException::class)
    fun insertContactToDevice(
            addContactsUri: Uri?,
            rawContactId: Long,
            mobile: String?,
            phoneTypeStr: String?,
            groupName: String?, name: String?
    ) {


        // Creates a new array of ContentProviderOperation objects.
        val ops = ArrayList<ContentProviderOperation>()


        /************ Insert an empty contact.  */
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build()
        )

        // Here too the number is stored as TYPE_MOBILE with a "+" in front.
        val phoneType: Int = ContactsContract.CommonDataKinds.Phone
                .TYPE_MOBILE
        //Setting Mobile Number
        if (mobile != null) {
            ops.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0
                            )
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                            )
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+" + mobile)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
                            .build()
            )
        }


        //Setting Name
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0
                        )
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name
                        )
                        .build()
        )

        //Setting Note and Scanned By Name
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0
                        )
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                        ).withValue(
                                ContactsContract.CommonDataKinds.Note.NOTE,
                                et_notes.text.toString() + "\n" + "- Scanned by ReachMePlus"
                        ).build()
        )

        //Setting Email
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                0
                        )
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.Email.DATA, EmailAddress_tv.text.toString()
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract
                                .CommonDataKinds.Email.TYPE_WORK
                        )
                        .build()
        )

        //Setting Organisation and Designation
        ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0
                        )
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.Organization.COMPANY,
                                Organisation_tv.text.toString()
                        )
                        .withValue(
                                ContactsContract.CommonDataKinds.Organization.TITLE,
                                Designation_tv.text.toString()
                        )
                        .build()
        )
        // Failures propagate to the Replace handler, which prints them and still goes on to
        // insertContactToDb.
        contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
    }



    /**
     * Shows a two-item chooser. "Camera" goes through captureImage with REQ_TAKE_PICTURE, and
     * "Gallery" starts ACTION_PICK on external images with REQ_SOURCE_CHOOSER. Both results come
     * back in onActivityResult.
     */
    private fun openImage() {
        try {
            val options = arrayOf<CharSequence>("Camera", "Gallery")
            val builder = android.app.AlertDialog.Builder(this)
            builder.setTitle("Choose Option")
            builder.setItems(
                    options
            ) { dialog, which ->
                if (options[which].toString() == "Camera") {
                    captureImage()
                } else if (options[which].toString() == "Gallery") {
                    val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(pickIntent, REQ_SOURCE_CHOOSER)
                }
                dialog.dismiss()
            }
            val photo_dialogBox = builder.create()
            photo_dialogBox.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Holds the provider helpers that need only a Context.
     */
    companion object {
        /**
         * updateNameAndNumber reads these by position: 0 is the mime type column, 1 is the phone
         * number column and 2 is the contact id column.
         */
        private val DATA_COLS = arrayOf(
                ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds
                .Phone.NUMBER, ContactsContract.Data.CONTACT_ID
        )

        /**
         * Returns true below Android M, where runtime grants do not exist, and also when context
         * is null. Otherwise it returns false at the first permission not granted.
         */
        fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(
                                    context,
                                    permission!!
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Returns false for a null context, a blank old number, a null or blank new number, or a
         * null contact id. Otherwise it applies four updates in one batch: email, organisation,
         * name, and the phone row. It returns true whenever the batch applies, even if a selection
         * matched no row. A contact without an email or organisation row gets none added here.
         */
        fun updateNameAndNumber(
                contactId: String?, context: Context?,
                number: String?, newName: String?, newNumber: String?, newEmail: String?, newOrganistaion: String?, newDesignation: String?
        ): Boolean {
            // A local copy so a blank newNumber can be reset to null.
            var newNumber = newNumber
            if (context == null || number == null
                            || number.trim { it <= ' ' }.isEmpty()) {
                return false
            }
            // A blank new number counts as no new number
            if (newNumber != null && newNumber.trim { it <= ' ' }.isEmpty()) {
                newNumber = null
            }


            // If there's nothing to update, why bother?
            if (newNumber == null) {
                return false
            }
            if (contactId == null) {
                return false
            }
            // The mime type of the contact row we want to update
            val where = java.lang.String.format(
                    "%s = '%s' AND %s = ?", DATA_COLS[0],
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    DATA_COLS[2]

            )
            // Parameter holding the contact id (?)
            val args = arrayOf(contactId)
            val whereEmail = java.lang.String.format(
                    "%s = '%s' AND %s = ?", DATA_COLS[0],
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, DATA_COLS[2]
            )
            // In these updates DATA1 is the email address for email rows, the company for
            // organisation rows and the display name for name rows, and DATA4 is the organisation
            // title, matching the contract's aliases for those columns.
            val whereOrganisation = java.lang.String.format(
                    "%s = '%s' AND %s = ?", DATA_COLS[0],
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, DATA_COLS[2]
            )


            // Create a batch of operations
            val ops = java.util.ArrayList<ContentProviderOperation>()

            //Updating Email
            ops.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(whereEmail, args)
                            .withValue(ContactsContract.Data
                                               .DATA1, newEmail)
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                            .build()
            )

            //Updating Organisation and Designation
            ops.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(whereOrganisation, args)
                            .withValue(ContactsContract.Data
                                               .DATA1, newOrganistaion)
                            .withValue(ContactsContract.Data.DATA4, newDesignation)
                            .build()
            )

            //Updating Name
            ops.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(where, args)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.Data.DATA1, newName)
                            .build()
            )


            // The phone row is selected by mime type and by exact NUMBER text, not by contact id,
            // so it matches only a row stored exactly as the old number string.
            val where1 = java.lang.String.format("%s = '%s' AND %s = ?", DATA_COLS[0], ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, DATA_COLS[1])

            // Slot 0 of the shared argument array now holds the old number, such as
            // "+919876543210", for the phone selection.
            args[0] = number

            //Updating Number
            ops.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(where1, args)
                            .withValue(DATA_COLS[1], newNumber)
                            .build()
            )


            try {
                // All four updates go to the provider together. Each result is only logged, and
                // any exception is printed and reported as false.
                val results = context.contentResolver.applyBatch(
                        ContactsContract.AUTHORITY,
                        ops
                )
                for (result in results) {
                    Log.d("Update Result", result.toString())
                }
                return true
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Finds the contact id of the first phone row whose NUMBER equals the given text exactly.
         * It returns null for a null context, a null cursor or no match. "+919876543210" does not
         * match a row stored as "+91 98765 43210".
         */
        fun getContactId(context: Context?, number: String): String? {
            if (context == null) {
                return null
            }


            // define the columns I want the query to return
            val projection = arrayOf(
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            )

            val cursor = context.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                    arrayOf<String>(number),
                    null
            )
            if (cursor == null || cursor.count == 0) {
                cursor?.close()
                return null
            }
            cursor.moveToFirst()
            val contactId: String = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
            cursor.close()
            return contactId
        }


        /**
         * Builds a directory named "image1.png" under the public Pictures folder and creates it
         * when missing, returning null if that fails. For type 1 it returns a file named "IMG_"
         * plus a yyyyMMdd_HHmmss timestamp plus ".jpg" inside that directory; any other type gives
         * null after the directory is made.
         */
        private fun getOutputMediaFile(type: Int): File? {
            val mediaStorageDir = File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                    ), "image1.png"
            )
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null
                }
            }
            val timeStamp = SimpleDateFormat(
                    "yyyyMMdd_HHmmss",
                    Locale.getDefault()
            ).format(Date())
            val mediaFile: File?
            if (type == 1) {
                mediaFile = File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
            } else {
                return null
            }
            return mediaFile
        }

        /**
         * Performs the same exact-text NUMBER lookup as getContactId. The Replace path passes it
         * the number text taken from contactExists, so the text matches the stored row as written.
         */
        fun getContactIdofDuplicateNo(context: Context?, number: String): String? {
            if (context == null) {
                return null
            }


            // define the columns I want the query to return
            val projection = arrayOf(
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            )

            var cursor = context.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                    arrayOf<String>(number),
                    null
            )
            if (cursor!!.count == 0) {
                cursor.close()
                return null
            }
            cursor.moveToFirst()
            val contactId: String = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
            cursor.close()
            return contactId
        }
    }

    fun getOutputMediaFileUri(type: Int): Uri {
        return Uri.fromFile(getOutputMediaFile(type))
    }

    /**
     * Shows a searchable country list built on countryArrayList. Typing filters the adapter.
     * Picking a country sets the code text, strFlag, the flag image and Country_tv, then closes
     * the dialog. Any exception is swallowed, so if the list is null no dialog appears.
     */
    private fun countryDialog() {

        try{
            val dilaog = AlertDialog.Builder(this, R.style.CustomDialogs)
            val layoutInflater = LayoutInflater.from(this)
            val view = layoutInflater.inflate(R.layout.country_code_dialog, null)
            dilaog.setView(view)
            alertDialog = dilaog.create()
            val search = view.findViewById<SearchView>(R.id.search)
            search.queryHint = "Select Country"
            val recycler = view.findViewById<RecyclerView>(R.id.recycler)
            val close_tv = view.findViewById<TextView>(R.id.close_tv)
            val txt_Nocountry = view.findViewById<TextView>(R.id.txt_Nocountry)
            // Expands the search field and removes its icon state, so the field is ready for
            // typing as soon as the dialog opens.
            search.onActionViewExpanded()
            search.isIconified = false

            recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            recycler.setHasFixedSize(true)
            val citizenshipcountry_adapter = CountrySpinnerAdapter(this, countryArrayList!!, txt_Nocountry,recycler)
            recycler.adapter = citizenshipcountry_adapter
            recycler.smoothScrollToPosition(0)

            search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Filtering runs only when the list has entries; the adapter's filter gets
                    // each new query text.
                    if (!countryArrayList!!.isEmpty()) {
                        citizenshipcountry_adapter.filter.filter(newText)
                    }
                    return false
                }
            })

            citizenshipcountry_adapter.setOnClickListener(object : CountrySpinnerAdapter.CountryListDataClick {
                override fun onCountryClick(isd: String?, Countryname: String?, iso: String?, urlflag: String?) {

                    // The new code takes effect at the next save, when currentMobileno is built
                    // from this text.
                    edtCountryCode.text = isd
                    strFlag=urlflag
                    Glide.with(this@EditContactActivity).load(urlflag).into(flag)
                    Country_tv.setText(Countryname)
                    alertDialog!!.dismiss()

                }
            })

            close_tv.setOnClickListener { alertDialog!!.dismiss() }
            recycler.scrollToPosition(0)

            // The builder's setting comes after create, so it does not reach the dialog already
            // built. The dialog's own setting applies, and Back or an outside tap can close it.
            dilaog.setCancelable(false)
            alertDialog!!.setCancelable(true)
            alertDialog!!.show()

        }
        catch (e:Exception){
            e.message
        }
    }

    /**
     * Branches on requestCode alone and does not check resultCode. A cancelled gallery pick with a
     * null intent throws at intent!! and ends in the inner catch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        super.onActivityResult(requestCode, resultCode, intent)

        try {
            if (requestCode == REQ_TAKE_PICTURE) {

                // On Android Q and later, it reads the capture file's EXIF orientation and rotates
                // the ImageView itself rather than the bitmap. Orientations not listed, such as
                // undefined or flipped, leave the current rotation as it is. Below Q no rotation
                // is applied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    val exif = ExifInterface(fPhotoFile)
                    val orientation: Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            img_account_profile.setRotation(90f)

                        }

                        ExifInterface.ORIENTATION_ROTATE_180 -> {

                            img_account_profile.setRotation(180F)


                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {

                            img_account_profile.setRotation(270f)


                        }
                        ExifInterface.ORIENTATION_NORMAL -> {

                             img_account_profile.setRotation(0f)

                        }


                    }

                }

                // Reads the full image the camera wrote through fileUri and keeps that content URI
                // as selectedImageUri. mBitmap is not set, so this image is not written to the
                // device contact.
                val bitmap: Bitmap? = MediaStore.Images.Media.getBitmap(contentResolver, fileUri)
                if (bitmap != null) {
                    img_account_profile.setImageBitmap(bitmap)
                    selectedImageUri = fileUri
                    Log.e("File1", selectedImageUri.toString())
                }

            } else if (requestCode == REQ_SOURCE_CHOOSER) {

                try {
                    // The picked image becomes mBitmap for the device photo row. Rotation is reset
                    // to 0 to undo any rotation left by an earlier camera capture.
                    val picUri = intent!!.data
                    mBitmap = MediaStore.Images.Media.getBitmap(contentResolver, picUri);
                    img_account_profile!!.setImageBitmap(mBitmap)
                    img_account_profile!!.rotation = 0f

                    val uri: Uri? = intent.data
                    val uriString = uri.toString()
                    val myFile = File(uriString)
                    val path: String = myFile.absolutePath
                    var displayName: String? = null

                    if (uriString.startsWith("content://")) {
                        var cursor: Cursor? = null
                        try {
                            cursor = contentResolver.query(uri!!, null, null, null, null)
                            if (cursor != null && cursor.moveToFirst()) {
                                displayName =
                                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            }
                        } finally {
                            cursor!!.close()
                        }
                    } else if (uriString.startsWith("file://")) {
                        displayName = myFile.name
                    }
                    // Resolves the picked content URI to a file path with uCrop's FileUtils and
                    // keeps it as a Uri. That text is saved as profileImagePath and shown later by
                    // init with setImageURI.
                    selectedImageUri = Uri.parse(FileUtils.getPath(this, intent.data));
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }


            }



        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Creates a uniquely named temp file "JPEG_<timestamp>_....jpg" in the app's own external
     * Pictures directory and records its absolute path in currentPhotoPath.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )

        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.absolutePath
        return image
    }


    /**
     * Checks fields in order and stops at the first failure with a toast. The order is mobile,
     * first name, last name, then a group for "App" contacts, then an email that is both present
     * and accepted by MyUtils.isValidEmailID. The email is required for both contact sources.
     */
    fun isValid(): Boolean {

        if (MobileNumber_tv.text.toString().trim { it <= ' ' }
                        .isEmpty()) {
            Toast.makeText(this, "Enter Mobile No", Toast.LENGTH_SHORT).show()
            return false
        } else if (first_name_tv.text.toString().trim { it <= ' ' }
                        .isEmpty()) {
            Toast.makeText(this, "Enter First Name", Toast.LENGTH_SHORT).show()
            return false
        } else if (last_name_tv.text.toString().trim { it <= ' ' }
                        .isEmpty()) {
            Toast.makeText(this, "Enter Last Name", Toast.LENGTH_SHORT).show()
            return false
        } else if (strContactFrom == "App") {
            if(strGroupName!!.isEmpty()) {
                Toast.makeText(this, "Please select or add a new group. It will help you group your contacts.", Toast.LENGTH_SHORT).show()
                return false
            }

        }
        // Unlike the fields above, the email is not trimmed, so a value of only spaces passes this
        // check and is left to the format check.
        if (EmailAddress_tv.text.toString().isEmpty()) {
            Toast.makeText(this, "Enter email.", Toast.LENGTH_SHORT).show()
            return false
        }
        else if (!MyUtils.isValidEmailID(EmailAddress_tv.text.toString())) {
            Utils.showToast(this, "Enter valid email id")
            return false
        }

        return true
    }

    /**
     * Runs only when some app can handle ACTION_IMAGE_CAPTURE. It creates the output file, keeps
     * it as fPhotoFile, and passes its FileProvider URI as EXTRA_OUTPUT so the camera writes the
     * full image there. The authority string has to match the provider the app declares.
     */
    internal fun captureImage() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (null != takePictureIntent.resolveActivity(packageManager)) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            photoFile?.let { fPhotoFile = it }

            fileUri = FileProvider.getUriForFile(
                    this,
                    "com.norrolio.reachmePlus.vcard.provider",
                    photoFile!!
            )
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(takePictureIntent, REQ_TAKE_PICTURE)
        }
    }

    /**
     * Requests permissions, fills the form from contactDetails[0], disables fields that already
     * hold values, loads the flag, shows the stored profile image for "App" contacts, and wires
     * the three group controls. The group listeners sit after the catch, so they are set even when
     * filling the form fails.
     */
    private fun init() {

        try{
            TedPermission()
            Log.e("contact", Gson().toJson(contactDetails))
            layoutGroup.visibility=View.GONE
            // Splits the name on single spaces, then drops empty pieces left by repeated spaces.
            // The loop's range is fixed at the original length, so after a removal a later index
            // can run past the end; the inner catch absorbs that, and data keeps the removals made
            // so far. "Ann  Marie Lee" becomes ["Ann","Marie","Lee"].
            var data = contactDetails.get(0).name!!.split(Regex(" ")).toTypedArray()

            try{
                for (i in data.indices) {
                    if(data[i].equals("", true)) {
                        val array = ArrayList<String>(data.toList())
                        array.remove("")
                        data = array.toTypedArray()
                    }
                }
            }
            catch (e:Exception){
                e.printStackTrace()
            }

            // The first piece is the first name. The second piece, or the second and third
            // together, become the last name, and any further pieces are dropped: "A B C D" gives
            // "A" and "B C".
            first_name_tv.setText(data[0])
            if (data.size > 1) {
                last_name_tv.setText(data[1])
            }
            if (data.size > 2) {
                last_name_tv.setText("${data[1]} ${data[2]}")
            }

            // A null stored number becomes the text "null" through toString, and stripping
            // non-digits turns that into an empty field.
            MobileNumber_tv.setText(contactDetails.get(0).mobileNo.toString().replace("[^0-9]".toRegex(), ""))
            EmailAddress_tv.setText(contactDetails.get(0).email)
            Designation_tv.setText(contactDetails.get(0).designation)
            // Each field that already has a stored value is disabled, so only empty address and
            // work fields can be filled in. Name, mobile, email, notes and group always stay
            // editable.
            if(!contactDetails.get(0).designation.isNullOrEmpty()) Designation_tv.setEnabled(false)
            City_tv.setText(contactDetails.get(0).city)
            if(!contactDetails.get(0).city.isNullOrEmpty()) City_tv.setEnabled(false)
            State_tv.setText(contactDetails.get(0).state)
            if(!contactDetails.get(0).state.isNullOrEmpty()) State_tv.setEnabled(false)
            spinnerGroup.setText(contactDetails.get(0).columnGroupName)
            Country_tv.setText(contactDetails.get(0).country)
            if(!contactDetails.get(0).country.isNullOrEmpty()) Country_tv.setEnabled(false)
            Zip_tv.setText(contactDetails.get(0).pincode)
            if(!contactDetails.get(0).pincode.isNullOrEmpty()) Zip_tv.setEnabled(false)
            Streetn_tv.setText(contactDetails.get(0).street)
            if(!contactDetails.get(0).street.isNullOrEmpty()) Streetn_tv.setEnabled(false)
            edtCountryCode.setText(contactDetails.get(0).country_code)
            if(!contactDetails.get(0).country_code.isNullOrEmpty()) edtCountryCode.setEnabled(false)
            txtAddGroup.setText(contactDetails.get(0).columnGroupName)
            Organisation_tv.setText(contactDetails.get(0).organisation)
            if(!contactDetails.get(0).organisation.isNullOrEmpty()) Organisation_tv.setEnabled(false)
            et_notes.setText(contactDetails.get(0).note)
            // Seeds the selected group from the stored contact. The group controls below can
            // replace it.
            strGroupName = contactDetails.get(0).columnGroupName

            // With no stored flag, the flag comes from the country code through ongetFlag, which
            // also sets strFlag and the country name. A stored flag is loaded directly.
            if (contactDetails.get(0).country_flag == null) {
                if (contactDetails.get(0).country_code != null) {
                    val strFlags=ongetFlag(contactDetails.get(0).country_code)
                    Glide.with(this).load(strFlags).into(flag)
                }
            }
            else {
                val country_flag = contactDetails.get(0).country_flag
                // URLs containing ".svg" go through a custom Glide request that decodes the stream
                // with SvgDecoder and transcodes it to a PictureDrawable, with disk caching turned
                // off. Other URLs use a plain Glide load.
                if (country_flag!!.contains(".svg")) {
                    val requestBuilder: GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> = Glide.with(this)
                            .using<Uri, InputStream>(
                                    Glide.buildStreamModelLoader<Uri>(
                                            Uri::class.java,
                                            this
                                    ), InputStream::class.java
                            )
                            .from(Uri::class.java)
                            .`as`(SVG::class.java)
                            .transcode(SvgDrawableTranscoder(), PictureDrawable::class.java)
                            .sourceEncoder(StreamEncoder())
                            .cacheDecoder(FileToStreamDecoder<SVG>(SvgDecoder()))
                            .decoder(SvgDecoder())
                            .listener(SvgSoftwareLayerSetter<Uri>())

                    requestBuilder
                            .diskCacheStrategy(DiskCacheStrategy.NONE).load(Uri.parse(contactDetails.get(0).country_flag)).into(flag)
                }
                else {
                    Glide.with(this).load(contactDetails.get(0).country_flag).into(flag)
                }
            }
            // Only "App" contacts carry a profile image path. A stored path is parsed, shown and
            // kept as selectedImageUri, so it survives a save that picks no new image. Otherwise
            // the default drawable is shown.
            if (strContactFrom == "App") {


                if(contactDetails.get(0).profileImagePath != null) {
                    val imageUri: Uri =   Uri.parse(contactDetails.get(0).profileImagePath)
                     if (imageUri != null && imageUri != Uri.EMPTY) {
                        img_account_profile.setImageURI(imageUri)
                        selectedImageUri = imageUri
                    }
                    else {
                        img_account_profile.setImageResource(R.drawable.user_profile)
                    }
                }
                else{
                    img_account_profile.setImageResource(R.drawable.user_profile)
                }
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }

   // Requires some text, checked by untrimmed length. When the database has no groups, the name is
   // added directly; otherwise it is added only if checkGroupExistOrNot reports no match. The
   // button shows the trimmed name while strGroupName keeps the raw text, so " Work " shows as
   // "Work" but is saved as " Work ". A return of -1 from addGroup means nothing was selected.
   btnGroupSave.setOnClickListener(object : View.OnClickListener {
           override fun onClick(v: View) {


               if (txtAddGroup.getText().toString().length > 0) {
                   if (databaseHelper!!.groupCount == 0) {

                       val b = databaseHelper!!.addGroup(txtAddGroup.getText().toString().trim({ it <= ' ' }))
                       if (b != -1L) {
                           spinnerGroup.setText(txtAddGroup.getText().toString().trim({ it <= ' ' }))
                           spinnerGroup.requestFocus()
                           strGroupName=txtAddGroup.getText().toString()
                       }
                       // Refreshes the rows and toggle icon. Now that a group exists, the entry
                       // row closes and the picker row shows.
                       getAllGroups(false)
                   }
                   else {

                       //If  group exists than duplicate record will not be added to table
                       if (!databaseHelper!!.checkGroupExistOrNot(txtAddGroup.getText().toString())) {

                           val b = databaseHelper!!.addGroup(txtAddGroup.getText().toString().trim({ it <= ' ' }))
                           getAllGroups(false)
                           if (b != -1L) {
                               spinnerGroup.setText(txtAddGroup.getText().toString().trim({ it <= ' ' }))
                               spinnerGroup.requestFocus()
                               strGroupName=txtAddGroup.getText().toString()

                           }
                           layoutGroup.setVisibility(View.GONE)
                       }
                       else {
                           Toast.makeText(this@EditContactActivity, "Group name already exist.", Toast.LENGTH_SHORT).show()
                       }
                   }
               }
               else {
                   Toast.makeText(this@EditContactActivity, "Enter group name", Toast.LENGTH_SHORT).show()
               }
           }
       })


        // Opens the group search dialog. Its callback sets strGroupName and the button text to the
        // chosen group.
        spinnerGroup.setOnClickListener { v ->
            val searchGroupFragment = SearchGroupFragment()
            searchGroupFragment.show(
                    fragmentManager,
                    searchGroupFragment.tag
            )
            searchGroupFragment.setListenerContry(
                    object : SearchGroupFragment.ListenCountryModel {
                        override fun getCountry(groupName: String, pos: Int) {
                            strGroupName = groupName
                            spinnerGroup.setText(groupName)
                        }
                    }
            )
        }




        // Toggles the new-group entry row, clearing its text on every tap, and swaps the icon
        // between minus (row open) and plus (row closed).
        btnAddGroups.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                txtAddGroup.setText("")
                if (!isAddGroupVisible) {
                    isAddGroupVisible = true
                    btnAddGroups.setBackgroundResource(R.drawable.minus_new_grup)
                    btnAddGroups.setBackgroundTintList(
                            resources.getColorStateList(
                                    R.color.gray_400
                            )
                    )
                    layoutGroup.setVisibility(View.VISIBLE)
                    spinnerGroup.requestFocus()
                }
                else {
                    isAddGroupVisible = false
                    btnAddGroups.setBackgroundResource(R.drawable.new_add_group)
                    btnAddGroups.setBackgroundTintList(
                            resources.getColorStateList(
                                    R.color.gray_400
                            )
                    )
                    layoutGroup.setVisibility(View.GONE)
                    spinnerGroup.requestFocus()
                }
            }
        })
    }

    /**
     * With no groups in the database, it forces the entry row open and hides the picker row.
     * Otherwise it closes the entry row, shows the picker, and when isFirstTime is set selects the
     * first group. The calls here all pass false, so the selected group is never replaced.
     */
    private fun getAllGroups(isFirstTime: Boolean) {
        val listOfgoups = databaseHelper!!.allGroups!!
        if (listOfgoups.size == 0) {
            layoutGroup.setVisibility(View.VISIBLE)
            isAddGroupVisible = true
            btnAddGroups.setBackgroundResource(R.drawable.minus_new_grup)
            btnAddGroups.setBackgroundTintList(
                    resources.getColorStateList(
                            R.color.gray_400
                    )
            )
            layoutAddGroup.setVisibility(View.GONE)
        }
        else {
            if (isFirstTime) {
                if (listOfgoups.get(0) != null) {
                    strGroupName=listOfgoups.get(0)
                    spinnerGroup.setText(listOfgoups.get(0))
                }
            }
            layoutGroup.setVisibility(View.GONE)
            isAddGroupVisible = false
            btnAddGroups.setBackgroundResource(R.drawable.new_add_group)
            btnAddGroups.setBackgroundTintList(
                    resources.getColorStateList(
                            R.color.gray_400
                    )
            )
            layoutAddGroup.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Builds a ContactDetails from the form with the original id and the digits of the mobile
     * field, and writes it with updateContact. profileImagePath is "" when no image is known. On
     * success it moves reminders and notes from the old digits to the new ones: stored "98765
     * 43210" and typed "9876543210" both reduce to "9876543210".
     */
    internal fun UpdateContactToDb() {
        val displayName = first_name_tv.getText().toString().trim({
                                                                      it <= ' '
                                                                  }) + ' ' + last_name_tv.getText().toString().trim({
                                                                                                                        it <= ' '
                                                                                                                    })

        var details = ContactDetails()
        details.id = contactDetails.get(0).id
        details.mobileNo=MobileNumber_tv.text.toString().trim({
                                                                  it <= ' '
                                                              }).replace("[^0-9]".toRegex(), "")
        details.email=EmailAddress_tv.text.toString()
        details.designation=Designation_tv.text.toString()
        details.city=City_tv.text.toString()
        details.state=State_tv.text.toString()
        details.country=Country_tv.text.toString()
        details.pincode=Zip_tv.text.toString()
        details.street=Streetn_tv.text.toString()
        details.country_code=edtCountryCode.text.toString()
        details.country_flag=strFlag
        details.organisation=Organisation_tv.text.toString()
        details.name=displayName
        details.columnGroupName=strGroupName
        details.note=et_notes.text.toString()
        if (selectedImageUri != null) {
            details.profileImagePath=selectedImageUri.toString()
        } else {
            details.profileImagePath=""
        }

        val isUpdated = databaseHelper!!.updateContact(
            details,
                strGroupName
        )
        if (isUpdated) {
            try {
                // Move reminders and notes from the old number to the new one
                mydb!!.query("update  tblReminder set vchMobileNo='" + MobileNumber_tv.getText().toString().replace("[^0-9]".toRegex(), "") + "'  where vchMobileNo='" + contactDetails.get(0).mobileNo!!.replace("[^0-9]".toRegex(), "") + "'")

                mydb!!.query("update  tblNotes set vchMobileNo='" + MobileNumber_tv.getText().toString().replace("[^0-9]".toRegex(), "") + "'  where vchMobileNo='" + contactDetails.get(0).mobileNo!!.replace("[^0-9]".toRegex(), "") + "'")

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }


            // Both outcomes show a toast. When called from a save path, that path then shows its
            // own success toast and navigates away.
            Toast.makeText(this, "Contact updated Successfully", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "Some error occured", Toast.LENGTH_SHORT).show()
        }
    }


    override fun onPointerCaptureChanged(hasCapture: Boolean) {

    }

    /**
     * Builds the same record as UpdateContactToDb but with no id, so the database assigns a new
     * one, and with the email trimmed. The Replace path calls it after deleting the old row.
     */
    fun insertContactToDb() {

        val displayName = first_name_tv.getText().toString().trim({
                                                                      it <= ' '
                                                                  }) + ' ' + last_name_tv.getText().toString().trim({
                                                                                                                        it <= ' '
                                                                                                                    })
        var details = ContactDetails()

        details.mobileNo=MobileNumber_tv.text.toString().trim({ it <= ' ' }).replace("[^0-9]".toRegex(), "")
        details.email=EmailAddress_tv.text.toString().trim({ it <= ' ' })
        details.designation=Designation_tv.text.toString()
        details.city=City_tv.text.toString()
        details.state=State_tv.text.toString()
        details.country=Country_tv.text.toString()
        details.pincode=Zip_tv.text.toString()
        details.street=Streetn_tv.text.toString()
        details.organisation=Organisation_tv.text.toString()
        details.name=displayName
        details.columnGroupName=strGroupName
        details.note=et_notes.text.toString()
        details.country_code= edtCountryCode.text.toString()
        details.country_flag=strFlag
        if (selectedImageUri != null) {
            details.profileImagePath=selectedImageUri.toString()
        } else {
            details.profileImagePath=""
        }



        databaseHelper!!.insertContact(details, strGroupName)
    }


    /**
     * Requests a broad set of permissions every time init runs. Both callbacks are empty, so the
     * outcome changes nothing here; later reads and writes just run with whatever was granted.
     */
    fun TedPermission() {
        val permissionlistener: PermissionListener = object : PermissionListener {
            override fun onPermissionGranted() {}

            override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {}
        }
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.CALL_PHONE

                )
                .check()
    }

    /**
     * Set from the "ContactFrom" extra in onCreate. Code compares it with "Phone" and "App", and
     * any other value behaves like neither in the group and database checks.
     */
    var strContactFrom = ""


    /**
     * Reads the user's own vCard from the first stored QR record. When the card has a structured
     * name, it builds the name and number and calls getCountryCodeDetails, the only loader of the
     * country list. With no QR record or no structured name, the list stays empty, so the country
     * dialog shows nothing and ongetFlag finds no match.
     */
    fun geSenderId() {

        val prefs = getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)

        val listOfDetails = databaseHelper!!.myQrDetails
        if (listOfDetails.size > 0) {

            val vcardValues: VCard = Ezvcard.parse(listOfDetails.get(0).myQrDetails).first()
            val strPhone = listOfDetails.get(0).myQrMobileNo!!.substring(0)

            if (vcardValues.structuredNames.size > 0){
                val profile = BackupDataReq.Profile()
                profile.fname = (vcardValues.structuredNames.get(0) as StructuredName).given
                profile.lname = (vcardValues.structuredNames.get(0) as StructuredName).family

                var strMobileNo=  listOfDetails.get(0).myQrMobileNo!!.substring(0)
                // Keeps only the digits of the stored QR mobile number.
                strMobileNo = strMobileNo.replace("[^0-9]".toRegex(), "")
                val mysenderValue = (vcardValues.structuredNames.get(0) as StructuredName).given + " " +
                ( vcardValues.structuredNames.get(0) as StructuredName).family + " " + strMobileNo


                val mMobileN0 = strMobileNo
                val strFirstNamE: String = (vcardValues.structuredNames.get(0) as StructuredName).given
                val strLastNamE: String = (vcardValues.structuredNames.get(0) as StructuredName).family

                getCountryCodeDetails(mysenderValue, mMobileN0, strFirstNamE, strLastNamE)

            }
        }





    }


    /**
     * Searches the country list for an iSD equal to the given code as exact text. On a match it
     * sets strFlag and the country name and stops. With no match, or a null list, it returns
     * strFlag unchanged. The code must be in the same written form as the list's iSD values to
     * match.
     */
    fun ongetFlag(countrycode:String?):String? {
        if (countryArrayList != null) {
            for (i in countryArrayList!!.indices) {
                if (countrycode!!.contentEquals(countryArrayList!!.get(i).iSD!!)) {
                    strFlag =
                            countryArrayList!!.get(i).flag
                    Country_tv.setText(countryArrayList!!.get(i).name)
                    break
                }

            }
        }
        return strFlag
    }
}
