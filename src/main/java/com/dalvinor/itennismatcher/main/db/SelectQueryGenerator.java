/*
 * Builds a SELECT statement as text from columns, tables, conditions and orderings that callers
 * add one by one. The column, table, alias and condition lists come from QueryGenerator, and this
 * class adds its own column aliases and ordering state. getQuery writes the clauses in a fixed
 * order: SELECT columns, FROM tables, WHERE conditions, ORDER BY columns, then an optional
 * semicolon. Placeholders such as "?" are copied as given, and the caller binds their values when
 * it runs the statement.
 */
package com.dalvinor.itennismatcher.main.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Select sql type.
 *
 */
public class SelectQueryGenerator extends QueryGenerator {

    /**
     * Direction codes for addOrdering. getQuery only compares against ASC, so any other stored
     * value is written as DESC.
     */
    public static final int ASC = 0;
    public static final int DESC = 1;
    /**
     * Aliases are keyed by column text, so if the same column is added twice, both occurrences
     * print the last alias stored for it.
     */
    private Map<String, String> columnAlias = new HashMap<>();
    private List<String> orderColumnList = new ArrayList<>();
    /**
     * Only columns added with an explicit direction have an entry here. Columns added without one
     * get no ASC or DESC keyword.
     */
    private Map<String, Integer> orderDirectionMap = new HashMap<>();

    @Override
    public void addElement(String value) {
        columnList.add(value);
    }

    @Override
    public void addElement(String name, String value) {
        // The column goes into the list first and its alias is printed after a space, e.g.
        // addElement("MIN(priority)", "p") gives "MIN(priority) p".
        addElement(name);
        columnAlias.put(name, value);
    }

    @Override
    public void addOrdering(String value) {
        orderColumnList.add(value);
    }

    @Override
    public void addOrdering(String value, int orderDirection) {
        orderColumnList.add(value);
        orderDirectionMap.put(value, orderDirection);
    }

    @Override
    public String getQuery() {
        // The no-argument form always ends the statement with a semicolon.
        return getQuery(true);
    }

    @Override
    public String getQuery(boolean termination) {
        StringBuilder result = new StringBuilder();

        result.append("SELECT ");
        // Process column
        if (columnList.size() > 0) {
            // isFirst puts ", " before every column except the first, e.g. columns a and b give
            // "a, b".
            boolean isFirst = true;
            for (String column : columnList) {
                if (!isFirst) {
                    result.append(", ");
                }
                result.append(column);
                if (columnAlias.containsKey(column)) {
                    result.append(" " + columnAlias.get(column));
                }
                isFirst = false;
            }
        }

        result.append(" FROM ");
        // Process Table
        if (tableNameList.size() > 0) {
            boolean isFirst = true;
            for (String table : tableNameList) {
                if (!isFirst) {
                    result.append(", ");
                }
                result.append(table);
                if (tableAlias.containsKey(table)) {
                    result.append(" " + tableAlias.get(table));
                }
                isFirst = false;
            }
        }

        // Process condition
        if (conditionList.size() > 0) {
            result.append(" WHERE ");
            // Conditions are written in the order they were added, e.g. "a = ?" then "b = ?" with
            // type AND gives " WHERE a = ? AND b = ?".
            for (int i = 0; i < conditionList.size(); i++) {
                if (i != 0) {
                    // AND joins a condition to the previous one, and any other type uses OR. The
                    // type of the first condition is never read.
                    if (conditionTypeList.get(i) == AND) {
                        result.append(" AND ");
                    } else {
                        result.append(" OR ");
                    }
                }
                result.append(conditionList.get(i));
            }
        }

        // Process order
        if (orderColumnList.size() > 0) {
            result.append(" ORDER BY ");
            boolean isFirst = true;
            for (String orderColumn : orderColumnList) {
                if (!isFirst) {
                    result.append(", ");
                }
                result.append(orderColumn);
                // Example: addOrdering("player_name") gives " ORDER BY player_name", and
                // addOrdering("point", DESC) adds " DESC" after that column.
                if (orderDirectionMap.containsKey(orderColumn)) {
                    if (orderDirectionMap.get(orderColumn) == ASC) {
                        result.append(" ASC");
                    } else {
                        result.append(" DESC");
                    }
                }
                isFirst = false;
            }
        }

        // When termination is false, the text ends after the last clause with no semicolon.
        if (termination) {
            result.append(";");
        }

        return result.toString();
    }
}
