/*
 * Hands out six ready-made view models to the Android ViewModelProvider. Each instance is built
 * elsewhere and passed in at construction, so create never builds anything: it checks the
 * requested class against each supported type in a fixed order and returns the stored object.
 * Every request for a type gets the same instance, and an unsupported class throws
 * IllegalArgumentException.
 */
package app.friends.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

open class AppViewModelFactory(private val loginViewModel: LoginViewModel, private val mainFragmentViewModel: GamesViewModel, private val leaderboardBottomSheetViewModel: LeaderboardViewModel, private val mainActivityViewModel: InviteViewModel, private val friendsListViewModel: FriendsViewModel, private val suggestedFriendsViewModel: SuggestedFriendsViewModel) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        when {
            // isAssignableFrom is true when modelClass is this type or one of its supertypes, so a
            // request for plain ViewModel matches this first branch and returns the login view
            // model.
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> {
                return loginViewModel as T
            }
            modelClass.isAssignableFrom(GamesViewModel::class.java) -> {
                return mainFragmentViewModel as T
            }
            modelClass.isAssignableFrom(LeaderboardViewModel::class.java) -> {
                return leaderboardBottomSheetViewModel as T
            }
            modelClass.isAssignableFrom(InviteViewModel::class.java) -> {
                return mainActivityViewModel as T
            }
            modelClass.isAssignableFrom(FriendsViewModel::class.java) -> {
                return friendsListViewModel as T
            }
            modelClass.isAssignableFrom(SuggestedFriendsViewModel::class.java) -> {
                return suggestedFriendsViewModel as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.simpleName}")
        }
    }
}
