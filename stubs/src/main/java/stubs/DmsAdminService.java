package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.DateLib;
import com.zaldator.core.share.lib.DatePart;
import com.zaldator.core.share.meta.module.Module;

import java.util.Date;
import java.util.Map;

/**
 * Part of the backend stand-in: the document manager's administration services on the stored
 * records: dms/doArchive moves the documents due for archiving, and the DmsEJB files a module's
 * record attachments here.
 */
public class DmsAdminService {

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("dms/doArchive", r -> Backend.json(archive(ConvertLib.toLong(r.param("id")))));
    }

    /**
     * Moves every document due for archiving into its destination folder: a document flagged
     * "archive", or one in a flagged folder (with incChild, in any of its sub-folders too), once
     * its last change is older than the period of its docarchive row (days by default). The
     * destination is the row's dest for method "custom", else the setting's archiveDefaultPath.
     */
    static int archive(long settingId) {
        int setting = Store.rowOf("dmssetting", settingId);
        if (setting == 0) {
            throw new Backend.Failure(404, "errNotFound", "No DMS setting with id " + settingId);
        }
        String defaultPath = Store.table("dmssetting").getString(setting, "archiveDefaultPath");
        SqlTable docs = DmsConnector.docs();
        SqlTable rules = Store.table("docarchive");
        int moved = 0;
        for (int d : docs) {
            if (DmsConnector.isFolder(d)) {
                continue;
            }
            // the document's own archive setting, else that of the nearest flagged folder above it
            // (row 0 when the flagged entry has no docarchive row: the defaults)
            int rule = -1;
            for (int r = d, depth = 0; r > 0; r = Store.rowOf("docmanage", docs.getLong(r, "pid")), depth++) {
                if (docs.getBoolean(r, "archive")) {
                    int a = 0;
                    for (int i : rules) {
                        a = rules.getLong(i, "hId") == docs.getLong(r, "id") ? i : a;
                    }
                    rule = depth <= 1 || rules.getBoolean(a, "incChild") ? a : -1;
                    break;
                }
            }
            if (rule < 0) {
                continue;
            }
            Date changed = ConvertLib.toDate(docs.getString(d, "lastModifyDate").isEmpty()
                    ? docs.getObject(d, "createDate") : docs.getObject(d, "lastModifyDate"));
            String unit = rules.getString(rule, "periodUnit");
            DatePart part = unit.startsWith("year") ? DatePart.Year : unit.startsWith("month") ? DatePart.Month : DatePart.Day;
            int period = rules.getInteger(rule, "period") * (unit.startsWith("week") ? 7 : 1);
            if (changed != null && DateLib.dateAdd(changed, period, part).after(new Date())) {
                continue;
            }
            String dest = "custom".equals(rules.getString(rule, "method")) ? rules.getString(rule, "dest") : defaultPath;
            if (dest.trim().isEmpty()) {
                throw new Backend.Failure(400, "errNoArchivePath", "No archive destination for " + DmsConnector.pathOf(docs.getLong(d, "id")));
            }
            long folder = folder(dest);
            if (docs.getLong(d, "pid") != folder) {
                docs.setLong(d, "pid", folder);
                moved++;
            }
        }
        return moved;
    }

    /** The id of the folder at a path, creating the folders that are missing. */
    static long folder(String path) {
        long id = DmsConnector.ROOT;
        for (String name : path.split("[/\\\\]")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            long found = DmsConnector.idOfPath(DmsConnector.pathOf(id) + name);
            if (found == 0) {
                SqlTable folder = DmsConnector.docs().genEmptyTable();
                int row = folder.addRow();
                folder.setLong(row, "pid", id);
                folder.setString(row, "title", name.trim());
                folder.setString(row, "uuid", "");
                folder.setInteger(row, "iRev", 1);
                folder.setLong(row, "createUid", Session.getUser() == null ? 0 : Session.getUser().getUid());
                folder.setObject(row, "createDate", new Date());
                found = Store.insert("docmanage", folder, row);
            }
            id = found;
        }
        return id;
    }

    /**
     * Files the attachments of a module's records as documents of each record's folder and sets
     * their pid to it. The folder is the module's attachment path (its setting's defaultPath with
     * custom settings, else the DMS attachment root plus the module type) and then the record's ID
     * pattern (idField: field rows give the record's value, text rows their text; "code" by default).
     * An attachment already in its folder is not filed again.
     */
    static void fileAttachments(String moduleType) {
        Module module = Meta.module(moduleType);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleType);
        }
        synchronized (Store.class) {
            SqlTable settings = Store.table("attachsetting");
            int s = 0;
            for (int i : settings) {
                s = settings.getString(i, "moduleType").equals(moduleType) ? i : s;
            }
            String base = settings.getBoolean(s, "customSetting") ? settings.getString(s, "defaultPath")
                    : Store.table("dmssetting").getString(1, "attDefaultPath") + moduleType;
            JSONArray pattern = JSON.parseArray(settings.getString(s, "idField"));
            if (pattern == null || pattern.isEmpty()) {
                pattern = JSON.parseArray("[{\"fieldType\":\"field\",\"fieldContent\":\"code\"}]");
            }
            SqlTable records = Store.table(module.getMainTable());
            SqlTable attach = Store.table("attach");
            SqlTable docs = DmsConnector.docs();
            for (int a : attach) {
                int rec = Store.rowOf(module.getMainTable(), attach.getLong(a, "recId"));
                if (!attach.getString(a, "module").equals(moduleType) || rec == 0) {
                    continue;
                }
                StringBuilder name = new StringBuilder();
                for (int p = 0; p < pattern.size(); p++) {
                    JSONObject part = pattern.getJSONObject(p);
                    name.append("field".equals(part.getString("fieldType")) ? records.getString(rec, part.getString("fieldContent"))
                            : part.getString("fieldContent"));
                }
                long folder = folder(base + "/" + name);
                int f = Store.rowOf("docmanage", folder);
                docs.setString(f, "module", moduleType);
                docs.setLong(f, "recid", records.getLong(rec, "id"));
                boolean filed = false;
                for (int d : docs) {
                    filed |= docs.getLong(d, "pid") == folder && docs.getLong(d, "fileid") == attach.getLong(a, "filedataId");
                }
                if (!filed) {
                    SqlTable doc = docs.genEmptyTable();
                    int row = doc.addRow();
                    String code = attach.getString(a, "code");
                    int dot = code.lastIndexOf('.');
                    doc.setLong(row, "pid", folder);
                    doc.setString(row, "title", dot > 0 ? code.substring(0, dot) : code);
                    doc.setString(row, "extension", dot > 0 ? code.substring(dot + 1) : "");
                    doc.setLong(row, "fileid", attach.getLong(a, "filedataId"));
                    doc.setLong(row, "fileSize", attach.getLong(a, "fileSize"));
                    doc.setString(row, "password", attach.getString(a, "password"));
                    doc.setString(row, "uuid", attach.getString(a, "uuid"));
                    doc.setString(row, "remark", attach.getString(a, "desc"));
                    doc.setString(row, "module", moduleType);
                    doc.setLong(row, "recid", records.getLong(rec, "id"));
                    doc.setInteger(row, "iRev", 1);
                    doc.setLong(row, "createUid", Session.getUser() == null ? 0 : Session.getUser().getUid());
                    doc.setObject(row, "createDate", new Date());
                    Store.insert("docmanage", doc, row);
                }
                attach.setLong(a, "pid", folder);
            }
        }
    }
}
