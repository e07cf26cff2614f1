package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.bean.view.module.DialogModuleBaseBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.EncryptLib;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.ViewListener;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.docmanager.DocManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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
            "login <user>                          log in as a stored user (admin is logged in at start)",
            "open <view> [k=v..]                   open a view as the frame (a module view: id=N reads record N)",
            "dialog <view> [k=v..] [param.k=v..]   open a view as a dialog over the top view (param.k: a dialog param)",
            "action <cmd> [k=v..]                  a button or menu command of the top view",
            "change <id> <value> [old=..]          a component's value changes (the bound field is set first)",
            "set <table>.<column>[.<row>] <value>  set a field of the current record",
            "save | refresh | read <id>            record actions of the module view",
            "close <OK|YES|NO|CANCEL> [json]       answer the platform dialog or question on top",
            "dm <cmd> [k=v..]                      a document-manager command of the top view, polled to its result",
            "show                                  the open views, variables and current record",
            "quit");

    private static final Map<String, BiConsumer<List<String>, Map<String, String>>> COMMANDS = new LinkedHashMap<>();
    private static final StringBuilder MORE_HELP = new StringBuilder();

    static {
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

    /** Runs one command line; a failure is printed, not thrown. */
    public static void execute(String line) {
        List<String> words = split(line);
        if (words.isEmpty() || words.get(0).startsWith("#")) {
            return;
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
                Out.print("login", Session.login(args.get(0)) ? args.get(0) : "no user " + args.get(0));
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
     * main-table column of that name, else the view variable of that name), then fires the change.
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

    /** Opens a view as a dialog over the top view, as its page would. */
    private static void dialog(String name, Map<String, String> params) {
        CawDialog dialog = CawDialog.createDialog("/view/dialog/" + name + ".faces", name);
        Map<String, String> request = new LinkedHashMap<>();
        params.forEach((k, v) -> {
            if (k.startsWith("param.")) {
                dialog.addParam(k.substring("param.".length()), v);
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
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            int pollMark = Out.mark();
            Host.request(poll, () -> Host.dispatch(view, () -> Host.decode(view, dm)));
            if (Out.since(pollMark).stream().anyMatch(l -> l.startsWith("[response]"))) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        Out.print("error", "no result for " + cmd + " after 10 s");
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
