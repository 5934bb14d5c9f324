/*
 * Presents a bottom sheet of share sources (email, Facebook, Messenger, other) and forwards each
 * tap to Listener. It hides the Facebook and Messenger entries when the listener reports them
 * unavailable. setupDialog inflates the layout and binds the views. It then finds the
 * BottomSheetBehavior on the content's parent, attaches a callback and expands the sheet. Swiping
 * the sheet to hidden dismisses the fragment. The listener must be set before setupDialog for the
 * availability checks to apply, but click handlers read it at tap time.
 */
package com.obrivio.fanblitz.view.ui.addfriend

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.view.ui.MainApplication
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AddFriendShareSheet : BottomSheetDialogFragment() {

    private lateinit var emailTextView: TextView
    private lateinit var facebookTextView: TextView
    private lateinit var messengerTextView: TextView
    private lateinit var otherTextView: TextView

    var listener: Listener? = null

    /**
     * Only the hidden state is acted on. Hiding the sheet by dragging also dismisses the fragment.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(sheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> dismiss()
            }
        }

        override fun onSlide(sheet: View, slideOffset: Float) {
            // Do nothing
        }
    }

    private fun bindViews(view: View) {
        emailTextView = view.findViewById(R.id.add_friend_share_source_email_text)
        facebookTextView = view.findViewById(R.id.add_friend_share_source_facebook)
        messengerTextView = view.findViewById(R.id.add_friend_share_source_facebook_messenger)
        otherTextView = view.findViewById(R.id.add_friend_share_source_other)
        emailTextView.setOnClickListener { listener?.onEmailClick() }
        facebookTextView.setOnClickListener { listener?.onFacebookClick() }
        messengerTextView.setOnClickListener { listener?.onMessengerClick() }
        otherTextView.setOnClickListener { listener?.onOtherClick() }
        // Availability is checked once, during binding. With no listener, both entries stay
        // visible.
        listener?.let {
            if (!it.isMessengerAvailable()) {
                messengerTextView.visibility = View.GONE
            }
            if (!it.isFacebookAvailable()) {
                facebookTextView.visibility = View.GONE
            }
        }
    }

    /**
     * The cast throws unless the activity's application is a MainApplication.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity!!.application as MainApplication).component.inject(this)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.add_friends_share_source_fragment_bottom_sheet, null)
        dialog.setContentView(contentView)
        bindViews(contentView)
        // setContentView must run first so the content has a parent. That parent's
        // CoordinatorLayout params hold the sheet's behavior.
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior != null) {
            val bottomSheetBehavior = behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback)
            // Opens the sheet fully instead of at its peek height.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Listener {
        fun onFacebookClick()
        fun onMessengerClick()
        fun onEmailClick()
        fun isFacebookAvailable(): Boolean
        fun isMessengerAvailable(): Boolean
        fun onOtherClick()
    }
}
