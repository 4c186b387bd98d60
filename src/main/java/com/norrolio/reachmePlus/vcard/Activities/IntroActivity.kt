package com.norrolio.reachmePlus.vcard.Activities

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.norrolio.reachmePlus.vcard.R

/**
 * The app guide the drawer opens: one page about the app, closed by its button or by back.
 */
class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        val btnDone = findViewById<Button>(R.id.btn_intro_done)
        btnDone.setOnClickListener { finish() }
    }
}
