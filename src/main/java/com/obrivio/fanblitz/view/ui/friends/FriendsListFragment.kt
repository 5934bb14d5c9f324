/*
 * Shows one section of a friends screen (friends, incoming requests, suggested friends or invite
 * targets), picked by a FriendshipState that newInstance stores in the fragment arguments.
 * onCreate injects dependencies and obtains the two view models. onStart then attaches a
 * FriendsSectionAdapter whose listeners route row actions to base-class helpers or view models,
 * and subscribes to the one stream that matches the state. Each emission sets the footer flag and
 * hands a list to setFriendsList. The view getters below look views up on every access, so they
 * work only once the view exists and, for the adapter, once onStart has set it.
 */
package com.obrivio.fanblitz.view.ui.friends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.service.vo.FriendsCache
import com.obrivio.fanblitz.service.vo.SuggestedFriends
import com.obrivio.fanblitz.view.ui.LifecycleCompositeDisposable
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.plusAssign
import com.obrivio.fanblitz.view.ui.adapter.FriendListAdapter
import com.obrivio.fanblitz.view.ui.adapter.FriendsSectionAdapter
import com.obrivio.fanblitz.view.ui.adapter.EndOfListListener
import app.friends.viewmodel.FriendsViewModel
import app.friends.viewmodel.SuggestedFriendsViewModel
import app.social.friends.FriendshipState

class FriendsListFragment: BaseFriendListFragment() {

    private lateinit var friendsListViewModel: FriendsViewModel
    private lateinit var suggestedFriendsViewModel: SuggestedFriendsViewModel

    /**
     * Subscriptions are tied to this fragment through LifecycleCompositeDisposable; each run of
     * onStart adds one more subscription to it.
     */
    private val disposables = LifecycleCompositeDisposable.from(this)

    companion object {
        private const val FRIEND_TYPE_TO_SHOW_KEY = "FriendsListFragment.FRIEND_TYPE_TO_SHOW_KEY"

        // The state travels as a Serializable argument, so a fragment recreated by the system
        // still knows which section to show.
        fun newInstance(friendTypeToShow: FriendshipState): FriendsListFragment {
            val friendTypeFragment = FriendsListFragment()
            val args = Bundle()
            args.putSerializable(FRIEND_TYPE_TO_SHOW_KEY, friendTypeToShow)
            friendTypeFragment.arguments = args
            return friendTypeFragment
        }
    }

    /**
     * Fails with an exception when the fragment has no arguments or no state under the key, as
     * happens when it is not built through newInstance.
     */
    private fun getFriendType(): FriendshipState = arguments!!.getSerializable(FRIEND_TYPE_TO_SHOW_KEY) as FriendshipState

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_friends_list, container, false)

    override fun onStart() {
        super.onStart()

        // onStart builds a fresh layout manager and adapter each time it runs, replacing whatever
        // the RecyclerView held before.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.frag_friends_list_recyclerview)!!

        recyclerView.layoutManager = LinearLayoutManager(activity)

        val adapter = FriendsSectionAdapter(activity!!)
        // Invites, accepting, deleting and declining go to helpers inherited from the base class,
        // while sending a request to a suggested user goes through the suggested-friends view
        // model.
        val friendsListener = object: FriendListAdapter.FriendListListener {
            override fun onSendSmsInvite(user: InviteUserModel) {
                inviteBySms(user)
            }

            override fun onSendEmailInvite(user: InviteUserModel) {
                inviteByEmail(user)
            }

            override fun onSendFriendRequest(suggestedFriend: UserModel) {
                suggestedFriendsViewModel.addSuggestedFriend(suggestedFriend)
            }

            override fun onAcceptRequest(friendRequest: UserModel) {
                acceptFriendRequest(friendRequest)
            }

            override fun onDeleteFriend(friend: UserModel) {
                showFriendDeleted(friend)
            }

            override fun onDeclineRequest(friendRequest: UserModel) {
                showFriendRequestDeleted(friendRequest)
            }
        }
        adapter.friendListListener = friendsListener
        // Reaching the end of the list loads the next page of the type this fragment
        // shows.
        adapter.endOfListListener = object : EndOfListListener {
            override fun onEndOfList() {
                friendsListViewModel.loadNextPage(getFriendType())
            }
        }

        recyclerView.adapter = adapter

        // The branch decides both the stream and the named setFriendsList parameter that receives
        // its list; any other state subscribes to nothing and leaves the list empty.
        when (getFriendType()) {
            FriendshipState.FRIEND -> disposables += friendsListViewModel.observeFriends()
                    .subscribe { resourceResult ->
                        resourceResult.onNoData { _, _ ->
                            friendListAdapter.showFooter = false
                            // With no data the section is cleared and the footer hidden, so stale
                            // rows do not remain.
                            setFriendsList(emptyList())
                        }
                        // The footer shows only when the cache reports another page. For example,
                        // nextPageExists true gives showFooter true, and scrolling to the end then
                        // calls loadNextPage with FRIEND. A null cache hides the footer and passes
                        // a null list.
                        resourceResult.onData { friendsCache: FriendsCache?, lastSuccessfulFetch, refreshing, loading, error ->
                            friendListAdapter.showFooter = friendsCache?.nextPageExists ?: false
                            setFriendsList(friendsCache?.friends)
                        }
                    }
            // Incoming requests use the same paging rule as friends, but fill the incomingRequests
            // slot.
            FriendshipState.REQUEST -> disposables += friendsListViewModel.observeFriendRequests()
                    .subscribe { resourceResult ->
                        resourceResult.onNoData { _, _ ->
                            friendListAdapter.showFooter = false
                            setFriendsList(incomingRequests = emptyList())
                        }
                        resourceResult.onData { friendsCache: FriendsCache?, lastSuccessfulFetch, refreshing, loading, error ->
                            friendListAdapter.showFooter = friendsCache?.nextPageExists ?: false
                            setFriendsList(incomingRequests = friendsCache?.friends)
                        }
                    }
            // Suggested users never show a footer, whatever the payload holds.
            FriendshipState.SUGGESTED -> disposables += suggestedFriendsViewModel.observeSuggestedFriends(false)
                    .subscribe { resourceResult ->
                        resourceResult.onNoData { _, _ ->
                            friendListAdapter.showFooter = false
                            setFriendsList(suggestedFriends = emptyList())
                        }
                        resourceResult.onData { suggestedFriends: SuggestedFriends?, lastSuccessfulFetch, refreshing, loading, error ->
                            friendListAdapter.showFooter = false
                            setFriendsList(suggestedFriends = suggestedFriends?.suggestedFriendRequests)
                        }
                    }
            // Invite targets arrive in the same SuggestedFriends payload as suggestions; only its
            // invite list is read.
            FriendshipState.INVITE -> disposables += suggestedFriendsViewModel.observeInviteUsers(false)
                    .subscribe { resourceResult ->
                        resourceResult.onNoData { _, _ ->
                            friendListAdapter.showFooter = false
                            setFriendsList(invites = emptyList())
                        }
                        resourceResult.onData { suggestedFriends: SuggestedFriends?, lastSuccessfulFetch, refreshing, loading, error ->
                            friendListAdapter.showFooter = false
                            setFriendsList(invites = suggestedFriends?.invite)
                        }
                    }
            else -> {}
        }
    }

    /**
     * onCreate runs before onStart, so the lateinit view models are set before any listener or
     * subscription touches them. Injection happens first because viewModelFactory is read right
     * after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity!!.application as MainApplication).component.inject(this)

        // ViewModelProviders scopes both view models to this fragment, so they outlive
        // configuration changes together with it.
        friendsListViewModel = ViewModelProviders.of(this, viewModelFactory).get(FriendsViewModel::class.java)
        suggestedFriendsViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(SuggestedFriendsViewModel::class.java)
    }

    override val recyclerView: RecyclerView get() = requireView().findViewById(R.id.frag_friends_list_recyclerview)!!

    /**
     * Casting throws while the RecyclerView has no adapter, that is, before onStart has run.
     */
    override val friendListAdapter: FriendsSectionAdapter get() = recyclerView.adapter as FriendsSectionAdapter

    override val rootView: View get() = requireView().findViewById(R.id.frag_friends_list_root)!!

    // Subscriptions are disposed with the fragment's lifecycle, so nothing else is held.
    override fun releaseResources() {}
}
