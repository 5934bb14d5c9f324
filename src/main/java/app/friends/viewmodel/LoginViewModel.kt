/*
 * Turns account repository calls into Single<Result<...>> values for the login screens. Each
 * method maps a repository error to Result.failure and a success to Result.success. The profile
 * download and Facebook login paths also force a game refresh before they report success. Clearing
 * the view model calls logout on the account repository.
 */
package app.friends.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import app.data.repository.AccountRepository
import app.data.repository.GameRepository
import io.reactivex.Single

class LoginViewModel(
        val loginRepository: AccountRepository,
        private val gamesRepository: GameRepository
) : ViewModel() {
    fun requestPasswordlessLogin(email: String): Single<Result<String>> {
        return loginRepository.requestPasswordlessLogin(email).map { result ->
            if (result.hasError()) {
                // Relies on hasError() meaning error is non-null, and on body being non-null
                // otherwise; if either fails, the !! throws inside map and the Single errors.
                Result.failure(result.error!!)
            } else {
                Result.success(result.body!!.message)
            }
        }
    }

    fun downloadUserProfile() : Single<Result<Unit>>{
        return loginRepository.fetchCurrentUserProfile().flatMap { result ->

            if (result.hasError()) {
                Single.just(Result.failure(result.error!!))
            } else {
                // Reached only after a successful fetch. The outer result is success only once the
                // forced refresh Single succeeds, and its value is ignored. A refresh failure
                // reaches the subscriber as a Single error rather than as Result.failure.
                gamesRepository.setRequirements(GameRepository.SportRequirements(""))
                gamesRepository.refresh(forceClearCache = true).map {
                    Result.success(Unit)
                }
            }
        }
    }

    fun loginWithFacebook(facebookAccessToken: String): Single<Result<Unit>> {
        return loginRepository.loginWithFacebook(facebookAccessToken).flatMap { result ->

            if (result.hasError()) {
                Single.just(Result.failure(result.error!!))
            } else {
                gamesRepository.setRequirements(GameRepository.SportRequirements(""))
                gamesRepository.refresh(forceClearCache = true).map {
                    Result.success(Unit)
                }
            }
        }
    }

    fun updateProfile(firstName: String, lastName: String, photoContentUri: Uri, photoFileUri: Uri): Single<Result<Unit>> {
        return loginRepository.updateProfile(firstName, lastName, photoContentUri, photoFileUri).map { result ->
            if (result.hasError()) {
                Result.failure(result.error!!)
            } else {
                Result.success(Unit)
            }
        }
    }

    override fun onCleared() {
        cleanupLogin(this)
        super.onCleared()
    }
}
