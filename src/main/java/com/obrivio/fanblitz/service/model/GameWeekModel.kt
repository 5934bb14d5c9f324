/*
 * A game week stored in Realm and keyed by id. Every field has a default, and both dates default
 * to the time of construction.
 */
package com.obrivio.fanblitz.service.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class GameWeekModel(

    @PrimaryKey var id: Int = 0,

    var sport: String = "",

    var game_week: String = "",

    var created_at: Date = Date(),

    var updated_at: Date = Date()

) : RealmObject()
