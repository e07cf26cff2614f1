package stubs;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.FileLib;
import com.zaldator.core.share.lib.StringLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the backend stand-in: the document manager's file services (dms/upload,
 * dms/getPwdCheck, dms/getQuickFile, dms/downloadAsZip) on the stored docmanage records and file
 * data, and the mail service email/sendMail, whose outbox is the console: each mail sent is
 * printed as [mail].
 */
public class DmsFileService {
    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("dms/upload", r -> {
            long pid = ConvertLib.toLong(r.param("target").replace("f", ""));
            int folder = Store.rowOf("docmanage", pid == 0 ? DmsConnector.ROOT : pid);
            if (folder == 0 || !DmsConnector.isFolder(folder)) {
                throw new Backend.Failure(404, "errNotFound", "No folder " + r.param("target"));
            }
            SqlTable files = SqlTable.parse(r.param("files"));
            SqlTable docs = Store.table("docmanage");
            JSONObject added = new JSONObject(true);
            for (int i : files == null ? new SqlTable() : files) {
                if (files.getLong(i, "filedataId") == 0) {
                    continue; // a row without a file stores nothing
                }
                // a name taken in the folder gets a free one, as the connector's unique names
                String taken = files.getString(i, "code");
                String ext = taken.lastIndexOf('.') >= 0 ? taken.substring(taken.lastIndexOf('.')) : "";
                String name = DmsConnector.unique(docs.getLong(folder, "id"), taken.substring(0, taken.length() - ext.length()), ext);
                SqlTable doc = docs.genEmptyTable();
                int row = doc.addRow();
                doc.setLong(row, "pid", docs.getLong(folder, "id"));
                doc.setString(row, "title", name.substring(0, name.length() - ext.length()));
                doc.setString(row, "extension", ext.isEmpty() ? "" : ext.substring(1));
                doc.setLong(row, "fileid", files.getLong(i, "filedataId"));
                doc.setLong(row, "fileSize", files.getLong(i, "fileSize"));
                doc.setString(row, "uuid", UUID.randomUUID().toString());
                doc.setLong(row, "createUid", files.getLong(i, "createUid"));
                doc.setObject(row, "createDate", files.getValue(i, "createDate"));
                doc.setInteger(row, "iRev", 1);
                added.put("f" + Store.insert("docmanage", doc, row), name);
            }
            return Backend.json(added);
        });
        handlers.put("dms/getPwdCheck", r -> {
            SqlTable entries = new SqlTable();
            for (String field : new String[] {"id", "title", "password", "path"}) {
                entries.addField(new SqlTableField(field, field.equals("id") ? Long.class : String.class));
            }
            SqlTable docs = DmsConnector.docs();
            for (String hash : r.param("id").split(",")) {
                // each item is an entry, and so is each document with a password in a folder item
                List<Integer> rows = new ArrayList<>(Arrays.asList(document(hash, false)));
                for (int doc : DmsConnector.isFolder(rows.get(0)) ? documents(rows.get(0)) : new ArrayList<Integer>()) {
                    if (!docs.getString(doc, "password").isEmpty()) {
                        rows.add(doc);
                    }
                }
                for (int doc : rows) {
                    int row = entries.addRow();
                    entries.setLong(row, "id", docs.getLong(doc, "id"));
                    entries.setString(row, "title", docs.getString(doc, "title"));
                    entries.setString(row, "password", docs.getString(doc, "password"));
                    entries.setString(row, "path", DmsConnector.pathOf(docs.getLong(doc, "pid")));
                }
            }
            return Backend.table(entries);
        });
        handlers.put("dms/getQuickFile", r -> {
            String uuid = r.pathParams.isEmpty() ? "" : r.pathParams.get(0);
            SqlTable links = Store.table("doclink");
            for (int i : links) {
                if (!uuid.isEmpty() && links.getString(i, "uuid").equals(uuid)) {
                    Date due = ConvertLib.toDate(links.getValue(i, "due"));
                    if (due != null && due.before(new Date())) {
                        throw new Backend.Failure(410, "errLinkExpired", "The link expired on " + new SimpleDateFormat("yyyy-MM-dd").format(due));
                    }
                    int doc = document("f" + links.getLong(i, "hId"), true);
                    return Backend.bytes(content(doc), DmsConnector.nameOf(doc), "application/octet-stream");
                }
            }
            throw new Backend.Failure(404, "errNotFound", "No document link " + uuid);
        });
        handlers.put("dms/downloadAsZip", r -> {
            String hash = r.param("hash");
            if (r.param("token").isEmpty() || !r.param("token").equals(FileLib.encodeToken(hash))) {
                throw new Backend.Failure(403, "errToken", "Not Allow Request");
            }
            String[] parts = hash.split("exc", 2);
            Set<String> excluded = new HashSet<>(Arrays.asList(parts.length > 1 ? parts[1].split(",") : new String[0]));
            SqlTable docs = DmsConnector.docs();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Set<String> names = new HashSet<>();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (String item : parts[0].split(",")) {
                    if (item.isEmpty() || excluded.contains(item)) {
                        continue;
                    }
                    // a folder gives its documents at any depth, named by their paths below its parent
                    int row = document(item, false);
                    String base = DmsConnector.pathOf(docs.getLong(row, "pid"));
                    for (int doc : documents(row)) {
                        String name = DmsConnector.pathOf(docs.getLong(doc, "id")).substring(base.length());
                        if (!excluded.contains("f" + docs.getLong(doc, "id")) && names.add(name)) {
                            zip.putNextEntry(new ZipEntry(name));
                            zip.write(content(doc));
                            zip.closeEntry();
                        }
                    }
                }
                if (names.isEmpty()) {
                    throw new Backend.Failure(400, "errNoFile", "No file to download");
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return Backend.bytes(bytes.toByteArray(), "archive.zip", "application/zip");
        });
        handlers.put("email/sendMail", r -> {
            List<String> to = new ArrayList<>();
            for (String address : r.param("to").split(";")) {
                if (!address.trim().isEmpty() && !StringLib.isValidEmailAddress(address.trim())) {
                    throw new Backend.Failure(400, "errMailAddress", "Not a mail address: " + address.trim());
                }
                to.add(address.trim());
            }
            to.remove("");
            if (to.isEmpty() || r.param("subject").isEmpty()) {
                throw new Backend.Failure(400, "errMailEmpty", to.isEmpty() ? "The mail has no recipient" : "The mail has no subject");
            }
            JSONObject mail = new JSONObject(true);
            mail.put("to", to);
            mail.put("subject", r.param("subject"));
            mail.put("content", r.param("content"));
            Out.print("mail", mail.toJSONString());
            return Backend.text("");
        });
    }

    /** The docmanage row of a hash "f&lt;id&gt;"; a missing one (or a folder when a file is asked) fails. */
    private static int document(String hash, boolean file) {
        int row = hash.matches("f\\d+") ? Store.rowOf("docmanage", Long.parseLong(hash.substring(1))) : 0;
        if (row == 0 || file && DmsConnector.isFolder(row)) {
            throw new Backend.Failure(404, "errNotFound", "No document " + hash);
        }
        return row;
    }

    /** A document's row, or the rows of the documents in a folder and its subfolders. */
    private static List<Integer> documents(int row) {
        List<Integer> rows = new ArrayList<>();
        if (!DmsConnector.isFolder(row)) {
            rows.add(row);
            return rows;
        }
        SqlTable docs = DmsConnector.docs();
        for (int i : docs) {
            if (docs.getLong(i, "pid") == docs.getLong(row, "id")) {
                rows.addAll(documents(i));
            }
        }
        return rows;
    }

    /** The stored file of a document. */
    private static byte[] content(int doc) {
        byte[] data = Store.file(DmsConnector.docs().getLong(doc, "fileid"));
        if (data == null) {
            throw new Backend.Failure(404, "errNoFileData", "The file of " + DmsConnector.nameOf(doc) + " is missing");
        }
        return data;
    }
}
