/*
 * Declares how the app-wide network, storage and helper objects are made, as an interface of
 * provide methods. Dependencies appear as parameters, so the construction order follows from the
 * signatures: Gson and the three interceptors come before Retrofit, Retrofit before ApiService,
 * and Logger and JsonAdapter before ApiResultProcessor.
 */
package app.provider

import android.content.SharedPreferences
import android.net.ConnectivityManager
import app.analytics.logging.Logger
import app.core.support.ApiResultProcessor
import app.data.query.QueryFactory
import app.data.repository.FriendsRepository
import app.db.realm.AppRealmProvider
import app.friends.action.FriendDeleteAction
import app.friends.action.FriendRequestAction
import app.remoteconfig.RemoteConfig
import app.network.ApiService
import app.network.ActivityLogInterceptor
import app.network.ConnectivityInterceptor
import app.network.MissingDataResponseInterceptor
import app.notifications.NotificationChannels
import app.storage.FirebaseLinksProvider
import app.storage.PreferenceStore
import app.userdata.AccessTokenStore
import app.userdata.UserPreferences
import com.google.gson.Gson
import com.obrivio.fanblitz.service.adapter.JsonAdapter
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit

interface AppProvider {
    /**
     * Every argument comes from another provide method: provideUserCredsManager in
     * LocalDataProvider, and provideDefaultErrorHandlerInterceptor,
     * provideMissingDataResponseInterceptor, provideLoggingInterceptor and provideGson here.
     */
    fun provideRetrofit(credsManager: AccessTokenStore, defaultErrorHandlerInterceptor: ConnectivityInterceptor, missingDataResponseInterceptor: MissingDataResponseInterceptor, httpLoggerInterceptor: ActivityLogInterceptor, gson: Gson): Retrofit
    fun provideConnectivityManager(): ConnectivityManager
    fun provideEventBus(): EventBus
    fun provideFirebaseDynamicLinksWrapper(): FirebaseLinksProvider
    fun provideGson(): Gson
    fun provideQueryFactory(): QueryFactory
    fun provideRemoteConfig(): RemoteConfig
    fun provideSharedPreferences(): SharedPreferences
    /**
     * Both friend actions take the FriendsRepository they work on as an argument.
     */
    fun provideFriendDeleteAction(friendsRepository: FriendsRepository): FriendDeleteAction
    fun provideFriendRequestAction(friendsRepository: FriendsRepository): FriendRequestAction
    fun provideDefaultErrorHandlerInterceptor(connectivityManager: ConnectivityManager, eventBus: EventBus): ConnectivityInterceptor
    fun provideLoggingInterceptor(appActivityLogger: Logger): ActivityLogInterceptor
    /**
     * The interceptor posts on the announcement channel of the NotificationChannels passed here,
     * which LocalDataProvider.provideNotificationChannelsManager supplies.
     */
    fun provideMissingDataResponseInterceptor(notificationChannelsManager: NotificationChannels): MissingDataResponseInterceptor
    fun provideFanBlitzService(retrofit: Retrofit): ApiService
    fun provideRxSharedPreferences(sharedPreferences: SharedPreferences): PreferenceStore
    /**
     * The realm provider depends on UserPreferences, which comes from
     * LocalDataProvider.provideUserManager.
     */
    fun provideAppRealmProvider(userManager: UserPreferences): AppRealmProvider
    fun provideResponseProcessor(logger: Logger, jsonAdapter: JsonAdapter): ApiResultProcessor
    fun provideAppLogger(): Logger
    fun provideJsonAdapter(gson: Gson): JsonAdapter
}
