package com.obrivio.fanblitz.view.ui.friends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.di.ViewModelFactory
import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.service.type.FriendType
import com.obrivio.fanblitz.service.vo.FriendsCache
import com.obrivio.fanblitz.service.vo.SuggestedFriends
import com.obrivio.fanblitz.view.ui.LifecycleCompositeDisposable
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.plusAssign
import com.obrivio.fanblitz.view.ui.adapter.FriendListAdapter
import com.obrivio.fanblitz.view.ui.adapter.FriendsListRecyclerViewAdapter
import com.obrivio.fanblitz.view.ui.adapter.SimpleCallback
import com.obrivio.fanblitz.viewmodel.FriendsListViewModel
import app.friends.viewmodel.SuggestedFriendsViewModel
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_friends_list.*

class FriendsListFragment: BaseFriendListFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var friendsListViewModel: FriendsListViewModel
    private lateinit var suggestedFriendsViewModel: SuggestedFriendsViewModel

    // Subscriptions added in onStart go here, so their lifetime follows this fragment's lifecycle
    // rather than being disposed by hand.
    private val disposables = LifecycleCompositeDisposable.bind(this)

    companion object {
        private const val FRIEND_TYPE_TO_SHOW_KEY = "FriendsListFragment.FRIEND_TYPE_TO_SHOW_KEY"

        fun newInstance(friendTypeToShow: FriendType): FriendsListFragment {
            val friendTypeFragment = FriendsListFragment()
            val args = Bundle()
            // Keeping the type in the arguments Bundle lets a recreated fragment read it back
            // through getFriendType.
            args.putSerializable(FRIEND_TYPE_TO_SHOW_KEY, friendTypeToShow)
            friendTypeFragment.arguments = args
            return friendTypeFragment
        }
    }

    // Throws if the fragment was not built through newInstance, because then arguments or the
    // stored type is null.
    private fun getFriendType(): FriendType = arguments!!.getSerializable(FRIEND_TYPE_TO_SHOW_KEY) as FriendType

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_friends_list, container, false)

    // Runs on every start, so a new adapter and a new subscription are made each time the fragment
    // becomes visible.
    override fun onStart() {
        super.onStart()

        val recyclerView = frag_friends_list_recyclerview

        recyclerView.layoutManager = LinearLayoutManager(activity)

        // The fragment must be attached here, or activity!! throws.
        val adapter = FriendsListRecyclerViewAdapter(activity!!)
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
        adapter.setFriendListListener(friendsListener)
        // Reaching the end of the list asks the view model to refresh the same type this fragment
        // shows.
        adapter.setEndOfListListener(object : SimpleCallback {
            override fun onConfirm() {
                friendsListViewModel.refresh(getFriendType())
            }
        })

        recyclerView.adapter = adapter

        // Only the branch for this fragment's type subscribes. Any other type binds nothing and
        // the list stays empty.
        when (getFriendType()) {
            FriendType.FRIEND -> disposables += friendsListViewModel.observeFriends()
                    .subscribe { resourceResult ->
                        resourceResult.onNoData { _, _ ->
                            getFriendListAdapter().showFooter = false
                            setFriendsList(emptyList())
                        }
                        // The footer shows only when the cache reports another page. A null cache
                        // counts as no next page.
                        resourceResult.onData { friendsCache: FriendsCache?, lastSuccessfulFetch, refreshing, loading, error ->
                            getFriendListAdapter().showFooter = friendsCache?.nextPageExists ?: false
                            setFriendsList(friendsCache?.friends)
                        }
                    }
            FriendType.REQUEST -> disposables += friendsListViewModel.observeFriendRequests()
                    .subscribe { resourceResult ->
                        resourceResult.onNoData { _, _ ->
                            getFriendListAdapter().showFooter = false
                            // The named argument picks which list setFriendsList fills. The other
                            // lists keep their defaults.
                            setFriendsList(requests = emptyList())
                        }
                        resourceResult.onData { friendsCache: FriendsCache?, lastSuccessfulFetch, refreshing, loading, error ->
                            getFriendListAdapter().showFooter = friendsCache?.nextPageExists ?: false
                            setFriendsList(requests = friendsCache?.friends)
                        }
                    }
            FriendType.SUGGESTED -> disposables += suggestedFriendsViewModel.observeSuggestedFriends(false)
                    .subscribe { resourceResult ->
                        resourceResult.onNoData { _, _ ->
                            getFriendListAdapter().showFooter = false
                            setFriendsList(suggested = emptyList())
                        }
                        resourceResult.onData { suggestedFriends: SuggestedFriends?, lastSuccessfulFetch, refreshing, loading, error ->
                            getFriendListAdapter().showFooter = false
                            setFriendsList(suggested = suggestedFriends?.suggestedFriendRequests)
                        }
                    }
            FriendType.INVITE -> disposables += suggestedFriendsViewModel.observeInviteUsers(false)
                    .subscribe { resourceResult ->
                        resourceResult.onNoData { _, _ ->
                            getFriendListAdapter().showFooter = false
                            setFriendsList(invites = emptyList())
                        }
                        resourceResult.onData { suggestedFriends: SuggestedFriends?, lastSuccessfulFetch, refreshing, loading, error ->
                            getFriendListAdapter().showFooter = false
                            setFriendsList(invites = suggestedFriends?.invite)
                        }
                    }
            else -> {}
        }
    }

    // Injection must come before viewModelFactory is read. Both view models are created here,
    // ahead of their use in onStart.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity!!.application as MainApplication).component.inject(this)

        friendsListViewModel = ViewModelProviders.of(this, viewModelFactory).get(FriendsListViewModel::class.java)
        suggestedFriendsViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(SuggestedFriendsViewModel::class.java)
    }

    override fun getRecyclerView(): RecyclerView = frag_friends_list_recyclerview

    // Valid only after onStart has set the adapter. Before that, the cast fails.
    override fun getFriendListAdapter(): FriendsListRecyclerViewAdapter = getRecyclerView().adapter as FriendsListRecyclerViewAdapter

    override fun getRootView(): View = frag_friends_list_root
}
