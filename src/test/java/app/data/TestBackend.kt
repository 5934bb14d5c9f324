/*
 * Builds one test environment shared by the repositories: preferences for user 1 with an access
 * token, a running server whose URL is placed in a system property, a request counter, and the
 * networking and Realm objects the repositories take. Construction order matters. The init block
 * swaps the io scheduler before service is built, so the Schedulers.io() given to the call adapter
 * is the trampoline and every call runs on the caller's thread. Work posted to the main thread
 * still waits for idle().
 */
package app.data

import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import app.analytics.logging.ConsoleLogger
import app.common.data.Repositories
import app.config.ServerUrls
import app.core.support.ApiResultProcessor
import app.db.realm.AppRealmProvider
import app.error.kind.ErrorKind
import app.error.kind.ErrorKindTypeAdapter
import app.network.ApiService
import app.network.HeaderInterceptor
import app.userdata.AccessTokenStore
import app.userdata.UserPreferences
import com.google.gson.GsonBuilder
import com.obrivio.fanblitz.service.adapter.GsonJsonAdapter
import com.obrivio.fanblitz.service.deserializers.DateDeserializer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import server.ApiServer
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

/**
 * The server stand-in, logged in as Ann (user 1), and the app's ApiService, ApiResultProcessor and
 * AppRealmProvider built as AppModule builds them, with the io scheduler made synchronous and
 * Ann's Realm emptied. Call idle() to deliver what was posted to the main thread; stop() after.
 */
class TestBackend {
    val context: Application = RuntimeEnvironment.getApplication()
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)!!
    val userPreferences = UserPreferences(prefs).apply { userId = 1; firstName = "Ann"; friendCode = "ANN234" }
    val tokens = AccessTokenStore(prefs).apply { accessToken = "token-ann" }
    /**
     * Started as soon as the backend is built; stop() must be called to shut it down and clear the
     * property.
     */
    val server = ApiServer().start().also { System.setProperty("fanblitz.apiUrl", it.url) }
    /** Requests sent to the server. */
    val requests = AtomicInteger()
    private val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateDeserializer())
            .registerTypeAdapter(ErrorKind::class.java, ErrorKindTypeAdapter()).create()
    val processor = ApiResultProcessor(context, ConsoleLogger(), GsonJsonAdapter(gson))
    val realmProvider = AppRealmProvider(userPreferences)

    init {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        Repositories.init(context)
        // Deletes everything in user 1's Realm, so no data from an earlier test is served from the
        // cache.
        realmProvider.openRealm().apply { executeTransaction { it.deleteAll() }; close() }
    }

    /**
     * The counting interceptor is an application interceptor and increments before proceeding, so
     * each call counts exactly once, even when the server answers with an error.
     */
    val service: ApiService = Retrofit.Builder()
            .client(OkHttpClient.Builder().addInterceptor { requests.incrementAndGet(); it.proceed(it.request()) }
                    .addNetworkInterceptor(HeaderInterceptor(context, tokens)).build())
            .baseUrl(ServerUrls.apiUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(gson)).build().create(ApiService::class.java)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun stop() {
        server.stop()
        System.clearProperty("fanblitz.apiUrl")
        // Removes the io scheduler handler, so later code gets the real io scheduler again.
        RxJavaPlugins.reset()
    }
}
