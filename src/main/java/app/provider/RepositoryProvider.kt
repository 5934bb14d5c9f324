/*
 * Declares the factory methods for the data repositories, each taking its collaborators as
 * parameters. Most pair ApiService and ApiResultProcessor for the network side with
 * AppRealmProvider and QueryFactory for the Realm cache. The parameters also fix the order in
 * which an implementation must build things.
 */
package app.provider

import android.content.SharedPreferences
import app.analytics.logging.Logger
import app.core.support.ApiResultProcessor
import app.data.query.QueryFactory
import app.data.repository.AccountRepository
import app.data.repository.FriendsRepository
import app.data.repository.GameRepository
import app.data.repository.InviteLinkCache
import app.data.repository.LeaderboardRepository
import app.data.repository.SuggestedFriendsRepository
import app.data.repository.UserByFriendRepository
import app.data.repository.UserProfileRepository
import app.db.realm.AppRealmProvider
import app.remoteconfig.RemoteConfig
import app.network.ApiService
import app.storage.FirebaseLinksProvider
import app.storage.PreferenceStore
import app.userdata.AccessTokenStore
import app.userdata.SportPreferences
import app.userdata.UserPreferences

interface RepositoryProvider {
    /**
     * The only provider here that needs neither ApiService nor a realm; it is built from
     * preferences, UserPreferences and the Firebase links wrapper.
     */
    fun provideInviteLinkCache(sharedPreferences: SharedPreferences, rxSharedPreferencesWrapper: PreferenceStore, userManager: UserPreferences, firebaseDynamicLinksWrapper: FirebaseLinksProvider): InviteLinkCache
    /**
     * Needs a GameRepository, so provideGameRepository has to run first.
     */
    fun provideAccountRepository(service: ApiService, responseProcessor: ApiResultProcessor, userManager: UserPreferences, realmManager: AppRealmProvider, userCredsManager: AccessTokenStore, gamesRepository: GameRepository, logger: Logger): AccountRepository
    fun provideUserProfileRepository(service: ApiService, responseProcessor: ApiResultProcessor, realmManager: AppRealmProvider, queryFactory: QueryFactory, userManager: UserPreferences): UserProfileRepository
    fun provideSuggestedFriendsRepository(service: ApiService, responseProcessor: ApiResultProcessor, realmManager: AppRealmProvider, queryFactory: QueryFactory, userManager: UserPreferences): SuggestedFriendsRepository
    /**
     * Receives the RemoteConfig, whose getSportConfig returns null for sport codes it doesn't
     * know.
     */
    fun provideGameRepository(service: ApiService, realmManager: AppRealmProvider, responseProcessor: ApiResultProcessor, queryFactory: QueryFactory, remoteConfig: RemoteConfig, selectedSportManager: SportPreferences): GameRepository
    /**
     * Takes SportPreferences like provideGameRepository, but no UserPreferences.
     */
    fun provideLeaderboardRepository(service: ApiService, responseProcessor: ApiResultProcessor, selectedSportManager: SportPreferences, queryFactory: QueryFactory, realmManager: AppRealmProvider): LeaderboardRepository
    /**
     * Takes only the network and Realm collaborators, with no preference store.
     */
    fun provideUserByFriendRepository(service: ApiService, responseProcessor: ApiResultProcessor, realmManager: AppRealmProvider, queryFactory: QueryFactory): UserByFriendRepository
    /**
     * The FriendsRepository built here is also the argument that AppProvider's friend actions
     * take.
     */
    fun provideFriendsRepository(service: ApiService, responseProcessor: ApiResultProcessor, realmManager: AppRealmProvider, queryFactory: QueryFactory, userManager: UserPreferences): FriendsRepository
}
