/*
 * Backs the games screen by reading sport lists, counts and dates from GameRepository and
 * recording winner picks. It keeps the sport stored in SportPreferences matched with the
 * repository's SportRequirements. observeGame picks a sport from the next game when none is
 * stored, then returns the repository's game stream. selectSport later changes the stored sport
 * and the requirements together.
 */
package app.friends.viewmodel

import androidx.lifecycle.ViewModel
import app.data.repository.GameRepository
import app.data.repository.InviteLinkCache
import app.data.repository.UserProfileRepository
import app.friend.task.PickWinnerTask
import app.resource.Resource
import app.task.ActionDispatcher
import app.userdata.SportPreferences
import com.obrivio.fanblitz.service.model.GameModel
import com.obrivio.fanblitz.service.model.SportModel
import io.reactivex.Observable
import io.realm.RealmResults
import java.util.Date

class GamesViewModel(
    val gamesRepository: GameRepository,
    val loggedInUserRepository: UserProfileRepository,
    private val selectedSportManager: SportPreferences,
    addFriendInviteCodeRepository: InviteLinkCache
) : ViewModel() {

    fun setWinner(gameId: Int, winner: GameModel.HomeAwayType) {
        // The pick is written to the repository before PickWinnerTask is dispatched through the
        // shared ActionDispatcher instance.
        gamesRepository.pickWinner(gameId, winner)
        ActionDispatcher.getInstance().dispatch(
            PickWinnerTask(gameId)
        )
    }

    override fun onCleared() {
        cleanupGames(this)
        super.onCleared()
    }

    fun getSports(): List<SportModel> {
        return gamesRepository.getSports()
    }

    fun getRemainingGames(): Int {
        return gamesRepository.getRemainingGamesForSelectedSport()
    }

    fun getNextGameDate(): Date? {
        return gamesRepository.getNextGameDateForSelectedSport()
    }

    fun hasGames(): Boolean {
        return gamesRepository.isSelectedSportSeasonOver()
    }

    fun getFriendCount() : Int {
        return loggedInUserRepository.getFriendCount()
    }

    fun observeGame(): Observable<Resource<RealmResults<GameModel>>> {

        // If no sport is stored and there is no next game, the returned Observable.never() emits
        // nothing and never completes or errors, so the caller just waits.
        if (selectedSportManager.selectedSportCode == null) {
            val nextGame = gamesRepository.getNextGame()

            if (nextGame == null) {
                return Observable.never()
            } else {
                // The chosen sport is saved back to the preferences, so later calls skip this
                // lookup.
                selectedSportManager.selectedSportCode = nextGame.sport
            }
        }

        /*
            Wouldn't happen.
         */
        val sportCode = selectedSportManager.selectedSportCode!!
        gamesRepository.setRequirements(
                GameRepository.SportRequirements(
                        sportCode
                )
        )

         return gamesRepository.observe()

    }

    fun getSportTitle(sport: String?): String? {
        return gamesRepository.getSportFriendlyName(sport)
    }

    fun selectSport(sportCode: String) {
        // Updates both the stored sport and the repository requirements, so a later observeGame
        // call keeps this sport instead of picking one.
        selectedSportManager.selectedSportCode = sportCode
        gamesRepository.setRequirements(
                GameRepository.SportRequirements(
                        sportCode
                )
        )
    }
}
