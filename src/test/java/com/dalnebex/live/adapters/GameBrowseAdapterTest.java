/*
 * Checks that GameBrowseAdapter packs two games per row on console platforms and one per row on
 * mobile, and that it ignores the genre index for consoles, from filterTo's platform, genre and
 * sort arguments.
 */
package com.dalnebex.live.adapters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GameBrowseAdapterTest {

    @Test
    public void filterToShowsTwoAPerRowOffMobileAndIgnoresTheGenreOnConsoles() {
        GameBrowseAdapter adapter = new GameBrowseAdapter(RuntimeEnvironment.getApplication(), null);

        // Xbox One with the Kids genre index: its three featured games, the last row holding one.
        adapter.filterTo(3, 9, 0);
        assertEquals(GameBrowseAdapter.VIEWTYPE_TWO, adapter.getItemViewType(0));
        // Three games at two per row need two rows: one full, one with a single game.
        assertEquals(2, adapter.getItemCount());

        adapter.filterTo(0, 0, 0);
        assertEquals(GameBrowseAdapter.VIEWTYPE_ONE, adapter.getItemViewType(0));
        // Mobile lays out one game per row, so five games make five items.
        assertEquals(5, adapter.getItemCount());
    }
}
