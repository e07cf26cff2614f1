package stubs;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.meta.search.StLookupLib;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewListener;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.TableData;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the host console: the commands of a multi-select, of a grid cell's edit and of a grid's
 * version-compare marks.
 */
public class DmsAdminCommands {

    static void register() {
        Console.register("pick", "pick <id> <a;b..> [lookup=<type>]     a multi-select's choice (as look-up entries with lookup=,"
                + " an id it lacks dropped); the view variable of that id takes it", (args, params) -> Console.onTop(params, view -> {
                    List<Object> entries = new ArrayList<>();
                    List<String> values = new ArrayList<>();
                    for (String v : args.get(1).split(";")) {
                        Object entry = v.trim().isEmpty() ? null : StLookupLib.getDto(params.get("lookup"), ConvertLib.toLong(v.trim()));
                        if (!v.trim().isEmpty()) {
                            values.add(v.trim());
                        }
                        if (entry != null) {
                            entries.add(entry);
                        }
                    }
                    Object value = params.containsKey("lookup") ? entries : values.toArray(new String[0]);
                    Object old = view.controller.getVariable(args.get(0));
                    if (view.controller.getVariables().containsKey(args.get(0))) {
                        view.controller.setVariable(args.get(0), value);
                    }
                    ((ViewListener) view.bean).valueChange(new ValueChangeEvent(Host.component(view, args.get(0)), old, value));
                }));
        Console.register("edit", "edit <grid> <row> <column> <value>    a grid cell's value changes, unless the cell is read-only",
                (args, params) -> Console.onTop(params, view -> {
                    EditTable grid = Console.grid(view, args.get(0));
                    int row = Integer.parseInt(args.get(1));
                    String column = args.get(2);
                    SqlTable data = grid.getModel().getTable();
                    if (row < 1 || row > data.size() || !grid.getModel().isCellEditable(grid.getTableName(), row, column)) {
                        Out.print("grid", column + "." + row + " is not editable");
                        return;
                    }
                    grid.setCellRow(row);
                    grid.setCellColumnName(column);
                    Object old = data.getValue(row, column);
                    data.setValue(row, column, args.get(3));
                    ((ViewListener) view.bean).valueChange(new ValueChangeEvent(grid, old, data.getValue(row, column)));
                }));
        Console.register("marks", "marks <grid>                          a grid's version-compare marks and the removed rows it shows",
                (args, params) -> Console.onTop(params, view -> {
                    TableData model = (TableData) Console.grid(view, args.get(0)).getModel();
                    model.getFieldCompareData().values().forEach(fl -> Out.print("marks", fl.toString()));
                    if (model.getCompareTable() != null && model.getCompareTable().size() > 0) {
                        Out.print("marks", "removed rows " + model.getCompareTable().toJSONString());
                    }
                    if (!model.isWithCompareData()) {
                        Out.print("marks", "none");
                    }
                }));
    }
}
