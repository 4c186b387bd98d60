/*
 * Handles the delete button revealed when a contact row is swiped. It asks for confirmation, then
 * deletes the contact from the database and refreshes LogFragment's list.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.AlertDialog
import android.widget.Toast
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.SwipeHelper

class DeleteContactUnderlayListener(

    private var logFragment: LogFragment,

    ) : SwipeHelper.UnderlayButtonClickListener {

    override fun onClick(pos: Int, contactDetails: ContactDetails?) {
        // The dialog cannot be cancelled, so it closes only through Yes or No, and both buttons
        // dismiss it.
        val alertDialogBuilder = AlertDialog.Builder(logFragment.activity)
        alertDialogBuilder.setMessage("Are you sure you want to delete this contact?")
            .setCancelable(false)
            .setPositiveButton(
                "Yes"
            ) { dialog, id ->
                dialog.dismiss()
                // The adapter row at pos is removed only after the database reports success, so
                // the list and the stored data stay in step.
                if (logFragment.databaseHelper!!.deleteContact(contactDetails!!.id)) {
                    logFragment.logListAdapter!!.removeItem(pos)
                    // If no contacts remain, the adapter is reset to the empty result. Otherwise
                    // the current fragment is replaced with a new LogFragment, which rebuilds its
                    // list from the remaining rows.
                    if (logFragment.databaseHelper!!.allConactsDetails.size==0){
                        logFragment.setLogAdapter(logFragment.databaseHelper!!.allConactsDetails)

                    }else{
                        val qrFragment = LogFragment()
                        val fragmentManager = logFragment.fragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        fragmentTransaction.replace(R.id.framelayout_home, qrFragment, "qrFrag")
                        fragmentTransaction.commit()
                    }

                } else {
                    // A failed delete leaves both the adapter and the database unchanged.
                    Toast.makeText(logFragment.activity, "Row not deleted", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("No") { dialog, id -> //  Action for 'NO' Button
                dialog.dismiss()
            }
        //Creating dialog box
        val alert = alertDialogBuilder.create()
        alert.show()
    }
}
