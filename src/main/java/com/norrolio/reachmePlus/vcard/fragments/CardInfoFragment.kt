/*
 * Edits or creates one contact and writes it both to the app's database and to the phone's
 * contacts. onCreateView binds the views, preselects a group, fills the form from whichever
 * arguments are present and wires the buttons. Save validates the form, builds a ContactDetails
 * from it, writes it through DatabaseHelper, then writes the phone contact and returns to the
 * contacts log. The group comes from a SearchGroupFragment dialog or from the inline add-group
 * form. The companion functions let delete, share and save dialogs act on a given fragment.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.norrolio.reachmePlus.vcard.Activities.AddContactActivity
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.Countries
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.Utility.VcardBuilder
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

/**
 * The fragment form of AddContactActivity's add/edit-contact screen, shown in HomeMainActivity's
 * framelayout_home on layout card_info_fragmentnew. Its arguments: "EDIT_CARD_INFO" (a
 * ContactDetails, with "IS_EDIT"), "ContactId" (the app's row id) or "GetQRData" (a
 * CardInformation as Gson JSON). Save writes the app's row and the phone's contact, then returns
 * to the contacts log.
 */
class CardInfoFragment : Fragment() {
    /**
     * These lateinit views are set by ButterKnife.bind in onCreateView. Reading any of them before
     * that throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.img_account_profile)
    lateinit var imgAccountProfile: CircleImageView
    @BindView(R.id.floatingActionButton)
    lateinit var floatingActionButton: ImageView
    @BindView(R.id.edt_mobile)
    lateinit var edtMobile: EditText
    @BindView(R.id.edt_personname)
    lateinit var edtPersonname: EditText
    @BindView(R.id.edt_lastname)
    lateinit var edtLastname: EditText
    @BindView(R.id.edt_email)
    lateinit var edtEmail: EditText
    @BindView(R.id.edt_organisation)
    lateinit var edtOrganisation: EditText
    @BindView(R.id.edt_designation_profile)
    lateinit var edtDesignationProfile: EditText
    @BindView(R.id.edt_street)
    lateinit var edtStreet: EditText
    @BindView(R.id.edt_city)
    lateinit var edtCity: EditText
    @BindView(R.id.edt_state)
    lateinit var edtState: EditText
    @BindView(R.id.edt_zip)
    lateinit var edtZip: EditText
    @BindView(R.id.edt_country)
    lateinit var edtCountry: EditText
    @BindView(R.id.layout_save)
    lateinit var layoutSave: TextView
    @BindView(R.id.txt_add_group)
    lateinit var txtAddGroup: EditText
    @BindView(R.id.btn_group_save)
    lateinit var btnGroupSave: Button
    /**
     * A Button that opens the group picker. Its text shows the selected group, and strGroupName
     * holds the name that is actually saved.
     */
    @BindView(R.id.spinner_group)
    lateinit var spinnerGroup: Button
    @BindView(R.id.SplitLine_hor1)
    lateinit var SplitLineHor1: View
    @BindView(R.id.btn_add_groups)
    lateinit var btnAddGroups: ImageView
    @BindView(R.id.layout_group)
    lateinit var layoutGroup: LinearLayout
    @BindView(R.id.layout_add_group)
    lateinit var layoutAddGroup: LinearLayout
    @BindView(R.id.edtAddNote)
    lateinit var edtAddNote: EditText

    /**
     * Set in onAttach. onCreateView dereferences it with !!, so it relies on attach happening
     * before the view is created.
     */
    var mContext: Context? = null
    var edtCountryCode: TextView? = null
    var flag: ImageView? = null
    /**
     * Set only from an existing contact's country_flag. Glide loads it into the flag image, and
     * save writes it back unchanged.
     */
    var strFlag: String? = ""
    var strGroupName: String? = ""
    var countryArrayList: ArrayList<Countries>? = null

    private var databaseHelper: DatabaseHelper? = null
    /** The contact being edited; null while a new one is entered. */
    private var contactDetails: ContactDetails? = null
    private var selectedImageUri: Uri? = null
    /**
     * Mirrors whether layoutGroup is shown, so the add-group button can flip it.
     */
    private var isAddGroupVisible = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.card_info_fragmentnew, container, false)
        // Must come before showAddGroup below, because that reads btnAddGroups and layoutGroup.
        ButterKnife.bind(this, view)
        flag = view.findViewById(R.id.flag)
        edtCountryCode = view.findViewById(R.id.edtCountryCode)
        databaseHelper = DatabaseHelper(mContext!!)

        // The first group is preselected, as in AddContactActivity; with none the add-group form shows.
        val groups = databaseHelper!!.allGroups
        if (groups.isNotEmpty()) {
            strGroupName = groups[0]
            spinnerGroup.text = groups[0]
            showAddGroup(false)
        } else {
            showAddGroup(true)
        }

        // The arguments are read in a fixed order. "ContactId", when present, replaces the
        // "EDIT_CARD_INFO" contact, even with null when no row's id matches. QR data fills the
        // fields directly, and bindContact runs after it, so a found contact's values overwrite
        // the QR values.
        val bundle = arguments
        if (bundle != null) {
            contactDetails = bundle.getSerializable("EDIT_CARD_INFO") as ContactDetails?
            val contactId = bundle.getString("ContactId")
            if (contactId != null) {
                // Matches by comparing the row id as text, so "12" finds the row with id 12, and
                // "012" finds nothing.
                contactDetails = databaseHelper!!.allConactsDetails.firstOrNull { it.id.toString() == contactId }
            }
            val qrData = bundle.getString("GetQRData")
            if (qrData != null) {
                // Any exception from parsing or binding is logged and ignored, and the fields
                // filled before the failure keep their values.
                try {
                    bindCardInformation(Gson().fromJson(qrData, CardInformation::class.java))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (contactDetails != null) {
            bindContact(contactDetails!!)
        }

        view.findViewById<View>(R.id.back_relative).setOnClickListener { changeFragment() }
        layoutSave.setOnClickListener { saveContact() }
        // Clears the typed group name each time the form is toggled open or closed.
        btnAddGroups.setOnClickListener {
            txtAddGroup.setText("")
            showAddGroup(!isAddGroupVisible)
        }
        btnGroupSave.setOnClickListener { addGroup() }
        spinnerGroup.setOnClickListener {
            val searchGroupFragment = SearchGroupFragment()
            val args = Bundle()
            args.putString("selected_grp", spinnerGroup.text.toString())
            searchGroupFragment.arguments = args
            searchGroupFragment.show(fragmentManager, searchGroupFragment.tag)
            searchGroupFragment.setListenerContry(CountrySelectionListener(this))
        }
        imgAccountProfile.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, REQ_SOURCE_CHOOSER)
        }
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignored when the pick is cancelled or returns no URI. If copying fails, the picked URI
        // is kept as it is.
        if (requestCode == REQ_SOURCE_CHOOSER && resultCode == Activity.RESULT_OK && data?.data != null) {
            selectedImageUri = copyToAppStorage(data.data!!) ?: data.data
            imgAccountProfile.setImageURI(selectedImageUri)
        }
    }

    /** Keeps a copy of the chosen picture in the app's files, so it can be loaded later. */
    private fun copyToAppStorage(source: Uri): Uri? {
        val context = mContext ?: return null
        return try {
            val file = File(context.filesDir, "profile_" + System.currentTimeMillis())
            // When the resolver returns no stream, the elvis operator returns null from
            // copyToAppStorage before any file is opened. Both streams are closed by use,
            // including when copying throws.
            context.contentResolver.openInputStream(source)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
            Uri.fromFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun showAddGroup(visible: Boolean) {
        isAddGroupVisible = visible
        // The minus icon shows while the add-group form is open, and the add icon shows while it
        // is closed.
        btnAddGroups.setBackgroundResource(if (visible) R.drawable.minus_new_grup else R.drawable.new_add_group)
        layoutGroup.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun addGroup() {
        // The name is trimmed before both checks, so "  Work " is looked up and stored as "Work".
        val name = txtAddGroup.text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(mContext, "Enter group name", Toast.LENGTH_SHORT).show()
        } else if (databaseHelper!!.checkGroupExistOrNot(name)) {
            Toast.makeText(mContext, "Group name already exist.", Toast.LENGTH_SHORT).show()
        } else if (databaseHelper!!.addGroup(name) != -1L) {
            spinnerGroup.text = name
            strGroupName = name
            showAddGroup(false)
        }
    }

    /** Fills the form from the app's row, as AddContactActivity.bindDataToUi does. */
    private fun bindContact(cd: ContactDetails) {
        // Splitting on single spaces and dropping empty pieces keeps repeated spaces out of the
        // result. "Ana  Maria Lopez" gives the first name "Ana" and the last name "Maria Lopez".
        // An empty name leaves both fields empty, since setText(null) shows no text.
        val name = (cd.name ?: "").split(" ").filter { it.isNotEmpty() }
        edtPersonname.setText(name.getOrNull(0))
        edtLastname.setText(name.drop(1).joinToString(" "))
        edtCountryCode!!.text = cd.country_code
        // Keeps only digits, so "98765-43210" is shown as "9876543210". The country code is a
        // separate field.
        edtMobile.setText((cd.mobileNo ?: "").replace("[^0-9]".toRegex(), ""))
        edtEmail.setText(cd.email)
        edtOrganisation.setText(cd.organisation)
        edtDesignationProfile.setText(cd.designation)
        edtStreet.setText(cd.street)
        edtCity.setText(cd.city)
        edtState.setText(cd.state)
        edtZip.setText(cd.pincode)
        edtCountry.setText(cd.country)
        edtAddNote.setText(cd.note)
        // Group and flag are replaced only when the row has them. Otherwise the first-group
        // default from onCreateView stays.
        if (cd.columnGroupName != null) {
            strGroupName = cd.columnGroupName
            spinnerGroup.text = cd.columnGroupName
        }
        if (cd.country_flag != null) {
            strFlag = cd.country_flag
            Glide.with(mContext).load(strFlag).into(flag)
        }
        // saveContact stores "" when no picture was chosen, so on the next edit such a row shows
        // the default drawable.
        if (!cd.profileImagePath.isNullOrEmpty()) {
            selectedImageUri = Uri.parse(cd.profileImagePath)
            imgAccountProfile.setImageURI(selectedImageUri)
        } else {
            imgAccountProfile.setImageResource(R.drawable.user_profile)
        }
    }

    /** Fills the form from a scanned or CRM card, as AddContactActivity.bindQRDataToView does. */
    private fun bindCardInformation(card: CardInformation) {
        val name = card.name.split(" ").filter { it.isNotEmpty() }
        edtPersonname.setText(name.getOrNull(0))
        edtLastname.setText(name.drop(1).joinToString(" "))
        // "+91 98765 43210" gives the code "+91" and the number "9876543210".
        val phone = card.phones.trim().split(" ".toRegex(), 2)
        // Without a space the whole text is one part. "+919876543210" leaves the code field
        // untouched and puts "919876543210" into the mobile field.
        if (phone.size > 1) {
            edtCountryCode!!.text = phone[0]
            edtMobile.setText(phone[1].replace("[^0-9]".toRegex(), ""))
        } else {
            edtMobile.setText(card.phones.replace("[^0-9]".toRegex(), ""))
        }
        edtEmail.setText(card.email)
        edtOrganisation.setText(card.organisation)
        edtDesignationProfile.setText(card.designation)
        edtStreet.setText(card.addresses)
        edtCity.setText(card.city)
        edtState.setText(card.state)
        edtZip.setText(card.zipCode)
        edtCountry.setText(card.country)
        edtAddNote.setText(card.note)
    }

    private fun isValid(): Boolean {
        // The first failing check decides the message. The mobile check counts trimmed characters,
        // not digits, so "12 34" passes as 5. The email is checked only when its field is not
        // empty.
        val message = when {
            edtMobile.text.toString().trim().length < 5 -> "Please enter valid MobileNo"
            edtPersonname.text.toString().trim().isEmpty() -> "Enter First Name"
            edtLastname.text.toString().trim().isEmpty() -> "Enter Last Name"
            strGroupName.isNullOrEmpty() -> "Please select or add a new group. It will help you group your contacts."
            edtEmail.text.toString().isNotEmpty() && !AddContactActivity.isValidEmail(edtEmail.text.toString()) -> "Please enter a valid email"
            else -> return true
        }
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
        return false
    }

    /**
     * An edited contact keeps its row id and replaces its phone entry; a new one is inserted in
     * both places.
     */
    private fun saveContact() {
        if (!isValid()) return
        val context = mContext ?: return
        val details = ContactDetails()
        // Both name parts are required by isValid, so the stored name is always first and last
        // joined by one space.
        details.name = edtPersonname.text.toString().trim() + " " + edtLastname.text.toString().trim()
        details.mobileNo = edtMobile.text.toString().trim().replace("[^0-9]".toRegex(), "")
        details.country_code = edtCountryCode!!.text.toString().trim()
        details.country_flag = strFlag
        details.email = edtEmail.text.toString().trim()
        details.organisation = edtOrganisation.text.toString()
        details.designation = edtDesignationProfile.text.toString()
        details.street = edtStreet.text.toString()
        details.city = edtCity.text.toString()
        details.state = edtState.text.toString()
        details.pincode = edtZip.text.toString()
        details.country = edtCountry.text.toString()
        details.note = edtAddNote.text.toString()
        details.columnGroupName = strGroupName
        details.profileImagePath = selectedImageUri?.toString() ?: ""
        try {
            val old = contactDetails
            // Only a contact with a non-zero id is updated. A contact from QR data or with id 0 is
            // inserted as a new row.
            if (old != null && old.id != 0) {
                details.id = old.id
                databaseHelper!!.updateContact(details, strGroupName)
                // The old number is rebuilt with a single leading "+". For example, code "+91" and
                // mobile "9876543210" give "+919876543210", and a null code gives "+9876543210".
                // Deleting the phone entry that has the old number stops the insert below from
                // leaving a second copy.
                val oldPhoneId = AddContactActivity.contactIdByPhoneNumber(context, "+" + ((old.country_code ?: "") + old.mobileNo).replace("+", ""))
                if (oldPhoneId != null) {
                    Utils.deleteContact(context, oldPhoneId)
                }
            } else {
                databaseHelper!!.insertContact(details, strGroupName)
            }
            // Runs for both new and edited contacts. With code "+91" the phone gets
            // "+919876543210", which insertPhoneContact passes on as "919876543210".
            insertPhoneContact(context, details.country_code + details.mobileNo, details.name, details.organisation, details)
            Toast.makeText(context, "Contact saved successfully", Toast.LENGTH_SHORT).show()
            changeFragment()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, context.resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
        }
    }

    /** Goes back to the contacts log in HomeMainActivity. */
    fun changeFragment() {
        (activity as HomeMainActivity).changeFragment(LogFragment(), null, null)
    }

    companion object {
        /**
         * Only tells the image-pick result apart from other results this fragment receives.
         */
        private const val REQ_SOURCE_CHOOSER = 7460

        /** The phone's contact, written by the same code as AddContactActivity's. */
        private fun insertPhoneContact(context: Context, phone: String?, displayName: String?, organization: String?, details: ContactDetails?) {
            // Strips every "+" from the number and passes empty strings for missing note, email,
            // organisation and designation. When details is null, the group is passed as null.
            AddContactActivity.insertContactPhoneNumber(
                context, ContactsContract.Data.CONTENT_URI, 0, phone?.replace("+", ""), "Home",
                details?.columnGroupName, displayName, details?.note ?: "", details?.email ?: "",
                organization ?: "", details?.designation ?: ""
            )
        }

        /** The delete dialog: its positive button removes the phone's contact and the app's row. */
        @JvmStatic
        fun relayDialogClick(fragment: CardInfoFragment, uri: Uri?, id: Long, name: String?, phone: String?, email: String?, dialog: DialogInterface, which: Int) {
            // The dialog is dismissed for every button, but only the positive button deletes
            // anything.
            dialog.dismiss()
            if (which != DialogInterface.BUTTON_POSITIVE) return
            val context = fragment.mContext ?: return
            // A given URI is deleted directly. Otherwise the phone contact is looked up by its
            // number and deleted only if found.
            if (uri != null) {
                context.contentResolver.delete(uri, null, null)
            } else {
                val phoneId = AddContactActivity.contactIdByPhoneNumber(context, phone)
                if (phoneId != null) Utils.deleteContact(context, phoneId)
            }
            // The app's row is deleted even when no phone contact was found or deleted.
            DatabaseHelper(context).deleteContact(id.toInt())
            Toast.makeText(context, "$name deleted", Toast.LENGTH_SHORT).show()
            fragment.changeFragment()
        }

        /** Shares the card as vCard text through the system chooser. */
        @JvmStatic
        fun relayPopupShareClick(fragment: CardInfoFragment, firstName: String?, lastName: String?, phone: String?, email: String?, company: String?, title: String?, address: String?, website: String?, view: View) {
            // Missing values become empty strings, so build always gets every field set.
            val vcard = VcardBuilder.Builder()
                .setFirstName(firstName ?: "")
                .setLastName(lastName ?: "")
                .setMob_cell(phone ?: "")
                .setEmail(email ?: "")
                .setOrganization(company ?: "")
                .setTitle(title ?: "")
                .setStreet(address ?: "")
                .setUrl_work(website ?: "")
                .build()
            // Sends the vCard as plain text, so the receiving app gets it as message text.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, vcard)
            view.context.startActivity(Intent.createChooser(intent, "Share contact"))
        }

        /** The save dialog: its positive button adds the number to the phone's contacts. */
        @JvmStatic
        fun relaySaveContactWithPhone(fragment: CardInfoFragment, phone: String?, photoUri: Uri?, contactId: Long, displayName: String?, organization: String?, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            if (which != DialogInterface.BUTTON_POSITIVE) return
            val context = fragment.mContext ?: return
            // Writes only the phone's contact and leaves the app's database unchanged. Any failure
            // shows the generic message.
            try {
                insertPhoneContact(context, phone, displayName, organization, null)
                Toast.makeText(context, "New contact has been added", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context, context.resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
