/*
 * Builds a DELETE for the first added table, joining the conditions left to right with AND or OR
 * taken from each condition's own type; the first condition's type is never read. With no
 * conditions there is no WHERE clause and every row is deleted.
 */
package com.dalvinor.itennismatcher.main.db;

public class DeleteQueryGenerator extends QueryGenerator {

	@Override
	public String getQuery() {
		
		StringBuilder deleteQuery = new StringBuilder();
		
		deleteQuery.append("DELETE FROM ");
		
		int cnt = tableNameList.size();
		
		if( cnt > 0 ){
			
			deleteQuery.append(tableNameList.get(0));
		}

		cnt = conditionList.size();
		if( cnt > 0 ){
			
			deleteQuery.append(" WHERE ");
			for( int i = 0; i < cnt; i++ ){
				
				// No parentheses are added, so SQL precedence applies: a AND b OR c runs as (a AND
				// b) OR c.
				if( i != 0 ){
				
					if( conditionTypeList.get(i) == AND ){
						
						deleteQuery.append(" AND ");
					}
					else{
						
						deleteQuery.append(" OR ");
					}
				}
				
				deleteQuery.append(conditionList.get(i));
			}
		}
		
		deleteQuery.append(";");
		
		return deleteQuery.toString();
	}
}
