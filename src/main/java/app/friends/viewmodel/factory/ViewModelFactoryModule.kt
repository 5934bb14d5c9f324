/*
 * Builds each view model from its repositories and preferences, then joins six of them into one
 * AppViewModelFactory. Every provide method makes a new instance per call and the module keeps no
 * state of its own. The constructor takes a Context, but the methods do not use it.
 * createViewModelFactory needs the six view models already built, so it must be called after the
 * provide methods that produce them.
 */
package app.friends.viewmodel.factory

import android.content.Context
import app.analytics.logging.Logger
import app.config.FactoryModule
import app.data.repository.AccountRepository
import app.data.repository.FriendsRepository
import app.data.repository.GameRepository
import app.data.repository.InviteLinkCache
import app.data.repository.LeaderboardRepository
import app.data.repository.SuggestedFriendsRepository
import app.data.repository.UserByFriendRepository
import app.data.repository.UserProfileRepository
import app.friends.viewmodel.AppViewModelFactory
import app.friends.viewmodel.FriendsViewModel
import app.friends.viewmodel.GamesViewModel
import app.friends.viewmodel.InviteViewModel
import app.friends.viewmodel.LeaderboardViewModel
import app.friends.viewmodel.LoginViewModel
import app.friends.viewmodel.SuggestedFriendsViewModel
import app.userdata.ContactSource
import app.userdata.SportPreferences
import app.userdata.UserPreferences

class ViewModelFactoryModule(context: Context) : FactoryModule {

    /**
     * Builds the view model that AppViewModelFactory stores as leaderboardBottomSheetViewModel.
     */
    override fun provideLeaderboardViewModel(selectedSportManager: SportPreferences, repository: LeaderboardRepository, gamesRepository: GameRepository, userRepository: UserProfileRepository, addFriendInviteCodeRepository: InviteLinkCache): LeaderboardViewModel =
        LeaderboardViewModel(selectedSportManager, repository, gamesRepository, userRepository, addFriendInviteCodeRepository)

    /**
     * Despite the method name, this builds a GamesViewModel, which the factory keeps in its
     * mainFragmentViewModel slot.
     */
    override fun provideMainFragmentViewModel(gamesRepository: GameRepository, loggedInUserRepository: UserProfileRepository, selectedSportManager: SportPreferences, addFriendInviteCodeRepository: InviteLinkCache): GamesViewModel =
        GamesViewModel(gamesRepository, loggedInUserRepository, selectedSportManager, addFriendInviteCodeRepository)

    /**
     * friendsRepository and friendRequestsRepository share the type FriendsRepository. If their
     * order is swapped, the code still compiles but each list gets the wrong source.
     */
    override fun provideFriendsListViewModel(loggedInUserRepository: UserProfileRepository, addFriendInviteCodeRepository: InviteLinkCache, friendsRepository: FriendsRepository, friendRequestsRepository: FriendsRepository): FriendsViewModel =
        FriendsViewModel(loggedInUserRepository, addFriendInviteCodeRepository, friendsRepository, friendRequestsRepository)

    /**
     * Arguments go by position in the same order as AppViewModelFactory's constructor. The
     * mainActivityViewModel slot holds an InviteViewModel.
     */
    override fun createViewModelFactory(loginViewModel: LoginViewModel, mainFragmentViewModel: GamesViewModel, leaderboardBottomSheetViewModel: LeaderboardViewModel, mainActivityViewModel: InviteViewModel, friendsListViewModel: FriendsViewModel, suggestedFriendsViewModel: SuggestedFriendsViewModel): AppViewModelFactory =
        AppViewModelFactory(loginViewModel, mainFragmentViewModel, leaderboardBottomSheetViewModel, mainActivityViewModel, friendsListViewModel, suggestedFriendsViewModel)

    override fun provideLoginViewModel(loginRepository: AccountRepository, gamesRepository: GameRepository): LoginViewModel =
        LoginViewModel(loginRepository, gamesRepository)

    /**
     * Both repository parameters are SuggestedFriendsRepository. The first drives the SUGGESTED
     * list and friend removal, and the second drives the INVITE list. Swapping them compiles but
     * swaps which list each screen shows.
     */
    override fun provideSuggestedFriendsViewModel(suggestedFriendsRepository: SuggestedFriendsRepository, inviteUsersRepository: SuggestedFriendsRepository, userManager: UserPreferences, contactsManager: ContactSource, appActivityLogger: Logger): SuggestedFriendsViewModel =
        SuggestedFriendsViewModel(suggestedFriendsRepository, inviteUsersRepository, userManager, contactsManager, appActivityLogger)

    /**
     * Builds the InviteViewModel under the mainActivity name from the repository, logger and user
     * preferences.
     */
    override fun provideMainActivityViewModel(repository: UserByFriendRepository, logger: Logger, userManager: UserPreferences): InviteViewModel =
        InviteViewModel(repository, logger, userManager)
}
