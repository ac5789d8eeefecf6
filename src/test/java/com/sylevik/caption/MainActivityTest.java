/*
 * Checks the home screen: creating it stores the current time under PREVIOUSSTOREDTIME, and each
 * of its three buttons starts its own screen.
 */
package com.sylevik.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each home button opens its screen, and opening the home stores the time. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenTheirScreensAndTimeIsStored() {
        long before = System.currentTimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long stored = main.getSharedPreferences("FAVORITEMESSAGES", 0).getLong("PREVIOUSSTOREDTIME", 0);
        // The stored time must fall between the clock readings taken before and after the activity
        // was created.
        assertTrue(stored >= before && stored <= System.currentTimeMillis());

        int[] buttons = {R.id.buttonCaptionsPics, R.id.buttonFavorites, R.id.buttonMoreApps};
        Class<?>[] screens = {CaptionsPicsActivity.class, FavoriteFactsActivity.class, MoreAppsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes each started intent as it returns it, so every click
            // is checked against only its own screen.
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
