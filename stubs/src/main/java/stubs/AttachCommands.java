package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.decorator.AttachmentDecorator;
import com.zaldator.bean.util.FileUtil;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.lib.CawLib;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.EditTableModel;
import com.zaldator.web.component.edittable.TableData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the host console, standing in for the platform's attachment list of a module record: it
 * keeps a record's attachments (rows of the attach table), adds files to them and shows the list
 * in the view of the decorator bean attachmentExt, which fills the list's columns and judges its
 * cells. Also the command that shows the bean values a view's page shows.
 */
public class AttachCommands {

    static void register() {
        Console.register("attach", String.join("\n",
                "attach <module> <recordId> [add <file>.. [folder=<path>]]   a record's attachment list (add: files",
                "                                      from disk, kept in that DMS folder); then: cell attach <row> goDms",
                "dialog <view> param.k=[{'col':'v'},..]   a dialog param given as rows is a table"), AttachCommands::attach);
        Console.register("values", "values                                the bean values the top view's components show",
                (args, params) -> values());
    }

    private static void attach(List<String> args, Map<String, String> params) {
        String module = args.get(0);
        long recId = ConvertLib.toLong(args.get(1));
        if (Meta.module(module) == null || Records.read(module, recId) == null || Records.isDeleted(module, recId)) {
            throw new IllegalArgumentException("no record " + args.get(1) + " of module " + module);
        }
        if (args.size() > 2 && args.get(2).equals("add")) {
            long pid = params.containsKey("folder") ? DmsConnector.idOfPath(params.get("folder")) : 0;
            if (params.containsKey("folder") && (pid == 0 || !DmsConnector.isFolder(Store.rowOf("docmanage", pid)))) {
                throw new IllegalArgumentException("no folder " + params.get("folder"));
            }
            Map<Path, byte[]> files = new LinkedHashMap<>();
            for (String file : args.subList(3, args.size())) {
                if (!file.contains("=")) {
                    files.put(Paths.get(file), read(Paths.get(file)));
                }
            }
            for (Map.Entry<Path, byte[]> file : files.entrySet()) {
                add(module, recId, file.getKey().getFileName().toString(), file.getValue(), pid);
            }
        }
        SqlTable stored = Store.table("attach");
        SqlTable list = Store.select("attach", i -> stored.getString(i, "module").equals(module) && stored.getLong(i, "recId") == recId);
        list.addField(new SqlTableField("path", String.class));
        list.addField(new SqlTableField("goDms", String.class));
        Map<String, String> request = new LinkedHashMap<>();
        request.put("module", module);
        request.put("recordId", String.valueOf(recId));
        Host.request(request, () -> {
            Host.View view = Host.open("attachmentExt", request, null, null);
            AttachmentDecorator decorator = (AttachmentDecorator) view.bean;
            // the list's grid asks the decorator first; -1 leaves the platform's default
            TableData model = new TableData(list) {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean isCellEditable(String tableName, int rowIndex, String columnName) {
                    int editable = decorator.isCellEditable(getTable(), rowIndex, columnName, true, false);
                    return editable < 0 ? super.isCellEditable(tableName, rowIndex, columnName) : editable == 1;
                }
            };
            ((EditTable) Host.component(view, "attach")).setModel(model);
            Host.dispatch(view, () -> decorator.updateTableFields(list));
            Out.print("attach", module + " " + recId + ": " + list.size() + " attachment(s)");
            for (int i : list) {
                Out.print("attach", i + " " + list.getString(i, "code") + " (" + FileUtil.getFileSizeStr(list.getLong(i, "fileSize"))
                        + ") path=" + list.getString(i, "path") + " goDms "
                        + (model.isCellEditable("attach", i, "goDms") ? "editable" : "read-only"));
            }
        });
    }

    /** Stores file data as an attachment of the record, kept in the DMS folder pid (0: none). */
    private static void add(String module, long recId, String name, byte[] data, long pid) {
        SqlTable row = Store.table("attach").genEmptyTable();
        int r = row.addRow();
        row.setString(r, "module", module);
        row.setLong(r, "recId", recId);
        row.setString(r, "code", name);
        row.setLong(r, "filedataId", Store.putFile(name, data));
        row.setLong(r, "fileSize", data.length);
        row.setLong(r, "pid", pid);
        row.setString(r, "uuid", CawLib.getUqKey());
        Store.insert("attach", row, r);
        Out.print("attach", "added " + name);
    }

    private static byte[] read(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + file);
        }
    }

    /** A table from a JSON array of rows, each column typed by the first value it gets. */
    static SqlTable rows(String json) {
        JSONArray rows = JSON.parseArray(json);
        SqlTable table = new SqlTable();
        for (int i = 0; i < rows.size(); i++) {
            int row = table.addRow();
            for (Map.Entry<String, Object> e : rows.getJSONObject(i).entrySet()) {
                table.addField(new SqlTableField(e.getKey(), e.getValue() == null ? Object.class : e.getValue().getClass()));
                table.setValue(row, e.getKey(), e.getValue());
            }
        }
        return table;
    }

    /** Each component of the top view that shows a bean property (a grid: its model's table), as JSON. */
    private static void values() {
        Host.View view = Host.top();
        if (view == null || view.bean == null) {
            throw new IllegalStateException("no view is open");
        }
        JSONObject defs = Meta.view(view.name);
        for (String id : defs.keySet()) {
            String property = defs.getJSONObject(id).getString(defs.getJSONObject(id).containsKey("value") ? "value" : "model");
            if (property != null) {
                Object value = Host.getProperty(view.bean, property);
                Out.print("value", id + " = " + JSON.toJSONString(value instanceof EditTableModel ? ((EditTableModel) value).getTable() : value));
            }
        }
    }
}
