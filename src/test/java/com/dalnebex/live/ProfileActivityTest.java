/*
 * Drives ProfileActivity from signed-out start through sign-up, login, the signed-in screen with
 * its pinned titles, logout and the logging opt-out dialog. Every helper that clicks or opens
 * idles the main looper afterwards, so fragment swaps and auth callbacks posted there have
 * finished before a test reads mFragment, toasts or the current user. Each test begins signed out
 * through the @Before method and takes its emails from a static counter, because accounts made by
 * earlier tests are still known to FirebaseAuth. Tests reach the repositories and AppHelper
 * through the application's Dagger component to set state before opening the screen.
 */
package com.dalnebex.live;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnebex.live.dagger.DalnebexApplicationComponent;
import com.dalnebex.live.fragments.ProfileInternal;
import com.dalnebex.live.fragments.ProfileLogin;
import com.dalnebex.live.fragments.ProfileSignUp;
import com.dalnebex.live.fragments.ProfileStart;
import com.dalnebex.live.repositories.ProfileRepository;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen as the bottom bar opens it. Accounts outlive a test (the auth stand-in is
 * static), so each test makes fresh emails and starts signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private static int sAccounts;

    private final FirebaseAuth mAuth = FirebaseAuth.getInstance();

    @Before
    public void signOut() {
        // Runs before each test, so a user signed in by an earlier one never selects the signed-in
        // screen.
        mAuth.signOut();
    }

    private static String newEmail() {
        return "profile" + (++sAccounts) + "@dalnebex.test";
    }

    /** Creates an account, which the auth stand-in signs in at once. */
    private String newAccount() {
        String email = newEmail();
        // The password is six characters, and login tests reuse this same string to sign back in.
        mAuth.createUserWithEmailAndPassword(email, "secret1");
        return email;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ProfileActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        // The same flags the bottom bar uses, so the screen opens as it does in the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Fragment transactions are posted to the main looper; mFragment is read only after they
        // run.
        idle();
        return activity;
    }

    private static void click(ProfileActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void send(ProfileActivity activity, String email, String password, int button) {
        ((TextView) activity.findViewById(R.id.editEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.editPassword)).setText(password);
        click(activity, button);
    }

    private static DalnebexApplicationComponent component() {
        return ((DalnebexApplication) RuntimeEnvironment.getApplication()).getApplicationComponent();
    }

    @Test
    public void opensStartWhileSignedOutAndSignedInScreenWhileSignedIn() {
        assertTrue(open().mFragment instanceof ProfileStart);
        // a recreate, e.g. on rotation, keeps one fragment in frmContent
        ProfileActivity recreated = Robolectric.buildActivity(ProfileActivity.class).setup().recreate().get();
        idle();
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
        newAccount();
        // With a user now signed in, the same open() selects the signed-in fragment.
        assertTrue(open().mFragment instanceof ProfileInternal);
    }

    @Test
    public void signUpSignsTheNewAccountInAndSetsTheLoginTime() {
        ProfileActivity activity = open();
        click(activity, R.id.btnSignUp);
        assertTrue(activity.mFragment instanceof ProfileSignUp);

        // Ten minutes pass on the looper clock first, so a login time left unset would make the
        // gap read below far above one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        String email = newEmail();
        send(activity, email, "secret1", R.id.btnSignUp);
        assertTrue(activity.mFragment instanceof ProfileInternal);
        assertEquals(email, mAuth.getCurrentUser().getEmail());
        // Under 1000 ms shows sign-up stored the login time just now, not before the ten-minute
        // jump.
        assertTrue(activity.mAppHelper.getFirebaseAuthTimeSinceLastLogin() < 1000);
    }

    @Test
    public void loginSignsInAnExistingAccount() {
        String email = newAccount();
        // newAccount() signs the new user in, so signing out here is what makes the screen open on
        // ProfileStart.
        mAuth.signOut();
        ProfileActivity activity = open();
        click(activity, R.id.btnLogin);
        assertTrue(activity.mFragment instanceof ProfileLogin);

        send(activity, email, "secret1", R.id.btnLogin);
        assertTrue(activity.mFragment instanceof ProfileInternal);
        assertEquals(email, mAuth.getCurrentUser().getEmail());
    }

    @Test
    public void signedInScreenShowsEmailAndPinnedTitlesAndLogsOut() {
        String email = newAccount();
        // Every shipped game pinned: each shows under its own title.
        List<String> titles = new ArrayList<>();
        // Pins every game from the shipped directory by its story path; each pin must succeed
        // while signed in.
        for (Map<String, String> game : component().getGameRepository().loadDirectory(RuntimeEnvironment.getApplication())) {
            assertTrue(component().getProfileRepository().pinToGameStory(game.get("story")));
            titles.add(game.get("title"));
        }
        ProfileActivity activity = open();

        assertEquals(email, ((TextView) activity.findViewById(R.id.txtEmail)).getText().toString());
        ListView pins = activity.findViewById(R.id.listPins);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pins.getAdapter().getCount(); i++)
            shown.add((String) pins.getAdapter().getItem(i));
        // Both lists are sorted before comparing, so the order the list shows pins in does not
        // matter.
        Collections.sort(titles);
        Collections.sort(shown);
        assertEquals(titles, shown);

        // Logging out both ends the auth session and swaps the screen back to the start fragment.
        click(activity, R.id.btnLogout);
        assertNull(mAuth.getCurrentUser());
        assertTrue(activity.mFragment instanceof ProfileStart);
    }

    @Test
    public void pinIsRefusedSignedOutAndKeptForTheSignedInUserOnly() {
        ProfileRepository repository = component().getProfileRepository();
        // No one is signed in yet, so the pin is refused.
        assertFalse(repository.pinToGameStory("fs:a.zip"));

        String first = newAccount();
        assertTrue(repository.pinToGameStory("fs:a.zip"));
        // A second account signs in over the first, and its pin list starts empty.
        newAccount();
        assertTrue(repository.getPinnedGameStories().isEmpty());
        mAuth.signInWithEmailAndPassword(first, "secret1");
        // Pins are kept per user: signing the first account back in returns its single pin.
        assertEquals(Collections.singletonList("fs:a.zip"), repository.getPinnedGameStories());
    }

    @Test
    public void turningLoggingOffOptsOutAndHidesTheLink() {
        // The link is shown only while analytics is on, so the preference is set before opening.
        component().getAppHelper().setPreferenceFirebaseAnalytics(true);
        ProfileActivity activity = open();

        click(activity, R.id.txtTurnOffLogging);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button text is colored blue.
        assertEquals(Color.BLUE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.txtTurnOffLogging).getVisibility());
        assertFalse(activity.mAppHelper.isFirebaseAnalyticsEnabled());
    }

    @Test
    public void loggingLinkShowsOnlyWhileAnalyticsIsOnAndNoKeepsIt() {
        ProfileActivity activity = open();
        // The preference was never turned on here, so the link starts hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.txtTurnOffLogging).getVisibility());

        component().getAppHelper().setPreferenceFirebaseAnalytics(true);
        // A fresh open is needed for the link to reflect the preference set just above.
        activity = open();
        click(activity, R.id.txtTurnOffLogging);
        // Declining the dialog keeps both the link and analytics on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtTurnOffLogging).getVisibility());
        assertTrue(activity.mAppHelper.isFirebaseAnalyticsEnabled());
    }

    @Test
    public void emptyFieldsGetAMessageAndNoCall() {
        String email = newAccount();
        mAuth.signOut();
        ProfileActivity activity = open();
        click(activity, R.id.btnSignUp);
        // The email is empty, so the screen must answer with its own message and stay on sign-up.
        send(activity, "", "secret1", R.id.btnSignUp);
        assertEquals(activity.getString(R.string.profile_fill_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mFragment instanceof ProfileSignUp);
        assertNull(mAuth.getCurrentUser());

        // A call with an empty password would answer with the service's own message.
        activity = open();
        click(activity, R.id.btnLogin);
        send(activity, email, "", R.id.btnLogin);
        // Two toasts in all, one per empty-field attempt, so the second came from the same field
        // check and not from any extra message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.profile_fill_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mFragment instanceof ProfileLogin);
    }

    @Test
    public void takenEmailIsRefusedWithItsMessage() {
        String email = newAccount();
        mAuth.signOut();
        ProfileActivity activity = open();
        click(activity, R.id.btnSignUp);
        send(activity, email, "secret2", R.id.btnSignUp);
        // The exact text FirebaseAuth gives for an email already taken is passed through to the
        // toast.
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mFragment instanceof ProfileSignUp);
        assertNull(mAuth.getCurrentUser());
    }

    @Test
    public void wrongPasswordIsRefusedWithItsMessage() {
        String email = newAccount();
        mAuth.signOut();
        ProfileActivity activity = open();
        click(activity, R.id.btnLogin);
        send(activity, email, "secret2", R.id.btnLogin);
        // The exact text FirebaseAuth gives for a wrong password is passed through to the toast.
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mFragment instanceof ProfileLogin);
        assertNull(mAuth.getCurrentUser());
    }
}
