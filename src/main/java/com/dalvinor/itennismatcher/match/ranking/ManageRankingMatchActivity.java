/*
 * Runs one ranking match of a group: it lists the match's active players, lets the user load more
 * players, opens game management, removes the match, or completes it. onCreate wires the buttons
 * only while no result file exists for the group and match. onStart either forwards to
 * RankingMatchResultActivity when that file exists, or reloads the player list from
 * match_player_table. Completing a match folds match points and win and game counts into
 * group_player_table inside one transaction, writes a ranked result file with each player's rank
 * change, then deletes the match's game and player rows. Every query goes through getDatabase and
 * quotes its values with sqlLiteral.
 */
package com.dalvinor.itennismatcher.match.ranking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvinor.itennismatcher.game.ranking.ManageRankingGameActivity;
import com.dalvinor.itennismatcher.game.ranking.MatchPlayerInfo;
import com.dalvinor.itennismatcher.game.ranking.PlayerComparator;
import com.dalvinor.itennismatcher.main.MainActvity;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DeleteQueryGenerator;
import com.dalvinor.itennismatcher.main.db.DalviNorDBConstants;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;
import com.dalvinor.itennismatcher.main.db.UpdateQueryGenerator;
import com.dalvinor.itennismatcher.match.LoadPlayerActivity;
import com.dalvinor.itennismatcher.match.MatchPlayerListAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageRankingMatchActivity extends AppCompatActivity {
    private String matchName;
    private String groupName;
    private String matchDate;
    private ListView matchPlayerListView;
    private MatchPlayerListAdapter matchPlayerListAdapter;
    private Button loadPlayerButton;
    private Button gotoGamesButton;
    /**
     * Names of players whose match row has STATE_GO_HOME, refilled by updateMatchPlayerUI; they
     * are kept out of the adapter but are still sent to LoadPlayerActivity with the shown players.
     */
    private List<String> goHomePlayers = new ArrayList<String>();
    /**
     * Created on the first getDatabase call and reused for every later call.
     */
    private DalviNorDBHelper dbHelper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_match);

        Intent intent = getIntent();
        matchName = intent.getStringExtra("match_name");
        groupName = intent.getStringExtra("group_name");

        // A finished match is redirected to its result screen in onStart
        File resultFile = getResultMatchFile(getFilesDir(), groupName, matchName);
        // When the file exists, none of these views or listeners are set up, so the adapter and
        // both button fields stay null; onStart and updateMatchPlayerUI depend on onStart checking
        // the file first.
        if (!resultFile.exists()) {
            // matchDate is only stored here and later handed to ManageRankingGameActivity.
            matchDate = intent.getStringExtra("match_date");

            matchPlayerListView = (ListView) findViewById(R.id.match_player_list);
            matchPlayerListAdapter = new MatchPlayerListAdapter(ManageRankingMatchActivity.this);
            matchPlayerListView.setAdapter(matchPlayerListAdapter);

            Button removeMatchButton = (Button) findViewById(R.id.remove_match_button);
            removeMatchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ManageRankingMatchActivity.this);
                    alertDialogBuilder.setMessage(getResources().getString(R.string.ask_to_remove_match));
                    alertDialogBuilder.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SQLiteDatabase db = getDatabase(DalviNorDBConstants.WRITE);
                                    QueryGeneratable query = new DeleteQueryGenerator();
                                    query.addTable("manage_match_table");
                                    // Only the manage_match_table row for this group and match is
                                    // deleted here; finish then closes the screen.
                                    query.addCondition("group_name = " + sqlLiteral(groupName));
                                    query.addCondition("match_name = " + sqlLiteral(matchName));
                                    db.execSQL(query.getQuery());
                                    finish();
                                }
                            });
                    alertDialogBuilder.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });

            loadPlayerButton = (Button) findViewById(R.id.load_player_button);
            loadPlayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled until onStart runs again on return, so further
                    // taps start no second LoadPlayerActivity.
                    loadPlayerButton.setEnabled(false);
                    Intent intent = new Intent(ManageRankingMatchActivity.this, LoadPlayerActivity.class);
                    intent.putExtra("match_name", matchName);
                    intent.putExtra("group_name", groupName);
                    // Shown player names are joined with ":", for example adapter rows A and B
                    // give "A:B".
                    StringBuilder builder = new StringBuilder();
                    int count = matchPlayerListAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        String playerName = matchPlayerListAdapter.getItem(i).get("PLAYER_NAME");
                        builder.append(playerName);
                        if (i < count - 1) {
                            builder.append(":");
                        }
                    }
                    // Gone-home names follow, with a separator only when the builder already holds
                    // text: adapter A, B plus gone-home C gives "A:B:C", and an empty adapter with
                    // C gives just "C".
                    for (String playerName : goHomePlayers) {
                        if (builder.length() > 0) {
                            builder.append(":");
                        }
                        builder.append(playerName);
                    }
                    intent.putExtra("match_player_names", builder.toString());
                    startActivity(intent);
                }
            });

            Button completeMatchButton = (Button) findViewById(R.id.complete_match_button);
            completeMatchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ManageRankingMatchActivity.this);
                    alertDialogBuilder.setMessage(getResources().getString(R.string.ask_to_end_match));
                    alertDialogBuilder.setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Snapshot of every group player's point before the match is
                                    // applied; it is compared with newList below to compute rank
                                    // changes.
                                    List<MatchPlayerInfo> list = new ArrayList<MatchPlayerInfo>();
                                    Cursor cursor = getPlayerTableCursor();
                                    while (cursor.moveToNext()) {
                                        list.add(new MatchPlayerInfo(cursor.getString(0), cursor.getInt(1)));
                                    }
                                    cursor.close();
                                    SQLiteDatabase db = getDatabase(DalviNorDBConstants.WRITE);
                                    // Nothing of the completion stays unless the result file is
                                    // written too.
                                    db.beginTransaction();
                                    QueryGeneratable query = new SelectQueryGenerator();
                                    query.addElement("player_point");
                                    query.addTable("match_player_table");
                                    // This condition ties the subquery to the outer
                                    // group_player_table row, so for each group player the UPDATE
                                    // sets point to that player's player_point in this match. The
                                    // EXISTS condition restricts the update to players who have a
                                    // row in this match, leaving other group players' points
                                    // unchanged.
                                    query.addCondition("group_player_table.player_name = match_player_table.player_name");
                                    query.addCondition("group_name = " + sqlLiteral(groupName));
                                    query.addCondition("match_name = " + sqlLiteral(matchName));
                                    QueryGeneratable updateQuery = new UpdateQueryGenerator();
                                    updateQuery.addElement("point", "(" + query.getQuery(false) + ")");
                                    updateQuery.addTable("group_player_table");
                                    updateQuery.addCondition("EXISTS (" + query.getQuery(false) + ")");
                                    updateQuery.addCondition("group_name = " + sqlLiteral(groupName));
                                    db.execSQL(updateQuery.getQuery());

                                    // The order of the three selected columns fixes the cursor
                                    // indexes used below: 0 is win_count, 1 is game_count, 2 is
                                    // player_name.
                                    db = getDatabase(DalviNorDBConstants.READ);
                                    query = new SelectQueryGenerator();
                                    query.addElement("win_count");
                                    query.addElement("game_count");
                                    query.addElement("player_name");
                                    query.addTable("match_player_table");
                                    query.addCondition("group_name = " + sqlLiteral(groupName));
                                    query.addCondition("match_name = " + sqlLiteral(matchName));
                                    cursor = db.rawQuery(query.getQuery(), null);

                                    db = getDatabase(DalviNorDBConstants.WRITE);
                                    // Each match player's counts are added onto their running
                                    // group totals; for example a group win_count of 5 plus 2
                                    // match wins becomes 7.
                                    while (cursor.moveToNext()) {
                                        updateQuery = new UpdateQueryGenerator();
                                        updateQuery.addElement("win_count", "win_count + " + cursor.getInt(0));
                                        updateQuery.addElement("game_count", "game_count + " + cursor.getInt(1));
                                        updateQuery.addTable("group_player_table");
                                        updateQuery.addCondition("player_name = " + sqlLiteral(cursor.getString(2)));
                                        updateQuery.addCondition("group_name = " + sqlLiteral(groupName));
                                        db.execSQL(updateQuery.getQuery());
                                    }
                                    cursor.close();

                                    // Second snapshot, read after the point and count updates, so
                                    // it holds each player's new standing.
                                    List<MatchPlayerInfo> newList = new ArrayList<MatchPlayerInfo>();
                                    cursor = getPlayerTableCursor();
                                    while (cursor.moveToNext()) {
                                        newList.add(new MatchPlayerInfo(cursor.getString(0), cursor.getInt(1)));
                                    }
                                    cursor.close();
                                    // Both lists are sorted with the same comparator, so a
                                    // player's index in each list yields their rank before and
                                    // after the match.
                                    PlayerComparator comparator = new PlayerComparator();
                                    Collections.sort(list, comparator);
                                    Collections.sort(newList, comparator);

                                    File resultFile = getResultMatchFile(getFilesDir(), groupName, matchName);
                                    // Each line has the form name:point:rankChange, one line per
                                    // group player, in the sorted order of newList.
                                    try (BufferedWriter fileWriter = new BufferedWriter(new FileWriter(resultFile))) {
                                        // order is the player's new rank and tmpOrder their old
                                        // rank; both start counting at 1.
                                        int order = 0;
                                        int tmpOrder = 1;
                                        for (int i = 0; i < newList.size(); i++) {
                                            MatchPlayerInfo player = newList.get(i);
                                            StringBuilder fileLine = new StringBuilder();
                                            fileLine.append(player.getName());
                                            fileLine.append(":");
                                            fileLine.append(player.getPoint());
                                            fileLine.append(":");

                                            // A player whose point equals the previous player's
                                            // keeps that player's rank; for points 10, 10, 7 in
                                            // sorted order the ranks are 1, 1, 3.
                                            if (i > 0 && newList.get(i - 1).getPoint() == player.getPoint()) {
                                                // tied players share the same rank
                                            } else {
                                                order = i + 1;
                                            }

                                            // rank of the player before the points were updated
                                            for (int j = 0; j < list.size(); j++) {
                                                MatchPlayerInfo oldPlayer = list.get(j);
                                                // The same tie rule is applied to the old list. The
                                                // loop stops at the matching name, so tmpOrder ends
                                                // as that player's old rank; if the name is not in
                                                // the old list, tmpOrder keeps the rank of the last
                                                // old entry.
                                                if (j <= 0 || list.get(j - 1).getPoint() != oldPlayer.getPoint()) {
                                                    tmpOrder = j + 1;
                                                }
                                                if (oldPlayer.getName().equals(player.getName())) {
                                                    break;
                                                }
                                            }
                                            // For example, an old rank of 3 and a new rank of 1
                                            // write -2, meaning the player moved two places toward
                                            // the front of the sorted order.
                                            fileLine.append(order - tmpOrder);
                                            fileWriter.write(fileLine.toString());
                                            fileWriter.newLine();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // Ending the transaction without setTransactionSuccessful
                                        // rolls back the point and count updates. The partial file
                                        // is deleted so that onStart does not treat the match as
                                        // completed.
                                        db.endTransaction();
                                        resultFile.delete();
                                        Toast.makeText(ManageRankingMatchActivity.this, getResources().getString(R.string.notify_fail_to_save_result), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The match's game and player rows are removed only after the
                                    // result file has been written in full.
                                    QueryGeneratable deleteQuery = new DeleteQueryGenerator();
                                    deleteQuery.addTable("match_game_table");
                                    deleteQuery.addCondition("group_name = " + sqlLiteral(groupName));
                                    deleteQuery.addCondition("match_name = " + sqlLiteral(matchName));
                                    db.execSQL(deleteQuery.getQuery());

                                    deleteQuery = new DeleteQueryGenerator();
                                    deleteQuery.addTable("match_player_table");
                                    deleteQuery.addCondition("group_name = " + sqlLiteral(groupName));
                                    deleteQuery.addCondition("match_name = " + sqlLiteral(matchName));
                                    db.execSQL(deleteQuery.getQuery());

                                    // Marks the match as completed in manage_match_table.
                                    QueryGeneratable update = new UpdateQueryGenerator();
                                    update.addTable("manage_match_table");
                                    update.addElement("state", String.valueOf(DalviNorDBConstants.STATE_COMPLETED));
                                    update.addCondition("group_name = " + sqlLiteral(groupName));
                                    update.addCondition("match_name = " + sqlLiteral(matchName));
                                    db.execSQL(update.getQuery());
                                    // Marking the transaction successful before ending it commits
                                    // every update and delete made since beginTransaction.
                                    db.setTransactionSuccessful();
                                    db.endTransaction();

                                    // The result screen receives the same file name that
                                    // getResultMatchFile built, and finish takes this screen off
                                    // the back stack.
                                    Intent intent = new Intent(ManageRankingMatchActivity.this, RankingMatchResultActivity.class);
                                    intent.putExtra("match_name", matchName);
                                    intent.putExtra("group_name", groupName);
                                    intent.putExtra("result_file_name", resultFile.getName());
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    alertDialogBuilder.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });

            gotoGamesButton = (Button) findViewById(R.id.go_to_games_button);
            gotoGamesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoGamesButton.setEnabled(false);
                    Intent intent = new Intent(ManageRankingMatchActivity.this, ManageRankingGameActivity.class);
                    // Names and points are collected as parallel lists, so index i in each refers
                    // to the same shown player; gone-home players are not included.
                    int count = matchPlayerListAdapter.getCount();
                    ArrayList<String> playerNameList = new ArrayList<String>(count);
                    ArrayList<String> playerPointList = new ArrayList<String>(count);
                    for (int i = 0; i < count; i++) {
                        playerNameList.add(matchPlayerListAdapter.getItem(i).get("PLAYER_NAME"));
                        playerPointList.add(matchPlayerListAdapter.getItem(i).get("PLAYER_POINT"));
                    }
                    // Game management needs at least four shown players; with fewer, only a
                    // warning appears.
                    if (playerNameList.size() < 4) {
                        Toast.makeText(ManageRankingMatchActivity.this, getResources().getString(R.string.warn_has_to_more_four),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.putExtra("group_name", groupName);
                    intent.putExtra("match_name", matchName);
                    intent.putExtra("match_date", matchDate);
                    intent.putStringArrayListExtra("match_player_name_list", playerNameList);
                    intent.putStringArrayListExtra("match_player_point_list", playerPointList);
                    startActivity(intent);
                }
            });
        }

        // The help button is wired even when the result file exists, because it sits outside the
        // branch above.
        ImageButton matchHelpButton = (ImageButton) findViewById(R.id.ranking_match_help_button);
        matchHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMatchHelpWindow();
            }
        });
    }

    /**
     * Returns player_name and point for the whole group from player_group_view, so the cursor
     * covers all group players and not only those in this match; the caller must close it.
     */
    private Cursor getPlayerTableCursor() {
        SQLiteDatabase db = getDatabase(DalviNorDBConstants.READ);
        QueryGeneratable query = new SelectQueryGenerator();
        query.addElement("player_name");
        query.addElement("point");
        query.addTable("player_group_view");
        query.addCondition("group_name = " + sqlLiteral(groupName));
        return db.rawQuery(query.getQuery(), null);
    }

    /**
     * Sets STATE_GO_HOME instead of deleting the row, so the player keeps their match data and
     * moves to the gone-home list.
     */
    public void removeMatchPlayer(String playerName) {
        SQLiteDatabase db = getDatabase(DalviNorDBConstants.WRITE);
        QueryGeneratable query = new UpdateQueryGenerator();
        query.addElement("state", String.valueOf(DalviNorDBConstants.STATE_GO_HOME));
        query.addTable("match_player_table");
        query.addCondition("player_name = " + sqlLiteral(playerName));
        query.addCondition("group_name = " + sqlLiteral(groupName));
        query.addCondition("match_name = " + sqlLiteral(matchName));
        db.execSQL(query.getQuery());

        // Reloading moves the player out of the adapter list and into goHomePlayers.
        updateMatchPlayerUI();
    }

    protected void onStart() {
        super.onStart();
        // Both buttons are null when onCreate found a result file; otherwise this re-enables
        // buttons that were disabled when their activities were launched.
        if (loadPlayerButton != null) {
            loadPlayerButton.setEnabled(true);
        }
        if (gotoGamesButton != null) {
            gotoGamesButton.setEnabled(true);
        }
        File resultFile = getResultMatchFile(getFilesDir(), groupName, matchName);
        if (resultFile.exists()) {
            Intent intent = new Intent(ManageRankingMatchActivity.this, RankingMatchResultActivity.class);
            intent.putExtra("match_name", matchName);
            intent.putExtra("group_name", groupName);
            // This name matches the one getResultMatchFile builds for the same group and match.
            intent.putExtra("result_file_name", "result_match_" + groupName + "_" + matchName);
            startActivity(intent);
            finish();
        } else {
            updateMatchPlayerUI();
        }
    }

    /**
     * READ opens the database for reading. Any other value opens it for writing. One helper serves
     * every call.
     */
    public SQLiteDatabase getDatabase(int writeFlag) {
        // The helper is created once and then shared by every readable and writable request.
        if (dbHelper == null)
            dbHelper = new DalviNorDBHelper(ManageRankingMatchActivity.this);
        SQLiteDatabase db;
        if (writeFlag == DalviNorDBConstants.READ)
            db = dbHelper.getReadableDatabase();
        else
            db = dbHelper.getWritableDatabase();
        return db;
    }

    public void updateMatchPlayerUI() {
        SQLiteDatabase db = getDatabase(DalviNorDBConstants.READ);
        SelectQueryGenerator query = new SelectQueryGenerator();
        query.addElement("state");
        query.addElement("player_name");
        query.addElement("player_point");
        query.addTable("match_player_table");
        query.addCondition("group_name = " + sqlLiteral(groupName));
        query.addCondition("match_name = " + sqlLiteral(matchName));
        // Rows come back sorted by player_name, so both the adapter list and goHomePlayers are in
        // name order.
        query.addOrdering("player_name");
        Cursor cursor = db.rawQuery(query.getQuery(), null);
        // Clearing first keeps repeated calls from adding the same gone-home names twice.
        goHomePlayers.clear();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        while (cursor.moveToNext()) {
            String playerName = cursor.getString(1);
            int state = cursor.getInt(0);
            // Gone-home rows are held back from the list shown in the adapter.
            if (state == DalviNorDBConstants.STATE_GO_HOME) {
                goHomePlayers.add(playerName);
                continue;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("PLAYER_NAME", playerName);
            map.put("PLAYER_POINT", String.valueOf(cursor.getInt(2)));
            list.add(map);
        }
        cursor.close();
        // The adapter's content is replaced by the freshly read active players.
        matchPlayerListAdapter.setMatchPlayer(list);
    }

    public static File getResultMatchFile(File fileDir, String group, String match) {
        // Group "A" and match "M1" give a file named "result_match_A_M1" in the given directory.
        return new File(fileDir, "result_match_" + group + "_" + match);
    }

    private static String sqlLiteral(String value) {
        // String.valueOf turns null into the text null, and sqlEscapeString wraps the value in
        // single quotes and doubles inner quotes, so O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void showMatchHelpWindow() {
        final Dialog dialog = new Dialog(ManageRankingMatchActivity.this);
        dialog.setContentView(R.layout.help_info_layout);
        // The popup's size comes from the static width and height that MainActvity holds.
        dialog.getWindow().setLayout(MainActvity.getPopup_width(), MainActvity.getPopup_height());
        TextView textView = (TextView) dialog.findViewById(R.id.help_title_text_view);
        textView.setText(getResources().getString(R.string.ranking_match_help_title));
        EditText editText = (EditText) dialog.findViewById(R.id.help_info_text);
        editText.setText(getResources().getString(R.string.ranking_match_help_string));
        Button closeButton = (Button) dialog.findViewById(R.id.help_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
