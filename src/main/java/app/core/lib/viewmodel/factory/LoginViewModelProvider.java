/*
 * Builds LoginViewModel from the account and game repositories through ViewModelFactoryModule;
 * AccountRepository is itself built from a GameRepository.
 */
package app.core.lib.viewmodel.factory;

import app.data.repository.AccountRepository;
import app.data.repository.GameRepository;
import app.friends.viewmodel.LoginViewModel;
import app.friends.viewmodel.factory.ViewModelFactoryModule;

public final class LoginViewModelProvider {
  public static LoginViewModel provide(ViewModelFactoryModule module, AccountRepository accountRepository, GameRepository gameRepository) {
    return module.provideLoginViewModel(accountRepository, gameRepository);
  }
}
