/*
 * Supplies the app-wide network, JSON, logging and storage objects, each built around the
 * application instance given to the constructor. The pieces chain through parameters:
 * provideGson's Gson goes to provideRetrofit and provideJsonAdapter, the three interceptor
 * providers feed provideRetrofit, and that Retrofit then yields the ApiService. Nothing is cached
 * in this class, so the caller must keep any instance it wants shared. The class is open and every
 * method is an override, so a subclass can replace single pieces.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import app.analytics.logging.CompositeLogger
import app.analytics.logging.ConsoleLogger
import app.analytics.logging.CrashlyticsLogger
import app.analytics.logging.FirebaseLogger
import app.analytics.logging.Logger
import app.config.ServerUrls
import app.core.support.ApiResultProcessor
import app.data.query.QueryFactory
import app.data.repository.FriendsRepository
import app.db.realm.AppRealmProvider
import app.error.kind.ErrorKind
import app.error.kind.ErrorKindTypeAdapter
import app.friends.action.FriendDeleteAction
import app.friends.action.FriendRequestAction
import app.network.ApiService
import app.network.ActivityLogInterceptor
import app.network.ConnectivityInterceptor
import app.network.HeaderInterceptor
import app.network.MissingDataResponseInterceptor
import app.notifications.NotificationChannels
import app.provider.AppProvider
import app.remoteconfig.FirebaseRemoteConfigSource
import app.remoteconfig.RemoteConfig
import app.storage.FirebaseLinksProvider
import app.storage.PreferenceStore
import app.userdata.AccessTokenStore
import app.userdata.UserPreferences
import com.obrivio.fanblitz.service.adapter.GsonJsonAdapter
import com.obrivio.fanblitz.service.adapter.JsonAdapter
import com.obrivio.fanblitz.service.deserializers.DateDeserializer
import com.obrivio.fanblitz.view.ui.MainApplication
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.schedulers.Schedulers
import java.util.Date
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class AppModule(private val application: MainApplication) : AppProvider {
    override fun provideRetrofit(
        credsManager: AccessTokenStore,
        defaultErrorHandlerInterceptor: ConnectivityInterceptor,
        missingDataResponseInterceptor: MissingDataResponseInterceptor,
        httpLoggerInterceptor: ActivityLogInterceptor,
        gson: Gson
    ): Retrofit {
        // OkHttp runs application interceptors in the order they are added on the way out, and in
        // reverse on the way back, so the logger sees each request first and each response last.
        // The header interceptor is a network interceptor instead. It runs only when a request
        // actually goes to the network, after the application ones, so the logging interceptor
        // never sees the headers it adds.
        val httpClient = OkHttpClient.Builder().apply {
            addInterceptor(httpLoggerInterceptor)
            addInterceptor(defaultErrorHandlerInterceptor)
            addInterceptor(missingDataResponseInterceptor)
            addNetworkInterceptor(HeaderInterceptor(application, credsManager))
        }.build()

        // Retrofit rejects a base URL whose path does not end in a slash, so ServerUrls.apiUrl
        // must keep that form or this builder throws.
        return Retrofit.Builder().apply {
            client(httpClient)
            baseUrl(ServerUrls.apiUrl)
            // Rx calls subscribe on the IO scheduler without an explicit subscribeOn. Results
            // still arrive on that thread, so UI callers need their own observeOn.
            addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            addConverterFactory(GsonConverterFactory.create(gson))
        }.build()
    }

    override fun provideConnectivityManager(): ConnectivityManager = application.getSystemService(
        Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * EventBus.getDefault returns one process-wide bus, so the instance given to
     * provideDefaultErrorHandlerInterceptor is shared with any code that uses the default bus.
     */
    override fun provideEventBus(): EventBus = EventBus.getDefault()

    override fun provideFirebaseDynamicLinksWrapper(): FirebaseLinksProvider = FirebaseLinksProvider()

    override fun provideGson() : Gson = GsonBuilder().apply {
        // Set a custom deserializer for dates
        registerTypeAdapter(Date::class.java, DateDeserializer())
        // registerTypeAdapter matches the exact class only, so these adapters cover Date and
        // ErrorKind fields but not subclasses. The converter in provideRetrofit uses them when it
        // is given this Gson.
        registerTypeAdapter(ErrorKind::class.java, ErrorKindTypeAdapter())
    }.create()

    override fun provideQueryFactory(): QueryFactory = QueryFactory()

    override fun provideRemoteConfig(): RemoteConfig = FirebaseRemoteConfigSource(application)

    override fun provideSharedPreferences(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(application)
    }

    override fun provideFriendDeleteAction(friendsRepository: FriendsRepository) = FriendDeleteAction(friendsRepository)

    override fun provideFriendRequestAction(friendsRepository: FriendsRepository) = FriendRequestAction(friendsRepository)

    override fun provideDefaultErrorHandlerInterceptor(
        connectivityManager: ConnectivityManager,
        eventBus: EventBus
    ) = ConnectivityInterceptor(application, eventBus, connectivityManager)

    override fun provideLoggingInterceptor(appActivityLogger: Logger) = ActivityLogInterceptor(appActivityLogger)

    override fun provideMissingDataResponseInterceptor(notificationChannelsManager: NotificationChannels) = MissingDataResponseInterceptor(application, notificationChannelsManager)

    override fun provideFanBlitzService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

    override fun provideRxSharedPreferences(sharedPreferences: SharedPreferences) = PreferenceStore(sharedPreferences)

    override fun provideAppRealmProvider(userManager: UserPreferences) = AppRealmProvider(userManager)

    override fun provideResponseProcessor(logger: Logger, jsonAdapter: JsonAdapter) = ApiResultProcessor(application, logger, jsonAdapter)

    override fun provideAppLogger(): Logger = CompositeLogger(listOf(CrashlyticsLogger(), FirebaseLogger(application), ConsoleLogger()))

    override fun provideJsonAdapter(gson: Gson): JsonAdapter = GsonJsonAdapter(gson)
}
