/*
 * Shows a flat list for a single friend category: the one whose setter last received a non-null
 * list. An optional footer row is added at the end. section records that category, and
 * getItemCount, getItemViewType and onCreateViewHolder all read it, with item positions used
 * directly as list indices. Binding the footer shows a loading message and calls
 * endOfListListener.onEndOfList().
 */
package com.obrivio.fanblitz.view.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.social.friends.FriendshipState
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.UserModel

class FriendsSectionAdapter(private val context: Context) : FriendListAdapter() {

    /**
     * section stays null until a setter gets a non-null list. getItemCount returns 0 in that
     * state, so RecyclerView never asks getItemViewType for a row while it is null.
     */
    private var section: FriendshipState? = null
    private var requestList: List<UserModel>? = null
    private var friendList: List<UserModel>? = null
    private var suggestedList: List<UserModel>? = null
    private var inviteList: List<InviteUserModel>? = null

    /**
     * This is called directly while a footer row binds, so it must be assigned before the first
     * footer is shown.
     */
    lateinit var endOfListListener: EndOfListListener
    /**
     * When true, adds one footer row after the items. Assigning it does not notify the adapter.
     */
    var showFooter: Boolean = true
    val requests: List<UserModel>?
        get() = requestList
    val friends: List<UserModel>?
        get() = friendList
    val suggested: List<UserModel>?
        get() = suggestedList
    val invites: List<InviteUserModel>?
        get() = inviteList

    /**
     * A null argument is ignored, keeping the previous list and section. Each non-null call
     * switches section, so after two setters the last one is shown, while the other list stays
     * stored.
     */
    override fun setFriends(friends: List<UserModel>?) {
        if (friends != null) {
            friendList = friends
            section = FriendshipState.FRIEND
            notifyDataSetChanged()
        }
    }

    override fun setInvites(invites: List<InviteUserModel>?) {
        if (invites != null) {
            inviteList = invites
            section = FriendshipState.INVITE
            notifyDataSetChanged()
        }
    }

    override fun setSuggestedFriends(suggested: List<UserModel>?) {
        if (suggested != null) {
            suggestedList = suggested
            section = FriendshipState.SUGGESTED
            notifyDataSetChanged()
        }
    }

    override fun setIncomingRequests(requests: List<UserModel>?) {
        if (requests != null) {
            requestList = requests
            section = FriendshipState.REQUEST
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {

        // Example: 3 friends with the footer gives itemCount 4, so position 3 is the footer and
        // positions 0..2 are friends.
        val isLastRow = position == itemCount - 1
        if (showFooter && isLastRow) return VIEW_TYPE_FOOTER

        return when (section) {
            FriendshipState.FRIEND -> VIEW_TYPE_FRIEND
            FriendshipState.REQUEST -> VIEW_TYPE_REQUEST
            FriendshipState.SUGGESTED -> VIEW_TYPE_SUGGESTED
            FriendshipState.INVITE -> VIEW_TYPE_INVITE
            else -> throw RuntimeException("this should not happen")
        }
    }

    override fun getItemCount(): Int {
        // A missing list means nothing is shown, not even the footer
        val count = when (section) {
            // The elvis return exits getItemCount with 0, so a null list also hides the footer.
            FriendshipState.FRIEND -> friends?.size ?: return 0
            FriendshipState.REQUEST -> requests?.size ?: return 0
            FriendshipState.SUGGESTED -> suggested?.size ?: return 0
            FriendshipState.INVITE -> invites?.size ?: return 0
            null -> return 0
        }
        return count + (if (showFooter) 1 else 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = { layout: Int ->
            LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)
        }
        return when (viewType) {
            VIEW_TYPE_FRIEND -> {
                FriendViewHolder(
                    inflate(R.layout.friend_adapter_row)
                )
            }

            VIEW_TYPE_REQUEST -> {
                PendingRequestViewHolder(
                    inflate(R.layout.friend_request_adapter_row)
                )
            }

            VIEW_TYPE_SUGGESTED -> {
                SuggestedFriendViewHolder(
                    inflate(R.layout.suggested_friend_adapter_row)
                )
            }

            VIEW_TYPE_INVITE -> {
                InviteViewHolder(
                    inflate(R.layout.invite_friend_adapter_row)
                )
            }

            // The footer holder stores the current section's item view type rather than
            // VIEW_TYPE_FOOTER, so binding can pick the message. A null section falls back to the
            // friend type.
            VIEW_TYPE_FOOTER -> {
                EmptySectionViewHolder(
                    inflate(R.layout.overview_empty_row),
                    when (section) {
                        FriendshipState.REQUEST -> VIEW_TYPE_REQUEST
                        FriendshipState.SUGGESTED -> VIEW_TYPE_SUGGESTED
                        FriendshipState.INVITE -> VIEW_TYPE_INVITE
                        else -> VIEW_TYPE_FRIEND
                    }
                )
            }

            else -> {
                throw RuntimeException("view type not found")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FriendViewHolder -> {
                // There is no header and the footer is always last, so the position is the list
                // index directly.
                holder.bind(friends!![position])
            }

            is PendingRequestViewHolder -> {
                holder.bind(requests!![position])
            }

            is SuggestedFriendViewHolder -> {
                holder.bind(suggested!![position])
            }

            is InviteViewHolder -> {
                holder.bind(invites!![position])
            }

            is EmptySectionViewHolder -> {
                // Friend and request sections show a loading text, while suggested and invite use
                // R.string.blank.
                val loadingMessage = when (holder.viewType) {
                    VIEW_TYPE_FRIEND -> context.getString(R.string.loading_more_friends)
                    VIEW_TYPE_REQUEST -> context.getString(R.string.loading_more_friend_requests)
                    VIEW_TYPE_SUGGESTED,
                    VIEW_TYPE_INVITE -> context.getString(R.string.blank)

                    else -> throw RuntimeException("missing")
                }

                holder.bind(loadingMessage)
                // This fires every time a footer is bound, including rebinding after scrolling
                // away and back. The listener can therefore be called repeatedly for the same
                // list.
                endOfListListener.onEndOfList()
            }
        }
    }

    companion object {
        /**
         * The footer value must differ from the four section types, because onCreateViewHolder
         * branches on all five.
         */
        private const val VIEW_TYPE_FRIEND = 0
        private const val VIEW_TYPE_REQUEST = 1
        private const val VIEW_TYPE_SUGGESTED = 2
        private const val VIEW_TYPE_INVITE = 3
        private const val VIEW_TYPE_FOOTER = 4
    }

}
