package stubs;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.meta.search.FormatCond;
import com.zaldator.core.share.meta.search.SearchResult;
import com.zaldator.core.share.meta.search.StParameter;

/**
 * Part of the backend stand-in: the search engine. A search reads the table of its look-up (or
 * the main table of a module of that name), keeps the rows that meet every condition and returns
 * the rows from startRow to endRow with the count of all that matched.
 */
public class Search {

    public static SearchResult search(StParameter param) {
        String table = tableOf(param.getStSearch());
        if (table == null) {
            return new SearchResult(new SqlTable(), 0);
        }
        synchronized (Store.class) {
            SqlTable matched = Store.select(table, i -> {
                for (FormatCond cond : param.getAppendConds()) {
                    if (!matches(value(table, i, cond.getLeftField()), cond.getOperator(), cond.getRightField())) {
                        return false;
                    }
                }
                return true;
            });
            SqlTable result = matched.genEmptyTable();
            for (int i : matched) {
                if (i >= param.getStartRow() && i <= param.getEndRow()) {
                    Store.copyRow(matched, i, result, result.addRow());
                }
            }
            return new SearchResult(result, matched.size());
        }
    }

    /**
     * A column of a row, or a path "[table.]column.lookup.path" through the record of that
     * look-up (or module) whose id the column holds, e.g. "schEventAtt.hId.schEvent.desc".
     */
    private static Object value(String table, int row, String path) {
        String[] parts = (path.startsWith(table + ".") ? path.substring(table.length() + 1) : path).split("\\.", 3);
        if (parts.length < 3) {
            return Store.table(table).getValue(row, String.join(".", parts));
        }
        String target = tableOf(parts[1]);
        int targetRow = target == null ? 0 : Store.rowOf(target, Store.table(table).getLong(row, parts[0]));
        return targetRow == 0 ? null : value(target, targetRow, parts[2]);
    }

    private static String tableOf(String stSearch) {
        Meta.Lookup lookup = Meta.lookup(stSearch);
        if (lookup != null) {
            return lookup.table;
        }
        Module module = Meta.module(stSearch);
        return module == null ? null : module.getMainTable();
    }

    /** Compares as numbers when the condition's value is a number, else as text. */
    static boolean matches(Object value, String operator, String expected) {
        String op = operator == null || operator.isEmpty() ? "=" : operator.trim().toLowerCase();
        String text = ConvertLib.toString(value);
        if (op.equals("like")) {
            return text.toLowerCase().contains(expected.replace("%", "").toLowerCase());
        }
        int cmp;
        if (expected != null && expected.matches("-?\\d+(\\.\\d+)?")) {
            cmp = Double.compare(ConvertLib.toDouble(value), Double.parseDouble(expected));
        } else {
            cmp = text.compareTo(expected == null ? "" : expected);
        }
        switch (op) {
            case "!=":
            case "<>":
                return cmp != 0;
            case ">":
                return cmp > 0;
            case ">=":
                return cmp >= 0;
            case "<":
                return cmp < 0;
            case "<=":
                return cmp <= 0;
            default:
                return cmp == 0;
        }
    }
}
