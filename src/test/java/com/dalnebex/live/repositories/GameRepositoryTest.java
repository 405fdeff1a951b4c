/*
 * Loads the shipped game directory once per test and checks GameRepository.filterDirectory on it.
 * names() turns each filtered entry into its logName, so expected results read as lists of names;
 * the platform flag, the genre flags and a sort index go straight to filterDirectory. The tests
 * cover which games pass the platform and genre match, the order each sort index gives, and the
 * Kids flag overriding others.
 */
package com.dalnebex.live.repositories;

import com.dalnebex.live.DalnebexApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game directory of assets/x_games as the browser filters and sorts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRepositoryTest {
    private ArrayList<Map<String, String>> mDirectory;

    @Before
    public void setUp() {
        DalnebexApplication app = (DalnebexApplication) RuntimeEnvironment.getApplication();
        // Loaded in @Before, so each test starts from a directory it has just read.
        mDirectory = app.getApplicationComponent().getGameRepository().loadDirectory(app);
    }

    private List<String> names(int platformFlag, int flags, int sort) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> game : GameRepository.filterDirectory(mDirectory, platformFlag, flags, sort))
            names.add(game.get("logName"));
        return names;
    }

    @Test
    public void filterKeepsGamesSharingAPlatformAndAGenreBit() {
        // Xbox One with Featured keeps three games, in the order sort 0 gives.
        assertEquals(Arrays.asList("nebula_raiders", "deep_orbit", "gridiron_pro"),
                names(GameRepository.PLATFORM_FLAG_XBOXONE, GameRepository.FLAG_FEATURED, 0));
        assertEquals(Arrays.asList("star_tale"), names(GameRepository.PLATFORM_FLAG_ANDROID, GameRepository.FLAG_SPACE, 0));
        // An empty result: no game is both PS4 and Casual.
        assertTrue(names(GameRepository.PLATFORM_FLAG_PS4, GameRepository.FLAG_CASUAL, 0).isEmpty());

        // An entry without platform flags counts as Android.
        Map<String, String> unflagged = new HashMap<>();
        unflagged.put("flags", Integer.toString(GameRepository.FLAG_RACING));
        unflagged.put("logName", "unflagged");
        // The entry is added to the loaded list, so only this test sees it.
        mDirectory.add(unflagged);
        // Sort -1 is passed for these checks, which look only at membership and size.
        assertTrue(names(GameRepository.PLATFORM_FLAG_ANDROID, GameRepository.FLAG_RACING, -1).contains("unflagged"));
        // PC with Racing gives two games here; the unflagged entry counts only as Android, so it
        // is not among them.
        assertEquals(2, names(GameRepository.PLATFORM_FLAG_PC, GameRepository.FLAG_RACING, -1).size());
    }

    @Test
    public void sortsOrderByGxRatingRatingCountAndPrice() {
        int mobile = GameRepository.PLATFORM_FLAG_ANDROID, featured = GameRepository.FLAG_FEATURED;
        // The same five Android featured games under sorts 0, 1 and 2, each in its own fixed
        // order.
        assertEquals(Arrays.asList("star_tale", "turbo_lane", "desert_rally", "dress_up_studio", "farm_valley"), names(mobile, featured, 0));
        assertEquals(Arrays.asList("star_tale", "desert_rally", "turbo_lane", "farm_valley", "dress_up_studio"), names(mobile, featured, 1));
        assertEquals(Arrays.asList("farm_valley", "turbo_lane", "dress_up_studio", "star_tale", "desert_rally"), names(mobile, featured, 2));
        // Two free games tie on price, in either order.
        assertEquals(Arrays.asList("dress_up_studio", "turbo_lane", "desert_rally"), names(mobile, featured, 3).subList(2, 5));
        // Sort 4 is checked only for its first three games.
        assertEquals(Arrays.asList("desert_rally", "turbo_lane", "dress_up_studio"), names(mobile, featured, 4).subList(0, 3));
        // Sort 5 is checked only to hold the same games as sort 0, in any order.
        assertEquals(new HashSet<>(names(mobile, featured, 0)), new HashSet<>(names(mobile, featured, 5)));
    }

    @Test
    public void kidsGamesKeepOnlyTheKidsFlag() {
        // pony_garden is Kids and Casual in the asset; only Kids is left, so Casual and Featured skip it.
        assertEquals(Arrays.asList("pony_garden"), names(GameRepository.PLATFORM_FLAG_ANDROID, GameRepository.FLAG_KIDS, 0));
        // Casual keeps only the two games that still carry that flag.
        assertEquals(Arrays.asList("dress_up_studio", "farm_valley"), names(GameRepository.PLATFORM_FLAG_ANDROID, GameRepository.FLAG_CASUAL, 0));
    }
}
