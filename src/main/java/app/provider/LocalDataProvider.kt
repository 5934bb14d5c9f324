/*
 * Declares the providers of on-device state. Four of them build on one SharedPreferences, which
 * AppProvider.provideSharedPreferences supplies, while contacts and notification channels need
 * none.
 */
package app.provider

import android.content.SharedPreferences
import app.notifications.NotificationChannels
import app.userdata.AccessTokenStore
import app.userdata.AppVersionTracker
import app.userdata.ContactSource
import app.userdata.SportPreferences
import app.userdata.UserPreferences

interface LocalDataProvider {
    fun provideContactSource(): ContactSource
    /**
     * Its result feeds AppProvider.provideMissingDataResponseInterceptor.
     */
    fun provideNotificationChannelsManager(): NotificationChannels
    fun provideUserCredsManager(sharedPrefs: SharedPreferences): AccessTokenStore
    fun provideUserManager(sharedPrefs: SharedPreferences): UserPreferences
    fun provideAppVersionTracker(sharedPrefs: SharedPreferences): AppVersionTracker
    fun provideSelectedSportManager(sharedPrefs: SharedPreferences): SportPreferences
}
