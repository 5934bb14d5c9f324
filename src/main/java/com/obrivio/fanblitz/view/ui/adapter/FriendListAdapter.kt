/*
 * Base adapter for a sectioned friends list with four kinds of data: friends, incoming requests,
 * suggestions and contact invites. Subclasses receive the data through the abstract setters and
 * map positions to view types, while this class provides the view holders for each row kind. Each
 * holder copies a model into its views and forwards button taps to friendListListener with the
 * model bound to that row. The adapter itself never changes the data on a tap; the listener
 * decides what follows.
 */
package com.obrivio.fanblitz.view.ui.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.view.ui.widget.ProfilePictureImageView

abstract class FriendListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only inside click handlers, so it must be assigned before the user can tap a row, or
     * lateinit access throws.
     */
    lateinit var friendListListener: FriendListListener

    /**
     * The null case is left to the subclass, because the signatures accept null for each section.
     */
    abstract fun setFriends(friends: List<UserModel>?)

    abstract fun setIncomingRequests(requests: List<UserModel>?)

    abstract fun setSuggestedFriends(suggested: List<UserModel>?)

    abstract fun setInvites(invites: List<InviteUserModel>?)

    interface FriendListListener {
        fun onAcceptRequest(user: UserModel)
        fun onDeclineRequest(user: UserModel)
        fun onDeleteFriend(user: UserModel)
        fun onSendFriendRequest(user: UserModel)
        fun onSendEmailInvite(invite: InviteUserModel)
        fun onSendSmsInvite(invite: InviteUserModel)
    }

    /**
     * Declared inner so the holders can reach the enclosing adapter's friendListListener.
     */
    inner class FriendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val profileImage: ProfilePictureImageView = view.findViewById(R.id.profile_picture_imageview)
        private val nameText: TextView = view.findViewById(R.id.friend_name_textview)
        private val deleteButton: ImageButton = view.findViewById(R.id.delete_friend_button)

        fun bind(friend: UserModel) {
            profileImage.setImage(friend.profile_picture)
            nameText.text = friend.getFullName()
            // A new listener is made on each bind and captures the current friend, so a recycled
            // row reports the user it now shows.
            deleteButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    friendListListener.onDeleteFriend(friend)
                }
            })
        }
    }

    inner class PendingRequestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val profileImage: ProfilePictureImageView = view.findViewById(R.id.profile_picture_imageview)
        private val nameText: TextView = view.findViewById(R.id.friend_name_textview)
        /**
         * The same delete button id used by friend rows acts as "decline" here.
         */
        private val deleteButton: ImageButton = view.findViewById(R.id.delete_friend_button)
        private val acceptButton: ImageButton = view.findViewById(R.id.accept_friend_button)

        fun bind(friend: UserModel) {
            profileImage.setImage(friend.profile_picture)
            nameText.text = friend.getFullName()
            deleteButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    friendListListener.onDeclineRequest(friend)
                }
            })
            acceptButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    friendListListener.onAcceptRequest(friend)
                }
            })
        }
    }

    inner class SuggestedFriendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val profileImage: ProfilePictureImageView = view.findViewById(R.id.profile_picture_imageview)
        private val nameText: TextView = view.findViewById(R.id.friend_name_textview)
        private val sendRequestButton: ImageButton = view.findViewById(R.id.send_friend_request_button)

        fun bind(suggestedFriend: UserModel) {
            profileImage.setImage(suggestedFriend.profile_picture)
            nameText.text = suggestedFriend.getFullName()
            sendRequestButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    friendListListener.onSendFriendRequest(suggestedFriend)
                }
            })
        }
    }

    inner class InviteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameText: TextView = view.findViewById(R.id.friend_name_textview)
        private val emailButton: ImageButton = view.findViewById(R.id.send_email_invite_button)
        private val smsButton: ImageButton = view.findViewById(R.id.send_sms_invite_button)

        /**
         * Invite rows show no picture, and each contact channel controls its own button
         * independently.
         */
        fun bind(userToInvite: InviteUserModel) {
            nameText.text = userToInvite.getHumanReadableContactName()
            emailButton.visibility = if (userToInvite.emails.isEmpty()) View.INVISIBLE else View.VISIBLE

            if (!userToInvite.emails.isEmpty()) {
                emailButton.visibility = View.VISIBLE
                emailButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        friendListListener.onSendEmailInvite(userToInvite)
                    }
                })
            } else {
                emailButton.visibility = View.INVISIBLE
                // Drops the listener from an earlier bind, which still referenced the previous
                // contact. INVISIBLE keeps the button's layout space, unlike GONE.
                emailButton.setOnClickListener(null)
            }

            // Works the same way for SMS: a contact with no phone numbers gets a hidden, inert
            // button.
            if (!userToInvite.phone_numbers.isEmpty()) {
                smsButton.visibility = View.VISIBLE
                smsButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        friendListListener.onSendSmsInvite(userToInvite)
                    }
                })
            } else {
                smsButton.visibility = View.INVISIBLE
                smsButton.setOnClickListener(null)
            }
        }
    }

    /**
     * Keeps the view type it was created for, so code holding the holder can tell which section's
     * placeholder it is.
     */
    inner class EmptySectionViewHolder(view: View, val viewType: Int) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.empty_section_view_title)
        private val ctaButton: Button = view.findViewById(R.id.empty_section_cta_button)

        /**
         * The call-to-action appears only when both text and listener are given. For example,
         * bind("No friends") leaves it GONE, collapsing its space.
         */
        fun bind(text: String, ctaText: String? = null, listener: View.OnClickListener? = null) {
            titleView.text = text
            if (ctaText != null && listener != null) {
                ctaButton.visibility = View.VISIBLE
                ctaButton.text = ctaText
                ctaButton.setOnClickListener(listener)
            } else {
                ctaButton.visibility = View.GONE
            }
        }
    }
}
