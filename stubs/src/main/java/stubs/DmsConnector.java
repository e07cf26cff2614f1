package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.FileLib;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the document manager's folder services, dms/getPath and the
 * elFinder connector commands, on the stored docmanage records. A folder has fileid 0; the root
 * folder is id 1 with path "/", a folder's path ends with "/", and hash "f&lt;id&gt;" names a
 * record ("f0" is the root).
 */
public class DmsConnector {
    public static final long ROOT = 1;

    static void register(Map<String, Backend.Handler> handlers) {
        handlers.put("dms/getPath", r -> {
            JSONObject json = new JSONObject();
            if (r.query.containsKey("id")) {
                String path = r.param("id").matches("\\d+") ? pathOf(Long.parseLong(r.param("id"))) : null;
                if (path == null) {
                    throw new Backend.Failure(404, "errNotFound", "No folder or document with id " + r.param("id"));
                }
                json.put("path", path);
            } else {
                long id = idOfPath(r.param("path"));
                if (id == 0) {
                    throw new Backend.Failure(404, "errNotFound", "No folder " + r.param("path"));
                }
                json.put("id", id);
            }
            return Backend.json(json);
        });
        for (String cmd : new String[] {"open", "ls", "parents", "tree", "search", "size", "download",
            "uniqueFolderName", "mkdir", "mkfile", "rename", "paste", "duplicate", "rm"}) {
            handlers.put("dms/" + cmd, r -> {
                JSONObject params = JSON.parseObject(r.param("params"));
                JSONObject result = new JSONObject(true);
                try {
                    command(cmd, params == null ? new JSONObject() : params, result);
                } catch (ConnectorError e) {
                    result.clear();
                    result.put("error", e.getMessage());
                }
                JSONObject body = new JSONObject();
                body.put("result", result.toJSONString());
                return Backend.json(body);
            });
        }
    }

    /** An elFinder error code, answered as {"error": code}. */
    static class ConnectorError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ConnectorError(String code) {
            super(code);
        }
    }

    private static void command(String cmd, JSONObject p, JSONObject result) {
        switch (cmd) {
            case "open": {
                int cwd = p.getString("target") == null || p.getString("target").isEmpty() ? row("f0") : folder(p.getString("target"));
                result.put("cwd", info(cwd));
                JSONArray files = children(cwd);
                if ("1".equals(p.getString("tree"))) {
                    files.addAll(parents(cwd));
                }
                result.put("files", files);
                JSONObject options = new JSONObject(true);
                options.put("path", pathOf(docs().getLong(cwd, "id")));
                options.put("separator", "/");
                result.put("options", options);
                if ("1".equals(p.getString("init"))) {
                    result.put("api", "2.1");
                }
                break;
            }
            case "ls": {
                JSONObject list = new JSONObject(true);
                for (Object f : children(folder(p.getString("target")))) {
                    list.put(((JSONObject) f).getString("hash"), ((JSONObject) f).getString("name"));
                }
                result.put("list", list);
                break;
            }
            case "parents":
                result.put("tree", parents(folder(p.getString("target"))));
                break;
            case "tree": {
                JSONArray tree = new JSONArray();
                for (Object f : children(folder(p.getString("target")))) {
                    if ("directory".equals(((JSONObject) f).getString("mime"))) {
                        tree.add(f);
                    }
                }
                result.put("tree", tree);
                break;
            }
            case "search": {
                String q = p.getString("q") == null ? "" : p.getString("q").toLowerCase();
                long under = p.getString("target") == null || p.getString("target").isEmpty() ? ROOT : docs().getLong(folder(p.getString("target")), "id");
                JSONArray files = new JSONArray();
                for (int i : docs()) {
                    if (!q.isEmpty() && nameOf(i).toLowerCase().contains(q) && docs().getLong(i, "id") != under && isUnder(i, under)) {
                        files.add(info(i));
                    }
                }
                result.put("files", files);
                break;
            }
            case "size": {
                long[] counts = new long[3];
                for (int row : rows(p.getString("targets"))) {
                    size(row, counts);
                }
                result.put("size", counts[0]);
                result.put("fileCnt", counts[1]);
                result.put("dirCnt", counts[2]);
                break;
            }
            case "download": {
                List<Integer> rows = rows(p.getString("targets"));
                String ids = String.join(",", hashes(rows));
                result.put("url", rows.size() == 1 && !isFolder(rows.get(0))
                        ? "getFile.faces?id=" + docs().getLong(rows.get(0), "fileid") + "&token="
                            + FileLib.encodeToken(String.valueOf(docs().getLong(rows.get(0), "fileid"))) + "&fileName=" + nameOf(rows.get(0))
                        : "dmsGetFile.faces?id=" + ids + "&token=" + FileLib.encodeToken(ids));
                break;
            }
            case "uniqueFolderName":
                result.put("name", unique(docs().getLong(folder(p.getString("target")), "id"),
                        p.getString("name") == null || p.getString("name").isEmpty() ? "untitled folder" : p.getString("name"), ""));
                break;
            case "mkdir":
            case "mkfile": {
                long parent = docs().getLong(folder(p.getString("target")), "id");
                String name = p.getString("name");
                checkName(parent, name, 0);
                int row = docs().addRow();
                docs().setLong(row, "id", Store.nextId("docmanage"));
                docs().setLong(row, "pid", parent);
                setName(row, name, cmd.equals("mkfile"));
                if (cmd.equals("mkfile")) {
                    docs().setLong(row, "fileid", Store.putFile(name, new byte[0]));
                }
                stamp(row, true);
                result.put("added", array(info(row)));
                break;
            }
            case "rename": {
                int row = row(p.getString("target"));
                checkName(parentOf(row), p.getString("name"), docs().getLong(row, "id"));
                setName(row, p.getString("name"), !isFolder(row));
                stamp(row, false);
                result.put("added", array(info(row)));
                result.put("removed", array(hashOf(row)));
                break;
            }
            case "paste": {
                int dst = folder(p.getString("dst"));
                boolean cut = "1".equals(p.getString("cut"));
                JSONArray added = new JSONArray();
                JSONArray removed = new JSONArray();
                for (int row : rows(p.getString("targets"))) {
                    if (isUnder(dst, docs().getLong(row, "id"))) {
                        throw new ConnectorError("errCopyInItself");
                    }
                    checkName(docs().getLong(dst, "id"), nameOf(row), cut ? docs().getLong(row, "id") : 0);
                    if (cut) {
                        docs().setLong(row, "pid", docs().getLong(dst, "id"));
                        stamp(row, false);
                        removed.add(hashOf(row));
                        added.add(info(row));
                    } else {
                        added.add(info(copy(row, docs().getLong(dst, "id"), nameOf(row))));
                    }
                }
                result.put("added", added);
                result.put("removed", removed);
                break;
            }
            case "duplicate": {
                JSONArray added = new JSONArray();
                for (int row : rows(p.getString("targets"))) {
                    String ext = docs().getString(row, "extension");
                    added.add(info(copy(row, parentOf(row),
                            unique(parentOf(row), docs().getString(row, "title") + " copy", ext.isEmpty() ? "" : "." + ext))));
                }
                result.put("added", added);
                break;
            }
            default: {
                List<Integer> rows = rows(p.getString("targets"));
                List<String> gone = hashes(rows);
                List<Long> ids = new ArrayList<>();
                for (int row : rows) {
                    if (docs().getLong(row, "id") == ROOT) {
                        throw new ConnectorError("errRm");
                    }
                    ids.add(docs().getLong(row, "id"));
                }
                Store.delete("docmanage", i -> ids.stream().anyMatch(id -> isUnder(i, id)));
                result.put("removed", gone);
            }
        }
    }

    /** The row of a hash, or errFileNotFound. */
    private static int row(String hash) {
        String id = hash == null ? "" : hash.replaceFirst("^f", "");
        int row = id.matches("\\d+") ? Store.rowOf("docmanage", Long.parseLong(id) == 0 ? ROOT : Long.parseLong(id)) : 0;
        if (row == 0) {
            throw new ConnectorError("errFileNotFound");
        }
        return row;
    }

    private static int folder(String hash) {
        int row = row(hash);
        if (!isFolder(row)) {
            throw new ConnectorError("errNotFolder");
        }
        return row;
    }

    /** The rows of a comma-separated hash list. */
    private static List<Integer> rows(String hashes) {
        List<Integer> rows = new ArrayList<>();
        for (String hash : ConvertLib.toString(hashes).split(",")) {
            if (!hash.trim().isEmpty()) {
                rows.add(row(hash.trim()));
            }
        }
        if (rows.isEmpty()) {
            throw new ConnectorError("errCmdParams");
        }
        return rows;
    }

    private static String hashOf(int row) {
        return "f" + docs().getLong(row, "id");
    }

    private static List<String> hashes(List<Integer> rows) {
        List<String> hashes = new ArrayList<>();
        rows.forEach(r -> hashes.add(hashOf(r)));
        return hashes;
    }

    private static JSONArray array(Object item) {
        JSONArray array = new JSONArray();
        array.add(item);
        return array;
    }

    /** Whether a row is the record with that id or lies below it. */
    static boolean isUnder(int row, long id) {
        for (int r = row; r > 0; r = Store.rowOf("docmanage", parentOf(r))) {
            if (docs().getLong(r, "id") == id) {
                return true;
            }
        }
        return false;
    }

    /** The connector's description of a folder or document. */
    private static JSONObject info(int row) {
        SqlTable docs = docs();
        long id = docs.getLong(row, "id");
        JSONObject info = new JSONObject(true);
        info.put("name", id == ROOT ? docs.getString(row, "title") : nameOf(row));
        info.put("hash", hashOf(row));
        if (id != ROOT) {
            info.put("phash", "f" + parentOf(row));
        }
        info.put("mime", isFolder(row) ? "directory" : mime(nameOf(row)));
        Date ts = (Date) (docs.getObject(row, "lastModifyDate") != null ? docs.getObject(row, "lastModifyDate") : docs.getObject(row, "createDate"));
        info.put("ts", ts == null ? 0 : ts.getTime() / 1000);
        info.put("size", isFolder(row) ? 0 : docs.getLong(row, "fileSize"));
        info.put("read", 1);
        info.put("write", 1);
        if (isFolder(row)) {
            info.put("dirs", Store.select("docmanage", i -> parentOf(i) == id && docs.getLong(i, "id") != id && isFolder(i)).size() > 0 ? 1 : 0);
        }
        return info;
    }

    private static String mime(String name) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static JSONArray children(int folder) {
        JSONArray files = new JSONArray();
        long id = docs().getLong(folder, "id");
        for (int i : docs()) {
            if (parentOf(i) == id && docs().getLong(i, "id") != id) {
                files.add(info(i));
            }
        }
        return files;
    }

    /** The folder's ancestors and their subfolders, from the root down. */
    private static JSONArray parents(int folder) {
        JSONArray tree = new JSONArray();
        for (int r = folder; r > 0 && docs().getLong(r, "id") != ROOT; ) {
            r = Store.rowOf("docmanage", parentOf(r));
            if (r == 0) {
                break;
            }
            if (!tree.isEmpty()) {
                tree.remove(0); // the folder below stands among this one's subfolders
            }
            JSONArray level = new JSONArray();
            level.add(info(r));
            for (Object f : children(r)) {
                if ("directory".equals(((JSONObject) f).getString("mime"))) {
                    level.add(f);
                }
            }
            tree.addAll(0, level);
        }
        return tree;
    }

    private static void size(int row, long[] counts) {
        if (isFolder(row)) {
            counts[2]++;
            long id = docs().getLong(row, "id");
            for (int i : docs()) {
                if (parentOf(i) == id && docs().getLong(i, "id") != id) {
                    size(i, counts);
                }
            }
        } else {
            counts[0] += docs().getLong(row, "fileSize");
            counts[1]++;
        }
    }

    /** A valid name not used in the folder (by another record than "self"). */
    private static void checkName(long parent, String name, long self) {
        if (!FileLib.isValidName(name, "")) {
            throw new ConnectorError("errInvName");
        }
        for (int i : docs()) {
            if (parentOf(i) == parent && docs().getLong(i, "id") != self && nameOf(i).equals(name)) {
                throw new ConnectorError("errExists");
            }
        }
    }

    /** The base name, or base + " 1", " 2"... so that base + ext is free in the folder. */
    static String unique(long parent, String base, String ext) {
        for (int n = 0;; n++) {
            String name = base + (n == 0 ? "" : " " + n) + ext;
            if (Store.select("docmanage", i -> parentOf(i) == parent && nameOf(i).equals(name)).size() == 0) {
                return name;
            }
        }
    }

    /** A document's name splits into title and extension at the last dot; a folder's does not. */
    private static void setName(int row, String name, boolean file) {
        int dot = file ? name.lastIndexOf('.') : -1;
        docs().setString(row, "title", dot > 0 ? name.substring(0, dot) : name);
        docs().setString(row, "extension", dot > 0 ? name.substring(dot + 1) : "");
    }

    private static void stamp(int row, boolean created) {
        long uid = Session.getUser() == null ? 0 : Session.getUser().getUid();
        if (created) {
            docs().setLong(row, "createUid", uid);
            docs().setObject(row, "createDate", new Date());
        }
        docs().setLong(row, "lastModifyUid", uid);
        docs().setObject(row, "lastModifyDate", new Date());
    }

    /** Copies a document (with its file data) or a folder (with all below it) into a folder. */
    private static int copy(int row, long parent, String name) {
        SqlTable docs = docs();
        int copy = docs.addRow();
        Store.copyRow(docs, row, docs, copy);
        long id = Store.nextId("docmanage");
        docs.setLong(copy, "id", id);
        docs.setLong(copy, "pid", parent);
        docs.setString(copy, "uuid", "");
        setName(copy, name, !isFolder(row));
        if (!isFolder(row)) {
            byte[] data = Store.file(docs.getLong(row, "fileid"));
            docs.setLong(copy, "fileid", Store.putFile(name, data == null ? new byte[0] : data.clone()));
        } else {
            long source = docs.getLong(row, "id");
            for (int i = 1; i < copy; i++) {
                if (parentOf(i) == source && docs.getLong(i, "id") != source) {
                    copy(i, id, nameOf(i));
                }
            }
        }
        stamp(copy, true);
        return copy;
    }

    static SqlTable docs() {
        return Store.table("docmanage");
    }

    /** A document's file name (title and extension) or a folder's title. */
    public static String nameOf(int row) {
        SqlTable docs = docs();
        String ext = docs.getString(row, "extension");
        return docs.getString(row, "title") + (ext.isEmpty() ? "" : "." + ext);
    }

    /** The id of a row's folder; a record stored without one (pid 0) lies in the root. */
    public static long parentOf(int row) {
        long pid = docs().getLong(row, "pid");
        return docs().getLong(row, "id") == ROOT ? 0 : pid == 0 ? ROOT : pid;
    }

    public static boolean isFolder(int row) {
        return docs().getLong(row, "fileid") == 0;
    }

    /** The full path of a folder ("/A/B/") or document ("/A/b.txt"); id 0 is the root; null if none. */
    public static String pathOf(long id) {
        int row = Store.rowOf("docmanage", id == 0 ? ROOT : id);
        if (row == 0) {
            return null;
        }
        StringBuilder path = new StringBuilder(isFolder(row) && docs().getLong(row, "id") != ROOT ? "/" : "");
        String name = docs().getLong(row, "id") == ROOT ? "" : nameOf(row);
        for (int r = row; parentOf(r) > 0; r = Store.rowOf("docmanage", parentOf(r))) {
            int parent = Store.rowOf("docmanage", parentOf(r));
            if (parent == 0 || docs().getLong(parent, "id") == ROOT) {
                break;
            }
            path.insert(0, "/" + nameOf(parent));
        }
        return path.append(path.length() == 0 || path.charAt(path.length() - 1) != '/' ? "/" : "").append(name)
                .append(isFolder(row) && !name.isEmpty() ? "/" : "").toString().replaceAll("/+", "/");
    }

    /** The id of the folder or document at a path; "/" and "" are the root; 0 when there is none. */
    public static long idOfPath(String path) {
        long id = ROOT;
        for (String name : ConvertLib.toString(path).split("[/\\\\]")) {
            if (name.isEmpty()) {
                continue;
            }
            long parent = id;
            id = 0;
            SqlTable docs = docs();
            for (int i : docs) {
                if (parentOf(i) == parent && nameOf(i).equals(name)) {
                    id = docs.getLong(i, "id");
                }
            }
            if (id == 0) {
                return 0;
            }
        }
        return id;
    }
}
