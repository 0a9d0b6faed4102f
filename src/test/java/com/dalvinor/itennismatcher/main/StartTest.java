/*
 * Checks the path from the launcher into the menu and on from each of the eight menu entries,
 * using Robolectric shadows to read started intents and the latest dialog. startMenu is used for
 * both starts in the test. The "don't show again" choice from the first start must carry over, so
 * the second start shows no release note. The back-press check comes last because it finishes the
 * first menu.
 */
package com.dalvinor.itennismatcher.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvinor.itennismatcher.group.ManageGroupActivity;
import com.dalvinor.itennismatcher.match.MatchListActivity;
import com.dalvinor.itennismatcher.player.ManagePlayerActivity;
import com.dalvinor.itennismatcher.point.ManagePointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher and follows it into the menu, as the app does. */
    static MenuActivity startMenu() {
        // The launcher must forward to MenuActivity and finish itself. The menu is then built from
        // that very intent, as a real start would do.
        MainActvity main = Robolectric.buildActivity(MainActvity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(MenuActivity.class, next).setup().get();
    }

    @Test
    public void menuShowsEightEntriesOpensEachAndAsksBeforeExit() {
        MenuActivity menu = startMenu();
        // The popup sizes are static on the launcher class and are filled in during its start, so
        // both must be positive once startMenu returns.
        assertTrue(MainActvity.getPopup_width() > 0 && MainActvity.getPopup_height() > 0);

        // first start: the release note pops up; "don't show again" keeps it away next time
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        ((CheckBox) note.findViewById(R.id.dont_show_again_checkbox)).setChecked(true);
        note.findViewById(R.id.release_note_close_button).performClick();
        assertFalse(note.isShowing());

        GridView grid = menu.findViewById(R.id.menuview);
        // Index i of this array is grid position i, so the order of the labels matters.
        String[] labels = {"Matches", "Players", "Groups", "Ranking", "Export", "Import", "Point table", "Version"};
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(labels[i], ((TextView) cell.findViewById(R.id.menu_name_text_view)).getText().toString());
            // Every cell also needs an icon, not only a label.
            assertNotNull(((android.widget.ImageView) cell.findViewById(R.id.menu_image_view)).getDrawable());
        }

        // Export and Import start no activity of their own, so their slots are null and they are
        // checked separately below.
        Class<?>[] screens = {MatchListActivity.class, ManagePlayerActivity.class, ManageGroupActivity.class,
                ShowRankingActivity.class, null, null, ManagePointActivity.class, ShowVersionActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) {
                continue;
            }
            // No view is passed; the position and the id are both i.
            grid.performItemClick(null, i, i);
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each started screen is built from its intent to check that it gets through setup and
            // has a window.
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(screens[i].asSubclass(AppCompatActivity.class), intent).setup().get();
            assertNotNull(screen.getWindow().getDecorView());
        }

        // Export opens a dialog holding a group spinner, not a new screen.
        grid.performItemClick(null, 4, 4);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.export_group_spinner));
        ShadowDialog.getLatestDialog().dismiss();

        grid.performItemClick(null, 5, 5);
        // Import starts a chooser for a result. The intent wrapped in EXTRA_INTENT must be an
        // open-document request.
        Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // next start: no release note
        ShadowDialog.reset();
        // ShadowDialog.reset above clears the latest-dialog record, so a null here means this
        // second start opened no dialog at all.
        startMenu();
        assertNull(ShadowDialog.getLatestDialog());

        // This uses the first menu. The back press must ask first, and the menu finishes only
        // after the positive button is clicked and the looper has run.
        menu.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }
}
