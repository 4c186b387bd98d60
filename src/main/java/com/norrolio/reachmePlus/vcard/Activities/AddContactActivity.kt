package com.norrolio.reachmePlus.vcard.Activities

import android.app.FragmentTransaction
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.util.ArrayList

class AddContactActivity : AppCompatActivity() {
    var mydb: DatabasehelperNote? = null
    @BindView(R.id.edt_email)
    lateinit var edtEmail: EditText
    @BindView(R.id.edt_mobile)
    lateinit var edtMobile: EditText
    @BindView(R.id.edt_designation_profile)
    lateinit var edtDesignationProfile: EditText
    @BindView(R.id.edt_personname)
    lateinit var edtPersonname : EditText
    @BindView(R.id.edt_lastname)
    lateinit var edtLastname : EditText
    @BindView(R.id.edt_organisation)
    lateinit var edtOrganisation : EditText
    @BindView(R.id.edt_country)
    lateinit var edtCountry : EditText
    @BindView(R.id.edt_city)
    lateinit var edtCity : EditText
    @BindView(R.id.edt_state)
    lateinit var edtState : EditText
    @BindView(R.id.edt_street)
    lateinit var edtStreet : EditText
    @BindView(R.id.edt_zip)
    lateinit var edtZip : EditText
    @BindView(R.id.edtAddNote)
    lateinit var edtAddNote : EditText
    var alertDialog: AlertDialog? = null
    var fragmentManager: Void? = null
    var dialog: android.app.AlertDialog? = null
    var bundle: Bundle? = null
    @BindView(R.id.linear_flag)
    lateinit var linear_flag: LinearLayout
    var flag: ImageView? = null
    var edtCountryCode: TextView?= null
    /**
     * These start as empty strings rather than null, so a null check alone will not tell whether
     * they were ever set.
     */
    var jsonString: String? = ""
    var commingFrom: String? = ""
    var IP: String? = null
    var PERMISSION_ALL = 1
    /**
     * The two request codes differ, so a result for one request can be told apart from the other.
     * Keep them distinct.
     */
    var REQ_TAKE_PICTURE = 7459
    var REQ_SOURCE_CHOOSER = 7460
    var mBitmap: Bitmap? = null
    private var fileUri: Uri? = null
    var selectedImageUri: Uri? = null
    @BindView(R.id.btn_add_groups)
    lateinit var btnAddGroups: ImageView
    @BindView(R.id.layout_add_group)
    lateinit var layoutAddGroup: LinearLayout
    @BindView(R.id.txt_add_group)
    lateinit var txtAddGroup: EditText
    @BindView(R.id.btn_group_save)
    lateinit var btnGroupSave: Button
    private var strGroupName: String = ""
    /**
     * Starts as a new ContactDetails instance rather than null, so it stays non-null until
     * reassigned.
     */
    var pushToCRMDetails: ContactDetails? = ContactDetails()


    var strFlag:String?="";
    var strManually:String?="";

    var databaseHelper: DatabaseHelper? = null
    /**
     * Unlike the nullable fields, reading these before assignment throws instead of giving null.
     */
    lateinit var fPhotoFile: File
    lateinit var currentPhotoPath: String
    @BindView(R.id.layout_save)
    lateinit var layoutSave: TextView
    @BindView(R.id.img_account_profile)
    lateinit var imgAccountProfile: CircleImageView

    private var strEdited: String = ""
    lateinit var cardInfoModel: CardInformation
    var contactDetails: ContactDetails? = null

    @BindView(R.id.back_relative)
    lateinit var back_relative : RelativeLayout
    @BindView(R.id.floatingActionButton)
    lateinit var floatingActionButton : ImageView

    @BindView(R.id.SplitLine_hor1)
    lateinit var SplitLineHor1: View
    @BindView(R.id.spinner_group)
    lateinit var spinnerGroup: Button
    @BindView(R.id.layout_group)
    lateinit var layoutGroup: LinearLayout
    var isAddGroupVisible: Boolean = false
    /**
     * Starts as an empty list, not null.
     */
    var countryArrayList:ArrayList<CountriesCodeResponse.Country>? =ArrayList()

    /**
     * Defaults to true until changed.
     */
    var isManualentry = true

    var fragmentTransaction: FragmentTransaction? = null
    /**
     * Starts at zero.
     */
    var telListCounter: Int = 0

    /**
     * Null until set, so reads of these need null handling.
     */
    var strFullName: String? = null
    var strMobileNo: String? = null
    var strEmail: String? = null
    var strEmail2: String? = null
    var strEmail3: String? = null
    var strStreet: String? = null
    var strCity: String? = null
    var strState: String? = null
    var strZipCode: String? = null
    var strCountry: String? = null
    var strOrganisation: String? = null
    var strDesignation: String? = null
    var strFirstName: String? = null
    var strLastName: String? = null


}
