/*
 * Drives the app's start-up flow under Robolectric through the shared AppHost helpers, covering
 * the splash disclosure, sign-in, the home screen, a remembered sign-in and logout. launchToSignIn
 * is the common start for the longer tests: it waits for the disclosure dialog, ticks its
 * agreement box, grants permissions, taps agree and follows the splash activity to the sign-in
 * activity. The tests then sign in with AppHost's signIn and follow whichever activity is started
 * next. They check the shown views, the snackbar, that no activity was started, or the shared
 * preference that records the signed-in state. snap takes named pictures of the screens at chosen
 * steps.
 */
package com.norrolio.reachmePlus.vcard

import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Activities.NewMobileEntryActivity
import com.norrolio.reachmePlus.vcard.Activities.SplashScreenActivity
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.fragments.ProminentDisclosureFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start, as a person goes through it: also the README's way to run the app (pictures in target/screens). */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppHost() {

    /**
     * Returns the sign-in activity reached from a fresh launch; the home-screen and logout tests
     * both begin here.
     */
    fun launchToSignIn(): NewMobileEntryActivity {
        val splash = start(SplashScreenActivity::class.java).get()
        // The disclosure is found by its fragment tag, and the nullable cast lets the block yield
        // null until that fragment has been added.
        val disclosure = waitFor { splash.supportFragmentManager.findFragmentByTag("Prominent Disclosure") as DialogFragment? }
        val dialog = disclosure.requireDialog()
        snap(dialog.window!!.decorView, "01-disclosure")
        // The box is ticked first and agree is clicked after it, in the order a person would use;
        // the rotation test repeats the same order.
        dialog.findViewById<CheckBox>(R.id.chbox_i_agree).isChecked = true
        grantPermissions()
        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        return follow(splash, NewMobileEntryActivity::class.java)
    }

    @Test
    fun startReachesTheHomeScreenWithTheAccountsCard() {
        val signIn = launchToSignIn()
        snap(signIn, "02-sign-in")
        // These credentials are the ones the other tests treat as valid; the wrong-password test
        // keeps the email and only changes the password.
        signIn(signIn, "demo@reachme.example", "Demo@1234")
        val home = follow(signIn, HomeMainActivity::class.java)
        // Waiting for the QR image to get a drawable means home has finished loading the account
        // before the name is read.
        waitFor { home.findViewById<ImageView>(R.id.img_qr_code)?.drawable }
        assertEquals("Demo User", home.findViewById<TextView>(R.id.tv_name).text.toString())
        snap(home, "03-home")
    }

    @Test
    fun aWrongPasswordKeepsTheSignInScreenWithItsMessage() {
        // This test skips the splash screen and starts sign-in directly, so permissions are
        // granted here instead of around the disclosure.
        grantPermissions()
        val signIn = start(NewMobileEntryActivity::class.java).get()
        signIn(signIn, "demo@reachme.example", "wrong")
        // A rejected password shows up in a Material snackbar, which is found by the library's own
        // snackbar text id.
        val message = waitFor { signIn.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        assertEquals("Invalid email or password.", message.text.toString())
        // No next started activity means sign-in stayed where it was and did not open home.
        assertNull(shadowOf(signIn).nextStartedActivity)
    }

    @Test
    fun anEmptyEmailIsRefusedAndOneWithCapitalsAndATrailingSpaceIsNot() {
        grantPermissions()
        val signIn = start(NewMobileEntryActivity::class.java).get()
        // An empty email puts an error on the email field and starts nothing.
        signIn(signIn, "", "Demo@1234")
        assertEquals("Please enter a valid email", signIn.findViewById<EditText>(R.id.edt_email).error.toString())
        assertNull(shadowOf(signIn).nextStartedActivity)
        // The same account typed with capitals and a trailing space still reaches home.
        signIn(signIn, "Demo@Reachme.example ", "Demo@1234")
        assertNotNull(follow(signIn, HomeMainActivity::class.java))
    }

    @Test
    fun theDisclosureStillLeadsOnAfterTheScreenTurns() {
        // recreate() rebuilds the splash activity as a screen turn would, so the dialog is then
        // looked up by fragment type among the restored fragments.
        val splash = start(SplashScreenActivity::class.java).recreate().get()
        val disclosure = waitFor { splash.supportFragmentManager.fragments.filterIsInstance<ProminentDisclosureFragment>().firstOrNull() }
        disclosure.requireDialog().findViewById<CheckBox>(R.id.chbox_i_agree).isChecked = true
        grantPermissions()
        disclosure.requireDialog().findViewById<TextView>(R.id.tv_agree).performClick()
        assertNotNull(follow(splash, NewMobileEntryActivity::class.java))
    }

    @Test
    fun aSecondLaunchWhenSignedInGoesStraightHome() {
        grantPermissions()
        // Storing "true" under the signed-in preference key stands in for an earlier sign-in, so
        // the splash must skip the disclosure and go straight home.
        MyUtils.savePref(app, app.getString(R.string.sharedpreference_is_user_logged_in), "true")
        val splash = start(SplashScreenActivity::class.java).get()
        assertNull(splash.supportFragmentManager.findFragmentByTag("Prominent Disclosure"))
        assertNotNull(follow(splash, HomeMainActivity::class.java))
    }

    @Test
    fun logoutReturnsToSignIn() {
        val signIn = launchToSignIn()
        signIn(signIn, "demo@reachme.example", "Demo@1234")
        val home = follow(signIn, HomeMainActivity::class.java)
        // Logout is triggered by calling the activity's navigation listener directly with the
        // drawer menu's logout item, without opening the drawer.
        home.onNavigationItemSelected(home.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_logout))
        val logout = waitFor { home.supportFragmentManager.findFragmentByTag("LOGOUT_FRAGMENT") as DialogFragment? }
        logout.requireDialog().findViewById<TextView>(R.id.tv_yes).performClick()
        assertNotNull(follow(home, NewMobileEntryActivity::class.java))
        // After logout the preference holds the string "false"; a key that had been removed would
        // come back as the "" default instead.
        assertEquals("false", MyUtils.getPref(app, app.getString(R.string.sharedpreference_is_user_logged_in), ""))
    }
}
