/*
 * Shows the signed-in user's friends overview in a swipe-to-refresh list whose
 * FriendsOverviewAdapter holds sections for friends, incoming requests, suggested friends and
 * contact invites. The calls run in this order: onAttach finds the host listener, onCreate injects
 * dependencies and fetches the two view models, and setUpViews builds the adapter and subscribes
 * each section to its view model stream through setFriendsList. Row actions go back to the view
 * models or to inherited helpers. Refreshes reload friends and requests. Results of the share and
 * add-phone activities come back through onActivityResult, which can rebuild the contact-based
 * sections.
 */
package com.obrivio.fanblitz.view.ui.friends

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.remoteconfig.RemoteConfig
import app.userdata.ContactSource
import app.social.friends.FriendshipState
import app.analytics.logging.Logger
import app.share.FriendCodeShareCallback
import app.share.getShowShareFriendCodeFragment
import app.friends.viewmodel.FriendsViewModel
import app.friends.viewmodel.SuggestedFriendsViewModel
import com.facebook.CallbackManager
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.view.ui.LifecycleCompositeDisposable
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.activity.AddPhoneNumberToAccountActivity
import com.obrivio.fanblitz.view.ui.adapter.FriendListAdapter
import com.obrivio.fanblitz.view.ui.adapter.FriendsOverviewAdapter
import com.obrivio.fanblitz.view.ui.plusAssign
import javax.inject.Inject

/**
 * A [BaseFriendListFragment] where users can access their friends and friend information from
 */
class FriendsOverviewFragment : BaseFriendListFragment() {

    /**
     * Set only in onAttach, and only when the activity or parent fragment implements
     * OverviewListener; otherwise notifyListener throws UninitializedPropertyAccessException.
     */
    lateinit var listener: OverviewListener

    /**
     * Implemented by the host so it can open a full list when the user picks "view more" on one
     * section.
     */
    interface OverviewListener {
        fun onFriendTypeSelected(friendType: FriendshipState)
    }

    @Inject
    lateinit var logger: Logger

    @Inject
    lateinit var contactsManager: ContactSource

    @Inject
    lateinit var remoteConfig: RemoteConfig

    private lateinit var friendsListViewModel: FriendsViewModel
    private lateinit var suggestedFriendsViewModel: SuggestedFriendsViewModel

    /**
     * Subscriptions are added with the += operator and are tied to this fragment's lifecycle, so
     * callers never dispose them by hand.
     */
    private val disposables: LifecycleCompositeDisposable = LifecycleCompositeDisposable.from(this)

    /**
     * The share callback uses this same manager, and onActivityResult feeds it every result so the
     * share flow can complete.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * True when no phone number is added or contacts permission is not granted. Suggested friends
     * and contact invites need both.
     */
    private val isContactsAccessMissing: Boolean
        get() = !(userManager.isPhoneNumberAdded && contactsManager.hasContactsPermission())

    /**
     * Does nothing while contact access is missing, so the suggested and invite sections stay as
     * the adapter last had them. onActivityResult calls this again after a phone number is added.
     */
    private fun loadSuggestedFriends() {
        if (isContactsAccessMissing) return

        // Loading clears the section to an empty list. On success the list is passed on as is,
        // or an empty list when suggestedFriends is null, as the friends observers below fall back to an
        // empty list.
        disposables += suggestedFriendsViewModel
            .observeSuggestedFriends(true)
            .subscribe { fetchResource ->
                fetchResource.onNoData { _, _ ->
                    setFriendsList(suggestedFriends = listOf())
                }
                // The payload's suggestedFriendRequests feeds the suggested section, and a null
                // payload becomes an empty list.
                fetchResource.onData { suggestedFriends, _, _, _, _ ->
                    setFriendsList(suggestedFriends = suggestedFriends?.suggestedFriendRequests ?: listOf())
                }
            }

        // A second stream fills the invite section. Here the payload's invite field is passed as
        // it is, so a null payload gives null rather than an empty list.
        disposables += suggestedFriendsViewModel
            .observeInviteUsers(true)
            .subscribe { fetchResource ->
                fetchResource.onNoData { _, _ ->
                    setFriendsList(invites = listOf())
                }
                fetchResource.onData { suggestedFriends, _, _, _, _ ->
                    setFriendsList(invites = suggestedFriends?.invite)
                }
            }
    }

    /**
     * Reads the invite code from the friends view model and shows a share dialog built around the
     * callback below.
     */
    private fun showShareDialog() {
        val friendCode = friendsListViewModel.inviteCode
        val shareFriendCodeCallback = object : FriendCodeShareCallback {
            override fun launchIntent(intent: Intent) {
                // The share request code routes the result to onActivityResult, which shows a
                // success toast on RESULT_OK.
                startActivityForResult(intent, REQUEST_CODE_SHARE_FRIEND_CODE)
            }

            // This is a getter, so the user's first name is formatted into the title resource at
            // each read rather than once.
            override val appName: String get() {
                return String.format(
                    getString(R.string.invite_friend_share_link_title),
                    userManager.firstName
                )
            }

            override val shareMessage: String get() {
                return String.format(
                    getString(R.string.invite_friend_share_link_description),
                    userManager.firstName
                )
            }

            // Exposes the fragment's own manager so the share flow and onActivityResult use one
            // instance.
            override val callbackManager: CallbackManager get() {
                return this@FriendsOverviewFragment.callbackManager
            }
        }
        // activity!! throws if the fragment is detached. The dialog is shown as a child fragment
        // under a fixed tag.
        activity!!.getShowShareFriendCodeFragment(
            friendCode,
            shareFriendCodeCallback,
            logger
        ).show(childFragmentManager, SHARE_FRIEND_CODE_FRAGMENT_TAG)
    }

    /**
     * Only friends and requests are refreshed; suggested friends and invites are not. This
     * subscription only stops the swipe spinner on each emission and does not pass any data to
     * setFriendsList.
     */
    private fun reloadFriends() {
        disposables += friendsListViewModel.refreshFriendsAndRequests(true).subscribe {
            requireView().findViewById<SwipeRefreshLayout>(R.id.frag_friends_overview_recyclerview_swiperefresh)!!.isRefreshing =
                false
        }
    }

    /**
     * Looked up on each read with requireView, so it throws IllegalStateException before
     * onCreateView or after the view is destroyed.
     */
    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.frag_friends_overview_recyclerview)!!

    override val rootView: View
        get() = requireView().findViewById<LinearLayout>(R.id.frag_friends_overview_root)!!

    // Subscriptions are disposed with the fragment's lifecycle, so nothing else is held.
    override fun releaseResources() {}

    private fun notifyListener(friendType: FriendshipState) {
        listener.onFriendTypeSelected(friendType)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_friends_overview_list, parent, false)
    }

    /**
     * super.setUpViews runs first, then the adapter is built and the section subscriptions are
     * made.
     */
    override fun setUpViews() {
        super.setUpViews()

        requireView().findViewById<RecyclerView>(R.id.frag_friends_overview_recyclerview)!!.also {
            it.layoutManager = LinearLayoutManager(activity)

            // isContactsAccessMissing is read when the adapter is built and after a number is added.
            it.adapter =
                FriendsOverviewAdapter(activity!!, remoteConfig, isContactsAccessMissing)
                    .apply {
                        // Invites, accepts, declines and deletes go to inherited helpers, while a
                        // new friend request goes to the suggested-friends view model.
                        friendListListener = object : FriendListAdapter.FriendListListener {
                            override fun onSendSmsInvite(user: InviteUserModel) {
                                inviteBySms(user)
                            }

                            override fun onSendEmailInvite(user: InviteUserModel) {
                                inviteByEmail(user)
                            }

                            override fun onSendFriendRequest(suggestedFriend: UserModel) {
                                suggestedFriendsViewModel.addSuggestedFriend(suggestedFriend)
                            }

                            override fun onDeclineRequest(friendRequest: UserModel) {
                                showFriendRequestDeleted(friendRequest)
                            }

                            override fun onAcceptRequest(friendRequest: UserModel) {
                                acceptFriendRequest(friendRequest)
                            }

                            override fun onDeleteFriend(friend: UserModel) {
                                showFriendDeleted(friend)
                            }
                        }

                        // This is the adapter's own listener, separate from this fragment's host
                        // listener field of the same name.
                        listener = object : FriendsOverviewAdapter.OverviewListener {
                            override fun onAddPhoneNumber() {
                                // Uses the add-phone request code so that onActivityResult can
                                // refresh contact access when the activity returns.
                                startActivityForResult(
                                    AddPhoneNumberToAccountActivity.createIntent(activity!!),
                                    REQUEST_CODE_ADD_PHONE_NUMBER
                                )
                            }

                            override fun onViewMore(friendType: FriendshipState) {
                                notifyListener(friendType)
                            }

                            override fun onShareFriendCode() {
                                showShareDialog()
                            }

                        }
                    }
        }

        // Each observer passes only its own named section to setFriendsList. A no-data state or a
        // null cache both give an empty list.
        disposables += friendsListViewModel.observeFriends().subscribe { fetchResource ->
            fetchResource.onNoData { _, _ ->
                setFriendsList(
                    friends = listOf()
                )
            }
            fetchResource.onData { cache, _, _, _, _ ->
                setFriendsList(friends = cache?.friends ?: listOf())
            }
        }

        disposables += friendsListViewModel.observeFriendRequests().subscribe { fetchResource ->
            fetchResource.onNoData { _, _ ->
                setFriendsList(
                    incomingRequests = listOf()
                )
            }
            // Incoming requests are read from the cache's friends field, the same field name the
            // friends stream uses.
            fetchResource.onData { cache, _, _, _, _ ->
                setFriendsList(incomingRequests = cache?.friends ?: listOf())
            }
        }

        // Starts after the friend streams and is skipped while a phone number or contacts
        // permission is missing.
        loadSuggestedFriends()

        requireView().findViewById<SwipeRefreshLayout>(R.id.frag_friends_overview_recyclerview_swiperefresh)!!.setOnRefreshListener {
            reloadFriends()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            // The spinner is switched on by hand here because only the swipe gesture turns it on
            // by itself; reloadFriends turns it off again.
            R.id.menu_refresh -> {
                requireView().findViewById<SwipeRefreshLayout>(R.id.frag_friends_overview_recyclerview_swiperefresh)!!.isRefreshing =
                    true
                reloadFriends()
                // Returns from the method and marks the menu item as handled.
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity!!.application as MainApplication).component.inject(this)
        // Passing this fragment to ViewModelProviders scopes both view models to this fragment,
        // not to its activity.
        friendsListViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(FriendsViewModel::class.java)
        suggestedFriendsViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(SuggestedFriendsViewModel::class.java)

        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true)
    }

    /**
     * The activity is tried before the parent fragment. If neither implements OverviewListener,
     * the listener stays unset.
     */
    override fun onAttach(context: Context) {
        (activity as? OverviewListener ?: parentFragment as? OverviewListener)?.also {
            listener = it
        }
        super.onAttach(context)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_friends_overview, menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Facebook manager before the request-code check, including
        // results this fragment does not handle.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_SHARE_FRIEND_CODE -> if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(
                    activity,
                    R.string.success_sms_email_add_friend_share,
                    Toast.LENGTH_LONG
                ).show()
            }
            REQUEST_CODE_ADD_PHONE_NUMBER -> if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(
                    activity,
                    R.string.success_added_phone_number,
                    Toast.LENGTH_LONG
                ).show()
                // The suggested and invite lists are reloaded because access may have changed.
                // This adds new subscriptions alongside any made in setUpViews. The adapter's
                // isContactsAccessMissing flag is updated first.
                (friendListAdapter as FriendsOverviewAdapter).apply {
                    // The adapter gets the newly computed value and a full redraw, so the
                    // add-phone prompt can change without a new adapter.
                    isContactsAccessMissing = this@FriendsOverviewFragment.isContactsAccessMissing
                    notifyDataSetChanged()
                }
                loadSuggestedFriends()
            }
        }
    }

    companion object {
        /**
         * The two request codes only need to differ so that onActivityResult can tell the share
         * result from the add-phone result.
         */
        private const val REQUEST_CODE_ADD_PHONE_NUMBER = 1
        private const val REQUEST_CODE_SHARE_FRIEND_CODE = 0
        private const val SHARE_FRIEND_CODE_FRAGMENT_TAG = "FriendsOverviewListFragment.SHARE_FRIEND_CODE_FRAGMENT_TAG"

        /**
         * Returns a fragment with an empty arguments Bundle; no arguments are read in this class.
         */
        fun newInstance(): FriendsOverviewFragment {
            return FriendsOverviewFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
