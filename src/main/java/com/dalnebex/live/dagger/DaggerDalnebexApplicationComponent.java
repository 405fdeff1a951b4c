/*
 * Builds the application-wide object graph. Each of four services is made by a RepositoryModule
 * method through its factory, wrapped so that the first request creates it and every later request
 * returns that same object. The getters hand out those shared services. Each public inject method
 * passes its target to a private helper that writes the needed fields through that type's static
 * injector. Because one component holds one provider per service, everything injected by the same
 * component shares one AppHelper and one of each repository. A component comes from create() or
 * builder(), since the constructor is private.
 */
package com.dalnebex.live.dagger;

import com.dalnebex.live.ARActivity;
import com.dalnebex.live.ARActivity_MembersInjector;
import com.dalnebex.live.GameActivity;
import com.dalnebex.live.GameActivity_MembersInjector;
import com.dalnebex.live.GamePageActivity;
import com.dalnebex.live.GamePageActivity_MembersInjector;
import com.dalnebex.live.LWPBrowseActivity;
import com.dalnebex.live.LWPBrowseActivity_MembersInjector;
import com.dalnebex.live.LWPPageActivity;
import com.dalnebex.live.LWPPageActivity_MembersInjector;
import com.dalnebex.live.MainActivity;
import com.dalnebex.live.MainActivity_MembersInjector;
import com.dalnebex.live.ProfileActivity;
import com.dalnebex.live.ProfileActivity_MembersInjector;
import com.dalnebex.live.adapters.GameBrowseAdapter;
import com.dalnebex.live.adapters.GameBrowseAdapter_MembersInjector;
import com.dalnebex.live.adapters.LWPBrowseItemAdapter;
import com.dalnebex.live.adapters.LWPBrowseItemAdapter_MembersInjector;
import com.dalnebex.live.adapters.LWPItemAdapter;
import com.dalnebex.live.adapters.LWPItemAdapter_MembersInjector;
import com.dalnebex.live.fragments.ProfileInternal;
import com.dalnebex.live.fragments.ProfileInternalTest;
import com.dalnebex.live.fragments.ProfileInternalTest_MembersInjector;
import com.dalnebex.live.fragments.ProfileInternal_MembersInjector;
import com.dalnebex.live.fragments.ProfileLogin;
import com.dalnebex.live.fragments.ProfileLogin_MembersInjector;
import com.dalnebex.live.fragments.ProfileSignUp;
import com.dalnebex.live.fragments.ProfileSignUp_MembersInjector;
import com.dalnebex.live.fragments.ProfileStart;
import com.dalnebex.live.fragments.ProfileStart_MembersInjector;
import com.dalnebex.live.repositories.GameRepository;
import com.dalnebex.live.repositories.LiveWallpaperRepository;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerDalnebexApplicationComponent implements DalnebexApplicationComponent {
  /**
   * Each provider field is assigned once in initialize and never reassigned, so the single
   * instance it guards lasts as long as this component.
   */
  private Provider<AppHelper> appHelperProvider;

  private Provider<GameRepository> gameRepositoryProvider;

  private Provider<LiveWallpaperRepository> liveWallpaperRepositoryProvider;

  private Provider<ProfileRepository> profileRepositoryProvider;

  /**
   * All providers are wired before the constructor returns, so every getter and inject call on a
   * built component finds them set.
   */
  private DaggerDalnebexApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as builder().build() with no module given, which makes the builder create a default
   * RepositoryModule.
   */
  public static DalnebexApplicationComponent create() {
    return builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck wraps the factory with double-checked locking: the module method runs on the
    // first get() only, even across threads, and nothing is built here, only when first requested.
    this.appHelperProvider =
        DoubleCheck.provider(RepositoryModule_AppHelperFactory.create(builder.repositoryModule));

    this.gameRepositoryProvider =
        DoubleCheck.provider(RepositoryModule_GameRepositoryFactory.create(builder.repositoryModule));

    this.liveWallpaperRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_LiveWallpaperRepositoryFactory.create(builder.repositoryModule));

    this.profileRepositoryProvider =
        DoubleCheck.provider(RepositoryModule_ProfileRepositoryFactory.create(builder.repositoryModule));
  }

  @Override
  public AppHelper getAppHelper() {
    // Returns the same AppHelper instance on every call.
    return appHelperProvider.get();
  }

  @Override
  public GameRepository getGameRepository() {
    return gameRepositoryProvider.get();
  }

  @Override
  public LiveWallpaperRepository getLiveWallpaperRepository() {
    return liveWallpaperRepositoryProvider.get();
  }

  @Override
  public ProfileRepository getProfileRepository() {
    return profileRepositoryProvider.get();
  }

  @Override
  public void injectMainActivity(MainActivity activity) {
    // Each public inject method delegates to a private helper with the same name plus 2 that
    // returns its argument, so callers may ignore the result.
    injectMainActivity2(activity);
  }

  @Override
  public void injectLWPBrowseActivity(LWPBrowseActivity activity) {
    injectLWPBrowseActivity2(activity);
  }

  @Override
  public void injectLWPPageActivity(LWPPageActivity activity) {
    injectLWPPageActivity2(activity);
  }

  @Override
  public void injectGameActivity(GameActivity activity) {
    injectGameActivity2(activity);
  }

  @Override
  public void injectGamePageActivity(GamePageActivity activity) {
    injectGamePageActivity2(activity);
  }

  @Override
  public void injectARActivity(ARActivity activity) {
    injectARActivity2(activity);
  }

  @Override
  public void injectLWPBrowseItemAdapter(LWPBrowseItemAdapter adapter) {
    injectLWPBrowseItemAdapter2(adapter);
  }

  @Override
  public void injectLWPItemAdapter(LWPItemAdapter adapter) {
    injectLWPItemAdapter2(adapter);
  }

  @Override
  public void injectGameBrowseAdapter(GameBrowseAdapter adapter) {
    injectGameBrowseAdapter2(adapter);
  }

  @Override
  public void injectProfileActivity(ProfileActivity activity) {
    injectProfileActivity2(activity);
  }

  @Override
  public void injectProfileStart(ProfileStart fragment) {
    injectProfileStart2(fragment);
  }

  @Override
  public void injectProfileSignUp(ProfileSignUp fragment) {
    injectProfileSignUp2(fragment);
  }

  @Override
  public void injectProfileLogin(ProfileLogin fragment) {
    injectProfileLogin2(fragment);
  }

  @Override
  public void injectProfileInternal(ProfileInternal fragment) {
    injectProfileInternal2(fragment);
  }

  @Override
  public void injectProfileInternalTest(ProfileInternalTest fragment) {
    injectProfileInternalTest2(fragment);
  }

  @CanIgnoreReturnValue
  private MainActivity injectMainActivity2(MainActivity instance) {
    // MainActivity receives only the shared AppHelper.
    MainActivity_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private LWPBrowseActivity injectLWPBrowseActivity2(LWPBrowseActivity instance) {
    // Sets two fields: the shared wallpaper repository and the shared AppHelper.
    LWPBrowseActivity_MembersInjector.injectMLiveWallpaperRepository(
        instance, liveWallpaperRepositoryProvider.get());
    LWPBrowseActivity_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private LWPPageActivity injectLWPPageActivity2(LWPPageActivity instance) {
    LWPPageActivity_MembersInjector.injectMLiveWallpaperRepository(
        instance, liveWallpaperRepositoryProvider.get());
    LWPPageActivity_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private GameActivity injectGameActivity2(GameActivity instance) {
    GameActivity_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private GamePageActivity injectGamePageActivity2(GamePageActivity instance) {
    // GamePageActivity receives three shared services: AppHelper, the game repository and the
    // profile repository.
    GamePageActivity_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    GamePageActivity_MembersInjector.injectMGameRepository(instance, gameRepositoryProvider.get());
    GamePageActivity_MembersInjector.injectMProfileRepository(instance, profileRepositoryProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private ARActivity injectARActivity2(ARActivity instance) {
    ARActivity_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private LWPBrowseItemAdapter injectLWPBrowseItemAdapter2(LWPBrowseItemAdapter instance) {
    LWPBrowseItemAdapter_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private LWPItemAdapter injectLWPItemAdapter2(LWPItemAdapter instance) {
    // LWPItemAdapter's inject() reaches this path, which sets mAppHelper through the static helper
    // without creating an LWPItemAdapter_MembersInjector.
    LWPItemAdapter_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private GameBrowseAdapter injectGameBrowseAdapter2(GameBrowseAdapter instance) {
    // The game browsing adapter gets the game repository as well as AppHelper, unlike the two
    // wallpaper adapters, which get only AppHelper.
    GameBrowseAdapter_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    GameBrowseAdapter_MembersInjector.injectMGameRepository(instance, gameRepositoryProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private ProfileActivity injectProfileActivity2(ProfileActivity instance) {
    ProfileActivity_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private ProfileStart injectProfileStart2(ProfileStart instance) {
    ProfileStart_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private ProfileSignUp injectProfileSignUp2(ProfileSignUp instance) {
    ProfileSignUp_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    // The sign-up and login fragments receive the same ProfileRepository instance, so they work on
    // one shared object.
    ProfileSignUp_MembersInjector.injectMProfileRepository(instance, profileRepositoryProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private ProfileLogin injectProfileLogin2(ProfileLogin instance) {
    ProfileLogin_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    ProfileLogin_MembersInjector.injectMProfileRepository(instance, profileRepositoryProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private ProfileInternal injectProfileInternal2(ProfileInternal instance) {
    // Like GamePageActivity, ProfileInternal receives AppHelper together with both the profile and
    // the game repository.
    ProfileInternal_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    ProfileInternal_MembersInjector.injectMProfileRepository(instance, profileRepositoryProvider.get());
    ProfileInternal_MembersInjector.injectMGameRepository(instance, gameRepositoryProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private ProfileInternalTest injectProfileInternalTest2(ProfileInternalTest instance) {
    // The test fragment gets AppHelper and the profile repository but not the game repository.
    ProfileInternalTest_MembersInjector.injectMAppHelper(instance, appHelperProvider.get());
    ProfileInternalTest_MembersInjector.injectMProfileRepository(
        instance, profileRepositoryProvider.get());
    return instance;
  }

  /**
   * Collects the module the component takes its services from; build() may be called without
   * setting one.
   */
  public static final class Builder {
    private RepositoryModule repositoryModule;

    private Builder() {}

    public DalnebexApplicationComponent build() {
      // With no module supplied, a default RepositoryModule is made, so create() and
      // builder().build() behave the same.
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      return new DaggerDalnebexApplicationComponent(this);
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      // Passing null throws NullPointerException here, before build is reached.
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }
  }
}
