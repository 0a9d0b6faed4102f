/*
 * Shows the recorded games of one match in a list, read from match_history_table for the group and
 * match named in the launching intent. Each row maps to TEAM_INFO, the two team scores and the two
 * teams' added points, which RankingMatchHistoryListAdapter displays. The close button simply
 * finishes the activity.
 */
package com.dalvinor.itennismatcher.match.ranking;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingMatchHistoryActivity extends AppCompatActivity {
    private RankingMatchHistoryListAdapter historyListAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_history);

        historyListAdapter = new RankingMatchHistoryListAdapter(this);
        ListView historyListView = findViewById(R.id.history_list_view);
        historyListView.setAdapter(historyListAdapter);

        Button closeButton = findViewById(R.id.history_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The query runs in onResume instead of onCreate, so the list is read again each time the
     * activity returns to the foreground.
     */
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        String matchName = intent.getStringExtra("match_name");
        String groupName = intent.getStringExtra("group_name");
        DalviNorDBHelper dbHelper = new DalviNorDBHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        QueryGeneratable selectQuery = new SelectQueryGenerator();
        selectQuery.addElement("match_information");
        selectQuery.addElement("first_team_score");
        selectQuery.addElement("second_team_score");
        selectQuery.addElement("first_team_added_point");
        selectQuery.addElement("second_team_added_point");
        selectQuery.addTable("match_history_table");
        // Both values are quoted with sqlEscapeString; a missing extra becomes the text null
        // rather than causing an error.
        selectQuery.addCondition("group_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(groupName)));
        selectQuery.addCondition("match_name = " + DatabaseUtils.sqlEscapeString(String.valueOf(matchName)));
        Cursor cursor = db.rawQuery(selectQuery.getQuery(), null);
        List<Map<String, Object>> historyInfos = new ArrayList<Map<String, Object>>();
        while (cursor.moveToNext()) {
            Map<String, Object> historyInfo = new HashMap<String, Object>();
            historyInfo.put("TEAM_INFO", cursor.getString(0));
            historyInfo.put("TEAM_A_SCORE", cursor.getInt(1));
            historyInfo.put("TEAM_B_SCORE", cursor.getInt(2));
            historyInfo.put("TEAM_A_ADDED_POINT", cursor.getInt(3));
            historyInfo.put("TEAM_B_ADDED_POINT", cursor.getInt(4));
            historyInfos.add(historyInfo);
        }
        cursor.close();
        // A new helper is created on each resume and closed once the cursor has been read.
        dbHelper.close();
        historyListAdapter.setHistoryInfo(historyInfos);
    }
}
