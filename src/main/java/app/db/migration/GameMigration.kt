package app.db.migration

import com.obrivio.fanblitz.service.model.GameModel
import com.obrivio.fanblitz.service.model.GameWeekModel
import com.obrivio.fanblitz.service.model.LeaderboardModel
import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema
import io.realm.RealmSchema
import java.util.Date

/**
 * Converts the `game_week` field of GameModel and LeaderboardModel to a String field
 * Adds `GameWeek` model
 * Adds created_at and updated_at columns to LeaderBoard model
 */
class GameMigration : Migration {
    object GameTypeBackfill : RealmObjectSchema.Function {
        override fun apply(obj: DynamicRealmObject) {
            // A value of 7 becomes "7"; a null value becomes the string "null", not a null field.
            val gameWeek = obj.get<Any?>("game_week").toString()
            obj.set("type_tmp", gameWeek)
        }
    }

    object LeaderboardTypeBackfill : RealmObjectSchema.Function {
        override fun apply(obj: DynamicRealmObject) {
            val gameWeek = obj.get<Any?>("game_week").toString()
            obj.set("type_tmp", gameWeek)
        }
    }

    override fun migrate(schema: RealmSchema) {
        // GameModel:
        // 1) add temp field
        // 2) backfill
        // 3) remove the old field and rename the temp field to it
        val gameModel = schema.get(GameModel::class.java.simpleName)!!
        // Changing the field type goes through a temp field. The transform must run before
        // game_week is removed, or there is nothing left to copy.
        gameModel.addField("type_tmp", String::class.java)
            .transform(GameTypeBackfill)
            .removeField("game_week")
            .renameField("type_tmp", "game_week")
            .setNullable("game_week", true)

        // LeaderboardModel:
        // 1) add new field `created_at`
        // 2) add new field `updated_at`
        // 3) add temp field
        // 4) copy `game_week` values into the temp field
        // 5) remove the old field and rename the temp field to it
        val leaderboardModel = schema.get(LeaderboardModel::class.java.simpleName)!!
        // The new date fields stay null on existing rows. Only game_week is backfilled.
        leaderboardModel
            .addField("created_at", Date::class.java).setNullable("created_at", true)
            .addField("updated_at", Date::class.java).setNullable("updated_at", true)
            .addField("type_tmp", String::class.java).transform(LeaderboardTypeBackfill)
            .removeField("game_week").renameField("type_tmp", "game_week").setNullable("game_week", true)

        // GameWeekModel:
        // 1) add id
        // 2) add index to id
        // 3) add additional columns
        schema.create(GameWeekModel::class.java.simpleName)
            .addField("id", Int::class.javaPrimitiveType!!).addIndex("id")
            .addField("sport", String::class.java).setNullable("sport", true)
            .addField("game_week", String::class.java).setNullable("game_week", true)
            .addField("created_at", Date::class.java).setNullable("created_at", true)
            .addField("updated_at", Date::class.java).setNullable("updated_at", true)
    }
}
