/*
 * Chooses which leaderboard week to show for the selected sport and steps between weeks.
 * observeLeaderboard copies the sport from SportPreferences and takes the leaderboard repository's
 * current week, or the last game week if there is none. It stores both in fields and sets them as
 * LeaderboardRequirements before returning the repository stream. showNextWeek and
 * showPreviousWeek move from the stored week and push new requirements instead of returning a
 * stream, so observeLeaderboard must run first. Clearing releases the leaderboard and user
 * repositories through cleanupLeaderboard.
 */
package app.friends.viewmodel

import androidx.lifecycle.ViewModel
import app.data.repository.GameRepository
import app.data.repository.InviteLinkCache
import app.data.repository.LeaderboardRepository
import app.data.repository.UserProfileRepository
import app.resource.Resource
import app.userdata.SportPreferences
import com.obrivio.fanblitz.service.model.LeaderboardModel
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.RealmResults

class LeaderboardViewModel(
        private val selectedSportManager: SportPreferences,
        val repository: LeaderboardRepository,
        private val gamesRepository: GameRepository,
        val userRepository: UserProfileRepository,
        addFriendInviteCodeRepository: InviteLinkCache
) : ViewModel() {

    /**
     * A copy taken in observeLeaderboard; later changes to the preference do not reach week
     * stepping until observeLeaderboard runs again.
     */
    private var selectedSportCode: String? = null
    /**
     * Null until observeLeaderboard finds a week; week stepping starts from this value, not from
     * the week the caller shows.
     */
    private var currentWeek: String? = null

    /**
     * Checks the caller's shown week, while showNextWeek checks the stored currentWeek, so the two
     * agree only when the caller passes the week last set here.
     */
    fun hasNextWeek(currentlyShownGameWeek: String): Boolean {
        return repository.isLaterThanCurrentWeek(currentlyShownGameWeek)
    }

    fun hasPreviousWeek(currentlyShownGameWeek: String): Boolean {
        return repository.isEarlierThanCurrentWeek(currentlyShownGameWeek)
    }

    fun observeLeaderboard(): Observable<Resource<RealmResults<LeaderboardModel>>> {
        val sportCode = selectedSportManager.selectedSportCode
        if (sportCode != null) {
            selectedSportCode = sportCode
            var calculatedCurrentWeek = repository.getCurrentGameWeek(sportCode)

            // No current week from the leaderboard repository, so fall back to the last game week
            // that GameRepository knows for the same sport.
            if (calculatedCurrentWeek == null) {
                calculatedCurrentWeek = gamesRepository.getLastGameWeek(sportCode)
            }

            if (calculatedCurrentWeek != null) {
                currentWeek = calculatedCurrentWeek
                repository.setRequirements(
                        LeaderboardRepository.LeaderboardRequirements(
                                sport = sportCode,
                                gameWeek = calculatedCurrentWeek
                        )
                )
                return repository.observe()
            }
            // Neither source had a week, so the stream never emits and currentWeek is left
            // unchanged.
            return Observable.never()
        }
        // No selected sport: nothing is stored and the returned stream never emits.
        return Observable.never()
    }

    fun observeLoggedInUser(): Observable<Resource<RealmResults<LoggedInUserModel>>> {
        // Requirements are built with defaults; the stream is subscribed and observed on the main
        // thread.
        userRepository.setRequirements(UserProfileRepository.ProfileRequirements())
        return userRepository.observe()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Preconditions: observeLeaderboard has stored a week, and a week follows that one.
     * Otherwise this throws. selectedSportCode!! holds because selectedSportCode is
     * always assigned before currentWeek.
     */
    fun showNextWeek() {
        var currentWeekString = currentWeek
        if (currentWeekString == null) {
            throw RuntimeException("Cannot change week without initializing week")
        } else if (repository.isLaterThanCurrentWeek(currentWeekString)) {
            // The new week is stored before the requirements are set, so a following showNextWeek
            // or showPreviousWeek steps from it.
            currentWeekString = repository.getNextGameWeek(
                    selectedSportCode!!,
                    currentWeekString
            )

            currentWeek = currentWeekString
            repository.setRequirements(
                    LeaderboardRepository.LeaderboardRequirements(
                            sport = selectedSportCode!!,
                            gameWeek = currentWeekString
                    )
            )
        } else {
            throw RuntimeException("First, check if there are more leaderboard entries before calling this function.")
        }
    }

    /**
     * Mirror of showNextWeek. It needs a stored week with a week before it, or it
     * throws.
     */
    fun showPreviousWeek() {
        var currentWeekString = currentWeek
        if (currentWeekString == null) {
            throw RuntimeException("Cannot change week without initializing week")
        } else if (repository.isEarlierThanCurrentWeek(currentWeekString)) {
            currentWeekString = repository.getPreviousGameWeek(selectedSportCode!!, currentWeekString)
            currentWeek = currentWeekString
            repository.setRequirements(
                    LeaderboardRepository.LeaderboardRequirements(
                            sport = selectedSportCode!!,
                            gameWeek = currentWeekString
                    )
            )
        } else {
            throw RuntimeException("First, check if there are more leaderboard entries before calling this function.")
        }
    }

    override fun onCleared() {
        cleanupLeaderboard(this)
        super.onCleared()
    }
}
