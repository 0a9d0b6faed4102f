package com.dalvinor.itennismatcher.main.db;

/**
 * Builders collect parts and render them in getQuery(). Every string is inserted into the SQL
 * verbatim, so literal values must be quoted and escaped by the caller, as ShowRankingActivity
 * does for group names. A condition's AND or OR joins it to the one before it.
 */
public interface QueryGeneratable {
	
	/** AND query
	 */
	public static final int AND = 0;
	
	/** OR query
	 */
	public static final int OR = 1;
	
	/** Add table
	 * 
	 * @param tableName The name of table 
	 */
	public void addTable(String tableName);
	
	/** Add table 
	 *
	 * @param tableName The name of table 
	 * @param tableAlias Alias of table 
	 */
	public void addTable(String tableName, String tableAlias);
	
	/** Add condition 
	 * 
	 * @param condition Condition string 
	 */
	public void addCondition(String condition);
	
	/** Add condition 
	 * 
	 * @param condition Condition string 
	 * @param conditionType Condition type : AND, OR
	 */
	public void addCondition(String condition, int conditionType);
	
	/** Add ordering 
	 * 
	 * @param element element 
	 */
	public void addOrdering(String element);
	
	/** Add order with sorting 
	 * 
	 * @param element element 
	 * @param sorttingType sorting type, 0: ASC, 1: DESC 
	 */
	public void addOrdering(String element, int sorttingType);
	
	/** Add element 
	 * 
	 * @param element element 
	 */
	public void addElement(String element);
	
	/** Add element 
	 * 
	 * @param element element 
	 * @param alias alias 
	 */
	public void addElement(String element, String alias);
	
	/** Create query
	 * 
	 * @return Query string 
	 */
	public String getQuery();
	
	/** Create query
	 * 
	 * @param termination If false, leave out the terminating semicolon 
	 * @return Query string 
	 */
	public String getQuery(boolean termination);
}
