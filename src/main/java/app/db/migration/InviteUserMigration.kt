/*
 * Creates the InviteUserModel class in the schema with a contact name and two string lists, as the
 * fourth step of the provider's ordered migrations.
 */
package app.db.migration

import com.obrivio.fanblitz.service.model.InviteUserModel
import io.realm.RealmSchema

class InviteUserMigration : Migration {
    override fun migrate(schema: RealmSchema) {
        // Uses create, not get, because the class is new at this schema version.
        val inviteuser = schema.create(InviteUserModel::class.java.simpleName)
        // emails and phone_numbers are lists of strings
        inviteuser.addField("contact_name", String::class.java)
            .addRealmListField("emails", String::class.java)
            .addRealmListField("phone_numbers", String::class.java)
    }
}
