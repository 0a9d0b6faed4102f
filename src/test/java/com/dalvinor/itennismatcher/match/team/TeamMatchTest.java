/*
 * Walks a team match through its stages on one TeamMatchActivity: choosing participants, splitting
 * them into blue and white teams with a game count, setting each team's player order per game, and
 * scoring games until the match completes. The stage views replace one another, so a stage's ids
 * come back null once it is left, and click() follows each stage button with idle(). newTeamMatch
 * seeds a five-player group and one Team match, and throughToOrders builds on it so the later
 * tests start at the order stage. Checks read toasts, dialogs, list contents and rows of
 * team_game_info_table and manage_match_table.
 */
package com.dalvinor.itennismatcher.match.team;

import static com.dalvinor.itennismatcher.App.db;
import static com.dalvinor.itennismatcher.App.dialog;
import static com.dalvinor.itennismatcher.App.fromMenu;
import static com.dalvinor.itennismatcher.App.idle;
import static com.dalvinor.itennismatcher.App.next;
import static com.dalvinor.itennismatcher.App.ok;
import static com.dalvinor.itennismatcher.App.row;
import static com.dalvinor.itennismatcher.App.string;
import static com.dalvinor.itennismatcher.App.toast;
import static com.dalvinor.itennismatcher.App.column;
import static com.dalvinor.itennismatcher.App.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.match.MatchListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamMatchTest {

    /**
     * Takes row 0 of the match list, which is the only match each test creates.
     */
    private static TeamMatchActivity openTeamMatch() {
        MatchListActivity list = fromMenu(0, MatchListActivity.class);
        row(list.findViewById(R.id.match_list_view), 0).performClick();
        TeamMatchActivity match = next(list, TeamMatchActivity.class);
        idle();
        return match;
    }

    private static TeamMatchActivity newTeamMatch() {
        // Five distinct points give the automatic split a fixed order. Match type 1 makes Cup a
        // Team match.
        group("Club", new Object[][]{{"Ann", 40}, {"Ben", 30}, {"Cid", 20}, {"Dan", 10}, {"Eve", 5}});
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, match_type) VALUES ('Cup', 'Club', '2026-03-05', 1)");
        return openTeamMatch();
    }

    /**
     * Some adapters here hold plain name strings. For any other item, the name is read from the
     * row's playerName view.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getAdapter().getItem(i) instanceof String ? (String) list.getAdapter().getItem(i)
                    : ((TextView) row(list, i).findViewById(R.id.playerName)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the box of each row whose shown name is listed. A click toggles the box, so running
     * this twice on a row unchecks it.
     */
    private static void checkRows(ListView list, String... names) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            if (List.of(names).contains(((TextView) row.findViewById(R.id.playerName)).getText().toString())) {
                row.findViewById(R.id.playerCheck).performClick();
            }
        }
    }

    /**
     * Checks the names in the all-players list, then moves them into the participants.
     */
    private static void choose(TeamMatchActivity match, String... names) {
        checkRows(match.findViewById(R.id.list_all_player), names);
        match.findViewById(R.id.add_participation_button).performClick();
    }

    private static void click(TeamMatchActivity match, int id) {
        match.findViewById(id).performClick();
        idle();
    }

    /**
     * Enters the count as text and tries to move on; a refused count shows up only as a toast.
     */
    private static void gameCount(TeamMatchActivity match, String count) {
        ((EditText) match.findViewById(R.id.team_game_count_text)).setText(count);
        click(match, R.id.team_assign_next_button);
    }

    /** Picks a player for a game's slot through the slot's picker dialog. */
    private static void slot(ListView orders, int game, int slotId, String name) {
        // A slot opens its picker dialog when it gains focus, so the focus listener is called
        // directly rather than by focusing the field.
        View field = row(orders, game).findViewById(slotId);
        field.getOnFocusChangeListener().onFocusChange(field, true);
        Dialog pick = dialog();
        Spinner spinner = pick.findViewById(R.id.team_member_player_spinner);
        // Selects the spinner entry equal to the name. If no entry matches, the current selection
        // is kept.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        pick.findViewById(R.id.team_order_player_set_button).performClick();
    }

    private static void order(ListView orders, String... names) {
        // Names come in pairs per game: names[0] and names[1] fill game 0, names[2] and names[3]
        // fill game 1. The integer division drops a trailing odd name.
        for (int game = 0; game < names.length / 2; game++) {
            slot(orders, game, R.id.team_order_first_player_input_text, names[2 * game]);
            slot(orders, game, R.id.team_order_second_player_input_text, names[2 * game + 1]);
        }
    }

    @Test
    public void choosesParticipantsAndNeedsFour() {
        TeamMatchActivity match = newTeamMatch();
        // Chosen players leave the all-players list and appear as participants.
        choose(match, "Ann", "Ben", "Cid");
        assertEquals(List.of("Ann", "Ben", "Cid"), names(match.findViewById(R.id.team_participation_player)));
        assertEquals(List.of("Dan", "Eve"), names(match.findViewById(R.id.list_all_player)));
        click(match, R.id.choose_next_button);
        assertEquals(string(R.string.warn_less_than_four_player), toast());

        checkRows(match.findViewById(R.id.team_participation_player), "Cid");
        match.findViewById(R.id.remove_participation_button).performClick();
        // Cid goes back ahead of Dan and Eve, so the all-players list returns to group order.
        assertEquals(List.of("Cid", "Dan", "Eve"), names(match.findViewById(R.id.list_all_player)));
        choose(match, "Cid", "Dan");
        // With four participants the screen moves on to team assignment.
        click(match, R.id.choose_next_button);
        assertNotNull(match.findViewById(R.id.team_assign_next_button));
    }

    @Test
    public void assignsTeamsAutomaticallyOrByHandWithItsChecks() {
        TeamMatchActivity match = newTeamMatch();
        choose(match, "Ann", "Ben", "Cid", "Dan", "Eve");
        click(match, R.id.choose_next_button);

        ((RadioButton) match.findViewById(R.id.auto_team_assign_radio_button)).setChecked(true);
        // alternating by points: Eve 5, Dan 10, Cid 20, Ben 30, Ann 40
        assertEquals(List.of("Ann", "Cid", "Eve"), names(match.findViewById(R.id.blue_team_listview)));
        // The automatic teams are shown from highest to lowest points.
        assertEquals(List.of("Ben", "Dan"), names(match.findViewById(R.id.white_team_listview)));
        // An empty count, a non-number and 0 are each refused with a warning.
        gameCount(match, "");
        assertEquals(string(R.string.warn_input_game_count), toast());
        gameCount(match, "two");
        assertEquals(string(R.string.warn_wrong_game_count_format), toast());
        gameCount(match, "0");
        assertEquals(string(R.string.warn_wrong_game_count_format), toast());

        ((RadioButton) match.findViewById(R.id.manual_team_assign_radio_button)).setChecked(true);
        // Switching to manual assignment empties the automatic teams.
        assertEquals(0, ((ListView) match.findViewById(R.id.blue_team_listview)).getCount());
        match.findViewById(R.id.blue_team_plus_button).performClick();
        Dialog blue = dialog();
        checkRows(blue.findViewById(R.id.team_assignment_listivew), "Ann", "Ben");
        blue.findViewById(R.id.team_member_set_button).performClick();
        match.findViewById(R.id.white_team_plus_button).performClick();
        Dialog white = dialog();
        // The white picker offers only the players not yet on blue.
        assertEquals(List.of("Cid", "Dan", "Eve"), names(white.findViewById(R.id.team_assignment_listivew)));
        checkRows(white.findViewById(R.id.team_assignment_listivew), "Cid");
        white.findViewById(R.id.team_member_set_button).performClick();
        // Two games with a single white member are refused for lack of members.
        gameCount(match, "2");
        assertEquals(string(R.string.warn_not_enough_member), toast());

        match.findViewById(R.id.white_team_plus_button).performClick();
        checkRows(dialog().findViewById(R.id.team_assignment_listivew), "Dan");
        dialog().findViewById(R.id.team_member_set_button).performClick();
        // Both teams now have two players, but Eve is still unassigned, so moving on is refused
        // again.
        gameCount(match, "2");
        assertEquals(string(R.string.not_assign_player_exist), toast());

        // Going back returns to the participant stage: its button is shown again and the
        // assignment button is gone.
        click(match, R.id.team_assign_previous_button);
        assertNotNull(match.findViewById(R.id.choose_next_button));
        assertNull(match.findViewById(R.id.team_assign_next_button));
    }

    /** Participants Ann, Ben, Cid, Dan; blue Ann and Ben, white Cid and Dan; two games. */
    private static TeamMatchActivity throughToOrders() {
        TeamMatchActivity match = newTeamMatch();
        choose(match, "Ann", "Ben", "Cid", "Dan");
        click(match, R.id.choose_next_button);
        ((RadioButton) match.findViewById(R.id.manual_team_assign_radio_button)).setChecked(true);
        match.findViewById(R.id.blue_team_plus_button).performClick();
        checkRows(dialog().findViewById(R.id.team_assignment_listivew), "Ann", "Ben");
        dialog().findViewById(R.id.team_member_set_button).performClick();
        match.findViewById(R.id.white_team_plus_button).performClick();
        checkRows(dialog().findViewById(R.id.team_assignment_listivew), "Cid", "Dan");
        dialog().findViewById(R.id.team_member_set_button).performClick();
        gameCount(match, "2");
        return match;
    }

    @Test
    public void ordersBothTeamsGameByGameAndCreatesTheGames() {
        TeamMatchActivity match = throughToOrders();
        ListView blue = match.findViewById(R.id.blueteam_order_listview);
        // There is one order row per game, matching the count of 2 entered earlier.
        assertEquals(2, blue.getCount());
        // Only game 0 gets its slots, so the blue order is refused until both games have both
        // players.
        order(blue, "Ann", "Ben");
        click(match, R.id.blue_team_order_next_button);
        assertEquals(string(R.string.warn_not_set_game_order), toast());
        // A game may use the same players as another game, in a different order.
        order(blue, "Ann", "Ben", "Ben", "Ann");
        click(match, R.id.blue_team_order_next_button);

        ListView white = match.findViewById(R.id.whiteteam_order_listview);
        order(white, "Cid", "Dan", "Dan", "Cid");
        click(match, R.id.finish_set_team_match_button);

        // Each stored team joins its players with ':'. Because the stored order within a team is
        // not fixed by the test, names are sorted before comparing.
        List<String> games = column("SELECT blue_team_players || ' ' || white_team_players FROM team_game_info_table ORDER BY id");
        assertEquals(2, games.size());
        for (String game : games) {
            String[] teams = game.split(" ");
            assertEquals(List.of("Ann", "Ben"), sorted(teams[0]));
            assertEquals(List.of("Cid", "Dan"), sorted(teams[1]));
        }
        // Once the orders are set, the match is in progress (state 1).
        assertEquals(List.of("1"), column("SELECT state FROM manage_match_table"));
        TextView secondBlue = row(match.findViewById(R.id.team_game_listview), 1).findViewById(R.id.blue_team_textview);
        // The second game row shows the blue pair one name per line, in either order.
        assertTrue(secondBlue.getText().toString().matches("(Ann\nBen|Ben\nAnn)"));

        // reopening the match goes straight to its games
        TeamMatchActivity again = openTeamMatch();
        // Reopening the match lands on the game list, and the participant stage is absent.
        assertNotNull(again.findViewById(R.id.team_game_listview));
        assertNull(again.findViewById(R.id.choose_next_button));
    }

    /**
     * Splits a ':'-joined team and sorts it alphabetically, for example "Ben:Ann" into [Ann, Ben].
     */
    private static List<String> sorted(String players) {
        List<String> names = new ArrayList<>(List.of(players.split(":")));
        names.sort(null);
        return names;
    }

    /**
     * Types the blue and white scores into the row of the given game and confirms them.
     */
    private static void score(TeamMatchActivity match, int game, String blue, String white) {
        View row = row(match.findViewById(R.id.team_game_listview), game);
        ((EditText) row.findViewById(R.id.first_team_score_text)).setText(blue);
        ((EditText) row.findViewById(R.id.second_team_score_text)).setText(white);
        row.findViewById(R.id.team_game_confirm_button).performClick();
    }

    private static String text(TeamMatchActivity match, int id) {
        return ((TextView) match.findViewById(id)).getText().toString();
    }

    @Test
    public void scoresGamesTotalsAndCompletesWithTheResult() {
        TeamMatchActivity match = throughToOrders();
        order(match.findViewById(R.id.blueteam_order_listview), "Ann", "Ben", "Ann", "Ben");
        click(match, R.id.blue_team_order_next_button);
        order(match.findViewById(R.id.whiteteam_order_listview), "Cid", "Dan", "Cid", "Dan");
        click(match, R.id.finish_set_team_match_button);

        // A 0-0 score is refused with a warning.
        score(match, 0, "0", "0");
        assertEquals(string(R.string.warn_not_set_team_score), toast());
        // Blue wins 6-4: one blue win and differences of +2 and -2, and the match stays in
        // progress.
        score(match, 0, "6", "4");
        ok();
        assertEquals("1", text(match, R.id.first_team_win_count_text));
        assertEquals("2", text(match, R.id.first_team_score_difference_text));
        assertEquals("-2", text(match, R.id.second_team_score_difference_text));
        assertEquals(List.of("1"), column("SELECT state FROM manage_match_table"));

        // White wins 3-6. With every game scored, the match completes and the result dialog opens.
        score(match, 1, "3", "6");
        ok();
        // one win each: blue's difference 2 - 3 = -1 against white's 1 decides for white
        assertEquals("1", text(match, R.id.second_team_win_count_text));
        // The match is now completed (state 2).
        assertEquals(List.of("2"), column("SELECT state FROM manage_match_table"));
        Dialog result = dialog();
        // Blue is shown as the loser and white as the winner.
        assertEquals(string(R.string.label_lose_result), ((TextView) result.findViewById(R.id.blue_team_result_textview)).getText().toString());
        assertEquals(string(R.string.label_win_result), ((TextView) result.findViewById(R.id.white_team_result_textview)).getText().toString());
        // each row starts with its team's name
        assertEquals(string(R.string.label_blue_team), ((TextView) ((ViewGroup) result.findViewById(R.id.blue_team_result_textview).getParent()).getChildAt(0)).getText().toString());
        assertEquals(string(R.string.label_white_team), ((TextView) ((ViewGroup) result.findViewById(R.id.white_team_result_textview).getParent()).getChildAt(0)).getText().toString());
        result.findViewById(R.id.team_match_result_close_button).performClick();

        // Removing the match, once confirmed, finishes the screen and deletes both the match row
        // and its game rows.
        click(match, R.id.remove_team_match_button);
        ok();
        assertTrue(match.isFinishing());
        assertTrue(column("SELECT match_name FROM manage_match_table UNION ALL SELECT match_name FROM team_game_info_table").isEmpty());
    }
}
