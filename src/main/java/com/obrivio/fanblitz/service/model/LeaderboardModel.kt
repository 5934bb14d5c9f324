/*
 * Realm record of one user's score for a sport and game week, keyed by an integer id and carrying
 * creation and update dates.
 */
package com.obrivio.fanblitz.service.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class LeaderboardModel(
    @PrimaryKey var id: Int = 0,
    var sport: String = "",
    var game_week: String = "",
    var user_score: Int = 0,
    var user: UserModel? = null,
    var created_at: java.util.Date = Date(),
    var updated_at: java.util.Date = Date()
) : RealmObject(), UpdateFreshValuesFromApi<LeaderboardModel> {
    /**
     * The body is empty, so the model passed in receives no values from this one.
     */
    override fun copyNonApiValuesInto(model: LeaderboardModel) {
    }
}
