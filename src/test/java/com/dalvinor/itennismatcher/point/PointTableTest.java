/*
 * Checks the point table screen, a grid of 21 rows of difference, winner and loser fields under a
 * header row, opened through fromMenu with index 6. The first test edits one winner field and
 * saves it, then checks that both the stored comma-separated winner_points column and a ranking
 * match screen pick up the new value. The second test feeds invalid edits and expects each save to
 * be refused with a warning, with focus on the bad field and the stored row unchanged. Both tests
 * save through set, which clicks the set button and then calls ok.
 */
package com.dalvinor.itennismatcher.point;

import static com.dalvinor.itennismatcher.App.db;
import static com.dalvinor.itennismatcher.App.dialog;
import static com.dalvinor.itennismatcher.App.fromMenu;
import static com.dalvinor.itennismatcher.App.ok;
import static com.dalvinor.itennismatcher.App.string;
import static com.dalvinor.itennismatcher.App.toast;
import static com.dalvinor.itennismatcher.App.column;
import static com.dalvinor.itennismatcher.App.group;
import static com.dalvinor.itennismatcher.match.MatchTest.load;
import static com.dalvinor.itennismatcher.match.MatchTest.openRankingMatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvinor.itennismatcher.App;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.match.ranking.ManageRankingMatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointTableTest {

    /** The field of a table row (0 to 20) and column (0 difference, 1 winner, 2 loser). */
    private static EditText field(ManagePointActivity screen, int row, int column) {
        TableLayout table = screen.findViewById(R.id.point_table_layout);
        // Child 0 of the table is the header row, hence row + 1.
        return (EditText) ((TableRow) table.getChildAt(row + 1)).getChildAt(column);
    }

    private static void set(ManagePointActivity screen) {
        screen.findViewById(R.id.point_set_button).performClick();
        ok();
    }

    @Test
    public void showsTheDefaultTableAndSavesTheEditedOneForTheGames() {
        ManagePointActivity screen = fromMenu(6, ManagePointActivity.class);
        TableLayout table = screen.findViewById(R.id.point_table_layout);
        // One header row plus 21 field rows.
        assertEquals(22, table.getChildCount());
        for (int row = 0; row < 21; row++) {
            // The default for row r is difference 100 - 10r, winner 2(r + 1) and loser -(r + 1);
            // for example, row 10 gives 0, 22 and -11.
            assertEquals(String.valueOf(100 - 10 * row), field(screen, row, 0).getText().toString());
            assertEquals(String.valueOf(2 * (row + 1)), field(screen, row, 1).getText().toString());
            assertEquals(String.valueOf(-(row + 1)), field(screen, row, 2).getText().toString());
        }

        // Row 10's winner drops from 22 to 21, which is still above row 9's 20 and below row 11's
        // 24.
        field(screen, 10, 1).setText("21");
        set(screen);
        assertEquals(string(R.string.notify_to_set_point_table), toast());
        // winner_points holds the whole column joined with commas, so its eleventh value now reads
        // 21.
        assertTrue(column("SELECT winner_points FROM point_table").get(0).startsWith("2,4,6,8,10,12,14,16,18,20,21,24"));

        // the participation point of a ranking match is now 21
        group("Club", new Object[][]{{"Ann", 40}});
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, match_type) VALUES ('Spring', 'Club', '2026-03-05', 0)");
        ActivityController<ManageRankingMatchActivity> match = openRankingMatch();
        load(match, "Ann");
        ListView players = match.get().findViewById(R.id.match_player_list);
        // Ann's 40 stored points plus 21 make 61.
        assertEquals("61", ((TextView) App.row(players, 0).findViewById(R.id.player_match_point_text)).getText().toString());

        screen.findViewById(R.id.point_table_help_button).performClick();
        assertEquals(string(R.string.point_table_help_title), ((TextView) dialog().findViewById(R.id.help_title_text_view)).getText().toString());
    }

    @Test
    public void refusesTextAndOrderBreaksFocusingTheField() {
        ManagePointActivity screen = fromMenu(6, ManagePointActivity.class);
        // The three columns are joined into one string so the stored row can be compared before
        // and after.
        String saved = column("SELECT diff_points || winner_points || loser_points FROM point_table").get(0);
        // Each case is row, column, new text and expected warning: x is not a number; 95 rises
        // above row 4's difference of 60; winner 1 falls below row 6's 14; loser 0 rises above row
        // 8's -9.
        Object[][] cases = {
                {3, 1, "x", R.string.warn_wrong_number},
                {5, 0, "95", R.string.warn_miss_set_diff_point},
                {7, 1, "1", R.string.warn_miss_set_winner_point},
                {9, 2, "0", R.string.warn_miss_set_loser_point},
        };
        for (Object[] c : cases) {
            EditText edited = field(screen, (int) c[0], (int) c[1]);
            String before = edited.getText().toString();
            edited.setText((String) c[2]);
            set(screen);
            assertEquals(string((int) c[3]), toast());
            // A refused save moves focus to the offending field.
            assertTrue(edited.hasFocus());
            // The old text is put back so that the next case fails only on its own edit.
            edited.setText(before);
        }
        // None of the refused saves wrote anything.
        assertEquals(List.of(saved), column("SELECT diff_points || winner_points || loser_points FROM point_table"));
    }
}
