/*
 * Asks the user whether to add friends now, using a static layout with Add Friends and Not Now
 * buttons. Each button dismisses the dialog and then reports the choice through Listener.
 */
package com.obrivio.fanblitz.view.ui.addfriend

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.obrivio.fanblitz.R

class EncourageAddFriendsDialog : DialogFragment() {

    var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached when the dialog is created.
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)

        val dialogContents = LayoutInflater
                .from(activity)
                .inflate(R.layout.fragment_encourage_add_friends_dialog, null)

        builder.setView(dialogContents)
                .setPositiveButton(R.string.add_friends) { dialog, _ ->
                    dialog.dismiss()
                    // With no listener set, either button only dismisses the dialog.
                    listener?.onAddFriends()
                }.setNegativeButton(R.string.not_now) { dialog, _ ->
                    dialog.dismiss()
                    listener?.onNotNow()
                }

        // Create the AlertDialog object and return it
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Listener {
        fun onNotNow()
        fun onAddFriends()
    }
}
