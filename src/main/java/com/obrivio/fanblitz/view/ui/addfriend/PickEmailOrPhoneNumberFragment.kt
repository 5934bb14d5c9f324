/*
 * Shows a bottom sheet for one contact that lets the user pick a phone number or an email address,
 * depending on the invite channel, and hands the tapped value back to the host. newInstance packs
 * the Contact and InviteChannel into the arguments bundle, and the two getters read them back, so
 * the fragment has to be built through newInstance. onAttach finds the PickListener, and
 * onViewCreated sets the title and builds a ContactOptionAdapter. The adapter's selection callback
 * is then sent to the listener method that matches the channel.
 */
package com.obrivio.fanblitz.view.ui.addfriend

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrivio.fanblitz.R
import app.social.friends.InviteChannel
import com.obrivio.fanblitz.service.vo.Contact
import com.obrivio.fanblitz.view.ui.adapter.ContactOptionAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PickEmailOrPhoneNumberFragment : BottomSheetDialogFragment() {

    /**
     * Assigned in onAttach from the host, or set directly by a caller; reading it before any
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var listener: PickListener

    interface PickListener {
        fun onPhoneNumberPicked(item: String, contact: Contact)
        fun onEmailPicked(item: String, contact: Contact)
    }

    /**
     * Both !! assertions make a missing arguments bundle or contact entry throw
     * NullPointerException instead of yielding null; newInstance always puts both entries.
     */
    private fun getContact() = arguments!!.getParcelable<Contact>(CONTACT_KEY)!!

    /**
     * The cast throws if the entry is missing, because a null value cannot be cast to the non-null
     * InviteChannel type.
     */
    private fun getInviteType() = arguments!!.getSerializable(INVITE_TYPE_KEY) as InviteChannel

    override fun onAttach(context: Context) {
        // The host activity or, failing that, the parent fragment receives the picked value
        val parentListener = activity as? PickListener ?: parentFragment as? PickListener
        // When neither the activity nor the parent fragment implements PickListener, the field
        // keeps whatever value a caller already set.
        if (parentListener != null) {
            listener = parentListener
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pick_email_or_phone_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.pick_title_textview).apply {
            // Because this when is an expression, a new InviteChannel value will not
            // compile until it has a branch here.
            text = when(getInviteType()) {
                InviteChannel.SMS -> getString(R.string.pick_phone_number_title)
                InviteChannel.EMAIL -> getString(R.string.pick_email_address_title)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.pick_recyclerview).apply {
            layoutManager = LinearLayoutManager(activity!!)
            // The adapter gets the same channel that chose the title, and it hands that channel
            // back with every selection.
            val adapter = ContactOptionAdapter(getContact(), getInviteType())
            adapter.listener = object: ContactOptionAdapter.OnOptionSelectedListener {
                override fun onOptionSelected(item: String, contact: Contact, type: InviteChannel) {
                    // For example, a tap reported with EMAIL calls onEmailPicked with the raw item
                    // string and the contact, and SMS calls onPhoneNumberPicked; this class never
                    // dismisses the sheet after a pick.
                    when(type) {
                        InviteChannel.SMS -> listener.onPhoneNumberPicked(item, contact)
                        InviteChannel.EMAIL -> listener.onEmailPicked(item, contact)
                    }
                }
            }
            this.adapter = adapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val CONTACT_KEY = "PickEmailOrPhoneNumberForContactFragment.CONTACT_KEY"
        private const val INVITE_TYPE_KEY = "PickEmailOrPhoneNumberForContactFragment.INVITE_TYPE_KEY"

        /**
         * Contact goes into the bundle as a Parcelable and InviteChannel as a Serializable,
         * matching the getters that read them back.
         */
        fun newInstance(contact: Contact, type: InviteChannel): PickEmailOrPhoneNumberFragment {

            val fragment = PickEmailOrPhoneNumberFragment()
            val args = Bundle()
            args.putParcelable(CONTACT_KEY, contact)
            args.putSerializable(INVITE_TYPE_KEY, type)
            fragment.arguments = args
            return fragment
        }
    }
}
