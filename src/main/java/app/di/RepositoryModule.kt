/*
 * Builds the data repositories and the invite link cache from dependencies the caller passes in,
 * keeping only the Context from construction. The usual inputs are the ApiService,
 * ApiResultProcessor, AppRealmProvider and QueryFactory that AppModule supplies, plus the
 * preference stores from LocalDataModule. No instance is cached, so callers must hold any
 * repository meant to be shared. The FriendsRepository built here is what AppModule's two friend
 * actions take.
 */
package app.di

import android.content.Context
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
import app.network.ApiService
import app.provider.RepositoryProvider
import app.remoteconfig.RemoteConfig
import app.storage.FirebaseLinksProvider
import app.storage.PreferenceStore
import app.userdata.AccessTokenStore
import app.userdata.SportPreferences
import app.userdata.UserPreferences

open class RepositoryModule(private val context: Context) : RepositoryProvider {
    /**
     * Besides InviteLinkCache, only AccountRepository uses the module's Context. This cache takes
     * both the raw SharedPreferences and the PreferenceStore, which AppModule builds by wrapping a
     * SharedPreferences.
     */
    override fun provideInviteLinkCache(
        sharedPreferences: SharedPreferences,
        rxSharedPreferencesWrapper: PreferenceStore,
        userManager: UserPreferences,
        firebaseDynamicLinksWrapper: FirebaseLinksProvider
    ) = InviteLinkCache(context, sharedPreferences, rxSharedPreferencesWrapper, userManager, firebaseDynamicLinksWrapper)

    /**
     * This needs a GameRepository, so one must come from provideGameRepository first.
     */
    override fun provideAccountRepository(
        service: ApiService,
        responseProcessor: ApiResultProcessor,
        userManager: UserPreferences,
        realmManager: AppRealmProvider,
        userCredsManager: AccessTokenStore,
        gamesRepository: GameRepository,
        logger: Logger
    ) = AccountRepository(context, service, responseProcessor, userManager, realmManager, userCredsManager, gamesRepository, logger)

    /**
     * This takes the same five dependencies as provideSuggestedFriendsRepository. Only the built type
     * differs.
     */
    override fun provideUserProfileRepository(
        service: ApiService,
        responseProcessor: ApiResultProcessor,
        realmManager: AppRealmProvider,
        queryFactory: QueryFactory,
        userManager: UserPreferences
    ) = UserProfileRepository(service, responseProcessor, realmManager, queryFactory, userManager)

    override fun provideSuggestedFriendsRepository(
        service: ApiService,
        responseProcessor: ApiResultProcessor,
        realmManager: AppRealmProvider,
        queryFactory: QueryFactory,
        userManager: UserPreferences
    ) = SuggestedFriendsRepository(service, responseProcessor, realmManager, queryFactory, userManager)

    /**
     * The argument order differs from the other providers, with the realm provider before the
     * result processor. It is the only provider here that takes RemoteConfig, so AccountRepository
     * depends on remote config through it.
     */
    override fun provideGameRepository(
        service: ApiService,
        realmManager: AppRealmProvider,
        responseProcessor: ApiResultProcessor,
        queryFactory: QueryFactory,
        remoteConfig: RemoteConfig,
        selectedSportManager: SportPreferences
    ) = GameRepository(service, realmManager, responseProcessor, queryFactory, remoteConfig, selectedSportManager)

    /**
     * Shares SportPreferences with GameRepository, and neither of the two takes UserPreferences.
     */
    override fun provideLeaderboardRepository(
        service: ApiService,
        responseProcessor: ApiResultProcessor,
        selectedSportManager: SportPreferences,
        queryFactory: QueryFactory,
        realmManager: AppRealmProvider
    ) = LeaderboardRepository(service, responseProcessor, selectedSportManager, queryFactory, realmManager)

    /**
     * The only repository built with just the four shared data inputs and no preference store.
     */
    override fun provideUserByFriendRepository(
        service: ApiService,
        responseProcessor: ApiResultProcessor,
        realmManager: AppRealmProvider,
        queryFactory: QueryFactory
    ) = UserByFriendRepository(service, responseProcessor, realmManager, queryFactory)

    /**
     * AppModule.provideFriendDeleteAction and provideFriendRequestAction each take the instance
     * built here.
     */
    override fun provideFriendsRepository(
        service: ApiService,
        responseProcessor: ApiResultProcessor,
        realmManager: AppRealmProvider,
        queryFactory: QueryFactory,
        userManager: UserPreferences
    ) = FriendsRepository(service, responseProcessor, realmManager, queryFactory, userManager)
}
