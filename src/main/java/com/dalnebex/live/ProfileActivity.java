/*
 * Profile screen that shows one fragment at a time in frmContent: either the sign-in flow or the
 * signed-in profile. onCreate picks up any fragment the fragment manager restored, injects
 * AppHelper and wires the LWP, Game and AR buttons of the bottom bar; the profile buttons get no
 * listener here. Each onResume checks the current Firebase user and swaps in ProfileInternal or
 * ProfileStart. The OnProfileListener callbacks switch between the start, sign-up, login and
 * internal screens. Every switch goes through showFragment, which keeps mFragment pointing at the
 * fragment currently added.
 */
package com.dalnebex.live;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnebex.live.fragments.OnProfileListener;
import com.dalnebex.live.fragments.ProfileInternal;
import com.dalnebex.live.fragments.ProfileLogin;
import com.dalnebex.live.fragments.ProfileSignUp;
import com.dalnebex.live.fragments.ProfileStart;
import com.dalnebex.live.util.AppHelper;
import com.google.firebase.auth.FirebaseUser;

import javax.inject.Inject;

public class ProfileActivity extends AppCompatActivity
        implements OnProfileListener {

    /**
     * ProfileActivity_MembersInjector sets this field through direct field access, so it must stay
     * non-private. It is available once inject() has run in onCreate.
     */
    @Inject AppHelper mAppHelper;

    private ImageView mBottomFrame;
    private ImageView mBottomLWPImage;
    private TextView mBottomLWPText;
    private ImageView mBottomGameImage;
    private TextView mBottomGameText;
    private ImageView mBottomARImage;
    private TextView mBottomARText;
    private ImageView mBottomProfileImage;
    private TextView mBottomProfileText;

    /**
     * Holds the fragment currently in frmContent so that showFragment can remove it before adding
     * the next one.
     */
    Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // After a recreate the fragment manager has restored the previous fragment.
        mFragment = getSupportFragmentManager().findFragmentById(R.id.frmContent);

        // Must run before onStart and onResume, since both of them use mAppHelper.
        inject();

        mBottomFrame = findViewById(R.id.bottomFrame);

        mBottomLWPImage = findViewById(R.id.bottomLWPImage);
        mBottomLWPText = findViewById(R.id.bottomLWPText);

        mBottomGameImage = findViewById(R.id.bottomGameImage);
        mBottomGameText = findViewById(R.id.bottomGameText);

        mBottomARImage = findViewById(R.id.bottomARImage);
        mBottomARText = findViewById(R.id.bottomARText);

        mBottomProfileImage = findViewById(R.id.bottomProfileImage);
        mBottomProfileText = findViewById(R.id.bottomProfileText);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // size of bottom frame ;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mBottomFrame.getLayoutParams();
        // Same rule as in MainActivity: 60 dp, plus the navigation bar height when
        // config_showNavigationBar is true.
        params.height = (int)(60 * dm.density);
        if ( hasNavBar(getResources()) ) {
            params.height += getNavBarHeight(getResources());
        }
        mBottomFrame.setLayoutParams(params);

        View.OnClickListener listener;

        listener = newLWPClickListener();
        mBottomLWPImage.setOnClickListener(listener);
        mBottomLWPText.setOnClickListener(listener);

        listener = newGameClickListener();
        mBottomGameImage.setOnClickListener(listener);
        mBottomGameText.setOnClickListener(listener);

        listener = newARClickListener();
        mBottomARImage.setOnClickListener(listener);
        mBottomARText.setOnClickListener(listener);
    }

    void inject() {
        ((DalnebexApplication)getApplication()).getApplicationComponent().injectProfileActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAppHelper.logEventFbaAndAmplitude("profile_start");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cancel animation of bottom nav button
        overridePendingTransition(0,0);

        // Runs on every resume, so returning to this screen rebuilds it from the current sign-in
        // state with a fresh fragment instance. A non-null user always gets ProfileInternal.
        FirebaseUser user = mAppHelper.getFirebaseAuthCurrentUser();
        if ( user != null ) {
            showProfileInternal();      // TODO: also check account provide
        } else {
            showProfileStart();
        }
    }

    // new listener for click event of bottom navbar: LWP
    protected View.OnClickListener newLWPClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityTransition(LWPBrowseActivity.class);
            }
        };
    }

    // new listener for click event of bottom navbar: Game
    protected View.OnClickListener newGameClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityTransition(GameActivity.class);
            }
        };
    }

    // new listener for click event of bottom navbar: AR
    protected View.OnClickListener newARClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, ARActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        };
    }

    /**
     * REORDER_TO_FRONT reuses an existing target activity, and the flag plus
     * overridePendingTransition(0,0) suppress the switch animation.
     */
    protected void startActivityTransition(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    public boolean hasNavBar (Resources resources)
    {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public int getNavBarHeight(Resources resources) {
        int result = 0;
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected void showProfileStart() {
        showFragment(ProfileStart.newInstance());
    }

    protected void showProfileInternal() {
        showFragment(ProfileInternal.newInstance());
    }


    /**
     * Removes the previous fragment and adds the new one in a single transaction, so frmContent
     * holds only the new one once the transaction applies. mFragment is updated at once, even
     * though commit() applies the transaction asynchronously.
     */
    protected void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (mFragment != null) {
            ft.remove(mFragment);
            mFragment = null;
        }

        ft.add(R.id.frmContent, fragment);
        ft.commit();
        mFragment = fragment;
    }

    @Override
    public void onShowStart() {
        showFragment(ProfileStart.newInstance());
    }

    @Override
    public void onShowSignUp() {
        showFragment(ProfileSignUp.newInstance());
    }

    @Override
    public void onShowLogin() {
        showFragment(ProfileLogin.newInstance());
    }

    @Override
    public void onShowProfileInternal() {
        showFragment(ProfileInternal.newInstance());
    }
}
