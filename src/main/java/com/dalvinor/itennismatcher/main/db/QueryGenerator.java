/*
 * Keeps the parts shared by the query builders in lists that each add call extends in call order,
 * for a subclass's getQuery to assemble. Nothing here clears the lists, so a builder reused for a
 * second query keeps the first one's tables and conditions.
 */
package com.dalvinor.itennismatcher.main.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QueryGenerator implements QueryGeneratable {
	
	// Table List
	protected List<String> tableNameList = new ArrayList<String>();

	// Table Alias Map
	protected Map<String, String> tableAlias = new HashMap<String, String>();
	
	// Condition List
	protected List<String> conditionList = new ArrayList<String>();
	
	// Condition Type List
	protected List<Integer> conditionTypeList = new ArrayList<Integer>();
	
	// Column List
	protected List<String> columnList = new ArrayList<String>();
	
	// Value List
	protected List<String> valueList = new ArrayList<String>();

	@Override
	public void addTable(String tableName) {
		
		tableNameList.add(tableName);
	}

	@Override
	public void addTable(String tableName, String tableAlias) {
		
		addTable(tableName);
		this.tableAlias.put(tableName, tableAlias);
	}

	@Override
	public void addCondition(String condition) {
		
		this.addCondition(condition, AND);
	}

	@Override
	public void addCondition(String condition, int conditionType) {
		
		// conditionList and conditionTypeList grow together, so index i in one matches index i in
		// the other, which is how DeleteQueryGenerator reads them.
		conditionList.add(condition);
		conditionTypeList.add(conditionType);
	}

	@Override
	public void addOrdering(String element) {
		
	}

	@Override
	public void addOrdering(String element, int sorttingType) {
		
	}

	@Override
	public void addElement(String element) {

		
	}

	@Override
	public void addElement(String element, String alias) {

		// For inserts, element is the column and alias the value, kept at matching indexes in
		// columnList and valueList.
		columnList.add(element);
		valueList.add(alias);
	}

	public String getQuery(boolean termination) {
		
		return this.getQuery();
	}
}
