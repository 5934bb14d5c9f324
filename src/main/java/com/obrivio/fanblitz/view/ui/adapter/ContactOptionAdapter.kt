/*
 * Shows one contact's phone numbers or email addresses, chosen by the invite channel, as a
 * tappable list. Tapping a row passes the chosen value, the contact and the channel to the
 * listener. The owner must set the listener before any row is clicked.
 */
package com.obrivio.fanblitz.view.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.social.friends.InviteChannel

import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.vo.Contact

class ContactOptionAdapter(private val contact: Contact, private val type: InviteChannel) :
    RecyclerView.Adapter<ContactOptionAdapter.OptionViewHolder>() {

    lateinit var listener: OnOptionSelectedListener
    /**
     * This list is read again on every access. The !! throws if the list for the chosen channel is
     * null, so the contact must carry that list.
     */
    private val contactValues
        get() = when (type) {
            InviteChannel.SMS -> contact.phone_numbers!!
            InviteChannel.EMAIL -> contact.emails!!
        }

    override fun getItemCount(): Int {
        return contactValues.size
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val value = contactValues[position]
        holder.titleView.text = value
        // The click reports the value captured at bind time, not one looked up again by position
        // when tapped.
        holder.itemView.setOnClickListener {
            listener.onOptionSelected(value, contact, type)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_pick_email_or_phone_number, parent, false)
        return OptionViewHolder(view)
    }

    class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title_textview)
    }

    interface OnOptionSelectedListener {
        fun onOptionSelected(option: String, contact: Contact, type: InviteChannel)
    }
}
