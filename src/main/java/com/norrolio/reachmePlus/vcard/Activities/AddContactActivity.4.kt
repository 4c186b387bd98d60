package com.norrolio.reachmePlus.vcard.Activities

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.Model.CardInfo
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.R

class AddContactActivity : AppCompatActivity() {

    @BindView(R.id.edt_country)
    lateinit var edtCountry: EditText

    @BindView(R.id.edt_state)
    lateinit var edtState: EditText

    @BindView(R.id.edt_city)
    lateinit var edtCity: EditText

    @BindView(R.id.edt_street)
    lateinit var edtStreet: EditText

    @BindView(R.id.edt_zip)
    lateinit var edtZip: EditText

    @BindView(R.id.edt_personname)
    lateinit var edtPersonname: EditText

    @BindView(R.id.edt_lastname)
    lateinit var edtLastname: EditText

    @BindView(R.id.edt_designation_profile)
    lateinit var edtDesignationProfile: EditText

    @BindView(R.id.edt_organisation)
    lateinit var edtOrganisation: EditText

    @BindView(R.id.edt_email)
    lateinit var edtEmail: EditText

    @BindView(R.id.edt_mobile)
    lateinit var edtMobile: EditText

    private var edtCountryCode: TextView? = null


    private fun bindQRDataToView(cardInfoModel: CardInformation) {

        if (!cardInfoModel.getId().equals("")) {
            CallingLoginAPI(cardInfoModel.getId())
        }

        // Fields filled from the QR data are locked; empty ones are cleared and stay editable.
        if (cardInfoModel.getAddresses().trim { it <= ' ' } != null && !cardInfoModel.getAddresses().equals("")) {
            edtStreet!!.setText(cardInfoModel.getAddresses().trim { it <= ' ' })
            edtStreet!!.setEnabled(false)
        } else {
            edtStreet!!.setText("")
        }

        if (cardInfoModel.getDesignation() != null && !cardInfoModel.getDesignation().equals("")) {
            // Removes the literal text "null" wherever it appears in the designation.
            edtDesignationProfile!!.setText(cardInfoModel.getDesignation().replace("null", ""))
            edtDesignationProfile!!.setEnabled(false)
        } else {
            edtDesignationProfile!!.setText("")
        }
        // Unlike street or email, an empty city, zip, state or country keeps its previous text.
        if (cardInfoModel.getCity() != null && !cardInfoModel.getCity().equals("")) {
            edtCity!!.setText(cardInfoModel.getCity().trim { it <= ' ' })
            edtCity!!.setEnabled(false)
        }
        if (cardInfoModel.getZipCode() != null && !cardInfoModel.getZipCode().equals("")) {
            edtZip!!.setText(cardInfoModel.getZipCode().trim { it <= ' ' })
            edtZip!!.setEnabled(false)
        }
        if (cardInfoModel.getState() != null && !cardInfoModel.getState().equals("")) {
            edtState!!.setText(cardInfoModel.getState().trim { it <= ' ' })
            edtState!!.setEnabled(false)
        }
        if (cardInfoModel.getCountry() != null && !cardInfoModel.getCountry().equals("")) {
            edtCountry!!.setText(cardInfoModel.getCountry().trim { it <= ' ' })
            edtCountry!!.setEnabled(false)
        }

        if (cardInfoModel.getOrganisation() != null && !cardInfoModel.getOrganisation().equals("")) {
            edtOrganisation!!.setText(cardInfoModel.getOrganisation())
            edtOrganisation!!.setEnabled(false)
        } else {
            edtOrganisation!!.setText("")
        }

        if (cardInfoModel.getEmail() != null && !cardInfoModel.getEmail().equals("")) {
            edtEmail!!.setText(cardInfoModel.getEmail())
            edtEmail!!.setEnabled(false)
        } else {
            edtEmail!!.setText("")
        }

        if (cardInfoModel.getName() != null && !cardInfoModel.getName().equals("")) {
            var Name = cardInfoModel.getName()!!.split(" ".toRegex()).toTypedArray()
            // drop empty parts left by repeated spaces
            for (x in Name) {
                if (x.equals("", ignoreCase = true)) {
                    val list = Name.toMutableList()
                    list.remove("")
                    Name = list.toTypedArray()
                }
            }
            // Only the first two words are used: "Ann Marie Lee" gives first name "Ann" and last
            // name "Marie".
            edtPersonname!!.setText(Name[0])
            edtPersonname!!.setEnabled(false)
            // A one-word name has no Name[1]; the exception is caught, and the last name field
            // keeps its text and stays editable.
            try {
                edtLastname!!.setText(Name[1])
                edtLastname!!.setEnabled(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        val telephone = if (cardInfoModel.getPhones() != null) cardInfoModel.getPhones() else ""
        // Splits at the first space only, so "+91 98 765-43210" gives code "+91" and mobile
        // "9876543210".
        val countrycode = telephone.split(" ".toRegex(), 2).toTypedArray()
        if (countrycode.size > 1) {
            edtCountryCode!!.text = countrycode[0]
            edtMobile!!.setText(countrycode[1].replace("[^0-9]".toRegex(), ""))
            edtMobile!!.setEnabled(false)
        } else {
            edtMobile!!.setText(telephone.trim { it <= ' ' }.replace("[^0-9]".toRegex(), ""))
            edtMobile!!.setEnabled(false)
        }

        // A known country code picks the flag; otherwise the code is looked up from the country
        // name.
        if (edtCountryCode!!.text.toString() != null && edtCountryCode!!.text.toString().isNotEmpty()) {
            ongetFlag(edtCountryCode!!.text.toString())
        } else if (edtCountry!!.text.toString() != null) {
            ongetCountrycode(edtCountry!!.text.toString())
        }

    }

    /**
     * Only non-null values overwrite fields, and nothing is locked, so the user can still edit
     * every field.
     */
    private fun bindDataToView(cardInfoModel: CardInfo) {

        if (cardInfoModel.getFirstname() != null) {
            edtPersonname!!.setText(cardInfoModel.getFirstname())
        }

        if (cardInfoModel.getLastname() != null) {
            edtLastname!!.setText(cardInfoModel.getLastname())

        }


        if (cardInfoModel.getMobile_no() != null) {
            edtMobile!!.setText(cardInfoModel.getMobile_no())

        }

        if (cardInfoModel.getEmail_id() != null) {
            edtEmail!!.setText(cardInfoModel.getEmail_id())
        }
        if (cardInfoModel.getCompany_name() != null) {
            edtOrganisation!!.setText(cardInfoModel.getCompany_name())
        }

        if (cardInfoModel.getCountry_name() != null) {
            edtCountry!!.setText(cardInfoModel.getCountry_name())
        }

        if (cardInfoModel.getStreet() != null) {
            edtStreet!!.setText(cardInfoModel.getStreet())
        }
        if (cardInfoModel.getCity() != null) {
            edtCity!!.setText(cardInfoModel.getCity())
        }
        if (cardInfoModel.getState() != null) {
            edtState!!.setText(cardInfoModel.getState())
        }
        // The flag is looked up only when a country code is already set, with no fallback to the
        // country name.
        if (edtCountryCode!!.text.toString() != null && edtCountryCode!!.text.toString().isNotEmpty()) {
            ongetFlag(edtCountryCode!!.text.toString())
        }

    }

}
