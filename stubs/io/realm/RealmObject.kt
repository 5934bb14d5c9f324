// Stand-in for Realm's RealmObject (Realm's native library has no build for this host).
package io.realm

abstract class RealmObject
