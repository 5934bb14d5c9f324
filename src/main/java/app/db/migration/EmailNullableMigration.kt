package app.db.migration

import com.obrivio.fanblitz.service.model.LoggedInUserModel
import io.realm.RealmSchema

class EmailNullableMigration : Migration {
    override fun migrate(schema: RealmSchema) {
        val logged_in_user = schema.get(LoggedInUserModel::class.java.simpleName)
        // This does nothing when the class is absent. Otherwise email becomes a nullable field.
        logged_in_user?.setNullable("email", true)
    }
}
