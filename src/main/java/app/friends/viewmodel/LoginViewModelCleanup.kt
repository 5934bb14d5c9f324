/*
 * Calls logout on the account repository; LoginViewModel.onCleared runs it.
 */
package app.friends.viewmodel

fun cleanupLogin(loginViewModel: LoginViewModel) {
    loginViewModel.loginRepository.logout()
}
