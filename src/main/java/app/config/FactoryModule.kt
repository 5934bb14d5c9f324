/*
 * Declares how each screen's view model is built from repositories, preference holders, the
 * contact source and the logger, and how the six built view models are then gathered into one
 * AppViewModelFactory. The view model methods must run first, because createViewModelFactory takes
 * their results; nothing here builds a repository.
 */
package app.config

import app.analytics.logging.Logger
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

interface FactoryModule {
    fun provideLeaderboardViewModel(selectedSportManager: SportPreferences, repository: LeaderboardRepository, gamesRepository: GameRepository, userRepository: UserProfileRepository, addFriendInviteCodeRepository: InviteLinkCache): LeaderboardViewModel
    /**
     * Despite its name, this returns the GamesViewModel, built from the same game, profile, sport
     * and invite inputs the leaderboard one takes minus its own repository.
     */
    fun provideMainFragmentViewModel(gamesRepository: GameRepository, loggedInUserRepository: UserProfileRepository, selectedSportManager: SportPreferences, addFriendInviteCodeRepository: InviteLinkCache): GamesViewModel
    /**
     * The two FriendsRepository parameters share a type and differ only by position, friends third
     * and requests fourth, so swapping them at a call site still compiles.
     */
    fun provideFriendsListViewModel(loggedInUserRepository: UserProfileRepository, addFriendInviteCodeRepository: InviteLinkCache, friendsRepository: FriendsRepository, friendRequestsRepository: FriendsRepository): FriendsViewModel
    /**
     * Parameter names differ from types: mainFragmentViewModel is the GamesViewModel,
     * leaderboardBottomSheetViewModel the LeaderboardViewModel, mainActivityViewModel the
     * InviteViewModel.
     */
    fun createViewModelFactory(loginViewModel: LoginViewModel, mainFragmentViewModel: GamesViewModel, leaderboardBottomSheetViewModel: LeaderboardViewModel, mainActivityViewModel: InviteViewModel, friendsListViewModel: FriendsViewModel, suggestedFriendsViewModel: SuggestedFriendsViewModel): AppViewModelFactory
    fun provideLoginViewModel(loginRepository: AccountRepository, gamesRepository: GameRepository): LoginViewModel
    /**
     * As with friends, the two SuggestedFriendsRepository parameters are told apart only by
     * position.
     */
    fun provideSuggestedFriendsViewModel(suggestedFriendsRepository: SuggestedFriendsRepository, inviteUsersRepository: SuggestedFriendsRepository, userManager: UserPreferences, contactsManager: ContactSource, appActivityLogger: Logger): SuggestedFriendsViewModel
    fun provideMainActivityViewModel(repository: UserByFriendRepository, logger: Logger, userManager: UserPreferences): InviteViewModel
}
