package app.data.repository

import android.content.Context
import android.net.Uri
import app.analytics.logging.Logger
import app.config.AppConfig
import app.core.support.ApiResultProcessor
import app.core.support.LoginMethod
import app.db.realm.AppRealmProvider
import app.error.BadRequestException
import app.format.toFormDataRequestBody
import app.network.ApiService
import app.userdata.AccessTokenStore
import app.userdata.UserPreferences
import com.obrivio.fanblitz.R
import com.obrivio.fanblitz.service.model.LoggedInUserModel
import com.obrivio.fanblitz.service.model.UserModel
import com.obrivio.fanblitz.service.vo.request.FacebookLoginRequestBodyVo
import com.obrivio.fanblitz.service.vo.request.PasswordlessEmailLoginRequestBodyVo
import com.obrivio.fanblitz.service.vo.response.BlankVo
import com.obrivio.fanblitz.service.vo.response.GetCurrentlyLoggedInUserProfileResponseVo
import com.obrivio.fanblitz.service.vo.response.LoginResponseVo
import com.obrivio.fanblitz.service.vo.response.UpdateProfileResponseVo
import f.a.a.a_2
import g.a.f0.b_2
import g.a.s
import io.realm.Realm
import io.realm.RealmList
import j.b0
import j.c0
import j.h0
import java.io.File

/**
 * Repository responsible for coordinating Account related workflows and data operations.
 */
open class AccountRepository(
    private val context: Context,
    private val service: ApiService,
    private val responseProcessor: ApiResultProcessor,
    private val userManager: UserPreferences,
    private val realmManager: AppRealmProvider,
    private val userCredsManager: AccessTokenStore,
    private val gamesRepository: GameRepository,
    private val logger: Logger
) {

    /**
     * The request result only goes through processResult; nothing is stored locally and no login
     * event is logged.
     */
    fun requestPasswordlessLogin(email: String): s<ApiResultProcessor.ProcessedResult<BlankVo>> {
        return service.passwordlessEmailLogin(PasswordlessEmailLoginRequestBodyVo(email))
                .b { result -> responseProcessor.processResult(result) }
                .b(b_2.a())
    }

    open fun loginWithFacebook(
            facebookUserAccessToken: String
    ): s<ApiResultProcessor.ProcessedResult<LoginResponseVo>> {
        return service.facebookLogin(FacebookLoginRequestBodyVo(facebookUserAccessToken))
                .b { result ->
                    val processedResult = responseProcessor.processResult(result) { statusCode, _, _, _ ->
                        if (statusCode == 400) {
                            return@processResult BadRequestException(context.getString(R.string.facebook_login_failed_retry))
                        }
                        return@processResult null
                    }
                    if (!processedResult.hasError()) {
                        // A result without an error is assumed to carry a body; a null body throws
                        // here instead of reaching subscribers as a result.
                        val response = processedResult.body!!
                        // User data is stored before the login event is logged, so a failure while
                        // storing skips the logging.
                        storeLoggedInUser(response.user, response.friends)
                        logger.onUserLoggedIn(response.user.id, response.user.first_name, response.user.last_name, response.user.email,
                                LoginMethod.FACEBOOK)
                    }
                    return@b processedResult
                }
                .b(b_2.a())
    }

    fun fetchCurrentUserProfile(): s<ApiResultProcessor.ProcessedResult<GetCurrentlyLoggedInUserProfileResponseVo>> {
        return service.getCurrentlyLoggedInUserProfile()
                .b { result ->
                    val processedResult = responseProcessor.processResult(result)
                    if (!processedResult.hasError()) {
                        val response = processedResult.body!!
                        storeLoggedInUser(response.user, response.friends)
                        logger.onUserLoggedIn(response.user.id, response.user.first_name, response.user.last_name, response.user.email,
                                LoginMethod.PASSWORDLESS_EMAIL)
                    }
                    return@b processedResult
                }
                .b(b_2.a())
    }

    fun updateProfile(
            firstName: String,
            lastName: String,
            photoContentUri: Uri,
            photoFileUri: Uri): s<ApiResultProcessor.ProcessedResult<UpdateProfileResponseVo>> {
        return a_2(context).run {
            a(AppConfig.compressedPhotoDirectory())
            // The uploaded bytes come from photoFileUri and the MIME type from photoContentUri, so
            // both URIs need to refer to the same image.
            a(File(photoFileUri.path))
                    .e()
                    .a {
                        // Throws if the content resolver reports no type for the URI.
                        val photoFileMimeType = context.contentResolver.getType(photoContentUri)!!
                        // The photo is sent as multipart part "profile_photo", named after the
                        // processed file.
                        val requestBody = c0.b_2.a(
                                "profile_photo",
                                it.name,
                                h0.a(b0.b(photoFileMimeType), it))

                        return@a service.updateProfile(
                                firstName = firstName.toFormDataRequestBody(),
                                lastName = lastName.toFormDataRequestBody(),
                                profilePhoto = requestBody)
                    }
        }
                .b { result ->
                    val processedResult = responseProcessor.processResult(result)
                    if (!processedResult.hasError()) {
                        val response = processedResult.body!!
                        storeLoggedInUser(response.user, response.friends)
                        logger.onUserLoggedIn(response.user.id, response.user.first_name, response.user.last_name, response.user.email,
                                LoginMethod.PASSWORDLESS_EMAIL)
                    }
                    return@b processedResult
                }
    }

    /**
     * Writes the profile fields and access token to preferences first, then replaces the stored
     * friends in Realm.
     */
    private fun storeLoggedInUser(loggedInUser: LoggedInUserModel, friendsList: List<UserModel>) {
        userManager.setUserId(loggedInUser.id)
        userManager.setFirstName(loggedInUser.first_name)
        userManager.setLastName(loggedInUser.last_name)
        userManager.setProfilePicture(loggedInUser.profile_picture)
        userManager.setFriendCode(loggedInUser.friend_code)
        userCredsManager.setAccessToken(loggedInUser.access_token)
        userManager.setPhoneNumberAdded(loggedInUser.phone_number_added)

        // A separate Realm instance is opened for each call and closed once the transaction
        // returns.
        val realm = realmManager.openRealm()
        realm.executeTransaction(SaveFriendsTransaction(loggedInUser, friendsList, realm))
        realm.close()
    }

    fun logout() {
        // Only the games repository is closed here; preferences and the access token are left as
        // they are.
        gamesRepository.close()
    }

    private class SaveFriendsTransaction(private val loggedInUser: LoggedInUserModel,
                                         private val friendsList: List<UserModel>,
                                         private val realm: Realm) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // A fresh list replaces any earlier friends, so only this response's friends remain;
            // duplicates in the input are kept.
            loggedInUser.friends = RealmList()
            loggedInUser.friends!!.addAll(friendsList)
            this.realm.copyToRealmOrUpdate(loggedInUser)
        }
    }

}
