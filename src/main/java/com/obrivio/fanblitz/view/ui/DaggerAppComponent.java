/*
 * Builds the app's object graph from four modules and hands it to activities, fragments,
 * background tasks, the messaging service and the sync worker. A caller obtains the component
 * through builder(), sets every module, and calls build. The constructor stores the modules and
 * then runs initialize, which wires a chain of Providers whose only consumer outside initialize is
 * retrofitProvider. Every other dependency is made on demand by the private create methods, which
 * call the factories' static provide methods again on each request. Each public inject delegates
 * to a private injectX method that passes those values to the target class's static
 * MembersInjector setters.
 */
package com.obrivio.fanblitz.view.ui;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import app.network.ApiService;
import app.friends.action.FriendDeleteAction;
import app.friends.action.FriendRequestAction;
import app.db.realm.AppRealmProvider;
import app.core.lib.data.di.AccessTokenStoreFactory;
import app.core.lib.data.di.AccountRepositoryFactory;
import app.core.lib.data.di.ActivityLogInterceptorFactory;
import app.core.lib.data.di.ApiResultProcessorFactory;
import app.core.lib.data.di.ApiServiceFactory;
import app.di.AppModule;
import app.core.lib.data.di.AppRealmProviderFactory;
import app.core.lib.data.di.AppVersionTrackerFactory;
import app.core.lib.data.di.ConnectivityInterceptorFactory;
import app.core.lib.data.di.ConnectivityManagerFactory;
import app.core.lib.data.di.ContactSourceFactory;
import app.core.lib.data.di.EventBusFactory;
import app.core.lib.data.di.FirebaseDynamicLinksWrapperFactory;
import app.core.lib.data.di.FriendDeleteActionFactory;
import app.core.lib.data.di.FriendRequestActionFactory;
import app.core.lib.data.di.FriendsRepositoryFactory;
import app.core.lib.data.di.GameRepositoryFactory;
import app.core.lib.data.di.GsonFactory;
import app.core.lib.data.di.InviteLinkCacheFactory;
import app.core.lib.data.di.JsonAdapterFactory;
import app.core.lib.data.di.LeaderboardRepositoryFactory;
import app.di.LocalDataModule;
import app.core.lib.data.di.LoggerFactory;
import app.core.lib.data.di.MissingDataInterceptorFactory;
import app.core.lib.data.di.NotificationChannelsFactory;
import app.core.lib.data.di.PreferenceStoreFactory;
import app.core.lib.data.di.QueryFactoryFactory;
import app.core.lib.data.di.RemoteConfigFactory;
import app.di.RepositoryModule;
import app.core.lib.data.di.RetrofitFactory;
import app.core.lib.data.di.SharedPreferencesFactory;
import app.core.lib.data.di.SportPreferencesFactory;
import app.core.lib.data.di.SuggestedFriendsRepositoryFactory;
import app.core.lib.data.di.UserByFriendRepositoryFactory;
import app.core.lib.data.di.UserPreferencesFactory;
import app.core.lib.data.di.UserProfileRepositoryFactory;
import app.analytics.logging.Logger;
import app.network.ActivityLogInterceptor;
import app.network.ConnectivityInterceptor;
import app.network.MissingDataResponseInterceptor;
import app.notifications.NotificationChannels;
import app.data.repository.AccountRepository;
import app.data.repository.FriendsRepository;
import app.data.repository.GameRepository;
import app.data.repository.InviteLinkCache;
import app.data.repository.LeaderboardRepository;
import app.data.repository.SuggestedFriendsRepository;
import app.data.repository.UserByFriendRepository;
import app.data.repository.UserProfileRepository;
import app.storage.PreferenceStore;
import app.core.support.ApiResultProcessor;
import app.friend.task.AcceptFriendByCodeTask;
import app.core.lib.data.task.AcceptFriendByCodeTask_MembersInjector;
import app.friend.task.AcceptFriendByIdTask;
import app.core.lib.data.task.AcceptFriendByIdTask_MembersInjector;
import app.friend.task.DeleteFriendTask;
import app.core.lib.data.task.DeleteFriendTask_MembersInjector;
import app.friend.task.PickWinnerTask;
import app.core.lib.data.task.PickWinnerTask_MembersInjector;
import app.friend.task.SendFriendRequestTask;
import app.core.lib.data.task.SendFriendRequestTask_MembersInjector;
import app.userdata.AccessTokenStore;
import app.userdata.AppVersionTracker;
import app.userdata.SportPreferences;
import app.userdata.UserPreferences;
import app.friends.viewmodel.AppViewModelFactory;
import app.friends.viewmodel.FriendsViewModel;
import app.friends.viewmodel.GamesViewModel;
import app.friends.viewmodel.InviteViewModel;
import app.friends.viewmodel.LeaderboardViewModel;
import app.friends.viewmodel.LoginViewModel;
import app.friends.viewmodel.SuggestedFriendsViewModel;
import app.core.lib.viewmodel.factory.AppViewModelFactoryProvider;
import app.core.lib.viewmodel.factory.FriendsViewModelProvider;
import app.core.lib.viewmodel.factory.GamesViewModelProvider;
import app.core.lib.viewmodel.factory.InviteViewModelProvider;
import app.core.lib.viewmodel.factory.LeaderboardViewModelProvider;
import app.core.lib.viewmodel.factory.LoginViewModelProvider;
import app.core.lib.viewmodel.factory.SuggestedFriendsViewModelProvider;
import app.friends.viewmodel.factory.ViewModelFactoryModule;

import com.obrivio.fanblitz.service.adapter.JsonAdapter;
import com.obrivio.fanblitz.service.service.FanBlitzFirebaseMessagingService;
import com.obrivio.fanblitz.service.service.FanBlitzFirebaseMessagingService_MembersInjector;
import com.obrivio.fanblitz.service.work.SyncRepositoriesWorker;
import com.obrivio.fanblitz.service.work.SyncRepositoriesWorker_MembersInjector;
import com.obrivio.fanblitz.view.ui.activity.AddPhoneNumberToAccountActivity;
import com.obrivio.fanblitz.view.ui.activity.AddPhoneNumberToAccountActivity_MembersInjector;
import com.obrivio.fanblitz.view.ui.activity.DownloadProfileActivity;
import com.obrivio.fanblitz.view.ui.activity.DownloadProfileActivity_MembersInjector;
import com.obrivio.fanblitz.view.ui.activity.EditProfileActivity;
import com.obrivio.fanblitz.view.ui.activity.EditProfileActivity_MembersInjector;
import com.obrivio.fanblitz.view.ui.activity.FriendsListActivity;
import com.obrivio.fanblitz.view.ui.activity.LaunchActivity;
import com.obrivio.fanblitz.view.ui.activity.LaunchActivity_MembersInjector;
import com.obrivio.fanblitz.view.ui.activity.MainActivity;
import com.obrivio.fanblitz.view.ui.activity.MainActivity_MembersInjector;
import com.obrivio.fanblitz.view.ui.friends.BaseFriendListFragment;
import com.obrivio.fanblitz.view.ui.friends.BaseFriendListFragment_MembersInjector;
import com.obrivio.fanblitz.view.ui.friends.FriendsListFragment;
import com.obrivio.fanblitz.view.ui.friends.FriendsListFragment_MembersInjector;
import com.obrivio.fanblitz.view.ui.friends.FriendsOverviewFragment;
import com.obrivio.fanblitz.view.ui.friends.FriendsOverviewFragment_MembersInjector;
import com.obrivio.fanblitz.view.ui.friends.LoginFragment;
import com.obrivio.fanblitz.view.ui.friends.LoginFragment_MembersInjector;
import com.obrivio.fanblitz.view.ui.friends.MainFragment;
import com.obrivio.fanblitz.view.ui.friends.MainFragment_MembersInjector;
import com.obrivio.fanblitz.view.ui.addfriend.AddFriendShareSheet;
import com.obrivio.fanblitz.view.ui.addfriend.LeaderboardBottomSheetDialogFragment;
import com.obrivio.fanblitz.view.ui.addfriend.LeaderboardBottomSheetDialogFragment_MembersInjector;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;

/**
 * The constructor is private, so instances come only from Builder.build, after all four modules
 * have been checked.
 */
public final class DaggerAppComponent implements ApplicationComponent {
  /**
   * The four module fields are set once in the constructor and are read by every create method and
   * injectX method afterwards.
   */
  private final AppModule appModule;

  /**
   * Read only as an input to the Retrofit factory. createJsonAdapter gets its Gson from
   * GsonFactory.provide instead.
   */
  private Provider<Gson> gsonProvider;

  private final LocalDataModule localDataModule;

  private final RepositoryModule repositoryModule;

  private final ViewModelFactoryModule viewModelFactoryModule;

  private Provider<NotificationChannels> notificationChannelsProvider;

  /**
   * Feeds only accessTokenStoreProvider. The create methods read SharedPreferences through
   * SharedPreferencesFactory.provide.
   */
  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<Logger> loggerProvider;

  /**
   * Used only to build Retrofit. createAccessTokenStore calls AccessTokenStoreFactory.provide
   * rather than this provider.
   */
  private Provider<AccessTokenStore> accessTokenStoreProvider;

  /**
   * This is the one shared binding. DoubleCheck is applied in initialize, so every ApiService from
   * createApiService wraps the same Retrofit.
   */
  private Provider<Retrofit> retrofitProvider;

  /**
   * This interceptor provider and the next two are handed only to RetrofitFactory in initialize,
   * so they shape the HTTP stack behind every ApiService.
   */
  private Provider<MissingDataResponseInterceptor> missingDataResponseInterceptorProvider;

  private Provider<ActivityLogInterceptor> activityLogInterceptorProvider;

  private Provider<ConnectivityInterceptor> connectivityInterceptorProvider;

  /**
   * This provider and eventBusProvider exist to build connectivityInterceptorProvider.
   * MainActivity and MainFragment get their EventBus from EventBusFactory.provide, not from here.
   */
  private Provider<ConnectivityManager> connectivityManagerProvider;

  private Provider<EventBus> eventBusProvider;

  /**
   * Builds all six view models on every call, along with their full repository chains. Counting
   * the ApiService requests gives 3 for login, 2 for games, 3 for leaderboard, 1 for invite, 3 for
   * friends and 2 for suggested friends. That is 14 createApiService calls per factory, all
   * wrapping the single cached Retrofit.
   */
  private AppViewModelFactory createViewModelFactory() {
    return AppViewModelFactoryProvider.provide(viewModelFactoryModule, createLoginViewModel(), createGamesViewModel(), createLeaderboardViewModel(), createInviteViewModel(), createFriendsViewModel(), createSuggestedFriendsViewModel());
  }

  /**
   * Entry point for building the component; see Builder.build for which modules must be set.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Reads SharedPreferences through a static provide call, not through sharedPreferencesProvider.
   * The same holds for the three preference-backed create methods below.
   */
  private AppVersionTracker createAppVersionTracker() {
    return AppVersionTrackerFactory.provide(localDataModule, SharedPreferencesFactory.provide(appModule));
  }

  private PreferenceStore createPreferenceStore() {
    return PreferenceStoreFactory.provide(appModule, SharedPreferencesFactory.provide(appModule));
  }

  private AccessTokenStore createAccessTokenStore() {
    return AccessTokenStoreFactory.provide(localDataModule, SharedPreferencesFactory.provide(appModule));
  }

  private UserPreferences createUserPreferences() {
    return UserPreferencesFactory.provide(localDataModule, SharedPreferencesFactory.provide(appModule));
  }

  /**
   * The processor gets a Logger and a JsonAdapter; createJsonAdapter wraps a Gson obtained from a
   * separate GsonFactory.provide call.
   */
  private ApiResultProcessor createApiResultProcessor() {
    return ApiResultProcessorFactory.provide(appModule, LoggerFactory.provide(appModule), createJsonAdapter());
  }

  private JsonAdapter createJsonAdapter() {
    return JsonAdapterFactory.provide(appModule, GsonFactory.provide(appModule));
  }

  /**
   * The only place where retrofitProvider.get() is called. The first call builds Retrofit,
   * together with the interceptor and token-store chain wired in initialize, and later calls reuse
   * that object.
   */
  private ApiService createApiService() {
    return ApiServiceFactory.provide(appModule, retrofitProvider.get());
  }

  /**
   * The request action and the delete action each call createFriendsRepository, so one base
   * fragment injection builds two repository chains for its actions alone.
   */
  private FriendRequestAction createFriendRequestAction() {
    return FriendRequestActionFactory.provide(appModule, createFriendsRepository());
  }

  private FriendDeleteAction createFriendDeleteAction() {
    return FriendDeleteActionFactory.provide(appModule, createFriendsRepository());
  }

  private SportPreferences createSportPreferences() {
    return SportPreferencesFactory.provide(localDataModule, SharedPreferencesFactory.provide(appModule));
  }

  private InviteLinkCache createInviteLinkCache() {
    // SharedPreferences reaches the cache directly and also inside the PreferenceStore and
    // UserPreferences passed alongside it, through three separate provide calls.
    return InviteLinkCacheFactory.provide(repositoryModule, SharedPreferencesFactory.provide(appModule), createPreferenceStore(), createUserPreferences(), FirebaseDynamicLinksWrapperFactory.provide(appModule));
  }

  private FriendsRepository createFriendsRepository() {
    // createUserPreferences runs twice per repository: once here and once inside
    // createAppRealmProvider.
    return FriendsRepositoryFactory.provide(repositoryModule, createApiService(), createApiResultProcessor(), createAppRealmProvider(), QueryFactoryFactory.provide(appModule), createUserPreferences());
  }

  /**
   * createFriendsRepository is called twice, so the view model receives two distinct
   * FriendsRepository objects, each with its own dependency chain.
   */
  private FriendsViewModel createFriendsViewModel() {
    return FriendsViewModelProvider.provide(viewModelFactoryModule, createUserProfileRepository(), createInviteLinkCache(), createFriendsRepository(), createFriendsRepository());
  }

  /**
   * Also calls createGameRepository, so one AccountRepository brings its own GameRepository
   * chain.
   */
  private AccountRepository createAccountRepository() {
    return AccountRepositoryFactory.provide(repositoryModule, createApiService(), createApiResultProcessor(), createUserPreferences(), createAppRealmProvider(), createAccessTokenStore(), createGameRepository(), LoggerFactory.provide(appModule));
  }

  /**
   * createInviteLinkCache builds a separate InviteLinkCache here, distinct from the ones given to the
   * games and friends view models.
   */
  private LeaderboardViewModel createLeaderboardViewModel() {
    return LeaderboardViewModelProvider.provide(viewModelFactoryModule, createSportPreferences(), createLeaderboardRepository(), createGameRepository(), createUserProfileRepository(), createInviteLinkCache());
  }

  private LeaderboardRepository createLeaderboardRepository() {
    // Reads SportPreferences, so the leaderboard data depends on the sport preference stored in
    // SharedPreferences.
    return LeaderboardRepositoryFactory.provide(repositoryModule, createApiService(), createApiResultProcessor(), createSportPreferences(), QueryFactoryFactory.provide(appModule), createAppRealmProvider());
  }

  private GameRepository createGameRepository() {
    // The only repository here that takes RemoteConfig and SportPreferences together. Login,
    // games, leaderboard and account creation each call this method separately.
    return GameRepositoryFactory.provide(repositoryModule, createApiService(), createAppRealmProvider(), createApiResultProcessor(), QueryFactoryFactory.provide(appModule), RemoteConfigFactory.provide(appModule), createSportPreferences());
  }

  private SuggestedFriendsRepository createSuggestedFriendsRepository() {
    return SuggestedFriendsRepositoryFactory.provide(repositoryModule, createApiService(), createApiResultProcessor(), createAppRealmProvider(), QueryFactoryFactory.provide(appModule), createUserPreferences());
  }

  private LoginViewModel createLoginViewModel() {
    // The GameRepository passed here comes from a call separate from the one inside
    // createAccountRepository, so the login graph makes three createApiService calls.
    return LoginViewModelProvider.provide(viewModelFactoryModule, createAccountRepository(), createGameRepository());
  }

  private InviteViewModel createInviteViewModel() {
    // The only view model built on UserByFriendRepository; it needs no realm-backed user
    // repository chain beyond that one.
    return InviteViewModelProvider.provide(viewModelFactoryModule, createUserByFriendRepository(), LoggerFactory.provide(appModule), createUserPreferences());
  }

  private UserProfileRepository createUserProfileRepository() {
    return UserProfileRepositoryFactory.provide(repositoryModule, createApiService(), createApiResultProcessor(), createAppRealmProvider(), QueryFactoryFactory.provide(appModule), createUserPreferences());
  }

  private UserByFriendRepository createUserByFriendRepository() {
    return UserByFriendRepositoryFactory.provide(repositoryModule, createApiService(), createApiResultProcessor(), createAppRealmProvider(), QueryFactoryFactory.provide(appModule));
  }

  private GamesViewModel createGamesViewModel() {
    return GamesViewModelProvider.provide(viewModelFactoryModule, createGameRepository(), createUserProfileRepository(), createSportPreferences(), createInviteLinkCache());
  }

  /**
   * createSuggestedFriendsRepository is called twice, so the two SuggestedFriendsRepository arguments are
   * distinct objects.
   */
  private SuggestedFriendsViewModel createSuggestedFriendsViewModel() {
    return SuggestedFriendsViewModelProvider.provide(viewModelFactoryModule, createSuggestedFriendsRepository(), createSuggestedFriendsRepository(), createUserPreferences(), ContactSourceFactory.provide(localDataModule), LoggerFactory.provide(appModule));
  }

  private AppRealmProvider createAppRealmProvider() {
    // Every realm provider is built with its own UserPreferences, so any repository that takes a
    // realm provider also pulls in a UserPreferences chain.
    return AppRealmProviderFactory.provide(appModule, createUserPreferences());
  }

  /**
   * The modules are stored in fields before initialize runs. The create methods read those fields,
   * while initialize reads its parameters.
   */
  private DaggerAppComponent(AppModule appModuleParam,
      LocalDataModule localDataModuleParam, RepositoryModule repositoryModuleParam,
      ViewModelFactoryModule viewModelFactoryModuleParam) {
    this.appModule = appModuleParam;
    this.localDataModule = localDataModuleParam;
    this.repositoryModule = repositoryModuleParam;
    this.viewModelFactoryModule = viewModelFactoryModuleParam;
    initialize(appModuleParam, localDataModuleParam, repositoryModuleParam, viewModelFactoryModuleParam);
  }

  /**
   * Creates and links Providers without calling get on them; DoubleCheck defers the Retrofit build
   * until its first get. Each provider is assigned before the create call that takes it. Moving,
   * for example, the accessTokenStoreProvider line above the sharedPreferencesProvider line would
   * pass a null provider into the factory.
   */
  private void initialize(final AppModule appModuleParam, LocalDataModule localDataModuleParam,
      final RepositoryModule repositoryModuleParam,
      final ViewModelFactoryModule viewModelFactoryModuleParam) {
    this.sharedPreferencesProvider = SharedPreferencesFactory.create(appModuleParam);
    this.accessTokenStoreProvider = AccessTokenStoreFactory.create(localDataModuleParam, sharedPreferencesProvider);
    this.connectivityManagerProvider = ConnectivityManagerFactory.create(appModuleParam);
    this.eventBusProvider = EventBusFactory.create(appModuleParam);
    this.connectivityInterceptorProvider = ConnectivityInterceptorFactory.create(appModuleParam, connectivityManagerProvider, eventBusProvider);
    this.notificationChannelsProvider = NotificationChannelsFactory.create(localDataModuleParam);
    // notificationChannelsProvider must be assigned first. The interceptor factory takes the NotificationChannels
    // provider.
    this.missingDataResponseInterceptorProvider = MissingDataInterceptorFactory.create(appModuleParam, notificationChannelsProvider);
    this.loggerProvider = LoggerFactory.create(appModuleParam);
    this.activityLogInterceptorProvider = ActivityLogInterceptorFactory.create(appModuleParam, loggerProvider);
    this.gsonProvider = GsonFactory.create(appModuleParam);
    // On the first get, RetrofitFactory pulls the access token store, the three interceptors and
    // Gson through their providers. Later gets return the stored Retrofit without calling the
    // factory again.
    this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(appModuleParam, accessTokenStoreProvider, connectivityInterceptorProvider, missingDataResponseInterceptorProvider, activityLogInterceptorProvider, gsonProvider));
  }

  /**
   * Each injectX method returns the same instance it received. The public inject methods ignore
   * that return value.
   */
  private EditProfileActivity injectEditProfileActivity(EditProfileActivity instance) {
    EditProfileActivity_MembersInjector.injectUserManager(instance, createUserPreferences());
    EditProfileActivity_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
    return instance;
  }

  private DownloadProfileActivity injectDownloadProfileActivity(DownloadProfileActivity instance) {
    DownloadProfileActivity_MembersInjector.injectUserManager(instance, createUserPreferences());
    DownloadProfileActivity_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
    return instance;
  }

  /**
   * Injects eight members. The EventBus, SharedPreferences and Logger come from static provide
   * calls, and the view model factory brings the full 14-ApiService graph with it.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectUserManager(instance, createUserPreferences());
    MainActivity_MembersInjector.injectUserCredsManager(instance, createAccessTokenStore());
    MainActivity_MembersInjector.injectEventBus(instance, EventBusFactory.provide(appModule));
    MainActivity_MembersInjector.injectSharedPrefs(instance, SharedPreferencesFactory.provide(appModule));
    MainActivity_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
    MainActivity_MembersInjector.injectLogger(instance, LoggerFactory.provide(appModule));
    MainActivity_MembersInjector.injectRealmInstanceManager(instance, createAppRealmProvider());
    MainActivity_MembersInjector.injectAppVersionTracker(instance, createAppVersionTracker());
    return instance;
  }

  /**
   * Each friend task injector provides an ApiService wrapping the shared Retrofit, plus a new
   * ApiResultProcessor with its own JsonAdapter and Gson.
   */
  private AcceptFriendByIdTask injectAcceptFriendByIdTask(AcceptFriendByIdTask instance) {
    AcceptFriendByIdTask_MembersInjector.injectService(instance, createApiService());
    AcceptFriendByIdTask_MembersInjector.injectResponseProcessor(instance, createApiResultProcessor());
    return instance;
  }

  /**
   * The AppRealmProvider and the QueryFactory are provided separately, and the ApiService is built
   * before the processor. Each call yields new objects except the shared Retrofit.
   */
  private PickWinnerTask injectPickWinnerTask(PickWinnerTask instance) {
    PickWinnerTask_MembersInjector.injectService(instance, createApiService());
    PickWinnerTask_MembersInjector.injectRealmProvider(instance, createAppRealmProvider());
    PickWinnerTask_MembersInjector.injectQueryFactory(instance, QueryFactoryFactory.provide(appModule));
    PickWinnerTask_MembersInjector.injectResponseProcessor(instance, createApiResultProcessor());
    return instance;
  }

  private DeleteFriendTask injectDeleteFriendTask(DeleteFriendTask instance) {
    DeleteFriendTask_MembersInjector.injectService(instance, createApiService());
    DeleteFriendTask_MembersInjector.injectResponseProcessor(instance, createApiResultProcessor());
    return instance;
  }

  private SendFriendRequestTask injectSendFriendRequestTask(SendFriendRequestTask instance) {
    SendFriendRequestTask_MembersInjector.injectService(instance, createApiService());
    SendFriendRequestTask_MembersInjector.injectResponseProcessor(instance, createApiResultProcessor());
    return instance;
  }

  /**
   * The five setters here are the base-class members. injectFriendsOverviewFragment and
   * injectFriendsListFragment repeat them, so a change to the base class's injected members must
   * be made in all three methods.
   */
  private BaseFriendListFragment injectBaseFriendListFragment(BaseFriendListFragment instance) {
    BaseFriendListFragment_MembersInjector.injectDeleteFriendOrRequestDelayedAction(instance, createFriendDeleteAction());
    BaseFriendListFragment_MembersInjector.injectAcceptFriendRequestAction(instance, createFriendRequestAction());
    BaseFriendListFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
    BaseFriendListFragment_MembersInjector.injectUserManager(instance, createUserPreferences());
    BaseFriendListFragment_MembersInjector.injectAppActivityLogger(instance, LoggerFactory.provide(appModule));
    return instance;
  }

  /**
   * Besides the view model factory, this gets an EventBus, UserPreferences, SportPreferences, a
   * Logger and RemoteConfig. Each comes from its own create or provide call.
   */
  private MainFragment injectMainFragment(MainFragment instance) {
    MainFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
    MainFragment_MembersInjector.injectEventBus(instance, EventBusFactory.provide(appModule));
    MainFragment_MembersInjector.injectUserManager(instance, createUserPreferences());
    MainFragment_MembersInjector.injectSelectedSportManager(instance, createSportPreferences());
    MainFragment_MembersInjector.injectLogger(instance, LoggerFactory.provide(appModule));
    MainFragment_MembersInjector.injectRemoteConfig(instance, RemoteConfigFactory.provide(appModule));
    return instance;
  }

  private LoginFragment injectLoginFragment(LoginFragment instance) {
    LoginFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
    LoginFragment_MembersInjector.injectUserManager(instance, createUserPreferences());
    LoginFragment_MembersInjector.injectLogger(instance, LoggerFactory.provide(appModule));
    return instance;
  }

  /**
   * Runs the five base-class setters first, then the overview fragment's own Logger, ContactSource
   * and RemoteConfig setters.
   */
  private FriendsOverviewFragment injectFriendsOverviewFragment(FriendsOverviewFragment instance) {
    BaseFriendListFragment_MembersInjector.injectDeleteFriendOrRequestDelayedAction(instance, createFriendDeleteAction());
    BaseFriendListFragment_MembersInjector.injectAcceptFriendRequestAction(instance, createFriendRequestAction());
    BaseFriendListFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
    BaseFriendListFragment_MembersInjector.injectUserManager(instance, createUserPreferences());
    BaseFriendListFragment_MembersInjector.injectAppActivityLogger(instance, LoggerFactory.provide(appModule));
    FriendsOverviewFragment_MembersInjector.injectLogger(instance, LoggerFactory.provide(appModule));
    FriendsOverviewFragment_MembersInjector.injectContactsManager(instance, ContactSourceFactory.provide(localDataModule));
    FriendsOverviewFragment_MembersInjector.injectRemoteConfig(instance, RemoteConfigFactory.provide(appModule));
    return instance;
  }

  /**
   * The Logger is set twice: once through the base-class setter and once through the subclass
   * setter. Each value comes from a separate LoggerFactory.provide call.
   */
  private FriendsListFragment injectFriendsListFragment(FriendsListFragment instance) {
    BaseFriendListFragment_MembersInjector.injectDeleteFriendOrRequestDelayedAction(instance, createFriendDeleteAction());
    BaseFriendListFragment_MembersInjector.injectAcceptFriendRequestAction(instance, createFriendRequestAction());
    BaseFriendListFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
    BaseFriendListFragment_MembersInjector.injectUserManager(instance, createUserPreferences());
    BaseFriendListFragment_MembersInjector.injectAppActivityLogger(instance, LoggerFactory.provide(appModule));
    FriendsListFragment_MembersInjector.injectAppActivityLogger(instance, LoggerFactory.provide(appModule));
    return instance;
  }

  private AddPhoneNumberToAccountActivity injectAddPhoneNumberActivity(
      AddPhoneNumberToAccountActivity instance) {
    // ContactSource comes straight from LocalDataModule through its factory, with no
    // SharedPreferences involved.
    AddPhoneNumberToAccountActivity_MembersInjector.injectContactsManager(instance, ContactSourceFactory.provide(localDataModule));
    AddPhoneNumberToAccountActivity_MembersInjector.injectUserManager(instance, createUserPreferences());
    AddPhoneNumberToAccountActivity_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
    AddPhoneNumberToAccountActivity_MembersInjector.injectAppActivityLogger(instance, LoggerFactory.provide(appModule));
    return instance;
  }

  /**
   * injectUserManager receives a UserPreferences, the type of the service's userManager field.
   */
  private FanBlitzFirebaseMessagingService injectMessagingService(
      FanBlitzFirebaseMessagingService instance) {
    FanBlitzFirebaseMessagingService_MembersInjector.injectUserManager(instance, createUserPreferences());
    return instance;
  }

  private LeaderboardBottomSheetDialogFragment injectLeaderboardBottomSheetDialogFragment(
      LeaderboardBottomSheetDialogFragment instance) {
    // Only the view model factory is set, yet that call still builds all six view models.
    LeaderboardBottomSheetDialogFragment_MembersInjector.injectViewModelFactory(instance, createViewModelFactory());
    return instance;
  }

  /**
   * No view model factory is injected, so launching builds none of the repositories. It touches
   * only preferences, the token store, notification channels and RemoteConfig.
   */
  private LaunchActivity injectLaunchActivity(LaunchActivity instance) {
    LaunchActivity_MembersInjector.injectUserManager(instance, createUserPreferences());
    LaunchActivity_MembersInjector.injectUserCredsManager(instance, createAccessTokenStore());
    LaunchActivity_MembersInjector.injectSharedPrefs(instance, SharedPreferencesFactory.provide(appModule));
    LaunchActivity_MembersInjector.injectNotificationChannelsManager(instance, NotificationChannelsFactory.provide(localDataModule));
    LaunchActivity_MembersInjector.injectRemoteConfig(instance, RemoteConfigFactory.provide(appModule));
    return instance;
  }

  private AcceptFriendByCodeTask injectAcceptFriendByCodeTask(AcceptFriendByCodeTask instance) {
    AcceptFriendByCodeTask_MembersInjector.injectService(instance, createApiService());
    AcceptFriendByCodeTask_MembersInjector.injectResponseProcessor(instance, createApiResultProcessor());
    return instance;
  }

  /**
   * Sets the same four members as SyncRepositoriesWorker_MembersInjector. The values are made
   * fresh here rather than taken from an injector instance, and the InviteLinkCache brings its own
   * preference chain.
   */
  private SyncRepositoriesWorker injectSyncRepositoriesWorker(SyncRepositoriesWorker instance) {
    SyncRepositoriesWorker_MembersInjector.injectSuggestedFriendsRepository(instance, createSuggestedFriendsRepository());
    SyncRepositoriesWorker_MembersInjector.injectContactsManager(instance, ContactSourceFactory.provide(localDataModule));
    SyncRepositoriesWorker_MembersInjector.injectUserManager(instance, createUserPreferences());
    SyncRepositoriesWorker_MembersInjector.injectAddFriendInviteCodeRepository(instance, createInviteLinkCache());
    return instance;
  }

  /**
   * Each inject override forwards to the matching injectX method; calling inject twice on one
   * object sets its members again with newly created values.
   */
  @Override
  public void inject(EditProfileActivity editProfileActivity) {
    injectEditProfileActivity(editProfileActivity);
  }

  @Override
  public void inject(DownloadProfileActivity downloadProfileActivity) {
    injectDownloadProfileActivity(downloadProfileActivity);
  }

  @Override
  public void inject(LaunchActivity launchActivity) {
    injectLaunchActivity(launchActivity);
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    injectLoginFragment(loginFragment);
  }

  @Override
  public void inject(MainFragment mainFragment) {
    injectMainFragment(mainFragment);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(PickWinnerTask pickWinnerTask) {
    injectPickWinnerTask(pickWinnerTask);
  }

  @Override
  public void inject(AddFriendShareSheet addFriendShareSheet) {}

  @Override
  public void inject(FriendsOverviewFragment friendsOverviewFragment) {
    injectFriendsOverviewFragment(friendsOverviewFragment);
  }

  @Override
  public void inject(FriendsListFragment friendListFragment) {
    injectFriendsListFragment(friendListFragment);
  }

  @Override
  public void inject(AcceptFriendByIdTask acceptFriendByIdTask) {
    injectAcceptFriendByIdTask(acceptFriendByIdTask);
  }

  @Override
  public void inject(DeleteFriendTask deleteFriendTask) {
    injectDeleteFriendTask(deleteFriendTask);
  }

  @Override
  public void inject(LeaderboardBottomSheetDialogFragment leaderboardBottomSheetDialogFragment) {
    injectLeaderboardBottomSheetDialogFragment(leaderboardBottomSheetDialogFragment);
  }

  @Override
  public void inject(AcceptFriendByCodeTask acceptFriendByCodeTask) {
    injectAcceptFriendByCodeTask(acceptFriendByCodeTask);
  }

  @Override
  public void inject(SendFriendRequestTask sendFriendRequestTask) {
    injectSendFriendRequestTask(sendFriendRequestTask);
  }

  @Override
  public void inject(FriendsListActivity friendsListActivity) {}

  @Override
  public void inject(BaseFriendListFragment baseFriendListFragment) {
    injectBaseFriendListFragment(baseFriendListFragment);
  }

  @Override
  public void inject(FanBlitzFirebaseMessagingService fanBlitzFirebaseMessagingService) {
    injectMessagingService(fanBlitzFirebaseMessagingService);
  }

  @Override
  public void inject(AddPhoneNumberToAccountActivity addPhoneNumberActivity) {
    injectAddPhoneNumberActivity(addPhoneNumberActivity);
  }

  @Override
  public void inject(SyncRepositoriesWorker syncRepositoriesWorker) {
    injectSyncRepositoriesWorker(syncRepositoriesWorker);
  }

  /**
   * Collects the four modules before the component exists. A Builder is reachable only through
   * DaggerAppComponent.builder, since its constructor is private.
   */
  public static final class Builder {
    private AppModule appModule;

    private LocalDataModule localDataModule;

    private RepositoryModule repositoryModule;

    private ViewModelFactoryModule viewModelFactoryModule;

    private Builder() {
    }

    /**
     * checkNotNull throws a NullPointerException right away on null, so a missing module is
     * reported at the setter call, not later inside a create method.
     */
    public Builder setAppModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder setLocalDataModule(LocalDataModule localDataModule) {
      this.localDataModule = Preconditions.checkNotNull(localDataModule);
      return this;
    }

    public Builder setRepositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public Builder setViewModelFactoryModule(ViewModelFactoryModule viewModelFactoryModule) {
      this.viewModelFactoryModule = Preconditions.checkNotNull(viewModelFactoryModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws an IllegalStateException naming the module class if its
     * setter was never called. A component is therefore never built with an unset module.
     */
    public ApplicationComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      Preconditions.checkBuilderRequirement(localDataModule, LocalDataModule.class);
      Preconditions.checkBuilderRequirement(repositoryModule, RepositoryModule.class);
      Preconditions.checkBuilderRequirement(viewModelFactoryModule, ViewModelFactoryModule.class);
      return new DaggerAppComponent(appModule, localDataModule, repositoryModule, viewModelFactoryModule);
    }
  }
}
