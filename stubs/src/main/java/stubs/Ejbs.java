package stubs;

import com.zaldator.core.share.dto.FieldRight;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.localinterface.modules.FormatLocal;
import com.zaldator.core.share.localinterface.modules.SearchLocal;
import com.zaldator.core.share.meta.search.SearchResult;
import com.zaldator.core.share.meta.search.StParameter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in: the EJBs that JNDILocator hands out by name.
 */
public class Ejbs {

    /** The search EJB, over the stored records. */
    public static class SearchEJB implements SearchLocal {
        @Override
        public SearchResult searchData(StParameter param) {
            return Search.search(param);
        }
    }

    /** The field-rights EJB: the stored fieldright rows of the current user for those tables. */
    public static class FormatEJB implements FormatLocal {
        @Override
        public Map<String, Map<String, FieldRight>> getFieldRightMap(long beId, Set<String> tables) {
            Map<String, Map<String, FieldRight>> rights = new HashMap<>();
            SqlTable rows = Store.table("fieldright");
            for (int i : rows) {
                if (tables.contains(rows.getString(i, "tableName")) && rows.getLong(i, "uid") == Session.getUser().getUid()) {
                    rights.computeIfAbsent(rows.getString(i, "tableName"), t -> new HashMap<>())
                            .put(rows.getString(i, "fieldName"), new FieldRight(rows.getBoolean(i, "hidden")));
                }
            }
            return rights;
        }
    }

    private static final Map<String, Object> EJBS = new HashMap<>();

    static {
        EJBS.put("mac_dms/DmsEJB", new DmsEJB());
        EJBS.put("SearchEJB", new SearchEJB());
        EJBS.put("FormatEJB", new FormatEJB());
    }

    public static Object lookup(String name) {
        return EJBS.get(name);
    }
}
