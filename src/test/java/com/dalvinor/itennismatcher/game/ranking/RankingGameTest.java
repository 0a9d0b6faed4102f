/*
 * Tests the ranking game screen from start to finish. The games helper writes a group and a
 * ranking match straight into the database, opens the match through MatchTest, goes on to the
 * games screen and picks a seeding in its dialog. The tests then type scores into court rows,
 * confirm with ok() and check both the screen and the match_player_table and match_history_table
 * rows. Because row() builds a fresh view through the adapter on every call, the helpers look a
 * row up again before each action and never keep one across a click.
 */
package com.dalvinor.itennismatcher.game.ranking;

import static com.dalvinor.itennismatcher.App.db;
import static com.dalvinor.itennismatcher.App.dialog;
import static com.dalvinor.itennismatcher.App.next;
import static com.dalvinor.itennismatcher.App.ok;
import static com.dalvinor.itennismatcher.App.row;
import static com.dalvinor.itennismatcher.App.string;
import static com.dalvinor.itennismatcher.App.toast;
import static com.dalvinor.itennismatcher.App.column;
import static com.dalvinor.itennismatcher.App.group;
import static com.dalvinor.itennismatcher.match.MatchTest.openRankingMatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.match.ranking.ManageRankingMatchActivity;
import com.dalvinor.itennismatcher.match.ranking.RankingMatchHistoryActivity;
import com.dalvinor.itennismatcher.match.ranking.RankingMatchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RankingGameTest {

    /** A ranking match whose players P1.. have 80, 70, .. points, opened up to its games screen. */
    private static ManageRankingGameActivity games(int players, boolean byPoints) {
        // Points fall by 10 per player: P1 80, P2 70, through P8 10, then P9 0 down to P12 -30, so
        // twelve players include zero and negative points.
        Object[][] rows = new Object[players][];
        for (int i = 0; i < players; i++) {
            rows[i] = new Object[]{"P" + (i + 1), 80 - 10 * i};
        }
        // App.group also adds each player to player_table and gives them game_count 2 and
        // win_count 1 in the group; match_player_table is filled separately below.
        group("Club", rows);
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, match_type) VALUES ('Spring', 'Club', '2026-03-05', 0)");
        for (Object[] p : rows) {
            // Each row p supplies the name and then the points, in the order of the two
            // placeholders; every player gets priority 0.
            db().execSQL("INSERT INTO match_player_table (match_name, group_name, player_name, player_point, priority) VALUES ('Spring', 'Club', ?, ?, 0)", p);
        }
        ManageRankingMatchActivity match = openRankingMatch().get();
        match.findViewById(R.id.go_to_games_button).performClick();
        ManageRankingGameActivity games = next(match, ManageRankingGameActivity.class);
        // Opening the games screen shows the seeding dialog, which is the newest dialog at this
        // point.
        Dialog seed = dialog();
        ((RadioButton) seed.findViewById(byPoints ? R.id.order_point_radio_button : R.id.order_random_radio_button)).setChecked(true);
        seed.findViewById(R.id.assignment_choose_button).performClick();
        return games;
    }

    private static ListView courts(ManageRankingGameActivity games) {
        return games.findViewById(R.id.game_list);
    }

    /**
     * Reads a TextView's current text; it is used on row views, on the games window and on dialog
     * windows.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Fills both score inputs and presses decide on one freshly built row view. Any confirmation
     * alert is left open, so the caller decides whether to press ok().
     */
    private static void score(ManageRankingGameActivity games, int court, String a, String b) {
        View row = row(courts(games), court);
        ((EditText) row.findViewById(R.id.team_A_score_input)).setText(a);
        ((EditText) row.findViewById(R.id.team_B_score_input)).setText(b);
        row.findViewById(R.id.decide_winner_button).performClick();
    }

    /**
     * Asks the court at this list position to start its queued next game.
     */
    private static void nextGame(ManageRankingGameActivity games, int court) {
        row(courts(games), court).findViewById(R.id.create_next_game_button).performClick();
    }

    /**
     * One "name=points/games/wins" string per player, in insertion order, so P1 comes first.
     */
    private static List<String> points() {
        return column("SELECT player_name || '=' || player_point || '/' || game_count || '/' || win_count FROM match_player_table ORDER BY id");
    }

    @Test
    public void seedsCourtsOfFourByPointsAndListsLeftOversAsWaiters() {
        // With 9 players, two courts of four are filled and one player is left to wait.
        ManageRankingGameActivity games = games(9, true);
        ListView courts = courts(games);
        assertEquals(2, courts.getCount());
        List<String> seated = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String a = text(row(courts, i), R.id.team_A_textview);
            String b = text(row(courts, i), R.id.team_B_textview);
            // Each team text holds two "name[points]" lines, so p holds team A's two players
            // followed by team B's two.
            String[] p = (a + "\n" + b).split("\n");
            // 1st and 4th against 2nd and 3rd of the court's four, by points
            int[] pts = new int[4];
            for (int j = 0; j < 4; j++) {
                pts[j] = Integer.parseInt(p[j].substring(p[j].indexOf('[') + 1, p[j].indexOf(']')));
                seated.add(p[j].substring(0, p[j].indexOf('[')));
            }
            // With pts as A1, A2, B1, B2, this asserts A1 > B1 > B2 > A2: team A pairs the
            // strongest and the weakest of the court's four.
            assertTrue(pts[0] > pts[2] && pts[2] > pts[3] && pts[3] > pts[1]);
        }
        String waiter = text(games.getWindow().getDecorView(), R.id.waitingPlayersText);
        assertEquals(1, waiter.split(", ").length);
        // The waiter's name, taken before its "[points]", must not be seated on any court.
        assertTrue(!seated.contains(waiter.substring(0, waiter.indexOf('['))));

        games.findViewById(R.id.create_game_button_for_waiter).performClick();
        // A single waiter is not enough to start a game for waiters.
        assertEquals(string(R.string.warn_waiters_shortage), toast());
    }

    @Test
    public void randomSeedingStillSeatsEveryoneInCourtsOfFour() {
        ManageRankingGameActivity games = games(8, false);
        assertEquals(2, courts(games).getCount());
        // Eight players fill exactly two courts, so the waiter text stays empty.
        assertEquals("", text(games.getWindow().getDecorView(), R.id.waitingPlayersText));
    }

    @Test
    public void resultsScorePointsAndQueueWinnersUpAndLosersDown() {
        // Court 1 seats P1 80 and P4 50 against P2 70 and P3 60; court 2 seats P5 40 and P8 10
        // against P6 30 and P7 20.
        ManageRankingGameActivity games = games(8, true);
        // court 1: P1+P4 (130) against P2+P3 (130); court 2: P5+P8 (50) against P6+P7 (50)
        assertEquals("P1[80]\nP4[50]", text(row(courts(games), 0), R.id.team_A_textview));

        score(games, 0, "0", "0");
        // A 0:0 tie gives no winner and is rejected.
        assertEquals(string(R.string.warn_determine_winningteam), toast());
        score(games, 0, "", "3");
        // An empty score is rejected with the same warning.
        assertEquals(string(R.string.warn_determine_winningteam), toast());

        nextGame(games, 0);
        score(games, 0, "6", "3");
        ok();
        // equal teams: difference 0 gives the winners 22 and the losers -11 from the default table
        assertEquals(List.of("P1=102/1/1", "P2=59/1/0", "P3=49/1/0", "P4=72/1/1", "P5=40/0/0", "P6=30/0/0", "P7=20/0/0", "P8=10/0/0"), points());
        // match_information lists team A, then team B, each player with the points after the
        // update, followed by the scores and the two added amounts.
        assertEquals(List.of("P1=102:P4=72:P2=59:P3=49 6:3 22/-11"),
                column("SELECT match_information || ' ' || first_team_score || ':' || second_team_score || ' ' || first_team_added_point || '/' || second_team_added_point FROM match_history_table"));
        // The match's state column reads 1 once a result has been saved.
        assertEquals(List.of("1"), column("SELECT state FROM manage_match_table"));
        assertEquals("P1[102], P4[72]", text(row(courts(games), 0), R.id.next_game_players));
        // The losers are queued on the court below.
        assertEquals("P2[59], P3[49]", text(row(courts(games), 1), R.id.next_game_players));

        // two queued players only
        nextGame(games, 0);
        assertEquals(string(R.string.warn_not_complete_players), toast());

        // Team B wins on court 2: P6 30+22=52 and P7 20+22=42 move up to court 1's queue, while P5
        // 40-11=29 and P8 10-11=-1 move down to court 2's. Points can drop below zero.
        score(games, 1, "2", "6");
        ok();
        assertEquals("P1[102], P4[72], P6[52], P7[42]", text(row(courts(games), 0), R.id.next_game_players));
        assertEquals("P2[59], P3[49], P5[29], P8[-1]", text(row(courts(games), 1), R.id.next_game_players));

        nextGame(games, 0);
        // The four queued players are seated with the 1st and 4th by points, P1 and P7, against
        // the 2nd and 3rd, P4 and P6.
        assertEquals("P1[102]\nP7[42]", text(row(courts(games), 0), R.id.team_A_textview));
        assertEquals("P4[72]\nP6[52]", text(row(courts(games), 0), R.id.team_B_textview));
        // A new game starts with its score inputs reset to 0.
        assertEquals("0", text(row(courts(games), 0), R.id.team_A_score_input));

        // court 2's next game is full: no result on court 1 until it has started
        score(games, 0, "6", "4");
        ok();
        assertEquals(string(R.string.warn_not_refresh_below_court), toast());
        // The refused result is not stored, so only the two earlier games remain in the history.
        assertEquals(2, column("SELECT id FROM match_history_table").size());
    }

    @Test
    public void nextGameWaitsForTheCourtsOwnResult() {
        // Twelve players fill three courts; court 3 seats P9 0 and P12 -30 against P10 -10 and P11
        // -20.
        ManageRankingGameActivity games = games(12, true);
        score(games, 0, "6", "1");
        ok();
        // Court 1's losers have already gone down to court 2's queue, and court 3's winners will
        // join them there.
        score(games, 2, "6", "1");
        // only the "[points]" parts, negative ones too, leave the names
        assertEquals("Save the score P9, P12 [6] : [1] P10, P11?", text(dialog().getWindow().getDecorView(), android.R.id.message));
        ok();
        // court 2 now has four queued players but no result of its own
        nextGame(games, 1);
        assertEquals(string(R.string.warn_need_to_decide_current_game), toast());
        score(games, 1, "6", "2");
        ok();
        // Once the court's own result is saved, the full queue can start.
        nextGame(games, 1);
        assertEquals(4, text(row(courts(games), 1), R.id.team_A_textview).split("\n").length
                + text(row(courts(games), 1), R.id.team_B_textview).split("\n").length);
        assertEquals("0", text(row(courts(games), 1), R.id.team_A_score_input));
    }

    @Test
    public void resultScreenShowsRankChangesHistoryAndDeletesTheMatch() {
        // Four players give a single court, P1+P4 against P2+P3; team B wins 3:6.
        ManageRankingGameActivity games = games(4, true);
        score(games, 0, "3", "6");
        ok();
        ManageRankingMatchActivity match = openRankingMatch().get();
        // Completing the match asks for confirmation before the result screen opens.
        match.findViewById(R.id.complete_match_button).performClick();
        ok();
        RankingMatchResultActivity result = next(match, RankingMatchResultActivity.class);

        // P1+P4 (130) lost to P2+P3 (130): P2 92, P3 82, P1 69, P4 39
        ListView list = result.findViewById(R.id.match_result_list_view);
        // The last column is how many places a player moved: P2 went from 2nd to 1st (1), P3 from
        // 3rd to 2nd (1), P1 from 1st to 3rd (2) and P4 stayed 4th (0).
        String[][] expected = {{"1", "P2", "92", "1"}, {"2", "P3", "82", "1"}, {"3", "P1", "69", "2"}, {"4", "P4", "39", "0"}};
        int[] icons = {R.drawable.uprank, R.drawable.uprank, R.drawable.downrank, R.drawable.nochange};
        for (int i = 0; i < expected.length; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0] + expected[i][1] + expected[i][2] + expected[i][3], text(row, R.id.match_ranking_text)
                    + text(row, R.id.match_result_name_text) + text(row, R.id.match_result_point_text) + text(row, R.id.match_result_changed_ranking_text));
            assertEquals(icons[i], Shadows.shadowOf(((ImageView) row.findViewById(R.id.match_result_ranking_image)).getDrawable()).getCreatedFromResId());
        }
        // An unchanged rank is drawn in a fully opaque colour, with an alpha byte of 0xFF.
        int unchanged = ((TextView) row(list, 3).findViewById(R.id.match_result_changed_ranking_text)).getCurrentTextColor();
        assertEquals(0xFF, unchanged >>> 24);

        result.findViewById(R.id.show_match_history_button).performClick();
        RankingMatchHistoryActivity history = next(result, RankingMatchHistoryActivity.class);
        View game = row(history.findViewById(R.id.history_list_view), 0);
        assertEquals("3:6", text(game, R.id.teamAScoreView) + ":" + text(game, R.id.teamBScoreView));
        assertEquals("-11", text(game, R.id.teamAAddedPoint));
        // Gains are shown with a leading plus sign; losses keep their minus sign.
        assertEquals("+22", text(game, R.id.teamBAddedPoint));
        assertTrue(text(game, R.id.teamATextView).contains("P1") && text(game, R.id.teamBTextView).contains("P2"));
        assertEquals(R.drawable.lose_image, Shadows.shadowOf(((ImageView) game.findViewById(R.id.teamAResultImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.win_image, Shadows.shadowOf(((ImageView) game.findViewById(R.id.teamBResultImageView)).getDrawable()).getCreatedFromResId());

        result.findViewById(R.id.match_result_delete_button).performClick();
        ok();
        // Confirming the delete finishes the result screen.
        assertTrue(result.isFinishing());
        assertTrue(column("SELECT match_name FROM manage_match_table").isEmpty());
        // The match's result file, named result_match_<group>_<match>, is removed together with
        // its table row.
        assertTrue(!new File(result.getFilesDir(), "result_match_Club_Spring").exists());
    }
}
