/*
 * Keeps game and sport data in a Realm cache refreshed from the API, and derives weekly pick
 * limits and season dates for a sport from its remote config. The base repository works through
 * fetchRemote, saveToCache, observeCache and isCacheEmpty, passing a SportRequirements that
 * carries the sport code, under a one-hour cache policy. Reads share one lazily opened Realm,
 * while saveToCache and pickWinner each open and close their own Realm instance. release clears
 * the observers and closes the shared Realm, so it belongs at the end of the repository's use.
 */
package app.data.repository

import app.core.cache.CachePolicy
import app.core.repository.BaseRepository
import app.network.ApiService
import app.db.realm.AppRealmProvider
import app.data.query.QueryFactory
import app.remoteconfig.RemoteConfig
import app.core.support.ApiResultProcessor
import app.userdata.SportPreferences
import com.obrivio.fanblitz.service.model.GameModel
import com.obrivio.fanblitz.service.model.SportModel
import com.obrivio.fanblitz.service.vo.response.GetAllGamesResponseVo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.realm.RealmResults
import util.Clock
import util.DateOffsets
import util.DateUtils2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Repository for games and sports, cached in Realm and fetched from the API.
 */
class GameRepository(
        private val service: ApiService,
        private val realmManager: AppRealmProvider,
        private val responseProcessor: ApiResultProcessor,
        private val queryFactory: QueryFactory,
        private val remoteConfig: RemoteConfig,
        private val selectedSportManager: SportPreferences
) : BaseRepository<RealmResults<GameModel>, GameRepository.SportRequirements, GetAllGamesResponseVo>(){
    override val cachePolicy = CachePolicy(1, CachePolicy.TimeUnit.HOURS)
    /**
     * Opened on first access and closed only in release; because Realm instances are bound to a
     * thread, every read here must run on the thread that first touched it.
     */
    private val uiRealm by lazy { realmManager.openRealm() }
    /**
     * Holds the cache-observer subscriptions so that release can drop them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Returns null when the sport has no config; an endOfSeason string not in MM/dd/yyyy form
     * makes parse throw a ParseException.
     */
    private fun getSeasonEndDate(sport: String) : Date? {
        val seasonVo = remoteConfig.getSportConfig(sport)
        return seasonVo?.let { SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(it.endOfSeason) }
    }

    /**
     * The `!!` throws a NullPointerException when no sport is selected, whereas the next two
     * methods return null or false in that case.
     */
    fun getRemainingGamesForSelectedSport() = getRemainingGames(selectedSportManager.selectedSportCode!!)
    fun getNextGameDateForSelectedSport() = if (selectedSportManager.selectedSportCode != null)getNextGameDate(selectedSportManager.selectedSportCode!!) else null
    fun isSelectedSportSeasonOver() = if (selectedSportManager.selectedSportCode != null) isSeasonOver(selectedSportManager.selectedSportCode!!) else false

    /**
     * Scans the sports held in the shared Realm in order and returns the first matching friendly
     * name, or null for a null or unknown code.
     */
    fun getSportFriendlyName(sport: String?): String? {
        getSports().forEach { sportVo ->
            if(sportVo.code == sport) {
                return sportVo.friendly_name
            }
        }
        return null
    }

    /**
     * Subscriptions are cleared before the shared Realm is closed.
     */
    override fun release() {
        disposables.clear()
        uiRealm.close()
    }

    fun getSports(): List<SportModel> = queryFactory.createSportQueries(uiRealm).getAvailableSports()

    /**
     * Starts from tomorrow and steps one day at a time until the weekday name appears in
     * gamesSchedule. Example: with schedule "Saturday:2,Sunday:1" and today a Friday, the first
     * candidate is Saturday and it matches. Returns null when there is no config or the season has
     * already ended.
     */
    fun getNextGameDate(sportCode: String): Date? {
        val seasonVo = remoteConfig.getSportConfig(sportCode)
        seasonVo?.let {
            val end_of_season = getSeasonEndDate(sportCode)!!
            if(isPast( end_of_season))
                return null
            // Each schedule entry has the form Day:count, and only the day names are kept here.
            val gameDates = it.gamesSchedule.split(",").map {
                it.split(":").get(0)
            }
            var compareDate =  DateUtils2.plus(Clock.SystemClock.now(), DateOffsets.day(1))
            var nextDate: Date? = null

            while (nextDate == null) {
                val date = SimpleDateFormat("EEEE", Locale.US).format(compareDate)
                if (gameDates.contains(date)) nextDate = compareDate
                compareDate =  DateUtils2.plus(compareDate, DateOffsets.day(1))
            }
            // When the season ends on or before the found day, the end-of-season date is returned
            // instead.
            return if (end_of_season.compareTo(nextDate) > 0) nextDate else end_of_season
        }
        return null
    }

    /**
     * Rotates the week so that it begins on startOfWeek, finds today's position in that order, and
     * steps back that many days to midnight. Example: startOfWeek "Wednesday" and today a Friday
     * give index 2, which yields Wednesday 00:00.
     */
    private fun getWeekStartDate(selectedSportCode: String): Date? {
        val seasonVo = remoteConfig.getSportConfig(selectedSportCode)

        seasonVo?.let {
            val start_of_week = it.startOfWeek
            val weekDays = arrayListOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
            val firstDays = weekDays.subList(weekDays.indexOf(start_of_week), weekDays.size)
            val lastDays = weekDays.subList(0, weekDays.indexOf(start_of_week))
            val allDays = firstDays + lastDays
            val index = allDays.indexOf(SimpleDateFormat("EEEE", Locale.US).format(Clock.SystemClock.now()))
            return DateUtils2.startOfDay(DateUtils2.minus(Clock.SystemClock.now(), DateOffsets.days(index)))
        }
        return null
    }

    /**
     * Allowance accumulated up to today minus games bid since the start of the week. Example: an
     * allowance of 3 with 1 bid gives 2. An allowance of 0 or less gives 0, and a sport with no
     * config gives 1000000.
     */
    fun getRemainingGames(sportCode: String): Int {
        val weekStartDate = getWeekStartDate(sportCode)

        weekStartDate?.let {
            val dao = queryFactory.createGameQueries(uiRealm)
            val maxGames = getMaxNumberGamesToGetToday(sportCode)
            val bidGames = dao.countGamesBidSince(it, sportCode).toInt()
            return if (maxGames > 0) (maxGames - bidGames ) else 0
        }
        return 1000000
    }

    /**
     * True only when the sport has a config and its season end date lies in the past.
     */
    fun isSeasonOver(sportCode: String): Boolean{
        val seasonVo = remoteConfig.getSportConfig(sportCode)
        if(seasonVo != null){
            val date = getSeasonEndDate(sportCode)!!
            return isPast(date)
        }
        return false
    }

    fun getNextGame(): GameModel? {
        return queryFactory.createGameQueries(uiRealm).getNextGameToPick()
    }

    /**
     * Emits the unpicked games up to the end of this sport's week on the main thread; without a
     * config the cut-off becomes now plus DateOffsets.span(1). Cancelling the emitter removes the
     * subscription from the set, and CompositeDisposable.remove also disposes it.
     */
    override fun observeCache(requirements: SportRequirements): Observable<RealmResults<GameModel>> {
        return Observable.create {
            val dao = queryFactory.createGameQueries(uiRealm)
            val endOfWeek = getWeekEndDate(requirements.getSportCode()) ?: DateUtils2.plus(Clock.SystemClock.now(), DateOffsets.span(1))
            val disposable = dao.unpickedGamesFlowable(endOfWeek, requirements.getSportCode())
                    .toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        gameModels -> it.onNext(gameModels)
                    }
            disposables += disposable
            it.setCancellable { disposables.remove(disposable) }
        }
    }

    fun getLastGameWeek(sportCode: String): String? {
        return queryFactory.createGameQueries(uiRealm).getLastGameWeekAvailable(sportCode)
    }

    override fun fetchRemote(requirements: SportRequirements) : Single<Result<GetAllGamesResponseVo>>{
        return service.getAllGames()
                .map { apiResponse ->
                    val apiResult = responseProcessor.processResult(apiResponse)

                    // An error result carries the processor's error, and any other result carries
                    // the response body.
                    when {
                        apiResult.hasError() -> {
                            val error = apiResult.error!!
                            Result.error(error)
                        }
                        else -> {
                            val result = apiResult.body!!

                            Result.success(result)
                        }
                    }
                }
    }

    /**
     * Mirrors getWeekStartDate and returns the end of the last day of the rotated week. Example:
     * startOfWeek "Wednesday" and today a Friday give index 2, so 7 - 1 - 2 = 4 days ahead, which
     * is Tuesday 23:59.
     */
    fun getWeekEndDate(sportCode: String): Date? {
        val seasonVo = remoteConfig.getSportConfig(sportCode)
        seasonVo?.let {
            val start_of_week = it.startOfWeek
            val weekDays = arrayListOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
            val firstDays = weekDays.subList(weekDays.indexOf(start_of_week), weekDays.size)
            val lastDays = weekDays.subList(0, weekDays.indexOf(start_of_week))
            val allDays = firstDays + lastDays
            val index = allDays.indexOf(SimpleDateFormat("EEEE", Locale.US).format(Clock.SystemClock.now()))
            val diffDays = allDays.size - 1 - index
            return DateUtils2.endOfDay(DateUtils2.plus(Clock.SystemClock.now(), DateOffsets.days(diffDays)))
        }
        return null
    }

    override fun isCacheEmpty(cache: RealmResults<GameModel>, requirements: SportRequirements): Boolean {
        return cache.isEmpty()
    }

    /**
     * Uses its own Realm rather than the shared one. Inside the transaction, each game that is
     * already stored hands its values to the incoming object through copyNonApiValuesInto before
     * the upsert replaces the stored row. If no sport is selected, the sport of the first received
     * game becomes the selection.
     */
    override fun saveToCache(cache: GetAllGamesResponseVo, requirements: SportRequirements) {
        val realm = realmManager.openRealm()
        realm.executeTransaction {
            cache.games.forEach { game ->
                val gameDb: GameModel? = queryFactory.createGameQueries(realm).getGameById(game.id, realm)
                gameDb?.copyNonApiValuesInto(game)
            }
            realm.copyToRealmOrUpdate(cache.games)
            realm.copyToRealmOrUpdate(cache.sports)
        }
        if (selectedSportManager.selectedSport == null) {
            selectedSportManager.selectedSportCode = cache.games.firstOrNull()?.sport
        }
        realm.close()
    }

    /**
     * Builds a running total of the schedule's counts across the rotated week and returns the
     * total reached by today. Example: with startOfWeek "Monday", schedule "Tuesday:2,Thursday:3"
     * and today a Thursday, the totals run Mon 0, Tue 2, Wed 2, Thu 5, so the result is 5. A sport
     * with no config gives 1000000.
     */
    fun getMaxNumberGamesToGetToday(sportCode: String, today: Date = Clock.SystemClock.now()): Int {
        val seasonVo = remoteConfig.getSportConfig(sportCode)

        if (seasonVo != null) {
            val start_of_week = seasonVo.startOfWeek
            val amount_of_games = HashMap<String, Int>()
            seasonVo.gamesSchedule.split(",").forEach {
                val scheduleList = it.split(":")
                // An entry without a ":count" part throws IndexOutOfBoundsException, and a
                // non-numeric count throws NumberFormatException.
                amount_of_games.put(scheduleList[0], scheduleList[1].toInt())
            }

            val weekDays = arrayListOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
            val firstDays = weekDays.subList(weekDays.indexOf(start_of_week), weekDays.size)
            val lastDays = weekDays.subList(0, weekDays.indexOf(start_of_week))
            val allDays = firstDays + lastDays
            val todayDayName = SimpleDateFormat("EEEE", Locale.ENGLISH).format(today.time)
            var dayAcummulator = 0
            val dayGameMax = HashMap<String, Int>()

            // Days with no schedule entry carry the previous total forward, so every weekday gets
            // a key and the `!!` on the lookup below can succeed.
            allDays.forEach {
                if (amount_of_games[it] != null) {
                    dayAcummulator += amount_of_games[it]!!
                }
                dayGameMax[it] = dayAcummulator
            }
            return dayGameMax[todayDayName]!!
        }
        return 1000000
    }

    /**
     * Marks one game as picked in its own transaction and sets only the flag for the chosen side;
     * the `!!` throws when the id is not in Realm.
     */
    fun pickWinner(gameId: Int, winner: GameModel.HomeAwayType) {
        val realm = realmManager.openRealm()
        realm.executeTransaction {
            val gameDb = queryFactory.createGameQueries(realm).getGameById(gameId)
            gameDb!!.picked_winner = true
            if (winner == GameModel.HomeAwayType.HOME) {
                gameDb.user_picked_home = true
            } else {
                gameDb.user_picked_away = true
            }
        }
        realm.close()
    }

    /**
     * Strictly later: a date equal to the current time does not count as past.
     */
    private fun isPast(date: Date): Boolean = Clock.SystemClock.now() > date

    /**
     * Carries the sport code for the base repository's cache calls, and the description names that
     * code.
     */
    class SportRequirements(selectedSportCode: String): BaseRepository.Requirements {
        private val selectedSportCode = selectedSportCode
        override val description: String = "Get games, for sport: $selectedSportCode"

        fun getSportCode(): String{
            return selectedSportCode
        }
    }

    companion object
}
