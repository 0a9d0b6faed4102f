/*
 * Shows the players of one group ranked by points. onCreate reads the group names into a spinner,
 * and choosing a group runs updateRanking, which queries the player-group view for that group's
 * names and points in descending point order and hands them to RankingListAdapter as string maps.
 * The list fills only through the spinner's selection callback, never straight from onCreate. Both
 * queries use the readable database from the helper built in the constructor.
 */
package com.dalvinor.itennismatcher.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvinor.itennismatcher.main.db.DalviNorDBConstants;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowRankingActivity extends AppCompatActivity {

    private DalviNorDBHelper dalviNorDBHelper;

    private ListView currentRankingList;
    private RankingListAdapter rankingAdapter;

    private Spinner groupSpinner;

    private List<String> groupList = new ArrayList<String>();

    public ShowRankingActivity(){

        // SQLiteOpenHelper opens the database lazily, so building the helper here does no database
        // work; the first getReadableDatabase call does.
        dalviNorDBHelper = new DalviNorDBHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.show_ranking);

        rankingAdapter = new RankingListAdapter();

        currentRankingList = (ListView) this.findViewById(R.id.current_ranking_list_view);
        currentRankingList.setAdapter(rankingAdapter);

        // Set Group Name
        SQLiteDatabase db = dalviNorDBHelper.getReadableDatabase();

        QueryGeneratable queryGenerator = new SelectQueryGenerator();
        queryGenerator.addElement(DalviNorDBConstants.COL_GROUP_NAME);
        queryGenerator.addTable(DalviNorDBConstants.GROUP_TABLE_NAME);

        // Column 0 is the only requested element, the group name, so each row adds one spinner
        // entry.
        Cursor c = db.rawQuery(queryGenerator.getQuery(), null);

        while (c.moveToNext()) {

            groupList.add(c.getString(0))	;
        }
        c.close();

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, groupList);
        groupSpinner = this.findViewById(R.id.ranking_group_spinner);
        groupSpinner.setAdapter(adapter);
        // Each new selection reloads the ranking; onNothingSelected does nothing, so the last
        // ranking stays shown.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                updateRanking();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    private void updateRanking(){

        Object selectedItem = groupSpinner.getSelectedItem();
        // Null when the group table is empty and the spinner has no entries; the ranking list then
        // keeps whatever it last held.
        if( selectedItem == null ){

            return;
        }

        // Set DB
        SQLiteDatabase db = dalviNorDBHelper.getReadableDatabase();

        // The condition puts the group name inside single quotes and doubles any quote within it,
        // so a name a'b becomes the literal 'a''b'.
        QueryGeneratable queryGenerator = new SelectQueryGenerator();
        queryGenerator.addElement(DalviNorDBConstants.COL_PLAYER_NAME);
        queryGenerator.addElement(DalviNorDBConstants.COL_POINT);
        queryGenerator.addTable(DalviNorDBConstants.PLAYER_GROUP_VIEW_NAME);
        // escape single quotes in the group name for the SQL literal
        queryGenerator.addCondition(DalviNorDBConstants.COL_GROUP_NAME + " = '" + selectedItem.toString().replace("'", "''") + "'");
        // RankingListAdapter's rank count depends on rows arriving highest points first.
        queryGenerator.addOrdering(DalviNorDBConstants.COL_POINT, SelectQueryGenerator.DESC);

        Cursor c = db.rawQuery(queryGenerator.getQuery(), null);

        List<Map<String, String>> playerInfo = new ArrayList<>();

        while (c.moveToNext()) {

            Map<String, String> map = new HashMap<>();
            map.put(RankingListAdapter.PLAYER_NAME, c.getString(0));
            // Column 0 is the player name and column 1 the point, in the order the elements were
            // added; the point is stored as its decimal string, which RankingListAdapter parses
            // back with Integer.parseInt.
            map.put(RankingListAdapter.PLAYER_POINT, String.valueOf(c.getInt(1)));
            playerInfo.add(map);
        }
        c.close();

        rankingAdapter.setRankingList(playerInfo);
    }
}
