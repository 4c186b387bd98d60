package com.norrolio.reachmePlus.vcard.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norrolio.reachmePlus.vcard.R

class LogoutFragment() : DialogFragment() {

    lateinit var activity: Activity

    constructor(activity: Activity) : this() {
        this.activity = activity
    }

    var listener: GetDialogListener? = null
    lateinit var mContext: Context

    interface GetDialogListener {
        fun onYesBtnClick()
        fun onNoBtnClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomDialog)
        // Back press and outside taps cannot close this dialog, so the user must choose Yes or No.
        isCancelable = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The application context is kept so this reference does not hold the activity alive.
        mContext = context.applicationContext
        if (!::activity.isInitialized && context is Activity) activity = context

        try {
            // The listener comes from the constructor's activity, or from the attached activity
            // when the fragment was recreated by the system. If
            // that activity does not implement GetDialogListener, the failed cast is logged and
            // both buttons do nothing.
            listener = activity as GetDialogListener
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_logout, container, false)

        val ivCancel = root.findViewById<TextView>(R.id.tv_no)
        val tvOk = root.findViewById<TextView>(R.id.tv_yes)

        tvOk.setOnClickListener {
            listener?.onYesBtnClick()
        }
        ivCancel.setOnClickListener {
            listener?.onNoBtnClick()
        }
        return root
    }

}
