/*
 * Builds the option lists for a form that groups module data. On start it fills sourceList with
 * every module in the "moduleCache" cache and attaches a listener to the "schmodulegroupt" edit
 * table. After a record is read or created, or when the "module" component changes, it reads the
 * module from the main record and rebuilds sourceFieldList from that module's main-table columns,
 * then re-renders "group" and "desc". The listener builds a separate option list for each row's
 * "groupBy" cell. It uses the module and table from the event-map setting that the row's mapId
 * points to, and shares loadModuleFieldOption with the outer bean.
 */
package com.zaldator.bean.view.module;

import com.zaldator.bean.view.ModuleAction;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.core.server.CawCache;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.ListLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.meta.search.StParameter;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.core.share.util.SchEventUtil;
import com.zaldator.ui.component.OptionItem;
import com.zaldator.ui.component.form.inputcombo.ComboOption;
import com.zaldator.web.LookupDecorateEvent;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.EditTableModel;
import com.zaldator.web.component.edittable.entity.TableAction;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;

import net.sf.ehcache.Ehcache;

@ManagedBean(name = "schModuleGroup")
@ViewScoped
public class SchModuleGroupBean extends ModuleBean implements Serializable {
  private static final long serialVersionUID = 1L;
  
  /**
   * One option per key in "moduleCache": the label is the module's message resolved by
   * CawGlobal.getMess and the value is the key as a string; filled in initialized.
   */
  private List<OptionItem> sourceList = ListLib.newList();
  /**
   * Columns of the selected module's main table, rebuilt in place by loadModuleFieldOption after
   * read, after create and when "module" changes.
   */
  private List<OptionItem> sourceFieldList = ListLib.newList();

  public List<OptionItem> getSourceList() {
    return this.sourceList;
  }
  
  public void setSourceList(List<OptionItem> sourceList) {
    this.sourceList = sourceList;
  }

  public List<OptionItem> getSourceFieldList() {
    return sourceFieldList;
  }

  public void setSourceFieldList(List<OptionItem> sourceFieldList) {
    this.sourceFieldList = sourceFieldList;
  }

  /**
   * Runs super.initialized() first, then fills the module list and registers the listener that
   * supplies the per-row "groupBy" options.
   */
  @Override
  protected void initialized() {
    super.initialized();
    this.initModuleOptions();
    
    getTableModel("schmodulegroupt").addListener(new MdColumnActionListener());
  }
  
  /**
   * If the cache is absent the method returns before clearing, so the list keeps its current
   * content; otherwise it is refilled in the cache's key iteration order.
   */
  private void initModuleOptions() {
    Ehcache cache = CawCache.getCache("moduleCache");
    if (cache == null) {
      return;
    }
    this.sourceList.clear();
    for(Object key : cache.getKeys()) {
      String name = ConvertLib.toString(key);
      Module module = (Module)CawCache.getObject("moduleCache", name);
      String desc = CawGlobal.getMess(module.getMess());
      ComboOption combo = new ComboOption();
      combo.setLabel(desc);
      combo.setValue(name);
      combo.setType("option");
      sourceList.add(combo);
    }
  }
  
  /**
   * Clears targetList first, so an empty module leaves it empty. Main-table columns are added
   * first, then those of addTable. Each value is the table name, an underscore and the column name
   * (table "order", column "amount" gives "order_amount"). Built-in and system columns, "uuid",
   * "password", "setAncmDate" and any column starting with "alert" are skipped.
   */
  private void loadModuleFieldOption(String module, String addTable, List<OptionItem> targetList) {
    targetList.clear();
    if (StringLib.isEmpty(module)) return;
    
    Module m = CawGlobal.getModule(module);
    String mainTableName = m.getMainTable();
    //添加主表字段
    DdTable dd = CawGlobal.getDDTable(mainTableName);
    Set<String> colKeys = dd.getColumn().keySet();
    for (String columnName : colKeys) {
      DdColumn column = dd.getColumn().get(columnName);
      if (column.isBuildin()) continue;
      if (column.isSys()) continue;
      if (columnName.equals("uuid")) continue;
      if (columnName.equals("password")) continue;
      if (columnName.equals("setAncmDate")) continue;
      if (columnName.startsWith("alert")) continue;
      // The label is a combined message key "#<table mess># #<column mess>#" that getMess resolves
      // into table and column captions.
      String colMess = "#" + dd.getMess() + "# #" + column.getMess() + "#";
      ComboOption combo = new ComboOption();
      combo.setLabel(CawGlobal.getMess(colMess));
      combo.setValue(mainTableName + "_" + columnName);
      combo.setType("option");
      targetList.add(combo);
    }
    
    // A null, empty or main-table addTable adds nothing more, which avoids listing the main
    // table's columns twice.
    if (StringLib.isEmpty(addTable)) return;
    if (StringLib.isEqual(addTable, mainTableName)) return;
    //添加附加表字段
    DdTable addDd = CawGlobal.getDDTable(addTable);
    Set<String> addColKeys = addDd.getColumn().keySet();
    for (String columnName : addColKeys) {
      DdColumn column = addDd.getColumn().get(columnName);
      if (column.isBuildin()) continue;
      if (column.isSys()) continue;
      if (columnName.equals("uuid")) continue;
      if (columnName.equals("password")) continue;
      if (columnName.equals("setAncmDate")) continue;
      if (columnName.startsWith("alert")) continue;
      String colMess = "#" + addDd.getMess() + "# #" + column.getMess() + "#";
      ComboOption combo = new ComboOption();
      combo.setLabel(CawGlobal.getMess(colMess));
      combo.setValue(addTable + "_" + columnName);
      combo.setType("option");
      targetList.add(combo);
    }
  }

  /**
   * The form holds a single main record, read at row 1; passing a null addTable limits the list to
   * main-table columns.
   */
  @Override
  public void afterRead(ModuleAction action) {
    ModuleController mcontroller = (ModuleController)this.controller;
    SqlEntity entity = mcontroller.getEntity();
    SqlTable mainTable = entity.getMainData();
    String module = mainTable.getString(1, "module");
    loadModuleFieldOption(module, null, sourceFieldList);
    // Re-renders the components that show the rebuilt field list.
    WebUtil.update(new String[] { "group", "desc" });
  }

  /**
   * Does the same as afterRead, so a new record starts with field options for its default module.
   */
  @Override
  public void afterCreated(ModuleAction action) {
    ModuleController mcontroller = (ModuleController)this.controller;
    SqlEntity entity = mcontroller.getEntity();
    SqlTable mainTable = entity.getMainData();
    String module = mainTable.getString(1, "module");
    loadModuleFieldOption(module, null, sourceFieldList);
    WebUtil.update(new String[] { "group", "desc" });
  }

  @Override
  public void afterRefresh(ModuleAction action) {}

  @Override
  public void lookupParameter(LookupDecorateEvent event) {
    super.lookupParameter(event);
    StParameter param = (StParameter)event.getSource();
    param.getAppendConds();
    
    event.getLookupAction().getLookupType();
  }

  @Override
  public void lookupData(LookupDecorateEvent event) {
    super.lookupData(event);
  }

  @Override
  public void actionPerformed(ViewActionEvent vae) {}

  @Override
  public void valueChange(ValueChangeEvent vce) {
    // Runs the base handling first. An edit-table event only looks up its row index here, and only
    // the "module" component rebuilds the field list.
    super.valueChange(vce);
    
    UIComponent component = vce.getComponent();
    String id = component.getId();
    if(component instanceof EditTable) {
      EditTable eTable = (EditTable)vce.getComponent();
      String tableName = eTable.getTableName();
      EditTableModel tableModel = getTableModel(tableName);
      tableModel.getRowIndex(eTable.getCellRowid());
    } else if(id.equals("module")) {
      ModuleController mcontroller = (ModuleController)this.controller;
      SqlEntity entity = mcontroller.getEntity();
      SqlTable mainTable = entity.getMainData();
      String module = mainTable.getString(1, "module");
      loadModuleFieldOption(module, null, sourceFieldList);
      WebUtil.update(new String[] { "group", "desc" });
    }
  }

  /**
   * Inner class, so it reads the outer bean's entity and reuses its loadModuleFieldOption.
   */
  class MdColumnActionListener implements TableActionListener, Serializable {
    private static final long serialVersionUID = 8768649845571211993L;

    /**
     * Supplies options only for the "groupBy" column. It needs a loaded entity, a mapId above 0 in
     * that row of "schmodulegroupt" and a mapping setting found for that id. In every other case
     * it returns null: for example, mapId 0 or another column name.
     */
    public List<OptionItem> getComboOption(String tableName, int rowIndex, String columnName) {
      if ("groupBy".equals(columnName)) {
        SqlEntity entity = getEntity();
        if(entity != null) {
          SqlTable groupt = entity.getData("schmodulegroupt");
          long mapId = groupt.getLong(rowIndex, "mapId");
          if(mapId > 0) {
            // A fresh list for each call, so rows with different mapIds do not overwrite each
            // other's options or sourceFieldList.
            List<OptionItem> options = new ArrayList<OptionItem>();
            SqlTable mapSetting = SchEventUtil.getModuleEventMapSetting(mapId);
            if(mapSetting != null) {
              String module = mapSetting.getString(1, "module");
              String table = mapSetting.getString(1, "table");
              // The mapping's table adds its columns after the main table's columns, unless it is
              // empty or the main table itself.
              loadModuleFieldOption(module, table, options);
              return options;
            }
          }
        }
      }
      return null;
    }

    public void afterAction(TableAction action) {
      action.getEditTable();
    }
  }
}
