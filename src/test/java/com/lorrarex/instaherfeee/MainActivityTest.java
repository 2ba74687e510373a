/*
 * Robolectric tests of the launcher screen. They check its four labelled buttons and the banner in
 * children 0 to 4, the rate button and the settings menu item that both open the market rating
 * address, and the help button's dialog with its title and message strings.
 */
package com.lorrarex.instaherfeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelrovan.admob.click.ClickView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheFourButtonsAndTheBanner() throws Exception {
        ViewGroup content = Start.content(Start.launch());
        // Children 0 to 3 must be buttons with non-empty labels; child 4 is the banner, whose
        // identity field must read "1".
        for (int i = 0; i < 4; i++) {
            assertTrue(((Button) content.getChildAt(i)).getText().length() > 0);
        }
        assertEquals("1", ((ClickView) content.getChildAt(4)).identity);
    }

    @Test
    public void rateAndTheMenuOpenTheRatingAddress() throws Exception {
        MainActivity activity = Start.launch();
        // The expected address is the rating_market string followed by the package name, the same
        // for the button and for the menu.
        String rating = activity.getString(R.string.rating_market) + activity.getPackageName();
        Start.content(activity).getChildAt(1).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // The rate button sends ACTION_EDIT rather than VIEW.
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals(rating, rate.getDataString());

        // The action_settings item must open the same rating address as child 1.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(rating, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpShowsTheHelpDialog() throws Exception {
        MainActivity activity = Start.launch();
        Start.content(activity).getChildAt(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.firstDialogTitle), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.firstDialogMessage), shadowOf(dialog).getMessage());
    }
}
