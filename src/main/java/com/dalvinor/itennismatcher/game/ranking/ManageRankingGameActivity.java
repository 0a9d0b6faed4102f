/*
 * Runs a court-ladder session for one group and match. On first use it seeds a default scoring
 * table. It turns the match's players into four-player games stored in match_game_table, and it
 * shows the games and the players not on any court. When a score is entered, updateWinnerForGame
 * records history, updates each player's counters and point, and queues the winning pair for the
 * court above and the losing pair for the court below. reCreateGame later turns a court's four
 * queued players into its next game, and updateGameUI rebuilds the game and waiting lists from the
 * database after every change.
 */
package com.dalvinor.itennismatcher.game.ranking;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DeleteQueryGenerator;
import com.dalvinor.itennismatcher.main.db.DalviNorDBConstants;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.InsertQueryGenerator;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;
import com.dalvinor.itennismatcher.main.db.UpdateQueryGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The database holds the state: each change is written with execSQL first, then updateGameUI
 * re-reads it into rankingGameInfoList and waitingPlayer.
 */
public class ManageRankingGameActivity extends AppCompatActivity {

    // keys of point map
    public static final String KEY_DIFF_POINT = "DIFF_POINT";
    /**
     * Together with KEY_DIFF_POINT these name the three values in every pointsMapList entry; the
     * map that setWinner returns is read with the winner and loser keys.
     */
    public static final String KEY_WINNER_POINT = "WINNER_POINT";
    public static final String KEY_LOSER_POINT = "LOSER_POINT";

    private static final int MANAGE_POINT_COUNT = 21; // 0 점차 부터 20점 차 까지 결과
    /**
     * Cleared and refilled in place by getGameInfoList on every updateGameUI, and the same list
     * object is handed to the adapter, so court indexes are read against both.
     */
    private List<RankingGameInfo> rankingGameInfoList = new ArrayList<>();
    /**
     * Filled in onCreate with one map per point-difference step, 21 per point_table row, and
     * passed to setWinner when a score is saved.
     */
    private final List<Map<String, Integer>> pointsMapList = new ArrayList<>(MANAGE_POINT_COUNT);
    private Dialog initialChooseDialog;

    //states of match
    private final int HAS_NO_COMPLETED = 0;
    /**
     * Results of checkToNextCourt; any result other than HAS_NO_COMPLETED makes
     * updateWinnerForGame refuse the score.
     */
    private final int HAS_UP_COMPLETED = 1;
    private final int HAS_DOWN_COMPLETED = 2;

    // states of assignment
    private final int ASSIGNMENT_POINT = 0;
    /**
     * Set by the first-assignment dialog: ASSIGNMENT_POINT builds the first games from players
     * sorted with PlayerComparator, ASSIGNMENT_RANDOM from a shuffled order.
     */
    private final int ASSIGNMENT_RANDOM = 1;

    private DalviNorDBHelper dalviNorDBHelper;
    private ListView gameListView;
    private RankingGameListAdapter rankingGameListAdapter;
    private String groupName;
    private String matchName;
    /**
     * Players currently on no court; rebuilt by updateGameUI, trimmed in place by
     * insertNewGameFromPlayerList and swapped with court players by getNewGamePlayers.
     */
    private List<MatchPlayerInfo> waitingPlayer = new ArrayList<>();

    /**
     * Parallel lists from the intent: entry i of the point list is the starting point of entry i
     * of the name list, parsed as an integer where it is used.
     */
    private List<String> matchPlayerNameList;
    private List<String> matchPlayerPointList;
    /**
     * Compared with DalviNorDBConstants.STATE_NORMAL in updateWinnerForGame to decide whether the
     * match row is moved to STATE_PROGRESSING.
     */
    private int matchState = 0;
    private int assignmentMethod = 0;

    /**
     * Loads the point table and the game list for the group and match named in the intent, then
     * either shows the stored games or asks how to build the first ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_game);

        Intent intent = getIntent();
        groupName = intent.getStringExtra("group_name");
        matchName = intent.getStringExtra("match_name");
        dalviNorDBHelper = new DalviNorDBHelper(this);

        //Initially there is no point table, then make basic point table
        Cursor pointTableCursor = getPointTableCursor();
        int pointTableCount = pointTableCursor.getCount();
        pointTableCursor.close();
        // A row is seeded only when point_table is empty, so later launches reuse the stored
        // table.
        if (pointTableCount < 1) {
            String diffPoint = "";
            /**
             * 100,90,80,70,60,50,40,30,20,10,0,-10,-20,-30,-40,-50,-60,-70,-80,-90,-100
             */
            int basicPoint = 100;
            /**
             * winner: 2,4,6,8,10,12,14,16,18,20,22,24,26,28,30,32,34,36,38,40,42
             * loser: -1,-2,-3,-4,-5,-6,-7,-8,-9,-10,-11,-12,-13,-14,-15,-16,-17,-18,-19,-20,-21
             */
            int pointWeight = 1;
            String winPointList = "";
            String loserPointList = "";
            int pointWeightCounter = 1;
            // Each pass writes one step, so after 21 passes the strings hold 21 values each; i = 0
            // gives 100, 2 and -1, i = 10 gives 0, 22 and -11, and i = 20 gives -100, 42 and -21.
            for (int i = 0; i < MANAGE_POINT_COUNT; i++) {
                diffPoint += String.valueOf(basicPoint);
                winPointList += String.valueOf(2 * pointWeightCounter);
                loserPointList += String.valueOf(-1 * pointWeightCounter);
                // Commas go only between values, so each string later splits into exactly 21
                // parts.
                if (i < MANAGE_POINT_COUNT - 1) {
                    diffPoint += ",";
                    winPointList += ",";
                    loserPointList += ",";
                }
                basicPoint -= 10;
                pointWeightCounter += pointWeight;
            }

            SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();
            QueryGeneratable query = new InsertQueryGenerator();
            query.addTable("point_table");
            // String values are wrapped in single quotes here because the value is placed into the
            // SQL text as written; numeric columns elsewhere are passed bare.
            query.addElement("diff_points", "'" + diffPoint + "'");
            query.addElement("winner_points", "'" + winPointList + "'");
            query.addElement("loser_points", "'" + loserPointList + "'");
            db.execSQL(query.getQuery());
        }

        Cursor cursor = getPointTableCursor();
        while (cursor.moveToNext()) {
            // Columns follow getPointTableCursor's order: 1 is diff_points, 2 winner_points, 3
            // loser_points. Each row adds 21 maps, entry i holding the i-th value of all three
            // lists.
            String[] diffPoints = cursor.getString(1).split(",");
            String[] winPoints = cursor.getString(2).split(",");
            String[] loserPoints = cursor.getString(3).split(",");
            for (int i = 0; i < MANAGE_POINT_COUNT; i++) {
                Map<String, Integer> point = new HashMap<>();
                point.put(KEY_DIFF_POINT, Integer.parseInt(diffPoints[i]));
                point.put(KEY_WINNER_POINT, Integer.parseInt(winPoints[i]));
                point.put(KEY_LOSER_POINT, Integer.parseInt(loserPoints[i]));
                pointsMapList.add(point);
            }
        }
        cursor.close();

        gameListView = findViewById(R.id.game_list);
        rankingGameListAdapter = new RankingGameListAdapter(this);
        gameListView.setAdapter(rankingGameListAdapter);

        // make a new game from waiters
        ImageButton newGameButton = findViewById(R.id.create_game_button_for_waiter);
        newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A game needs four players; with fewer a warning is shown and nothing is written.
                if (waitingPlayer.size() < 4)
                    Toast.makeText(ManageRankingGameActivity.this, getResources().getString(R.string.warn_waiters_shortage), Toast.LENGTH_SHORT)
                            .show();
                else {
                    // waitingPlayer itself is passed, so the extra players are removed from it in
                    // place; updateGameUI then rebuilds the list from the database.
                    insertNewGameFromPlayerList(groupName, matchName, waitingPlayer);
                    updateGameUI();
                }
            }
        });

        //get match's players name list
        matchPlayerNameList = intent.getStringArrayListExtra("match_player_name_list");
        matchPlayerPointList = intent.getStringArrayListExtra("match_player_point_list");
        rankingGameListAdapter.setMatchPlayerNameList(matchPlayerNameList);
        rankingGameListAdapter.setMatchPlayerPointList(matchPlayerPointList);

        //Initially there is no game list, then set list independently
        Cursor gameTableCursor = getGameTableCursor();
        int gameCount = gameTableCursor.getCount();
        gameTableCursor.close();
        // With no stored game the first games come from the dialog in getPlayerAssignmentMethod;
        // otherwise the stored games are shown unchanged.
        if (gameCount < 1) {
            getPlayerAssignmentMethod();
        } else {
            // even activity is destroyed, set all games.
            updateGameUI();
        }
    }

    /**
     * Runs after onCreate and on each return to the activity: drops unplayed games that hold a
     * player no longer in the name list, then starts games from the waiting players if four or
     * more are free.
     */
    @Override
    protected void onStart() {
        super.onStart();
        matchPlayerNameList = getIntent().getStringArrayListExtra("match_player_name_list");
        // remove unplayed games having a player who has been removed from the match
        List<Integer> deleteGameIdList = new ArrayList<>();
        // Walks the games the adapter holds, which updateGameUI last set.
        for (int i = 0; i < rankingGameListAdapter.getCount(); i++) {
            RankingGameInfo info = rankingGameListAdapter.getItem(i);
            // Only games with no queued next players and a 0:0 score are candidates, so scored or
            // already-linked courts are not deleted here.
            if (info.getNextPlayers().length() == 0 && info.getFirstTeamScore() == 0 && info.getSecondTeamScore() == 0) {
                for (MatchPlayerInfo playerInfo : info.getTeamA()) {
                    if (!matchPlayerNameList.contains(playerInfo.getName())) {
                        deleteGameIdList.add(info.getId());
                        break;
                    }
                }
                for (MatchPlayerInfo playerInfo : info.getTeamB()) {
                    // The extra contains check keeps a game whose team A already matched from
                    // being listed twice.
                    if (!matchPlayerNameList.contains(playerInfo.getName()) && !deleteGameIdList.contains(info.getId())) {
                        deleteGameIdList.add(info.getId());
                        break;
                    }
                }
            }
        }
        // Builds the list for the IN clause; ids 3 and 7, for example, give "3, 7".
        StringBuilder removeGameIdListBuilder = new StringBuilder();
        boolean start = true;
        for (Integer id : deleteGameIdList) {
            if (!start)
                removeGameIdListBuilder.append(", ");
            removeGameIdListBuilder.append(id);
            start = false;
        }
        if (!deleteGameIdList.isEmpty()) {
            SQLiteDatabase db = getDatabase(DalviNorDBConstants.WRITE);
            QueryGeneratable query = new DeleteQueryGenerator();
            query.addTable("match_game_table");
            query.addCondition("id IN (" + removeGameIdListBuilder.toString() + ")");
            query.addCondition("group_name = '" + escapeQuote(groupName) + "'");
            query.addCondition("match_name = '" + escapeQuote(matchName) + "'");
            db.execSQL(query.getQuery());
            updateGameUI();
        }

        // make new game if there are at least 4 waiting players
        if (waitingPlayer == null)
            return;
        // More than three means at least four; insertNewGameFromPlayerList then sits out size % 4
        // of them at random.
        if (waitingPlayer.size() > 3) {
            insertNewGameFromPlayerList(groupName, matchName, waitingPlayer);
        }
        updateGameUI();
    }

    public List<Map<String, Integer>> getPointsMapList() {
        return pointsMapList;
    }

    /**
     * Produces the "name=point" form that match_information stores and getGameInfoList splits back
     * on '='.
     */
    public String getPlayerInfo(MatchPlayerInfo player) {
        return player.getName() + "=" + player.getPoint();
    }

    /**
     * Shows the first-assignment dialog with point order preselected; its button builds the whole
     * player list in the chosen order, turns it into games of four, closes the dialog and
     * refreshes the screen.
     */
    private void getPlayerAssignmentMethod() {
        initialChooseDialog = new Dialog(this);
        initialChooseDialog.setContentView(R.layout.popup_choose_initial_players);
        Button chooseButton = initialChooseDialog.findViewById(R.id.assignment_choose_button);
        final RadioButton orderPointButton = initialChooseDialog.findViewById(R.id.order_point_radio_button);
        final RadioButton orderRandomButton = initialChooseDialog.findViewById(R.id.order_random_radio_button);
        orderPointButton.setChecked(true);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderRandomButton.isChecked())
                    assignmentMethod = ASSIGNMENT_RANDOM;
                else
                    assignmentMethod = ASSIGNMENT_POINT;

                List<MatchPlayerInfo> sortedPlayer;
                // Players are built from the parallel name and point lists, so the point list must
                // be at least as long as the name list.
                int size = matchPlayerNameList.size();
                sortedPlayer = new ArrayList<>(size);
                if (assignmentMethod == ASSIGNMENT_POINT) {
                    for (int i = 0; i < size; i++) {
                        MatchPlayerInfo info = new MatchPlayerInfo(matchPlayerNameList.get(i), Integer.parseInt(matchPlayerPointList.get(i)));
                        sortedPlayer.add(info);
                    }
                    Collections.sort(sortedPlayer, new PlayerComparator());
                } else {
                    // Fisher–Yates shuffle of the indexes: each i from the end swaps with a random
                    // index in 0..i, e.g. for size 3, i = 2 picks from 0..2 and i = 1 from 0..1,
                    // so every order is equally likely.
                    int[] order = new int[size];
                    for (int i = 0; i < size; i++)
                        order[i] = i;
                    Random random = new Random();
                    for (int i = size - 1; i > 0; i--) {
                        int index = random.nextInt(i + 1);
                        int temp = order[i];
                        order[i] = order[index];
                        order[index] = temp;
                    }
                    for (int i : order) {
                        MatchPlayerInfo info = new MatchPlayerInfo(matchPlayerNameList.get(i), Integer.parseInt(matchPlayerPointList.get(i)));
                        sortedPlayer.add(info);
                    }
                }
                // Games are formed from consecutive groups of four in this order, after size % 4
                // random players are left out.
                insertNewGameFromPlayerList(groupName, matchName, sortedPlayer);
                initialChooseDialog.dismiss();
                updateGameUI();
            }
        });
        initialChooseDialog.show();
    }

    /**
     * Removes size % 4 random players from the given list itself, so the caller's list shrinks,
     * then inserts one match_game_table row per group of four in list order with empty next
     * players and a 0:0 score. For example 10 players lose 2, and the remaining 8 form two games
     * from positions 0–3 and 4–7.
     */
    private void insertNewGameFromPlayerList(String groupName, String matchName, List<MatchPlayerInfo> players) {
        int numOfExcludePlayer = players.size() % 4;
        Random random = new Random();
        for (int i = 0; i < numOfExcludePlayer; i++) {
            players.remove(random.nextInt(players.size()));
        }
        int numOfNotWaitedPlayer = players.size();
        MatchPlayerInfo[] teamAOrTeamB = new MatchPlayerInfo[4];
        StringBuilder matchInfoBuilder = new StringBuilder();
        for (int j = 0; j < numOfNotWaitedPlayer; j++) {
            String playerName = players.get(j).getName();
            int playerPoint = players.get(j).getPoint();
            teamAOrTeamB[j % 4] = new MatchPlayerInfo(playerName, playerPoint);
            matchInfoBuilder.append(getPlayerInfo(players.get(j)));
            // The first three players of each group are followed by ':'; the fourth closes the
            // group and writes the row, e.g. "A=100:B=90:C=80:D=70".
            if (j %4 != 3) {
                matchInfoBuilder.append(":");
            } else {
                String matchInfo = matchInfoBuilder.toString();
                SQLiteDatabase db = getDatabase(DalviNorDBConstants.WRITE);
                QueryGeneratable query = new InsertQueryGenerator();
                query.addTable("match_game_table");
                query.addElement("group_name", "'" + escapeQuote(groupName) + "'");
                query.addElement("match_name", "'" + escapeQuote(matchName) + "'");
                query.addElement("next_match_players", "''");
                query.addElement("match_information", "'" + escapeQuote(matchInfo) + "'");
                query.addElement("first_team_score", "0");
                query.addElement("second_team_score", "0");
                db.execSQL(query.getQuery());
                // Clearing the builder lets the next group of four start a fresh string.
                matchInfoBuilder.setLength(0);
            }
        }
    }

    /**
     * Shows waiting players as "name[point]" separated by ", "; an empty list leaves the text
     * empty.
     */
    public void updateWaiterList(List<MatchPlayerInfo> playerList) {
        TextView waitingListView = findViewById(R.id.waitingPlayersText);
        waitingListView.setText("");
        StringBuilder listBuilder = new StringBuilder();
        boolean start = true;
        for (MatchPlayerInfo player : playerList) {
            if (!start)
                listBuilder.append(", ");
            listBuilder.append(player.getName());
            listBuilder.append("[" + player.getPoint() + "]");
            start = false;
        }
        if (listBuilder.length() > 0)
            waitingListView.setText(listBuilder.toString());
    }

    /**
     * Reloads all games, works out which match players are busy, and rebuilds waitingPlayer from
     * the rest before handing the games to the adapter. Busy means playing in an unscored game or
     * named in any game's next players, so a scored game's players count as free unless they are
     * queued somewhere.
     */
    public void updateGameUI() {
        Cursor cursor = getGameTableCursor();

        int totalUserNumber = matchPlayerNameList.size();
        getGameInfoList(cursor, rankingGameInfoList);
        cursor.close();
        List<String> activePlayerNameList = new ArrayList<>();
        for (RankingGameInfo info : rankingGameInfoList) {
            // Only unscored games keep their own players on court.
            if (info.getFirstTeamScore() == 0 && info.getSecondTeamScore() == 0) {
                for (MatchPlayerInfo teamData : info.getTeamA()) {
                    activePlayerNameList.add(teamData.getName());
                }
                for (MatchPlayerInfo teamData : info.getTeamB()) {
                    activePlayerNameList.add(teamData.getName());
                }
            }
            String nextPlayer = info.getNextPlayers();
            // Queued entries look like "Kim[120]"; the text before '[' is taken as the name.
            if (nextPlayer.length() > 0) {
                String[] players = nextPlayer.split(":");
                for (String player : players) {
                    activePlayerNameList.add(player.substring(0, player.indexOf("[")));
                }
            }
        }
        // Cleared before refilling so the list holds only the players found free in this pass.
        waitingPlayer.clear();

        SQLiteDatabase db = getDatabase(DalviNorDBConstants.READ);
        QueryGeneratable query = new SelectQueryGenerator();
        query.addElement("player_name");
        query.addElement("player_point");
        query.addTable("match_player_table");
        query.addCondition("group_name = '" + escapeQuote(groupName) + "'");
        query.addCondition("match_name = '" + escapeQuote(matchName) + "'");
        Cursor defaultCursor = db.rawQuery(query.getQuery(), null);
        for (int i = 0; i < totalUserNumber; i++) {
            String playerName = matchPlayerNameList.get(i);
            // moveToFirst followed by moveToPrevious puts the cursor before the first row, so the
            // loop below scans every row again for each player.
            defaultCursor.moveToFirst();
            defaultCursor.moveToPrevious();
            MatchPlayerInfo info = null;
            // The trimmed name is compared and looked up, while the MatchPlayerInfo keeps the name
            // as it came from the intent.
            if (!activePlayerNameList.contains(playerName.trim())) {
                while (defaultCursor.moveToNext()) {
                    // The stored player_point is used ahead of the intent's starting point, so
                    // points earned in earlier games show in the waiting list.
                    if (defaultCursor.getString(0).equals(playerName.trim())) {
                        info = new MatchPlayerInfo(playerName, defaultCursor.getInt(1));
                        break;
                    }
                }
                // Falls back to the intent's point at the same index when the player has no row in
                // match_player_table.
                if (info == null)
                    info = new MatchPlayerInfo(playerName, Integer.valueOf(matchPlayerPointList.get(i)));
                if (!waitingPlayer.contains(info))
                    waitingPlayer.add(info);
            }
        }
        defaultCursor.close();
        updateWaiterList(waitingPlayer);
        // The adapter receives the same list object that getGameInfoList clears and refills on
        // each call.
        rankingGameListAdapter.setGameList(rankingGameInfoList);
    }

    /**
     * Turns each match_game_table row into a RankingGameInfo: match_information "n=p:n=p:..."
     * becomes the player array, and columns 0, 2, 3 and 4 give the id, queued players and the two
     * scores. Integer.parseInt throws if a point part is not a number.
     */
    private void getGameInfoList(Cursor cursor, List<RankingGameInfo> rankingGameInfoList) {
        rankingGameInfoList.clear();
        while (cursor.moveToNext()) {
            String[] playerInfoString = cursor.getString(1).split(":");
            MatchPlayerInfo[] team = new MatchPlayerInfo[playerInfoString.length];
            for (int j = 0; j < playerInfoString.length; j++) {
                String[] playerInfoData = playerInfoString[j].split("=");
                String name = playerInfoData[0];
                int point = Integer.parseInt(playerInfoData[1]);
                team[j] = new MatchPlayerInfo(name, point);
            }
            RankingGameInfo info = new RankingGameInfo(team);
            info.setId(cursor.getInt(0));
            info.setNextPlayers(cursor.getString(2));
            info.setFirstTeamScore(cursor.getInt(3));
            info.setSecondTeamScore(cursor.getInt(4));
            rankingGameInfoList.add(info);
        }
    }

    /**
     * Returns this group and match's games with columns id, match_information, next_match_players,
     * first_team_score and second_team_score in that order; callers read them by index and close
     * the cursor themselves.
     */
    private Cursor getGameTableCursor() {
        SQLiteDatabase db = getDatabase(DalviNorDBConstants.READ);
        QueryGeneratable query = new SelectQueryGenerator();
        query.addElement("id");
        query.addElement("match_information");
        query.addElement("next_match_players");
        query.addElement("first_team_score");
        query.addElement("second_team_score");
        query.addTable("match_game_table");
        query.addCondition("group_name = '" + escapeQuote(groupName) + "'");
        query.addCondition("match_name = '" + escapeQuote(matchName) + "'");
        return db.rawQuery(query.getQuery(), null);
    }

    /**
     * Columns come back as id, diff_points, winner_points and loser_points, which onCreate reads
     * by index.
     */
    private Cursor getPointTableCursor() {
        SQLiteDatabase db = dalviNorDBHelper.getWritableDatabase();
        QueryGeneratable query = new SelectQueryGenerator();
        query.addElement("id");
        query.addElement("diff_points");
        query.addElement("winner_points");
        query.addElement("loser_points");
        query.addTable("point_table");
        return db.rawQuery(query.getQuery(), null);
    }

    /**
     * READ gives a readable database, any other value a writable one.
     */
    public SQLiteDatabase getDatabase(int option) {
        if (option == DalviNorDBConstants.READ)
            return dalviNorDBHelper.getReadableDatabase();
        else
            return dalviNorDBHelper.getWritableDatabase();
    }

    // doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeQuote(String value) {
        if (value == null)
            return null;
        return value.replace("'", "''");
    }

    /**
     * Finds the game ids above and below position index and reports whether either already has
     * four queued players. The top court uses itself as above, the bottom court uses itself as
     * below, and a lone court is both; e.g. index 2 of 5 checks the games at 1 and 3, index 0 of 5
     * checks 0 and 1.
     */
    private int checkToNextCourt(int index) {
        int gameAboveId = 0;
        int gameBelowId = 0;
        if (rankingGameInfoList.size() == 1) {
            gameAboveId = (int) rankingGameListAdapter.getItemId(0);
            gameBelowId = (int) rankingGameListAdapter.getItemId(0);
        } else if (index == rankingGameInfoList.size() - 1) {
            gameAboveId = (int) rankingGameListAdapter.getItemId(index - 1);
            gameBelowId = (int) rankingGameListAdapter.getItemId(index);
        } else {
            if (index < 1)
                gameAboveId = (int) rankingGameListAdapter.getItemId(0);
            else
                gameAboveId = (int) rankingGameListAdapter.getItemId(index - 1);
            gameBelowId = (int) rankingGameListAdapter.getItemId(index + 1);
        }
        Cursor cursor = getGameTableCursor();
        // To make sure above court and below court are ready, check next match players info
        // if above court or below court has already full team info, return which one
        while (cursor.moveToNext()) {
            String[] playerInfoString;
            // Within a row the above court is checked first, so when one id serves as both,
            // HAS_UP_COMPLETED is returned.
            if (cursor.getInt(0) == gameAboveId) {
                playerInfoString = cursor.getString(2).split(":");
                // More than three ':'-separated entries means both pairs are already queued on
                // that court.
                if (playerInfoString.length > 3) {
                    cursor.close();
                    return HAS_UP_COMPLETED;
                }
            }
            if (cursor.getInt(0) == gameBelowId) {
                playerInfoString = cursor.getString(2).split(":");
                if (playerInfoString.length > 3) {
                    cursor.close();
                    return HAS_DOWN_COMPLETED;
                }
            }
        }
        cursor.close();
        return HAS_NO_COMPLETED;

    }

    /**
     * Returns the index of the first waiting player whose name is in players, but only when
     * currentPlayer is not in players; otherwise, or when no waiting player qualifies, returns -1.
     */
    private int getIndexForExchange(List<String> players, MatchPlayerInfo currentPlayer) {
        if (!players.contains(currentPlayer.getName())) {
            for (int i = 0; i < waitingPlayer.size(); i++) {
                if (players.contains(waitingPlayer.get(i).getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Picks the pair to queue for the next court: each of the two players stays unless excluded
     * from the eligible names, in which case the first eligible waiting player takes the place and
     * the excluded player goes to the end of waitingPlayer.
     */
    private MatchPlayerInfo[] getNewGamePlayers(MatchPlayerInfo[] playerInfos) {
        MatchPlayerInfo[] newTeamInfos = new MatchPlayerInfo[2];
        List<String> nextGameUser = new ArrayList<>();
        SQLiteDatabase db = dalviNorDBHelper.getReadableDatabase();
        QueryGeneratable query = new SelectQueryGenerator();
        query.addElement("player_name");
        query.addElement("priority");
        query.addTable("match_player_table");
        query.addCondition("match_name = '" + escapeQuote(matchName) + "'");
        query.addCondition("group_name = '" + escapeQuote(groupName) + "'");
        query.addOrdering("priority", SelectQueryGenerator.DESC);
        Cursor cursor = db.rawQuery(query.getQuery(), null);
        // Rows arrive by priority, highest first, and the first count % 4 are skipped; e.g. 10
        // players skip the 2 highest, leaving 8 names in nextGameUser. updateGamePlayerInfo raises
        // priority by one per game played.
        int priority = cursor.getCount() % 4;
        while (cursor.moveToNext()) {
            if (priority > 0) {
                priority--;
            } else {
                nextGameUser.add(cursor.getString(0));
            }
        }
        cursor.close();
        int exchangeIndexForUp = getIndexForExchange(nextGameUser, playerInfos[0]);
        if (exchangeIndexForUp > -1) {
            // The remove and add keep waitingPlayer's size unchanged, and the waiting label is
            // refreshed at once.
            newTeamInfos[0] = waitingPlayer.remove(exchangeIndexForUp);
            waitingPlayer.add(playerInfos[0]);
            updateWaiterList(waitingPlayer);
        } else
            newTeamInfos[0] = playerInfos[0];
        int exchangeIndexForDown = getIndexForExchange(nextGameUser, playerInfos[1]);
        if (exchangeIndexForDown > -1) {
            newTeamInfos[1] = waitingPlayer.remove(exchangeIndexForDown);
            waitingPlayer.add(playerInfos[1]);
            updateWaiterList(waitingPlayer);
        } else
            newTeamInfos[1] = playerInfos[1];
        return newTeamInfos;
    }

    /**
     * Formats a pair as two "name[point]" parts joined by a newline for the up team and by ", "
     * otherwise.
     */
    public String getTeamText(MatchPlayerInfo[] team, boolean isUpTeam) {
        StringBuilder nextPlayerInfo = new StringBuilder(team[0].getName());
        nextPlayerInfo.append("[" + team[0].getPoint() + "]");
        if (isUpTeam)
            nextPlayerInfo.append("\n");
        else
            nextPlayerInfo.append(", ");
        nextPlayerInfo.append(team[1].getName()).append("[" + team[1].getPoint() + "]");
        return nextPlayerInfo.toString();
    }

    /**
     * Appends the pair to any already-queued text with ", " between them; the builder passed in is
     * changed and also returned.
     */
    private StringBuilder appendNextPlayers(MatchPlayerInfo[] upTeamData, StringBuilder nextTeamBuilderSource) {
        String teamA = getTeamText(upTeamData, false);
        if (nextTeamBuilderSource.length() > 0)
            nextTeamBuilderSource.append(", ");
        nextTeamBuilderSource.append(teamA);
        return nextTeamBuilderSource;
    }

    /**
     * Overwrites next_match_players of one game, chosen by id only.
     */
    private void updateNextPlayers(int gameId, String nextPlayerInfo) {
        SQLiteDatabase db = getDatabase(DalviNorDBConstants.WRITE);
        QueryGeneratable query = new UpdateQueryGenerator();
        query.addTable("match_game_table");
        query.addElement("next_match_players", "'" + escapeQuote(nextPlayerInfo) + "'");
        query.addCondition("id = " + gameId);
        db.execSQL(query.getQuery());
    }

    /**
     * Queues the winning pair for the court above and the losing pair for the court below; the top
     * court's winners and the bottom court's losers stay on their own court. Index 0 of 3 games
     * gives up 0 and down 1, index 2 of 3 gives up 1 and down 2, and a lone game gives 0 for both.
     */
    private void setNextCourtPlayers(int index, MatchPlayerInfo[] winPlayer, MatchPlayerInfo[] losePlayer) {
        int upCourt;
        int downCourt;
        if (index < 1) {
            upCourt = 0;
            if (rankingGameInfoList.size() == 1)
                downCourt = 0;
            else
                downCourt = index + 1;
        } else {
            upCourt = index - 1;
            if (index == rankingGameInfoList.size() - 1)
                downCourt = index;
            else
                downCourt = index + 1;
        }

        StringBuilder nextUpTeamBuilder = new StringBuilder(rankingGameListAdapter.getItem(upCourt).getNextPlayers());
        StringBuilder nextDownTeamBuilder;
        // When both courts are the same game, one builder collects both pairs, so the second write
        // holds all four players.
        if (upCourt == downCourt)
            nextDownTeamBuilder = nextUpTeamBuilder;
        else
            nextDownTeamBuilder = new StringBuilder(rankingGameListAdapter.getItem(downCourt).getNextPlayers());

        // Stored text is ':'-separated: appending with ", " and then replacing ", " by ':' turns
        // the first pair into "A[100]:B[90]" and, once the second pair arrives,
        // "A[100]:B[90]:C[80]:D[70]".
        StringBuilder nextUpTeam = appendNextPlayers(getNewGamePlayers(winPlayer), nextUpTeamBuilder);
        StringBuilder nextDownTeam = appendNextPlayers(getNewGamePlayers(losePlayer), nextDownTeamBuilder);
        updateNextPlayers(rankingGameListAdapter.getItem(upCourt).getId(), nextUpTeam.toString().replace(", ", ":"));
        updateNextPlayers(rankingGameListAdapter.getItem(downCourt).getId(), nextDownTeam.toString().replace(", ", ":"));
    }

    /**
     * Adds one to game_count and priority, adds one to win_count only for the winning team of a
     * non-tied game, and stores the player's current point. The increments are SQL expressions, so
     * the database adds to the stored value.
     */
    private void updateGamePlayerInfo(MatchPlayerInfo playersInfo, SQLiteDatabase db, boolean getWin, int scoreDiff) {
        QueryGeneratable query = new UpdateQueryGenerator();
        query.addElement("game_count", "game_count+ 1");
        query.addElement("priority", "priority+ 1");
        if (getWin && scoreDiff != 0)
            query.addElement("win_count", "win_count+ 1");
        query.addElement("player_point", String.valueOf(playersInfo.getPoint()));
        query.addTable("match_player_table");
        query.addCondition("group_name = '" + escapeQuote(groupName) + "'");
        query.addCondition("match_name = '" + escapeQuote(matchName) + "'");
        query.addCondition("player_name = '" + escapeQuote(playersInfo.getName()) + "'");
        db.execSQL(query.getQuery());
    }

    /**
     * Saves a score for the game at adapterIndex: checks the neighbouring queues, applies points
     * through setWinner, writes a history row, updates every player, stores the score, queues both
     * pairs and refreshes the screen. upTeamPoint is stored as team A's score and downTeamPoint as
     * team B's.
     */
    public void updateWinnerForGame(int upTeamPoint, int downTeamPoint, int adapterIndex, RankingGameInfo gameData) {
        MatchPlayerInfo[] upTeamData;
        MatchPlayerInfo[] downTeamData;
        // The higher-scoring team becomes the up team and a tie keeps team A there; 6:4 and 4:4
        // pick A, while 3:6 picks B.
        if (upTeamPoint < downTeamPoint) {
            upTeamData = gameData.getTeamB();
            downTeamData = gameData.getTeamA();
        } else {
            upTeamData = gameData.getTeamA();
            downTeamData = gameData.getTeamB();
        }

        // This check runs before any write, so a refused score leaves the database unchanged.
        int checkUpCourtData = checkToNextCourt(adapterIndex);
        if (checkUpCourtData == HAS_UP_COMPLETED) {
            Toast.makeText(this, getResources().getString(R.string.warn_not_refresh_above_court), Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkUpCourtData == HAS_DOWN_COMPLETED) {
            Toast.makeText(this, getResources().getString(R.string.warn_not_refresh_below_court), Toast.LENGTH_SHORT).show();
            return;
        }

        SQLiteDatabase db = getDatabase(DalviNorDBConstants.WRITE);
        Map<String, Integer> added_point = gameData.setWinner(upTeamPoint, downTeamPoint, getPointsMapList());
        // Save game data for history
        QueryGeneratable query = new InsertQueryGenerator();
        query.addElement("group_name", "'" + escapeQuote(groupName) + "'");
        query.addElement("match_name", "'" + escapeQuote(matchName) + "'");
        // Added points are placed by which team won; a tie puts the loser value on team A and the
        // winner value on team B.
        if (upTeamPoint > downTeamPoint) {
            query.addElement("first_team_added_point", String.valueOf(added_point.get(KEY_WINNER_POINT)));
            query.addElement("second_team_added_point", String.valueOf(added_point.get(KEY_LOSER_POINT)));
        } else {
            query.addElement("first_team_added_point", String.valueOf(added_point.get(KEY_LOSER_POINT)));
            query.addElement("second_team_added_point", String.valueOf(added_point.get(KEY_WINNER_POINT)));
        }
        // Called before getMatchInfoString, so the history row stores the players as they are
        // after this call.
        gameData.applyAddedTeamPlayers();
        query.addElement("match_information", "'" + escapeQuote(getMatchInfoString(gameData)) + "'");
        query.addElement("first_team_score", String.valueOf(upTeamPoint));
        query.addElement("second_team_score", String.valueOf(downTeamPoint));
        query.addTable("match_history_table");
        db.execSQL(query.getQuery());

        // update game's game count and win count per player
        boolean getWin = upTeamData.equals(gameData.getTeamA());
        // A scoreDiff of 0 marks a tie, for which updateGamePlayerInfo counts no win for either
        // team.
        int scoreDiff = upTeamPoint - downTeamPoint;
        for (MatchPlayerInfo playerInfo : gameData.getTeamA()) {
            updateGamePlayerInfo(playerInfo, db, getWin, scoreDiff);
        }
        getWin = upTeamData.equals(gameData.getTeamB());
        for (MatchPlayerInfo playerInfo : gameData.getTeamB()) {
            updateGamePlayerInfo(playerInfo, db, getWin, scoreDiff);
        }

        // update game score and next court players
        query = new UpdateQueryGenerator();
        query.addElement("first_team_score", String.valueOf(upTeamPoint));
        query.addElement("second_team_score", String.valueOf(downTeamPoint));
        query.addTable("match_game_table");
        query.addCondition("id = " + gameData.getId());
        db.execSQL(query.getQuery());
        // The score is written first, so the following updateGameUI treats this game's players as
        // free unless they are queued.
        setNextCourtPlayers(adapterIndex, upTeamData, downTeamData);

        // change match state to in match
        if (matchState == DalviNorDBConstants.STATE_NORMAL) {
            query = new UpdateQueryGenerator();
            query.addTable("manage_match_table");
            query.addElement("state", String.valueOf(DalviNorDBConstants.STATE_PROGRESSING));
            query.addCondition("group_name = '" + escapeQuote(groupName) + "'");
            query.addCondition("match_name = '" + escapeQuote(matchName) + "'");
            db.execSQL(query.getQuery());
        }

        updateGameUI();
    }

    /**
     * Joins team A then team B as "name=point" parts separated by ':', the same form
     * insertNewGameFromPlayerList writes.
     */
    private String getMatchInfoString(RankingGameInfo rankingGameInfo) {
        List<MatchPlayerInfo> players = new ArrayList<>();
        players.addAll(Arrays.asList(rankingGameInfo.getTeamA()));
        players.addAll(Arrays.asList(rankingGameInfo.getTeamB()));
        StringBuffer teamInfoBuilder = new StringBuffer();
        boolean start = true;
        for (MatchPlayerInfo player : players) {
            if (!start) {
                teamInfoBuilder.append(":");
            }
            teamInfoBuilder.append(getPlayerInfo(player));
            start = false;
        }
        return teamInfoBuilder.toString();
    }

    /**
     * Turns a scored court's four queued players into its next game. It does nothing when the
     * queue is empty and shows a warning instead when four or more players wait, fewer than four
     * are queued, or the current game is still 0:0.
     */
    public void reCreateGame(RankingGameInfo rankingGameInfo) {
        if (waitingPlayer.size() > 3) {
            Toast.makeText(ManageRankingGameActivity.this, getResources().getString(R.string.warn_full_waiting_list), Toast.LENGTH_SHORT).show();
            return;
        }
        if (rankingGameInfo.getNextPlayers().length() > 0) {
            String[] teamData = rankingGameInfo.getNextPlayers().split(":");
            if (teamData.length < 4) {
                Toast.makeText(this, getResources().getString(R.string.warn_not_complete_players), Toast.LENGTH_SHORT).show();
                return;
            }
            if (rankingGameInfo.getFirstTeamScore() == 0 && rankingGameInfo.getSecondTeamScore() == 0) {
                Toast.makeText(this, getResources().getString(R.string.warn_need_to_decide_current_game), Toast.LENGTH_SHORT).show();
                return;
            }
            MatchPlayerInfo[] teamAOrTeamB = new MatchPlayerInfo[4];
            boolean needRemoveUserFromGame = false;
            for (int i = 0; i < teamData.length; i++) {
                // Each entry is "name[point]" with the closing bracket optional; "Lee[95]" gives
                // Lee and 95, and the name is trimmed before it is checked against the match list.
                String name = teamData[i].substring(0, teamData[i].indexOf('['));
                int lastIndex = teamData[i].indexOf(']');
                String pointString;
                if (lastIndex > -1)
                    pointString = teamData[i].substring(teamData[i].indexOf('[')+1, lastIndex);
                else
                    pointString = teamData[i].substring(teamData[i].indexOf('[')+1);
                int point = Integer.parseInt(pointString);
                teamAOrTeamB[i] = new MatchPlayerInfo(name.trim(), point);
                if (!matchPlayerNameList.contains(teamAOrTeamB[i].getName())) {
                    needRemoveUserFromGame = true;
                }
            }
            // If a queued player has left the match, this game is deleted instead, but only when
            // no other game has a score.
            if (needRemoveUserFromGame) {
                for (RankingGameInfo gameData : rankingGameInfoList) {
                    if (!gameData.equals(rankingGameInfo)) {
                        if (gameData.getFirstTeamScore() > 0 || gameData.getSecondTeamScore() > 0) {
                            Toast.makeText(this, getResources().getString(R.string.warn_has_removed_player), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                SQLiteDatabase db = getDatabase(DalviNorDBConstants.WRITE);
                QueryGeneratable query = new DeleteQueryGenerator();
                query.addTable("match_game_table");
                query.addCondition("id = " + rankingGameInfo.getId());
                db.execSQL(query.getQuery());
                updateGameUI();
                return;
            }

            RankingGameInfo newGameData = new RankingGameInfo(teamAOrTeamB);

            SQLiteDatabase db = getDatabase(DalviNorDBConstants.WRITE);
            // Resets the court with the new players, an empty queue and a 0:0 score, so
            // updateGameUI shows the new four as busy.
            QueryGeneratable query = new UpdateQueryGenerator();
            query.addElement("match_information", "'" + escapeQuote(getMatchInfoString(newGameData)) + "'");
            query.addElement("next_match_players", "''");
            query.addElement("first_team_score", "0");
            query.addElement("second_team_score", "0");
            query.addTable("match_game_table");
            query.addCondition("id = " + rankingGameInfo.getId());
            db.execSQL(query.getQuery());
            updateGameUI();
        }
    }


}
