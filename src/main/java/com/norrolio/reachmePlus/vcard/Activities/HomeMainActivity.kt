/*
 * Runs the home screen. A navigation drawer, a toolbar and a row of bottom buttons swap fragments
 * inside framelayout_home, and the activity also carries out the flows that those screens start.
 * Picked or captured images come back through onActivityResult and are routed by request code.
 * readQR decodes QR images into the shared cardInformation, and submitImage uploads card photos
 * after prepareFilePart copies them to a temp file; both paths open AddContactActivity with code
 * 405, and that result reopens MyContactsTab. updateContact writes cardInformation to device
 * contacts as a new raw contact, and mergeContact writes it into an existing contact found by
 * phone number; each success also adds a row to the local DatabaseHelper. Exporting copies every
 * stored contact into exportRequest, which getUserQRCodeInfo fills with the user's own details
 * before submitExportContact posts it.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.ContactsContract
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.material.navigation.NavigationView
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.norrolio.reachmePlus.vcard.CustomTypefaceSpan
import com.norrolio.reachmePlus.vcard.Model.CardInfo
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.ExportContactReq
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.Model.vcardNote
import com.norrolio.reachmePlus.vcard.PhoneContactService
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Tab.MyContactsTab
import com.norrolio.reachmePlus.vcard.Utility.App
import com.norrolio.reachmePlus.vcard.Utility.BitmapUtils
import com.norrolio.reachmePlus.vcard.Utility.FagmentPageOpen
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.PrefManager
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.fragments.AboutUsFragment
import com.norrolio.reachmePlus.vcard.fragments.ConnectToCRMFragment
import com.norrolio.reachmePlus.vcard.fragments.LogoutFragment
import com.norrolio.reachmePlus.vcard.fragments.MyQRCodeFragment
import com.norrolio.reachmePlus.vcard.fragments.PrivacyPolicy
import com.norrolio.reachmePlus.vcard.fragments.ScanFragment
import com.norrolio.reachmePlus.vcard.fragments.SettingFragment
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.otaliastudios.cameraview.PictureResult
import com.tooltip.OnClickListener
import com.tooltip.Tooltip

import ezvcard.Ezvcard
import ezvcard.VCard

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Home activity and navigation drawer listener. It also implements
 * LogoutFragment.GetDialogListener, so the logout dialog created in sureToLogout reports its
 * buttons back through onNoBtnClick and onYesBtnClick. Most members dereference views that
 * initViews assigns with !!, so they can only be used after onCreate has run.
 */
class HomeMainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener
    , LogoutFragment.GetDialogListener {

    // Instance helper that shows and hides the progress bar and looks up raw contact and contact
    // ids by phone number; the static MyUtils members are called separately.
    val myUtils = MyUtils()
    // Absolute path of the most recent temp file from createImageFile, assigned each time a camera
    // capture is prepared.
    lateinit var currentPhotoPath: String
    // Injected by ButterKnife.bind in onCreate; touching it before that bind throws
    // UninitializedPropertyAccessException.
    @BindView(R.id.fabAddContact)
    lateinit var fabAddContact : LinearLayout
    @BindView(R.id.layout_bottom)
    lateinit var layoutBottom : LinearLayout
    // Request codes that onActivityResult branches on. They must stay distinct from each other and
    // from the literal codes 123 and 405 and from PIC_CROP, or one result would be routed to the
    // wrong handler.
    var REQ_TAKE_PICTURE = 7459
    var REQ_SOURCE_CHOOSER = 7460
    var REQ_CHOOSE_QR = 1111
    val PIC_CROP = 1

    var toolbar: Toolbar? = null
    private var navigationView: NavigationView? = null
    var fab_save: LinearLayout? = null
    var fab_scan: LinearLayout? = null
    private var fabScanDocument: LinearLayout ? = null
    // Temp copy of the image being uploaded. prepareFilePart assigns it, and both submitImage
    // callbacks delete it once the request ends.
    private var fileTemp: File? = null
    // Platform (android.app) fragment state. changeFragment and callContactsFragment assign
    // fragmentmanager, and goBack dereferences it, so goBack needs one of those to have run first.
    var fragmentTransaction: FragmentTransaction? = null
    var fragmentmanager: FragmentManager? = null
    // Capture target set by captureImage; onActivityResult reads its EXIF orientation when
    // REQ_TAKE_PICTURE returns.
    lateinit var fPhotoFile: File

    // True while the logout dialog from sureToLogout is open; both logout callbacks reset it.
    var isDialogShowing = false
    // Card data shared by the QR and save flows: init creates an empty one, readQR replaces it,
    // and updateContact, mergeContact and addContact read it with !!, so a missing name, phone or
    // email makes them fail.
    var cardInformation: CardInformation? = null
    var contactDetails: List<ContactDetails>? = null
    var strPhoNo: String? = null
    var strName: String? = null
    var strEmail: String? = null
    var dialog: AlertDialog? = null
    private var db: DatabaseHelper? = null
    // A single request object reused across exports. getUserQRCodeInfo refreshes its user fields,
    // and exportContactToCRM replaces its contact list before each send.
    private val exportRequest: ExportContactReq = ExportContactReq()
    // Body list for the export call. It is cleared at the start of exportContactToCRM and gets
    // exportRequest appended in submitExportContact.
    private val finalexportRequest: MutableList<ExportContactReq> = ArrayList()
    // Rebuilt from the database on every export; exportRequest.contacts points at this same list.
    val commonContactList: MutableList<ExportContactReq.UserContact> = ArrayList()
    val bitmapUtils = BitmapUtils()

    private var uriOfImage: Uri? = null
    var bitmap: Bitmap? = null

    private var textToolBarHeader: TextView? = null
    private var toolbar_logo: ImageView? = null
    private var toolbar_export: ImageView? = null
    var toolbar_remainder: ImageView? = null
    private var textVersion: TextView? = null
    var txtVersionName: TextView? = null
    var mTooltip: Tooltip? = null
    var mTooltipScanner: Tooltip? = null
    var img_profile_photo: ImageView? = null
    var txt_username: TextView? = null

    var txt_mobile: TextView? = null
    var drawer: DrawerLayout? = null

    var isDoubleBackPress = 0

    var linMyProfile: LinearLayout? = null
    var layoutUserDetails : LinearLayout? = null

    lateinit var sureToLogoutDialog: LogoutFragment
    private var mMenu: Menu? = null
    // Content URI from FileProvider for the pending camera capture. The camera writes to it, and
    // onActivityResult decodes the bitmap from it and saves it as photoUri.
    private var fileUri: Uri? = null
    // Opens a two-second window in which a second back press on the QR screen asks to exit;
    // onTwiceClick sets it and a delayed runnable clears it.
    var doubleBackToExitPressedOnce = false
    // Returning true keeps the inflated home_main menu visible; the menu is kept in mMenu for
    // later access.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home_main, menu)
        mMenu = menu
        return true
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    // Replaces the item title with a SpannableString that covers every character, from 0 to
    // length, with a span using the roboto_medium asset font. INCLUSIVE_INCLUSIVE lets text
    // inserted at either end pick up the font too. The asset is loaded again on each call.
    private fun applyFontToMenuItem(mi: MenuItem) {
        val font =
                Typeface.createFromAsset(assets, "roboto_medium.ttf")
        val mNewTitle = SpannableString(mi.title)
        mNewTitle.setSpan(
                CustomTypefaceSpan("", font), 0, mNewTitle.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        mi.title = mNewTitle
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId
        return super.onOptionsItemSelected(item)
    }

    // Restores the bitmap that was saved as Base64 under key "bitmap" in the "Bitmap" preferences.
    // An empty string means nothing is stored, and then the field keeps its current value.
    fun getBitmap_2() {
        val prefs = this.getSharedPreferences("Bitmap", MODE_PRIVATE)
        val bitmapString = prefs.getString("bitmap", "")!!
        if (!TextUtils.isEmpty(bitmapString))
            bitmap = StringToBitMap(bitmapString)

    }
    // Decodes the Base64 text into bytes and then into a Bitmap. Bad Base64 throws, and an
    // undecodable image makes BitmapFactory return null, which throws when assigned to the
    // non-null local; both cases end in the catch and return null.
    fun StringToBitMap(encodedString: String): Bitmap? {
        try {
            val encodeByte: ByteArray = Base64.decode(encodedString, Base64.DEFAULT)
            val bitmap: Bitmap =
                    BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
            return bitmap
        } catch (e: Exception) {
            e.message
            return null
        }
    }


    // From API 21 on, lets the window draw behind a transparent status bar and sets bg_color_home
    // as the window background, so that drawable shows through the status bar.
    private fun changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            val window: Window = getWindow()
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            val background =
                    application.resources
                        .getDrawable(R.drawable.bg_color_home)
            window.setBackgroundDrawable(background)
        }
    }

    // Order matters here: ButterKnife.bind needs the inflated layout, and initViews needs the
    // bound fabAddContact. A failure inside initViews is only printed, so the activity stays open
    // with whatever views were set up before the failure.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_home_main)
        ButterKnife.bind(this)
        try {
            initViews()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        MyUtils.isNetworkAvailable(this)
    }

    // Blocks the calling thread on the future until WorkManager returns the WorkInfo list for the
    // tag. The flag is reassigned on each pass, so the result is the RUNNING-or-ENQUEUED test of
    // the last entry; an empty list returns false.
    @Throws(InterruptedException::class, ExecutionException::class)
    private fun isWorkScheduled(tag: String): Boolean {
        val instance = WorkManager.getInstance()
        val statuses: ListenableFuture<List<WorkInfo>> = instance.getWorkInfosByTag(tag)
        var running = false
        val workInfoList: List<WorkInfo>? = statuses.get()
        for (workStatus in workInfoList!!) {
            val state = workStatus.state
            running = (state == WorkInfo.State.RUNNING) or (state == WorkInfo.State.ENQUEUED)
        }

        return running
    }

    var prefManager : PrefManager? = null
    @Throws(InterruptedException::class, ExecutionException::class)
    private fun initViews() {
        // The preference manager and the database are created first, because the click handlers
        // and init below both use them.
        prefManager = PrefManager(this)
        db = DatabaseHelper(applicationContext)
        toolbar  = findViewById<View>(R.id.toolbar_home) as Toolbar?
        toolbar_logo = toolbar!!.findViewById<View>(R.id.toolbar_logo) as ImageView?
        textToolBarHeader = toolbar!!.findViewById<View>(R.id.textToolBarHeader) as TextView?
        toolbar_export = toolbar!!.findViewById<View>(R.id.toolbar_export) as ImageView?
        toolbar_remainder = toolbar!!.findViewById<View>(R.id.toolbar_remainder) as ImageView?
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so supportActionBar is non-null at
        // this point.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        textVersion = findViewById<View>(R.id.txtVersionName) as TextView
        fab_scan = findViewById<View>(R.id.fab) as LinearLayout?
        fab_save = findViewById<View>(R.id.fab_save) as LinearLayout?
        fabScanDocument = findViewById<View>(R.id.fabScanDocument) as LinearLayout?
        fabScanDocument!!.setVisibility(View.GONE)

        // Opens MyContactsTab on the support fragment manager and names the back stack entry with
        // the class's simple name. commitAllowingStateLoss lets the commit go through even after
        // state has been saved, instead of throwing.
        fabAddContact.setOnClickListener {
            var fragment = MyContactsTab()
            supportFragmentManager.beginTransaction()
                    .replace(
                            R.id.framelayout_home,
                            fragment,
                            fragment.javaClass.simpleName
                    )
                    .addToBackStack(fragment.javaClass.simpleName)
                    .commitAllowingStateLoss()
            setToolbar("My Contacts")
            visibilityScanButton()
            visibleAddcontactFab()

        }

        // An empty "phoneContactDetails" preference is the trigger for scheduling the
        // PhoneContactService worker; once the preference holds a value, no work is enqueued here.
        var name = MyUtils.getPref(this, "phoneContactDetails", "")
        if(name.contentEquals("")){
            val constraints: Constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            // The work needs a connected network. An interval of 0 minutes is raised by
            // WorkManager to its minimum periodic interval, so the worker repeats at that minimum.
            val request: PeriodicWorkRequest = PeriodicWorkRequest.Builder(
                    PhoneContactService::class.java, 0,
                    TimeUnit.MINUTES
            )
                    .setConstraints(constraints)
                    .addTag("periodic_work")
                    .build()
            val instance = WorkManager.getInstance()
            // Unique work named "Periodic" with REPLACE, so each launch that reaches this point
            // cancels the queued instance and enqueues a fresh one instead of adding a duplicate.
            instance.enqueueUniquePeriodicWork(
                    "Periodic",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    request
            )
            // Called on the main thread, so creating the activity waits for WorkManager's answer;
            // the result is only logged.
            val workScheduled = isWorkScheduled("periodic_work")
            Log.d("Check Schedule : ", workScheduled.toString())
        }

        toolbar_remainder!!.setOnClickListener {
            val intent = Intent(this, RemainderListActivity::class.java)
            startActivity(intent)
        }
        fab_scan!!.setOnClickListener { view ->

            openChooserDialog()

        }
        // First tap while the preference holds "0": shows the boundary tooltip and stores "1",
        // without opening the camera. Every later tap opens CameraActivity for code 123, which
        // onActivityResult turns into a card upload.
        fabScanDocument!!.setOnClickListener {
            if (mTooltip != null && mTooltip!!.isShowing()) {
                mTooltip!!.dismiss()
            }
            if (prefManager!!.getFirstTimeScanPopUp().equals("0")) {
                showFirstTimePopup()
                prefManager!!.setScanDocumentPopup("1")

            }else{
                startActivityForResult(Intent(this@HomeMainActivity,
                    CameraActivity::class.java),123)
            }
        }

        drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout?
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        // With the drawer indicator disabled and a custom menu icon set, the toggle no longer
        // opens the drawer by itself; the navigation click listener set further down does that.
        toggle.isDrawerIndicatorEnabled = false
        drawer!!.addDrawerListener(toggle)
        toggle.setHomeAsUpIndicator(R.drawable.menu)
        toggle.syncState()
        navigationView = findViewById<View>(R.id.nav_view) as NavigationView?
        val mApplication = applicationContext as App
        mApplication.navigationView = navigationView
        val hView = navigationView!!.getHeaderView(0)
        try {
            // The version row in the drawer menu carries an action view holding its own
            // txtVersionName. Both that text and the main layout's text get versionInfo. If the
            // item has no action view, the !! throws and the catch prints it, leaving only the
            // main text filled.
            val menuNav = navigationView!!.menu
            val item = menuNav.findItem(R.id.nav_version_name)
            val actionView = item.actionView
            txtVersionName = actionView?.findViewById<View>(R.id.txtVersionName) as TextView?
            textVersion!!.text = versionInfo
            txtVersionName!!.text = versionInfo
            if (txtVersionName != null) {
                txtVersionName!!.setOnClickListener { }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

        img_profile_photo = hView.findViewById<View>(R.id.imgview_account_profile) as ImageView?
        linMyProfile = hView.findViewById<View>(R.id.linMyProfile) as LinearLayout?
        layoutUserDetails = hView.findViewById<View>(R.id.layoutUserDetails) as LinearLayout?
        txt_username = hView.findViewById<View>(R.id.txt_username) as TextView?
        txt_mobile = hView.findViewById<View>(R.id.txt_mobile) as TextView?
        navigationView!!.setNavigationItemSelectedListener(this)
        // init fills the drawer header from preferences and the database, and resets
        // cardInformation and db, before the first screen is shown.
        init()
        // MyQRCodeFragment is the starting screen; onBackPressed treats it as home, and two
        // presses there ask to exit.
        val fragment = MyQRCodeFragment()
        changeFragment(
            fragment,
            null,
            null, "qrFrag"
        )
        try {
            // A QR payload passed in the launching intent is forwarded as-is to AddContactActivity
            // under the same key, with code 405, so its result reopens the contacts tab.
            val mobile = intent.getStringExtra("GetQRData")
            val args = Bundle()
            args.putSerializable("GetQRData", mobile)
            if (mobile != null) {
                val intent = Intent(this, AddContactActivity::class.java)
                intent.putExtras(args)
                startActivityForResult(intent, 405)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // The profile photo asks for CAMERA through TedPermission before offering Camera or
        // Gallery. If the permission is denied, nothing happens.
        img_profile_photo!!.setOnClickListener {
            val permissionListener: PermissionListener = object : PermissionListener {
                override fun onPermissionGranted() {
                    openImage()
                }

                override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
                }
            }
            TedPermission.with(applicationContext)
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.CAMERA)
                .check()
        }
        // Handles the toolbar's navigation icon now that the toggle's own indicator is off: an
        // open drawer is closed, a closed drawer is opened from the left.
        toggle.setToolbarNavigationClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (drawer!!.isDrawerOpen(GravityCompat.START)) {
                    drawer!!.closeDrawer(GravityCompat.START)
                } else {
                    drawer!!.openDrawer(Gravity.LEFT)
                }
            }
        })
        // Both header areas behave the same way: close the drawer, open MyProfileActivity, then
        // hide the keyboard. The local args bundle is not passed to the activity.
        linMyProfile!!.setOnClickListener {
            drawer!!.closeDrawer(GravityCompat.START)
            val args = Bundle()
            args.putBoolean("Edit", true)
            val iintent = Intent(this, MyProfileActivity::class.java)
            startActivity(iintent)
            hideSoftKeyboard(this@HomeMainActivity)
        }
        layoutUserDetails!!.setOnClickListener {
            drawer!!.closeDrawer(GravityCompat.START)
            val args = Bundle()
            args.putBoolean("Edit", true)
            val iintent = Intent(this, MyProfileActivity::class.java)
            startActivity(iintent)
            hideSoftKeyboard(this@HomeMainActivity)
        }
    }

    // Same as changeStatusBarColor, but applied to the given activity, with the status bar color
    // taken from zxing_transparent.
    fun setStatusBarGradiant(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            val window = activity.getWindow()
            val background =
                activity.resources.getDrawable(R.drawable.bg_color_home)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = this.let { ContextCompat.getColor(it, R.color.zxing_transparent) }
            window.setBackgroundDrawable(background)
        }
    }


    //Version Info
    private val versionInfo: String?
        private get() {
            // Builds the version label from the package info. For example, code 12 and name "1.2"
            // give R.string.version formatted with "12", two spaces, then R.string.build formatted
            // with "1.2". If the package lookup fails, the code stays -1 and the name stays empty.
            var versionName = ""
            var versionCode = -1
            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                versionName = packageInfo.versionName
                versionCode = packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return resources.getString(R.string.version, versionCode.toString()) + "  " +
                    resources.getString(R.string.build, versionName)
        }

    private val versionCode: String
        private get() {
            // Version code as text, "-1" if the package lookup fails; callingForceUpdateAPI parses
            // it back to an Int to compare with the server's value.
            var versionCode = -1
            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                versionCode = packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionCode.toString()
        }

    // Pops one entry from the platform back stack only when there is one. fragmentmanager must
    // already have been set by changeFragment or callContactsFragment.
    fun goBack() {
        if (fragmentmanager!!.getBackStackEntryCount() > 0) {
            fragmentmanager!!.popBackStack()
        }

    }

    // Sets the title and turns the logo into a way home: a click shows MyQRCodeFragment, restores
    // the scan button, keeps this title and checks the first drawer item. The visible flag is not
    // read.
    fun setToolbar(name: String, visible: Boolean) {
        textToolBarHeader!!.text = name
        toolbar_logo!!.visibility = View.VISIBLE
        toolbar_logo!!.setOnClickListener {
            var fragment = MyQRCodeFragment()
            changeFragment(
                fragment,
                null,
                null, "qrFrag"
            )
            hideSaveFab()
            setToolbar(name)

            val menuItem = navigationView!!.menu
            menuItem.getItem(0).setChecked(true)

        }
    }

    // Shows or hides the export icon. The click listener is attached in both cases and runs
    // exportContactToCRM.
    fun setToolBarExportMenu(visible: Boolean) {
        if (visible) {
            toolbar_export!!.visibility = View.VISIBLE
        } else {
            toolbar_export!!.visibility = View.GONE
        }
        toolbar_export!!.setOnClickListener { exportContactToCRM() }
    }

    // Swaps the bottom action back from save to scan; onNavigationItemSelected and the 405 result
    // both call this.
    private fun hideSaveFab() {
        fab_save!!.setVisibility(View.GONE)
        fab_scan!!.setVisibility(View.VISIBLE)
    }

    // Three levels: an open drawer is closed first; a page marked open through FagmentPageOpen
    // gets the default back behavior; otherwise any screen other than MyQRCodeFragment goes back
    // to the QR screen, and the QR screen itself goes through the double-press exit check.
    override fun onBackPressed() {
        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            if(FagmentPageOpen.isFragmentOpen)
                super.onBackPressed()
            else {
                val f = supportFragmentManager.findFragmentById(R.id.framelayout_home)
                if (f is MyQRCodeFragment) {
                    onTwiceClick()
                }else{
                    val fragment = MyQRCodeFragment()
                    changeFragment(fragment, null, null, "qrFrag")
                    setToolbar("My Contact Card")
                }
            }
        }
    }
    // First call: sets the flag, shows a toast and clears the flag after 2000 ms. A second call
    // inside that window shows the exit dialog, where Yes finishes the activity and No only
    // dismisses.
    fun onTwiceClick() {
        if (doubleBackToExitPressedOnce) {
            val alertDialog =
                androidx.appcompat.app
                    .AlertDialog.Builder(this).create()
            alertDialog.setTitle("Alert")
            alertDialog.setMessage("Are you sure want to Exit?")
            // -2 is DialogInterface.BUTTON_NEGATIVE, so this sets the "No" button.
            alertDialog.setButton(
                -2, "No",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
            alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE, "Yes",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    this@HomeMainActivity.finish()
                })
            alertDialog.show()
            return
        }
        doubleBackToExitPressedOnce = true
        Toast.makeText(this, getString(R.string.Please_click_back_again_to_exit), Toast.LENGTH_SHORT).show()
        // Handler() binds to the calling thread's looper, which here is the main thread, so the
        // reset runs on the UI thread two seconds later.
        Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
    }

    // Shows ScanFragment through the platform changeFragment, which first clears the platform back
    // stack, and sets the title with two leading spaces.
    fun ScanContactCard() {
        changeFragment(ScanFragment(), null, null)
        setToolbar("  Scan Contact Card")
    }

    // Each branch shows one destination. Screens open through changeFragment or the support
    // manager, activities open through intents, and export, share and logout run their own flows.
    // Returning true marks the tapped item as selected.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId
        // Runs for every item, so any navigation first brings back the scan button and hides the
        // save button.
        hideSaveFab()
        if (id == R.id.nav_myqr_code) {
            val fragment = MyQRCodeFragment()
            changeFragment(
                fragment,
                null,
                null, "qrFrag"
            )
            setToolbar("My Contact Card")
            visibleAddcontactFab()

        } else if (id == R.id.nav_log) {
            // The contacts screen is the only destination here that makes the document-scan button
            // visible; the other fragment branches hide it.
            fabScanDocument!!.setVisibility(View.VISIBLE)
            val fragment = MyContactsTab()
            supportFragmentManager.beginTransaction()
                    .replace(
                            R.id.framelayout_home,
                            fragment,
                            fragment.javaClass.simpleName
                    )
                    .addToBackStack(fragment.javaClass.simpleName)
                    .commitAllowingStateLoss()

            setToolbar("My Contacts")
        } else if (id == R.id.nav_my_calendar) {
            val intent = Intent(this, RemainderListActivity::class.java)
            startActivity(intent)
        } else if (id == R.id.nav_enterprise_connect) {
            fabScanDocument!!.setVisibility(View.GONE)
            changeFragment(ConnectToCRMFragment(), null, "CRM")
            setToolbar("Enterprise Connect")
        }
        else if (id == R.id.nav_export) {
            exportContactToCRM()
        } else if (id == R.id.nav_share) {
            // Sends a plain-text share through the system chooser. ActivityNotFoundException is
            // caught, so a device with no handler only logs the error.
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Instant Customer Connect with ReachMePlus"
            )
            i.putExtra(
                    Intent.EXTRA_TEXT,"I wanted to share this wonderful app ‘ReachMePlus’ that helps you connect instantly with your customers on WhatsApp. Scan their visiting card and connect instantly on WhatsApp. Download from \nhttp://reachmeplus.example/"
            )
            try {
                startActivity(Intent.createChooser(i, "Share using"))
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
            }
        } else if (id == R.id.nav_app_guide) {
            // After starting the guide, the drawer's first item is selected again through a
            // recursive call, so the home screen is already showing when the guide closes.
            val introIntent = Intent(this@HomeMainActivity, IntroActivity::class.java)
            introIntent.putExtra("app_guide", true)
            startActivity(introIntent)
            val menuItem = navigationView!!.menu
            onNavigationItemSelected(menuItem.getItem(0))
        } else if (id == R.id.nav_privacy_policy) {
            fabScanDocument!!.setVisibility(View.GONE)
            changeFragment(PrivacyPolicy(), null, "PRIVACY")
            setToolbar("Privacy Policy")
        } else if (id == R.id.nav_about_us) {
            fabScanDocument!!.setVisibility(View.GONE)
            changeFragment(AboutUsFragment(), null, "ABOUTUS")
            setToolbar("About Us")
        } else if (id == R.id.nav_setting) {
            fabScanDocument!!.setVisibility(View.GONE)
            changeFragment(SettingFragment(), null, "Settings")
            setToolbar("Settings")
        } else if (id == R.id.nav_logout) {
            fabScanDocument!!.setVisibility(View.GONE)
            sureToLogout()
        }
        // The version row is the one item that leaves the drawer open when tapped.
        if(id != R.id.nav_version_name) {
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            drawer.closeDrawer(GravityCompat.START)
        }
        return true
    }

    // Shows LogoutFragment as a non-cancelable dialog, so it can only close through onNoBtnClick
    // or onYesBtnClick.
    private fun sureToLogout() {
        val fm = supportFragmentManager
        sureToLogoutDialog = LogoutFragment(this)
        sureToLogoutDialog.show(fm, "LOGOUT_FRAGMENT")
        sureToLogoutDialog.isCancelable = false
        isDialogShowing = true
    }

    // Visibility presets called from fragments: this one hides the scan button and the bottom bar,
    // visiblityBottom shows the bar only, and the next ones show the scan, save, document-scan and
    // add-contact buttons in different combinations.
    fun visiblityGone() {
        fab_scan!!.setVisibility(View.GONE)
        layoutBottom!!.setVisibility(View.GONE)

    }

    fun visiblityBottom() {
        layoutBottom!!.setVisibility(View.VISIBLE)
    }
    fun visiblityWhenContactFragmentOpen(){
        layoutBottom!!.setVisibility(View.VISIBLE)
        fab_scan!!.setVisibility(View.VISIBLE)
        fab_save!!.setVisibility(View.VISIBLE)
    }

    fun visiblityWhenCRMOpen(){
        layoutBottom!!.setVisibility(View.VISIBLE)
        fab_scan!!.setVisibility(View.VISIBLE)
        fabScanDocument!!.setVisibility(View.VISIBLE)
        fabAddContact.setVisibility(View.VISIBLE)

    }

    // Prepares and asks for an export. It refreshes the user fields, copies every database contact
    // into a fresh UserContact, and opens the email popup when online. A null contact list sends
    // an empty list, and any exception along the way is printed without feedback to the user.
    private fun exportContactToCRM() {
        try {
            finalexportRequest.clear()
            // getUserQRCodeInfo must run before the popup, because it fills
            // exportRequest.useremail, which the popup uses as the email field's starting text.
            getUserQRCodeInfo()
            contactDetails = db!!.allConactsDetails
            commonContactList.clear()
            if (contactDetails != null) {
                var i = 0
                val size = contactDetails!!.size
                while (i < size) {
                    val `object` = ExportContactReq.UserContact()
                    `object`.city = contactDetails!![i].city
                    // A null email becomes an empty string; the other fields are copied even when
                    // null.
                    if (contactDetails!![i].email != null) `object`.email =
                        contactDetails!![i].email else `object`.email = ""
                    `object`.groupname =
                            contactDetails!![i].columnGroupName
                    `object`.name = contactDetails!![i].name
                    `object`.mobile = contactDetails!![i].mobileNo
                    `object`.designation = contactDetails!![i].designation
                    `object`.organization = contactDetails!![i].organisation
                    `object`.country = contactDetails!![i].country
                    `object`.state = contactDetails!![i].state
                    `object`.pincode = contactDetails!![i].pincode
                    `object`.street = contactDetails!![i].street
                    `object`.email2 = contactDetails!![i].email2
                    `object`.email3 = contactDetails!![i].email3
                    `object`.personalWebsite = contactDetails!![i].personalWebsite
                    `object`.workWebsite = contactDetails!![i].workWebsite
                    `object`.homeCity = contactDetails!![i].homeCity
                    `object`.homeStreet = contactDetails!![i].homeStreet
                    `object`.homeState = contactDetails!![i].homeState
                    `object`.homeCountry = contactDetails!![i].homeCountry
                    `object`.homeZip = contactDetails!![i].homeZip
                    commonContactList.add(`object`)
                    i++
                }
            }
            exportRequest.contacts = commonContactList
            if (MyUtils.isNetworkAvailable(applicationContext)) {
                try {
                    // If the export dialog is already showing, nothing happens, so repeated taps
                    // don't stack popups.
                    if (dialog != null && dialog!!.isShowing) {
                    } else {
                        showPopupForExportContact()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(applicationContext, "Internet not available", Toast.LENGTH_SHORT)
                        .show()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // Shows a one-time tooltip above the document-scan button. Clicking the tooltip dismisses it;
    // the fabScanDocument handler also dismisses it before acting again.
    fun showFirstTimePopup() {
        mTooltip = Tooltip.Builder(fabScanDocument!!, R.style.Tooltip2)
                .setDismissOnClick(true)
                .setGravity(Gravity.TOP)
                .setCancelable(true)
                .setDismissOnClick(true)
                .setBackgroundColor(Color.parseColor("#4da9fa"))
                .setText("Ensure " +
                        "the card is inside the boundary for a perfect scan")
                .show()
        mTooltip!!.setOnClickListener(object : OnClickListener {
            //Set onClick listener
            override fun onClick(tooltip: Tooltip) {
                if (mTooltip!!.isShowing) {
                    mTooltip!!.dismiss()
                }
            }
        })
    }

    // Same tooltip as showFirstTimePopup, kept in its own field so each listener dismisses only
    // its own instance.
    fun showFirstTimePopupForScanner() {
        mTooltipScanner = Tooltip.Builder(fabScanDocument!!, R.style.Tooltip2)
                .setDismissOnClick(true)
                .setGravity(Gravity.TOP)
                .setCancelable(true)
                .setDismissOnClick(true)
                .setBackgroundColor(Color.parseColor("#4da9fa"))
                .setText("Ensure " +
                        "the card is inside the boundary for a perfect scan")
                .show()
        mTooltipScanner!!.setOnClickListener(object : OnClickListener {
            //Set onClick listener
            override fun onClick(tooltip: Tooltip) {
                if (mTooltipScanner!!.isShowing) {
                    mTooltipScanner!!.dismiss()
                }
            }
        })
    }

    // Opens MyContactsTab with the given arguments on the support manager. It also records the
    // platform manager in fragmentmanager, so goBack has a manager after this call.
    fun callContactsFragment(args: Bundle) {
        val fragment = MyContactsTab()
        fragment.arguments = args
        fragmentmanager = fragmentManager
        supportFragmentManager.beginTransaction()
                .replace(
                        R.id.framelayout_home,
                        fragment,
                        fragment.javaClass.simpleName
                )
                .addToBackStack(fragment.javaClass.simpleName)
                .commitAllowingStateLoss()
        setToolbar("My Contacts")
    }

    // Platform-fragment navigation: the keyboard is hidden, the fragment replaces framelayout_home
    // and is added under backStack, and the bundle, which may be null, becomes its arguments.
    fun changeFragment(fragment: android.app.Fragment, bundle: Bundle?, backStack: String?) {
        hideSoftKeyboard(this)
        fragmentmanager = fragmentManager
        fragmentTransaction = fragmentmanager!!.beginTransaction()
        fragmentTransaction!!.replace(R.id.framelayout_home, fragment)
        fragmentTransaction!!.addToBackStack(backStack)
        fragment.arguments = bundle
        // Popping with a null name and INCLUSIVE removes every existing entry. The pop is queued
        // before the commit, so the new transaction ends up as the only entry on the platform back
        // stack.
        fragmentmanager!!.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentTransaction!!.commit()
    }

    // Starts the system camera only when an app can handle ACTION_IMAGE_CAPTURE and the temp file
    // could be created. Otherwise it returns silently. The camera writes the full image to the
    // FileProvider URI instead of returning a thumbnail.
    fun captureImage() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Both are kept in fields because the result arrives later in onActivityResult,
                // which reads EXIF from the file and the bitmap from the URI.
                fPhotoFile = photoFile
                fileUri =
                        FileProvider.getUriForFile(this, "com.norrolio.reachmePlus.vcard.provider", fPhotoFile)


                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                startActivityForResult(takePictureIntent, REQ_TAKE_PICTURE)
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The name is "JPEG_", the yyyyMMdd_HHmmss timestamp, and "_"; createTempFile then adds a
        // unique number and ".jpg", so two captures in the same second still get different files
        // in the app's own Pictures folder.
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
        )

        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.absolutePath
        return image
    }

    /** Create a file Uri for saving an image  */
    fun getOutputMediaFileUri(type: Int): Uri {
        // Wraps getOutputMediaFile in a file URI; that file only exists for type 1.
        return Uri.fromFile(getOutputMediaFile(type))
    }

    fun visibleAddButton() {
        fabAddContact.setVisibility(View.VISIBLE)
    }

    fun visibilityScanButton() {
        layoutBottom.setVisibility(View.VISIBLE)
        fab_scan!!.setVisibility(View.VISIBLE)
        fabScanDocument!!.setVisibility(View.VISIBLE)
    }

    // Support-fragment navigation: only the fragment is passed on to MyUtils.onAddFragment;
    // bundle, backStack and tag are not used. A null fragment throws at the !!.
    fun changeFragment(fragment: Fragment?, bundle: Bundle?, backStack: String?, tag: String?) {
        MyUtils.onAddFragment(this, fragment!!, R.id.framelayout_home)
        hideSoftKeyboard(this)
    }


    // Bottom bar with save in place of scan, the state used while a scanned card is being
    // reviewed.
    fun hideScanQRAndVisibleSave() {
        layoutBottom!!.setVisibility(View.VISIBLE)
        fab_scan!!.setVisibility(View.GONE)
        fab_save!!.setVisibility(View.VISIBLE)
    }


    // Routes results by request code: profile photo from the camera or gallery, card image from
    // CameraActivity (123), return from AddContactActivity (405), and, in a separate block, a QR
    // image from the gallery. A failure anywhere in the chain is printed by the outer catch, so
    // the screen just stays as it was.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == REQ_TAKE_PICTURE) {
                // On Q and above, the EXIF orientation turns the ImageView rather than the bitmap.
                // For example, ROTATE_90 sets rotation to 90. Any other tag value leaves the
                // previous rotation in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val exif = ExifInterface(fPhotoFile)
                    val orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED
                    )
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            img_profile_photo!!.rotation = 90f
                        }
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            img_profile_photo!!.rotation = 180f
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            img_profile_photo!!.rotation = 270f
                        }
                        ExifInterface.ORIENTATION_NORMAL -> img_profile_photo!!.rotation = 0f
                    }
                }
                // The bitmap is decoded from the capture URI. Only a successful decode saves
                // photoUri, which getUserQRCodeInfo later shows as the drawer avatar.
                val imageMap = MediaStore.Images.Media.getBitmap(contentResolver, fileUri)
                if (imageMap != null) {
                    val qrcodeInfoPreferences =
                            getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
                    val qrcodeInfoEditor = qrcodeInfoPreferences.edit()
                    if (fileUri!!.path != null) {
                        qrcodeInfoEditor.putString("photoUri", fileUri.toString())
                        img_profile_photo!!.setImageBitmap(imageMap)
                    }
                    qrcodeInfoEditor.commit()
                }
            } else if (requestCode == REQ_SOURCE_CHOOSER) {
                // A cancelled pick returns null data, so data!! throws and the outer catch handles
                // it without any change.
                val imageUri = data!!.data
                val imageMap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
                if (imageMap != null) {
                    val qrcodeInfoPreferences = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
                    val qrcodeInfoEditor = qrcodeInfoPreferences.edit()
                    if (imageUri != null) {
                        qrcodeInfoEditor.putString("photoUri", imageUri.toString())
                        img_profile_photo!!.setImageURI(imageUri)
                    }
                    qrcodeInfoEditor.commit()
                }
                // Gallery images are shown through their URI without EXIF handling, so any
                // rotation left from an earlier camera photo is cleared.
                img_profile_photo!!.rotation = 0f
            }
            else if (requestCode == PIC_CROP) {
            } else if (requestCode == 123) {
                // CameraActivity returns either an image URI flagged by SOURCE, or nothing, in
                // which case the picture is taken from the static imageResult set through
                // setImageResultData. The progress bar is shown before the upload, and submitImage
                // hides it on every path.
                if (data != null) {
                    if (data.hasExtra("SOURCE")) {
                        if (data.getStringExtra("IMAGEURI") != null) {
                            myUtils.showProgressbar(this@HomeMainActivity)
                            submitImage(
                                    Uri.parse(
                                            data.getStringExtra("IMAGEURI")
                                    )
                            )
                        }else{
                            Toast.makeText(
                                this@HomeMainActivity,
                                "There was a problem reading the card. Please try again !",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else if (imageResult != null) {
                        myUtils.showProgressbar(this@HomeMainActivity)
                        // toBitmap delivers its result in a callback. The bitmap is cropped with
                        // the crop rectangle, saved through BitmapUtils, and the saved URI is
                        // uploaded.
                        imageResult!!.toBitmap { bitmap ->
                            submitImage(
                                bitmapUtils.saveImage(
                                    bitmapUtils.cropBitmapUsingCropRect(
                                        bitmap!!
                                    ), this@HomeMainActivity
                                )
                            )
                        }
                    }else{
                        Toast.makeText(
                            this@HomeMainActivity,
                            "There was a problem reading the card. Please try again !",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } else if (requestCode == 405) {
                Log.e("restart", "restart_MyContactsTab")
                // groupName is read from the result data.
                Log.e("405", "restart: " + data?.getStringExtra("groupName"))
                // Coming back from AddContactActivity always lands on MyContactsTab. The groupName
                // extra, which may be null, is passed on so the tab can open that group.
                visiblityBottom()
                hideSaveFab()
                val bundle = Bundle()
                bundle.putString("groupName", data?.getStringExtra("groupName"))
                val fragment = MyContactsTab()
                fragment.arguments = bundle
                supportFragmentManager.beginTransaction()
                        .replace(
                                R.id.framelayout_home,
                                fragment,
                                fragment.javaClass.simpleName
                        )
                        .addToBackStack(fragment.javaClass.simpleName)
                        .commitAllowingStateLoss()
                setToolbar("My Contacts")
            }


            // Checked after the if/else chain, so a REQ_CHOOSE_QR result is handled here even
            // though none of the branches above matched it.
            try {
                if (requestCode == REQ_CHOOSE_QR) {
                    val selectedImage = data!!.data
                    var qrBitmap: Bitmap? = null
                    try {
                        qrBitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // An image that can't be loaded leaves qrBitmap null, and then nothing is read
                    // and no message appears.
                    if (qrBitmap != null) readQR(qrBitmap)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun onSwtichCardInfoFragment() {
        layoutBottom!!.setVisibility(View.VISIBLE)
        fab_scan!!.setVisibility(View.GONE)
        fabScanDocument!!.setVisibility(View.VISIBLE)
        fab_save!!.setVisibility(View.VISIBLE)

    }

    // Decodes codes from the bitmap with Mobile Vision, with no format restriction. For each code
    // it fills a fresh cardInformation from the parsed contact info and the raw text, then opens
    // AddContactActivity with the data as JSON, or shows "Contact code is not supported" when no
    // name was found. No detections gives the same toast.
    fun readQR(bitmap: Bitmap) {
        cardInformation = CardInformation()
        val frame = Frame.Builder().setBitmap(bitmap).build()
        val detector = BarcodeDetector.Builder(this)
                .build()
        val sparseArray = detector.detect(frame)
        if (sparseArray != null && sparseArray.size() > 0) {
            for (i in 0 until sparseArray.size()) {
                Log.d(
                        "BarCodeValues",
                        "Value: " + sparseArray.valueAt(i).rawValue + "----" + sparseArray.valueAt(
                                i
                        ).displayValue
                )
                try {
                    // Semicolons from structured vCard names are removed; for example "Doe;"
                    // becomes "Doe".
                    if (!TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.name.formattedName)) cardInformation!!.setName(
                            sparseArray.valueAt(i).contactInfo.name.formattedName.replace(
                                    ";",
                                    ""
                            )
                    )
                    // Index 0 is read without a size check, so a code without phone numbers throws
                    // here and the outer catch shows the unsupported-code toast.
                    if (!TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.phones[0].number)) {
                        cardInformation!!.setPhones(sparseArray.valueAt(i).contactInfo.phones[0].number)
                        if (sparseArray.valueAt(i).contactInfo.phones.size > 1) {
                            cardInformation!!.setPhones2(sparseArray.valueAt(i).contactInfo.phones[1].number)
                        }
                    }

                    try {
                        Log.e("qrcode_raw", sparseArray.valueAt(i).rawValue.toString() + "")
                        try {
                            val myString = sparseArray.valueAt(i).rawValue
                            // The raw payload is split into lines so that fields the parsed
                            // contact info does not expose can be taken from fixed positions.
                            val i1: List<String> = listOf(*myString.split("\n".toRegex()).toTypedArray())
                            Log.e("qrcode_raw0", i1.toString() + "")
                            // At least 13 lines are needed to reach index 12. The "NOTE:" prefix
                            // and every backslash are removed so the rest parses as JSON.
                            if (i1.size >= 13) {
                                Log.e("qrcode_raw1", i1[12].toString() + "")
                                val qrString = i1[12].replace("NOTE:", "").replace("\\", "")

                                //  creating new Gson Builder object
                                val gsonObj = GsonBuilder().create()

                                // the NOTE line holds the card id and type as JSON
                                val info = gsonObj.fromJson(
                                        qrString,
                                        vcardNote::class.java
                                )
                                cardInformation!!.id = info.id
                                cardInformation!!.type = info.type
                            }

                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        // Organization and title are taken only when present and non-empty, with
                        // semicolons removed as for the name.
                        if (sparseArray.valueAt(i).contactInfo.organization != null && !TextUtils.isEmpty(
                                        sparseArray.valueAt(i).contactInfo.organization
                                )
                        )
                            cardInformation!!.setOrganisation(
                                    sparseArray.valueAt(i).contactInfo.organization.replace(
                                            ";",
                                            ""
                                    )
                            )
                        if (sparseArray.valueAt(i).contactInfo.title != null && !TextUtils.isEmpty(
                                        sparseArray.valueAt(i).contactInfo.title
                                )
                        )
                            cardInformation!!.setDesignation(
                                    sparseArray.valueAt(i).contactInfo.title.replace(
                                            ";",
                                            ""
                                    )
                            )
                        // Up to two URLs are copied. The second one is read only when the list has
                        // more than one entry and that entry is non-empty.
                        if (sparseArray.valueAt(i).contactInfo.urls.size > 0) {
                            if (!TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.urls[0])) cardInformation!!.setUrl(
                                    sparseArray.valueAt(i).contactInfo.urls[0]
                            )
                            if (sparseArray.valueAt(i).contactInfo.urls.size > 1 && !TextUtils.isEmpty(sparseArray.valueAt(i).contactInfo.urls[1])) cardInformation!!.setUrl2(
                                    sparseArray.valueAt(
                                            i
                                    ).contactInfo.urls[1]
                            )
                        }

                        try {
                            val myString = sparseArray.valueAt(i).rawValue
                            val i1: List<String> = listOf(*myString.split("\n".toRegex()).toTypedArray())
                            val something = "item1.X-ABLabel:iCloud"
                            if(something.indexOf("b") != -1){
                                if (i1[7] != null && !TextUtils.isEmpty(i1[7])) cardInformation!!.setEmail(
                                    i1[7].replace("item1.EMAIL;type=INTERNET;type=pref:","")
                                        .replace("EMAIL;type=internet;type=pref:", "").replace("/n", ""))
                                var address = i1[10].replace("ADR;type=WORK;type=pref:;;","")
                                    .replace("ADR;TYPE=WORK,PREF:;;", "")
                                try {
                                    // The address left after removing the ADR prefix is split on
                                    // ";" into street, city, state, zip and country. For example
                                    // "1 Main St;Springfield;IL;62701;USA" fills all five. A
                                    // shorter list throws at the first missing index, and the
                                    // catch keeps the fields already set.
                                    var addressArr = listOf(*address.split(";".toRegex()).toTypedArray())
                                    if(addressArr.isNotEmpty()) {
                                        if (i1[0] != null && !TextUtils.isEmpty(addressArr[0])) cardInformation!!.setAddresses(addressArr[0].replace("/n",""))
                                        if (i1[1] != null && !TextUtils.isEmpty(addressArr[1])) cardInformation!!.setCity(addressArr[1])
                                        if (i1[2] != null && !TextUtils.isEmpty(addressArr[2])) cardInformation!!.setState(addressArr[2])
                                        if (i1[3] != null && !TextUtils.isEmpty(addressArr[3])) cardInformation!!.setZipCode(addressArr[3])
                                        if (i1[4] != null && !TextUtils.isEmpty(addressArr[4])) cardInformation!!.setCountry(addressArr[4].replace("/n",""))
                                    }
                                }catch(e: java.lang.Exception){
                                    e.printStackTrace()
                                }


                            }else {
                                if (i1[4] != null && !TextUtils.isEmpty(i1[4])) cardInformation!!.setAddresses(i1[4].replace("/n",""))
                                if (i1[8] != null && !TextUtils.isEmpty(i1[8])) cardInformation!!.setCountry(i1[8].replace("END:VCARD","").replace("/n",""))
                                if (i1[7] != null && !TextUtils.isEmpty(i1[7])) cardInformation!!.setZipCode(i1[7])
                                if (i1[6] != null && !TextUtils.isEmpty(i1[6])) cardInformation!!.setState(i1[6])
                                if (i1[5] != null && !TextUtils.isEmpty(i1[5])) cardInformation!!.setCity(i1[5])
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: java.lang.Exception) {
                        e.localizedMessage
                    }

                    // Only a card with a non-empty name moves on. The whole object goes to
                    // AddContactActivity as JSON under GetQRData, and its 405 result reopens the
                    // contacts tab.
                    if (cardInformation!= null &&  !MyUtils.isStringEmpty(cardInformation!!.getName()) && !MyUtils.isStringEmpty(cardInformation!!.getName())) {
                        val args = Bundle()
                        val jsonString = Gson().toJson(cardInformation)
                        args.putSerializable("GetQRData", jsonString)
                        val intent = Intent(this, AddContactActivity::class.java)
                        intent.putExtras(args)
                        startActivityForResult(intent, 405)
                    } else {
                        runOnUiThread {
                            Toast.makeText(
                                this@HomeMainActivity,
                                "Contact code is not supported",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    runOnUiThread {
                        Toast.makeText(
                            this@HomeMainActivity,
                            "Contact code is not supported",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        } else {
            runOnUiThread {
                Toast.makeText(
                        this@HomeMainActivity,
                        "Contact code is not supported",
                        Toast.LENGTH_SHORT
                ).show()
            }
            Log.e("HomeMainActivity", "SparseArray null or empty")
        }
    }

    // Looks up the number with PhoneLookup, which matches numbers in their various formats. It
    // returns true as soon as there is at least one row. The cursor is closed in finally on both
    // return paths.
    fun contactExists(
            context: Context,
            number: String?
    ): Boolean { /// number is the phone number
        val lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number)
        )
        val mPhoneNumberProjection = arrayOf(
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        )
        val cur: Cursor? = context.getContentResolver()
                .query(lookupUri, mPhoneNumberProjection, null, null, null)
        try {
            if (cur!!.moveToFirst()) {
                return true
            }
        } finally {
            if (cur != null) cur.close()
        }
        return false
    }

    // Adds cardInformation to the device as a new contact in a single applyBatch. A null name,
    // phone or email throws at the !! before anything is written, so it shows an exception toast
    // and returns false. On success it also records the name and number in the local database.
    fun updateContact(note: String): Boolean {
        var success = true
        var mobileString = ""
        var mobileString2 = ""
        try {
            mobileString = cardInformation!!.name!!.trim()
            mobileString2 = cardInformation!!.phones!!.trim()
            val email = cardInformation!!.email!!.trim()
            val add = cardInformation!!.addresses
            val org = cardInformation!!.organisation
            val title = cardInformation!!.designation
            val website = cardInformation!!.url
            val email2 = cardInformation!!.email2
            val email3 = cardInformation!!.email3
            val work_contact = cardInformation!!.phones2
            val personal_website = cardInformation!!.url2
            val work_webAddress = cardInformation!!.addresses2
            // Creates a raw contact entry without an account.
            val list: ArrayList<ContentProviderOperation> = java.util.ArrayList()
            // Operation 0 creates a raw contact with null account type and name, which makes it a
            // local contact on the device. Every later insert refers back to index 0 to get that
            // new raw contact id.
            list.add(
                    ContentProviderOperation.newInsert(
                            ContactsContract.RawContacts.CONTENT_URI
                    )
                            .withValue(
                                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                                    null
                            )
                            .withValue(
                                    ContactsContract.RawContacts.ACCOUNT_NAME,
                                    null
                            )
                            .build()
            )

            //name
            if (mobileString != null) {
                // withValueBackReference(…, 0) fills RAW_CONTACT_ID from the result of operation 0
                // when the batch runs. That is why the raw contact insert must stay first in the
                // list.
                list.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                        0
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                        mobileString
                                )
                                .build()
                )
            }
            //mobile no
            if (mobileString2 != null) {
                list.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                        0
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        mobileString2
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.TYPE,
                                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                                )
                                .build()
                )
            }
            //second contact number
            if (work_contact != null) {
                // The second number is stored as a home phone, next to the first one stored as
                // mobile.
                list.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                        0
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        work_contact
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.TYPE,
                                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME
                                )
                                .build()
                )
            }

            //email
            if (email != null) {
                list.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                        0
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.DATA,
                                        email
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.TYPE,
                                        ContactsContract.CommonDataKinds.Email.TYPE_WORK
                                )
                                .build()
                )
            }
            // The three emails are typed work, home and other, in that order.
            if (email2 != null) {
                list.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                        0
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.DATA,
                                        email2
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.TYPE,
                                        ContactsContract.CommonDataKinds.Email.TYPE_HOME
                                )
                                .build()
                )
            }
            if (email3 != null) {
                list.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                        0
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.DATA,
                                        email3
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.TYPE,
                                        ContactsContract.CommonDataKinds.Email.TYPE_OTHER
                                )
                                .build()
                )
            }
            // work_address
            if (add != null) {
                list.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                                        0
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                        add
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
                                )
                                .build()
                )
            }
            // personal_address
            if (work_webAddress != null) {
                list.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValueBackReference(
                                        ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                                        0
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                        work_webAddress
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME
                                )
                                .build()
                )
            }
            //work org && position
            if (org != null && org != ""
                    && title != null && title != ""
            ) list.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                                    0
                            )
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                            )
                            .withValue(
                                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                                    org
                            )
                            .withValue(
                                    ContactsContract.CommonDataKinds.Organization.TYPE,
                                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                            )
                            .withValue(
                                    ContactsContract.CommonDataKinds.Organization.TITLE,
                                    title
                            )
                            .withValue(
                                    ContactsContract.CommonDataKinds.Organization.TYPE,
                                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK
                            ).build()
            )
            //website
            if (website != null && website != "") list.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID,
                                    0
                            )
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                            )
                            .withValue(ContactsContract.CommonDataKinds.Website.URL, website)
                            .build()
            )
            // Websites are added only when non-empty. For example a card with url "a.example" and
            // no url2 gives a single Website row.
            if (personal_website != null && personal_website != "") list.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID,
                                    0
                            )
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                            )
                            .withValue(
                                    ContactsContract.CommonDataKinds.Website.URL,
                                    personal_website
                            )
                            .build()
            )
            // The note row is always added, even when the Skip button passes "". For example a
            // card with only name, phone and email gives five operations: raw contact, name,
            // phone, email and note.
            list.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                                    0
                            )
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                            )
                            .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
                            .build()
            )
            contentResolver.applyBatch(ContactsContract.AUTHORITY, list)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Exception: " + e.message, Toast.LENGTH_SHORT).show()
            success = false
        }
        // The local copy keeps only the name and number, and it is written only after the provider
        // batch succeeded.
        if (success) {
            val contactDetails = ContactDetails()
            contactDetails.name = mobileString
            contactDetails.mobileNo = mobileString2
            db!!.insertContact(contactDetails)
        }
        return success
    }

    // Chooses the save path by phone number. When a contact already exists, MyUtils.showPopup gets
    // three callbacks: merge into it, add a new one, or keep it only in the local database.
    // Otherwise a confirmation leads to the note dialog and updateContact.
    fun addContact() {
        val flag = contactExists(this, cardInformation!!.phones)
        val mApplication = applicationContext as App
        if (flag) {
            MyUtils.showPopup(
                    mApplication,
                    this,
                    cardInformation!!.name,
                    cardInformation!!.phones,
                    View.OnClickListener {

                        // Each save path asks for an optional note. Save passes the typed text and
                        // Skip passes "", and the result then goes to mergeContact or
                        // updateContact.
                        val alertDialogBuilderUserInput = saveDialog()
                        val input = EditText(this@HomeMainActivity)
                        val lp = LinearLayout
                                .LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT
                                )
                        // The margins are in pixels (500 on each side) on the EditText's layout
                        // params.
                        lp.leftMargin = 500
                        lp.rightMargin = 500
                        input.setLayoutParams(lp)
                        input.setLines(4)
                        input.setMaxLines(5)
                        input.setGravity(Gravity.LEFT or Gravity.TOP)
                        alertDialogBuilderUserInput.setView(input)
                        alertDialogBuilderUserInput.setPositiveButton(
                                "Save"
                        ) { _, _ ->
                            if (mergeContact(this@HomeMainActivity, contentResolver, input.text.toString())) {
                                mApplication.appToast("Contact Saved Successfully")
                            }
                        }
                        alertDialogBuilderUserInput.setNegativeButton(
                                "Skip"
                        ) { _, _ ->
                            if (mergeContact(this@HomeMainActivity, contentResolver, "")) {
                                mApplication.appToast("Contact Saved Successfully")
                            }
                        }
                        alertDialogBuilderUserInput.show()
                    },
                    View.OnClickListener {

                        val alertDialogBuilderUserInput = saveDialog()
                        val input = EditText(this@HomeMainActivity)
                        val lp = LinearLayout
                                .LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT
                                )
                        lp.leftMargin = 500
                        lp.rightMargin = 500
                        input.setLayoutParams(lp)
                        input.setLines(4)
                        input.setMaxLines(5)
                        input.setGravity(Gravity.LEFT or Gravity.TOP)
                        alertDialogBuilderUserInput.setView(input)
                        alertDialogBuilderUserInput.setPositiveButton(
                                "Save"
                        ) { _, _ ->
                            if (updateContact(input.text.toString())) {
                                mApplication.appToast("Contact Saved Successfully")
                            }
                        }
                        alertDialogBuilderUserInput.setNegativeButton(
                                "Skip"
                        ) { _, _ ->
                            if (updateContact("")) {
                                mApplication.appToast("Contact Saved Successfully")
                            }
                        }
                        alertDialogBuilderUserInput.show()
                    }
            ) {
                // This callback writes nothing to device contacts. It only stores name, number and
                // email in the app database with id -1, then shows the saved toast.
                val db = DatabaseHelper(applicationContext)
                val contactDetails = ContactDetails()
                contactDetails.id = -1
                contactDetails.name = cardInformation!!.name
                contactDetails.mobileNo = cardInformation!!.phones
                contactDetails.email = cardInformation!!.email
                db.insertContact(contactDetails)
                mApplication.appToast("Contact Saved Successfully")

            }
        } else {
            val alertDialog =
                AlertDialog.Builder(this)
            alertDialog.setTitle("Confirmation Message")
            alertDialog.setMessage("Do you want to Add " + cardInformation!!.name + " in your contact list?")
            alertDialog.setPositiveButton(
                    "Ok"
            ) { dialog, which ->
                dialog.cancel()
                val alertDialogBuilderUserInput = saveDialog()
                val input = EditText(this@HomeMainActivity)
                val lp = LinearLayout
                        .LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        )
                lp.leftMargin = 500
                lp.rightMargin = 500
                input.setLayoutParams(lp)
                input.setLines(4)
                input.setMaxLines(5)
                input.setGravity(Gravity.LEFT or Gravity.TOP)
                alertDialogBuilderUserInput.setView(input)
                alertDialogBuilderUserInput.setPositiveButton(
                        "Save"
                ) { _, _ ->
                    updateContact(input.text.toString())
                }
                alertDialogBuilderUserInput.setNegativeButton(
                        "Skip"
                ) { _, _ ->
                    updateContact("")
                }
                alertDialogBuilderUserInput.show()
            }
            // Cancel goes back to the QR screen instead of just closing the dialog.
            alertDialog.setNegativeButton(
                    "Cancel"
            ) { dialog, which ->
                dialog.cancel()
                try {
                    val fragment = MyQRCodeFragment()
                    changeFragment(
                            fragment,
                            null,
                            null, "qrFrag"
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            alertDialog.show()
        }
    }

    // Writes cardInformation into an existing device contact found by its trimmed phone number.
    // Fields that already have a row are updated through selections on the contact id, and extra
    // numbers, emails, addresses, websites and the note are inserted as new rows under the raw
    // contact id. A null phone or email throws before the try and leaves the method.
    fun mergeContact(
            activity: Activity?,
            contentResolver: ContentResolver,
            note: String?
    ): Boolean {
        val name = cardInformation!!.name
        val number = cardInformation!!.phones!!.trim()
        val email = cardInformation!!.email!!.trim()
        val add = cardInformation!!.addresses
        val org = cardInformation!!.organisation
        val title = cardInformation!!.designation
        val website = cardInformation!!.url

        val email2 = cardInformation!!.email2
        val email3 = cardInformation!!.email3
        val work_contact = cardInformation!!.phones2
        val personal_website = cardInformation!!.url2

        val work_webAddress = cardInformation!!.addresses2
        var success = true
        // Written into the TYPE column of each kind it is used with; its meaning depends on that
        // kind's own type constants.
        val TYPE = 1
        try {
            //organization
            val orgnizationWhereName =
                ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
            // The organization row is selected by raw contact id, while the other selections below
            // use the aggregate contact id. Both ids are looked up from the trimmed phone number.
            // The rows inserted below attach to this raw contact, as the batch inserts none.
            val rawContactID = myUtils.rawContactIdByPhoneNumber(activity!!, number)
            val orgnizationWhereParams = arrayOf(
                    java.lang.String.valueOf(rawContactID),
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
            )
            val completeWherepostaladdress = (ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
                    + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?")
            val postalAddressParmas = arrayOf(
                    myUtils.contactIdByPhoneNumber(activity, number),
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
            )
            //  email
            val emailWhere = (ContactsContract.CommonDataKinds.Email.CONTACT_ID
                    + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?")
            val emailWherePrarmas = arrayOf(
                    myUtils.contactIdByPhoneNumber(activity, number),
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
            )
            //  website

            val websiteWhere = (ContactsContract.CommonDataKinds.Website.CONTACT_ID
                    + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?")
            val websiteWherePrarmas = arrayOf(
                    myUtils.contactIdByPhoneNumber(activity, number),
                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
            )
            //name
            val nameWhere = (ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID
                    + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?")
            val nameWherePrarmas = arrayOf(
                    myUtils.contactIdByPhoneNumber(activity, number),
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
            )
            //  number
            val completeWhere = (ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                    + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?")
            val completeWherePrarmas = arrayOf(
                    myUtils.contactIdByPhoneNumber(activity, number),
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            )
            val operations: java.util.ArrayList<ContentProviderOperation> = java.util.ArrayList()

            // Updates act only on rows that already exist. If the contact has no row of that type,
            // the selection matches nothing and no value is written.
            if (name != "") {
                operations.add(
                        ContentProviderOperation.newUpdate(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withSelection(
                                        nameWhere,
                                        nameWherePrarmas
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                        name
                                )
                                .build()
                )
            }
            if (number != "") {
                operations.add(
                        ContentProviderOperation.newUpdate(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withSelection(
                                        completeWhere,
                                        completeWherePrarmas
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        number
                                )
                                .build()
                )
            }
            // Unlike updateContact, these inserts pass the existing raw contact id as a plain
            // value, because the batch creates no raw contact to refer back to.
            if (work_contact != null) {
                operations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                        rawContactID
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        work_contact
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.TYPE,
                                        TYPE
                                )
                                .build()
                )
            }

            if (email != "") {
                operations.add(
                        ContentProviderOperation.newUpdate(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withSelection(emailWhere, emailWherePrarmas)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.DATA,
                                        email
                                )
                                .build()
                )
            }

            if (email2 != null) {
                operations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                        rawContactID
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.DATA,
                                        email2
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.TYPE,
                                        TYPE
                                )
                                .build()
                )
            }
            if (email3 != null) {
                operations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                        rawContactID
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.DATA,
                                        email3
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Email.TYPE,
                                        ContactsContract.CommonDataKinds.Email.TYPE_OTHER
                                )
                                .build()
                )
            }
            // Organization needs both company and title to be non-empty, the same rule
            // updateContact uses.
            if (org != null && org != "" && title != null && title != "") {
                operations.add(
                        ContentProviderOperation.newUpdate(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withSelection(
                                        orgnizationWhereName,
                                        orgnizationWhereParams
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                                        org
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Organization.TYPE,
                                        TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Organization.TITLE,
                                        title
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Organization.TYPE,
                                        TYPE
                                )
                                .build()
                )
            }
            if (add != null) {
                operations.add(
                        ContentProviderOperation.newUpdate(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withSelection(
                                        completeWherepostaladdress,
                                        postalAddressParmas
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                        add
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.STREET
                                )
                                .build()
                )
            }
            if (work_webAddress != null) {
                operations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                                        rawContactID
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                                        work_webAddress
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                                        TYPE
                                )
                                .build()
                )
            }
            if (website != null && website != "") {
                operations.add(
                        ContentProviderOperation.newUpdate(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withSelection(websiteWhere, websiteWherePrarmas)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Website.URL,
                                        website
                                )
                                .build()
                )
            }
            if (personal_website != null && personal_website != "") {
                operations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI
                        )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID,
                                        rawContactID
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                                )
                                .withValue(
                                        ContactsContract.CommonDataKinds.Website.URL,
                                        personal_website
                                )
                                .build()
                )
            }




            // As in updateContact, a note row is always added, so each merge adds another note
            // row, possibly empty.
            operations.add(
                    ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI
                    )
                            .withValue(
                                    ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                                    rawContactID
                            )
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                            )
                            .withValue(
                                    ContactsContract.CommonDataKinds.Note.NOTE,
                                    note
                            )
                            .build()
            )

            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            success = false
        }
        // Adds a local database row for the merged contact, even though that contact may already
        // be listed there.
        if (success) {
            val contactDetails = ContactDetails()
            contactDetails.name = name
            contactDetails.mobileNo = number
            db!!.insertContact(contactDetails)
        }
        return success
    }

    // Non-cancelable, so the note dialog can only be closed with Save or Skip, which both go on to
    // save.
    private fun saveDialog(): AlertDialog.Builder {
        val alertDialogBuilderUserInput =
                AlertDialog.Builder(
                        this@HomeMainActivity
                )
        alertDialogBuilderUserInput.setTitle("Enter Note")
        alertDialogBuilderUserInput.setCancelable(false)
        return alertDialogBuilderUserInput
    }

    // Builds the export dialog from popup_export_contact with a transparent window. Cancel
    // dismisses it. The export button gets a listener that receives the email field and this
    // activity. The dialog is kept in the dialog field so exportContactToCRM can tell it is
    // already open.
    private fun showPopupForExportContact() {
        val inflater = layoutInflater
        val alertLayout =
                inflater.inflate(R.layout.popup_export_contact, null)
        val alert: AlertDialog.Builder = AlertDialog.Builder(this@HomeMainActivity,R.style.CustomDialog)
        // this is set the view from XML inside AlertDialog
        alert.setView(alertLayout)
        // disallow cancel of AlertDialog on click of back button and outside touch
        alert.setCancelable(false)
        val linExport : LinearLayout = alertLayout.findViewById(R.id.linExport)
        val ivCancel : ImageView = alertLayout.findViewById(R.id.ivCancel)
        val edtEmail : EditText = alertLayout.findViewById(R.id.edtEmail)


        // Starts with the email read from the user's own card; if none was found, it is null and
        // the field shows empty.
        edtEmail.setText(exportRequest.useremail)
        linExport.setOnClickListener(HomeMainActivityShowPopupForExportContact1(edtEmail, this))

        // Safe to use dialog!! here, because the field is assigned below before the dialog is
        // shown and can be clicked.
        ivCancel.setOnClickListener {
            dialog!!.dismiss()
        }


        dialog = alert.create()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog!!.show()
    }

    // Loads the user's own details into the drawer header and exportRequest. Name, phone and photo
    // come from QRCODE_INFO preferences first. If the database holds the user's card, its first
    // vCard then replaces the phone, name and email.
    fun getUserQRCodeInfo(): Unit? {
        val pref = applicationContext.getSharedPreferences(
                "QRCODE_INFO",
                Context.MODE_PRIVATE
        )
        val myName = pref.getString("name", "")
        val myPhone = pref.getString("phone", "")
        val userImage = pref.getString("photoUri", "")
        if (myName != null) {
            txt_username!!.setText(myName)
        }
        if (myPhone != null) {
            txt_mobile!!.setText(myPhone)
            strPhoNo = myPhone
            exportRequest.usermobile = strPhoNo
        }
        // An empty photoUri shows the default user_profile image; otherwise the saved camera or
        // gallery URI is loaded.
        if (userImage!!.isNotEmpty()) {
            img_profile_photo!!.setImageURI(Uri.parse(userImage))
        } else {
            img_profile_photo!!.setImageDrawable(resources.getDrawable(R.drawable.user_profile))
        }
        // With a stored card, the phone comes from the database's mobile field, and the vCard has
        // to parse to at least one card or first() throws.
        val getQRDetails = db!!.myQrDetails
        if (getQRDetails != null && getQRDetails.size != 0) {
            val vcard: VCard =
                    Ezvcard.parse(getQRDetails[0].myQrDetails)
                            .first()
            val oldMobile: String = getQRDetails[0].myQrMobileNo!!
            val subOld: String = oldMobile.substring(0)

            strPhoNo = subOld
            exportRequest.usermobile = strPhoNo
            if (vcard.getStructuredNames().size > 0) {
                // The display name is the given name, a space and the family name. For example
                // given "Ann" and family "Lee" give "Ann Lee", and sender becomes "Ann Lee"
                // followed by a space and the phone.
                strName = vcard.getStructuredNames()[0].given + " " + vcard.getStructuredNames()[0].family
                exportRequest.userName = strName
                txt_username!!.setText(strName)
                exportRequest.sender = strName + " " + strPhoNo
            }
            if (vcard.getEmails().size > 0) {
                val mEmail = vcard.getEmails()[0].value
                if (mEmail != null) {
                    strEmail = mEmail
                    exportRequest.useremail = strEmail
                }
            }
        }
        return Unit
    }


    // Sends the export. It takes the email from the field, appends exportRequest to the body list,
    // shows a non-cancelable progress dialog, and posts through Retrofit. Every outcome dismisses
    // the progress dialog; only a successful response shows a toast.
    fun submitExportContact(edtEmail: EditText) {
        try {
            val retrofit: Retrofit = ApiClient.newClient(this)!!
            val apiInterface = retrofit.create(ApiInterface::class.java)
            exportRequest.useremail = edtEmail.text.toString()
            // The list was cleared in exportContactToCRM, so a single send carries one request,
            // which contains all contacts.
            finalexportRequest.add(exportRequest)
            val progressDialog = ProgressDialog(this@HomeMainActivity)
            progressDialog.setCancelable(false) // set cancelable to false
            progressDialog.setMessage("Please Wait...") // set message
            progressDialog.setCancelable(false)
            progressDialog.show()

            MyUtils.getPref(
                    this@HomeMainActivity,
                    getResources().getString(R.string.sharedpreference_EXPORTAPI),
                    ""
            )
            val call: Call<Void> = apiInterface.exportContacts(finalexportRequest)!!
            call.enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    progressDialog.dismiss()
                    if (response.isSuccessful) {
                        Toast.makeText(
                            this@HomeMainActivity,
                            "Contacts exported successfully",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    progressDialog.dismiss()
                    t.printStackTrace()
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun visibleAddcontactFab() {
        fabAddContact!!.visibility = View.VISIBLE
    }

    fun hideAddcontactFab() {
        fabAddContact!!.visibility = View.GONE
    }

    // Offers Camera or Gallery for the profile photo. Camera goes through captureImage and
    // REQ_TAKE_PICTURE, Gallery picks from MediaStore with REQ_SOURCE_CHOOSER, and
    // onActivityResult handles both.
    fun openImage() {
        try {
            val items = arrayOf<CharSequence>("Camera", "Gallery")
            val builder = AlertDialog.Builder(window.context)
            builder.setTitle("Choose Option")
            builder.setItems(items) { _, which ->
                if (items[which] == "Camera") {
                    captureImage()
                } else if (items[which] == "Gallery") {
                    startActivityForResult(
                        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        REQ_SOURCE_CHOOSER
                    )
                }
            }
            val dialog = builder.create()
            dialog.show()
        } catch (e: java.lang.Exception) {
        }
    }

    // Runs from initViews after the header views exist, since getUserQRCodeInfo writes into them.
    // It also resets cardInformation to an empty object and opens a new DatabaseHelper.
    fun init() {
        getUserQRCodeInfo()
        cardInformation = CardInformation()
        db = DatabaseHelper(this)
    }

    // Sets the title and makes the logo a home shortcut. A click shows MyQRCodeFragment, sets this
    // same title again, which re-attaches the listener, and checks the first drawer item.
    fun setToolbar(name: String) {
        textToolBarHeader!!.text = name
        toolbar_logo!!.visibility = View.VISIBLE
        toolbar_logo!!.setOnClickListener {
            val fragment = MyQRCodeFragment()
            changeFragment(
                    fragment,
                    null,
                    null, "qrFrag"
            )
            setToolbar(name)
            val menuItem = navigationView!!.menu
            menuItem.getItem(0).isChecked = true
        }
    }

    // Title with the logo hidden, and the drawer item at position checked. The position must be a
    // valid menu index or getItem throws.
    fun setToolbar(name: String, position: Int) {
        textToolBarHeader!!.text = name
        toolbar_logo!!.visibility = View.GONE
        val menuItem = navigationView!!.menu
        menuItem.getItem(position).isChecked = true
    }


    // Asks for CAMERA through Dexter. Only when every permission is granted does it show the scan
    // source picker. A rationale request simply continues the request, and onSameThread delivers
    // the callbacks on the calling thread.
    private fun openChooserDialog() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                          showImagePickerOptionsScanQR()
                        }

                        report.isAnyPermissionPermanentlyDenied
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken
                    ) {
                        token.continuePermissionRequest()
                    }
                }).onSameThread()
                .check()
    }

    // Camera opens the in-app ScanFragment; Gallery picks an image for readQR through
    // REQ_CHOOSE_QR.
    private fun showImagePickerOptionsScanQR() {
        ImagePickerActivity.showImagePickerOptionsForScanning(
                this,
                object : ImagePickerActivity.PickerOptionListener {
                    override fun onTakeCameraSelected() {
                        launchCameraIntentQR()
                    }

                    override fun onChooseGallerySelected() {
                        launchGalleryIntentQR()
                    }
                })
    }

    private fun launchGalleryIntentQR() {

            launchGallery()

    }

    private fun launchGallery() {
        try {
            var ourIntent: Intent? = null
            ourIntent = Intent()
            ourIntent.setType("image/*")
            // This picks from MediaStore's external content uri. The result arrives as
            // REQ_CHOOSE_QR and is decoded by readQR.
            startActivityForResult(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQ_CHOOSE_QR
            )
        } catch (e: java.lang.Exception) {
        }
    }


    private fun launchCameraIntentQR() {
        ScanContactCard()
    }

    // Same as setStatusBarGradiant, but with the background_gradient drawable and the platform
    // transparent color.
    protected fun setStatusBarGradiantTest(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            val window = activity.getWindow()
            val background =
                    activity.resources
                        .getDrawable(R.drawable.background_gradient)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor =
                    activity.resources.getColor(android.R.color.transparent)
            window.setBackgroundDrawable(background)
        }
    }

    companion object{
        /**
         * Static, so a PictureResult stored from another screen is still here when the 123 result
         * arrives. submitImage clears it after a successful response.
         */
        var imageResult: PictureResult? = null

        fun setImageResultData(data: PictureResult){
            imageResult = data
        }
        private val REQUEST_IMAGE = 100
        /**
         * Hides the keyboard for the focused view. With no focused view the !! throws and the
         * empty catch turns the call into a no-op.
         */
        fun hideSoftKeyboard(activity: Activity) {
            try {
                val inputMethodManager: InputMethodManager = activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus()!!.getWindowToken(), 0
                )
            } catch (ex: java.lang.Exception) {
            }
        }
        /**
         * Null or empty input gives false; otherwise the whole text must match the platform email
         * pattern.
         */
        fun isValidEmail(target: CharSequence?): Boolean {
            return if (TextUtils.isEmpty(target)) {
                false
            } else {
                Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }

        /**
         * Below API 23, or with a null context, it returns true without checking. Otherwise it
         * returns false at the first permission that is not granted, and true when none are
         * passed.
         */
        fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
            if (Build.VERSION.SDK_INT >= 23 && context != null) {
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
         * Deletes the whole aggregate contact of the first row matching the phone, found through
         * its lookup key. It returns false when nothing matches or an exception occurs, and the
         * cursor is closed in every case.
         */
        fun deleteContact(
                ctx: Context,
                phone: String?
        ): Boolean {
            val contactUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phone)
            )
            val cur: Cursor? = ctx.getContentResolver()
                    .query(contactUri, null, null, null, null)
            try {
                if (cur != null && cur.moveToFirst()) {
                    val lookupKey: String = cur.getString(
                            cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY)
                    )
                    val uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            lookupKey
                    )
                    ctx.getContentResolver().delete(uri, null, null)
                    return true
                }
            } catch (e: java.lang.Exception) {
                println(e.stackTrace)
            } finally {
                cur?.close()
            }
            return false
        }

        /** Create a File for saving an image  */
        private fun getOutputMediaFile(orgBitmap: Int): File? {
            // The folder is named "image1.png" under the public Pictures directory and is created
            // if missing; a failed mkdirs returns null.
            val mediaStorageDir = File(
                    Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ), "image1.png"
            )
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null
                }
            }

            // Create a media file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            var mediaFile: File? = null
            // Only type 1 produces a file, named "IMG_" plus the timestamp plus ".jpg"; any other
            // type returns null.
            if (orgBitmap == 1) {
                mediaFile = File(
                        mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg"
                )
            }
            return mediaFile
        }
    }

    // Asks the server for the current Android version. On HTTP 200, the "android" response header
    // is compared with the local versionCode, and when the local one is lower, a non-cancelable
    // dialog offers to open the app's store listing.
    private fun callingForceUpdateAPI(){
        try {
            val retrofit: Retrofit = ApiClient.newClient(this)!!
            val apiInterface = retrofit.create(ApiInterface::class.java)
            val request = ForceUpdateReq()
            request.mode = ""
            val call: Call<Void> = apiInterface.forceUpdate(request)!!
            call.enqueue(object : Callback<Void> {
                override fun onResponse(
                    call: Call<Void>,
                    response: Response<Void>
                ) {
                    if (response.code() == 200) {
                        val headerList: Headers? = response.headers()
                        if (headerList != null) {
                            hideSoftKeyboard(this@HomeMainActivity)
                            val serverAndroidVersion: String? = headerList.get("android")
                            if (serverAndroidVersion != null && versionCode != null) {
                                val s: String = versionCode
                                // Both sides are parsed as integers. For example local "41" and
                                // header "42" give 41 < 42, so the update dialog appears; equal
                                // values show nothing.
                                if (s.toInt() < serverAndroidVersion.toInt()) {
                                    val builder =
                                        AlertDialog.Builder(this@HomeMainActivity)
                                    builder.setMessage("Please update app to use new features")
                                    builder.setCancelable(false)
                                    builder.setPositiveButton(
                                        "UPDATE"
                                    ) { _, _ ->
                                        try {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=$packageName")
                                                )
                                            )
                                        } catch (e: ActivityNotFoundException) {
                                            e.printStackTrace()
                                        }
                                    }
                                    val dialog = builder.create()
                                    dialog.show()
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // Uploads the scanned image as a multipart "file" part. A null uri, or an image that can't
    // be copied, closes the progress bar and shows the toast, and no request is made.
    private fun submitImage(uriOfImage : Uri?) {
        when {
            uriOfImage != null -> {
                try {
                    val retrofit: Retrofit = ApiClient.newClient(this) !!
                    val apiInterface = retrofit.create<ApiInterface>(ApiInterface::class.java)
                    val filePart = prepareFilePart(
                            "file",
                            uriOfImage
                    )
                    // prepareFilePart returns null when it could not copy the image, and then no
                    // request is sent.
                    if(filePart !=null) {
                        val call: Call<CardInfo> =
                                apiInterface.submitDocuments(filePart)!!
                        call.enqueue(object : Callback<CardInfo> {
                            override fun onResponse(
                                    call: Call<CardInfo>,
                                    response: Response<CardInfo>
                            ) {
                                // The progress bar shown before the upload is hidden on every
                                // response, including error responses.
                                myUtils.hideProgressbar()
                                try {
                                    Log.e("CardInfo", Gson().toJson(response))
                                    if (fileTemp != null && fileTemp!!.exists()) {
                                        fileTemp!!.delete()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // The static camera result is cleared so that the next 123 result
                                // without a URI does not upload it again.
                                imageResult = null
                                val args = Bundle()
                                // The response body goes on as JSON. A null body becomes the text
                                // "null", which AddContactActivity receives under "Get", with
                                // "Scanner" as the source.
                                args.putString("Get", "" + Gson().toJson(response.body()))
                                args.putString("CommingFrom", "Scanner")
                                layoutBottom!!.setVisibility(View.VISIBLE)
                                fab_scan!!.setVisibility(View.GONE)
                                fab_save!!.setVisibility(View.VISIBLE)
                                val intent = Intent(this@HomeMainActivity, AddContactActivity::class.java)
                                intent.putExtras(args)
                                startActivityForResult(intent, 405)
                            }

                            override fun onFailure(call: Call<CardInfo>, t: Throwable) {
                                t.printStackTrace()
                                myUtils.hideProgressbar()
                                // Any non-empty URI shows the retry toast; with Uri.EMPTY only the
                                // progress bar is hidden. The temp copy is deleted in both cases.
                                if (Uri.EMPTY != uriOfImage) {
                                    Toast.makeText(
                                            this@HomeMainActivity,
                                            "There was a problem reading the card. Please try again !",
                                            Toast.LENGTH_LONG
                                    ).show()
                                    myUtils.hideProgressbar()
                                }
                                try {
                                    if (fileTemp != null && fileTemp!!.exists()) {
                                        fileTemp!!.delete()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })
                    }else{
                        myUtils.hideProgressbar()
                        Toast.makeText(
                            this@HomeMainActivity,
                            "There was a problem reading the card. Please try again !",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } catch (e: java.lang.Exception) {
                    myUtils.hideProgressbar()
                    e.printStackTrace()
                }
            }
            else -> {
                myUtils.hideProgressbar()
                Toast.makeText(this,"There was a problem reading the card. Please try again !", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Copies the picked image into a new temp file, kept in fileTemp, and wraps it as a multipart
    // part under partName with the file's name. Up to API 28 the bytes are copied unchanged into
    // public Pictures; later versions decode the image and write it into app-specific storage. Any
    // failure returns null.
    private fun prepareFilePart( partName : String, fileUri : Uri): MultipartBody.Part? {
        var filePart : MultipartBody.Part? = null
        try {
            if(Build.VERSION.SDK_INT <= 28) {
                val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                val myDir = File("$root/QR Contact/Scanned Images")
                // The folder is created if needed, and its mkdirs result is not checked; a folder
                // that can't be created makes FileOutputStream throw into the catch.
                myDir.mkdirs()
                val generator = Random()
                var n = 10000
                // nextInt(10000) gives 0 to 9999. For example 4821 names the file
                // "Image-4821.jpg". An existing file with that name is deleted and then replaced.
                n = generator.nextInt(n)
                val fname = "Image-" + n + ".jpg"
                fileTemp = File(myDir, fname)
                if (fileTemp != null && fileTemp!!.exists()) {
                    fileTemp!!.delete()
                }
                // do-while(false) runs exactly once. The copy moves 1024-byte chunks until read
                // returns 0 or -1; a null stream leaves an empty file.
                do {
                    val inputStream: InputStream? = this.contentResolver.openInputStream(fileUri)
                    val out: OutputStream = FileOutputStream(fileTemp)
                    val buf = ByteArray(1024)
                    var len: Int
                    if (inputStream != null) while (inputStream.read(buf).also { len = it } > 0) {
                        out.write(buf, 0, len)
                    }
                    out.close()
                    inputStream?.close()
                } while (false)

                // create RequestBody instance from file
                val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), fileTemp)
                // MultipartBody.Part is used to send also the actual file name
                filePart = MultipartBody.Part.createFormData(partName, fileTemp!!.name, requestFile)


            }else {
                val generator = Random()
                var n = 10000
                n = generator.nextInt(n)
                // Android 10 and later use the app's own Pictures folder, naming the file with the
                // random number followed by "_selectedImg.jpg".
                fileTemp = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),n.toString() + "_selectedImg.jpg")
                if (fileTemp === null) return null

                // ImageDecoder reads the URI through the content resolver, and the result is
                // written out with convertBitmaptoFile.
                val bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.contentResolver, fileUri))
                convertBitmaptoFile(fileTemp!!, bitmap)
                // create RequestBody instance from file
                val requestFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), fileTemp)
                filePart = MultipartBody.Part.createFormData(partName, fileTemp!!.name, requestFile)
            }
        } catch (e : Exception){
            // On any failure there is no image to send, so no part is returned.
            filePart = null
            e.printStackTrace()
        }

        return filePart
    }

    // Writes the bitmap to destinationFile as PNG, whatever the file's extension. The whole
    // encoded image is held in memory before one write, and IO errors go to the caller.
    @Throws(IOException::class)
    fun convertBitmaptoFile(destinationFile: File, bitmap: Bitmap) {
        //create a file to write bitmap data
        destinationFile.createNewFile()

        val bos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
        val bitmapData = bos.toByteArray()

        val fos = FileOutputStream(destinationFile)
        fos.write(bitmapData)
        fos.flush()
        fos.close()
    }

    // Logout "No": closes the dialog and clears the flag.
    override fun onNoBtnClick() {
        try {
            sureToLogoutDialog.dismiss()
            isDialogShowing = false
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // Logout "Yes": stores "false" under the logged-in preference key, starts
    // NewMobileEntryActivity in a cleared task so back can't return here, then finishes this
    // activity.
    override fun onYesBtnClick() {
        try {
            sureToLogoutDialog.dismiss()
            isDialogShowing = false
            MyUtils.savePref(
                this,
                resources.getString(R.string.sharedpreference_is_user_logged_in),
                "false"
            )
            val i = Intent(this, NewMobileEntryActivity::class.java)
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            finish()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
