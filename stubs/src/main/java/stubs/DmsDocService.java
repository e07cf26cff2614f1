package stubs;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.lib.ConvertLib;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in: the document entry's services on the stored docmanage records:
 * dms/checkDupName, dms/getAttachTable, the user's favourite and subscription status
 * (dms/getUserDocStatus, dms/setUserDocStatus, kept in table dmsuserdoc), and the read-only check
 * of DmsEJB. A parent id 0 is the root folder.
 */
public class DmsDocService {

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("dms/checkDupName", r -> {
            SqlTable doc = SqlTable.parse(r.param("docmanage"));
            if (doc == null || doc.size() == 0) {
                throw new Backend.Failure(400, "errNoData", "No document to check");
            }
            SqlTable docs = DmsConnector.docs();
            for (int i : docs) {
                long id = docs.getLong(i, "id");
                if (id != doc.getLong(1, "id") && DmsConnector.parentOf(i) == parent(doc.getLong(1, "pid"))
                        && docs.getString(i, "title").equals(doc.getString(1, "title"))
                        && (!doc.isFieldExist("extension") || docs.getString(i, "extension").equals(doc.getString(1, "extension")))
                        && !Records.isDeleted("dms", id)) {
                    return Backend.text(String.format(Meta.mess("dms.errDupName"), DmsConnector.nameOf(i)));
                }
            }
            return Backend.text("");
        });
        handlers.put("dms/getAttachTable", r -> {
            SqlTable attach = Store.table("attach");
            SqlTable found = Store.select("attach",
                    i -> attach.getString(i, "uuid").equals(r.param("uuid")) && attach.getString(i, "module").equals(r.param("module")));
            if (found.size() == 0) {
                throw new Backend.Failure(404, "errNotFound", String.format(Meta.mess("dms.errNoAttach"), r.param("uuid")));
            }
            return Backend.table(found);
        });
        handlers.put("dms/getUserDocStatus", r -> {
            long id = docId(r);
            SqlTable status = new SqlTable();
            for (String column : new String[] {"favourite", "subscribe", "subfolder"}) {
                status.addField(new SqlTableField(column, Long.class));
            }
            int row = status.addRow();
            status.setLong(row, "favourite", flag(id, "favourite") ? 1 : 0);
            status.setLong(row, "subscribe", flag(id, "subscribe") ? 1 : 0);
            SqlTable docs = DmsConnector.docs();
            for (int i : docs) {
                if (DmsConnector.isFolder(i) && docs.getLong(i, "id") != id && DmsConnector.isUnder(i, id) && flag(docs.getLong(i, "id"), "subscribe")) {
                    status.setLong(row, "subfolder", 1);
                }
            }
            return Backend.table(status);
        });
        handlers.put("dms/setUserDocStatus", r -> {
            long id = docId(r);
            String type = r.param("type");
            if (!type.equals("f") && !type.equals("s")) {
                throw new Backend.Failure(400, "errBadParam", "Unknown status type " + type);
            }
            boolean val = Boolean.parseBoolean(r.param("val"));
            setFlag(id, type.equals("f") ? "favourite" : "subscribe", val);
            if (type.equals("s") && val && Boolean.parseBoolean(r.param("overwrite"))) {
                SqlTable docs = DmsConnector.docs();
                for (int i : docs) {
                    if (DmsConnector.isFolder(i) && docs.getLong(i, "id") != id && DmsConnector.isUnder(i, id)) {
                        setFlag(docs.getLong(i, "id"), "subscribe", false);
                    }
                }
            }
            return Backend.json(new JSONObject());
        });
    }

    /**
     * What the current user may do with a document: canWrite and canDel from its own access rows
     * (when udfAccess is on: not on a black list, and on a white list when there is one) and its
     * function rights (AttachUpd, AttachDel: a role of the user when the function has rows);
     * hasDocChange when a change of the document is pending (a docchange row not in status "Y").
     */
    static JSONObject checkReadOnly(String docId) {
        long id = ConvertLib.toLong(docId);
        JSONObject json = new JSONObject();
        synchronized (Store.class) {
            int row = Store.rowOf("docmanage", id);
            boolean own = row > 0 && DmsConnector.docs().getBoolean(row, "udfAccess");
            long uid = Session.getUser().getUid();
            Set<Long> roles = new HashSet<>();
            SqlTable userRoles = Store.table("userrole");
            for (int i : userRoles) {
                if (userRoles.getLong(i, "uid") == uid) {
                    roles.add(userRoles.getLong(i, "roleId"));
                }
            }
            boolean access = row > 0;
            boolean listed = false;
            boolean whiteList = false;
            SqlTable rows = Store.table("docaccess");
            for (int i : rows) {
                if (own && rows.getLong(i, "hId") == id) {
                    boolean match = rows.getLong(i, "userId") == uid || roles.contains(rows.getLong(i, "roleId"));
                    access &= !(match && rows.getBoolean(i, "blacklist"));
                    whiteList |= !rows.getBoolean(i, "blacklist");
                    listed |= match && !rows.getBoolean(i, "blacklist");
                }
            }
            access &= !whiteList || listed;
            json.put("canWrite", access && (!own || hasRight(id, "AttachUpd", roles)));
            json.put("canDel", access && (!own || hasRight(id, "AttachDel", roles)));
            boolean pending = false;
            SqlTable changes = Store.table("docchange");
            for (int i : changes) {
                pending |= changes.getLong(i, "docId") == id && !"Y".equals(changes.getString(i, "status"));
            }
            json.put("hasDocChange", pending);
        }
        return json;
    }

    private static boolean hasRight(long id, String funcCode, Set<Long> roles) {
        boolean any = false;
        SqlTable rights = Store.table("docright");
        for (int i : rights) {
            if (rights.getLong(i, "hId") == id && rights.getString(i, "funcCode").equals(funcCode)) {
                if (roles.contains(rights.getLong(i, "roleId"))) {
                    return true;
                }
                any = true;
            }
        }
        return !any;
    }

    /** The stored document or folder named by the "hash" parameter (an id, or "f" and the id). */
    private static long docId(Backend.Request r) {
        long id = ConvertLib.toLong(r.param("hash").replaceFirst("^f", ""));
        if (id <= 0 || Store.rowOf("docmanage", id) == 0) {
            throw new Backend.Failure(404, "errNotFound", "No folder or document " + r.param("hash"));
        }
        return id;
    }

    private static long parent(long pid) {
        return pid == 0 ? DmsConnector.ROOT : pid;
    }

    /** The current user's dmsuserdoc row of a document, or 0. */
    private static int userDoc(long id) {
        SqlTable rows = Store.table("dmsuserdoc");
        for (int i : rows) {
            if (rows.getLong(i, "docId") == id && rows.getLong(i, "uid") == Session.getUser().getUid()) {
                return i;
            }
        }
        return 0;
    }

    private static boolean flag(long id, String column) {
        int row = userDoc(id);
        return row > 0 && Store.table("dmsuserdoc").getBoolean(row, column);
    }

    private static void setFlag(long id, String column, boolean value) {
        int row = userDoc(id);
        if (row == 0 && value) {
            SqlTable add = Store.table("dmsuserdoc").genEmptyTable();
            int r = add.addRow();
            add.setLong(r, "uid", Session.getUser().getUid());
            add.setLong(r, "docId", id);
            row = Store.rowOf("dmsuserdoc", Store.insert("dmsuserdoc", add, r));
        }
        if (row > 0) {
            Store.table("dmsuserdoc").setBoolean(row, column, value);
        }
    }
}
