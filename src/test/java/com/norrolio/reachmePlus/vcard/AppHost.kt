package com.norrolio.reachmePlus.vcard

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.content.ContentResolver
import android.graphics.ImageDecoder
import android.net.Uri
import android.provider.MediaStore
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Activities.NewMobileEntryActivity
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import com.norrolio.stubs.providers.CalendarStandIn
import com.norrolio.stubs.providers.ContactsStandIn
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.time.Duration

/**
 * The app in its host: the phone's contacts and calendar providers registered, the app's
 * permissions granted as a person would grant them, and screens started the way Android starts them.
 * The replacement servers must be running (stubs/server/start); surefire points the app at them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppHost {
    val app get() = RuntimeEnvironment.getApplication()

    companion object {
        // Retrofit hands its replies to the main thread only on a VM that names itself Android's.
        init { System.setProperty("java.vm.name", "Dalvik") }
    }

    @Before
    fun host() {
        ContactsStandIn.register()
        CalendarStandIn.register()
        // What the device and the manifest's startup provider give every app.
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e31")
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    fun grantPermissions() {
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup()

    /** Starts what [from] asked Android to start, as Android would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val next = waitFor { shadowOf(from).nextStartedActivity }
        check(next.component?.className == type.name) { "started ${next.component?.className}, not ${type.name}" }
        return start(type, next).get()
    }

    fun signIn(screen: NewMobileEntryActivity, email: String, password: String) {
        screen.findViewById<EditText>(R.id.edt_email).setText(email)
        screen.findViewById<EditText>(R.id.edt_password).setText(password)
        screen.findViewById<View>(R.id.linSubmit).performClick()
    }

    /** Signs the demo account in through the sign-in screen and waits for the home screen's card. */
    fun signedInHome(): HomeMainActivity {
        grantPermissions()
        val signIn = start(NewMobileEntryActivity::class.java).get()
        signIn(signIn, "demo@reachme.example", "Demo@1234")
        val home = follow(signIn, HomeMainActivity::class.java)
        waitFor { home.findViewById<ImageView>(R.id.img_qr_code)?.drawable }
        return home
    }

    /**
     * Runs [job] against a server of its own: a copy of the replacement servers whose data [change] may alter,
     * keeping its state in the copy's folder (handed to [job]).
     */
    fun withOwnServer(change: (File) -> Unit = {}, job: (File) -> Unit) {
        val dir = Files.createTempDirectory("stub-own").toFile()
        File("stubs/server").copyRecursively(dir, overwrite = true)
        change(File(dir, "data"))
        val port = ServerSocket(0).use { it.localPort }
        val server = ProcessBuilder("python3", File(dir, "server.py").path)
            .apply { environment()["STUB_PORT"] = "$port"; environment()["STUB_STATE"] = dir.path }
            .redirectErrorStream(true).redirectOutput(File(dir, "log")).start()
        val before = System.getProperty("reachme.server")
        try {
            waitFor { runCatching { Socket("127.0.0.1", port).close() }.getOrNull() }
            System.setProperty("reachme.server", "http://127.0.0.1:$port")
            job(dir)
        } finally {
            System.setProperty("reachme.server", before)
            server.destroy()
            dir.deleteRecursively()
        }
    }

    /** Runs the main looper, with time, until [value] gives something: the replies of the servers come on other threads. */
    fun <T> waitFor(seconds: Long = 20, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "nothing came in $seconds s" }
            Thread.sleep(50)
        }
    }

    /** Saves a picture of the screen under target/screens and says where. */
    fun snap(activity: Activity, name: String): File = snap(activity.window.decorView, name)

    fun snap(view: View, name: String): File {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
        return file
    }
}

/** Android's own MediaStore.Images.Media.getBitmap, which decodes the picture (Robolectric's gives a blank 100 x 100 one). */
@Implements(MediaStore.Images.Media::class)
class GalleryPictures {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap =
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, uri)) { decoder, _, _ ->
                decoder.isMutableRequired = true
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
    }
}
