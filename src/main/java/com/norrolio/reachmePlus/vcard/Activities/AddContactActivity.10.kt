package com.norrolio.reachmePlus.vcard.Activities

import android.app.ProgressDialog
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrolio.reachmePlus.vcard.Adapter.CountrySpinnerAdapter
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.Model.CountryCodeByIPResponse
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.util.Collections

class AddContactActivity : AppCompatActivity() {
    private var IP: String? = null
    var strFlag: String? = ""
    var alertDialog: AlertDialog? = null

    @BindView(R.id.edt_country)
    lateinit var edtCountry: EditText
    var edtCountryCode: TextView? = null
    var flag: ImageView? = null
    var countryArrayList: ArrayList<CountriesCodeResponse.Country>? = ArrayList()

    private fun getCountryCodeByIP() {
        try {
            // The dialog cannot be cancelled, so it blocks input until a callback dismisses it.
            val progressDialog = ProgressDialog(this)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
            Settings.Secure.getString(this.contentResolver,
                    Settings.Secure.ANDROID_ID)
            val apiClient: Retrofit = ApiClient.getClientCountryCodeByIp()!!
            val apiService = apiClient.create(ApiInterface::class.java)
            val call = apiService.getCountryCode(IP)!!
            call.enqueue(object : Callback<CountryCodeByIPResponse> {
                override fun onResponse(call: Call<CountryCodeByIPResponse>, response: Response<CountryCodeByIPResponse>) {
                    // Both callbacks dismiss the dialog, so it never stays up after the call ends.
                    progressDialog.dismiss()
                }

                override fun onFailure(call: Call<CountryCodeByIPResponse>, t: Throwable) {
                    progressDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun countryDialog() {
        try {
            var dilaog: AlertDialog.Builder = AlertDialog.Builder(this@AddContactActivity, R.style.CustomDialogs)
            val layoutInflater: LayoutInflater = LayoutInflater.from(this@AddContactActivity)
            val dialogView: View = layoutInflater.inflate(R.layout.country_code_dialog, null)
            dilaog.setView(dialogView)
            alertDialog = dilaog.create()
            var search = dialogView.findViewById<View>(R.id.search) as androidx.appcompat.widget.SearchView
            search.queryHint = "Select Country"
            val recycler = dialogView.findViewById<View>(R.id.recycler) as RecyclerView
            val close_tv = dialogView.findViewById<View>(R.id.close_tv) as TextView
            val txt_Nocountry = dialogView.findViewById<View>(R.id.txt_Nocountry) as TextView
            // Expands the search view and keeps it open so the user can type at once without
            // tapping the icon.
            search.onActionViewExpanded()
            search.isIconified = false
            recycler.layoutManager = LinearLayoutManager(this@AddContactActivity, RecyclerView.VERTICAL, false)
            recycler.setHasFixedSize(true)
            val country_adapter = CountrySpinnerAdapter(this@AddContactActivity, countryArrayList!!, txt_Nocountry, recycler)
            recycler.adapter = country_adapter
            recycler.smoothScrollToPosition(0)
            search.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(s: String): Boolean {
                    // With an empty list there is nothing to filter, so the "no country" text is
                    // shown in place of the recycler.
                    if (!countryArrayList!!.isEmpty()) {
                        country_adapter.filter.filter(s)
                        txt_Nocountry.visibility = View.GONE
                        recycler.visibility = View.VISIBLE
                    } else {
                        txt_Nocountry.visibility = View.VISIBLE
                        recycler.visibility = View.GONE
                    }
                    return false
                }
            })
            country_adapter.setOnClickListener(object : CountrySpinnerAdapter.CountryListDataClick {
                // Dismisses the picker first, then fills in the code, name and flag. strFlag keeps
                // the flag URL for later use.
                override fun onCountryClick(isd: String?, Countryname: String?, iso: String?, urlflag: String?) {
                    Utils.hideKeyboardFrom(this@AddContactActivity, close_tv)
                    alertDialog!!.dismiss()
                    edtCountryCode!!.text = isd
                    edtCountry.setText(Countryname)
                    Glide.with(this@AddContactActivity).load(urlflag).into(flag!!)
                    strFlag = urlflag
                }

            })
            close_tv.setOnClickListener { view: View ->
                Utils.hideKeyboardFrom(this@AddContactActivity, close_tv)
                alertDialog!!.dismiss()
            }
            recycler.scrollToPosition(0)
            dilaog.setCancelable(false)
            // Lets back or an outside tap close the picker as well as close_tv.
            alertDialog!!.setCancelable(true)
            alertDialog!!.show()
        } catch (e: Exception) {
            e.message
        }
    }

    fun onNoteSave() {
        // Saves only when the note text is non-empty.
        if (edtAddNote!!.text.toString() != null && !TextUtils.isEmpty(edtAddNote!!.text.toString())) {
            val insertNoteAsync = InsertNoteAsync()
            insertNoteAsync.execute()
        }
    }

    private fun getCountryCodeDetails() {
        try {
            countryArrayList = Gson().fromJson(MyUtils.getPref(this, "countryArrayList", ""), object : TypeToken<ArrayList<CountriesCodeResponse.Country>>() {}.type)
            // Sort by name once and store the sorted list back
            if (MyUtils.getPref(this, "sortedCountryList", "") != "true") {
                // Runs only while the "sortedCountryList" flag is not "true". Once the sorted list
                // is saved, later loads read it already in name order and skip the sort. A null
                // name throws here, and the catch leaves the list unsorted and the flag unset.
                Collections.sort(countryArrayList!!) { emp1: CountriesCodeResponse.Country, emp2: CountriesCodeResponse.Country -> emp1.name!!.compareTo(emp2.name!!) }
                MyUtils.savePref(this, "countryArrayList", Gson().toJson(countryArrayList))
                MyUtils.savePref(this, "sortedCountryList", "true")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun ongetFlag(countrycode: String) {
        if (countryArrayList != null) {
            for (i in countryArrayList!!.indices) {
                // Exact match on the ISD string, with no trimming or case folding. The first
                // matching country sets the flag and name, and nothing changes if none match.
                if ((countrycode).contentEquals(countryArrayList!![i].ISD!!)) {
                    strFlag = countryArrayList!![i].flag
                    Glide.with(this).load(strFlag).into(flag!!)
                    edtCountry.setText(countryArrayList!![i].name)
                    break
                }
            }
        }
    }

    fun ongetCountrycode(country: String) {
        if (countryArrayList != null) {
            for (i in countryArrayList!!.indices) {
                // Case-insensitive match. Trimming with it <= ' ' removes spaces and control
                // characters at both ends, so " india" matches "India". The first match wins, and
                // if nothing matches, the code, flag and strFlag keep their old values.
                if (country.trim { it <= ' ' }.toLowerCase().contentEquals(countryArrayList!![i].name!!.trim { it <= ' ' }.toLowerCase())) {
                    strFlag = countryArrayList!![i].flag
                    Glide.with(this).load(strFlag).into(flag!!)
                    edtCountryCode!!.text = countryArrayList!![i].ISD!!.trim { it <= ' ' }
                    break
                }
            }
        }
    }

    /**
     * Returns an empty string when the list is null or no name matches, so callers must treat ""
     * as not found.
     */
    fun getCountrycodeFromCountry(country: String): String {
        var isdCode = ""
        if (countryArrayList != null) {
            for (i in countryArrayList!!.indices) {
                if (country.trim { it <= ' ' }.toLowerCase().contentEquals(countryArrayList!![i].name!!.trim { it <= ' ' }.toLowerCase())) {
                    isdCode = countryArrayList!![i].ISD!!.trim { it <= ' ' }
                    break
                }
            }
        }
        return isdCode
    }
}
