/*
 * Builds device-local data objects from the Context given at construction: a contact source, the
 * notification channel manager, and four stores built over the SharedPreferences the caller passes
 * in. Each call makes a new instance, and nothing is kept between calls.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import app.notifications.NotificationChannels
import app.provider.LocalDataProvider
import app.userdata.AccessTokenStore
import app.userdata.AppVersionTracker
import app.userdata.ContactSource
import app.userdata.ContactsProvider
import app.userdata.SportPreferences
import app.userdata.UserPreferences

class LocalDataModule(private val context: Context) : LocalDataProvider {
    override fun provideContactSource(): ContactSource = ContactsProvider(context)
    override fun provideNotificationChannelsManager(): NotificationChannels = NotificationChannels(context)
    override fun provideUserCredsManager(sharedPrefs: SharedPreferences): AccessTokenStore = AccessTokenStore(sharedPrefs)
    override fun provideUserManager(sharedPrefs: SharedPreferences): UserPreferences = UserPreferences(sharedPrefs)
    /**
     * This is the only store here that needs the context as well as the preferences.
     */
    override fun provideAppVersionTracker(sharedPrefs: SharedPreferences): AppVersionTracker = AppVersionTracker(context, sharedPrefs)
    override fun provideSelectedSportManager(sharedPrefs: SharedPreferences): SportPreferences = SportPreferences(sharedPrefs)
}
