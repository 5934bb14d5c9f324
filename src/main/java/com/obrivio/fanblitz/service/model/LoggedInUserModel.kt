/*
 * Realm record of the signed-in user keyed by id: optional profile fields, access token, friend
 * code, an optional friends list and a phone-number flag.
 */
package com.obrivio.fanblitz.service.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LoggedInUserModel(
    @PrimaryKey var id: Int = 0,
    var email: String? = null,
    var first_name: String? = null,
    var last_name: String? = null,
    var profile_picture: String? = null,
    var access_token: String = "",
    var friend_code: String = "",
    var friends: RealmList<UserModel>? = null,
    var phone_number_added: Boolean = false
) : RealmObject()
