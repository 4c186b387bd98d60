package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface
import android.content.Intent
import android.content.OperationApplicationException
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norrolio.reachmePlus.vcard.Model.CardInfo
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import com.norrolio.reachmePlus.vcard.fragments.SearchGroupFragment

import java.io.File
import java.io.IOException

/**
 * Screen for adding or editing a contact. Its extras are "IS_EDIT", "EDIT_CARD_INFO", "Get",
 * "GetQRData", "CommingFrom", "Manually" and "fromCRM", each read in onCreate.
 */
class AddContactActivity : AppCompatActivity() {

    var isAddGroupVisible: Boolean = false
      var PERMISSION_ALL = 1
    private var jsonString: String? = ""
    private var commingFrom: String? = ""
    var strGroupName: String = ""

    @BindView(R.id.spinner_group)
    lateinit var spinnerGroup: Button

    @BindView(R.id.edt_country)
    lateinit var edtCountry: EditText

    @BindView(R.id.txt_add_group)
    lateinit var txtAddGroup: EditText

    @BindView(R.id.edt_email)
    lateinit var edtEmail: EditText


    private var bundle: Bundle? = null
    private var contactDetails: ContactDetails? = null
    private var edtCountryCode: TextView? = null
    private var flag: ImageView? = null
    var countryArrayList: ArrayList<CountriesCodeResponse.Country>? = ArrayList()
    lateinit var currentPhotoPath: String
    lateinit var fPhotoFile: File
    private var strFlag: String = ""
    private var strManually: String? = ""
    private var strEdited: String? = ""
    private var isManualentry = true
    private var mydb: DatabasehelperNote? = null

    var databaseHelper: DatabaseHelper? = null
    lateinit var cardInfoModel: CardInformation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.card_info_fragmentnew)
        ButterKnife.bind(this)
        flag = findViewById(R.id.flag)
        edtCountryCode = findViewById(R.id.edtCountryCode)
        databaseHelper = DatabaseHelper(this)
        mydb = DatabasehelperNote(applicationContext, "NotesDb", null, 1)
        // "if not exists" lets this run on every onCreate without failing or wiping existing notes
        // and reminders.
        mydb!!.query("Create table if not exists tblNotes(ID INTEGER PRIMARY KEY AUTOINCREMENT,NoteDate varchar,NoteComments varchar,ContactId varchar,vchMobileNo varchar)")
        mydb!!.query("Create table if not exists tblReminder(ID INTEGER PRIMARY KEY AUTOINCREMENT,RemDateTime varchar,RemDate varchar,RemTime varchar,RemComments varchar,ContactId varchar,vchMobileNo varchar,EventId varchar,FullName varchar)")

        // Make sure the default group exists
        if (!databaseHelper!!.checkGroupExistOrNot("Indiasoft")) {
            databaseHelper!!.addGroup("Indiasoft")
        }

        bundle = intent.extras

        // With no extras, the screen stays in manual-entry mode and no contact is bound.
        if (null != bundle) {
            strEdited = bundle!!.getString("IS_EDIT")
            contactDetails = bundle!!.getSerializable("EDIT_CARD_INFO") as ContactDetails?
            if (null != contactDetails)
                bindDataToUi(contactDetails!!)
        } else {
            isManualentry = true
        }

        getCountryCodeDetails()

        // The country dialog opens only once the country list is non-null and non-empty. Until it
        // loads, taps do nothing.
        linear_flag!!.setOnClickListener(View.OnClickListener {
            if (countryArrayList != null) {
                if (countryArrayList!!.size > 0) {
                    countryDialog()
                }
            }
        })

        val PERMISSIONS = arrayOf(android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.GET_ACCOUNTS,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.WRITE_CALENDAR,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_CALENDAR)

        // All listed permissions are asked for in one request. PERMISSION_ALL is also the request
        // code for the camera request, so results from both arrive under the same code.
        if (!hasPermissions(this, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL)
        }

        // The add-group panel starts hidden, and btnAddGroups toggles it.
        layoutGroup!!.visibility = View.GONE

        // Create new database
        databaseHelper = DatabaseHelper(this)
        // Make sure the default group exists
        if (!databaseHelper!!.checkGroupExistOrNot("Indiasoft")) {
            databaseHelper!!.addGroup("Indiasoft")
        }


        // Any parse or bind failure is printed and onCreate carries on. If "Get" is absent,
        // jsonString is still "", and Gson returns null for empty input.
        try {

            if (bundle!=null) {
                if (bundle!!.getString("Get")!= null) {
                    jsonString = bundle!!.getString("Get")
                }
                if (bundle!!.getString("CommingFrom") != null) {
                    commingFrom = bundle!!.getString("CommingFrom")
                }
                if (bundle!!.getString("Manually") != null) {
                    strManually=bundle!!.getString("Manually")
                }
                if (commingFrom == null) {
                    commingFrom = ""
                }
                if (strManually != null) {
                    // This must match "AddManualyy" exactly. Only then is isManualentry false and
                    // the country fields prefilled from saved preferences, each defaulting to "".
                    if (strManually!!.contentEquals("AddManualyy"))
                    {
                        isManualentry = false
                        edtEmail.setHint("Email")
                        // The flag string and the flag image both come from the MY_CountryFlag
                        // preference, so they stay in step.
                        strFlag = MyUtils.getPref(this@AddContactActivity, getResources().getString(R.string.MY_CountryFlag), "")
                        val request = Glide.with(this). load(MyUtils.getPref(this@AddContactActivity, getResources().getString(R.string.MY_CountryFlag), ""))
                        request.into(flag!!)
                        edtCountryCode!!.text = MyUtils.getPref(this@AddContactActivity, getResources().getString(R.string.MY_CountryCode), "")
                        edtCountry.setText(MyUtils.getPref(this@AddContactActivity, getResources().getString(R.string.MY_CountryName), ""))
                    } else {
                        edtEmail.setHint("Email")
                        isManualentry = true
                    }
                } else {
                    edtEmail.setHint("Email")
                    isManualentry = true
                }
            }
            val gson = GsonBuilder().create()
            val cardInfoModel = gson.fromJson(jsonString, CardInfo::class.java)
            Log.e("DDD",Gson().toJson(cardInfoModel))
            bindDataToView(cardInfoModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // With no extras, bundle!! throws here and the catch below skips the QR binding. A
            // missing or unparsable "GetQRData" also just logs and continues.
            jsonString = bundle!!.getString("GetQRData")
            if (commingFrom == null) {
                commingFrom = ""
            }
            val gson = GsonBuilder().create()
            cardInfoModel = gson.fromJson(jsonString, CardInformation::class.java)
            Log.e("GetQRData", Gson().toJson(cardInfoModel))
            bindQRDataToView(cardInfoModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getAllGroups(true)
        }

        try {
            // Defaults to false, so the CRM group is only touched when the caller sets "fromCRM".
            val isFromCrm = bundle!!.getBoolean("fromCRM", false)
            if (isFromCrm) {

                // A new "CRM Contacts" group is added and the group list reloaded before it is
                // selected. A result of -1L is treated as a failed insert and leaves the selection
                // alone.
                if (!databaseHelper!!.checkGroupExistOrNot("CRM Contacts")) {
                    val result = databaseHelper!!.addGroup("CRM Contacts")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getAllGroups(false)
                    }

                    if (result != -1L) {
                        spinnerGroup.text = "CRM Contacts"
                        spinnerGroup.requestFocus()
                        strGroupName = "CRM Contacts"
                    }

                } else {
                    spinnerGroup.text = "CRM Contacts"
                    spinnerGroup.requestFocus()
                    strGroupName = "CRM Contacts"

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only RemoteException, OperationApplicationException and IOException are caught around
        // the save. Other exceptions from this listener are not caught here.
        layoutSave!!.setOnClickListener(View.OnClickListener {
            try {

                if (strEdited == null) {
                    strEdited = ""
                }
                // A non-empty IS_EDIT means an edit. That takes two "Yes" confirmations and saves
                // with currentPhotoPath. A new contact saves at once with an empty photo path.
                if (strEdited!!.isNotEmpty()) {
                    val alertDialog2: android.app.AlertDialog.Builder
                    alertDialog2 = android.app.AlertDialog.Builder(this@AddContactActivity)
                    alertDialog2.setMessage("Do you want to update this contact")
                    alertDialog2.setCancelable(true)

                    alertDialog2.setPositiveButton("Yes", DialogInterface.OnClickListener(fun(dialog: DialogInterface, which: Int) {
                        try {
                            val builder = AlertDialog.Builder(this)
                            // Add the buttons
                            builder.setPositiveButton("Yes") { dialog, id ->
                                saveContact(currentPhotoPath)
                            }
                            builder.setNegativeButton("No") { dialog, id ->
                                // User cancelled the dialog
                                dialog.dismiss()
                            }
                            // Create the AlertDialog
                            val dialog: AlertDialog = builder.create()
                            dialog.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } catch (e: OperationApplicationException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }))

                    alertDialog2.setNegativeButton("No", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                    alertDialog2.create().show()
                } else {
                    saveContact("")
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            } catch (e: OperationApplicationException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        })

        btnGroupSave!!.setOnClickListener {
            if (txtAddGroup.text.toString().isNotEmpty()) {

                // With no groups yet, the duplicate check is skipped and the trimmed name is
                // inserted straight away.
                if (databaseHelper!!.groupCount == 0) {
                    val result: Long
                    result = databaseHelper!!.addGroup(txtAddGroup.text.toString().trim())

                    if (result != -1L) {

                        spinnerGroup.text = (txtAddGroup.text.toString().trim())
                        spinnerGroup.requestFocus()
                        strGroupName = txtAddGroup.text.toString()
                    }
                    getAllGroups(false)
                } else {
                    // The existing-name check runs before the insert, so a repeated name only
                    // shows a toast and adds nothing.
                    if (!databaseHelper!!.checkGroupExistOrNot(txtAddGroup.text.toString())) {

                        val result = databaseHelper!!.addGroup(txtAddGroup.text.toString().trim())


                        getAllGroups(false)


                        if (result != -1L) {
                            spinnerGroup.text = (txtAddGroup.text.toString().trim())
                            spinnerGroup.requestFocus()
                            strGroupName = txtAddGroup.text.toString()
                        }


                        layoutGroup!!.visibility = View.GONE
                        edtEmail.requestFocus()
                    } else {
                        Toast.makeText(this@AddContactActivity, "Group name already exist.", Toast.LENGTH_SHORT).show()
                    }
                }

            } else {
                Toast.makeText(this@AddContactActivity, "Enter group name", Toast.LENGTH_SHORT).show()
            }
        }
        // The picker opens with the current selection. Choosing a group updates both the button
        // label and strGroupName, which is the value used for the group.
        spinnerGroup.setOnClickListener { view ->
            val searchGroupFragment = SearchGroupFragment()
            val args = Bundle()
            args.putString("selected_grp", spinnerGroup.text.toString())
            searchGroupFragment.arguments = args
            searchGroupFragment.show(fragmentManager, searchGroupFragment.tag)
            searchGroupFragment.setListenerContry(object : SearchGroupFragment.ListenCountryModel {
                override fun getCountryPos(Name: String) {
                    spinnerGroup.text = Name
                    spinnerGroup.requestFocus()
                    strGroupName = spinnerGroup.text.toString()
                }
            })
        }
        btnAddGroups!!.setOnClickListener { view ->
            txtAddGroup.setText("")
            // Each tap flips the add-group panel and its icon. The name field is cleared on every
            // tap, so text typed earlier never carries over.
            if (!isAddGroupVisible) {
                isAddGroupVisible = true
                btnAddGroups!!.setBackgroundResource(R.drawable.minus_new_grup)
                btnAddGroups!!.backgroundTintList = resources.getColorStateList(R.color.gray_400)
                layoutGroup!!.visibility = View.VISIBLE
                spinnerGroup.requestFocus()
            } else {
                isAddGroupVisible = false
                btnAddGroups!!.setBackgroundResource(R.drawable.new_add_group)
                btnAddGroups!!.backgroundTintList = resources.getColorStateList(R.color.gray_400)
                layoutGroup!!.visibility = View.GONE
                spinnerGroup.requestFocus()
            }
        }

        // Only CAMERA is checked here. If it is missing, this tap just requests it and openImage
        // is not called on the same tap.
        imgAccountProfile!!.setOnClickListener { v ->
            val PERMISSIONS = arrayOf(android.Manifest.permission.CAMERA)
            if (!hasPermissions(this@AddContactActivity, *PERMISSIONS)) {
                ActivityCompat.requestPermissions(this@AddContactActivity, PERMISSIONS, PERMISSION_ALL)
            } else {
                openImage()
            }
        }

        back_relative!!.setOnClickListener { v ->
            val resultInt = Intent()
            // Back always finishes with result code 405 and an empty Intent.
            this@AddContactActivity.setResult(405, resultInt)
            this@AddContactActivity.finish()
        }
    }

}
