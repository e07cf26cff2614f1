package stubs;

import com.alibaba.fastjson.JSON;
import com.zaldator.bean.decorator.AttachmentDecorator;
import com.zaldator.bean.util.FileUtil;
import com.zaldator.bean.decorator.ToolbarStatusDecorator;
import com.zaldator.bean.decorator.VersionCompareDecorator;
import com.zaldator.bean.dto.ToolbarStatus;
import com.zaldator.core.share.meta.search.StLookupLib;
import com.zaldator.core.share.meta.search.StParameter;
import com.zaldator.ui.component.file.FileInput;
import com.zaldator.ui.config.FileInfo;
import com.zaldator.ui.event.FileUploadEvent;
import com.zaldator.web.FieldLocator;
import com.zaldator.web.LookupDecorateEvent;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.entity.TableAction;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.bean.view.module.DialogModuleBaseBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.EncryptLib;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.ViewListener;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.docmanager.DocManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;

/**
 * The host console: the one example that does the platform's part. It reads commands from
 * standard input, passes each as a user's event to the open view's bean and prints every effect.
 * Type "help" for the commands.
 */
public class Console {
    private static final String HELP = String.join("\n",
            "login <user>                          log in as a stored user, in a new session (admin is logged in at start)",
            "open <view> [k=v..]                   open a view as the frame (a module view: id=N reads record N)",
            "dialog <view> [k=v..] [param.k=v..]   open a view as a dialog over the top view (param.k: a dialog param)",
            "action <cmd> [k=v..]                  a button or menu command of the top view",
            "change <id> <value> [old=..]          a component's value changes (the bound field is set first)",
            "set <table>.<column>[.<row>] <value>  set a field of the current record",
            "save | refresh | read <id>            record actions of the module view",
            "delete | draft                        delete the record, or save it as a draft",
            "toolbar                               the module toolbar's items and whether each is disabled",
            "compare <version>                     compare the record with its n-th saved version",
            "cell <grid> <row> <cmd>               a cell button of a grid row",
            "grid <grid> addRow|addBeforeRow|delRow [row]   a row action of a grid",
            "grid <grid> editable|options <row> <column>    whether a cell is editable / a combo cell's options",
            "upload <component> <file>..           upload files from disk to an upload component",
            "lookup <component> <lookupType>       run a component's look-up and list what it finds",
            "close <OK|YES|NO|CANCEL> [json]       answer the platform dialog or question on top (close OK <password> answers a password check)",
            "dm <cmd> [k=v..]                      a document-manager command of the top view, polled to its result",
            "show                                  the open views, variables and current record",
            "quit");

    private static final Map<String, BiConsumer<List<String>, Map<String, String>>> COMMANDS = new LinkedHashMap<>();
    private static final StringBuilder MORE_HELP = new StringBuilder();

    static {
        OptionCommands.register();
        AttachCommands.register();
        WidgetCommands.register();
        DmsFileCommands.register();
        DmsAdminCommands.register();
        CalendarCommands.register();
    }

    /** Adds a command: its words and k=v parameters go to the handler. */
    static void register(String name, String help, BiConsumer<List<String>, Map<String, String>> handler) {
        COMMANDS.put(name, handler);
        MORE_HELP.append('\n').append(help);
    }

    public static void main(String[] args) throws IOException {
        Session.login("admin");
        boolean typed = System.console() != null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("Host console: type help for the commands; logged in as admin.");
        while (true) {
            if (typed) {
                System.out.print("> ");
                System.out.flush();
            }
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                break;
            }
            if (!typed && !line.trim().isEmpty()) {
                System.out.println("> " + line);
            }
            execute(line);
        }
        System.exit(0);
    }

    /** Runs one command line (close takes the rest of its line as is); a failure is printed, not thrown. */
    public static void execute(String line) {
        List<String> words = split(line);
        if (words.isEmpty() || words.get(0).startsWith("#")) {
            return;
        }
        if (words.get(0).equals("close") && words.size() > 2) {
            words = new ArrayList<>(words.subList(0, 2));
            words.add(line.trim().replaceFirst("^close\\s+\\S+\\s+", ""));
        }
        try {
            run(words.get(0), words.subList(1, words.size()));
        } catch (RuntimeException e) {
            Out.print("error", e.toString());
        }
    }

    private static void run(String command, List<String> args) {
        Map<String, String> params = params(args);
        switch (command) {
            case "help":
                System.out.println(HELP + MORE_HELP);
                break;
            case "login":
                boolean in = Session.login(args.get(0));
                if (in) {
                    Host.newSession();
                }
                Out.print("login", in ? args.get(0) : "no user " + args.get(0));
                break;
            case "open":
                Host.request(params, () -> Host.open(args.get(0), params, null, null));
                break;
            case "dialog":
                dialog(args.get(0), params);
                break;
            case "action":
                onTop(params, view -> ((ViewListener) view.bean).actionPerformed(
                        new ViewActionEvent(view.bean, Host.component(view, args.get(0)), args.get(0))));
                break;
            case "change":
                onTop(params, view -> change(view, args.get(0), args.get(1), params));
                break;
            case "set":
                onTop(params, view -> set(view, args.get(0), args.get(1)));
                break;
            case "save":
                onTop(params, view -> moduleController(view).save());
                break;
            case "refresh":
                onTop(params, view -> moduleController(view).refresh());
                break;
            case "read":
                onTop(params, view -> moduleController(view).read(ConvertLib.toLong(args.get(0))));
                break;
            case "cell":
                onTop(params, view -> cell(view, args.get(0), Integer.parseInt(args.get(1)), args.get(2)));
                break;
            case "grid":
                onTop(params, view -> grid(view, args));
                break;
            case "upload":
                onTop(params, view -> upload(view, args.get(0), args.subList(1, args.size())));
                break;
            case "toolbar":
                onTop(params, Console::toolbar);
                break;
            case "compare":
                onTop(params, view -> compare(view, Integer.parseInt(args.get(0))));
                break;
            case "delete":
                onTop(params, view -> moduleController(view).delete());
                break;
            case "draft":
                onTop(params, view -> moduleController(view).saveDraft());
                break;
            case "lookup":
                onTop(params, view -> lookup(view, args.get(0), args.get(1)));
                break;
            case "close":
                close(args);
                break;
            case "dm":
                docManager(args.get(0), params);
                break;
            case "show":
                show();
                break;
            default:
                BiConsumer<List<String>, Map<String, String>> more = COMMANDS.get(command);
                if (more == null) {
                    Out.print("error", "unknown command " + command + " (type help)");
                } else {
                    more.accept(args, params);
                }
        }
    }

    /** Runs a call on the top view's bean within a request. */
    static void onTop(Map<String, String> params, java.util.function.Consumer<Host.View> call) {
        Host.View view = Host.top();
        if (view == null || view.bean == null) {
            throw new IllegalStateException(view == null ? "no view is open" : "answer " + view.name + " with close first");
        }
        Host.request(params, () -> Host.dispatch(view, () -> call.accept(view)));
    }

    private static ModuleController moduleController(Host.View view) {
        if (!(view.controller instanceof ModuleController)) {
            throw new IllegalStateException(view.name + " is not a module view");
        }
        return (ModuleController) view.controller;
    }

    /** The record of the view: a module view's, or that of a module shown in a dialog. */
    private static SqlEntity entity(Host.View view) {
        return view.bean instanceof ModuleBean ? ((ModuleBean) view.bean).getEntity()
                : view.bean instanceof DialogModuleBaseBean ? ((DialogModuleBaseBean) view.bean).getEntity() : null;
    }

    /**
     * Sets the field a component is bound to (a column of the record, by "table_column" or a
     * main-table column of that name; else the bean property its view data names as "value", a
     * list of look-up entries when it names a "lookup"; else the view variable of that name), then
     * fires the change.
     */
    private static void change(Host.View view, String id, String text, Map<String, String> params) {
        UIComponent component = Host.component(view, id);
        Object value = text;
        Object old = params.get("old");
        SqlEntity entity = entity(view);
        SqlTable table = null;
        String column = null;
        if (entity != null) {
            int cut = id.indexOf('_');
            if (cut > 0 && entity.getData(id.substring(0, cut)) != null
                    && entity.getData(id.substring(0, cut)).isFieldExist(id.substring(cut + 1))) {
                table = entity.getData(id.substring(0, cut));
                column = id.substring(cut + 1);
            } else if (entity.getMainData().isFieldExist(id)) {
                table = entity.getMainData();
                column = id;
            }
        }
        if (table != null) {
            if (old == null) {
                old = table.getValue(1, column);
            }
            table.setValue(1, column, text);
            value = table.getValue(1, column);
        } else if (Meta.view(view.name).getJSONObject(id) != null && Meta.view(view.name).getJSONObject(id).containsKey("value")) {
            JSONObject def = Meta.view(view.name).getJSONObject(id);
            if (old == null) {
                old = Host.getProperty(view.bean, def.getString("value"));
            }
            Host.setProperty(view.bean, def.getString("value"), text, def.getString("lookup"));
            value = Host.getProperty(view.bean, def.getString("value"));
        } else if (view.controller.getVariables().containsKey(id)) {
            if (old == null) {
                old = view.controller.getVariable(id);
            }
            view.controller.setVariable(id, text);
        }
        if (component instanceof UIInput) {
            ((UIInput) component).setValue(value);
        }
        ((ViewListener) view.bean).valueChange(new ValueChangeEvent(component, old, value));
    }

    private static void set(Host.View view, String path, String value) {
        String[] parts = path.split("\\.");
        SqlEntity entity = entity(view);
        SqlTable table = entity == null ? null : entity.getData(parts[0]);
        if (table == null) {
            throw new IllegalArgumentException("no table " + parts[0] + " in the current record");
        }
        int row = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
        while (table.size() < row) {
            table.addRow();
        }
        table.setValue(row, parts[1], value);
        Out.print("set", path + " = " + ConvertLib.toString(table.getValue(row, parts[1])));
    }

    static EditTable grid(Host.View view, String id) {
        UIComponent component = Host.component(view, id);
        if (!(component instanceof EditTable)) {
            throw new IllegalArgumentException(id + " is not a grid of " + view.name);
        }
        Host.bind(view, component);
        return (EditTable) component;
    }

    /** A cell button: the grid's row and command are set, then the bean gets the action. */
    private static void cell(Host.View view, String id, int row, String command) {
        EditTable table = grid(view, id);
        table.setCellRow(row);
        table.setActionCommand(command);
        ViewActionEvent event = new ViewActionEvent(table, table, command);
        if (view.bean instanceof AttachmentDecorator && view.name.equals("attachmentExt")) {
            if (!table.getModel().isCellEditable(table.getTableName(), row, command)) {
                throw new IllegalStateException(command + " of row " + row + " is read-only");
            }
            ((AttachmentDecorator) view.bean).actionPerformed(table.getModel().getTable(), event);
        } else {
            ((ViewListener) view.bean).actionPerformed(event);
        }
    }

    private static void grid(Host.View view, List<String> args) {
        EditTable table = grid(view, args.get(0));
        String action = args.get(1);
        int row = args.size() > 2 ? Integer.parseInt(args.get(2)) : 0;
        table.setCellRow(row);
        if (action.equals("editable") || action.equals("options")) {
            table.setCellColumnName(args.get(3));
            Out.print("grid", action.equals("editable")
                    ? args.get(3) + "." + row + " editable=" + table.getModel().isCellEditable(table.getTableName(), row, args.get(3))
                    : args.get(3) + "." + row + " options=" + table.getModel().getComboOption(table.getTableName(), row, args.get(3)));
            return;
        }
        boolean done = table.getModel().triggerTableEvent(table, TableAction.ActionType.valueOf(action));
        Out.print("grid", table.getTableName() + " " + action + (done ? " done, rows=" + table.getModel().getTable().size() : " refused"));
    }

    /**
     * Stores files from disk as uploaded file data; a file input's value becomes the (last) file,
     * any other upload component hands them to its bean's listener, named in the view's data.
     */
    private static void upload(Host.View view, String id, List<String> files) {
        List<FileInfo> infos = new ArrayList<>();
        for (String file : files) {
            try {
                Path path = Paths.get(file);
                infos.add(Store.fileInfo(Store.putFile(path.getFileName().toString(), Files.readAllBytes(path))));
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read " + file + ": " + e.getMessage());
            }
        }
        UIComponent component = Host.component(view, id);
        if (component instanceof FileInput) {
            Object old = ((FileInput) component).getValue();
            ((FileInput) component).setValue(infos.get(infos.size() - 1).getKey());
            ((ViewListener) view.bean).valueChange(new ValueChangeEvent(component, old, infos.get(infos.size() - 1).getKey()));
        } else {
            String listener = Meta.view(view.name).getJSONObject(id).getString("listener");
            try {
                view.bean.getClass().getMethod(listener, FileUploadEvent.class).invoke(view.bean,
                        new FileUploadEvent(infos.toArray(new FileInfo[0])));
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The toolbar's items, each as the bean decorates it. */
    private static void toolbar(Host.View view) {
        StringBuilder items = new StringBuilder();
        for (ToolbarStatus.ActionItem item : ToolbarStatus.ActionItem.values()) {
            ToolbarStatus.ActionStatus status = new ToolbarStatus.ActionStatus(item.name());
            if (view.bean instanceof ToolbarStatusDecorator) {
                ((ToolbarStatusDecorator) view.bean).updateToolbar(status);
            }
            items.append(items.length() == 0 ? "" : ", ").append(item.name()).append(status.isDisable() ? " disabled" : " enabled");
        }
        Out.print("toolbar", items.toString());
    }

    /** The bean's differences between the current record and one of its saved versions. */
    private static void compare(Host.View view, int version) {
        SqlEntity current = entity(view);
        SqlEntity old = Records.version(current.getModuleType(), current.getMainData().getLong(1, "id"), version);
        if (old == null) {
            throw new IllegalArgumentException("no version " + version);
        }
        if (!(view.bean instanceof VersionCompareDecorator)) {
            throw new IllegalStateException(view.name + " does not compare versions");
        }
        List<FieldLocator> locators = ((VersionCompareDecorator) view.bean).versionCompare(current, old);
        Out.print("compare", locators == null || locators.isEmpty() ? "no field marked" : locators.toString());
    }

    /** A look-up of a component: the bean adds its conditions, then the search runs. */
    private static void lookup(Host.View view, String id, String lookupType) {
        StParameter param = StLookupLib.getParam(lookupType, 0, null, null, true, true);
        LookupDecorateEvent event = new LookupDecorateEvent(id, param, lookupType);
        ((ModuleBean) view.bean).lookupParameter(event);
        SqlTable found = StLookupLib.getStResult(param).getResultTable();
        ((ModuleBean) view.bean).lookupData(event);
        Meta.Lookup def = Meta.lookup(lookupType);
        StringBuilder text = new StringBuilder();
        for (int i : found) {
            text.append(text.length() == 0 ? "" : ", ").append(found.getLong(i, "id")).append(":")
                    .append(found.getString(i, def == null ? "code" : def.desc));
        }
        Out.print("lookup", id + " " + param.getAppendConds() + " -> " + text);
    }

    /** Opens a view as a dialog over the top view, as its page would. */
    private static void dialog(String name, Map<String, String> params) {
        CawDialog dialog = CawDialog.createDialog("/view/dialog/" + name + ".faces", name);
        Map<String, String> request = new LinkedHashMap<>();
        params.forEach((k, v) -> {
            if (k.startsWith("param.")) {
                dialog.addParam(k.substring("param.".length()), v.startsWith("[{") ? AttachCommands.rows(v) : v);
            } else {
                request.put(k, v);
                dialog.addRequestParam(k, v);
            }
        });
        Host.request(request, () -> Host.open(name, request, dialog, Host.top()));
    }

    /** Answers the platform dialog or question on top; a project dialog is closed as cancelled. */
    private static void close(List<String> args) {
        Host.View view = Host.top();
        if (view == null || view.dialog == null) {
            throw new IllegalStateException("no dialog is open");
        }
        DialogObject.DialogStatus status = DialogObject.DialogStatus.valueOf(args.get(0).toUpperCase());
        String text = args.size() > 1 ? String.join(" ", args.subList(1, args.size())) : null;
        Object result = text == null ? null : text.trim().startsWith("{") ? JSON.parseObject(text) : text;
        if (view.name.contains("attachChangePwd") && result instanceof JSONObject) {
            JSONObject json = (JSONObject) result;
            json.put("newPwd", EncryptLib.encodeAttachPwd(json.getString("newPwd")));
        }
        if (view.name.contains("attachCheckPwd") && status == DialogObject.DialogStatus.OK) {
            // the platform's password check: the file downloads when the typed password matches
            // the stored one; otherwise the dialog shows an error and stays open
            Map<String, Object> asked = view.dialog.getRequestParams();
            if (!String.valueOf(view.dialog.getParams().get("password")).equals(EncryptLib.encodeAttachPwd(String.valueOf(text)))) {
                Out.print("message", "ERROR " + CawGlobal.getMess("pwd.error"));
                return;
            }
            Host.request(new LinkedHashMap<>(), () -> FileUtil.downloadFile(ConvertLib.toLong(asked.get("filedataId")), String.valueOf(asked.get("title"))));
        }
        Host.request(new LinkedHashMap<>(), () -> Host.closeDialog(
                (com.zaldator.bean.view.DialogController) view.controller, status, result));
    }

    /**
     * Sends a document-manager request to the top view's DocManager and polls the long request it
     * starts until its result is there (at most ten seconds).
     */
    private static void docManager(String cmd, Map<String, String> params) {
        Host.View view = Host.top();
        UIComponent dm = view == null ? null : view.components.values().stream()
                .filter(c -> c instanceof DocManager).findFirst().orElse(null);
        if (dm == null) {
            throw new IllegalStateException("the top view has no document manager");
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("cmd", cmd);
        request.putAll(params);
        int mark = Out.mark();
        Host.request(request, () -> Host.dispatch(view, () -> Host.decode(view, dm)));
        List<String> lines = Out.since(mark);
        String key = null;
        for (String line : lines) {
            if (line.startsWith("[response] {\"lrKey\"")) {
                key = JSON.parseObject(line.substring("[response] ".length())).getString("lrKey");
            }
        }
        if (key == null || cmd.equals("longRequestComplete")) {
            return;
        }
        Map<String, String> poll = new LinkedHashMap<>();
        poll.put("cmd", "longRequestComplete");
        poll.put("lrKey", key);
        poll(cmd, () -> Host.request(poll, () -> Host.dispatch(view, () -> Host.decode(view, dm))));
    }

    /** Repeats a polling request until it gets a response (at most ten seconds). */
    static void poll(String what, Runnable request) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            int mark = Out.mark();
            request.run();
            if (Out.since(mark).stream().anyMatch(l -> l.startsWith("[response]"))) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        Out.print("error", "no result for " + what + " after 10 s");
    }

    private static void show() {
        Host.View frame = Host.top();
        if (frame == null) {
            Out.print("show", "no view is open");
            return;
        }
        Out.print("show", "top view " + frame.name + (frame.dialog == null ? "" : " (dialog " + frame.dialog.getDialogName() + ")"));
        Out.print("show", "variables " + frame.controller.getVariables());
        SqlEntity entity = frame.bean == null ? null : entity(frame);
        if (entity != null) {
            Out.print("show", entity.getMainTableName() + " " + JSON.toJSONString(entity.getMainData()));
            entity.getSubDatas().forEach((name, table) -> Out.print("show", name + " " + JSON.toJSONString(table)));
        }
    }

    /** The k=v words as request parameters, in order. */
    static Map<String, String> params(List<String> args) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                params.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        return params;
    }

    /** Splits a line into words; double quotes keep spaces, a backslash escapes the next character. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                word.append(line.charAt(++i));
                any = true;
            } else if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) {
                    words.add(word.toString());
                }
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(word.toString());
        }
        return words;
    }
}
