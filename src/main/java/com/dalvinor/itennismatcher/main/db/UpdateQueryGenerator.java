/*
 * Builds an UPDATE statement as text. The first table is followed by SET pairs taken from the
 * parallel column and value lists, then WHERE conditions joined by AND or OR by their type, and
 * always ends with a semicolon.
 */
package com.dalvinor.itennismatcher.main.db;

/**
 * Implements Update sql type.
 *
 */
public class UpdateQueryGenerator extends QueryGenerator {
    @Override
    public void addElement(String name, String value) {
        // Name and value are appended together, so index i in columnList and valueList always form
        // one pair.
        columnList.add(name);
        valueList.add(value);
    }

    @Override
    public String getQuery() {
        StringBuilder result = new StringBuilder();

        result.append("UPDATE ");
        if (tableNameList.size() > 0) {
            // Only the first table is used; any later tables are ignored.
            result.append(tableNameList.get(0));
        }
        result.append(" SET ");
        if (columnList.size() > 0) {
            boolean isFirst = true;
            for (int i = 0; i < columnList.size(); i++) {
                if (!isFirst) {
                    result.append(", ");
                }
                result.append(columnList.get(i));
                result.append(" = ");
                // Values are written verbatim, e.g. columns priority and player_point with values
                // "?" and "5" give "SET priority = ?, player_point = 5".
                result.append(valueList.get(i));
                isFirst = false;
            }
        }
        if (conditionList.size() > 0) {
            result.append(" WHERE ");
            for (int i = 0; i < conditionList.size(); i++) {
                if (i != 0) {
                    if (conditionTypeList.get(i) == AND) {
                        result.append(" AND ");
                    } else {
                        result.append(" OR ");
                    }
                }
                result.append(conditionList.get(i));
            }
        }

        result.append(";");
        return result.toString();
    }
}
