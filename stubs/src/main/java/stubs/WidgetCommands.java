package stubs;

import com.alibaba.fastjson.JSON;
import com.zaldator.bean.view.ViewController;
import com.zaldator.bean.view.widget.DmsWidgetBean;
import com.zaldator.bean.view.widget.WidgetOptionBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.ui.config.CawWidgetContent;
import com.zaldator.ui.config.WidgetHelper;
import com.zaldator.web.component.edittable.TableData;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DeskWidget;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.widget.DmsWidget;
import com.zaldator.web.widget.DmsWidgetOption;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * Part of the host console, standing in for the platform's desk: it places DMS widgets (their
 * widget helper initialises and prepares each; the widget's grid "DmsWidget_&lt;instance id&gt;_table"
 * is then on the desk page), opens a widget's option dialog and keeps the option it edits when it
 * closes OK, and shows each widget's table of its option's type, kept by the session bean dmsWidget.
 */
public class WidgetCommands {
    private static final Host.View DESK = new Host.View("desk", null, new ViewController(), null, null);
    private static final Map<String, CawWidgetContent> WIDGETS = new LinkedHashMap<>();

    static void register() {
        Console.register("widget", String.join("\n",
                "widget init <id>                      place a DMS widget on the desk",
                "widget option <id>                    open the option dialog of a placed widget",
                "widget table <id> <count>             the table of a placed widget's type, of that size",
                "widget reload <id> <count>            reload that table",
                "widget dms                            the widget's link to the document manager"), WidgetCommands::widget);
    }

    private static void widget(List<String> args, Map<String, String> params) {
        String command = args.get(0);
        DmsWidgetBean bean = (DmsWidgetBean) Host.sessionBean("dmsWidget");
        if (command.equals("init")) {
            CawWidgetContent content = new CawWidgetContent(args.get(1));
            WidgetHelper helper = new DmsWidget();
            Host.request(params, () -> Host.dispatch(DESK, () -> {
                helper.widgetInit(null, content, DESK.form);
                helper.prepareWidget(FacesContext.getCurrentInstance(), content);
            }));
            content.setData("widget", new DeskWidget("dmsWidget", null));
            WIDGETS.put(args.get(1), content);
            Host.component(DESK, "DmsWidget_" + content.getData("id") + "_table");
            Out.print("widget", args.get(1) + " placed, instance " + content.getData("id"));
        } else if (command.equals("option")) {
            DeskWidget widget = (DeskWidget) placed(args.get(1)).getData("widget");
            CawDialog dialog = CawDialog.createDialog("/view/dialog/dmsWidgetOption.faces", "dmsWidgetOption");
            if (widget.getOption() != null) {
                // The dialog edits a copy, as the platform hands a dialog its params serialised.
                Object copy = JSON.parseObject(JSON.toJSONString(widget.getOption()), widget.getOption().getClass());
                dialog.addParam("widget", new DeskWidget(widget.getName(), copy));
            }
            Host.View[] opened = new Host.View[1];
            dialog.setCallback(closed -> {
                if (closed.getCloseStatus() == DialogObject.DialogStatus.OK) {
                    widget.setOption(((WidgetOptionBean) opened[0].bean).getOption());
                    Out.print("widget", args.get(1) + " option " + JSON.toJSONString(widget.getOption()));
                }
            });
            Host.request(params, () -> opened[0] = Host.open("dmsWidgetOption", params, dialog, DESK));
        } else if (command.equals("table") || command.equals("reload")) {
            CawWidgetContent content = placed(args.get(1));
            DmsWidgetOption option = (DmsWidgetOption) ((DeskWidget) content.getData("widget")).getOption();
            // The widget's page passes its option's type; a widget without one passes "".
            String type = option == null || option.getType() == null ? "" : option.getType();
            int count = Integer.parseInt(args.get(2));
            Host.request(params, () -> Host.dispatch(DESK, () -> {
                if (command.equals("reload")) {
                    bean.reloadTable(String.valueOf(content.getData("id")), type, count);
                }
                print(bean.getTable(type, count));
            }));
        } else if (command.equals("dms")) {
            Host.request(params, bean::goToDms);
        } else {
            throw new IllegalArgumentException("unknown widget command " + command + " (type help)");
        }
    }

    private static CawWidgetContent placed(String id) {
        CawWidgetContent content = WIDGETS.get(id);
        if (content == null) {
            throw new IllegalArgumentException("no widget " + id + " on the desk (widget init " + id + ")");
        }
        return content;
    }

    private static void print(TableData data) {
        SqlTable table = data.getTable();
        Out.print("widget", table.size() + " document(s)");
        for (int i : table) {
            String ext = table.getString(i, "extension");
            Out.print("widget", i + " " + table.getString(i, "title") + (ext.isEmpty() ? "" : "." + ext) + " " + table.getString(i, "fileSizeStr")
                    + " " + table.getString(i, "lastModifyDateStr"));
        }
    }
}
