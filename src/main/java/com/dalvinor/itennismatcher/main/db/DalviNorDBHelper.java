/*
 * Opens the app's SQLite database and builds its schema: players, groups and their memberships
 * with points, a view joining them, matches, per-match players and teams, games, history and a
 * point table. Every table with a foreign key refers to its parents by name rather than id, with
 * ON DELETE CASCADE, so deleting a player, group or match removes the rows that depend on it.
 * These cascades depend on onOpen turning foreign key enforcement on for writable connections.
 * onCreate builds each object with IF NOT EXISTS, and onUpgrade reruns it, so the schema grows
 * only by whole tables.
 */
package com.dalvinor.itennismatcher.main.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DalviNorDBHelper extends SQLiteOpenHelper {

	public DalviNorDBHelper(Context context) {
		
		// Passing DATABASE_VERSION lets SQLiteOpenHelper compare it with the version stored in the
		// file and call onCreate for a new file or onUpgrade for an older one.
		super(context, DalviNorDBConstants.DATABASE_NAME, null, DalviNorDBConstants.DATABASE_VERSION);
	}

	public void onOpen(SQLiteDatabase db){
		
		super.onOpen(db);
		if (!db.isReadOnly()) {
            // Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
        }
	}
	
	private void createPlayerTable(SQLiteDatabase db){
		
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS " + DalviNorDBConstants.PLYAER_TABLE_NAME);
		query.append(" (");
		query.append(DalviNorDBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// UNIQUE is required here because foreign keys in other tables reference this column, and
		// SQLite accepts as a parent key only a primary key or a column with a unique constraint.
		query.append(DalviNorDBConstants.COL_NAME + " TEXT UNIQUE ");
		query.append(");");
		
		db.execSQL(query.toString());
	}
	
	private void createGroupTable(SQLiteDatabase db){
		
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS " + DalviNorDBConstants.GROUP_TABLE_NAME);
		query.append(" ( ");
		query.append(DalviNorDBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// The same rule as for the player name: group_name is the parent key for the group foreign
		// keys of four tables.
		query.append(DalviNorDBConstants.COL_GROUP_NAME + " TEXT UNIQUE");
		query.append(");");
		
		db.execSQL(query.toString());
	}
	
	private void createGroupPlayerTable(SQLiteDatabase db){
		
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS " + DalviNorDBConstants.GROUP_PLAYER_TABLE_NAME);
		query.append(" ( ");
		query.append(DalviNorDBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_PLAYER_NAME + " TEXT, ");
		// Per-group statistics live on the membership row, so one player carries separate point,
		// game and win counts in each group.
		query.append(DalviNorDBConstants.COL_POINT + " INTEGER,  ");
		query.append(DalviNorDBConstants.COL_GAME_COUNT + " INTEGER,  ");
		query.append(DalviNorDBConstants.COL_WIN_COUNT + " INTEGER, ");
		query.append("CONSTRAINT fk_group_player_table_player_id ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_PLAYER_NAME + " ) ");
		query.append(" REFERENCES " + DalviNorDBConstants.PLYAER_TABLE_NAME + "(" + DalviNorDBConstants.COL_NAME + ") " );
		query.append("ON DELETE CASCADE, ");
		query.append("CONSTRAINT fk_group_player_table_group_id ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_GROUP_NAME + " ) ");
		query.append(" REFERENCES " + DalviNorDBConstants.GROUP_TABLE_NAME + "(" + DalviNorDBConstants.COL_GROUP_NAME + ") " );
		query.append("ON DELETE CASCADE, ");
		// The pair group_name, player_name is unique, so a player joins a group only once; a
		// second insert of the same pair fails.
		query.append("UNIQUE ");
		query.append(" (" + DalviNorDBConstants.COL_GROUP_NAME + ", " + DalviNorDBConstants.COL_PLAYER_NAME + ")");
		query.append(");");
		
		db.execSQL(query.toString());
	}
	
	private void createPlayerGroupView(SQLiteDatabase db){

		// The view joins players, groups and memberships on names, giving one row per membership,
		// so a player in no group never appears. An SQLException is printed and swallowed, so a
		// failure here does not stop onCreate from creating the later tables.
		try{
			StringBuilder query = new StringBuilder();
			query.append("CREATE VIEW IF NOT EXISTS " + DalviNorDBConstants.PLAYER_GROUP_VIEW_NAME + " AS ");
			query.append("SELECT A." + DalviNorDBConstants.COL_NAME + " AS " + DalviNorDBConstants.COL_PLAYER_NAME + ", ");
			query.append("B." + DalviNorDBConstants.COL_GROUP_NAME + " AS " + DalviNorDBConstants.COL_GROUP_NAME + ", ");
			query.append("C." + DalviNorDBConstants.COL_POINT + " AS " + DalviNorDBConstants.COL_POINT + ", ");
			query.append("C." + DalviNorDBConstants.COL_GAME_COUNT + " AS " + DalviNorDBConstants.COL_GAME_COUNT + ", ");
			query.append("C." + DalviNorDBConstants.COL_WIN_COUNT + " AS " + DalviNorDBConstants.COL_WIN_COUNT + " ");
			query.append("FROM " + DalviNorDBConstants.PLYAER_TABLE_NAME + " A, ");
			query.append(DalviNorDBConstants.GROUP_TABLE_NAME + " B, ");
			query.append(DalviNorDBConstants.GROUP_PLAYER_TABLE_NAME + " C ");
			query.append("WHERE A." + DalviNorDBConstants.COL_NAME + " = ");
			query.append("C." + DalviNorDBConstants.COL_PLAYER_NAME + " AND ");
			query.append("B." + DalviNorDBConstants.COL_GROUP_NAME + " = ");
			query.append("C." + DalviNorDBConstants.COL_GROUP_NAME);
			query.append(";");
			db.execSQL(query.toString());
		}
		catch(SQLException ex){
			ex.printStackTrace();
		}
	}
	
	private void createMatchTable(SQLiteDatabase db){
		
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS " + DalviNorDBConstants.MATCH_TABLE_NAME);
		query.append(" ( ");
		query.append(DalviNorDBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_MATCH_DATE + " TEXT, ");
		query.append(DalviNorDBConstants.COL_STATE + " INTEGER default 0, ");
		query.append(DalviNorDBConstants.COL_MATCH_TYPE + " INTEGER, ");
		query.append("CONSTRAINT fk_match_table_group_name ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_GROUP_NAME + " ) ");
		query.append(" REFERENCES " + DalviNorDBConstants.GROUP_TABLE_NAME + "(" + DalviNorDBConstants.COL_GROUP_NAME + ") " );
		query.append("ON DELETE CASCADE,");
		// UNIQUE (group_name, match_name) lets match names repeat across groups but not within
		// one, and it is the parent key that the composite foreign keys of the match-player, team,
		// game and history tables require.
		query.append("UNIQUE ");
		query.append(" (");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + ", " + DalviNorDBConstants.COL_MATCH_NAME);
		query.append(")");
		query.append(");");
		
		db.execSQL(query.toString());
	}
	
	private void createMatchPlayerTable(SQLiteDatabase db){
		
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS " + DalviNorDBConstants.MATCH_PLYAER_TABLE_NAME);
		query.append(" ( ");
		query.append(DalviNorDBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_PLAYER_NAME + " TEXT, ");
		// The counters start at 0, so a player added to a match begins with no points, games or
		// wins; priority has no default and stays NULL unless it is set.
		query.append(DalviNorDBConstants.COL_PLAYER_POINT + " INTEGER default 0, ");
		query.append(DalviNorDBConstants.COL_GAME_COUNT + " INTEGER default 0, ");
		query.append(DalviNorDBConstants.COL_WIN_COUNT + " INTEGER default 0, ");
		query.append(DalviNorDBConstants.COL_PLAYER_PRIORITY + " INTEGER, ");
		query.append(DalviNorDBConstants.COL_STATE + " INTEGER default 0, ");
		// Deleting a match, or the group that owns it and so the match, removes its player rows;
		// deleting the player from player_table also removes them.
		query.append("CONSTRAINT fk_match_player_table_group_match_name ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_GROUP_NAME + ", ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " ) ");
		query.append(" REFERENCES " + DalviNorDBConstants.MATCH_TABLE_NAME + "(");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + ", ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME);
		query.append(") ");
		query.append("ON DELETE CASCADE, ");
		query.append("CONSTRAINT player_table_fk ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_PLAYER_NAME + ") ");
		query.append("REFERENCES " + DalviNorDBConstants.PLYAER_TABLE_NAME + "( ");
		query.append(DalviNorDBConstants.COL_NAME + ") ");
		query.append("ON DELETE CASCADE");
		query.append(");");
		
		db.execSQL(query.toString());
	}
	
	/**
	 * Team assignment per player in a match; team_info 0 is DalviNorDBConstants.UNDECISION_TEAM.
	 */
	private void createTeamGamePlayerTable(SQLiteDatabase db){
		
		// As in the match-player table, rows cascade away with their match or their player; only
		// the team assignment is kept here.
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS " + DalviNorDBConstants.TEAM_GAME_PLYAER_TABLE_NAME);
		query.append(" ( ");
		query.append(DalviNorDBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_PLAYER_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_TEAM_INFO + " INTEGER default 0, ");
		query.append("CONSTRAINT fk_team_game_player_table_group_match_name ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_GROUP_NAME + ", ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " ) ");
		query.append(" REFERENCES " + DalviNorDBConstants.MATCH_TABLE_NAME + "(");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + ", ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME);
		query.append(") ");
		query.append("ON DELETE CASCADE, ");
		query.append("CONSTRAINT team_game_player_table_fk ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_PLAYER_NAME + ") ");
		query.append("REFERENCES " + DalviNorDBConstants.PLYAER_TABLE_NAME + "( ");
		query.append(DalviNorDBConstants.COL_NAME + ") ");
		query.append("ON DELETE CASCADE");
		query.append(");");
		
		db.execSQL(query.toString());
	}
	
	private void createTeamGameInfoTable(SQLiteDatabase db){
		
		// Each row stores both teams' player lists as text alongside each team's score and point,
		// all counters starting at 0; rows cascade away with their match.
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS " + DalviNorDBConstants.TEAM_GAME_INFO_TABLE_NAME);
		query.append(" ( ");
		query.append(DalviNorDBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_BLUE_TEAM_PLAYERS + " TEXT, ");
		query.append(DalviNorDBConstants.COL_BLUE_TEAM_SCORE + " INTEGER default 0, ");
		query.append(DalviNorDBConstants.COL_BLUE_TEAM_POINT + " INTEGER default 0, ");
		query.append(DalviNorDBConstants.COL_WHITE_TEAM_PLAYERS + " TEXT, ");
		query.append(DalviNorDBConstants.COL_WHITE_TEAM_SCORE + " INTEGER default 0, ");
		query.append(DalviNorDBConstants.COL_WHITE_TEAM_POINT + " INTEGER default 0, ");
		query.append("CONSTRAINT fk_team_game_table_group_match_name ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_GROUP_NAME + ", ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " ) ");
		query.append(" REFERENCES " + DalviNorDBConstants.MATCH_TABLE_NAME + "(");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + ", ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME);
		query.append(") ");
		query.append("ON DELETE CASCADE");
		query.append(")");
		
		db.execSQL(query.toString());
	}
	
	private void createGameTable(SQLiteDatabase db){
		
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS " + DalviNorDBConstants.GAME_TABLE_NAME);
		query.append(" ( ");
		query.append(DalviNorDBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " TEXT, ");
		// match_information and next_match_players are free TEXT, and the schema does not check
		// their contents.
		query.append(DalviNorDBConstants.COL_MATCH_INFO + " TEXT, ");
		query.append(DalviNorDBConstants.COL_NEXT_MATCH_PLAYERS + " TEXT, ");
		query.append(DalviNorDBConstants.COL_FIRST_TEAM_SCORE + " INTEGER default 0, ");
		query.append(DalviNorDBConstants.COL_SECOND_TEAM_SCORE + " INTEGER default 0, ");

		
		query.append("CONSTRAINT fk_game_table_group_match_name ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_GROUP_NAME + ", ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " ) ");
		query.append(" REFERENCES " + DalviNorDBConstants.MATCH_TABLE_NAME + "(");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + ", ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME);
		query.append(") ");
		query.append("ON DELETE CASCADE, ");
		// A second foreign key ties the row to its group directly, so deleting a group removes
		// game rows both through this key and through the match cascade.
		query.append("CONSTRAINT fk_game_table_group_name ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_GROUP_NAME + " ) ");
		query.append(" REFERENCES " + DalviNorDBConstants.GROUP_TABLE_NAME + "(" + DalviNorDBConstants.COL_GROUP_NAME + ") " );
		query.append("ON DELETE CASCADE" );
		query.append(");");
		
		db.execSQL(query.toString());
	}
	
	private void createHistoryTable(SQLiteDatabase db){
		
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS " + DalviNorDBConstants.HISTORY_TABLE_NAME);
		query.append(" ( ");
		query.append(DalviNorDBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " TEXT, ");
		query.append(DalviNorDBConstants.COL_MATCH_INFO + " TEXT, ");
		query.append(DalviNorDBConstants.COL_FIRST_TEAM_SCORE + " INTEGER default 0, ");
		query.append(DalviNorDBConstants.COL_SECOND_TEAM_SCORE + " INTEGER default 0, ");
		// Unlike the game table, history also keeps the points each team added.
		query.append(DalviNorDBConstants.COL_FIRST_TEAM_ADDED_POINT + " INTEGER default 0, ");
		query.append(DalviNorDBConstants.COL_SECOND_TEAM_ADDED_POINT + " INTEGER default 0, ");
		
		query.append("CONSTRAINT fk_game_table_group_match_name ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_GROUP_NAME + ", ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME + " ) ");
		query.append(" REFERENCES " + DalviNorDBConstants.MATCH_TABLE_NAME + "(");
		query.append(DalviNorDBConstants.COL_GROUP_NAME + ", ");
		query.append(DalviNorDBConstants.COL_MATCH_NAME);
		query.append(") ");
		query.append("ON DELETE CASCADE, ");
		query.append("CONSTRAINT fk_game_table_group_name ");
		query.append("FOREIGN KEY (" + DalviNorDBConstants.COL_GROUP_NAME + " ) ");
		query.append(" REFERENCES " + DalviNorDBConstants.GROUP_TABLE_NAME + "(" + DalviNorDBConstants.COL_GROUP_NAME + ") " );
		query.append("ON DELETE CASCADE" );
		query.append(");");
		
		db.execSQL(query.toString());
	}
	
	private void createPointTable(SQLiteDatabase db){
		
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE IF NOT EXISTS " + DalviNorDBConstants.POINT_TABLE_NAME);
		query.append(" ( ");
		query.append(DalviNorDBConstants.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// All three point columns have TEXT affinity, so the values come back as strings.
		query.append(DalviNorDBConstants.COL_DIFF_POINTS + " TEXT, ");
		query.append(DalviNorDBConstants.COL_WINNER_POINTS + " TEXT, ");
		query.append(DalviNorDBConstants.COL_LOSER_POINTS + " TEXT");
		query.append(");");
		
		db.execSQL(query.toString());
	}
	
	/**
	 * Creates each referenced table before the view and tables that refer to it: players and
	 * groups, then memberships and the view over them, then matches, then the tables keyed on a
	 * match.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// create tables
		// Player Table
		this.createPlayerTable(db);
		
		// Group Table
		this.createGroupTable(db);
		
		// Group-Player Table
		this.createGroupPlayerTable(db);
		
		// Player-Group View
		this.createPlayerGroupView(db);
		
		// Match Table
		this.createMatchTable(db);
		
		// Match-Player Table
		this.createMatchPlayerTable(db);
		
		// Team game player table
		this.createTeamGamePlayerTable(db);
		
		// Team Game Info Table
		this.createTeamGameInfoTable(db);
		
		// Game Table
		this.createGameTable(db);
		
		// History Table
		this.createHistoryTable(db);
		
		// Point Table
		this.createPointTable(db);
	}

	/**
	 * No table is dropped or altered: with IF NOT EXISTS throughout, rerunning onCreate only adds
	 * the tables and view missing from an older file, and existing rows stay. A column added to an
	 * existing create method therefore never reaches databases created before it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// create any tables that do not exist yet
		this.onCreate(db);
	}
}
