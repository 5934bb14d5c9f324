/*
 * Adds a phone_number_added flag to LoggedInUserModel and pending and suggested flags to
 * UserModel, then fills those fields on every existing object. Each Function object is a stateless
 * singleton passed to transform, and it writes only to fields that must already be added.
 */
package app.db.migration

import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.UserModel
import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema
import io.realm.RealmSchema

class LoggedInUserMigration : Migration {
    /**
     * Runs once per LoggedInUserModel object during the transform below.
     */
    object PhoneNumberAddedDefault : RealmObjectSchema.Function {
        override fun apply(obj: DynamicRealmObject) {
            obj.set("phone_number_added", false)
        }
    }

    /**
     * Sets both fields on each object, so both must exist before this runs.
     */
    object PendingSuggestedDefaults : RealmObjectSchema.Function {
        override fun apply(obj: DynamicRealmObject) {
            obj.set("pending", false)
            obj.set("suggested", false)
        }
    }

    override fun migrate(schema: RealmSchema) {
        // LoggedInUserModel:
        // 1) add new field `phone_number_added`
        // 2) backfill with false
        val logged_in_user = schema.get(LoggedInUserModel::class.java.simpleName)!!
        // The primitive boolean type makes the field required, and !! above throws if the class is
        // missing.
        logged_in_user.addField("phone_number_added", Boolean::class.javaPrimitiveType!!)
            .transform(PhoneNumberAddedDefault)

        // UserModel:
        // 1) add new fields `pending` and `suggested`
        // 2) backfill with false
        val user = schema.get(UserModel::class.java.simpleName)!!
        // Both fields are added before the single transform, because PendingSuggestedDefaults
        // writes both.
        user.addField("pending", Boolean::class.javaPrimitiveType!!)
            .addField("suggested", Boolean::class.javaPrimitiveType!!)
            .transform(PendingSuggestedDefaults)
    }
}
