package com.dalnebex.live;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnebex.live.adapters.ARItemAdapter;
import com.dalnebex.live.util.AppHelper;
import com.google.ar.sceneform.ArSceneView;

import javax.inject.Inject;

/**
 * AR screen: the AR view above a horizontal picker of item thumbnails and the bottom navigation
 * bar. Tapping a thumbnail places that item's model in the AR view, replacing the one placed
 * before.
 */
public class ARActivity extends AppCompatActivity {

    @Inject AppHelper mAppHelper;

    private ArSceneView mArView;
    private RecyclerView mRecyclerView;
    private ARItemAdapter mAdapter;

    private ImageView mBottomFrame;
    private ImageView mBottomLWPImage;
    private TextView mBottomLWPText;
    private ImageView mBottomGameImage;
    private TextView mBottomGameText;
    private ImageView mBottomARImage;
    private TextView mBottomARText;
    private ImageView mBottomProfileImage;
    private TextView mBottomProfileText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ar);

        // This must run before onStart, which logs through mAppHelper.
        inject();

        mArView = findViewById(R.id.arView);

        // The adapter's constructor clears the shared selection, so no thumbnail starts
        // highlighted.
        mRecyclerView = findViewById(R.id.arItems);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new ARItemAdapter();
        mAdapter.setOnClickListener(newItemClickListener());
        mRecyclerView.setAdapter(mAdapter);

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
        params.height = (int)(60 * dm.density);
        if ( hasNavBar(getResources()) ) {
            params.height += getNavBarHeight(getResources());
        }
        mBottomFrame.setLayoutParams(params);

        // No listener is set for the AR button because this screen is already the AR tab.
        View.OnClickListener listener;

        listener = newLWPClickListener();
        mBottomLWPImage.setOnClickListener(listener);
        mBottomLWPText.setOnClickListener(listener);

        listener = newGameClickListener();
        mBottomGameImage.setOnClickListener(listener);
        mBottomGameText.setOnClickListener(listener);

        listener = newProfileClickListener();
        mBottomProfileImage.setOnClickListener(listener);
        mBottomProfileText.setOnClickListener(listener);
    }

    void inject() {
        ((DalnebexApplication)getApplication()).getApplicationComponent().injectARActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAppHelper.logEventFbaAndAmplitude("ar_start");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cancel animation of bottom nav button
        overridePendingTransition(0,0);
    }

    // new listener for a tap on a thumbnail: places that item's model, replacing the last one
    protected ARItemAdapter.ItemClickListener newItemClickListener() {
        return new ARItemAdapter.ItemClickListener() {
            @Override
            public void OnClick(View view, int position) {
                mArView.placeModel(ARItemAdapter.getItemURL(position));
            }
        };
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

    // new listener for click event of bottom navbar: Profile
    protected View.OnClickListener newProfileClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityTransition(ProfileActivity.class);
            }
        };
    }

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
}
