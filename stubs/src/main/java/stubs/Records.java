package stubs;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.meta.module.Module;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the platform stand-in: module records in the store. A record is its main-table row and
 * the rows of its sub tables whose hId is the record's id. Each save keeps a copy as a version;
 * a deleted record stays readable and is marked deleted.
 */
public class Records {
    private static final Map<String, List<SqlEntity>> VERSIONS = new HashMap<>();
    private static final Set<String> DELETED = new HashSet<>();

    public static synchronized void reset() {
        VERSIONS.clear();
        DELETED.clear();
    }

    /** A new record of the module: one empty main row and empty sub tables. */
    public static SqlEntity create(String moduleName) {
        Module module = Meta.module(moduleName);
        SqlTable main = Store.table(module.getMainTable()).genEmptyTable();
        main.addRow();
        SqlEntity entity = new SqlEntity(moduleName, module.getMainTable(), main);
        for (String table : module.getTable().keySet()) {
            if (!table.equals(module.getMainTable())) {
                entity.getSubDatas().put(table, Store.table(table).genEmptyTable());
            }
        }
        return entity;
    }

    /** The stored record with that id, or null. */
    public static SqlEntity read(String moduleName, long id) {
        synchronized (Store.class) {
            Module module = Meta.module(moduleName);
            SqlTable stored = Store.table(module.getMainTable());
            SqlTable main = Store.select(module.getMainTable(), i -> stored.getLong(i, "id") == id);
            if (id <= 0 || main.size() == 0) {
                return null;
            }
            SqlEntity entity = new SqlEntity(moduleName, module.getMainTable(), main);
            for (String table : module.getTable().keySet()) {
                if (!table.equals(module.getMainTable())) {
                    SqlTable sub = Store.table(table);
                    entity.getSubDatas().put(table, Store.select(table, i -> sub.getLong(i, "hId") == id));
                }
            }
            return entity;
        }
    }

    /**
     * Stores the record: a new one gets an id and its creation stamp, every save a new revision.
     * Sub tables of the module are replaced; other sub data (such as a linked record's "attach"
     * row) updates the stored rows with the same ids.
     */
    public static long save(SqlEntity entity) {
        synchronized (Store.class) {
            Module module = Meta.module(entity.getModuleType());
            SqlTable main = entity.getMainData();
            long uid = Session.getUser() == null ? 0 : Session.getUser().getUid();
            long id = main.getLong(1, "id");
            if (id == 0) {
                id = Store.nextId(module.getMainTable());
                main.setLong(1, "id", id);
                main.setLong(1, "createUid", uid);
                main.setObject(1, "createDate", new Date());
            }
            main.setInteger(1, "iRev", main.getInteger(1, "iRev") + 1);
            main.setLong(1, "lastModifyUid", uid);
            main.setObject(1, "lastModifyDate", new Date());
            final long recordId = id;
            SqlTable stored = Store.table(module.getMainTable());
            Store.delete(module.getMainTable(), i -> stored.getLong(i, "id") == recordId);
            Store.insert(module.getMainTable(), main, 1);
            for (Map.Entry<String, SqlTable> e : entity.getSubDatas().entrySet()) {
                SqlTable sub = e.getValue();
                if (module.getTable().containsKey(e.getKey())) {
                    SqlTable storedSub = Store.table(e.getKey());
                    Store.delete(e.getKey(), i -> storedSub.getLong(i, "hId") == recordId);
                    for (int i : sub) {
                        sub.setLong(i, "hId", recordId);
                        sub.setLong(i, "id", 0);
                        sub.setLong(i, "id", Store.insert(e.getKey(), sub, i));
                    }
                } else {
                    for (int i : sub) {
                        Store.update(e.getKey(), sub, i);
                    }
                }
            }
            VERSIONS.computeIfAbsent(key(entity.getModuleType(), id), k -> new ArrayList<>()).add(copy(read(entity.getModuleType(), id)));
            return id;
        }
    }

    public static synchronized void delete(String moduleName, long id) {
        DELETED.add(key(moduleName, id));
    }

    public static synchronized boolean isDeleted(String moduleName, long id) {
        return DELETED.contains(key(moduleName, id));
    }

    public static synchronized int versionCount(String moduleName, long id) {
        List<SqlEntity> versions = VERSIONS.get(key(moduleName, id));
        return versions == null ? 0 : versions.size();
    }

    /** The record as saved the n-th time (1-based), or null. */
    public static synchronized SqlEntity version(String moduleName, long id, int n) {
        List<SqlEntity> versions = VERSIONS.get(key(moduleName, id));
        return versions == null || n < 1 || n > versions.size() ? null : copy(versions.get(n - 1));
    }

    private static String key(String moduleName, long id) {
        return moduleName + ":" + id;
    }

    private static SqlEntity copy(SqlEntity entity) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(entity);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (SqlEntity) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
