/*
 * Realm contact keyed by its name, holding lists of emails and phone numbers, with a helper that
 * returns a display name.
 */
package com.obrivio.fanblitz.service.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class InviteUserModel (
    @PrimaryKey var contact_name: String = "",
    var emails: RealmList<String> = RealmList(),
    var phone_numbers: RealmList<String> = RealmList()
) : RealmObject() {
    fun getHumanReadableContactName(): String {
        // Only an empty name gets the placeholder; a name made only of spaces is returned
        // unchanged.
        return if (this.contact_name.isEmpty()) {
            "(no name)"
        } else {
            this.contact_name
        }
    }
}
