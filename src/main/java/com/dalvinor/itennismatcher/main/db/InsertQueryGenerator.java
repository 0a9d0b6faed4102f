/*
 * Builds an INSERT for the first added table from the column list and the value list, each joined
 * with commas. Values are pasted in verbatim, so string values must arrive already quoted and
 * escaped: addTable("t") with addElement("a", "'x'") gives INSERT INTO t (a) VALUES ('x');.
 */
package com.dalvinor.itennismatcher.main.db;

public class InsertQueryGenerator extends QueryGenerator {

	@Override
	public void addElement(String value) {
		
		// The single-argument form adds only a value; with no columns at all, the VALUES list must
		// match the table's columns in order.
		valueList.add(value);
	}
	
	@Override
	public String getQuery() {
		
		StringBuilder insertQuery = new StringBuilder();
		
		insertQuery.append("INSERT INTO ");
		
		if( tableNameList.size() > 0 ){
			
			insertQuery.append(tableNameList.get(0) + " ");
		}
		
		int cnt = columnList.size();
		
		if( cnt > 0 ){
			
			insertQuery.append("(");
			boolean bFirst = true;
			for( String column : columnList ){
				
				if( !bFirst ){
					
					insertQuery.append(", ");
				}
				
				insertQuery.append(column);
				bFirst = false;
			}
			
			insertQuery.append(")");
		}
		
		if( valueList.size() > 0 ){
			
			insertQuery.append(" VALUES (");
			boolean bFirst = true;
			for( String value : valueList ){
				
				if( !bFirst ){
					
					insertQuery.append(", ");
				}
				
				insertQuery.append(value);
				bFirst = false;
			}
			
			insertQuery.append(")");
		}
		
		insertQuery.append(";");
		
		return insertQuery.toString();
	}
}
