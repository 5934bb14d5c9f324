/*
 * Contract for Realm models that copy their non-API values into another instance.
 */
package com.obrivio.fanblitz.service.model

import io.realm.RealmObject

interface UpdateFreshValuesFromApi<in T: RealmObject> {
    fun copyNonApiValuesInto(model: T)
}
