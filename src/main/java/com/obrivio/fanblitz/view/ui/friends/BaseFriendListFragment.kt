/*
 * Base fragment for friend-list screens: it injects its collaborators from the application
 * component, builds a FriendsViewModel, and gives subclasses helpers to fill the shared
 * FriendListAdapter, to delete or accept entries behind an undo snackbar, and to send invites by
 * email or SMS. Subclasses supply rootView, recyclerView and releaseResources. setUpViews runs
 * once the view exists, and releaseResources runs when the view is destroyed. An invite either
 * goes straight to the contact's single address or number, or opens a picker child fragment whose
 * PickListener callbacks log the invite and launch the mail or messaging intent.
 */
package com.obrivio.fanblitz.view.ui.friends

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.InviteUserModel
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.service.vo.Contact
import com.obrivio.fanblitz.view.ui.MainApplication
import com.obrivio.fanblitz.view.ui.addfriend.PickEmailOrPhoneNumberFragment
import com.obrivio.fanblitz.view.ui.adapter.FriendListAdapter
import com.google.android.material.snackbar.Snackbar
import app.analytics.logging.Logger
import app.core.support.AnalyticsEvent
import app.core.support.Permissions
import app.friends.action.FriendDeleteAction
import app.friends.action.FriendRequestAction
import app.friends.viewmodel.AppViewModelFactory
import app.friends.viewmodel.FriendsViewModel
import app.social.friends.InviteChannel
import app.userdata.UserPreferences
import javax.inject.Inject

abstract class BaseFriendListFragment : Fragment(), PickEmailOrPhoneNumberFragment.PickListener {

    /**
     * One instance serves both delete helpers, so each new deletion calls finishDelete on it
     * before selecting its own id.
     */
    @Inject
    lateinit var deleteFriendOrRequestDelayedAction: FriendDeleteAction

    @Inject
    lateinit var acceptFriendRequestAction: FriendRequestAction

    @Inject
    lateinit var viewModelFactory: AppViewModelFactory

    abstract val recyclerView: RecyclerView

    @Inject
    lateinit var userManager: UserPreferences

    @Inject
    lateinit var appActivityLogger: Logger

    abstract val rootView: View

    abstract fun releaseResources()

    /**
     * Set in onCreate and read only for inviteCode in the invite callbacks; reading it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var friendsListViewModel: FriendsViewModel

    private companion object {
        /**
         * Both invite methods use this tag, so findPickEmailOrSmsFragment finds whichever picker,
         * email or SMS, is currently showing.
         */
        const val PICK_EMAIL_OR_SMS_FRAG_TAG = "FriendListFragment.PICK_EMAIL_OR_SMS_FRAG_TAG"
    }

    /**
     * A null argument leaves that adapter section unchanged, while an empty list is still passed
     * on. For example, setFriendsList(invites = list) replaces only the invites.
     */
    protected fun setFriendsList(
        friends: List<UserModel>? = null,
        incomingRequests: List<UserModel>? = null,
        suggestedFriends: List<UserModel>? = null,
        invites: List<InviteUserModel>? = null
    ) {
        friends?.let {
            friendListAdapter.setFriends(it)
        }
        incomingRequests?.let {
            friendListAdapter.setIncomingRequests(it)
        }
        suggestedFriends?.let {
            friendListAdapter.setSuggestedFriends(it)
        }
        invites?.let {
            friendListAdapter.setInvites(it)
        }
    }

    /**
     * The cast throws if the RecyclerView's adapter is unset or is not a FriendListAdapter, so
     * subclasses must attach one before calling setFriendsList or using these helpers.
     */
    protected open val friendListAdapter: FriendListAdapter
        get() = recyclerView.adapter as FriendListAdapter

    protected fun showFriendDeleted(friend: UserModel) {
        val text = getString(R.string.friend_deleted)
        deleteFriendOrRequest(friend, text)
    }

    protected fun showFriendRequestDeleted(request: UserModel) {
        val text = getString(R.string.friend_request_deleted)
        deleteFriendOrRequest(request, text)
    }

    /**
     * Deleting a friend and deleting a request both log the same DENY_FRIEND_REQUEST event; only
     * the snackbar text differs.
     */
    private fun deleteFriendOrRequest(request: UserModel, text: String) {
        appActivityLogger.onEvent(AnalyticsEvent.DENY_FRIEND_REQUEST, null)

        // finishDelete(false) runs here before the new id is selected and again when the snackbar
        // is dismissed, so each deletion is bracketed by the same call.
        deleteFriendOrRequestDelayedAction.finishDelete(false)
        deleteFriendOrRequestDelayedAction.selectFriend(request.id)

        val snack = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG)
        snack.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                deleteFriendOrRequestDelayedAction.finishDelete(false)
            }
        })
        // Tapping Undo calls deleteFriend; the snackbar then still fires onDismissed, so
        // finishDelete(false) follows.
        snack.setAction(R.string.undo) {
            deleteFriendOrRequestDelayedAction.deleteFriend()
        }
        snack.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is not attached. Injection must run before the
        // ViewModel lookup below, because viewModelFactory is an injected field.
        activity!!.application.let {
            (it as MainApplication).component.inject(this)
        }

        // Scoped to this fragment, so the ViewModel is kept across this fragment's configuration
        // changes but not beyond its removal.
        friendsListViewModel = ViewModelProviders.of(this, viewModelFactory).get(FriendsViewModel::class.java)
    }

    protected fun acceptFriendRequest(request: UserModel) {
        appActivityLogger.onEvent(AnalyticsEvent.ACCEPT_FRIEND_REQUEST, null)

        // Same bracketing as deletion: finishRequest(false) runs before the id is sent and again
        // on dismissal, and Undo calls cancelRequest.
        acceptFriendRequestAction.finishRequest(false)
        acceptFriendRequestAction.sendRequest(request.id)
        val snack = Snackbar.make(rootView, getString(R.string.friend_accepted), Snackbar.LENGTH_LONG)
        snack.addCallback(object : Snackbar.Callback() {

            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                acceptFriendRequestAction.finishRequest(false)
            }
        })
        snack.setAction(R.string.undo) {
            acceptFriendRequestAction.cancelRequest()
        }
        snack.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    /**
     * Runs once the fragment's view exists, so subclasses can bind their list and subscriptions.
     */
    protected open fun setUpViews() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown, so subclasses free their view-bound resources once the
        // view is gone.
        releaseResources()
    }

    protected fun inviteBySms(user: InviteUserModel) {
        // The SMS intent is built with an empty number and body only to test whether sending is
        // possible. On failure a toast is shown and no invite starts.
        if (!Permissions.checker.hasPermissions(activity!!, Permissions.checker.smsIntent("", ""))) {
            Toast.makeText(activity!!, getString(R.string.cannot_send_sms), Toast.LENGTH_LONG).show()
            return
        }

        val channel = InviteChannel.SMS
        // Exactly one number skips the picker. Zero or several numbers open
        // PickEmailOrPhoneNumberFragment, which reports back through onPhoneNumberPicked.
        if (user.phone_numbers.size == 1) {
            // !! throws if the single stored number is null.
            val phoneNumber = user.phone_numbers[0]!!
            val contact = Contact(
                user.getHumanReadableContactName(), user.emails, user.phone_numbers
            )
            onPhoneNumberPicked(phoneNumber, contact)
        } else {
            val pickFragment = PickEmailOrPhoneNumberFragment.newInstance(
                Contact(
                    user.getHumanReadableContactName(), user.emails, user.phone_numbers
                ), channel
            )
            pickFragment.show(childFragmentManager, PICK_EMAIL_OR_SMS_FRAG_TAG)
        }
    }

    protected fun inviteByEmail(user: InviteUserModel) {
        // Gated like SMS: an empty email intent tests whether mail can be sent, and a toast is
        // shown if not.
        if (!Permissions.checker.hasPermissions(activity!!, Permissions.checker.emailIntent(arrayOf<String>(), "", ""))) {
            Toast.makeText(activity!!, getString(R.string.cannot_send_email), Toast.LENGTH_LONG).show()
            return
        }

        val channel = InviteChannel.EMAIL
        // One address goes straight to onEmailPicked; otherwise the picker offers the contact's
        // addresses.
        if (user.emails.size == 1) {
            val email = user.emails[0]!!
            val contact = Contact(
                user.getHumanReadableContactName(), user.emails, user.phone_numbers
            )
            onEmailPicked(email, contact)
        } else {
            val pickFragment = PickEmailOrPhoneNumberFragment.newInstance(
                Contact(
                    user.getHumanReadableContactName(), user.emails, user.phone_numbers
                ), channel
            )
            pickFragment.show(childFragmentManager, PICK_EMAIL_OR_SMS_FRAG_TAG)
        }
    }

    /**
     * Returns null on the single-address path, where no picker was shown, so the dismiss calls
     * below are skipped.
     */
    private fun findPickEmailOrSmsFragment(): PickEmailOrPhoneNumberFragment? {
        return childFragmentManager.findFragmentByTag(PICK_EMAIL_OR_SMS_FRAG_TAG) as? PickEmailOrPhoneNumberFragment
    }

    override fun onEmailPicked(email: String, forContact: Contact) {
        val args = Bundle().apply {
            // "method" separates email from SMS within the shared INVITE_CONTACT_FROM_FRIENDS_LIST
            // event.
            putString("method", "email")
        }
        appActivityLogger.onEvent(AnalyticsEvent.INVITE_CONTACT_FROM_FRIENDS_LIST, args)
        findPickEmailOrSmsFragment()?.dismiss()
        // Subject and body both format the user's first name into string resources. The body then
        // appends a space and the view model's invite code.
        val shareLinkTitle = getString(R.string.invite_friend_share_link_title).format(userManager.firstName)
        startActivity(
            Permissions.checker.emailIntent(
                recipients = arrayOf(email),
                subject = shareLinkTitle,
                body = "${getString(R.string.invite_friend_share_link_description).format(userManager.firstName)} ${friendsListViewModel.inviteCode}"
            )
        )
    }

    override fun onPhoneNumberPicked(number: String, forContact: Contact) {
        val args = Bundle().apply {
            putString("method", "sms")
        }
        appActivityLogger.onEvent(AnalyticsEvent.INVITE_CONTACT_FROM_FRIENDS_LIST, args)
        // The picker is closed before the messaging app opens, so it is not showing on return.
        findPickEmailOrSmsFragment()?.dismiss()
        startActivity(
            Permissions.checker.smsIntent(
                phoneNumber = number,
                body = "${getString(R.string.invite_friend_share_link_description).format(userManager.firstName)} ${friendsListViewModel.inviteCode}"
            )
        )
    }
}
