/*
 * Declares the application-level dependency graph built from RepositoryModule. Four getters expose
 * its shared services to code that asks for them directly, and one inject method per activity,
 * fragment or adapter type fills that object's injected fields. The scope annotation here matches
 * the one on the module's provider methods, which is what lets those providers keep one instance
 * per component.
 */
package com.dalnebex.live.dagger;

import com.dalnebex.live.ARActivity;
import com.dalnebex.live.GameActivity;
import com.dalnebex.live.GamePageActivity;
import com.dalnebex.live.LWPBrowseActivity;
import com.dalnebex.live.LWPPageActivity;
import com.dalnebex.live.MainActivity;
import com.dalnebex.live.ProfileActivity;
import com.dalnebex.live.adapters.GameBrowseAdapter;
import com.dalnebex.live.adapters.LWPBrowseItemAdapter;
import com.dalnebex.live.adapters.LWPItemAdapter;
import com.dalnebex.live.fragments.ProfileInternal;
import com.dalnebex.live.fragments.ProfileInternalTest;
import com.dalnebex.live.fragments.ProfileLogin;
import com.dalnebex.live.fragments.ProfileSignUp;
import com.dalnebex.live.fragments.ProfileStart;
import com.dalnebex.live.repositories.GameRepository;
import com.dalnebex.live.repositories.LiveWallpaperRepository;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;

import dagger.Component;

@DalnebexApplicationScope
@Component(modules = {
        RepositoryModule.class,
})
public interface DalnebexApplicationComponent {

    // Each call returns the same scoped instance that the inject methods put into fields.
    AppHelper getAppHelper();

    GameRepository getGameRepository();

    LiveWallpaperRepository getLiveWallpaperRepository();

    ProfileRepository getProfileRepository();

    // Inject methods take the concrete class; a subclass passed in gets only the fields of the
    // declared type filled.
    void injectMainActivity(MainActivity activity);
    void injectLWPBrowseActivity(LWPBrowseActivity activity);
    void injectLWPPageActivity(LWPPageActivity activity);
    void injectGameActivity(GameActivity activity);
    void injectGamePageActivity(GamePageActivity activity);
    void injectARActivity(ARActivity activity);

    // adapters
    void injectLWPBrowseItemAdapter(LWPBrowseItemAdapter adapter);
    void injectLWPItemAdapter(LWPItemAdapter adapter);
    void injectGameBrowseAdapter(GameBrowseAdapter adapter);

    void injectProfileActivity(ProfileActivity activity);
    void injectProfileStart(ProfileStart fragment);
    void injectProfileSignUp(ProfileSignUp fragment);
    void injectProfileLogin(ProfileLogin fragment);
    void injectProfileInternal(ProfileInternal fragment);
    void injectProfileInternalTest(ProfileInternalTest fragment);
}
