// Stand-in for Realm's RealmList: a plain list of values or objects.
package io.realm

open class RealmList<E> : ArrayList<E>()
