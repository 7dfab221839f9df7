/*
 * Builds and holds the app's object graph with Dagger. Builder collects module instances and
 * passes them to the constructor, whose initialize step creates one Provider per binding, each
 * after the providers it depends on. inject(application) gives the application a
 * DispatchingAndroidInjector that maps the root activity and three fragment classes to
 * subcomponent factories. Each subcomponent injects its screen by reading shared providers from
 * this component's fields, so the component must be fully built before any inject call. View
 * models are created per request through a class-keyed provider map that a single cached
 * GeneralViewModelFactory consumes.
 */
package selvalix.elffreegoogleplay.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import selvalix.common.AmazonFireOrGooglePlayConfig;
import selvalix.common.appconfiguration.AppConfigurationService;
import selvalix.common.appconfiguration.AppConfigurationService_Factory;
import selvalix.common.data.appinstance.AppInstance;
import selvalix.common.data.appinstance.AppInstanceStorage;
import selvalix.common.data.identity.Identity;
import selvalix.common.data.identity.IdentityStorage;
import selvalix.common.data.remote.AppConfigurationApi;
import selvalix.common.data.repository.Repository;
import selvalix.common.data.repository.Repository_Factory;
import selvalix.common.debug.di.module.DebugModule;
import selvalix.common.debug.di.module.DebugModule_ProvideDebugRuntimeSettingsFactory;
import selvalix.common.debug.di.module.DebugModule_ProvideUserSourceApiFactory;
import selvalix.common.debug.repository.UserRepository;
import selvalix.common.debug.repository.UserRepository_Factory;
import selvalix.common.debug.repository.UserSourceApi;
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings;
import selvalix.common.di.module.AppModule;
import selvalix.common.di.module.AppModule_ProvideAppInstanceFactory;
import selvalix.common.di.module.AppModule_ProvideAppInstanceStorageFactory;
import selvalix.common.di.module.AppModule_ProvideContextFactory;
import selvalix.common.di.module.NetworkModule;
import selvalix.common.di.module.NetworkModule_ProvideIdentityFactory;
import selvalix.common.di.module.NetworkModule_ProvideIdentityStorageFactory;
import selvalix.common.di.module.NetworkModule_ProvideInterceptorFactory;
import selvalix.common.di.module.NetworkModule_ProvideOkHttpClientFactory;
import selvalix.common.ui.viewmodel.AppInfoViewModel;
import selvalix.common.ui.viewmodel.AppInfoViewModel_Factory;
import selvalix.common.ui.viewmodel.ErrorWhichLocksAppViewModel;
import selvalix.common.ui.viewmodel.ErrorWhichLocksAppViewModel_Factory;
import selvalix.common.ui.viewmodel.GeneralViewModelFactory;
import selvalix.common.ui.viewmodel.GeneralViewModelFactory_Factory;
import selvalix.common.ui.viewmodel.MainActivityViewModel;
import selvalix.common.ui.viewmodel.MainActivityViewModel_Factory;
import selvalix.common.ui.viewmodel.SignInViewModel;
import selvalix.common.ui.viewmodel.SignInViewModel_Factory;
import selvalix.common.ui.viewmodel.SplashViewModel;
import selvalix.common.ui.viewmodel.SplashViewModel_Factory;
import selvalix.elffreegoogleplay.ElfFreeGooglePlayApplication;
import selvalix.elffreegoogleplay.ElfFreeGooglePlayApplication_MembersInjector;
import selvalix.googleplay.di.LeanGooglePlayBillingModule;
import selvalix.mobile.client.ui.appinfofragment.AppInfoFragment;
import selvalix.mobile.client.ui.appinfofragment.AppInfoFragment_MembersInjector;
import selvalix.mobile.client.ui.rootactivity.New_RootActivity;
import selvalix.mobile.client.ui.signinfragment.SignInFragment;
import selvalix.mobile.client.ui.signinfragment.SignInFragment_MembersInjector;
import selvalix.mobile.client.ui.splashfragment.SplashFragment;
import selvalix.mobile.client.ui.splashfragment.SplashFragment_MembersInjector;

public final class DaggerElfFreeGooglePlayAppComponent implements ElfFreeGooglePlayAppComponent {
  private Provider<AppConfigurationService> appConfigurationServiceProvider;

  private Provider<ElfFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent.Factory> appInfoFragmentSubcomponentFactoryProvider;

  private Provider<AppInfoViewModel> appInfoViewModelProvider;

  private Provider<GeneralViewModelFactory> generalViewModelFactoryProvider;

  private Provider<MainActivityViewModel> mainActivityViewModelProvider;

  /**
   * Maps each ViewModel class to the provider that builds it; initialize fills it with five
   * entries, and GeneralViewModelFactory uses it to pick a view model by class.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  private Provider<ElfFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent.Factory> new_RootActivitySubcomponentFactoryProvider;

  private Provider<AmazonFireOrGooglePlayConfig> provideAmazonFireOrGooglePlayConfigProvider;

  private Provider<AppConfigurationApi> provideAppConfigurationApiProvider;

  private Provider<AppInstance> provideAppInstanceProvider;

  private Provider<AppInstanceStorage> provideAppInstanceStorageProvider;

  private Provider<Context> provideContextProvider;

  private Provider<DebugRuntimeSettings> provideDebugRuntimeSettingsProvider;

  private Provider<Identity> provideIdentityProvider;

  private Provider<IdentityStorage> provideIdentityStorageProvider;

  private Provider<HttpLoggingInterceptor> provideInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<UserSourceApi> provideUserSourceApiProvider;

  private Provider<Repository> repositoryProvider;

  private Provider<ElfFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent.Factory> signInFragmentSubcomponentFactoryProvider;

  private Provider<SignInViewModel> signInViewModelProvider;

  private Provider<ElfFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent.Factory> splashFragmentSubcomponentFactoryProvider;

  private Provider<SplashViewModel> splashViewModelProvider;

  private Provider<UserRepository> userRepositoryProvider;

  /**
   * Passed into every nested factory and subcomponent so they can reach this component's provider
   * fields; nested classes are static and otherwise hold no link to the outer instance.
   */
  private final DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent = this;

  private DaggerElfFreeGooglePlayAppComponent(AppModule appModuleParam,
      NetworkModule networkModuleParam,
      ElfFreeGooglePlayConfigModule elfFreeGooglePlayConfigModuleParam,
      DebugModule debugModuleParam) {

    // All providers are set here, inside the constructor, so no caller can obtain the component
    // while a provider field is still null.
    initialize(appModuleParam, networkModuleParam, elfFreeGooglePlayConfigModuleParam, debugModuleParam);

  }

  /**
   * The only way to get a component, because the constructor is private; build() then checks that
   * an AppModule was supplied.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new four-entry map on each call, keyed by the class being injected. The raw Provider
   * casts are needed because each field is typed to one specific subcomponent factory, while the
   * map's value type is the shared AndroidInjector.Factory provider.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(4).put(New_RootActivity.class, (Provider) new_RootActivitySubcomponentFactoryProvider).put(SplashFragment.class, (Provider) splashFragmentSubcomponentFactoryProvider).put(SignInFragment.class, (Provider) signInFragmentSubcomponentFactoryProvider).put(AppInfoFragment.class, (Provider) appInfoFragmentSubcomponentFactoryProvider).build();
  }

  /**
   * The String-keyed map is empty, so injector lookup depends only on the class keys. Each call
   * builds a new dispatching injector over a fresh map.
   */
  private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  /**
   * Order matters here: each create call captures the current value of the provider fields it is
   * given. For example, the identity provider receives the identity storage provider, which in
   * turn receives the context provider, so all three must be assigned in that sequence. Moving a
   * line above its dependencies would capture a null provider.
   */
  private void initialize(final AppModule appModuleParam,
      final NetworkModule networkModuleParam,
      final ElfFreeGooglePlayConfigModule elfFreeGooglePlayConfigModuleParam,
      final DebugModule debugModuleParam) {
    // These four anonymous providers do not cache: each get() returns a new subcomponent factory
    // that wraps this component.
    this.new_RootActivitySubcomponentFactoryProvider = new Provider<ElfFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent.Factory>() {
      @Override
      public ElfFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent.Factory get(
          ) {
        return new New_RootActivitySubcomponentFactory(elfFreeGooglePlayAppComponent);
      }
    };
    this.splashFragmentSubcomponentFactoryProvider = new Provider<ElfFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent.Factory>() {
      @Override
      public ElfFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent.Factory get(
          ) {
        return new SplashFragmentSubcomponentFactory(elfFreeGooglePlayAppComponent);
      }
    };
    this.signInFragmentSubcomponentFactoryProvider = new Provider<ElfFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent.Factory>() {
      @Override
      public ElfFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent.Factory get(
          ) {
        return new SignInFragmentSubcomponentFactory(elfFreeGooglePlayAppComponent);
      }
    };
    this.appInfoFragmentSubcomponentFactoryProvider = new Provider<ElfFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent.Factory>() {
      @Override
      public ElfFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent.Factory get(
          ) {
        return new AppInfoFragmentSubcomponentFactory(elfFreeGooglePlayAppComponent);
      }
    };
    // DoubleCheck.provider caches the first get() result, so every DoubleCheck-wrapped binding
    // yields one shared instance for the lifetime of this component. Context is wrapped here and
    // is reused by debug settings, identity storage, the repository, app instance storage and the
    // user repository.
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
    this.provideDebugRuntimeSettingsProvider = DoubleCheck.provider(DebugModule_ProvideDebugRuntimeSettingsFactory.create(debugModuleParam, provideContextProvider));
    this.provideIdentityStorageProvider = DoubleCheck.provider(NetworkModule_ProvideIdentityStorageFactory.create(networkModuleParam, provideContextProvider));
    this.provideIdentityProvider = DoubleCheck.provider(NetworkModule_ProvideIdentityFactory.create(networkModuleParam, provideIdentityStorageProvider));
    // The logging interceptor is cached and then fed into the cached OkHttpClient. The same client
    // is later reused by the user source API, so both network paths share one client.
    this.provideInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideInterceptorFactory.create(networkModuleParam));
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(networkModuleParam, provideInterceptorProvider));
    // The repository is a single shared instance built from context, identity and the HTTP client.
    // All four screen view models except the error one receive this same object.
    this.repositoryProvider = DoubleCheck.provider(Repository_Factory.create(provideContextProvider, provideIdentityProvider, provideOkHttpClientProvider));
    // This provider is not wrapped, so each get() calls the config module's method again. Whether
    // that returns the same object depends on the module.
    this.provideAmazonFireOrGooglePlayConfigProvider = ElfFreeGooglePlayConfigModule_ProvideAmazonFireOrGooglePlayConfigFactory.create(elfFreeGooglePlayConfigModuleParam);
    // View model providers stay unwrapped, so each request builds a new AppInfoViewModel, while
    // its dependencies are the cached shared instances.
    this.appInfoViewModelProvider = AppInfoViewModel_Factory.create(provideDebugRuntimeSettingsProvider, provideIdentityProvider, repositoryProvider, provideAmazonFireOrGooglePlayConfigProvider);
    this.provideAppInstanceStorageProvider = DoubleCheck.provider(AppModule_ProvideAppInstanceStorageFactory.create(appModuleParam, provideContextProvider));
    this.provideAppInstanceProvider = DoubleCheck.provider(AppModule_ProvideAppInstanceFactory.create(appModuleParam, provideAppInstanceStorageProvider));
    // The configuration API provider is also unwrapped. AppConfigurationService is unwrapped too,
    // so each MainActivityViewModel gets its own service instance.
    this.provideAppConfigurationApiProvider = ElfFreeGooglePlayConfigModule_ProvideAppConfigurationApiFactory.create(elfFreeGooglePlayConfigModuleParam);
    this.appConfigurationServiceProvider = AppConfigurationService_Factory.create(provideAppConfigurationApiProvider, provideDebugRuntimeSettingsProvider, provideAmazonFireOrGooglePlayConfigProvider);
    // MainActivityViewModel has the widest dependency set of the five view models: context,
    // repository, identity, app instance, platform config, debug settings and the configuration
    // service.
    this.mainActivityViewModelProvider = MainActivityViewModel_Factory.create(provideContextProvider, repositoryProvider, provideIdentityProvider, provideAppInstanceProvider, provideAmazonFireOrGooglePlayConfigProvider, provideDebugRuntimeSettingsProvider, appConfigurationServiceProvider);
    // The user source API reuses the cached OkHttpClient. The user repository built on it is
    // cached as well and is used only by SignInViewModel.
    this.provideUserSourceApiProvider = DoubleCheck.provider(DebugModule_ProvideUserSourceApiFactory.create(debugModuleParam, provideOkHttpClientProvider));
    this.userRepositoryProvider = DoubleCheck.provider(UserRepository_Factory.create(provideContextProvider, provideUserSourceApiProvider));
    this.signInViewModelProvider = SignInViewModel_Factory.create(repositoryProvider, userRepositoryProvider, provideDebugRuntimeSettingsProvider);
    // SplashViewModel depends only on the shared repository.
    this.splashViewModelProvider = SplashViewModel_Factory.create(repositoryProvider);
    // Five entries are registered, matching the builder capacity of 5.
    // ErrorWhichLocksAppViewModel's factory is created inline with no arguments because it has no
    // dependencies. Asking GeneralViewModelFactory for a class missing from this map cannot find a
    // provider here.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(5).put(AppInfoViewModel.class, (Provider) appInfoViewModelProvider).put(MainActivityViewModel.class, (Provider) mainActivityViewModelProvider).put(SignInViewModel.class, (Provider) signInViewModelProvider).put(SplashViewModel.class, (Provider) splashViewModelProvider).put(ErrorWhichLocksAppViewModel.class, (Provider) ErrorWhichLocksAppViewModel_Factory.create()).build();
    // Cached, so every fragment receives the same factory instance, and through it the same map of
    // view model providers.
    this.generalViewModelFactoryProvider = DoubleCheck.provider(GeneralViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  @Override
  public void inject(ElfFreeGooglePlayApplication application) {
    // Call this once the application object exists; it sets the application's androidInjector,
    // which later resolves per-class subcomponents for the root activity and the three fragments.
    injectElfFreeGooglePlayApplication(application);
  }

  private ElfFreeGooglePlayApplication injectElfFreeGooglePlayApplication(
      ElfFreeGooglePlayApplication instance) {
    // Each injection call builds a new DispatchingAndroidInjector, but the subcomponent factory
    // providers it holds point back to this same component.
    ElfFreeGooglePlayApplication_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
    return instance;
  }

  /**
   * Makes the AppInfoFragment subcomponent. The fragment factories and the root activity factory
   * below all follow the same pattern: reject a null target, then return a subcomponent bound to
   * the parent component.
   */
  private static final class AppInfoFragmentSubcomponentFactory implements ElfFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent.Factory {
    private final DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent;

    private AppInfoFragmentSubcomponentFactory(
        DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent) {
      this.elfFreeGooglePlayAppComponent = elfFreeGooglePlayAppComponent;
    }

    @Override
    public ElfFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent create(
        AppInfoFragment appInfoFragment) {
      // A null fragment fails here with a NullPointerException before any subcomponent is created.
      Preconditions.checkNotNull(appInfoFragment);
      return new AppInfoFragmentSubcomponentImpl(elfFreeGooglePlayAppComponent, appInfoFragment);
    }
  }

  private static final class SignInFragmentSubcomponentFactory implements ElfFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent.Factory {
    private final DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent;

    private SignInFragmentSubcomponentFactory(
        DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent) {
      this.elfFreeGooglePlayAppComponent = elfFreeGooglePlayAppComponent;
    }

    @Override
    public ElfFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent create(
        SignInFragment signInFragment) {
      // Same null check as the other factories; a null SignInFragment stops creation here.
      Preconditions.checkNotNull(signInFragment);
      return new SignInFragmentSubcomponentImpl(elfFreeGooglePlayAppComponent, signInFragment);
    }
  }

  private static final class SplashFragmentSubcomponentFactory implements ElfFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent.Factory {
    private final DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent;

    private SplashFragmentSubcomponentFactory(
        DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent) {
      this.elfFreeGooglePlayAppComponent = elfFreeGooglePlayAppComponent;
    }

    @Override
    public ElfFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent create(
        SplashFragment splashFragment) {
      // Same null check; a null SplashFragment stops creation here.
      Preconditions.checkNotNull(splashFragment);
      return new SplashFragmentSubcomponentImpl(elfFreeGooglePlayAppComponent, splashFragment);
    }
  }

  private static final class New_RootActivitySubcomponentFactory implements ElfFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent.Factory {
    private final DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent;

    private New_RootActivitySubcomponentFactory(
        DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent) {
      this.elfFreeGooglePlayAppComponent = elfFreeGooglePlayAppComponent;
    }

    @Override
    public ElfFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent create(
        New_RootActivity new_RootActivity) {
      // Same null check; a null root activity stops creation here.
      Preconditions.checkNotNull(new_RootActivity);
      return new New_RootActivitySubcomponentImpl(elfFreeGooglePlayAppComponent, new_RootActivity);
    }
  }

  private static final class AppInfoFragmentSubcomponentImpl implements ElfFreeGooglePlayAppModule_ContributeAppInfoFragment.AppInfoFragmentSubcomponent {
    private final DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent;

    private final AppInfoFragmentSubcomponentImpl appInfoFragmentSubcomponentImpl = this;

    /**
     * Only the parent component reference is kept; the fragment to inject is passed separately to
     * inject().
     */
    private AppInfoFragmentSubcomponentImpl(
        DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent,
        AppInfoFragment appInfoFragmentParam) {
      this.elfFreeGooglePlayAppComponent = elfFreeGooglePlayAppComponent;

    }

    @Override
    public void inject(AppInfoFragment appInfoFragment) {
      injectAppInfoFragment(appInfoFragment);
    }

    private AppInfoFragment injectAppInfoFragment(AppInfoFragment instance) {
      // Both values come from cached providers on the parent, so every AppInfoFragment gets the
      // same view model factory and the same DebugRuntimeSettings instance.
      AppInfoFragment_MembersInjector.injectViewModelFactory(instance, elfFreeGooglePlayAppComponent.generalViewModelFactoryProvider.get());
      AppInfoFragment_MembersInjector.injectDebugRuntimeSettings(instance, elfFreeGooglePlayAppComponent.provideDebugRuntimeSettingsProvider.get());
      return instance;
    }
  }

  private static final class SignInFragmentSubcomponentImpl implements ElfFreeGooglePlayAppModule_ContributeSignInFragment.SignInFragmentSubcomponent {
    private final DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent;

    private final SignInFragmentSubcomponentImpl signInFragmentSubcomponentImpl = this;

    private SignInFragmentSubcomponentImpl(
        DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent,
        SignInFragment signInFragmentParam) {
      this.elfFreeGooglePlayAppComponent = elfFreeGooglePlayAppComponent;

    }

    @Override
    public void inject(SignInFragment signInFragment) {
      injectSignInFragment(signInFragment);
    }

    private SignInFragment injectSignInFragment(SignInFragment instance) {
      // SignInFragment receives only the shared view model factory. Its view models then pull the
      // repository, user repository and debug settings through that factory.
      SignInFragment_MembersInjector.injectViewModelFactory(instance, elfFreeGooglePlayAppComponent.generalViewModelFactoryProvider.get());
      return instance;
    }
  }

  private static final class SplashFragmentSubcomponentImpl implements ElfFreeGooglePlayAppModule_ContributeSplashFragment.SplashFragmentSubcomponent {
    private final DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent;

    private final SplashFragmentSubcomponentImpl splashFragmentSubcomponentImpl = this;

    private SplashFragmentSubcomponentImpl(
        DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent,
        SplashFragment splashFragmentParam) {
      this.elfFreeGooglePlayAppComponent = elfFreeGooglePlayAppComponent;

    }

    @Override
    public void inject(SplashFragment splashFragment) {
      injectSplashFragment(splashFragment);
    }

    private SplashFragment injectSplashFragment(SplashFragment instance) {
      // SplashFragment also receives only the shared view model factory.
      SplashFragment_MembersInjector.injectViewModelFactory(instance, elfFreeGooglePlayAppComponent.generalViewModelFactoryProvider.get());
      return instance;
    }
  }

  private static final class New_RootActivitySubcomponentImpl implements ElfFreeGooglePlayAppModule_ContributeRootActivity.New_RootActivitySubcomponent {
    private final DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent;

    private final New_RootActivitySubcomponentImpl new_RootActivitySubcomponentImpl = this;

    private New_RootActivitySubcomponentImpl(
        DaggerElfFreeGooglePlayAppComponent elfFreeGooglePlayAppComponent,
        New_RootActivity new_RootActivityParam) {
      this.elfFreeGooglePlayAppComponent = elfFreeGooglePlayAppComponent;

    }

    /**
     * The root activity gets no members from this subcomponent, so the call has no effect beyond
     * completing the injector lookup.
     */
    @Override
    public void inject(New_RootActivity new_RootActivity) {
    }
  }

  /**
   * Collects module instances before building. Every setter rejects null with checkNotNull and
   * returns the builder so calls can be chained.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private ElfFreeGooglePlayConfigModule elfFreeGooglePlayConfigModule;

    private DebugModule debugModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // AppModule has no default. Skipping this setter makes build() fail.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder leanGooglePlayBillingModule(LeanGooglePlayBillingModule leanGooglePlayBillingModule) {
      Preconditions.checkNotNull(leanGooglePlayBillingModule);
      return this;
    }

    public Builder elfFreeGooglePlayConfigModule(
        ElfFreeGooglePlayConfigModule elfFreeGooglePlayConfigModule) {
      this.elfFreeGooglePlayConfigModule = Preconditions.checkNotNull(elfFreeGooglePlayConfigModule);
      return this;
    }

    public Builder debugModule(DebugModule debugModule) {
      this.debugModule = Preconditions.checkNotNull(debugModule);
      return this;
    }

    /**
     * Only AppModule is required: checkBuilderRequirement throws an IllegalStateException if it
     * was never set. The other three modules fall back to new no-argument instances. Each build()
     * call creates a separate component with its own cached singletons.
     */
    public ElfFreeGooglePlayAppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (elfFreeGooglePlayConfigModule == null) {
        this.elfFreeGooglePlayConfigModule = new ElfFreeGooglePlayConfigModule();
      }
      if (debugModule == null) {
        this.debugModule = new DebugModule();
      }
      return new DaggerElfFreeGooglePlayAppComponent(appModule, networkModule, elfFreeGooglePlayConfigModule, debugModule);
    }
  }
}
