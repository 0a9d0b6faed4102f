/*
 * Lets the user list, create, edit, reset and delete player groups kept in SQLite, building each
 * statement with the query generator classes against group_table and group_player_table. Each time
 * the activity starts, updateGroupUI rebuilds the checkable group list from group_table, with a
 * member count for each group read from player_group_view; the add, edit and delete flows call it
 * again after writing. Creating a group uses two dialogs that share the memberList field, its
 * arrayAdapter and groupMemberListView: the member picker fills memberList, and the add dialog
 * reads the names back through the list view. Editing a group moves names between two in-memory
 * lists and, on confirmation, writes only the difference from the membership read when the dialog
 * opened.
 */
package com.dalvinor.itennismatcher.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvinor.itennismatcher.main.MainActvity;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DeleteQueryGenerator;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.InsertQueryGenerator;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;
import com.dalvinor.itennismatcher.main.db.UpdateQueryGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManageGroupActivity extends AppCompatActivity {
    /**
     * Built at field initialisation with the activity as its context; every handler in this class
     * opens its database through this one helper.
     */
    private DalviNorDBHelper dalviNorDBHelper = new DalviNorDBHelper(this);
    /**
     * Alias for the activity, so anonymous listeners can pass it to Toast and AlertDialog.Builder
     * without writing ManageGroupActivity.this.
     */
    private final Context context = this;
    /**
     * Holds one row per group; the checked state of its items decides which groups the reset and
     * delete buttons act on.
     */
    private GroupCheckItemAdapter groupListAdapter;
    private ListView groupListView;
    /**
     * Assigned each time showGroupAddWindow opens. showAddGroupMemberDialog and the add
     * confirmation read it, so both depend on the add window having been opened first.
     * showModifyGroupDialog declares a local with the same name, which hides this field.
     */
    private ListView groupMemberListView;
    /**
     * Backing list of arrayAdapter. It is replaced with an empty list each time the add window
     * opens, so each new group starts with no members.
     */
    private List<String> memberList;
    private ArrayAdapter<String> arrayAdapter;

    // Doubles single quotes so a value can be embedded in an SQL string literal.
    private static String escapeQuotes(String value) {
        return value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_group);

        CheckBox groupAllCheckBox = findViewById(R.id.group_all_check);
        TextView groupNameText = findViewById(R.id.textView11);
        TextView groupMemberCount = findViewById(R.id.textView15);

        // Created empty here and filled by updateGroupUI from onStart, which runs after onCreate.
        groupListAdapter = new GroupCheckItemAdapter(this);
        groupListView = findViewById(R.id.group_list_view);
        groupListView.setAdapter(groupListAdapter);

        Button groupAddButton = findViewById(R.id.group_add_button);
        groupAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGroupAddWindow();
            }
        });

        // checkAll's return value decides the box's final state. When it differs from the state
        // the user just set, the box is set back to match; CompoundButton does not call this
        // listener again from inside its own callback.
        groupAllCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean groupCheck = groupListAdapter.checkAll();
                if(groupCheck != isChecked) {
                    groupAllCheckBox.setChecked(groupCheck);
                }
            }
        });

        Button initPlayerPointButton = findViewById(R.id.init_player_point_btn);
        initPlayerPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first checked group, because one is enough to allow the reset
                // dialog.
                boolean isChecked = false;
                for(int i = 0; i < groupListAdapter.getCount(); i ++) {
                    GroupCheckListItem item = groupListAdapter.getItem(i);
                    if(item.isChecked()) {
                        isChecked = true;
                        break;
                    }
                }
                // With nothing checked, a warning is shown and no confirmation dialog opens.
                if(!isChecked) {
                    Toast.makeText(context, context.getResources().getString(R.string.warn_need_to_check_group), Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.ask_init_point))
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Counts the groups that were reset for the toast. With two groups
                                // checked, the message is "2 " followed by the notify_init_point
                                // text.
                                int groupCount = 0;
                                for(int i = 0; i < groupListAdapter.getCount(); i ++) {
                                    GroupCheckListItem item = groupListAdapter.getItem(i);
                                    if(item.isChecked()) {
                                        String groupName = item.getName();
                                        SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();
                                        // Zeroes point, game_count and win_count on every
                                        // group_player_table row of this group. Rows of other
                                        // groups are left as they are, and the values go in as raw
                                        // SQL text "0".
                                        QueryGeneratable queryGeneratable = new UpdateQueryGenerator();
                                        queryGeneratable.addElement("point", "0");
                                        queryGeneratable.addElement("game_count", "0");
                                        queryGeneratable.addElement("win_count", "0");
                                        queryGeneratable.addTable("group_player_table");
                                        // The name is wrapped in quotes after its own quotes are
                                        // doubled. For example, O'Neil becomes 'O''Neil'.
                                        queryGeneratable.addCondition("group_name = \'" + escapeQuotes(groupName) + "\'");
                                        db.execSQL(queryGeneratable.getQuery());
                                        groupCount ++;
                                    }
                                }
                                // Built from the loop's count rather than from a recount of the
                                // checked items, so it reports the number of UPDATE statements
                                // that were run.
                                Toast.makeText(context, groupCount + " " + context.getResources().getString(R.string.notify_init_point), Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
            }
        });

        Button groupDelButton = findViewById(R.id.group_del_button);
        groupDelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This scan does not break early, but the result is the same: any checked group
                // sets isDel.
                boolean isDel = false;
                for(int i = 0; i < groupListAdapter.getCount(); i ++) {
                    GroupCheckListItem item = groupListAdapter.getItem(i);
                    if(item.isChecked()) {
                        isDel = true;
                    }
                }
                if(!isDel) {
                    Toast.makeText(context, context.getResources().getString(R.string.warn_need_to_check_group), Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.ask_remove_group))
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            // Handles each checked group in turn: it collects the group's result
                            // file names, deletes the group row, removes the matching files, and
                            // then counts the group for the toast.
                            public void onClick(DialogInterface dialog, int id) {
                                int groupCount = 0;
                                for(int i = 0; i < groupListAdapter.getCount(); i ++) {
                                    GroupCheckListItem item = groupListAdapter.getItem(i);
                                    if(item.isChecked()) {
                                        String groupName = item.getName();
                                        SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();
                                        // Match result files are tied to a group only by their
                                        // name, "result_match_<group>_<match>", so the group's
                                        // matches are read before the delete cascades them away.
                                        // Another group whose name starts with "<group>_" keeps
                                        // its files.
                                        List<String> resultFileNames = new ArrayList<>();
                                        QueryGeneratable matchQuery = new SelectQueryGenerator();
                                        matchQuery.addElement("match_name");
                                        matchQuery.addTable("manage_match_table");
                                        matchQuery.addCondition("group_name = ?");
                                        // Here the group name is passed as a bound argument for
                                        // the ? placeholder, so it needs no quote escaping, unlike
                                        // the concatenated conditions elsewhere.
                                        Cursor matchCursor = db.rawQuery(matchQuery.getQuery(), new String[]{groupName});
                                        while (matchCursor.moveToNext()) {
                                            // For example, group "A" with match "m1" gives
                                            // "result_match_A_m1", which is compared below against
                                            // file names as an exact string.
                                            resultFileNames.add("result_match_" + groupName + "_" + matchCursor.getString(0));
                                        }
                                        matchCursor.close();
                                        QueryGeneratable queryGeneratable = new DeleteQueryGenerator();
                                        queryGeneratable.addTable("group_table");
                                        queryGeneratable.addCondition("group_name = \'" + escapeQuotes(groupName) + "\'");
                                        // The quoted condition limits the DELETE to rows with
                                        // exactly this group name.
                                        db.execSQL(queryGeneratable.getQuery());
                                        File filesDir = getFilesDir();
                                        // Every file in the app's private files directory is
                                        // checked, but only those whose whole name is in
                                        // resultFileNames are deleted.
                                        for(File groupFile : filesDir.listFiles()) {
                                            if(resultFileNames.contains(groupFile.getName())) {
                                                groupFile.delete();
                                            }
                                        }
                                        groupCount ++;
                                    }
                                }
                                Toast.makeText(context, groupCount + " " + context.getResources().getString(R.string.notify_remove_group), Toast.LENGTH_SHORT).show();
                                // Reloads the list so deleted groups disappear. The reload also
                                // builds new items, so no group stays checked afterwards.
                                updateGroupUI();
                            }
                        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
            }
        });

        ImageButton groupHelpButton = findViewById(R.id.group_help_button);
        groupHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGroupHelpWindow();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing here rather than in onCreate picks up changes made on other screens each time
        // this one becomes visible again.
        updateGroupUI();

    }
    /**
     * Opens the new-group dialog. Members are picked in a second dialog, and confirming writes one
     * group_table row and one group_player_table row for each picked member.
     */
    private void showGroupAddWindow() {
        final Dialog popup = new Dialog(this);
        popup.setContentView(R.layout.add_group_layout);
        // A fresh list and adapter per window mean members picked in an earlier, dismissed window
        // are not carried over.
        memberList = new ArrayList<>();
        groupMemberListView = popup.findViewById(R.id.group_member_list);
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, memberList);
        groupMemberListView.setAdapter(arrayAdapter);

        ImageButton groupMemberAddButton = popup.findViewById(R.id.group_member_add_button);
        groupMemberAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddGroupMemberDialog();
            }
        });

        // popup.findViewById searches only the dialog's views, so this button is found in
        // add_group_layout even though the activity layout uses the same id.
        Button addButton = popup.findViewById(R.id.group_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText inputGroupNameText = popup.findViewById(R.id.input_group_name_text);
                final String groupName = inputGroupNameText.getText().toString();
                // Only an empty name is refused. A name of spaces such as " " has length 1 and
                // passes.
                if(groupName.length() == 0) {
                    Toast.makeText(ManageGroupActivity.this, getResources().getString(R.string.warn_input_group_name), Toast.LENGTH_SHORT).show();
                    inputGroupNameText.requestFocus();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(groupName + " " + getResources().getString(R.string.ask_to_add_group))
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The group row is inserted first, then one member row per listed
                                // name, each starting with zero points, wins and games.
                                SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();
                                QueryGeneratable insertGroupQuery = new InsertQueryGenerator();
                                insertGroupQuery.addTable("group_table");
                                insertGroupQuery.addElement("group_name", "\'" + escapeQuotes(groupName) + "\'");
                                db.execSQL(insertGroupQuery.getQuery());

                                // Names are read back through the list view, whose adapter is
                                // backed by memberList, so they match what the member picker last
                                // stored.
                                for(int i = 0; i < groupMemberListView.getCount(); i ++) {
                                    QueryGeneratable insertGroupPlayerQuery = new InsertQueryGenerator();
                                    insertGroupPlayerQuery.addTable("group_player_table");
                                    insertGroupPlayerQuery.addElement("group_name", "\'" + escapeQuotes(groupName) + "\'");
                                    insertGroupPlayerQuery.addElement("player_name", "\'" + escapeQuotes(groupMemberListView.getItemAtPosition(i).toString()) + "\'");
                                    insertGroupPlayerQuery.addElement("point", "0");
                                    insertGroupPlayerQuery.addElement("win_count", "0");
                                    insertGroupPlayerQuery.addElement("game_count", "0");
                                    db.execSQL(insertGroupPlayerQuery.getQuery());
                                }
                                // The list is refreshed before the dialog closes, so the new group
                                // and its member count are already shown when it disappears.
                                updateGroupUI();
                                popup.dismiss();
                            }
                        }).setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
            }
        });
        popup.show();
    }

    /**
     * Rebuilds the group list. It runs one query for all group names, then one count query for
     * each name, and gives the adapter the full new list.
     */
    private void updateGroupUI() {
        SQLiteDatabase db = dalviNorDBHelper.getReadableDatabase();
        QueryGeneratable groupQueryGeneratable = new SelectQueryGenerator();
        groupQueryGeneratable.addElement("group_name");
        groupQueryGeneratable.addTable("group_table");
        Cursor groupCursor = db.rawQuery(groupQueryGeneratable.getQuery(), null);

        List<GroupCheckListItem> items = new ArrayList<>();
        while(groupCursor.moveToNext()) {
            String groupName = groupCursor.getString(0);
            QueryGeneratable playerGroupCountQuery = new SelectQueryGenerator();
            // An aggregate COUNT(*) gives one row, so each group produces one list item. A group
            // with no members shows "0".
            playerGroupCountQuery.addElement("COUNT(*)");
            playerGroupCountQuery.addTable("player_group_view");
            playerGroupCountQuery.addCondition("group_name = \'" + escapeQuotes(groupName) + "\'");
            Cursor playerCountCursor = db.rawQuery(playerGroupCountQuery.getQuery(), null);
            while(playerCountCursor.moveToNext()) {
                // Every refresh creates a new CheckBox for each item, which clears any checks made
                // before the refresh.
                CheckBox check = new CheckBox(this);
                items.add(new GroupCheckListItem(
                        check,
                        groupName,
                        String.valueOf(playerCountCursor.getInt(0))));
            }
            playerCountCursor.close();
        }
        groupCursor.close();
        // Replaces the adapter's groups with the freshly read list.
        groupListAdapter.setGroups(items);
    }

    /**
     * Shows every player from player_table with a checkbox. It pre-checks those already in the add
     * window's member list, and on confirmation it replaces that list with the checked names.
     */
    private void showAddGroupMemberDialog() {
        final Dialog popup = new Dialog(this);
        popup.setContentView(R.layout.group_member_add_layout);
        final GroupMemberAdapter groupMemberItemAdapter = new GroupMemberAdapter(this);
        ListView playerListView = popup.findViewById(R.id.group_member_player_list);
        playerListView.setAdapter(groupMemberItemAdapter);
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = dalviNorDBHelper.getReadableDatabase();
        QueryGeneratable playerListQuery = new SelectQueryGenerator();
        playerListQuery.addElement("name");
        playerListQuery.addTable("player_table");
        Cursor playerListCursor = db.rawQuery(playerListQuery.getQuery(), null);
        while(playerListCursor.moveToNext()) {
            names.add(playerListCursor.getString(0));
        }
        playerListCursor.close();
        groupMemberItemAdapter.setPlayers(names);

        // Compares each current member with each player by exact, case-sensitive name, so a picker
        // opened twice shows the earlier choice. For example, with members [Amy], only the Amy row
        // is checked.
        for(int i = 0 ; i < groupMemberListView.getCount(); i ++) {
            for(int j = 0; j < groupMemberItemAdapter.getCount(); j ++) {
                GroupMemberItem item = groupMemberItemAdapter.getItem(j);
                if (item.getName().equals(groupMemberListView.getItemAtPosition(i).toString())) {
                    item.setChecked(true);
                }
            }
        }

        Button addButton = popup.findViewById(R.id.member_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first and then adding only checked names means a player unchecked here
                // is dropped from the group being built. The order follows the picker list.
                memberList.clear();
                for(int i = 0 ; i < groupMemberItemAdapter.getCount(); i ++) {
                    GroupMemberItem item = groupMemberItemAdapter.getItem(i);
                    if(item.isChecked()) {
                        memberList.add(item.getName());
                    }
                }
                // memberList was changed in place, so the adapter must be told in order to redraw
                // the add window's member list.
                arrayAdapter.notifyDataSetChanged();
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Opens the edit dialog for one group. The left list shows players not in the group and the
     * right list shows current members; names move between them, and confirmation inserts the
     * added names and deletes the removed ones.
     */
    public void showModifyGroupDialog(final String groupName) {
        final Dialog popup = new Dialog(this);
        popup.setContentView(R.layout.group_modify_layout);
        TextView modifyGroupNameText = popup.findViewById(R.id.modify_group_name_text);
        modifyGroupNameText.setText(groupName);

        ListView playerListView = popup.findViewById(R.id.player_list);
        // Both lists share the GroupModifyCheckItemAdapter type, while the concrete adapter
        // differs between the player side and the member side.
        final GroupModifyCheckItemAdapter playerListItemAdapter = new GroupModifyPlayerCheckItemAdapter(this);
        playerListView.setAdapter(playerListItemAdapter);

        ListView groupMemberListView = popup.findViewById(R.id.group_member_list);
        final GroupModifyCheckItemAdapter groupMemberListItemAdapter = new GroupModifyMemberCheckItemAdapter(this);
        groupMemberListView.setAdapter(groupMemberListItemAdapter);

        SQLiteDatabase db = dalviNorDBHelper.getReadableDatabase();
        QueryGeneratable groupMemberQuery = new SelectQueryGenerator();
        groupMemberQuery.addElement("player_name");
        groupMemberQuery.addTable("group_player_table");
        groupMemberQuery.addCondition("group_name = \'" + escapeQuotes(groupName) + "\'");
        QueryGeneratable playerListQuery = new SelectQueryGenerator();
        playerListQuery.addElement("name");
        playerListQuery.addTable("player_table");
        // The member SELECT is embedded as a subquery, so this list holds only players who are not
        // already in the group.
        playerListQuery.addCondition("name NOT IN (" + groupMemberQuery.getQuery(false) + ")");
        Cursor playerListCursor = db.rawQuery(playerListQuery.getQuery(), null);
        final List<String> playerList = new ArrayList<>();
        while(playerListCursor.moveToNext()) {
            playerList.add(playerListCursor.getString(0));
        }
        playerListCursor.close();
        playerListItemAdapter.setItems(playerList);
        playerListItemAdapter.notifyDataSetChanged();


        // The same member query, run on its own, fills the right-hand list.
        Cursor groupMemberListCursor = db.rawQuery(groupMemberQuery.getQuery(), null);
        final List<String> groupMemberList = new ArrayList<>();
        while(groupMemberListCursor.moveToNext()) {
            groupMemberList.add(groupMemberListCursor.getString(0));
        }
        groupMemberListCursor.close();
        // A separate copy taken before any moves. It is the baseline that the modify button
        // compares groupMemberList against.
        final List<String> initGroupMemberList = new ArrayList<>(groupMemberList);
        groupMemberListItemAdapter.setItems(groupMemberList);
        groupMemberListItemAdapter.notifyDataSetChanged();

        ImageButton toGroupBtn = popup.findViewById(R.id.to_group_button);
        toGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each checked player is unchecked so it does not appear checked on the other
                // side, then its name is moved from playerList to groupMemberList.
                for(int i = 0; i < playerListItemAdapter.getCount(); i ++) {
                    GroupModifyListItem item = playerListItemAdapter.getItem(i);
                    if(item.isChecked()) {
                        item.setChecked(false);
                        groupMemberList.add(item.getName());
                        playerList.remove(item.getName());
                    }
                }
                // Both lists are re-sorted in String natural order, which is case-sensitive. For
                // example, ["bob", "Amy"] becomes ["Amy", "bob"]. Both adapters are then reset and
                // redrawn.
                Collections.sort(playerList);
                playerListItemAdapter.setItems(playerList);
                playerListItemAdapter.notifyDataSetChanged();
                Collections.sort(groupMemberList);
                groupMemberListItemAdapter.setItems(groupMemberList);
                groupMemberListItemAdapter.notifyDataSetChanged();
            }
        });
        ImageButton toPlayerBtn = popup.findViewById(R.id.to_player_button);
        toPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the move above: checked members are unchecked and moved back to the
                // player list.
                for(int i = 0; i < groupMemberListItemAdapter.getCount(); i ++) {
                    GroupModifyListItem item = groupMemberListItemAdapter.getItem(i);
                    if(item.isChecked()) {
                        item.setChecked(false);
                        playerList.add(item.getName());
                        groupMemberList.remove(item.getName());
                    }
                }
                Collections.sort(playerList);
                playerListItemAdapter.setItems(playerList);
                playerListItemAdapter.notifyDataSetChanged();
                Collections.sort(groupMemberList);
                groupMemberListItemAdapter.setItems(groupMemberList);
                groupMemberListItemAdapter.notifyDataSetChanged();
            }
        });

        Button modifyButton = popup.findViewById(R.id.modify_group_button);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works out the changes from the baseline. A name in the initial list but not the
                // current one is removed; a name in the current list but not the initial one is
                // added. For example, initial [A, B] and current [B, C] give remove [A] and add
                // [C]. A name moved out and back again is in neither list.
                final List<String> removeGroupMemberList = new ArrayList<>();
                for(String member : initGroupMemberList) {
                    if(!groupMemberList.contains(member)){
                        removeGroupMemberList.add(member);
                    }
                }
                final List<String> addGroupMemberList = new ArrayList<>();
                for(String member : groupMemberList) {
                    if(!initGroupMemberList.contains(member)){
                        addGroupMemberList.add(member);
                    }
                }
                String messages = groupName + getResources().getString(R.string.ask_modify_group);
                // When any member is being removed, the ask_real_modify_group text is shown in
                // place of the plain modify question.
                String notify = removeGroupMemberList.size() > 0
                        ? groupName + getResources().getString(R.string.ask_real_modify_group)
                        : messages;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(notify)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();
                                // Each added member gets a new group_player_table row with zero
                                // points, games and wins.
                                for(String name : addGroupMemberList) {
                                    QueryGeneratable insertGroupPlayerQuery = new InsertQueryGenerator();
                                    insertGroupPlayerQuery.addTable("group_player_table");
                                    insertGroupPlayerQuery.addElement("group_name", "\'" + escapeQuotes(groupName) + "\'");
                                    insertGroupPlayerQuery.addElement("player_name", "\'" + escapeQuotes(name) + "\'");
                                    insertGroupPlayerQuery.addElement("point", "0");
                                    insertGroupPlayerQuery.addElement("game_count", "0");
                                    insertGroupPlayerQuery.addElement("win_count", "0");
                                    db.execSQL(insertGroupPlayerQuery.getQuery());
                                }

                                // Builds the IN list from the quoted, escaped names. For example,
                                // A and B's become 'A', 'B''s'.
                                StringBuffer names = new StringBuffer();
                                for(String groupMember : removeGroupMemberList) {
                                    if(names.length() > 0) {
                                        names.append(", ");
                                    }
                                    names.append("\'" + escapeQuotes(groupMember) +"\'");
                                }
                                QueryGeneratable deleteGroupMemberQuery = new DeleteQueryGenerator();
                                deleteGroupMemberQuery.addTable("group_player_table");
                                // Both conditions are added to one DELETE, so only rows of this
                                // group whose player is in the list are matched.
                                deleteGroupMemberQuery.addCondition("group_name = \'" + escapeQuotes(groupName) + "\'");
                                deleteGroupMemberQuery.addCondition("player_name IN (" + names + ")");
                                db.execSQL(deleteGroupMemberQuery.getQuery());
                                // Reloads the main list so the group's member count reflects the
                                // inserts and deletes.
                                updateGroupUI();
                                popup.dismiss();
                            }
                        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
            }
        });

        popup.show();
    }

    /**
     * Shows the group help text in a dialog sized from MainActvity's popup width and height.
     */
    private void showGroupHelpWindow() {
        final Dialog popup = new Dialog(this);
        popup.setContentView(R.layout.help_info_layout);
        // getWindow is called after setContentView, and the size is applied before show.
        popup.getWindow().setLayout(MainActvity.getPopup_width(), MainActvity.getPopup_height());
        TextView helpTitle = popup.findViewById(R.id.help_title_text_view);
        helpTitle.setText(getResources().getString(R.string.group_help_title));
        EditText helpInfo = popup.findViewById(R.id.help_info_text);
        // The help text is placed in an EditText from help_info_layout.
        helpInfo.setText(getResources().getString(R.string.group_help_string));
        Button helpCloseBtn = popup.findViewById(R.id.help_close_button);
        helpCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.show();
    }
}
