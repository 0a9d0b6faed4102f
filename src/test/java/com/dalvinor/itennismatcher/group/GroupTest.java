/*
 * Tests the group screen, opened from menu position 2, and the ranking screen, opened from
 * position 3. Each test seeds the database with SQL or App.group, opens the screen through the
 * menu and then works its buttons, dialogs and list rows. Outcomes are checked through toasts,
 * visible row texts and the group_player_table, group_table and manage_match_table rows. Because
 * every row() call builds a new view through the list's adapter, the helpers look each row up
 * again instead of keeping one.
 */
package com.dalvinor.itennismatcher.group;

import static com.dalvinor.itennismatcher.App.column;
import static com.dalvinor.itennismatcher.App.db;
import static com.dalvinor.itennismatcher.App.dialog;
import static com.dalvinor.itennismatcher.App.fromMenu;
import static com.dalvinor.itennismatcher.App.group;
import static com.dalvinor.itennismatcher.App.ok;
import static com.dalvinor.itennismatcher.App.row;
import static com.dalvinor.itennismatcher.App.string;
import static com.dalvinor.itennismatcher.App.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.ShowRankingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Builds the row's view afresh through the adapter and returns the text of one of its
     * TextViews.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Checks the names' boxes in a list whose rows show a name in {@code nameId}. */
    private static void check(ListView list, int checkId, int nameId, String... names) {
        for (int i = 0; i < list.getCount(); i++) {
            // The name is read from one built view and the box is clicked on a second view built
            // for the same position, so the check has to persist beyond that single view.
            if (List.of(names).contains(rowText(list, i, nameId))) {
                row(list, i).findViewById(checkId).performClick();
            }
        }
    }

    @Test
    public void addsGroupWithChosenMembersAndWarnsOnEmptyName() {
        // These players exist only in player_table, so none of them belongs to a group yet.
        for (String name : new String[]{"Ann", "Ben", "Cat"}) {
            db().execSQL("INSERT INTO player_table (name) VALUES (?)", new Object[]{name});
        }
        ManageGroupActivity screen = fromMenu(2, ManageGroupActivity.class);
        screen.findViewById(R.id.group_add_button).performClick();
        Dialog add = dialog();
        add.findViewById(R.id.group_member_add_button).performClick();
        // The members dialog is opened from the add dialog and becomes the newest dialog.
        Dialog members = dialog();
        check(members.findViewById(R.id.group_member_player_list), R.id.playerCheck, R.id.playerName, "Ann", "Cat");
        members.findViewById(R.id.member_add_button).performClick();
        // Only the two checked players are carried into the add dialog's member list.
        assertEquals(2, ((ListView) add.findViewById(R.id.group_member_list)).getCount());

        add.findViewById(R.id.group_add_button).performClick();
        // Saving without a group name is refused and nothing is stored.
        assertEquals(string(R.string.warn_input_group_name), toast());

        ((EditText) add.findViewById(R.id.input_group_name_text)).setText("Club");
        add.findViewById(R.id.group_add_button).performClick();
        // Saving asks for confirmation first; ok() accepts it.
        ok();
        ListView groups = screen.findViewById(R.id.group_list_view);
        assertEquals("Club", rowText(groups, 0, R.id.group_name_text));
        assertEquals("2", rowText(groups, 0, R.id.group_member_count_text));
        // Members added through this dialog start with 0 points.
        assertEquals(List.of("Ann", "Cat"), column("SELECT player_name FROM group_player_table WHERE point = 0 ORDER BY player_name"));
    }

    @Test
    public void modifyDialogMovesPlayersAndSavesOnConfirmation() {
        group("Club", new Object[][]{{"Ann", 20}, {"Ben", 10}});
        // Cat is a player but not a member, so Cat starts in the dialog's player list.
        db().execSQL("INSERT INTO player_table (name) VALUES ('Cat')");
        ManageGroupActivity screen = fromMenu(2, ManageGroupActivity.class);
        ListView groups = screen.findViewById(R.id.group_list_view);
        row(groups, 0).performClick();
        Dialog modify = dialog();
        assertEquals("Club", ((TextView) modify.findViewById(R.id.modify_group_name_text)).getText().toString());

        check(modify.findViewById(R.id.player_list), R.id.modifyPlayerCheck, R.id.modifyGroupPlayerName, "Cat");
        modify.findViewById(R.id.to_group_button).performClick();
        check(modify.findViewById(R.id.group_member_list), R.id.modifyGroupMemberCheck, R.id.modifyGroupMemberName, "Ann");
        modify.findViewById(R.id.to_player_button).performClick();
        // After the moves, Ann is back outside the group and appears first in the player list.
        assertEquals("Ann", rowText(modify.findViewById(R.id.player_list), 0, R.id.modifyGroupPlayerName));

        modify.findViewById(R.id.modify_group_button).performClick();
        ok();
        // Nothing is written until confirmation; afterwards Ben keeps his 10 points, Cat joins
        // with 0 and Ann's row is gone.
        assertEquals(List.of("Ben:10", "Cat:0"), column("SELECT player_name || ':' || point FROM group_player_table ORDER BY player_name"));
        // The member count in the open group list is updated to 2 after the save.
        assertEquals("2", rowText(groups, 0, R.id.group_member_count_text));
    }

    @Test
    public void checkedGroupsAreResetOrDeletedWithMatchesAndResultFiles() throws Exception {
        group("Club", new Object[][]{{"Ann", 20}});
        group("Club_B", new Object[][]{{"Ben", 10}});
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, state, match_type) VALUES ('M1', 'Club', '2026-01-02', 2, 0)");
        // Both groups have a finished match named M1, so only the group name tells their rows and
        // result files apart.
        db().execSQL("INSERT INTO manage_match_table (match_name, group_name, match_date, state, match_type) VALUES ('M1', 'Club_B', '2026-01-02', 2, 0)");
        ManageGroupActivity screen = fromMenu(2, ManageGroupActivity.class);
        File result = new File(screen.getFilesDir(), "result_match_Club_M1");
        assertTrue(result.createNewFile());
        // This file's name starts with Club's prefix, result_match_Club_.
        File otherResult = new File(screen.getFilesDir(), "result_match_Club_B_M1");
        assertTrue(otherResult.createNewFile());
        ListView groups = screen.findViewById(R.id.group_list_view);

        screen.findViewById(R.id.group_del_button).performClick();
        // With no group checked, delete only warns.
        assertEquals(string(R.string.warn_need_to_check_group), toast());
        screen.findViewById(R.id.init_player_point_btn).performClick();
        // Resetting points warns in the same way.
        assertEquals(string(R.string.warn_need_to_check_group), toast());

        CheckBox all = screen.findViewById(R.id.group_all_check);
        all.performClick();
        assertTrue(((CheckBox) row(groups, 1).findViewById(R.id.groupCheck)).isChecked());
        all.performClick();
        // The all box checks every row on the first click and clears every row on the second.
        assertFalse(((CheckBox) row(groups, 0).findViewById(R.id.groupCheck)).isChecked());

        check(groups, R.id.groupCheck, R.id.group_name_text, "Club");
        screen.findViewById(R.id.init_player_point_btn).performClick();
        ok();
        // Only the checked Club is reset, with points, games and wins set to 0; Ben in Club_B
        // keeps the 10:2:1 that App.group gave.
        assertEquals(List.of("Ann:0:0:0", "Ben:10:2:1"),
                column("SELECT player_name || ':' || point || ':' || game_count || ':' || win_count FROM group_player_table ORDER BY player_name"));

        screen.findViewById(R.id.group_del_button).performClick();
        ok();
        // Club is still checked from the reset, so delete removes just that group.
        assertEquals(List.of("Club_B"), column("SELECT group_name FROM group_table"));
        // The remaining M1 row belongs to Club_B; Club's match was deleted along with its group.
        assertEquals(List.of("M1"), column("SELECT match_name FROM manage_match_table"));
        assertFalse(result.exists());
        // a group whose name extends the deleted one's keeps its result files
        assertTrue(otherResult.exists());
        // The open list drops the deleted group at once.
        assertEquals(1, groups.getCount());
    }

    @Test
    public void helpButtonShowsTheGroupHelp() {
        ManageGroupActivity screen = fromMenu(2, ManageGroupActivity.class);
        screen.findViewById(R.id.group_help_button).performClick();
        assertEquals(string(R.string.group_help_title), ((TextView) dialog().findViewById(R.id.help_title_text_view)).getText().toString());
    }

    @Test
    public void rankingListsPlayersByPointsAndTiesShareARank() {
        // Ann and Dan tie at 40 points.
        group("Club", new Object[][]{{"Ann", 40}, {"Ben", 30}, {"Cat", 50}, {"Dan", 40}});
        ShowRankingActivity screen = fromMenu(3, ShowRankingActivity.class);
        // Runs any pending main-thread work before the list is read.
        com.dalvinor.itennismatcher.App.idle();
        ListView list = screen.findViewById(R.id.current_ranking_list_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(rowText(list, i, R.id.ranking_order_text) + " " + rowText(list, i, R.id.ranking_name_text) + " " + rowText(list, i, R.id.ranking_point_text));
        }
        assertEquals(4, shown.size());
        assertEquals("1 Cat 50", shown.get(0));
        assertTrue(shown.get(1).startsWith("2 ") && shown.get(1).endsWith(" 40"));
        assertTrue(shown.get(2).startsWith("2 ") && shown.get(2).endsWith(" 40"));
        // After the two players sharing 2nd place, the next rank is 4, not 3; the order within the
        // tie is not checked.
        assertEquals("4 Ben 30", shown.get(3));
    }
}
