/*
 * Wraps the account API calls in Rx Singles and, after a successful response, saves the signed-in
 * user on the device. Facebook login, profile fetch and profile update each pass the raw result
 * through ApiResultProcessor. Only when that reports no error do they call storeLoggedInUser and
 * then tell the logger about the login. storeLoggedInUser writes the user's fields to
 * UserPreferences, the access token to AccessTokenStore, and the user with friends to Realm. The
 * passwordless request only processes its result, and logout only releases the games repository.
 */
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
import id.zelory.compressor.Compressor
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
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
     * Nothing is stored here, since the user is not signed in until the emailed link is used.
     * subscribeOn(io) moves both the request and the processing off the subscriber's thread.
     */
    fun requestPasswordlessLogin(email: String): Single<ApiResultProcessor.ProcessedResult<BlankVo>> {
        return service.passwordlessEmailLogin(PasswordlessEmailLoginRequestBodyVo(email))
                .map { result -> responseProcessor.processResult(result) }
                .subscribeOn(Schedulers.io())
    }

    open fun loginWithFacebook(
            facebookUserAccessToken: String
    ): Single<ApiResultProcessor.ProcessedResult<LoginResponseVo>> {
        return service.facebookLogin(FacebookLoginRequestBodyVo(facebookUserAccessToken))
                .map { result ->
                    val processedResult = responseProcessor.processResult(result) { statusCode, _, _, _ ->
                        if (statusCode == 400) {
                            return@processResult BadRequestException(context.getString(R.string.facebook_login_failed_retry))
                        }
                        return@processResult null
                    }
                    // The saving runs inside map, so on the io thread it finishes before
                    // subscribers receive the result. The body!! depends on a result without an
                    // error always carrying a body.
                    if (!processedResult.hasError()) {
                        val response = processedResult.body!!
                        storeLoggedInUser(response.user, response.friends)
                        // The login is reported with FACEBOOK as the method, using the same user
                        // fields that were just stored.
                        logger.onUserLoggedIn(response.user.id, response.user.first_name, response.user.last_name, response.user.email,
                                LoginMethod.FACEBOOK)
                    }
                    return@map processedResult
                }
                .subscribeOn(Schedulers.io())
    }

    fun fetchCurrentUserProfile(): Single<ApiResultProcessor.ProcessedResult<GetCurrentlyLoggedInUserProfileResponseVo>> {
        return service.getCurrentlyLoggedInUserProfile()
                .map { result ->
                    val processedResult = responseProcessor.processResult(result)
                    // A successful fetch overwrites the stored user, the token and the friends,
                    // just as a fresh login does.
                    if (!processedResult.hasError()) {
                        val response = processedResult.body!!
                        storeLoggedInUser(response.user, response.friends)
                        // The method is reported as PASSWORDLESS_EMAIL, because this fetch is how
                        // a passwordless login is completed.
                        logger.onUserLoggedIn(response.user.id, response.user.first_name, response.user.last_name, response.user.email,
                                LoginMethod.PASSWORDLESS_EMAIL)
                    }
                    return@map processedResult
                }
                .subscribeOn(Schedulers.io())
    }

    fun updateProfile(
            firstName: String,
            lastName: String,
            photoContentUri: Uri,
            photoFileUri: Uri): Single<ApiResultProcessor.ProcessedResult<UpdateProfileResponseVo>> {
        // The photo is first compressed into AppConfig's directory. singleOrError fails the Single
        // if the compressor emits no file or more than one. No subscribeOn is set in this method,
        // so the threads used depend on the compressor and the subscriber.
        return Compressor(context).run {
            setDestinationDirectoryPath(AppConfig.compressedPhotoDirectory())
            compressToFileAsFlowable(File(photoFileUri.path))
                    .singleOrError()
                    .flatMap {
                        // The MIME type comes from the content URI, while the bytes come from the
                        // compressed file. If the resolver returns null, the !! throws and the
                        // Single fails.
                        val photoFileMimeType = context.contentResolver.getType(photoContentUri)!!
                        val requestBody = MultipartBody.Part.createFormData(
                                "profile_photo",
                                it.name,
                                RequestBody.create(MediaType.parse(photoFileMimeType), it))

                        // The names are sent as form-data bodies next to the "profile_photo" part
                        // built from the compressed file.
                        return@flatMap service.updateProfile(
                                firstName = firstName.toFormDataRequestBody(),
                                lastName = lastName.toFormDataRequestBody(),
                                profilePhoto = requestBody)
                    }
        }
                .map { result ->
                    val processedResult = responseProcessor.processResult(result)
                    if (!processedResult.hasError()) {
                        val response = processedResult.body!!
                        storeLoggedInUser(response.user, response.friends)
                        logger.onUserLoggedIn(response.user.id, response.user.first_name, response.user.last_name, response.user.email,
                                LoginMethod.PASSWORDLESS_EMAIL)
                    }
                    return@map processedResult
                }
    }

    /**
     * Preferences and the token are written before the Realm transaction, so they hold the new
     * user even if the Realm save fails.
     */
    private fun storeLoggedInUser(loggedInUser: LoggedInUserModel, friendsList: List<UserModel>) {
        userManager.userId = loggedInUser.id
        userManager.firstName = loggedInUser.first_name
        userManager.lastName = loggedInUser.last_name
        userManager.profilePicture = loggedInUser.profile_picture
        userManager.friendCode = loggedInUser.friend_code
        userCredsManager.accessToken = loggedInUser.access_token
        userManager.isPhoneNumberAdded = loggedInUser.phone_number_added

        // The same Realm instance is opened, passed to the transaction and closed after
        // executeTransaction returns.
        val realm = realmManager.openRealm()
        realm.executeTransaction(SaveFriendsTransaction(loggedInUser, friendsList, realm))
        realm.close()
    }

    fun logout() {
        // Only the games repository is released here; preferences and the access token are left as
        // they are.
        gamesRepository.release()
    }

    /**
     * Each run replaces the user's friends with a new RealmList, so friends from an earlier save
     * are not kept. copyToRealmOrUpdate then inserts the user or overwrites it by primary key. The
     * write uses the Realm held in the field, which in storeLoggedInUser is the instance that runs
     * the transaction.
     */
    private class SaveFriendsTransaction(private val loggedInUser: LoggedInUserModel,
                                         private val friendsList: List<UserModel>,
                                         private val realm: Realm) : Realm.Transaction {
        override fun execute(realm: Realm) {
            loggedInUser.friends = RealmList()
            loggedInUser.friends!!.addAll(friendsList)
            this.realm.copyToRealmOrUpdate(loggedInUser)
        }
    }

}
