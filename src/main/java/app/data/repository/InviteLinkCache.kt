/*
 * Builds, stores and serves a shareable invite link made with Firebase Dynamic Links from the
 * user's profile data, kept in SharedPreferences under one key. fetchRemote builds the link with
 * createShareLinkBuilder, asks Firebase to shorten it, stores the short link, and wraps the
 * outcome in a BaseRepository result. observeCache streams the stored value for that key, and
 * isCacheEmpty treats an empty string as no cache. getShortLink reads the stored link directly and
 * falls back to the long link. Every path that builds a link needs the user's first name and
 * friend code to be non-null.
 */
package app.data.repository

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import app.config.AppConfig
import app.config.ServerUrls
import app.storage.FirebaseLinksProvider
import app.storage.PreferenceStore
import app.userdata.UserPreferences
import app.core.cache.CachePolicy
import app.core.repository.BaseRepository
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.SharedPrefersKeys
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.ShortDynamicLink
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class InviteLinkCache(
        private val context: Context,
        private val sharedPreferences: SharedPreferences,
        private val rxSharedPreferencesWrapper: PreferenceStore,
        private val userManager: UserPreferences,
        private val firebaseDynamicLinksWrapper: FirebaseLinksProvider
) : BaseRepository<String, InviteLinkCache.InviteRequirements, String>() {

    /**
     * cachePolicy hands this one-day policy to the base repository.
     */
    private val expiration = CachePolicy(1, CachePolicy.TimeUnit.DAYS)

    class InviteRequirements : BaseRepository.Requirements {
        override val description: String get() {
            return "Invite code to share"
        }
    }

    private fun createShareLinkBuilder() : DynamicLink.Builder {
        // The !! throws NullPointerException when no first name is set, so fetchRemote and
        // getShortLink both fail in that case.
        val firstName = userManager.firstName!!
        // The user's first name is filled into the localized title and description templates shown
        // in link previews.
        val title = String.format(context.getString(R.string.invite_friend_share_link_title), firstName)
        val description = String.format(context.getString(R.string.invite_friend_share_link_description), firstName)

        val dynamicLink = firebaseDynamicLinksWrapper.getFirebaseDynamicLinks().createDynamicLink()
        // The deep link target is the invite URL, served under the ServerUrls.linkUrl domain
        // prefix.
        dynamicLink.setLink(Uri.parse(buildInviteUrl()))
        dynamicLink.setDomainUriPrefix(ServerUrls.linkUrl)

        dynamicLink.setAndroidParameters(
                DynamicLink.AndroidParameters.Builder(AppConfig.AppStoreIds.packageName)
                        .build())

        dynamicLink.setIosParameters(
                DynamicLink.IosParameters.Builder(AppConfig.AppStoreIds.bundleId)
                        .setAppStoreId(AppConfig.AppStoreIds.appStoreId)
                        .build())

        val socialMetaTagParameters = DynamicLink.SocialMetaTagParameters.Builder()
        socialMetaTagParameters.setTitle(title)
        socialMetaTagParameters.setDescription(description)
        socialMetaTagParameters.setImageUrl(Uri.parse(AppConfig.inviteImageUrl))

        dynamicLink.setSocialMetaTagParameters(socialMetaTagParameters.build())

        return dynamicLink
    }

    /**
     * friendCode must be non-null; every value is URL-encoded, and a null one among the other
     * three becomes the text "null".
     */
    private fun buildInviteUrl() : String {
        return "https://app.sportsapp.example/invite?friend_code=" + Uri.encode(userManager.friendCode!!) +
                "&first_name=" + Uri.encode(userManager.firstName) +
                "&last_name=" + Uri.encode(userManager.lastName) +
                "&pic=" + Uri.encode(userManager.profilePicture)
    }

    private fun buildLongLink() : String {
        return createShareLinkBuilder().buildDynamicLink().uri.toString()
    }

    // Returns the stored short link, falling back to the long dynamic link.
    fun getShortLink() : String {
        // The default argument is evaluated before getString runs, so the long link is built on
        // every call, even when a short link is already stored.
        return sharedPreferences.getString(SharedPrefersKeys.addFriendInviteCodeShortLinkKey, buildLongLink())!!
    }

    @SuppressLint("ApplySharedPref")
    fun saveShortLink(value: String) {
        // commit writes synchronously, which is why the ApplySharedPref lint is suppressed;
        // saveToCache writes the same key.
        sharedPreferences.edit().putString(SharedPrefersKeys.addFriendInviteCodeShortLinkKey, value).commit()
    }

    override val cachePolicy: CachePolicy get() {
        return expiration
    }

    override fun observeCache(requirements: InviteRequirements): Observable<String> {
        // The key is the one saveShortLink and saveToCache write, so saved links reach subscribers
        // of this stream.
        return rxSharedPreferencesWrapper.observeString(SharedPrefersKeys.addFriendInviteCodeShortLinkKey).asObservable()
                .subscribeOn(Schedulers.io())

    }

    override fun fetchRemote(requirements: InviteRequirements): Single<BaseRepository.Result<String>> {
        // Only the link builder and the shortening request run inside create, so they start on
        // each subscription.
        return Single.create<BaseRepository.Result<String>> { emitter ->
            val dynamicLink = createShareLinkBuilder()

            dynamicLink.buildShortDynamicLink()
                    .addOnCompleteListener(object : OnCompleteListener<ShortDynamicLink> {

                        override fun onComplete(task: Task<ShortDynamicLink>) {

                            if (task.isSuccessful) {

                                val linkUriString = task.result!!.shortLink.toString()

                                // The link is stored before it is emitted, so the preference
                                // stream sees it as well.
                                saveShortLink(linkUriString)

                                emitter.onSuccess(BaseRepository.Result.success(linkUriString))
                            } else {
                                // Failures are delivered through onSuccess as an error Result, so
                                // the Single itself never signals an error from this branch.
                                val e = task.exception!!
                                emitter.onSuccess(BaseRepository.Result.error(e))
                            }

                        }
                    })
        }
    }

    /**
     * An empty string counts as no cached link.
     */
    override fun isCacheEmpty(cache: String, requirements: InviteRequirements): Boolean {
        return cache.isEmpty()
    }

    @SuppressLint("ApplySharedPref")
    override fun saveToCache(cache: String, requirements: InviteRequirements) {
        sharedPreferences.edit().putString(SharedPrefersKeys.addFriendInviteCodeShortLinkKey, cache).commit()
    }
}
