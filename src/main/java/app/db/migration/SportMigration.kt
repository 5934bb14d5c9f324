package app.db.migration

import com.obrivio.fanblitz.service.model.SportModel
import io.realm.RealmSchema

/**
 * Adds support for Sports to the schema. Each sport has an indexed code
 * and a friendly name.
 */
class SportMigration : Migration {
    override fun migrate(schema: RealmSchema) {
        // Both fields are nullable; code gets an index for lookups by code.
        val sport = schema.create(SportModel::class.java.simpleName)
        sport.addField("code", String::class.java)
            .setNullable("code", true)
            .addIndex("code")
            .addField("friendly_name", String::class.java)
            .setNullable("friendly_name", true)
    }
}
