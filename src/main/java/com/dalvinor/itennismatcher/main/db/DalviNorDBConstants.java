/*
 * Holds the database file name and schema version, the table, view and column names that are
 * concatenated into SQL, and the integer codes stored in state, match type and team columns. The
 * schema builder and the queries read the same strings, so a name is defined in one place.
 */
package com.dalvinor.itennismatcher.main.db;

public class DalviNorDBConstants {

	// DB
	public final static String DATABASE_NAME = "itennismatcher_database";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which only reruns
	 * the CREATE IF NOT EXISTS statements: new tables appear, but existing tables keep their old
	 * columns and names.
	 */
	public final static int DATABASE_VERSION = 39;
	
	// Default
	public static final String COL_ID = "id";
	/**
	 * COL_NAME is the player name column of player_table; other tables refer to a player by this
	 * value through foreign keys on player_name.
	 */
	public static final String COL_NAME = "name";
	
	// Table
	public static final String PLYAER_TABLE_NAME = "player_table";
	public static final String GROUP_TABLE_NAME = "group_table";
	public static final String GROUP_PLAYER_TABLE_NAME = "group_player_table";
	/**
	 * A view, not a table: it joins players, groups and group memberships, and SQLite views accept
	 * queries but not direct inserts or updates.
	 */
	public static final String PLAYER_GROUP_VIEW_NAME = "player_group_view";
	
	public static final String MATCH_TABLE_NAME = "manage_match_table";
	public static final String MATCH_PLYAER_TABLE_NAME = "match_player_table";
	public static final String TEAM_GAME_PLYAER_TABLE_NAME = "team_game_player_table";
	public static final String TEAM_GAME_INFO_TABLE_NAME = "team_game_info_table";
	public static final String GAME_TABLE_NAME = "match_game_table";
	public static final String HISTORY_TABLE_NAME = "match_history_table";
	
	public static final String POINT_TABLE_NAME = "point_table";
	
	// Member
	public static final String COL_GROUP_NAME = "group_name";
	
	public static final String COL_PLAYER_POINT = "player_point";
	public static final String COL_PLAYER_PRIORITY = "priority";
	public static final String COL_PLAYER_NAME = "player_name";
	
	public static final String COL_STATE = "state";
	
	public static final String COL_POINT = "point";
	public static final String COL_GAME_COUNT = "game_count";
	public static final String COL_WIN_COUNT = "win_count";
	
	// team game
	public static final String COL_TEAM_INFO = "team_info";
	public static final String COL_BLUE_TEAM_PLAYERS = "blue_team_players";
	public static final String COL_WHITE_TEAM_PLAYERS = "white_team_players";
	public static final String COL_BLUE_TEAM_SCORE = "blue_team_score";
	public static final String COL_WHITE_TEAM_SCORE = "white_team_score";
	public static final String COL_BLUE_TEAM_POINT = "blue_team_point";
	public static final String COL_WHITE_TEAM_POINT = "white_team_point";
	
	// ranking game
	public static final String COL_NEXT_MATCH_PLAYERS = "next_match_players";
	
	// score
	public static final String COL_FIRST_TEAM_SCORE = "first_team_score";
	public static final String COL_SECOND_TEAM_SCORE = "second_team_score";
	
	// infomation
	public static final String COL_MATCH_INFO = "match_information";
	
	// team added point
	public static final String COL_FIRST_TEAM_ADDED_POINT = "first_team_added_point";
	public static final String COL_SECOND_TEAM_ADDED_POINT = "second_team_added_point";
	
	// Match Table
	public static final String COL_MATCH_NAME = "match_name";
	public static final String COL_MATCH_DATE = "match_date";
	public static final String COL_MATCH_TYPE = "match_type";
	
	// Point Table
	public static final String COL_DIFF_POINTS = "diff_points";
	public static final String COL_WINNER_POINTS = "winner_points";
	public static final String COL_LOSER_POINTS = "loser_points";
	
	
	public static final int READ = 0;
	public static final int WRITE = 1;
	
	/**
	 * The state columns of the match and match-player tables default to 0, which is STATE_NORMAL
	 * here and also STATE_CREATED below; the two sets share the values 0 and 1.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_PROGRESSING = 1;
	public static final int STATE_COMPLETED = 2;
	public static final int STATE_ADVERTISE = 3;
	
	// Match Type Constants
	public static final int MATCH_TYPE_RANKING = 0;
	public static final int MATCH_TYPE_TEAM = 1;
	
	// Team Constants
	public static final int UNDECISION_TEAM = 0;
	
	// Match State
	public static final int STATE_CREATED = 0;
	public static final int STATE_GO_HOME = 1;
}
