/*
 * Exercises the match list and the ranking-match screen end to end. Rows are written straight into
 * the SQLite tables through db(), screens are reached from the menu and by clicks, and outcomes
 * are read from toasts, shown list rows, started intents and follow-up queries through column().
 * openRankingMatch and load are public static, so other tests can reuse them. load expects a
 * ranking match that is already open. Tests create a group with group(...) before adding matches,
 * because without one the add button only warns.
 */
package com.dalvinor.itennismatcher.match;

import static com.dalvinor.itennismatcher.App.column;
import static com.dalvinor.itennismatcher.App.comeBack;
import static com.dalvinor.itennismatcher.App.db;
import static com.dalvinor.itennismatcher.App.dialog;
import static com.dalvinor.itennismatcher.App.fromMenu;
import static com.dalvinor.itennismatcher.App.group;
import static com.dalvinor.itennismatcher.App.next;
import static com.dalvinor.itennismatcher.App.nextController;
import static com.dalvinor.itennismatcher.App.ok;
import static com.dalvinor.itennismatcher.App.row;
import static com.dalvinor.itennismatcher.App.string;
import static com.dalvinor.itennismatcher.App.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvinor.itennismatcher.game.ranking.ManageRankingGameActivity;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.match.ranking.ManageRankingMatchActivity;
import com.dalvinor.itennismatcher.match.ranking.RankingMatchResultActivity;
import com.dalvinor.itennismatcher.match.team.TeamMatchActivity;
import com.dalvinor.itennismatcher.point.ManagePointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /**
     * Reads the text of the TextView with the given id inside a row or screen.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Fills the add dialog. The type is the spinner position, with 0 shown as Ranking and 1 as
     * Team in the list below. DatePicker months count from 0, so month 2 day 5 is displayed as
     * 03/05.
     */
    private static void addMatch(MatchListActivity list, int type, String name) {
        list.findViewById(R.id.match_add_fab).performClick();
        Dialog add = dialog();
        ((Spinner) add.findViewById(R.id.match_type_spinner)).setSelection(type);
        ((EditText) add.findViewById(R.id.input_match_title)).setText(name);
        ((DatePicker) add.findViewById(R.id.input_match_date)).updateDate(2026, 2, 5);
        add.findViewById(R.id.add_match_button).performClick();
    }

    @Test
    public void matchListAddsShowsAndOpensMatches() {
        // Menu position 0 is the Matches entry. With no group in the database, pressing add only
        // shows a warning toast.
        MatchListActivity list = fromMenu(0, MatchListActivity.class);
        list.findViewById(R.id.match_add_fab).performClick();
        assertEquals(string(R.string.warn_has_no_group), toast());

        group("Club", new Object[][]{{"Ann", 10}});
        // The list is opened again so it is built from the group just written.
        list = fromMenu(0, MatchListActivity.class);
        // An empty title is refused with a toast and the dialog stays open, so the test dismisses
        // it by hand.
        addMatch(list, 0, "");
        assertEquals(string(R.string.warn_input_match_name), toast());
        dialog().dismiss();
        addMatch(list, 0, "Spring");
        // While Spring, a Ranking match, is not complete, a second Ranking match is refused. The
        // Team match Cup added next is still accepted.
        addMatch(list, 0, "Second");
        assertEquals(string(R.string.warn_exist_not_complete_match), toast());
        dialog().dismiss();
        addMatch(list, 1, "Cup");
        // Done is written as completed (state 2) and Cup is moved to in progress (state 1), so the
        // list holds one match in each of the three states.
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, state, match_type) VALUES ('Done', 'Club', '2026-01-02', 2, 0)");
        db().execSQL("UPDATE manage_match_table SET state = 1 WHERE match_name = 'Cup'");
        list = fromMenu(0, MatchListActivity.class);

        ListView matches = list.findViewById(R.id.match_list_view);
        // The expected order is Done, then Cup, then Spring. The state text only has to end with
        // its state word, and the colour is blue for completed, green for in progress and red for
        // created.
        String[][] expected = {{"Ranking", "Done", "2026/01/02", "completed"}, {"Team", "Cup", "2026/03/05", "in progress"},
                {"Ranking", "Spring", "2026/03/05", "created"}};
        int[] colours = {Color.BLUE, Color.GREEN, Color.RED};
        assertEquals(expected.length, matches.getCount());
        for (int i = 0; i < expected.length; i++) {
            android.view.View row = row(matches, i);
            assertEquals(expected[i][0], text(row, R.id.match_type_text));
            assertEquals(expected[i][1], text(row, R.id.match_title_text));
            assertEquals(expected[i][2], text(row, R.id.match_date_text));
            assertTrue(text(row, R.id.match_state_text).endsWith(expected[i][3]));
            assertEquals(colours[i], ((TextView) row.findViewById(R.id.match_state_text)).getCurrentTextColor());
        }

        // Row 2 is Spring, a Ranking match, so the ranking screen starts with the match and group
        // names as extras. Row 1, the Team match Cup, starts the team screen instead.
        row(matches, 2).performClick();
        Intent ranking = shadowOf(list).getNextStartedActivity();
        assertEquals(ManageRankingMatchActivity.class.getName(), ranking.getComponent().getClassName());
        assertEquals("Spring", ranking.getStringExtra("match_name"));
        assertEquals("Club", ranking.getStringExtra("group_name"));
        row(matches, 1).performClick();
        assertEquals(TeamMatchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the group's first match from the match list. */
    public static ActivityController<ManageRankingMatchActivity> openRankingMatch() {
        MatchListActivity list = fromMenu(0, MatchListActivity.class);
        // Takes row 0 of the list; the callers each hold a single match, so this is that match.
        row(list.findViewById(R.id.match_list_view), 0).performClick();
        return nextController(list, ManageRankingMatchActivity.class);
    }

    /** Loads the named players into the open ranking match through the load screen. */
    public static void load(ActivityController<ManageRankingMatchActivity> match, String... names) {
        // next(...) picks up the load screen that the button started.
        match.get().findViewById(R.id.load_player_button).performClick();
        LoadPlayerActivity load = next(match.get(), LoadPlayerActivity.class);
        ListView players = load.findViewById(R.id.list_target_player);
        for (int i = 0; i < players.getCount(); i++) {
            // Checks each row whose shown name is among the given names; names not listed in the
            // group have no effect.
            if (List.of(names).contains(text(row(players, i), R.id.playerName))) {
                row(players, i).findViewById(R.id.playerCheck).performClick();
            }
        }
        // Registering asks for confirmation. After ok() the load screen must have finished, and
        // comeBack returns to the match screen for the next step.
        load.findViewById(R.id.register_match_player_button).performClick();
        ok();
        assertTrue(load.isFinishing());
        comeBack(match);
    }

    /**
     * Builds one "order name point" string per row, for example "1 Ann 40".
     */
    private static List<String> shownPlayers(ManageRankingMatchActivity match) {
        ListView list = match.findViewById(R.id.match_player_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(text(row(list, i), R.id.player_match_order_Text) + " " + text(row(list, i), R.id.player_match_name_Text)
                    + " " + text(row(list, i), R.id.player_match_point_text));
        }
        return shown;
    }

    @Test
    public void loadsPlayersWithParticipationPointAndRemovesThem() {
        // Eve starts at 0, so her shown point later equals the participation point alone.
        group("Club", new Object[][]{{"Ann", 40}, {"Ben", 30}, {"Cat", 20}, {"Dan", 10}, {"Eve", 0}});
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, match_type) VALUES ('Spring', 'Club', '2026-03-05', 0)");
        ActivityController<ManageRankingMatchActivity> match = openRankingMatch();

        // no point table yet: no participation point
        load(match, "Ann", "Ben");
        // Players loaded while there is no point table keep their group points.
        assertEquals(List.of("1 Ann 40", "2 Ben 30"), shownPlayers(match.get()));

        // Opening the point-table screen (menu position 6) gives this test a point table, so
        // players loaded from here on get a participation point.
        fromMenu(6, ManagePointActivity.class);
        match.get().findViewById(R.id.load_player_button).performClick();
        LoadPlayerActivity load = next(match.get(), LoadPlayerActivity.class);
        load.findViewById(R.id.register_match_player_button).performClick();
        assertEquals(string(R.string.warn_no_check_players), toast());
        // the warning alone: no empty dialog over the list
        assertFalse(dialog().isShowing());
        ListView players = load.findViewById(R.id.list_target_player);
        // Row 0 is Ann, who is already in the match.
        CheckBox annBox = row(players, 0).findViewById(R.id.playerCheck);
        annBox.performClick();
        assertEquals(string(R.string.warn_already_exist_player), toast());
        assertFalse(annBox.isChecked());
        ((CheckBox) load.findViewById(R.id.load_player_check_all)).performClick();
        // Check-all gives one warning for the players already in the match, leaves Ben (row 1)
        // unchecked and checks the rest, here Cat at row 2.
        assertEquals(string(R.string.warn_already_participant_players), toast());
        assertFalse(((CheckBox) row(players, 1).findViewById(R.id.playerCheck)).isChecked());
        assertTrue(((CheckBox) row(players, 2).findViewById(R.id.playerCheck)).isChecked());
        load.findViewById(R.id.register_match_player_button).performClick();
        ok();
        // After this, Cat shows 20 + 22 = 42, Dan 10 + 22 = 32 and Eve 0 + 22 = 22, while Ann and
        // Ben keep 40 and 30.
        comeBack(match);
        // the 11th winner point of the default table is 22
        assertEquals(List.of("1 Ann 40", "2 Ben 30", "3 Cat 42", "4 Dan 32", "5 Eve 22"), shownPlayers(match.get()));

        // Removes Ben at row 1; once confirmed, the players after him move up one place in the
        // order.
        row(match.get().findViewById(R.id.match_player_list), 1).findViewById(R.id.player_match_remove_button).performClick();
        ok();
        assertEquals(List.of("1 Ann 40", "2 Cat 42", "3 Dan 32", "4 Eve 22"), shownPlayers(match.get()));
        // The removed player's row stays in match_player_table, marked with state 1.
        assertEquals(List.of("Ben"), column("SELECT player_name FROM match_player_table WHERE state = 1"));

        // The help button opens a dialog titled with this screen's help title.
        match.get().findViewById(R.id.ranking_match_help_button).performClick();
        assertEquals(string(R.string.ranking_match_help_title), ((TextView) dialog().findViewById(R.id.help_title_text_view)).getText().toString());
    }

    @Test
    public void goesToGamesOnlyWithFourPlayersAndRemovesTheMatch() {
        group("Club", new Object[][]{{"Ann", 40}, {"Ben", 30}, {"Cat", 20}, {"Dan", 10}});
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, match_type) VALUES ('Spring', 'Club', '2026-03-05', 0)");
        ActivityController<ManageRankingMatchActivity> match = openRankingMatch();
        // With only three players loaded, the games button is refused with a warning.
        load(match, "Ann", "Ben", "Cat");
        match.get().findViewById(R.id.go_to_games_button).performClick();
        assertEquals(string(R.string.warn_has_to_more_four), toast());

        comeBack(match);
        // Dan comes in through a second load. The games intent then carries all four names in load
        // order.
        load(match, "Dan");
        match.get().findViewById(R.id.go_to_games_button).performClick();
        Intent games = shadowOf(match.get()).getNextStartedActivity();
        assertEquals(ManageRankingGameActivity.class.getName(), games.getComponent().getClassName());
        assertEquals(List.of("Ann", "Ben", "Cat", "Dan"), games.getStringArrayListExtra("match_player_name_list"));

        // Removing the match, once confirmed, finishes the screen and deletes its row.
        match.get().findViewById(R.id.remove_match_button).performClick();
        ok();
        assertTrue(match.get().isFinishing());
        assertTrue(column("SELECT match_name FROM manage_match_table").isEmpty());
    }

    @Test
    public void aResultFileThatCannotBeWrittenLeavesTheMatchOpen() {
        group("Club", new Object[][]{{"Ann", 40}, {"Ben", 30}});
        // The slash in 'Cup 1/2' lands in the result file name, built as
        // result_match_<group>_<match> as the completing test shows. A slash there names a
        // directory that does not exist, so the file cannot be written.
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, match_type) VALUES ('Cup 1/2', 'Club', '2026-03-05', 0)");
        db().execSQL("INSERT INTO match_player_table (match_name, group_name, player_name, player_point, game_count, win_count, priority) VALUES ('Cup 1/2', 'Club', 'Ann', 52, 2, 2, 2)");
        ActivityController<ManageRankingMatchActivity> match = openRankingMatch();
        match.get().findViewById(R.id.complete_match_button).performClick();
        ok();
        assertEquals(string(R.string.notify_fail_to_save_result), toast());
        assertFalse(match.get().isFinishing());
        // On failure nothing is applied. Both players keep the 2 games and 1 win that group(...)
        // gave them, Ann keeps 40 rather than her match point 52, her match row stays and the
        // match stays created (state 0).
        assertEquals(List.of("Ann:40:2:1", "Ben:30:2:1"),
                column("SELECT player_name || ':' || point || ':' || game_count || ':' || win_count FROM group_player_table ORDER BY player_name"));
        assertEquals(List.of("Ann"), column("SELECT player_name FROM match_player_table"));
        assertEquals(List.of("0"), column("SELECT state FROM manage_match_table"));
    }

    @Test
    public void completingWritesPointsCountsAndResultFileThenOpensResult() throws Exception {
        group("Club", new Object[][]{{"Ann", 40}, {"Ben", 30}, {"Cat", 20}, {"Dan", 10}, {"Eve", 5}});
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, match_type) VALUES ('Spring', 'Club', '2026-03-05', 0)");
        // Each row gives the name, match point, games and wins, bound in that order to the ?
        // placeholders. Eve has no row, so she played no games.
        Object[][] played = {{"Ann", 44, 2, 0}, {"Ben", 50, 2, 2}, {"Cat", 26, 2, 1}, {"Dan", 12, 2, 1}};
        for (Object[] p : played) {
            db().execSQL("INSERT INTO match_player_table (match_name, group_name, player_name, player_point, game_count, win_count, priority) VALUES ('Spring', 'Club', ?, ?, ?, ?, 2)", p);
        }
        // One game row exists so that its removal on completion can be checked.
        db().execSQL("INSERT INTO match_game_table (group_name, match_name, match_information) VALUES ('Club', 'Spring', 'x')");
        ActivityController<ManageRankingMatchActivity> match = openRankingMatch();
        match.get().findViewById(R.id.complete_match_button).performClick();
        ok();

        // Completion replaces each point with the match point and adds the match games and wins to
        // the group counts. Ann: 2 + 2 games and 1 + 0 wins gives 4:1; Ben: 1 + 2 wins gives 4:3.
        // Eve did not play and keeps 5:2:1.
        assertEquals(List.of("Ann:44:4:1", "Ben:50:4:3", "Cat:26:4:2", "Dan:12:4:2", "Eve:5:2:1"),
                column("SELECT player_name || ':' || point || ':' || game_count || ':' || win_count FROM group_player_table ORDER BY player_name"));
        File result = new File(match.get().getFilesDir(), "result_match_Club_Spring");
        // Lines are sorted by new point, and the last field equals new rank minus old rank. Ben
        // moves from second (30) to first (50), which gives -1; Ann moves from first to second,
        // which gives 1; the others keep their places.
        assertEquals(List.of("Ben:50:-1", "Ann:44:1", "Cat:26:0", "Dan:12:0", "Eve:5:0"), Files.readAllLines(result.toPath()));
        // Both the game rows and the player rows of the match are cleared, and the match becomes
        // completed (state 2).
        assertTrue(column("SELECT id FROM match_game_table UNION ALL SELECT id FROM match_player_table").isEmpty());
        assertEquals(List.of("2"), column("SELECT state FROM manage_match_table"));
        RankingMatchResultActivity shown = next(match.get(), RankingMatchResultActivity.class);
        // The result lists all five group players, including Eve, who did not play.
        assertEquals(5, ((ListView) shown.findViewById(R.id.match_result_list_view)).getCount());

        // reopening the completed match goes to its result
        ManageRankingMatchActivity again = openRankingMatch().get();
        // Opening the completed match finishes the ranking screen at once and starts the result
        // screen instead.
        assertTrue(again.isFinishing());
        assertEquals(RankingMatchResultActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
