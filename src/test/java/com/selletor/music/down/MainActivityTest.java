/*
 * Builds MainActivity under Robolectric and checks its start screen and promotion dialog. Without
 * stored settings the list has no adapter and no dialog appears. After storePromotion the dialog
 * shows the stored title, message and labels and cannot be cancelled. Its yes button opens the
 * stored URL, or just closes when nothing handles the URL, and its no button closes it without
 * starting anything.
 */
package com.selletor.music.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void opensWithQueryFieldAndEmptyListAndNoPromotion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(main.findViewById(R.id.search));
        // The adapter is only set by a search, so null means no rows were ever shown.
        assertNull(((ListView) main.findViewById(R.id.listview)).getAdapter());
        // Robolectric clears its latest dialog between tests, so null means none was built while
        // this activity started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void promotionShowsStoredTextsAndYesOpensStoredUrl() {
        storePromotion();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New app", shadowOf(dialog).getTitle());
        assertEquals("Try it", shadowOf(dialog).getMessage());
        assertEquals("Sure", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Never", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button clicks reach their listeners through a message on the main looper, so
        // idling runs the listener before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/app"), view.getData());
    }

    @Test
    public void yesWithNoAppForTheUrlClosesPromotionWithoutCrashing() {
        storePromotion();
        // With activity checks on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves, as on a device without a browser, so this click meets that
        // failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void noClosesPromotionWithoutOpeningAnything() {
        storePromotion();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Writes a full promotion into the settings before each activity is built, as MainActivity
     * decides on the dialog in onCreate.
     */
    void storePromotion() {
        AppSettings settings = new AppSettings();
        settings.setHasPromotion(context, true);
        settings.setPromoTitle(context, "New app");
        settings.setPromoMessage(context, "Try it");
        settings.setPromoYes(context, "Sure");
        settings.setPromoNo(context, "Never");
        settings.setPromoURL(context, "http://example.com/app");
    }
}
