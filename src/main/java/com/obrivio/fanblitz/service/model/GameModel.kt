/*
 * A game record stored in Realm. The constructor properties mirror the API fields, and the three
 * pick flags declared in the body hold the user's local choices. Through UpdateFreshValuesFromApi
 * it copies those flags onto another GameModel, so a newly fetched instance can keep the user's
 * picks.
 */
package com.obrivio.fanblitz.service.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * The class is open and every constructor parameter has a default, which Realm needs so it can
 * subclass the model and build it without arguments.
 */
open class GameModel(

    @PrimaryKey var id: Int = 0,

    var sport: String = "",

    var home_record_conf: String? = null,

    var away_record_conf: String? = null,

    var home_record_overall: String = "",

    var away_record_overall: String = "",

    var kickoff: Date = Date(),

    var final_home_score: Int? = null,

    var final_away_score: Int? = null,

    var home_team_id: Int = 0,

    var away_team_id: Int = 0,

    var home_team: TeamModel? = null,

    var away_team: TeamModel? = null,

    var home_team_win_points: Int = 0,

    var away_team_win_points: Int = 0,

    var home_ranking: Int? = null,

    var away_ranking: Int? = null,

    var game_week: String = ""

) : RealmObject(), UpdateFreshValuesFromApi<GameModel> {

    var picked_winner: Boolean = false

    var user_picked_home: Boolean = false

    var user_picked_away: Boolean = false

    enum class HomeAwayType {
        HOME,
        AWAY
    }

    // Carries over the user's pick state, which is not part of the API data.
    override fun copyNonApiValuesInto(inModel: GameModel) {
        inModel.picked_winner = picked_winner
        inModel.user_picked_home = user_picked_home
        inModel.user_picked_away = user_picked_away
    }

}
