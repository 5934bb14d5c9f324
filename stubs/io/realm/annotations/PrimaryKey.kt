// Stand-in for Realm's @PrimaryKey: the field that copyToRealmOrUpdate and insertOrUpdate match rows on.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
