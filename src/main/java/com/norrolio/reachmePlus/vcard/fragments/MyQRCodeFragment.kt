/*
 * Shows the user's saved contact QR code with their name and phone number, fills a hidden edit
 * form from stored profile values, and runs a horizontal footer carousel of tip strings.
 * onCreateView picks a layout by screen height, then init binds views and restores the QR bitmap
 * from preferences. Only when that bitmap exists does it load the profile from the database and
 * preferences and, at most once per calendar day, call two network endpoints whose results are
 * cached in preferences; otherwise it opens the profile activity. The tips come from the API, from
 * cached JSON, or from built-in strings. Only the API and cached paths start the auto-scroll loop,
 * which onDestroyView cancels.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color.BLACK
import android.graphics.Color.WHITE
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Activities.MyProfileActivity
import com.norrolio.reachmePlus.vcard.Adapter.DynamicContentAdapter
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.DidYouKnowRes
import com.norrolio.reachmePlus.vcard.Model.EnterpriseExportContactsResponse
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils.Companion.getPref
import com.norrolio.reachmePlus.vcard.Utility.MyUtils.Companion.isNetworkAvailable
import com.norrolio.reachmePlus.vcard.Utility.MyUtils.Companion.savePref
import com.norrolio.reachmePlus.vcard.Utility.PrefManager
import com.norrolio.reachmePlus.vcard.Utility.StartSnapHelper
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface

import ezvcard.Ezvcard

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import okhttp3.Headers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyQRCodeFragment : Fragment() {


    /**
     * Holds the transaction started by the one-argument changeFragment; the other overload uses a
     * local instead.
     */
    var fragmentTransaction: FragmentTransaction? = null
    /**
     * Set from the host activity both in onAttach and again in init, and used as the context for
     * dialogs, popups, toasts and preference reads.
     */
    var mContext: Context? = null
    var prefManager: PrefManager? = null
    private lateinit var verticalLayoutManagaer: LinearLayoutManager
    private lateinit var adapter: DynamicContentAdapter
    /**
     * Today's date as year_month_day with underscores, set in init. It is compared with stored
     * fetch dates to decide whether the network calls run, and saved back after a successful
     * response.
     */
    var strCurrentDate = ""

    lateinit var floatingActionButton: ImageView
    lateinit var imgQR: ImageView
    lateinit var linearLayout: LinearLayout
    var card_view: CardView? = null
    var myview: View? = null
    var getbundle: Bundle? = null
    var edt_name: EditText? = null
    var edt_phone: EditText? = null
    var edt_email: EditText? = null
    var edt_address: EditText? = null
    var edt_oraganisation: EditText? = null
    var edt_designation: EditText? = null
    var edt_web_adress: EditText? = null
    lateinit var txt_viewDetails: TextView
    /**
     * Set only by getBitmap_2 when a non-empty encoded bitmap is stored; it gates all profile
     * loading and network work in init.
     */
    var isQRCodeGenerated = false
    var bitmap: Bitmap? = null
    private var text: TextView? = null
    private var tv_name: TextView? = null
    private lateinit var ivDownload: ImageView
    private lateinit var ivEdit: ImageView


    var recyclerviewContent: RecyclerView? = null
    var topLayout: CoordinatorLayout? = null
    /**
     * Keeps the pending auto-scroll runnable so onDestroyView can remove it; created on the thread
     * that constructs the fragment.
     */
    private val scrollHandler = Handler()

    companion object {
        // Returns false at the first permission not granted. It returns true without checking
        // anything below API 23 or when the context is null, and also for an empty permission
        // list; a null entry throws through the non-null assertion.
        fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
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
    }

    var qr_layout: CardView? = null
    private var tvMobileNo: TextView? = null
    private var db: DatabaseHelper? = null
    /**
     * strName and strSurname are filled by userQRCodeInfo and joined into the sender string "{name
     * surname} {phone}" sent with both network requests.
     */
    var strName: String = ""
    var strSurname: String = ""
    var isTooltipShave = false

    /**
     * The default layout is inflated first so a view exists even if measuring fails; for example,
     * a host that is not an Activity makes the cast throw, and the catch keeps that first view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view =
            inflater.inflate(R.layout.fragment_my_qrcode, container, false)

        try {
            val displayMetrics = DisplayMetrics()
            (context as Activity).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            // Compares the full display height, usable height plus navigation bar, with 1920. For
            // example, 1794 usable plus a 126 bar gives exactly 1920 and keeps the regular layout;
            // 2034 plus 126 gives 2160 and picks the large layout.
            if (displayMetrics.heightPixels + getNavigationBarHeight() <= 1920) {
                view = inflater.inflate(R.layout.fragment_my_qrcode, container, false)
            } else {
                view = inflater.inflate(R.layout.fragment_my_qrcode_large, container, false)
            };
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        init(view)
        return view
    }

    /**
     * Derives the bar height as real display height minus usable height. For example, 2160 real
     * and 2034 usable gives 126. Below API 17 it returns 0, since real metrics are read only from
     * that level up.
     */
    private fun getNavigationBarHeight(): Int {
        if (Build.VERSION.SDK_INT >= 17) {
            val usableHeight =
                DisplayMetrics().apply { (context as Activity).windowManager.defaultDisplay.getMetrics(this) }.heightPixels
            val realHeight =
                DisplayMetrics().apply { (context as Activity).windowManager.defaultDisplay.getRealMetrics(this) }.heightPixels
            return if (realHeight > usableHeight) realHeight - usableHeight else 0
        }
        return 0
    }

    /**
     * Must run after inflation because every lookup is on the passed view; the order below matters
     * because later steps read the views and flags set earlier.
     */
    fun init(view: View) {
        mContext = activity
        prefManager = PrefManager(mContext!!)
        card_view = view.findViewById(R.id.card_view)
        text = view.findViewById(R.id.text)
        recyclerviewContent = view.findViewById(R.id.recyclerviewContent)
        topLayout = view.findViewById(R.id.topLayout)
        tvMobileNo = view.findViewById(R.id.tv_mobile)
        ivDownload = view.findViewById(R.id.ivDownload)
        ivEdit = view.findViewById(R.id.ivEdit)


        linearLayout = view.findViewById(R.id.linear_form)
        floatingActionButton = view.findViewById(R.id.floatingActionButton)
        imgQR = view.findViewById(R.id.img_qr_code)
        tv_name = view.findViewById(R.id.tv_name)
        edt_name = view.findViewById(R.id.edt_personname)
        edt_phone = view.findViewById(R.id.edt_mobile)
        edt_email = view.findViewById(R.id.edt_email)
        edt_designation = view.findViewById(R.id.edt_designation)
        edt_oraganisation = view.findViewById(R.id.edt_organisation)
        edt_address = view.findViewById(R.id.edt_address)
        edt_web_adress = view.findViewById(R.id.edt_web_address)
        txt_viewDetails = view.findViewById(R.id.txt_view_details)
        qr_layout = view.findViewById(R.id.qr_layout)


        //Set Toolbar
        (activity as? HomeMainActivity)?.setToolbar("My Contact Card", 1)
        (activity as? HomeMainActivity)?.setToolBarExportMenu(false)
        (activity as? HomeMainActivity)?.visibilityScanButton()
        (activity as? HomeMainActivity)?.visibleAddButton()

        // Uses the same pattern as the stored fetch dates, so a plain string comparison tells
        // whether a fetch already happened today.
        strCurrentDate = SimpleDateFormat(
            "yyyy_MM_dd",
            Locale.getDefault()
        ).format(Date())

        db = DatabaseHelper(requireActivity())

        // Must come before the isQRCodeGenerated check, because this call is the only place that
        // sets the flag.
        getBitmap_2()

        if (isQRCodeGenerated) {

            // Reading the property runs its getter for its side effects. It must precede the API
            // calls, since both build their requests from strName, strSurname and the phone text
            // it sets.
            userQRCodeInfo

            if (isNetworkAvailable(mContext)) {
                val Last_DataDate = getPref(
                    requireContext(),
                    resources.getString(R.string.sharedpreference_ExportEnterpriseDataFetchdate),
                    ""
                )!!
                // On first run the stored value defaults to empty, which never matches today, so
                // the call is made. After a successful response the date is saved, and it is
                // skipped until the next day.
                if (!Last_DataDate.contentEquals(strCurrentDate)) {
                    CallingEnterpriseExportContactsAPI()
                }
                Log.e("CurrentDate", strCurrentDate)


                val Last_FetchDataDate = getPref(
                    mContext!!,
                    resources.getString(R.string.sharedpreference_DataFetchdate),
                    ""
                )!!
                // The same once-per-day rule applies to the tips. A matching date means today's
                // tips are already cached as JSON under the DYN data key.
                if (!Last_FetchDataDate.contentEquals(strCurrentDate)) {

                    CallingDidYouKnowAPI()
                } else {

                    //read data
                    val Last_FetchDataDatda = getPref(
                        mContext!!,
                        resources.getString(R.string.sharedpreference_DYNData),
                        ""
                    )!!
                    val gson = Gson()
                    // An empty cache, for example when today's response saved nothing, falls back
                    // to the built-in tips.
                    if (Last_FetchDataDatda.isEmpty()) {
                        setupDynamicContentInFooter()
                    } else {
                        val type1 = object : TypeToken<List<String?>?>() {}.getType()
                        val arrDYKData= gson.fromJson<List<String>>(Last_FetchDataDatda, type1)

                        val listOfContent = ArrayList<String>()
                        // Copies at most five cached tips. If the list holds three, reading index
                        // 3 throws, the catch stops the copying, and the carousel shows the first
                        // three.
                        try {
                            listOfContent.add(arrDYKData[0])
                            listOfContent.add(arrDYKData[1])
                            listOfContent.add(arrDYKData[2])
                            listOfContent.add(arrDYKData[3])
                            listOfContent.add(arrDYKData[4])
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        setupDynamicContentInFooterFromAPI(listOfContent)
                    }

                }

            } else {
                setupDynamicContentInFooter()
            }
        }
        else {
            // With no stored QR bitmap, the user is sent to the profile screen, and nothing else
            // in the branch above runs.
            val iintent = Intent(activity as Context, MyProfileActivity::class.java)
            startActivity(iintent)
        }


        // Saves the QR card layout, not just the QR image, as a picture file.
        ivDownload.setOnClickListener {
            getBitmapFromView(qr_layout)
        }

        ivEdit.setOnClickListener {
            val iintent = Intent(activity as Context, MyProfileActivity::class.java)
            startActivity(iintent)
        }

        // Reveals the edit form and hides both the button and the view-details text; nothing in
        // the shown code reverses this.
        floatingActionButton?.setOnClickListener {
            linearLayout.visibility = View.VISIBLE
            floatingActionButton.visibility = View.GONE
            txt_viewDetails.visibility = View.GONE
        }

        // Tapping the QR image opens a wrap-content popup anchored below the text view; tapping
        // outside dismisses it.
        imgQR.setOnClickListener {
            val popup = PopupWindow(mContext)
            val layout: View =
                requireActivity().getLayoutInflater().inflate(R.layout.custom_popup, null)
            // set the custom layout
            popup.contentView = layout

            // set height and width of the popup window to
            // WRAP_CONTENT
            popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popup.width = ViewGroup.LayoutParams.WRAP_CONTENT

            // make popup window focusable and dismissible
            // by touching outside the popup window
            popup.isOutsideTouchable = true
            popup.isFocusable = true

            // make popup window's background transparent
            popup.setBackgroundDrawable(BitmapDrawable())

            popup.showAsDropDown(text)
        }
    }

    /**
     * Shows three built-in tips without starting scrollLoop, so this footer does not auto-advance.
     * Any failure, such as a missing RecyclerView, is caught and printed.
     */
    fun setupDynamicContentInFooter() {
        try {

            val listOfContent = ArrayList<String>()
            listOfContent.add(resources.getString(R.string.home_content_do_you_know2))
            listOfContent.add(resources.getString(R.string.home_content_do_you_know3))
            listOfContent.add(resources.getString(R.string.home_content_do_you_know5))
            // Assigns the same layout manager and adapter fields that scrollLoop reads, so later
            // scrolling acts on whichever list was set up last.
            verticalLayoutManagaer = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            recyclerviewContent!!.setLayoutManager(verticalLayoutManagaer)
            adapter = DynamicContentAdapter(mContext!!, listOfContent)
            val start = StartSnapHelper()
            start.attachToRecyclerView(recyclerviewContent)
            recyclerviewContent!!.setAdapter(adapter)
            recyclerviewContent!!.setNestedScrollingEnabled(false)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Every 5000 ms this advances one item past the first fully visible one, then posts itself
     * again until the view is destroyed. With 5 items and item 4 fully visible, currentItem
     * becomes 5, which is past the last index 4, so it wraps to 0. If nothing is fully visible,
     * the position is -1, currentItem becomes 0, and it also scrolls to 0.
     */
    private fun scrollLoop() {
        try {
            // The try only covers posting; an exception thrown later inside the runnable is not
            // caught here.
            scrollHandler.postDelayed({
                var currentItem =
                    verticalLayoutManagaer.findFirstCompletelyVisibleItemPosition()
                currentItem += 1
                if (currentItem <= adapter.itemCount - 1) {
                    recyclerviewContent!!.smoothScrollToPosition(
                        verticalLayoutManagaer.findFirstCompletelyVisibleItemPosition() + 1
                    )
                } else {
                    recyclerviewContent!!.smoothScrollToPosition(0)
                }
                // Re-posting from inside the runnable keeps the loop going one step at a time
                // until onDestroyView removes it.
                scrollLoop()
            }, 5000L)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows tips from the API or the daily cache and starts auto-scrolling. Each call starts a new
     * scroll chain alongside any already pending.
     */
    fun setupDynamicContentInFooterFromAPI(listOfContent: ArrayList<String>) {
        try {
            verticalLayoutManagaer = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            recyclerviewContent!!.setLayoutManager(verticalLayoutManagaer)
            adapter = DynamicContentAdapter(mContext!!, listOfContent)
            val start = StartSnapHelper()
            start.attachToRecyclerView(recyclerviewContent)
            recyclerviewContent!!.setAdapter(adapter)

            recyclerviewContent!!.setNestedScrollingEnabled(false)
            // Called only after the layout manager and adapter are assigned, so scrollLoop's reads
            // of those lateinit fields succeed.
            scrollLoop()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    // Saves the drawing cache of the given view as an image
    fun getBitmapFromView(view: View?) {
        view?.isDrawingCacheEnabled = true
        view?.buildDrawingCache()
        val bitmap: Bitmap? = view?.getDrawingCache()

        requireView().isDrawingCacheEnabled = true
        view?.getDrawingCache()

        saveImage(bitmap)
    }

    /**
     * Writes a JPEG at quality 100 into a folder named "QR Contact" under the public Pictures
     * directory, creating the folder if needed. It then asks the media scanner to index the file
     * so galleries can list it.
     */
    private fun saveImage(finalBitmap: Bitmap?) {
        val root =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
        val myDir = File("$root/QR Contact")
        myDir.mkdirs()
        val generator = Random()
        var n = 10000
        // nextInt(10000) gives 0 to 9999; for example, 427 makes "Image-427.jpg". A repeated
        // number replaces the earlier file, which is deleted first.
        n = generator.nextInt(n)
        val fname = "Image-$n.jpg"
        val file = File(myDir, fname)
        if (file.exists()) file.delete()
        try {
            // use closes the stream on both success and exception, so the catch below only reports
            // the failure.
            FileOutputStream(file).use { out ->
                finalBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            Toast.makeText(mContext, "Image Saved Successfully", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(mContext, "Failed to Saved Image", Toast.LENGTH_SHORT).show()
        }

        // Runs after both success and failure; the callback only logs the scanned path and the
        // content URI.
        MediaScannerConnection.scanFile(
            mContext, arrayOf(file.toString()), null
        ) { path, uri ->
            Log.i(
                "ExternalStorage",
                "Scanned $path:"
            )
            Log.i(
                "ExternalStorage",
                "-> uri=$uri"
            )
        }
    }


    /**
     * Replaces the content of framelayout_home and records the change under the given back-stack
     * name. Arguments are set before commit so the new fragment sees them when created. Any
     * failure, including a null fragment manager when detached, is caught and printed.
     */
    fun changeFragment(fragment: Fragment, bundle: Bundle?, backstack: String?) {
        try {
            val fragmentmanager: FragmentManager = fragmentManager!!
            val fragmentTransaction: FragmentTransaction = fragmentmanager.beginTransaction()
            fragmentTransaction.replace(R.id.framelayout_home, fragment)
            fragmentTransaction.addToBackStack(backstack)
            fragment.arguments = bundle
            // Popping with a null name and INCLUSIVE queues removal of every back-stack entry.
            // Because it runs before the commit, the new transaction ends up as the only entry.
            fragmentmanager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            fragmentTransaction.commit()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Does the same as the overload above, without arguments or a back-stack name, and without a
     * catch. A detached fragment or a null argument throws to the caller.
     */
    fun changeFragment(fragment: Fragment?) {
        fragmentManager
        fragmentTransaction = requireFragmentManager().beginTransaction()
        fragmentTransaction!!.replace(R.id.framelayout_home, fragment!!)
        fragmentTransaction!!.addToBackStack(null)
        requireFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentTransaction!!.commit()
    }

    /**
     * Removing all callbacks with a null token stops the scroll loop and any other pending posts
     * before the views they touch are destroyed.
     */
    override fun onDestroyView() {
        scrollHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Keeps the context only when it is an Activity, since other code casts it to Activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            mContext = context
        }
    }


    /**
     * Decodes Base64 text and then image bytes. Invalid Base64, or any other exception, yields
     * null; bytes that are not an image make BitmapFactory return null.
     */
    fun StringToBitMap(encodedString: String?): Bitmap? {
        return try {

            val encodeByte: ByteArray =
                Base64.decode(
                    encodedString,
                    Base64.DEFAULT
                )
            val bitmap =
                BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
            bitmap
        } catch (e: java.lang.Exception) {
            e.message
            null
        }
    }

    /**
     * Turns a ZXing bit matrix into a bitmap, setting black where a module is set and white
     * elsewhere. The size comes from the matrix, not the request. Pixels are stored row by row, so
     * with width 300, pixel (5, 2) is at index 2 × 300 + 5 = 605. Throws WriterException when
     * encoding fails.
     */
    @Throws(WriterException::class)
    fun encodeAsBitmap(
        stringToEncode: String,
        preferredWidth: Int,
        preferredHeight: Int
    ): Bitmap {
        val result: BitMatrix = MultiFormatWriter().encode(
            stringToEncode,
            BarcodeFormat.QR_CODE,
            preferredWidth,
            preferredHeight,
            null
        )
        val width: Int = result.getWidth()
        val height: Int = result.getHeight()
        val pixels = IntArray(width * height)
        var y = 0
        var offset = 0
        while (y < height) {
            var x = 0
            while (x < width) {
                pixels[offset + x] = if (result[x, y]) BLACK else WHITE
                x++
            }
            y++
            offset += width
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * Reads the "bitmap" key from the private "Bitmap" preferences. Any non-empty value sets
     * isQRCodeGenerated, even when decoding returns null and the image stays blank.
     */
    fun getBitmap_2() {
        val prefs = requireActivity().getSharedPreferences("Bitmap", 0)
        val restoredText = prefs.getString("bitmap", "")
        if (!TextUtils.isEmpty(restoredText)) {
            bitmap = StringToBitMap(restoredText)
            imgQR.setImageBitmap(bitmap)
            isQRCodeGenerated = true

        }
    }

    /**
     * A Unit-typed property whose getter does the loading, so every read repeats it. It combines
     * profile preferences with the first stored QR row from the database. Any exception is caught,
     * and the steps after the failing one are skipped.
     */
    val userQRCodeInfo: Unit
        get() {
            try {

                val prefs = requireActivity().getSharedPreferences(
                    "QRCODE_INFO",
                    0
                ) //0 - for private mode
                // A missing key gives the empty default, so these non-null assertions do not throw
                // for absent values.
                val name = prefs.getString("name", "")!!
                val email = prefs.getString("email", "")!!
                val phone = prefs.getString("phone", "")!!
                val address = prefs.getString("address", "")!!
                val title = prefs.getString("title", "")!!
                val organisation = prefs.getString("organisation", "")!!
                val webAddress = prefs.getString("webAddress", "")!!

                val fetchContackDetails = db!!.myQrDetails
                val detailsMyQR = fetchContackDetails as List<ContactDetails>

                // An empty database result throws at index 0, and a row with no parsable card
                // throws when its names are read. Either way the catch skips the rest of the load.
                val vcard = Ezvcard.parse(detailsMyQR[0].myQrDetails).first()

                // The name shown prefers the card's first structured name; with none, it falls
                // back to the name preference, and strSurname keeps its previous value.
                if (vcard.structuredNames.size > 0) {

                    tv_name!!.text =
                        vcard.structuredNames[0].given + " " + vcard.structuredNames[0].family
                    strName = vcard.structuredNames[0].given ?: ""
                    strSurname = vcard.structuredNames[0].family ?: ""

                } else {
                    tv_name!!.text = name
                    strName = name
                }
                // Prefixes the phone preference with the stored country code and a space; this
                // text later becomes the mobile field of both network requests.
                tvMobileNo!!.text =
                    getPref(mContext!!, resources.getString(R.string.MY_CountryCode), "") + " " + phone

                edt_name!!.setText(name)
                edt_email!!.setText(email)
                edt_phone!!.setText(phone)
                edt_address!!.setText(address)
                edt_designation!!.setText(title)
                edt_oraganisation!!.setText(organisation)
                edt_web_adress!!.setText(webAddress)

                (activity as HomeMainActivity).init()

                val strToolTipFirst = prefManager!!.getBarcodeTooltipFirstTime()
                // "0" marks that the barcode tooltip has not been shown yet.
                if (strToolTipFirst == "0") {

                    // Delays the tooltip by 500 ms, posted on the thread running this getter.
                    android.os.Handler().postDelayed({

                        val popup = PopupWindow(mContext)
                        val layout: View =
                            requireActivity().getLayoutInflater()
                                .inflate(R.layout.row_custome_pupup, null)
                        // set the custom layout
                        popup.contentView = layout
                        // set height and width of the popup window to
                        // WRAP_CONTENT
                        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT

                        // make popup window focusable and dismissible
                        // by touching outside the popup window
                        popup.isOutsideTouchable = true
                        popup.isFocusable = true

                        // make popup window's background transparent
                        popup.setBackgroundDrawable(BitmapDrawable())

                        popup.showAsDropDown(text)
                    }, 500)

                    // The flag is stored right away, before the delayed popup appears, so the
                    // tooltip is attempted at most once.
                    prefManager!!.setBarcodeTooltipFirstTime("1")

                }


            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

    /*
    * DoYouKnow API call
    * */
    private fun CallingDidYouKnowAPI() {
        try {
            val progressDialog = ProgressDialog(activity as Context)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            val deviceid: String? =
                Settings.Secure.getString(mContext!!.getContentResolver(), Settings.Secure.ANDROID_ID)
            val apiInterface: ApiInterface =
                ApiClient.newClient(requireActivity())!!.create(ApiInterface::class.java)
            val request = ForceUpdateReq()
            request.setMode("DYK")
            request.setDeviceid(deviceid)
            request.setDevicetype("android")
            request.setMobile(tvMobileNo!!.getText().toString())
            val Sender = "{" + strName + " " + strSurname + "} {" + tvMobileNo!!.getText() + "}"
            request.setSender(Sender)

            val commonResponseCall: Call<DidYouKnowRes> = apiInterface.didYouKnow(request)!!
            commonResponseCall.enqueue(object : Callback<DidYouKnowRes> {
                override fun onResponse(
                    call: Call<DidYouKnowRes>,
                    response: Response<DidYouKnowRes>,
                ) {
                    progressDialog.dismiss()
                    // The callback can arrive after the fragment is detached; returning early
                    // avoids the resources and activity lookups below.
                    if (!isAdded) return
                    if (response.code() == 200) {

                        // Saving the date first means that even if reading the body fails, no new
                        // request is made today; init then reads the cached list or falls back to
                        // the built-in tips.
                        savePref(
                            activity!!,
                            resources.getString(R.string.sharedpreference_DataFetchdate),
                            strCurrentDate
                        )

                        val listOfContent = ArrayList<String>()
                        try {
                            val arrDYKData = response.body()

                            // Keeps only non-null slots, in order. With _1, _2 and _4 set and _3
                            // and _5 null, the list holds three tips. A null body throws here, the
                            // catch skips caching, and the footer gets whatever was collected.
                            if (arrDYKData!!._1 != null) {
                                listOfContent.add(arrDYKData._1!!)
                            }
                            if (arrDYKData!!._2 != null) {
                                listOfContent.add(arrDYKData._2!!)
                            }
                            if (arrDYKData!!._3 != null) {
                                listOfContent.add(arrDYKData._3!!)
                            }
                            if (arrDYKData!!._4 != null) {
                                listOfContent.add(arrDYKData._4!!)
                            }
                            if (arrDYKData!!._5 != null) {
                                listOfContent.add(arrDYKData._5!!)
                            }

                            savePref(
                                mContext!!,
                                resources.getString(R.string.sharedpreference_DYNData),
                                Gson().toJson(listOfContent)
                            )

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        setupDynamicContentInFooterFromAPI(listOfContent)

                        val headerList: Headers? = response.headers()
                        if (headerList != null) {
                            hideSoftKeyboard(activity as Activity?)
                            // The header value and the installed version are both read as
                            // decimals. For example, an installed "1.2" below a server "1.5" shows
                            // the non-cancelable update prompt.
                            val ServerAndroidVrsion = headerList.get("android")
                            if (ServerAndroidVrsion != null) {
                                if (getVersionCode() != null) {

                                    if (getVersionCode()
                                            ?.toDouble()!! < ServerAndroidVrsion.toDouble()
                                    ) { // then show force Update dialog
                                        val alert_dialog = AlertDialog.Builder(
                                            mContext
                                        )
                                        alert_dialog.setMessage("Please update app to use new features")
                                        alert_dialog.setCancelable(false)
                                        alert_dialog.setPositiveButton(
                                            "UPDATE"
                                        ) { dialog, which ->
                                            dialog.dismiss()
                                            try {
                                                // Opens the store listing through an ACTION_VIEW
                                                // intent; a missing handler is caught and printed.
                                                mContext!!.startActivity(
                                                    Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("http://play.google.com/store/apps/details?id=com.norrolio.reachmePlus.vcard")
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                        alert_dialog.create().show()
                                    }
                                }
                            }
                        }
                    } else {
                        setupDynamicContentInFooter()
                    }
                }

                override fun onFailure(call: Call<DidYouKnowRes>, t: Throwable) {
                    t.printStackTrace()
                    progressDialog.dismiss()
                    setupDynamicContentInFooter()
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
            setupDynamicContentInFooter()
        }

    }

    /*
   * Enterprise Export contact API call
   * */
    private fun CallingEnterpriseExportContactsAPI() {
        try {
            val progressDialog = ProgressDialog(activity as Context)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            val deviceid: String? =
                Settings.Secure.getString(mContext!!.getContentResolver(), Settings.Secure.ANDROID_ID)
            val apiInterface: ApiInterface =
                ApiClient.newClient(requireActivity())!!.create(ApiInterface::class.java)
            val request = ForceUpdateReq()
            request.setMode("API")
            request.setDeviceid(deviceid)
            request.setDevicetype("android")
            request.setMobile(tvMobileNo!!.getText().toString())
            val Sender = "{" + strName + " " + strSurname + "} {" + tvMobileNo!!.getText() + "}"
            request.setSender(Sender)

            val commonResponseCall: Call<EnterpriseExportContactsResponse?> =
                apiInterface.EnterpriseExportContacts()!!
            commonResponseCall.enqueue(object : Callback<EnterpriseExportContactsResponse?> {
                override fun onResponse(
                    call: Call<EnterpriseExportContactsResponse?>,
                    response: Response<EnterpriseExportContactsResponse?>,
                ) {
                    progressDialog.dismiss()
                    // Stops before touching activity or resources when the fragment is no longer
                    // attached.
                    if (!isAdded) return
                    if (response.code() == 200) {

                        savePref(
                            activity!!,
                            resources.getString(R.string.sharedpreference_ExportEnterpriseDataFetchdate),
                            strCurrentDate
                        )
                        savePref(
                            activity!!,
                            resources.getString(R.string.sharedpreference_EnterPriseAPI),
                            response.body()!!.enterprise.toString()
                        )
                        savePref(
                            activity!!,
                            resources.getString(R.string.sharedpreference_CARDSCANAPI),
                            response.body()!!.cardscan.toString()
                        )
                        savePref(
                            activity!!,
                            resources.getString(R.string.sharedpreference_EXPORTAPI),
                            response.body()!!.export.toString()
                        )
                        Log.e("CardInfo", "url save- " + response.body()!!.cardscan)


                    }

                }

                override fun onFailure(call: Call<EnterpriseExportContactsResponse?>, t: Throwable) {
                    t.printStackTrace()
                    progressDialog.dismiss()

                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()

        }

    }


    /**
     * Hides the keyboard using the window token of the given activity's focused view; with no
     * focused view the token passed is null. The service is looked up through the attached
     * activity, which throws when detached, and the catch absorbs it.
     */
    fun hideSoftKeyboard(activity: Activity?) {
        try {


            val inputMethodManager: InputMethodManager? =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager!!.hideSoftInputFromWindow(
                activity?.getCurrentFocus()?.getWindowToken(), 0
            )

        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns the installed versionName parsed as a decimal and turned back into text. For
     * example, "2.5" stays "2.5" and "3" becomes "3.0". If the package lookup fails, the default
     * "1.0" is returned.
     */
    fun getVersionCode(): String? {

        var PackageName = 1.0
        val packageInfo: PackageInfo
        try {
            packageInfo = requireActivity().packageManager.getPackageInfo(
                requireActivity().packageName,
                0
            )
            PackageName = packageInfo.versionName.toDouble()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return PackageName.toString()
    }



}
