package com.obrivio.fanblitz.service.work

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.social.friends.FriendshipState
import app.data.repository.InviteLinkCache
import app.data.repository.SuggestedFriendsRepository
import app.userdata.ContactSource
import app.userdata.UserPreferences
import com.obrivio.fanblitz.view.ui.MainApplication
import javax.inject.Inject

class SyncRepositoriesWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    @Inject
    lateinit var suggestedFriendsRepository: SuggestedFriendsRepository

    @Inject
    lateinit var contactsManager: ContactSource

    @Inject
    lateinit var userManager: UserPreferences

    @Inject
    lateinit var addFriendInviteCodeRepository: InviteLinkCache

    /**
     * The values returned by blockingGet() are discarded, so the unused-result lint is suppressed.
     */
    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        // Must run before any injected field is read, or the lateinit fields throw.
        (applicationContext as MainApplication).component.inject(this)

        // Suggested friends are only loaded with a phone number and the contacts permission
        if (userManager.isPhoneNumberAdded && contactsManager.hasContactsPermission()) {
            // Requirements are set before refresh() so the refresh uses them.
            suggestedFriendsRepository
                .setRequirements(
                    SuggestedFriendsRepository.Requirements(
                        contactsManager,
                        FriendshipState.SUGGESTED,
                        false
                    )
                )
            // false fetches only when the cache is older than its policy allows.
            suggestedFriendsRepository
                .refresh(forceClearCache = false)
                .blockingGet()
        }

        // Unlike suggested friends, this runs without a phone number or contacts permission.
        addFriendInviteCodeRepository.setRequirements(InviteLinkCache.InviteRequirements())
        addFriendInviteCodeRepository.refresh(forceClearCache = false)
            .blockingGet()

        return Result.success()
    }
}
