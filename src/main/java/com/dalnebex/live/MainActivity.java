package com.dalnebex.live;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.dalnebex.live.util.AppHelper;

import javax.inject.Inject;

public class MainActivity extends AppCompatActivity {

    /**
     * MainActivity_MembersInjector assigns this field directly, so it must stay non-private. It
     * stays null until onCreate reaches inject().
     */
    @Inject AppHelper mAppHelper;

    private ShimmerFrameLayout mImgShimmer;
    private FrameLayout mAdFrame;

    private ImageView mImgGSs;
    private ImageView mImgWPs;

    private TextView mTxtGSs;
    private TextView mTxtWPs;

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
     * Counts the completed passes of the game-story fade. Because the animation repeats in REVERSE
     * mode, an even count means a 1→0 pass is playing and an odd count means a 0→1 pass.
     */
    private int mAnimRepeatCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        inject();

        mImgShimmer = findViewById(R.id.imgShimmer);
        mAdFrame = findViewById(R.id.adFrame);

        mImgGSs = findViewById(R.id.imgGSs);
        mImgWPs = findViewById(R.id.imgWPs);

        mTxtGSs = findViewById(R.id.txtGSs);
        mTxtWPs = findViewById(R.id.txtWPs);

        mBottomFrame = findViewById(R.id.bottomFrame);

        mBottomLWPImage = findViewById(R.id.bottomLWPImage);
        mBottomLWPText = findViewById(R.id.bottomLWPText);

        mBottomGameImage = findViewById(R.id.bottomGameImage);
        mBottomGameText = findViewById(R.id.bottomGameText);

        mBottomARImage = findViewById(R.id.bottomARImage);
        mBottomARText = findViewById(R.id.bottomARText);

        mBottomProfileImage = findViewById(R.id.bottomProfileImage);
        mBottomProfileText = findViewById(R.id.bottomProfileText);

        mImgShimmer.setVisibility(View.VISIBLE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Screen height in dp. For example, 1280 px at density 2.0 gives 640 dp.
        float dpHeight = dm.heightPixels / dm.density;
        if (dpHeight <= 690.f) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mImgWPs.getLayoutParams();
            // For 640 dp at density 2.0 this gives (640 - 330 - 66) * 2 = 488 px. Screens taller
            // than 690 dp keep the height set by the layout.
            params.height = (int)((dpHeight - 330 - 66) * dm.density);
            mImgWPs.setLayoutParams(params);
        }


        // The cubic curve is point-symmetric, so halfway through a pass the alpha is exactly
        // midway. At 4000 ms both stories therefore sit at 0.5, and the click handler uses that as
        // its crossover point.
        Interpolator interpolator = PathInterpolatorCompat.create(0.75f, 0, 0.25f, 1);

        final Interpolator interpolatorAlpha = PathInterpolatorCompat.create(0.75f, 0, 0.25f, 1);

        // animation for game story
        final AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(8000);
        alphaAnim.setInterpolator(interpolator);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatMode(Animation.REVERSE);

        // The image and its caption share one animation object, so they fade in step.
        mImgGSs.setAnimation(alphaAnim);
        mTxtGSs.setAnimation(alphaAnim);

        // animation for wallpaper story
        final AlphaAnimation alphaAnimWP = new AlphaAnimation(0.f, 1.0f);
        // This runs opposite to alphaAnim over the same 8000 ms period, so one story fades in
        // while the other fades out.
        alphaAnimWP.setDuration(8000);
        alphaAnimWP.setInterpolator(interpolatorAlpha);
        alphaAnimWP.setRepeatCount(Animation.INFINITE);
        alphaAnimWP.setRepeatMode(Animation.REVERSE);

        mImgWPs.setAnimation(alphaAnimWP);
        mTxtWPs.setAnimation(alphaAnimWP);

        mAnimRepeatCount = 0;
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Fires once per 8000 ms pass. Only this listener method does any work; the
                // wallpaper click handler reads the count.
                mAnimRepeatCount++;
            }
        });

        //Click action
        mImgWPs.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long startTime = alphaAnim.getStartTime();
                // This is the position within the current pass. For example, 10000 ms after the
                // start gives animTime 2000 during pass 1, which has an odd count.
                float animTime = (AnimationUtils.currentAnimationTimeMillis() - startTime) % 8000.f;

                // the visible story depends on the half of the cycle and the direction of the repeat
                boolean evenAnimCount = (mAnimRepeatCount & 1) == 0;
                // The game story is above 0.5 alpha in the first half of a forward pass or in the
                // second half of a reversed pass. In the example above, an odd count with 2000 ms
                // goes to LWPBrowseActivity.
                if ((evenAnimCount && animTime < 4000) || (!evenAnimCount && animTime > 4000)) {
                    startActivityTransition(GameActivity.class);
                } else {
                    startActivityTransition(LWPBrowseActivity.class);
                }
            }
        });

        //Click action
        mAdFrame.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.promo"));
                // setPackage limits resolution to that one package, so no other app that handles
                // the URI is offered.
                browserIntent.setPackage("com.android.vending");
                startActivity(browserIntent);
            }
        });

        // size of bottom frame ;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mBottomFrame.getLayoutParams();
        // The frame is 60 dp in pixels, for example 180 px at density 3.0. The system navigation
        // bar height is added when the platform reports that a bar is shown.
        params.height = (int)(60 * dm.density);
        if ( hasNavBar(getResources()) ) {
            params.height += getNavBarHeight(getResources());
        }
        mBottomFrame.setLayoutParams(params);

        View.OnClickListener listener;

        // The image and caption of each bottom button share a single listener instance.
        listener = newLWPClickListener();
        mBottomLWPImage.setOnClickListener(listener);
        mBottomLWPText.setOnClickListener(listener);

        listener = newGameClickListener();
        mBottomGameImage.setOnClickListener(listener);
        mBottomGameText.setOnClickListener(listener);

        listener = newARClickListener();
        mBottomARImage.setOnClickListener(listener);
        mBottomARText.setOnClickListener(listener);

        listener = newProfileClickListener();
        mBottomProfileImage.setOnClickListener(listener);
        mBottomProfileText.setOnClickListener(listener);
    }

    /**
     * Must run in onCreate, before onStart dereferences mAppHelper.
     */
    void inject() {
        ((DalnebexApplication)getApplication()).getApplicationComponent().injectMainActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAppHelper.logEventFbaAndAmplitude("main_start");

        // handle deeplinks for dalnebex:// only
        Intent intent = getIntent();
        Uri data = intent.getData();
        boolean finishActivity = false;
        // The scheme is compared case-insensitively. Any URI whose full string contains /lwp/
        // anywhere is forwarded whole as the extra.
        if ( data != null
                && data.getScheme().equalsIgnoreCase("dalnebex") ) {

            String uriWholeString = data.toString();
            int lwpPageIdx = uriWholeString.indexOf("/lwp/");
            if ( lwpPageIdx != -1 ) {
                intent = new Intent(this, LWPPageActivity.class);
                intent.putExtra(LWPPageActivity.ARG_DEEPLINK, uriWholeString);
                startActivity(intent);

                finishActivity = true;
            }
        }

        // Clear the deeplink data.
        intent.setData(null);
        // Clearing the data stops a later onStart, such as one after returning from another
        // screen, from routing the same deeplink again. When a deeplink was forwarded, intent now
        // refers to the LWPPageActivity intent, so that is the intent setIntent stores just before
        // finish().
        setIntent(intent);

        if (finishActivity) {
            // finish current activity.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // cancel animation of bottom nav button
        overridePendingTransition(0,0);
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
                Intent intent = new Intent(MainActivity.this, ARActivity.class);
                // Uses the same flags as startActivityTransition, but this path makes no
                // overridePendingTransition call.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        };
    }

    // new listener for click event of bottom navbar: Profile
    protected View.OnClickListener newProfileClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityTransition(ProfileActivity.class);
            }
        };
    }

    /**
     * REORDER_TO_FRONT reuses an existing instance of cls instead of stacking a new one.
     * NO_ANIMATION together with overridePendingTransition(0,0) makes switching between bottom-bar
     * screens instant.
     */
    protected void startActivityTransition(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    public boolean hasNavBar (Resources resources)
    {
        // getIdentifier returns 0 when the platform does not define this resource, and then no
        // navigation bar is assumed.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public int getNavBarHeight(Resources resources) {
        int result = 0;
        // Returns the height in pixels, or 0 when the dimension resource is not defined.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
