/*
 * Lays out one RecyclerView list with four friend sections (incoming requests, friends, suggested,
 * invites) followed by a single share-code row. Each section's row count is recomputed on demand
 * from its current list: a header, up to MAX_ITEM_COUNT rows, and a view-more row when the list
 * exceeds that limit. The position ranges are chained from these sizes, and getItemViewType,
 * getItemCount and onBindViewHolder all read them. The four setters each replace one list and call
 * notifyDataSetChanged. Clicks on view-more, add-phone-number and share-code buttons are passed to
 * listener.
 */
package com.obrivio.fanblitz.view.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.remoteconfig.RemoteConfig
import app.social.friends.FriendshipState
import app.share.countWithMinimum
import app.share.indexAfterLast
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.UserModel
import kotlin.math.min

/**
 * isContactsAccessMissing collapses the suggested and invite sections to a header plus one
 * call-to-action row. Assigning it does not notify the adapter, so the caller has to refresh the
 * list for the change to show.
 */
class FriendsOverviewAdapter(
    private val context: Context,
    private val remoteConfig: RemoteConfig,
    var isContactsAccessMissing: Boolean,
) :
    FriendListAdapter() {

    /**
     * Backing lists for the four sections, and any of them may be null. The size getters count a
     * null list as one row, and getItemViewType shows a null or empty list as a placeholder row.
     */
    private var requestList: List<UserModel>? = null
    private var friendList: List<UserModel>? = null
    private var suggestedList: List<UserModel>? = null
    private var inviteList: List<InviteUserModel>? = null

    /**
     * This is read only inside click handlers, so it must be assigned before any view-more,
     * add-phone-number or share-code button is clicked. Otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: OverviewListener
    val requests: List<UserModel>?
        get() = requestList
    val friends: List<UserModel>?
        get() = friendList
    val invites: List<InviteUserModel>?
        get() = inviteList
    val suggested: List<UserModel>?
        get() = suggestedList

    private val requestSectionSize: Int
        get() {
            // A null list still counts as one row, so the section keeps a row beneath its header
            // for the placeholder.
            val size = requests?.countWithMinimum(1) ?: 1

            // Example: 8 requests gives min(8, 5) = 5, plus 1 header = 6, and hasMoreThanLimit
            // adds the view-more row for 7. Exactly 5 requests gives 6 rows and no view-more.
            val base = min(size, MAX_ITEM_COUNT) + SECTION_HEADERS
            return if (hasMoreThanLimit(requests)) base + 1 else base
        }

    private val friendSectionSize: Int
        get() {
            // Uses the same cap, header and view-more arithmetic as the request section.
            val size = friends?.countWithMinimum(1) ?: 1
            val base = min(size, MAX_ITEM_COUNT) + SECTION_HEADERS
            return if (hasMoreThanLimit(friends)) base + 1 else base
        }

    private val inviteSectionSize: Int
        get() {
            // With contact access missing this section is always the header plus one call-to-action row,
            // whatever the list holds.
            if (isContactsAccessMissing) return SECTION_HEADERS + SECTION_CTA_ROWS

            val size = invites?.countWithMinimum(1) ?: 1
            val base = min(size, MAX_ITEM_COUNT) + SECTION_HEADERS
            return if (hasMoreThanLimit(invites)) base + 1 else base
        }

    private val suggestedSectionSize: Int
        get() {
            // Behaves like the invite section: with contact access missing the list contents are
            // ignored and the size is fixed at two.
            if (isContactsAccessMissing) return SECTION_HEADERS + SECTION_CTA_ROWS

            val size = suggested?.countWithMinimum(1) ?: 1
            val base = min(size, MAX_ITEM_COUNT) + SECTION_HEADERS
            return if (hasMoreThanLimit(suggested)) base + 1 else base
        }

    /**
     * The comparison is strictly greater, so a list of exactly MAX_ITEM_COUNT items fits without a
     * view-more row. A null list counts as 0 and never has one.
     */
    private fun hasMoreThanLimit(collection: Collection<*>?): Boolean {
        val size = collection?.count() ?: 0
        return size > MAX_ITEM_COUNT
    }

    /**
     * The share-code section is always a single row.
     */
    private val shareCodeSectionSize: Int
        get() = 1

    /**
     * The ranges are chained, each one starting after the one before. Changing one section's size
     * shifts every later section. Example with all lists null and isContactsAccessMissing false:
     * requests 0..1, friends 2..3, suggested 4..5, invites 6..7, share code 8, nine rows in total.
     */
    private val requestsRange
        get() = 0 until requestSectionSize

    /**
     * Every range getter rebuilds the chain from requestsRange on each call. Any list or flag
     * change therefore moves all later ranges at once, with nothing cached.
     */
    private val friendsRange: IntRange
        get() {
            val after = requestsRange.indexAfterLast
            return after until after + friendSectionSize
        }

    private val suggestedRange
        get() = friendsRange.indexAfterLast.let { after ->
            after until after + suggestedSectionSize
        }

    /**
     * Invites come after suggested in the list order, so the invite range starts where the
     * suggested range ends.
     */
    private val inviteRange
        get() = suggestedRange.indexAfterLast.let { after ->
            after until after + inviteSectionSize
        }

    /**
     * The share-code range is last, and its last index determines getItemCount.
     */
    private val shareCodeRange
        get() = inviteRange.indexAfterLast.let { after ->
            after until after + shareCodeSectionSize
        }

    // Converts an adapter position into an index of the section's list, skipping the section header
    private fun sectionIndex(viewType: Int, position: Int): Int {
        // The first item sits one position after the section header. Example: requests null occupy
        // 0..1 and 3 friends occupy 2..5, so position 3 gives 3 - (2 + 1) = 0, the first friend.
        val firstItemPosition = when (viewType) {
            VIEW_TYPE_FRIEND -> friendsRange.first
            VIEW_TYPE_REQUEST -> requestsRange.first
            VIEW_TYPE_SUGGESTED -> suggestedRange.first
            VIEW_TYPE_INVITE -> inviteRange.first
            else -> throw RuntimeException("Forgot a case")
        } + 1
        return position - firstItemPosition
    }

    override fun setIncomingRequests(requests: List<UserModel>?) {
        requestList = requests
        notifyDataSetChanged()
    }

    override fun setFriends(friends: List<UserModel>?) {
        friendList = friends
        notifyDataSetChanged()
    }

    override fun setInvites(invites: List<InviteUserModel>?) {
        inviteList = invites
        notifyDataSetChanged()
    }

    override fun setSuggestedFriends(suggested: List<UserModel>?) {
        suggestedList = suggested
        notifyDataSetChanged()
    }

    /**
     * The range that contains the position picks the section. Inside it, the first row is the
     * header, the last row may be view-more or a placeholder, and the rows between are items or
     * placeholders.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            in requestsRange -> {
                when (position) {
                    requestsRange.first -> OVERVIEW_HEADER_REQUEST
                    // View-more is checked first, so with 8 requests positions 1..5 show the first
                    // five requests and position 6 is the view-more row.
                    requestsRange.last ->
                        when {
                            hasMoreThanLimit(requests) -> VIEW_TYPE_REQUEST_VIEW_MORE
                            requests.isNullOrEmpty() -> VIEW_TYPE_REQUEST_EMPTY
                            else -> VIEW_TYPE_REQUEST
                        }

                    else -> if (requests.isNullOrEmpty()) VIEW_TYPE_REQUEST_EMPTY else VIEW_TYPE_REQUEST
                }
            }

            in friendsRange -> {
                when (position) {
                    friendsRange.first -> OVERVIEW_HEADER_FRIENDS
                    friendsRange.last ->
                        when {
                            hasMoreThanLimit(friends) -> VIEW_TYPE_FRIEND_VIEW_MORE
                            friends.isNullOrEmpty() -> VIEW_TYPE_FRIEND_EMPTY
                            else -> VIEW_TYPE_FRIEND
                        }

                    else -> if (friends.isNullOrEmpty()) VIEW_TYPE_FRIEND_EMPTY else VIEW_TYPE_FRIEND
                }
            }

            in suggestedRange -> {
                when (position) {
                    suggestedRange.first -> OVERVIEW_HEADER_SUGGESTED
                    suggestedRange.last ->
                        when {
                            // This is checked before the list contents because, with contact
                            // access missing, the range holds only the header and the call-to-action row.
                            isContactsAccessMissing -> VIEW_TYPE_SUGGESTED_EMPTY

                            hasMoreThanLimit(suggested) -> VIEW_TYPE_SUGGESTED_VIEW_MORE
                            suggested.isNullOrEmpty() -> VIEW_TYPE_SUGGESTED_EMPTY
                            else -> VIEW_TYPE_SUGGESTED
                        }

                    else -> if (suggested.isNullOrEmpty()) VIEW_TYPE_SUGGESTED_EMPTY else VIEW_TYPE_SUGGESTED
                }
            }

            in inviteRange -> {
                when (position) {
                    inviteRange.first -> OVERVIEW_HEADER_INVITE
                    inviteRange.last ->
                        when {
                            isContactsAccessMissing -> VIEW_TYPE_INVITE_EMPTY

                            hasMoreThanLimit(invites) -> VIEW_TYPE_INVITE_VIEW_MORE

                            invites.isNullOrEmpty() -> VIEW_TYPE_INVITE_EMPTY
                            else -> VIEW_TYPE_INVITE
                        }

                    else -> if (invites.isNullOrEmpty()) VIEW_TYPE_INVITE_EMPTY else VIEW_TYPE_INVITE
                }
            }

            // The row after the last section is the share friend code row
            else -> OVERVIEW_SHARE_CODE

        }
    }

    override fun getItemCount(): Int {
        // Example: all lists null and contact access present give a share-code range of 8..8, so
        // the count is 9.
        return shareCodeRange.last + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates against parent so layout params apply, but without attaching, because
        // RecyclerView attaches holder views itself.
        val inflate = { layout: Int ->
            LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)
        }
        // Every value getItemViewType can return needs a branch here, or creation throws.
        return when (viewType) {

            OVERVIEW_HEADER_REQUEST,
            OVERVIEW_HEADER_FRIENDS,
            OVERVIEW_HEADER_SUGGESTED,
            OVERVIEW_HEADER_INVITE -> {
                // The view type is kept as the holder's section so that binding can choose the
                // header title.
                HeaderHolder(
                    inflate(R.layout.overview_header_row),
                    viewType
                )
            }

            // The holder keeps viewType, and onBindViewHolder uses it to choose the placeholder
            // text and whether a button appears.
            VIEW_TYPE_REQUEST_EMPTY,
            VIEW_TYPE_FRIEND_EMPTY,
            VIEW_TYPE_SUGGESTED_EMPTY,
            VIEW_TYPE_INVITE_EMPTY -> EmptySectionViewHolder(
                inflate(R.layout.overview_empty_row),
                viewType = viewType
            )

            VIEW_TYPE_REQUEST_VIEW_MORE,
            VIEW_TYPE_FRIEND_VIEW_MORE,
            VIEW_TYPE_SUGGESTED_VIEW_MORE,
            VIEW_TYPE_INVITE_VIEW_MORE ->
                ViewMoreHolder(
                    inflate(R.layout.view_more_adapter_row),
                    section = viewType
                )

            OVERVIEW_SHARE_CODE -> ShareCodeHolder(inflate(R.layout.share_friend_code_list_row))

            VIEW_TYPE_REQUEST -> {
                PendingRequestViewHolder(
                    inflate(R.layout.friend_request_adapter_row)
                )
            }

            VIEW_TYPE_FRIEND -> {
                FriendViewHolder(
                    inflate(R.layout.friend_adapter_row)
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

            else -> {
                throw RuntimeException("view type not found")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {

            is HeaderHolder -> {
                val text = when (holder.section) {
                    OVERVIEW_HEADER_FRIENDS -> context.getString(R.string.your_friends_cap)
                    OVERVIEW_HEADER_REQUEST -> context.getString(R.string.friend_requests_cap)
                    OVERVIEW_HEADER_SUGGESTED -> context.getString(R.string.suggested_friends_list_header_text)
                    OVERVIEW_HEADER_INVITE -> context.getString(R.string.invite_friends_list_header_text)
                    else -> throw RuntimeException("missing section")
                }

                holder.titleView.text = text
            }

            is ViewMoreHolder -> {
                // Bound holders are reused, so the click listener is replaced on every bind, and
                // the state is resolved from holder.section at click time.
                holder.button.setOnClickListener {
                    val state = when (holder.section) {
                        VIEW_TYPE_REQUEST_VIEW_MORE -> FriendshipState.REQUEST
                        VIEW_TYPE_FRIEND_VIEW_MORE -> FriendshipState.FRIEND
                        VIEW_TYPE_SUGGESTED_VIEW_MORE -> FriendshipState.SUGGESTED
                        VIEW_TYPE_INVITE_VIEW_MORE -> FriendshipState.INVITE
                        else -> throw RuntimeException("missing section")
                    }
                    listener.onViewMore(state)
                }
            }

            is EmptySectionViewHolder -> {

                // Only the suggested and invite placeholders get the add phone number button, and
                // only with isContactsAccessMissing. Every other placeholder gets a null button
                // text and a null listener.
                val cta =
                    if ((holder.viewType == VIEW_TYPE_SUGGESTED_EMPTY || holder.viewType == VIEW_TYPE_INVITE_EMPTY)
                        && isContactsAccessMissing
                    ) {
                        context.getString(R.string.add_phone_number)
                    } else null
                // This uses the same condition as cta, so the button text and its click handler
                // are always both present or both null.
                val ctaListener =
                    if ((holder.viewType == VIEW_TYPE_SUGGESTED_EMPTY || holder.viewType == VIEW_TYPE_INVITE_EMPTY)
                        && isContactsAccessMissing
                    ) {
                        View.OnClickListener { listener.onAddPhoneNumber() }
                    } else null
                // The friend and request placeholder texts always come from remoteConfig. The
                // suggested and invite texts switch to call-to-action strings with contact
                // access missing.
                val text = when (holder.viewType) {
                    VIEW_TYPE_FRIEND_EMPTY -> remoteConfig.friendsEmptyText
                    VIEW_TYPE_REQUEST_EMPTY -> remoteConfig.friendRequestsEmptyText
                    VIEW_TYPE_SUGGESTED_EMPTY -> {
                        if (isContactsAccessMissing) {
                            context.getString(R.string.suggested_friends_cta_add_phone_number_title)
                        } else remoteConfig.suggestedFriendsEmptyText
                    }

                    VIEW_TYPE_INVITE_EMPTY -> {
                        if (isContactsAccessMissing) {
                            context.getString(R.string.invite_friends_cta_add_phone_number_title)
                        } else remoteConfig.inviteFriendsEmptyText
                    }

                    else -> throw RuntimeException("missing section")
                }
                // Passes the body text, the optional button text and the optional click listener
                // together.
                holder.bind(text, cta, ctaListener)
            }

            is FriendViewHolder -> {
                // Example: with 8 friends the five item positions map to indices 0..4. The
                // view-more row is a ViewMoreHolder, so index 5 is never bound here.
                val userIndex = sectionIndex(VIEW_TYPE_FRIEND, position)
                // The !! relies on getItemViewType returning VIEW_TYPE_FRIEND only when friends is
                // non-null and non-empty. The same holds for the three cases below.
                holder.bind(friends!![userIndex])
            }

            is PendingRequestViewHolder -> {
                val userIndex = sectionIndex(VIEW_TYPE_REQUEST, position)
                holder.bind(requests!![userIndex])
            }

            is SuggestedFriendViewHolder -> {
                val userIndex = sectionIndex(VIEW_TYPE_SUGGESTED, position)
                holder.bind(suggested!![userIndex])
            }

            is InviteViewHolder -> {
                val userIndex = sectionIndex(VIEW_TYPE_INVITE, position)
                holder.bind(invites!![userIndex])
            }

            is ShareCodeHolder -> {
                // Re-set on each bind for the same reason as the view-more button.
                holder.button.setOnClickListener {
                    listener.onShareFriendCode()
                }
            }
        }
    }

    /**
     * The !! fails when the holder is created if the inflated layout has no view_more_button.
     */
    class ViewMoreHolder(view: View, val section: Int) : RecyclerView.ViewHolder(view) {
        val button: androidx.appcompat.widget.AppCompatButton = view.findViewById(R.id.view_more_button)!!
    }

    class HeaderHolder(view: View, val section: Int) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.section_header_title)
    }

    class ShareCodeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val button: androidx.appcompat.widget.AppCompatButton = view.findViewById(R.id.share_friend_code_button)!!
    }

    /**
     * onViewMore receives the FriendshipState of the section whose view-more row was clicked.
     */
    interface OverviewListener {
        fun onViewMore(friendshipState: FriendshipState)
        fun onAddPhoneNumber()
        fun onShareFriendCode()
    }

    /**
     * Every view type constant must be distinct, because onCreateViewHolder and onBindViewHolder
     * branch on these values. Each section has its own header, placeholder, view-more and item
     * type.
     */
    companion object {
        private const val VIEW_TYPE_FRIEND = 5
        private const val VIEW_TYPE_REQUEST = 1
        private const val VIEW_TYPE_SUGGESTED = 9
        private const val VIEW_TYPE_INVITE = 13
        private const val VIEW_TYPE_REQUEST_EMPTY = 2
        private const val VIEW_TYPE_FRIEND_EMPTY = 6
        private const val VIEW_TYPE_SUGGESTED_EMPTY = 10
        private const val VIEW_TYPE_INVITE_EMPTY = 14
        private const val VIEW_TYPE_REQUEST_VIEW_MORE = 3
        private const val VIEW_TYPE_FRIEND_VIEW_MORE = 7
        private const val VIEW_TYPE_SUGGESTED_VIEW_MORE = 11
        private const val VIEW_TYPE_INVITE_VIEW_MORE = 15

        private const val OVERVIEW_HEADER_REQUEST = 0
        private const val OVERVIEW_HEADER_FRIENDS = 4
        private const val OVERVIEW_HEADER_SUGGESTED = 8
        private const val OVERVIEW_HEADER_INVITE = 12

        private const val OVERVIEW_SHARE_CODE = 16

        private const val SECTION_HEADERS = 1
        private const val SECTION_CTA_ROWS = 1
        /**
         * Changing this changes both how many items each section shows and the size at which a
         * view-more row appears.
         */
        private const val MAX_ITEM_COUNT = 5

    }
}
