/*
 * Backs a form that defines a data source for a module: a module, an optional additional table,
 * and mapping formulas. On start it indexes the cached searches that support UDF lookup, by access
 * module or by source table, and lists every cached module. After read, after create and on
 * changes to "module" or "addTable", deployDataBinded reads row 1 of the main record. It then
 * rebuilds the module's table options and, together, the field options, the formula variables and
 * their sample test values. Commands starting with "schMap_" open a formula editor whose result is
 * written back into the matching "...Map" field. "langChanged" rebuilds the option labels.
 */
package com.zaldator.bean.view.module;

import com.zaldator.bean.util.FormulaUtil;
import com.zaldator.bean.view.ModuleAction;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.core.server.CawCache;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.ListLib;
import com.zaldator.core.share.lib.MathLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.meta.pattern.CawPattern;
import com.zaldator.core.share.meta.pattern.OptionsPattern;
import com.zaldator.core.share.meta.search.StInfo;
import com.zaldator.core.share.meta.search.StLookupLib;
import com.zaldator.core.share.meta.search.StParameter;
import com.zaldator.core.share.meta.search.StSearchInfo;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.ui.component.OptionItem;
import com.zaldator.ui.component.form.inputcombo.ComboOption;
import com.zaldator.web.LookupDecorateEvent;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.edittable.entity.TableAction;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;
import com.zaldator.web.component.formula.VariableOption;
import com.zaldator.web.config.DialogCallback;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.config.MessComboOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;

import net.sf.ehcache.Ehcache;

@ManagedBean(name = "schModuleSource")
@ViewScoped
public class SchModuleSourceBean extends ModuleBean implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Keyed by access module name; holds searches that support UDF lookup, have a source StInfo and
   * whose access module exists.
   */
  private Map<String, Set<StSearchInfo>> moduleStSearch = new HashMap<String, Set<StSearchInfo>>();
  /**
   * Keyed by the source StInfo's table; holds qualifying searches that have no access module.
   */
  private Map<String, Set<StSearchInfo>> tableStSearch = new HashMap<String, Set<StSearchInfo>>();
  
  private List<OptionItem> sourceList = ListLib.newList();
  /**
   * Tables of the selected module, rebuilt in place by reloadModuleTableOption.
   */
  private List<OptionItem> sourceTableList = ListLib.newList();
  /**
   * One option per formula variable, replaced by a new list on each updateFieldData.
   */
  private List<OptionItem> sourceFieldsList = ListLib.newList();
  
  /**
   * Variables offered to the formula editor, each named table name, underscore, column name.
   */
  private List<VariableOption> fieldVariables = new ArrayList<VariableOption>();
  /**
   * Sample value per variable name for testing formulas. A column with no known pattern gets no
   * entry; a pattern type not handled in the switch stores null.
   */
  private Map<String, Object> fieldTestData = new HashMap<String, Object>();

  /**
   * The search index is built before the module options; neither depends on the current record.
   */
  @Override
  protected void initialized() {
    super.initialized();
    
    this.initStSearchMap();
    this.initModuleOptions();
  }
  
  /**
   * Rebuilds table and field options for the record just read.
   */
  @Override
  public void afterRead(ModuleAction action) {
    deployDataBinded();
  }

  @Override
  public void afterCreated(ModuleAction action) {
    deployDataBinded();
  }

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

  class MdColumnActionListener implements TableActionListener, Serializable {
    private static final long serialVersionUID = 8768649845571211993L;

    public List<OptionItem> getComboOption(String tableName, int rowIndex, String columnName) {
      return null;
    }

    public void afterAction(TableAction action) {
      action.getEditTable();
    }
  }
  
  /**
   * Each cache key is a lookup type. Entries are skipped when the object is null, does not support
   * UDF lookup, or its source StInfo is not found. Sets are created on first use per key, and a
   * HashSet keeps duplicate entries once by equals.
   */
  private void initStSearchMap() {
    Ehcache cache = CawCache.getCache(StSearchInfo.CACHE_KEY);
    if (cache == null) return;
    for (Object key : cache.getKeys()) {
      String lookupType = ConvertLib.toString(key);
      StSearchInfo stSearchInfo = (StSearchInfo)CawCache.getObject(StSearchInfo.CACHE_KEY, lookupType);
      //StSearch must support UDF lookup
      if (stSearchInfo == null) continue;
      if (!StLookupLib.isSuportUdfLookup(stSearchInfo)) continue;
      //StSearch must have a source StInfo
      StInfo stInfo = CawGlobal.getStNotInit(stSearchInfo.getSrcSt());
      if (stInfo == null) continue;
      
      //collect module st search
      String accessModule = stSearchInfo.getAccessModule();
      if (StringLib.isNotEmpty(accessModule)) {
        //module must exist
        Module module = CawGlobal.getModule(accessModule);
        // A search whose access module is not found is dropped rather than filed under its table.
        if (module != null) {
          Set<StSearchInfo> stSearchSet = moduleStSearch.get(accessModule);
          if (stSearchSet == null) {
            stSearchSet = new HashSet<StSearchInfo>();
            moduleStSearch.put(accessModule, stSearchSet);
          }
          stSearchSet.add(stSearchInfo);
        }
      } else if(stInfo != null){
        //collect table st search
        Set<StSearchInfo> stSearchSet = tableStSearch.get(stInfo.getTable());
        if (stSearchSet == null) {
          stSearchSet = new HashSet<StSearchInfo>();
          tableStSearch.put(stInfo.getTable(), stSearchSet);
        }
        stSearchSet.add(stSearchInfo);
      }
    }
  }
  
  /**
   * Clears and refills the list; called again on "langChanged" so labels follow the new language.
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

  public List<OptionItem> getSourceList() {
    return this.sourceList;
  }
  
  public void setSourceList(List<OptionItem> sourceList) {
    this.sourceList = sourceList;
  }

  /**
   * Both branches run deployDataBinded after the base handling; a "module" change also re-renders
   * "addTable" because its options depend on the module.
   */
  @Override
  public void valueChange(ValueChangeEvent vce) {
    super.valueChange(vce);
    UIComponent component = vce.getComponent();
    String id = component.getId();
    if("module".equals(id)) {
      ModuleController mcontroller = (ModuleController)this.controller;
      SqlEntity entity = mcontroller.getEntity();
      SqlTable mainTable = entity.getMainData();
      // Changing the module clears the table (the addTable component's field), because a table
      // chosen under the old module may not belong to the new one.
      mainTable.setString(1, "table", "");
      deployDataBinded();
      WebUtil.update(new String[] { "addTable", "mapping", "mappingFormula" });
    } else if("addTable".equals(id)) {
      deployDataBinded();
      WebUtil.update(new String[] { "mapping", "mappingFormula" });
    }
  }
  
  /**
   * A command has the form "schMap_" plus a component id; "schMap_amountFormula" gives id
   * "amountFormula" and field "amountMap". Every "Formula" in the id is replaced. On OK the
   * editor's result has single quotes turned into double quotes, is written to row 1 of that field
   * and the component is re-rendered. The intersection cast makes the lambda Serializable so it
   * can be kept with the view-scoped state.
   */
  @Override
  public void actionPerformed(ViewActionEvent vae) {
    if(vae.getActionCommand().startsWith("schMap_")) {
      if(this.controller instanceof ModuleController) {
        String id = vae.getActionCommand().substring("schMap_".length());
        String field = id.replace("Formula", "Map");
        ModuleController mcontroller = (ModuleController)this.controller;
        SqlEntity entity = mcontroller.getEntity();
        SqlTable mainTable = entity.getMainData();
        String formula = mainTable.getString(1, field);
        FormulaUtil.openEditor(formula, fieldVariables, fieldTestData, (DialogCallback & Serializable)(d) -> {
          if(d.getCloseStatus() == DialogObject.DialogStatus.OK) {
            String newFormula = (String)d.getReturn().getResult();
            newFormula = newFormula.replace("'", "\"");
            mainTable.setString(1, field, newFormula);
            WebUtil.update(new String[] { id });
          }
        });
      }
    } else if("langChanged".equals(vae.getActionCommand())) {
      this.initModuleOptions();
      // Table options are rebuilt for the current module so their message-based labels are
      // resolved again.
      String module = this.getMainData().getString(1, "module");
      this.reloadModuleTableOption(module);
      WebUtil.update(new String[] {"module", "addTable"});
    }
   
  }
  
  /**
   * Does nothing unless the controller is a ModuleController. Table options are rebuilt before the
   * field data, both from row 1's "module" and "table" values.
   */
  private void deployDataBinded() {
    if(this.controller instanceof ModuleController) {
      ModuleController mcontroller = (ModuleController)this.controller;
      SqlEntity entity = mcontroller.getEntity();
      SqlTable mainTable = entity.getMainData();
      String module = mainTable.getString(1, "module");
      String addTable = mainTable.getString(1, "table");
      reloadModuleTableOption(module);
      updateFieldData(module, addTable);
    }
  }
  
  /**
   * Replaces all three collections with new instances before any check, so an unknown module or
   * missing main DD table leaves them empty. The additional table is added only when it is
   * non-empty, differs from the main table's name and has a DD table.
   */
  private void updateFieldData(String module, String addTable) {
    fieldVariables = new ArrayList<VariableOption>();
    fieldTestData = new HashMap<String, Object>();
    sourceFieldsList = new ArrayList<OptionItem>();
    Module m = CawGlobal.getModule(module);
    if(m == null) {
      return;
    }
    DdTable table = CawGlobal.getDDTable(m.getMainTable());
    if(table == null) {
      return;
    }
    this.addFormulaFieldsFromDD(table);
    if(StringLib.isEmpty(addTable) || StringLib.isEqual(addTable, table.getName())) {
      return;
    } else {
      table = CawGlobal.getDDTable(addTable);
      if(table != null) {
        this.addFormulaFieldsFromDD(table);
      }
    }
  }
  
  /**
   * Uses the same column exclusions as the group form's field list, plus "code" and "desc" of the
   * "ancm" table. Each kept column adds a combo option and a formula variable with the same name,
   * then a sample value if the column's default pattern is found.
   */
  private void addFormulaFieldsFromDD(DdTable table) {
    for (Map.Entry<String, DdColumn> e : table.getColumn().entrySet()) {
      String columnName = e.getKey();
      DdColumn column = e.getValue();
      if (column.isBuildin()) continue;
      if (column.isSys()) continue;
      if (columnName.equals("uuid")) continue;
      if (columnName.equals("password")) continue;
      if (columnName.equals("setAncmDate")) continue;
      if (columnName.startsWith("alert")) continue;
      if(table.getName().equals("ancm")) {
        if(columnName.equals("code") || columnName.equals("desc"))
          continue;
      }
      String colMess = "#" + table.getMess() + "# #" + column.getMess() + "#";
      VariableOption vo = new VariableOption();
      vo.setName(table.getName() + "_" + columnName);
      vo.setDescription(CawGlobal.getMess(colMess));
      vo.setSubText(CawGlobal.getMess(colMess));
      ComboOption combo = new ComboOption();
      combo.setLabel(CawGlobal.getMess(colMess));
      combo.setValue(table.getName() + "_" + columnName);
      combo.setType("option");
      sourceFieldsList.add(combo);
      fieldVariables.add(vo);
      
      CawPattern pattern = CawGlobal.getPattern(column.getDefPattern());
      if(pattern == null) {
        continue;
      }
      
      // sample value per pattern type, used to test formulas in the editor
      Object testValue = null;
      // Picks a sample value for the pattern type.
      switch(pattern.getType()) {
        // Uses the first item value that is not null; with no such item the sample stays null.
        case "options": {
          OptionsPattern options = (OptionsPattern)pattern;
          for(com.zaldator.core.share.meta.pattern.OptionItem option : options.getItems()) {
            testValue = option.getValue();
            if(testValue != null) {
              break;
            }
          }
          break;
        }
        case "boolean": {
          testValue = MathLib.nextBoolean();
          break;
        }
        case "lookup": {
          // Lookup columns get the fixed value 1.
          testValue = 1;
          break;
        }
        case "number": {
          // Number samples come from MathLib.nextInt(100), and text samples add such a number to
          // "Text_" (giving "Text_42", for example).
          testValue = MathLib.nextInt(100);
          break;
        }
        case "date": {
          testValue = new Date();
          break;
        }
        case "text": {
          testValue = "Text_" + MathLib.nextInt(100);
          break;
        }
      }
      // Test data is keyed by the table-prefixed variable name.
      fieldTestData.put(table.getName() + "_" + columnName, testValue);
    }
  }
  
  public List<OptionItem> getSourceTableList() {
    return sourceTableList;
  }

  public void setSourceTableList(List<OptionItem> sourceTableList) {
    this.sourceTableList = sourceTableList;
  }
  
  /**
   * Clears the list first, so an unknown module leaves it empty. Tables with no DD entry, and
   * system or virtual ones, are skipped. Each option's message code "#<mess>#(<name>)" shows the
   * caption with the table name, and its value is the table name.
   */
  public void reloadModuleTableOption(String module) {
    this.sourceTableList.clear();
    Module m = CawGlobal.getModule(module);
    if(m == null) {
      return;
    }
    Set<String> tables = m.getTable().keySet();
    for(String tableName : tables) {
      DdTable ddTable = CawGlobal.getDDTable(tableName);
      if(ddTable == null || ddTable.isSys() || ddTable.isVirtual()) {
        continue;
      }
      MessComboOption combo = new MessComboOption();
      combo.setMessCode("#" + ddTable.getMess() + "#(" + ddTable.getName() + ")");
      combo.setValue(ddTable.getName());
      sourceTableList.add(combo);
    }
  }

  public List<OptionItem> getSourceFieldsList() {
    return sourceFieldsList;
  }

  public void setSourceFieldsList(List<OptionItem> sourceFieldsList) {
    this.sourceFieldsList = sourceFieldsList;
  }
  
}
