// Stand-in for Firebase Dynamic Links (not served; no link service here): a link is built locally
// as the long link (prefix?link=<deep link>&parameters), a short-link request answers with that
// long link, and getDynamicLink(intent) hands over the intent's data (or its `link` parameter).
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {
    fun createDynamicLink() = DynamicLink.Builder()

    /**
     * Here any data URI counts as a link, so a plain deep link also gives link data, whereas the
     * real service returns link data only for a dynamic link it resolves.
     */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> =
            Tasks.forResult(intent.data?.let { PendingDynamicLinkData(it.getQueryParameter("link")?.let(Uri::parse) ?: it) })

    companion object {
        private val shared by lazy { FirebaseDynamicLinks() }
        @JvmStatic fun getInstance(): FirebaseDynamicLinks = shared
    }
}

class PendingDynamicLinkData(val link: Uri?)

class ShortDynamicLink(val shortLink: Uri)

class DynamicLink private constructor(val uri: Uri) {
    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix = ""
        private val parameters = LinkedHashMap<String, String?>()

        fun setLink(link: Uri) = apply { this.link = link }
        fun setDomainUriPrefix(domainUriPrefix: String) = apply { this.domainUriPrefix = domainUriPrefix }
        fun setAndroidParameters(parameters: AndroidParameters) = apply { this.parameters.putAll(parameters.values) }
        fun setIosParameters(parameters: IosParameters) = apply { this.parameters.putAll(parameters.values) }
        fun setSocialMetaTagParameters(parameters: SocialMetaTagParameters) = apply { this.parameters.putAll(parameters.values) }

        fun buildDynamicLink(): DynamicLink {
            val builder = Uri.parse("$domainUriPrefix/").buildUpon().appendQueryParameter("link", link?.toString())
            parameters.forEach { (name, value) -> if (value != null) builder.appendQueryParameter(name, value) }
            return DynamicLink(builder.build())
        }

        fun buildShortDynamicLink(): Task<ShortDynamicLink> = Tasks.forResult(ShortDynamicLink(buildDynamicLink().uri))
    }

    class AndroidParameters private constructor(internal val values: Map<String, String?>) {
        class Builder(private val packageName: String) {
            fun build() = AndroidParameters(mapOf("apn" to packageName))
        }
    }

    class IosParameters private constructor(internal val values: Map<String, String?>) {
        class Builder(private val bundleId: String) {
            private var appStoreId: String? = null
            fun setAppStoreId(appStoreId: String) = apply { this.appStoreId = appStoreId }
            fun build() = IosParameters(mapOf("ibi" to bundleId, "isi" to appStoreId))
        }
    }

    class SocialMetaTagParameters private constructor(internal val values: Map<String, String?>) {
        class Builder {
            private val values = LinkedHashMap<String, String?>()
            fun setTitle(title: String) = apply { values["st"] = title }
            fun setDescription(description: String) = apply { values["sd"] = description }
            fun setImageUrl(imageUrl: Uri) = apply { values["si"] = imageUrl.toString() }
            fun build() = SocialMetaTagParameters(values)
        }
    }
}
