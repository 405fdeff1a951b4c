/*
 * Robolectric tests of the AR screen as reached from the main screen. Each test opens
 * MainActivity, turns analytics on and clears it, clicks the bottom-bar AR image, then builds
 * ARActivity from the intent that click started. The first test checks the logged event, the
 * thumbnail list and the bottom-bar navigation; the second checks that a tap places a model and
 * moves the highlight.
 */
package com.dalnebex.live;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AR screen as the bottom bar opens it. The screen is wide enough to lay out every thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h480dp")
public class ARActivityTest {

    /**
     * Analytics is reset after MainActivity's setup, so events logged while building it don't
     * count toward later checks.
     */
    private static ARActivity openFromBottomBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mAppHelper.setFirebaseAnalyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(main).resetAnalyticsData();
        main.findViewById(R.id.bottomARImage).performClick();
        // Robolectric records the started intent rather than launching it, so the AR activity is
        // built by hand from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ARActivity activity = Robolectric.buildActivity(ARActivity.class, intent).setup().get();
        // Runs the tasks posted to the main looper, so the list is laid out before the tests count
        // its children.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Assumes the row's background is a ColorDrawable and throws ClassCastException otherwise.
     */
    private static int background(RecyclerView items, int position) {
        return ((ColorDrawable) items.getChildAt(position).getBackground()).getColor();
    }

    @Test
    public void bottomBarOpensTheScreenWithThirteenThumbnails() {
        ARActivity activity = openFromBottomBar();
        assertTrue(FirebaseAnalytics.getInstance(activity).getLoggedEvents().contains("ar_start"));

        RecyclerView items = activity.findViewById(R.id.arItems);
        // getChildCount counts only attached child views, so 13 holds only if every thumbnail is
        // laid out.
        assertEquals(13, items.getChildCount());
        for (int i = 0; i < 13; i++) {
            assertEquals(R.id.thumb, items.getChildAt(i).getId());
            // The background each thumbnail has before any tap.
            assertEquals(0x40ffffff, background(items, i));
        }

        // Its own AR button does nothing; the others switch screens.
        activity.findViewById(R.id.bottomARText).performClick();
        // Null means the click started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.bottomLWPText).performClick();
        assertEquals(LWPBrowseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapPlacesTheItemsModelAndMovesTheHighlight() {
        ARActivity activity = openFromBottomBar();
        RecyclerView items = activity.findViewById(R.id.arItems);
        TextView arView = activity.findViewById(R.id.arView);

        // The arView shows the file name of the model placed last.
        items.getChildAt(0).performClick();
        assertEquals("m3dmale3b.sfb", arView.getText().toString());
        // The tapped thumbnail takes the highlight colour.
        assertEquals(0x408080ff, background(items, 0));

        items.getChildAt(3).performClick();
        assertEquals("mustang_red.sfb", arView.getText().toString());
        assertEquals(0x408080ff, background(items, 3));
        // The earlier thumbnail loses the highlight, so only one is highlighted at a time.
        assertEquals(0x40ffffff, background(items, 0));
    }
}
