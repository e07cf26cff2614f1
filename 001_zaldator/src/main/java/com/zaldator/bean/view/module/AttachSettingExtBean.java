/*
 * Edits a module's attachment settings, chiefly the ordered list of parts that build an attachment
 * identifier. That list is stored in the main data's "idField" column as a JSON array and edited
 * through the in-memory table idTable. After create, read or refresh, prepareData fills idTable
 * from that JSON or from defaults and renders an HTML preview, and beforeSave writes the table
 * back to JSON. Each row is either a "field" part naming a column of the module's main table or a
 * "text" part holding literal text, and the nested listener keeps editable cells, combo options
 * and row count consistent with that type. Path choice goes through a dialog answered in
 * dialogCallback, and versionCompare marks identifier parts added, removed or changed between two
 * entity versions.
 */
package com.zaldator.bean.view.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.decorator.VersionCompareDecorator;
import com.zaldator.bean.view.ModuleAction;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.dto.EntityDiffDto;
import com.zaldator.core.share.dto.ge.DmsSetting;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.localinterface.DmsLocal;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.logging.CawLog;
import com.zaldator.ui.application.FacesAssistant;
import com.zaldator.ui.component.OptionItem;
import com.zaldator.ui.component.form.inputcombo.ComboOption;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.FieldLocator;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.TableData;
import com.zaldator.web.component.edittable.entity.TableAction;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.naming.NamingException;

@ManagedBean
@ViewScoped
public class AttachSettingExtBean extends ModuleBean implements Serializable, VersionCompareDecorator {
    private static final long serialVersionUID = 1L;

    /**
     * Rows are 1-based; "fieldContent" holds a column name for field rows and "fieldText" holds
     * the literal for text rows, while the saved JSON uses a single "fieldContent" key for both.
     */
    private SqlTable idTable;
    /**
     * Grid model over idTable; it carries the row listener and the version-compare data.
     */
    private TableData idData;
    /**
     * Lazily built option lists; null means rebuild on next access, which is how language changes
     * and reloads invalidate them.
     */
    private List<OptionItem> availableFields;
    private List<OptionItem> noFieldList;
    private List<OptionItem> fieldTypes;

    /**
     * Sets up the four-column table and its grid before any load; the other methods rely on
     * idTable and idData existing after this runs.
     */
    @Override
    protected void initialized() {
        super.initialized();
        idTable = new SqlTable();
        idTable.addField(new SqlTableField("id", Long.class));
        idTable.addField(new SqlTableField("fieldType", String.class));
        idTable.addField(new SqlTableField("fieldContent", String.class));
        idTable.addField(new SqlTableField("fieldText", String.class));
        idData = new TableData(idTable);
        idData.addListener(new IDTableActionListener());
    }

    /**
     * Replaces every row of idTable from the stored JSON. Each element's single fieldContent value
     * goes to the "fieldContent" column for field parts or to "fieldText" for text parts, and the
     * other column is set to "". For example, [{"fieldType":"text","fieldContent":"INV-"}] gives
     * one row with fieldContent "" and fieldText "INV-". An empty string yields one default field
     * part naming "code". Compare data is cleared either way, so an earlier version comparison
     * does not linger.
     */
    private void loadIdTable(final String json) {
        if (!json.isEmpty()) {
            final JSONArray arr = JSONArray.parseArray(json);
            idTable.clear();
            for (int i = 0; i < arr.size(); i++) {
                final JSONObject obj = (JSONObject) arr.get(i);
                // addRow at size()+1 appends after the current last row.
                final int pointer = idTable.addRow(idTable.size() + 1);
                // The stored id is the 0-based array position, unlike the 1-based row pointer.
                idTable.setLong(pointer, "id", i);
                idTable.setString(pointer, "fieldType", obj.getString("fieldType"));
                idTable.setString(pointer, "fieldContent",
                        obj.getString("fieldType").equals("field") ? obj.getString("fieldContent") : "");
                idTable.setString(pointer, "fieldText",
                        obj.getString("fieldType").equals("text") ? obj.getString("fieldContent") : "");
            }
        } else {
            idTable.clear();
            final int pointer = idTable.addRow();
            idTable.setString(pointer, "fieldType", "field");
            idTable.setString(pointer, "fieldContent", "code");
        }

        idData.setShowCompareData(false);
        idData.setFieldCompareData(new HashMap<>());
        idData.clearCompareData();
    }

    /**
     * Inverse of loadIdTable: folds the two content columns back into one "fieldContent" key
     * chosen by fieldType. For example, a text row with fieldText "INV-" becomes
     * {"fieldType":"text","fieldContent":"INV-"}. Returns "" when idTable was never created.
     */
    private String saveIdTable() {
        if (idTable == null) {
            return "";
        }
        final JSONArray arr = new JSONArray();

        for (int i = 1; i <= idTable.size(); i++) {
            final JSONObject obj = new JSONObject();
            obj.put("fieldType", idTable.getString(i, "fieldType"));
            obj.put("fieldContent", idTable.getString(i, "fieldType").equals("field") ? idTable.getString(i, "fieldContent") : idTable.getString(i, "fieldText"));
            arr.add(obj);
        }
        return arr.toJSONString();
    }

    /**
     * Used when custom settings are off: overwrites defaultPath with the global attachment default
     * path followed by the module type, and resets the tag fields to "code" alone.
     */
    private void loadDefault() {
        final DmsSetting ds = CawGlobal.getDmsSetting();
        getEntity().getMainData().setString(1, "defaultPath", ds.getAttDefaultPath() + getEntity().getMainData().getString(1, "moduleType"));
        getEntity().getMainData().setString(1, "tagField", "code");
        controller.setVariable("tagFieldList", getEntity().getMainData().getString(1, "tagField").split(";"));
    }

    /**
     * Guarantees at least one identifier part is saved: an empty table gets the same default
     * "code" field part that loadIdTable uses, and the JSON is then written into "idField" so it
     * is persisted with the entity.
     */
    @Override
    public void beforeSave(ModuleAction action) {
        super.beforeSave(action);
        if (idTable.size() == 0) {
            final int pointer = idTable.addRow();
            idTable.setString(pointer, "fieldType", "field");
            idTable.setString(pointer, "fieldContent", "code");
        }
        getEntity().getMainData().setString(1, "idField", saveIdTable());
    }

    /**
     * Handles three view commands; any other command is ignored and not passed to the base class.
     */
    @Override
    public void actionPerformed(ViewActionEvent vae) {
        String cmd = vae.getActionCommand();
        if ("choosePath".equals(cmd)) {
            // The dialog name "dms.pathChooser" is what dialogCallback matches to apply the chosen
            // path.
            final CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsPath.faces", "dms.pathChooser");
            dialog.addRequestParam("path", getEntity().getMainData().getString(1, "defaultPath"));
            WebUtil.showDialog(dialog);
        } else if ("langChanged".equals(cmd)) {
            // Clearing the cached option lists forces their labels to be rebuilt through
            // CawGlobal.getMess on next access, so the combos show the new language.
            loadIDPreview();
            availableFields = null;
            noFieldList = null;
            fieldTypes = null;
            WebUtil.update("tagField");
        } else if ("reloadAttachmentToDms".equals(cmd)) {
            try {
                // A failed lookup is only logged before returning.
                final DmsLocal dmsE = JNDILocator.getInstance().lookupEJB("mac_dms/DmsEJB", DmsLocal.class);
                dmsE.addModuleAttachment(getCurModule());
            } catch (NamingException e) {
                CawLog.logException(e);
                return;
            }
            // The message is shown only once the EJB has been called.
            WebUtil.showMessage(CawGlobal.getMess("wf.stop"),"");
        }
    }

    /**
     * Enforces the grid's row rules: no cell is editable while no module type is set or default
     * settings are in use, and each row's fieldType decides which content cell and which combo
     * options apply.
     */
    class IDTableActionListener implements TableActionListener, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(final String tableName, final int rowIndex, final String columnName) {
            if (getCurModule().isEmpty() || isUseDefault()) {
                return false;
            }
            // Only the content column matching the row's type is editable, so a field row cannot
            // take literal text and a text row cannot take a column name.
            if (columnName.equals("fieldContent")) {
                return idTable.getString(rowIndex, "fieldType").equals("field");
            }
            if (columnName.equals("fieldText")) {
                return idTable.getString(rowIndex, "fieldType").equals("text");
            }
            // fieldType and any other column stay editable.
            return true;
        }

        /**
         * Refuses to delete the last remaining row, so at least one identifier part exists; every
         * other action passes.
         */
        @Override
        public boolean beforeAction(final TableAction tableAction) {
            if (tableAction.getActionType().equals(TableAction.ActionType.delRow)) {
                if (idTable.size() > 1) {
                    return true;
                }
                return false;
            }
            return true;
        }

        /**
         * New rows start as field parts naming the first column of the module's main table, or ""
         * when it has no columns. The preview is rebuilt after every grid action, not only
         * inserts.
         */
        @Override
        public void afterAction(final TableAction tableAction) {
            if (tableAction.getActionType().equals(TableAction.ActionType.addBeforeRow) || tableAction.getActionType().equals(TableAction.ActionType.addRow)) {
                idTable.setValue(tableAction.getEditTable().getNewIndex(), "fieldType", "field");
                idTable.setString(tableAction.getEditTable().getNewIndex(), "fieldContent", getAvailableFields().size() > 0 ? String.valueOf(getAvailableFields().get(0).getValue()) : "");
            }
            loadIDPreview();
        }

        /**
         * For fieldContent, field rows choose among the module's columns and text rows get only
         * the "NA" option; other columns get null, meaning no combo.
         */
        @Override
        public List<OptionItem> getComboOption(final String tableName, final int rowIndex, final String columnName) {
            if (columnName.equals("fieldType")) {
                return getFieldTypes();
            }
            if (columnName.equals("fieldContent")) {
                return idTable.getString(rowIndex, "fieldType").equals("field") ? getAvailableFields() : getNoFieldList();
            }
            return null;
        }
    }

    /**
     * Ignores dialogs not closed with OK. For the path chooser it stores the returned "path",
     * flags the enclosing frame as modified through client script so the unsaved change registers,
     * and re-renders the path field; a null result leaves the path unchanged.
     */
    @Override
    public void dialogCallback(ViewActionEvent vae) {
        super.dialogCallback(vae);
        final CawDialog dialog = (CawDialog) vae.getSource();
        if (dialog.getCloseStatus() != DialogObject.DialogStatus.OK) {
            return;
        }

        if ("dms.pathChooser".equals(dialog.getDialogName())) {
            final JSONObject result = (JSONObject) dialog.getReturn().getResult();

            if (result != null) {
                getEntity().getMainData().setString(1, "defaultPath", result.getString("path"));
                FacesUtil.getAssistant().execute("if(myFrame){myFrame.setModified(true);}");
                WebUtil.update("defaultPath");
            }
        }
    }

    /**
     * Runs after the base class has processed the change: toggling custom settings and editing the
     * grid both refresh the preview, and the tag selection is stored as one string.
     */
    @Override
    public void valueChange(ValueChangeEvent vce) {
        super.valueChange(vce);
        if ("customSetting".equals(vce.getComponent().getId())) {
            loadIDPreview();
        } else if ("tagField".equals(vce.getComponent().getId())) {
            // Joins the selected tags with ";" and no trailing separator, e.g. {"code","name"}
            // becomes "code;name"; prepareData splits it back on ";".
            final String[] tags = (String[]) vce.getNewValue();
            final StringBuilder tagField = new StringBuilder();
            for (int i = 0; i < tags.length; i++) {
                if (tagField.length() != 0) {
                    tagField.append(";");
                }
                tagField.append(tags[i]);
            }
            getEntity().getMainData().setString(1, "tagField", tagField.toString());
        } else if ("attachsettingid".equals(vce.getComponent().getId())) {
            loadIDPreview();
            // On a type change, switching to text resets fieldContent to the first module column
            // (or "") and switching to field clears fieldText, so values from the old type do not
            // survive. Rows below 1 are skipped, and the client grid is then reloaded to show the
            // reset cells.
            if (((EditTable) vce.getComponent()).getCellColumnName().equals("fieldType")) {
                final int rowIndex = ((EditTable) vce.getComponent()).getCellRow();
                if (rowIndex > 0) {
                    if (((String) vce.getNewValue()).equals("text")) {
                        idTable.setString(rowIndex, "fieldContent", getAvailableFields().size() > 0 ? String
                                .valueOf(getAvailableFields().get(0).getValue()) : "");
                    } else {
                        idTable.setString(rowIndex, "fieldText", "");
                    }
                    FacesAssistant.getCurrentInstance().execute(
                            "EditTable.reloadGrid(\"" + WebUtil.getFacesId("attachsettingid") + "\", false);");
                }
            }
        }
    }

    /**
     * Builds the preview as HTML in table order: field parts show the column name upper-cased in
     * blue and text parts show the literal in brown, all escaped. For example, rows code then "-"
     * give a blue CODE span followed by a brown "-" span. With no table the preview is "". The
     * result is kept in the controller variable "idPreview" and pushed to the page.
     */
    private void loadIDPreview() {
        final StringBuilder previewString = new StringBuilder();
        if (idTable != null) {
            for (int i : idTable) {
                if (idTable.getString(i, "fieldType").equals("field")) {
                    previewString
                            .append("<span style=\"color: blue;\">" + escapeHtml(idTable.getString(i, "fieldContent").toUpperCase()) + "</span>");
                } else {
                    previewString.append("<span style=\"color: brown;\">" + escapeHtml(idTable.getString(i, "fieldText")) + "</span>");
                }
            }
        }
        controller.setVariable("idPreview", previewString.toString());
        updateIDPreview();
    }

    /**
     * Escapes the five HTML-sensitive characters so column names and literal text render as text
     * rather than markup; null gives "". Example: a<b becomes a&lt;b.
     */
    private static String escapeHtml(final String text) {
        if (text == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * JSON.toJSONString turns the HTML into a quoted, escaped JavaScript string literal that
     * replaces the content of every element with class preValue_ik; nothing runs when no preview
     * was stored.
     */
    private void updateIDPreview() {
        final String previewString = (String) controller.getVariable("idPreview");
        if (previewString != null) {
            final String updateJs = "$('.preValue_ik').html(" + JSON.toJSONString(previewString) + ")";
            FacesAssistant.getCurrentInstance().execute(updateJs);
        }
    }

    /**
     * New, read and refreshed entities all go through prepareData, so the grid, preview and tag
     * list follow the current main data.
     */
    @Override
    public void afterCreated(ModuleAction action) {
        super.afterCreated(action);
        prepareData();
    }

    @Override
    public void afterRead(ModuleAction action) {
        super.afterRead(action);
        prepareData();
    }

    @Override
    public void afterRefresh(ModuleAction action) {
        super.afterRefresh(action);
        prepareData();
    }

    /**
     * loadDefault runs first so that, in default mode, defaultPath and tagField are rewritten
     * before the tag list is derived from tagField. The available-field cache is dropped because
     * the module type may differ from the last load, and att_info is then re-rendered.
     */
    protected void prepareData() {
        if (!getMainData().getBoolean(1, "customSetting")) {
            loadDefault();
        }
        loadIdTable(getEntity().getMainData().getString(1, "idField"));
        loadIDPreview();
        controller.setVariable("tagFieldList", getEntity().getMainData().getString(1, "tagField").split(";"));
        availableFields = null;
        WebUtil.update("att_info");
    }


    /**
     * True when customSetting is off; the grid listener then makes every cell read-only.
     */
    public boolean isUseDefault() {
        return !getMainData().getBoolean(1, "customSetting");
    }

    /**
     * True once the main data has a non-empty module type.
     */
    public boolean isLoad() {
        return !getMainData().getString(1, "moduleType").isEmpty();
    }

    /**
     * Options come from the columns of the current module's main table: the value is the column
     * key and the label is that column's localized message, in the column map's iteration order.
     * An unknown module or table yields an empty list, which is still cached until invalidated.
     */
    public List<OptionItem> getAvailableFields() {
        if (availableFields != null) {
            return availableFields;
        }
        final List<OptionItem> typeOption = new ArrayList<>();
        final Module m = CawGlobal.getModule(getCurModule());
        if(m != null) {
            final DdTable table = WebUtil.getTable(m.getMainTable());
            if (table != null) {
                for (final Map.Entry<String, DdColumn> entry : table.getColumn().entrySet()) {
                    final ComboOption option = new ComboOption();
                    option.setValue(entry.getKey());
                    option.setLabel(CawGlobal.getMess(entry.getValue().getMess()));
                    typeOption.add(option);
                }
            }
        }
        availableFields = typeOption;
        return availableFields;
    }

    /**
     * The single "NA" option offered as content for text rows.
     */
    public List<OptionItem> getNoFieldList() {
        if (noFieldList != null) {
            return noFieldList;
        }
        final List<OptionItem> list = new ArrayList<>();
        final ComboOption option = new ComboOption();
        option.setValue("NA");
        option.setLabel(CawGlobal.getMess("notApplicable"));
        list.add(option);
        noFieldList = list;
        return noFieldList;
    }

    /**
     * The two part types, "field" and "text", which are the values every other method checks.
     */
    public List<OptionItem> getFieldTypes() {
        if (fieldTypes != null) {
            return fieldTypes;
        }
        final List<OptionItem> typeOption = new ArrayList<>();

        final ComboOption option = new ComboOption();
        option.setValue("field");
        option.setLabel(CawGlobal.getMess("apv.moduleField"));
        typeOption.add(option);

        final ComboOption option2 = new ComboOption();
        option2.setValue("text");
        option2.setLabel(CawGlobal.getMess("udf.type.text"));
        typeOption.add(option2);

        fieldTypes = typeOption;
        return fieldTypes;
    }

    public SqlTable getIdTable() {
        return idTable;
    }

    public void setIdTable(SqlTable idTable) {
        this.idTable = idTable;
    }

    public TableData getIdData() {
        return idData;
    }

    public void setIdData(TableData idData) {
        this.idData = idData;
    }

    /**
     * Compares the "idField" JSON of comparedEntity (old) and entity (new) position by position,
     * up to the longer array; JSON that parses to null counts as empty. A position present only in
     * new is ADD, only in old is DEL, and in both with different serialized text is MOD. For
     * example, old with 2 parts and new with 3, the first two equal, yields one ADD locator for
     * row 3. Results reach idData and a client reload only when something differs; the returned
     * list is always empty.
     */
    @Override
    public List<FieldLocator> versionCompare(SqlEntity entity, SqlEntity comparedEntity) {
        idData.setShowCompareData(false);

        // Clears compare data left from a previous comparison.
        if(idData.isWithCompareData()){
            idData.setFieldCompareData(new HashMap<>());
            idData.clearCompareData();
        }

        JSONArray oldArr = JSONArray.parseArray(comparedEntity.getMainData().getString(1, "idField"));
        JSONArray newArr = JSONArray.parseArray(entity.getMainData().getString(1, "idField"));

        if(oldArr == null){
            oldArr = new JSONArray(0);
        }

        if(newArr == null){
            newArr = new JSONArray(0);
        }

        int maxSize = oldArr.size() > newArr.size() ? oldArr.size() : newArr.size();
        // Collects removed old rows so the grid can show them beside the current ones.
        final SqlTable myTable = idTable.genEmptyTable();
        final List<OptionItem> moduleFields = getAvailableFields();

        Map<String, FieldLocator> tfls = new HashMap<>();

        for (int i = 0; i < maxSize ; i++) {
            if(i >= oldArr.size()){
                final StringBuilder locBuilder = new StringBuilder("attachsettingid");
                // Locators take the form "attachsettingid..<row>" with an empty column name,
                // marking a whole 1-based row rather than one cell.
                locBuilder.append(".").append("").append(".").append(i + 1);
                final FieldLocator fl = new FieldLocator(locBuilder.toString());
                fl.setData("diffMode", EntityDiffDto.DiffMode.ADD.toString());
                fl.setData("tableName", "attachsettingid");
                fl.setData("colName", "");
                fl.setData("row", i + 1);
                tfls.put(fl.getLocator(), fl);
            }else if (i >= newArr.size()){
                final StringBuilder locBuilder = new StringBuilder("attachsettingid");
                locBuilder.append(".").append("").append(".").append(i + 1);
                final FieldLocator fl = new FieldLocator(locBuilder.toString());
                fl.setData("diffMode", EntityDiffDto.DiffMode.DEL.toString());
                fl.setData("tableName", "attachsettingid");
                fl.setData("colName", "");
                fl.setData("row", i + 1);
                tfls.put(fl.getLocator(), fl);

                // Deleted rows are rebuilt in the same two-column layout as loadIdTable, but with
                // 1-based ids.
                int rowIndex = myTable.addRow();
                JSONObject row = JSON.parseObject(oldArr.getString(i));
                myTable.setLong(rowIndex, "id", i + 1);
                myTable.setString(rowIndex, "fieldType", row.getString("fieldType"));
                myTable.setString(rowIndex, "fieldContent", row.getString("fieldType").equals("field") ? row.getString("fieldContent") : "");
                myTable.setString(rowIndex, "fieldText", row.getString("fieldType").equals("text") ? row.getString("fieldContent") : "");
            }else if(!oldArr.getString(i).equals(newArr.getString(i))) {
                final StringBuilder locBuilder = new StringBuilder("attachsettingid");
                locBuilder.append(".").append("").append(".").append(i + 1);
                final FieldLocator fl = new FieldLocator(locBuilder.toString());
                fl.setData("diffMode", EntityDiffDto.DiffMode.MOD.toString());
                fl.setData("tableName", "attachsettingid");
                fl.setData("colName", "");
                fl.setData("row", i + 1);

                final JSONObject row = JSON.parseObject(oldArr.getString(i));
                // The value describes the old part, e.g. a field part on column code becomes the
                // field-type label followed by code's label in parentheses; if the column is no
                // longer among the module's columns, the parentheses stay empty.
                String value = (row.getString("fieldType").equals("field") ? CawGlobal.getMess("apv.moduleField") : CawGlobal.getMess("udf.type.text")) + " (";
                if(row.getString("fieldType").equals("field")){
                    for(OptionItem c : moduleFields){
                        if(row.getString("fieldContent").equals(c.getValue())){
                            value += c.getLabel();
                            break;
                        }
                    }
                }else{
                    value += row.getString("fieldContent");
                }

                value += ")";

                fl.setData("value", value);
                tfls.put(fl.getLocator(), fl);
            }
        }

        if(!tfls.isEmpty()) {
            idData.setFieldCompareData(tfls);
            idData.appendVerionCompareTable(myTable);
            FacesAssistant.getCurrentInstance().execute("EditTable.reloadVersionCompareData('attachsettingid');");
        }

        return new ArrayList<>();
    }

    /**
     * Returns the module type from the first main-data row, or "" when there is no entity or no
     * rows; the grid listener treats "" as no module.
     */
    private String getCurModule(){
        if(getEntity() != null){
            final SqlTable mData = getEntity().getMainData();
            if(mData != null && mData.size()>0){
                return mData.getString(1, "moduleType");
            }
        }
        return "";
    }
}
