/*
 * Shows the ranked results of one match, read from its result file, and lets the user close the
 * screen, open the match history or delete the match. The match and group names arrive as the
 * intent extras match_name and group_name; the history button forwards both unchanged, and the
 * delete path also reads result_file_name. onCreate only attaches an empty adapter and wires the
 * buttons. onStart re-reads the result file and hands the rows to the adapter each time the screen
 * becomes visible, so the results reload after returning from the history screen. Deleting asks
 * for confirmation, then removes the result file and the matching manage_match_table rows before
 * closing.
 */
package com.dalvinor.itennismatcher.match.ranking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DeleteQueryGenerator;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingMatchResultActivity extends AppCompatActivity {

    private RankingMatchResultListAdapter resultListAdapter;

    // Doubles single quotes so the value stays inside an SQL string literal.
    private static String escapeQuote(String value) {
        // Example: Ace's Club becomes Ace''s Club, and null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_result);

        ListView listView = (ListView)findViewById(R.id.match_result_list_view);
        // The adapter starts empty; its rows come from onStart, which runs after onCreate.
        resultListAdapter = new RankingMatchResultListAdapter();
        listView.setAdapter(resultListAdapter);

        Button closeBtn = (Button)findViewById(R.id.match_result_close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button historyBtn = (Button)findViewById(R.id.show_match_history_button);
        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read at click time from the intent that started this screen.
                Intent callerIntent = getIntent();
                String matchName = callerIntent.getStringExtra("match_name");
                String groupName = callerIntent.getStringExtra("group_name");
                Intent intent = new Intent(RankingMatchResultActivity.this, RankingMatchHistoryActivity.class);
                intent.putExtra("match_name", matchName);
                intent.putExtra("group_name", groupName);
                startActivity(intent);
            }
        });

        Button deleteBtn = (Button)findViewById(R.id.match_result_delete_button);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is removed until the positive button is pressed; the cancel listener
                // does nothing, so the dialog just closes.
                AlertDialog.Builder builder = new AlertDialog.Builder(RankingMatchResultActivity.this);
                builder.setMessage(getResources().getString(R.string.notify_remove_match_history))
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent callerIntent = getIntent();
                                String matchName = callerIntent.getStringExtra("match_name");
                                String groupName= callerIntent.getStringExtra("group_name");
                                String resultFileName = callerIntent.getStringExtra("result_file_name");
                                // The file is looked up by the extra's name in the app's internal
                                // files directory. Without that extra, only the database rows are
                                // deleted.
                                if (resultFileName != null)
                                {
                                    File file = new File(getFilesDir(), resultFileName);
                                    file.delete();
                                }

                                DalviNorDBHelper helper = new DalviNorDBHelper(RankingMatchResultActivity.this);
                                SQLiteDatabase db = helper.getWritableDatabase();

                                // Builds a DELETE on manage_match_table whose two conditions
                                // select the rows for this group and match. The names are
                                // quote-escaped because they are spliced into SQL string literals.
                                QueryGeneratable query = new DeleteQueryGenerator();
                                query.addTable("manage_match_table");
                                query.addCondition("group_name = '" + escapeQuote(groupName) + "'");
                                query.addCondition("match_name = '" + escapeQuote(matchName) + "'");
                                db.execSQL(query.getQuery());
                                helper.close();

                                // Closes this screen once the file and the rows are removed.
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alertDialog = builder.create();

                alertDialog.show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent callerIntent = getIntent();
        String matchName = callerIntent.getStringExtra("match_name");
        String groupName = callerIntent.getStringExtra("group_name");

        List<Map<String, String>> results = new ArrayList<Map<String, String>>();
        // Each line holds name:points:rank change, such as P1:120:-2, and a line with fewer than
        // three fields throws ArrayIndexOutOfBoundsException. The try-with-resources block closes
        // the reader on every exit.
        try (BufferedReader in = new BufferedReader(new FileReader(ManageRankingMatchActivity.getResultMatchFile(this.getFilesDir(), groupName, matchName)))) {
            String str;

            while ((str = in.readLine()) != null) {
                String[] infoArray = str.split(":");
                Map<String, String> map = new HashMap<>();
                map.put(RankingMatchResultListAdapter.RESULT_PLYAER_NAME, infoArray[0]);
                map.put(RankingMatchResultListAdapter.RESULT_PLYAER_POINT, infoArray[1]);
                map.put(RankingMatchResultListAdapter.RESULT_PLYAER_CHANGED_RANKING, infoArray[2]);
                results.add(map);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        resultListAdapter.setMatchResult(results);
    }
}
