package com.obrivio.fanblitz.service.model

import io.realm.RealmObject

/**
 * Defaults on every field give the no-argument constructor Realm needs.
 */
open class SportModel(
    var code: String = "",
    var friendly_name: String = ""
) : RealmObject()
