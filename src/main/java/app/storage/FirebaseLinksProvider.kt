/*
 * Returns the shared FirebaseDynamicLinks instance through an open method that subclasses can
 * override.
 */
package app.storage

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

open class FirebaseLinksProvider {
    open fun getFirebaseDynamicLinks(): FirebaseDynamicLinks {
        return FirebaseDynamicLinks.getInstance()
    }
}
