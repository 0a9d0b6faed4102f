/*
 * Lets the user pick players from a group and add them to a match. onCreate reads the group_name,
 * match_name and colon-separated match_player_names extras, and loads the participation point and
 * the match's lowest priority from the database. It then wires up the register button and the
 * check-all box. onStart fills the adapter with the group's players. The adapter calls
 * updateTargetPlayer after each change to keep targetPlayers in step. Confirming inserts one
 * match_player_table row per chosen player and closes the activity.
 */
package com.dalvinor.itennismatcher.match;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.InsertQueryGenerator;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;
import com.dalvinor.itennismatcher.player.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An Activity to load players from Group.
 *
 */
public class LoadPlayerActivity extends AppCompatActivity {
    private ListView targetPlayerListView;
    private LoadMatchPlayerAdapter adapter;
    private String groupName;
    /**
     * The checked rows, rebuilt from the adapter; the confirm dialog reads its size and items.
     */
    private List<LoadPlayerListItem> targetPlayers = new ArrayList<>();
    /**
     * Stays 1 only when the priority query yields no row.
     */
    private int lowstPriority = 1;
    /**
     * Kept as text and parsed with Integer.valueOf when players are inserted.
     */
    private String participatePoint = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_player);

        targetPlayerListView = (ListView) findViewById(R.id.list_target_player);

        adapter = new LoadMatchPlayerAdapter(this);
        targetPlayerListView.setAdapter(adapter);

        Intent intent = getIntent();
        groupName = intent.getStringExtra("group_name");

        String currentMatchPlayerString = intent.getStringExtra("match_player_names");
        // The extra must be present. For example "Ann:Bob" becomes ["Ann", "Bob"], and an empty
        // string becomes a single empty name.
        String[] currentMatchPlayerNameArrStrings = currentMatchPlayerString.split(":");
        // Arrays.asList gives a fixed-size list backed by the array; the adapter only calls
        // contains on it.
        List<String> currentMatchPlayers = Arrays.asList(currentMatchPlayerNameArrStrings);

        adapter.setCurrentMatchPlayers(currentMatchPlayers);
        DalviNorDBHelper matchPlayerDBHelper = new DalviNorDBHelper(this);
        SQLiteDatabase db = matchPlayerDBHelper.getReadableDatabase();

        // Produces "SELECT winner_points FROM point_table;".
        QueryGeneratable query = new SelectQueryGenerator();
        query.addElement("winner_points");
        query.addTable("point_table");
        Cursor cursor = db.rawQuery(query.getQuery(), null);
        // If several rows are returned, the last row's value is kept.
        while(cursor.moveToNext()){
            // The participation point is the eleventh entry of the comma separated winner points.
            participatePoint = cursor.getString(0).split(",")[10];
        }
        cursor.close();

        final String matchName = intent.getStringExtra("match_name");
        // Get lowest priority.
        query = new SelectQueryGenerator();
        query.addElement("MIN(priority)");
        query.addTable("match_player_table");
        query.addCondition("match_name = ?");
        query.addCondition("group_name = ?");

        // The two "?" placeholders are bound in order to matchName and groupName.
        cursor = db.rawQuery(query.getQuery(),
                new String[] {String.valueOf(matchName), String.valueOf(groupName)});
        while(cursor.moveToNext()) {
            lowstPriority = cursor.getInt(0);
        }
        cursor.close();

        Button btnLoadPlayers = findViewById(R.id.register_match_player_button);
        btnLoadPlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder loadPlayerDialog = new AlertDialog.Builder(LoadPlayerActivity.this);
                // With no player checked, a toast is shown instead of the dialog.
                if (targetPlayers.size() > 0) {
                    loadPlayerDialog.setMessage(targetPlayers.size() + " " + getResources().getString(R.string.ask_add_to_players_to_tournament))
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    SQLiteDatabase db = matchPlayerDBHelper.getWritableDatabase();
                                    for (LoadPlayerListItem item : targetPlayers) {
                                        // Example: item point "120" plus participatePoint "10"
                                        // stores 130.
                                        int totalPoint = Integer.valueOf(item.getPoint()) + Integer.valueOf(participatePoint);

                                        QueryGeneratable query = new InsertQueryGenerator();
                                        query.addTable("match_player_table");
                                        // The three "?" placeholders are bound in the order of the
                                        // Object array: match name, group name, player name. Point
                                        // and priority are written as literals.
                                        query.addElement("match_name", "?");
                                        query.addElement("group_name", "?");
                                        query.addElement("player_name", "?");
                                        query.addElement("player_point", String.valueOf(totalPoint));
                                        // Every inserted player gets the same priority, the
                                        // minimum read in onCreate.
                                        query.addElement("priority", String.valueOf(lowstPriority));
                                        db.execSQL(query.getQuery(), new Object[] {String.valueOf(matchName),
                                                String.valueOf(groupName), item.getName()});
                                    }
                                    // Runs only after every insert, closing the screen.
                                    finish();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.button_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                            });
                    loadPlayerDialog.create().show();
                } else {
                    Toast.makeText(LoadPlayerActivity.this,
                            getResources().getString(R.string.warn_no_check_players),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        final CheckBox loadAllPlayerCheckBox = (CheckBox) findViewById(R.id.load_player_check_all);
        loadAllPlayerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The adapter toggles its rows. If the outcome differs from the box, e.g. the box
                // was checked but the rows were cleared, the box is set to match.
                boolean checkResult = adapter.checkAll();
                if (checkResult != isChecked) {
                    loadAllPlayerCheckBox.setChecked(checkResult);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible. setPlayers builds new items, so row checks
        // start cleared.
        updatePlayerUI();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);

        targetPlayers.clear();
    }

    public void updateTargetPlayer() {
        targetPlayers.clear();
        int count = adapter.getCount();
        for (int indexOfList = 0; indexOfList < count; ++indexOfList) {
            LoadPlayerListItem item = adapter.getItem(indexOfList);
            // targetPlayers is cleared first, so the contains guard only skips an item that
            // appears twice in the adapter.
            if (item.isChecked() && !targetPlayers.contains(item)) {
                targetPlayers.add(item);
            }
        }
    }

    /**
     * Produces "SELECT player_name, point FROM player_group_view WHERE group_name = ? ORDER BY
     * player_name;", so rows are listed sorted by name.
     */
    private void updatePlayerUI() {
        DalviNorDBHelper matchPlayerDBHelper = new DalviNorDBHelper(this);
        SQLiteDatabase db = matchPlayerDBHelper.getReadableDatabase();

        QueryGeneratable query = new SelectQueryGenerator();
        query.addElement("player_name");
        query.addElement("point");
        query.addTable("player_group_view");
        query.addCondition("group_name = ?");
        query.addOrdering("player_name");
        List<Player> playersInGroup = new ArrayList<>();
        Cursor cursor = db.rawQuery(query.getQuery(), new String[] {String.valueOf(groupName)});
        while(cursor.moveToNext()){
            String name = cursor.getString(0);
            Player tmp = new Player();
            tmp.setName(name);
            tmp.setPoint(cursor.getInt(1));
            playersInGroup.add(tmp);
        }
        cursor.close();
        // Closes only this helper; the helper created in onCreate is still used for the inserts.
        matchPlayerDBHelper.close();

        adapter.setPlayers(playersInGroup);
    }
}
