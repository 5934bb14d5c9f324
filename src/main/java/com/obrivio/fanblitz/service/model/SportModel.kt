/*
 * Realm record of a sport, keyed by its code, with a display name.
 */
package com.obrivio.fanblitz.service.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SportModel(
    @PrimaryKey var code: String = "",
    var friendly_name: String = ""
) : RealmObject()
