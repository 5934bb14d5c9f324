/*
 * Shows a friend request prompt with a user's name and profile picture, and reports Accept or
 * Ignore through Listener. Details from setUserDetails are kept in fields and pushed into the
 * views if they are already bound. onCreateDialog binds the views later and fills them from those
 * fields. So details appear whether they are set before or after the dialog is built.
 */
package com.obrivio.fanblitz.view.ui.addfriend

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.widget.ProfilePictureImageView

class AddFriendDialog : DialogFragment() {

    private var nameTextView: TextView? = null
    private var profileImageView: ProfilePictureImageView? = null
    private var firstName: String? = null
    private var lastName: String? = null
    private var profilePicture: String? = null
    var listener: Listener? = null

    /**
     * The name view is updated only once it is bound. Before onCreateDialog the value waits in the
     * field until bindNameText reads it.
     */
    private fun setLastName(lastName: String) {
        this.lastName = lastName
        nameTextView?.text = "${this.firstName} ${this.lastName}"
    }

    private fun setProfilePicture(profilePicture: String) {
        this.profilePicture = profilePicture
        profileImageView?.setImage(this.profilePicture)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached to an activity when the dialog is
        // built.
        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)

        val dialogContents = LayoutInflater
                .from(activity)
                .inflate(R.layout.fragment_add_friend_dialog, null)

        // Binding fills the views from details stored by an earlier setUserDetails call; for
        // example, firstName "Ann" and lastName "Lee" show as "Ann Lee".
        bindProfileImage(dialogContents.findViewById(R.id.add_friend_frag_profile_imageview))
        bindNameText(dialogContents.findViewById(R.id.add_friend_frag_name_textview))

        builder.setView(dialogContents)
                .setPositiveButton(R.string.accept) { dialog, _ ->
                    dialog.dismiss()
                    // With no listener set, the button only dismisses the dialog.
                    listener?.onAccept()
                }.setNegativeButton(R.string.ignore) { dialog, _ ->
                    dialog.dismiss()
                    listener?.onIgnore()
                }

        // Create the AlertDialog object and return it
        return builder.create()
    }

    private fun bindProfileImage(profileImageView: ProfilePictureImageView?) {
        this.profileImageView = profileImageView
        this.profileImageView?.setImage(this.profilePicture)
    }

    private fun bindNameText(nameTextView: TextView?) {
        this.nameTextView = nameTextView
        this.nameTextView?.text = "${this.firstName} ${this.lastName}"
    }

    /**
     * firstName must be stored before setLastName runs, because setLastName writes the combined
     * name from both fields.
     */
    fun setUserDetails(firstName: String, lastName: String, profilePicture: String) {
        this.firstName = firstName
        setLastName(lastName)
        setProfilePicture(profilePicture)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Listener {
        fun onIgnore()
        fun onAccept()
    }
}
