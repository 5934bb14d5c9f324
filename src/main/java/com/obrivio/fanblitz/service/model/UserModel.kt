/*
 * Realm-stored user record keyed by id; the constructor defaults give Realm the no-argument
 * constructor it needs, and getFullName joins both name parts.
 */
package com.obrivio.fanblitz.service.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class UserModel(
        @PrimaryKey var id: Int = 0,
        var first_name: String? = null,
        var last_name: String? = null,
        var profile_picture: String? = null,
        var friend_code: String = "",
        var pending: Boolean = false
) : RealmObject() {
    var suggested: Boolean = false
    /**
     * A null part is printed as the text "null", so first_name "Ann" with no last_name gives "Ann
     * null".
     */
    fun getFullName(): String = "$first_name $last_name"
}
