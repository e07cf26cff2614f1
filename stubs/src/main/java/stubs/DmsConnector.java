package stubs;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;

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
        for (int r = row; docs().getLong(r, "pid") > 0; r = Store.rowOf("docmanage", docs().getLong(r, "pid"))) {
            int parent = Store.rowOf("docmanage", docs().getLong(r, "pid"));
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
                if (docs.getLong(i, "pid") == parent && nameOf(i).equals(name)) {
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
