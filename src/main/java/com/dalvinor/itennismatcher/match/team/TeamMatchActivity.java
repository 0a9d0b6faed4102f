/*
 * Hosts the team-match flow, swapping fragments in one frame container. On launch it checks
 * team_game_info_table for games already stored for this match and group and opens the game screen
 * if there are any, or the player-choice screen if not. Each forward callback replaces the current
 * fragment and pushes it onto the back stack, in the order players chosen, team assignment, blue
 * order, white order, while the back callbacks just call onBackPressed. Fields carry the game
 * count and team data between callbacks, so gotoTeamGame depends on the two earlier order steps
 * having run. A separate button deletes the match after confirmation.
 */
package com.dalvinor.itennismatcher.match.team;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dalvinor.itennismatcher.game.team.TeamGameFragment;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DeleteQueryGenerator;
import com.dalvinor.itennismatcher.main.db.DalviNorDBConstants;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.InsertQueryGenerator;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;
import com.dalvinor.itennismatcher.main.db.UpdateQueryGenerator;

public class TeamMatchActivity extends AppCompatActivity implements
        ChoosePlayerFragment.GotoAssignPlayerListener,
        TeamAssignFragment.OnFragmentInteractionListener,
        BlueTeamOrderFragment.OnFragmentInteractionListener,
        WhiteTeamOrderFragment.OnFragmentInteractionListener {

    /**
     * Together with groupName, identifies the match in every query; both come from intent extras.
     */
    private String matchName;

    private String groupName;

    /**
     * Defaults to 1 when the intent carries no state; it is only passed on to TeamGameFragment.
     */
    private int matchState;

    private DalviNorDBHelper dalviNorDBHelper;

    private ChoosePlayerFragment choosePlayerFragment;

    private TeamAssignFragment teamAssignFragment;

    private BlueTeamOrderFragment blueTeamOrderFragment;

    private TeamGameFragment teamGameFragment;

    /**
     * Set in onGotoBuleTeamOrder; gotoTeamGame inserts exactly this many game rows.
     */
    private int gameCount;

    /**
     * "|"-joined per-game blue entries from the blue order step; element i of the split belongs to
     * game i.
     */
    private String blueTeamOrders;

    /**
     * White members kept from team assignment until the white order step needs them.
     */
    private String whiteTeamPlayers;

    // SQL文字列リテラル用にシングルクォートをエスケープする
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_match);

        Intent intent = getIntent();
        matchName = intent.getStringExtra("match_name");
        groupName = intent.getStringExtra("group_name");
        matchState = intent.getIntExtra("match_state", 1);

        dalviNorDBHelper = new DalviNorDBHelper(this);

        // Fragments are added only when the layout has the container.
        View view = findViewById(R.id.frame_container);
        if (view != null) {
            SQLiteDatabase sqLiteDatabase = dalviNorDBHelper.getReadableDatabase();
            QueryGeneratable queryGeneratable = new SelectQueryGenerator();
            queryGeneratable.addElement("id");
            queryGeneratable.addElement("blue_team_players");
            queryGeneratable.addElement("blue_team_score");
            queryGeneratable.addElement("blue_team_point");
            queryGeneratable.addElement("white_team_players");
            queryGeneratable.addElement("white_team_score");
            queryGeneratable.addElement("white_team_point");
            queryGeneratable.addTable("team_game_info_table");
            queryGeneratable.addCondition("match_name='" + escapeSql(matchName) + "'");
            queryGeneratable.addCondition("group_name='" + escapeSql(groupName) + "'");
            Cursor cursor = sqLiteDatabase.rawQuery(queryGeneratable.getQuery(), null);
            // Only the row count is used; this local shadows the gameCount field. Zero rows opens
            // player choice, any other count resumes the game screen.
            int gameCount = cursor.getCount();
            cursor.close();

            // 既にゲーム情報があればゲーム画面、なければ選手選択画面を表示する
            if (gameCount > 0) {
                Bundle args = new Bundle();
                args.putString("group_name", groupName);
                args.putString("match_name", matchName);
                args.putInt("match_state", matchState);

                teamGameFragment = new TeamGameFragment();
                teamGameFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.frame_container, teamGameFragment).commit();
            } else {
                choosePlayerFragment = new ChoosePlayerFragment();
                Bundle args = new Bundle();
                args.putString("group_name", groupName);
                choosePlayerFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.frame_container, choosePlayerFragment).commit();
            }
        }

        Button removeTeamMatchButton = (Button) findViewById(R.id.remove_team_match_button);
        removeTeamMatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TeamMatchActivity.this);
                builder.setMessage(getResources().getString(R.string.ask_to_remove_match))
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SQLiteDatabase sqLiteDatabase = dalviNorDBHelper.getWritableDatabase();
                                QueryGeneratable queryGeneratable = new DeleteQueryGenerator();
                                queryGeneratable.addTable("manage_match_table");
                                queryGeneratable.addCondition("group_name = '" + escapeSql(groupName) + "'");
                                queryGeneratable.addCondition("match_name = '" + escapeSql(matchName) + "'");
                                // Deletes this match's row from manage_match_table, then closes
                                // the activity.
                                sqLiteDatabase.execSQL(queryGeneratable.getQuery());
                                finish();
                            }
                        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もしない
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        updateGUI();
    }

    @Override
    public void goBackChoosePlayer() {
        // Popping the back stack returns to the player-choice fragment.
        onBackPressed();
    }

    @Override
    public void onGotoBuleTeamOrder(int gameCount, String blueTeamPlayers, String whiteTeamPlayers) {
        // The count and white members are stored now because the white order step runs after blue
        // and needs both.
        this.gameCount = gameCount;
        this.whiteTeamPlayers = whiteTeamPlayers;
        blueTeamOrderFragment = new BlueTeamOrderFragment();
        Bundle args = new Bundle();
        args.putInt("game_count", gameCount);
        args.putString("team_member", blueTeamPlayers);
        blueTeamOrderFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, blueTeamOrderFragment);
        // Pushed onto the back stack so back returns to team assignment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void gotoWhiteTeamOrderFragment(String bluePlayers) {
        // Kept until gotoTeamGame pairs it with the white orders.
        this.blueTeamOrders = bluePlayers;
        WhiteTeamOrderFragment whiteTeamOrderFragment = new WhiteTeamOrderFragment();
        Bundle args = new Bundle();
        args.putInt("game_count", gameCount);
        args.putString("team_member", whiteTeamPlayers);
        whiteTeamOrderFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, whiteTeamOrderFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void goBackTeamAssignment() {
        onBackPressed();
    }

    @Override
    public void goBackBlueTeamOrderFragment() {
        onBackPressed();
    }

    @Override
    public void gotoTeamGame(String whiteOrders) {

        SQLiteDatabase sqLiteDatabase = dalviNorDBHelper.getWritableDatabase();
        // Both strings are split on an escaped "|"; with three games, elements 0 to 2 of each
        // array become three rows.
        String[] blueOrders = blueTeamOrders.split("\\|");
        String[] whiteTeam = whiteOrders.split("\\|");

        for (int i = 0; i < gameCount; i++) {
            String blueTeamPlayers = blueOrders[i];
            String whiteTeamPlayers = whiteTeam[i];

            QueryGeneratable queryGeneratable = new InsertQueryGenerator();
            queryGeneratable.addTable("team_game_info_table");
            queryGeneratable.addElement("match_name", "'" + escapeSql(matchName) + "'");
            queryGeneratable.addElement("group_name", "'" + escapeSql(groupName) + "'");
            queryGeneratable.addElement("blue_team_players", "'" + escapeSql(blueTeamPlayers) + "'");
            queryGeneratable.addElement("white_team_players", "'" + escapeSql(whiteTeamPlayers) + "'");
            // Every new game starts with zero score and point for both teams.
            queryGeneratable.addElement("blue_team_score", String.valueOf(0));
            queryGeneratable.addElement("blue_team_point", String.valueOf(0));
            queryGeneratable.addElement("white_team_score", String.valueOf(0));
            queryGeneratable.addElement("white_team_point", String.valueOf(0));
            sqLiteDatabase.execSQL(queryGeneratable.getQuery());
        }

        QueryGeneratable queryGeneratable = new UpdateQueryGenerator();
        queryGeneratable.addTable("manage_match_table");
        // Marks the match as in progress in manage_match_table once its games exist.
        queryGeneratable.addElement("state", String.valueOf(DalviNorDBConstants.STATE_PROGRESSING));
        // Filters by both group and match so only this match's row changes state.
        queryGeneratable.addCondition("group_name = '" + escapeSql(groupName) + "'");
        queryGeneratable.addCondition("match_name = '" + escapeSql(matchName) + "'");
        sqLiteDatabase.execSQL(queryGeneratable.getQuery());

        Bundle args = new Bundle();
        args.putString("group_name", groupName);
        args.putString("match_name", matchName);
        args.putInt("match_state", matchState);


        teamGameFragment = new TeamGameFragment();
        teamGameFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The setup fragments are detached and every back-stack entry is popped at once, so back
        // from the game screen cannot reach the setup steps.
        transaction.detach(choosePlayerFragment);
        transaction.detach(teamAssignFragment);
        transaction.detach(blueTeamOrderFragment);

        while (getSupportFragmentManager().popBackStackImmediate()) {}

        // The game screen replaces whatever the container holds; this transaction is not added to
        // the back stack.
        transaction.replace(R.id.frame_container, teamGameFragment);
        transaction.commit();
    }

    public void updateGUI() {
    }

    @Override
    public void onPlayersSelected(String participatePlayers) {
        // A new fragment is made on each call, so its automatic split is recomputed from the
        // latest player choice.
        teamAssignFragment = new TeamAssignFragment();

        Bundle args = new Bundle();
        args.putString("group_name", groupName);
        // The chosen players pass through unchanged in the "|"-joined form TeamAssignFragment
        // splits.
        args.putString(TeamAssignFragment.PARTICIPATED_PLAYERS, participatePlayers);
        teamAssignFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // 引数のidは、Fragmentを表示させたいViewGroupのID
        transaction.replace(R.id.frame_container, teamAssignFragment);

        // 戻るボタンを押したときに、戻る履歴にFragmentを表示するための記述
        transaction.addToBackStack(null);

        // 全ての変更をセットにして適用
        transaction.commit();
    }
}
