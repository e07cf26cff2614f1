/*
 * Backs a view-scoped settings page that edits row 1 of the module's main data, where several
 * settings are stored as packed strings: archive schedule JSON, comma-joined text-search file
 * types, semicolon-joined super-user ids, and two default paths. prepareData runs after create,
 * refresh and a successful read, unpacking those strings into bean fields and the controller
 * variable "userList", and building formula-editor variables with sample values. beforeSaveAction
 * packs the same state back into the row. valueChange, dialogCallback and actionPerformed handle
 * path entry, the path-chooser dialogs, an immediate archive request, bulk file-type edits and
 * formula insertion. versionCompare reports only super-user differences between two entity
 * versions.
 */
package com.zaldator.bean.view.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.CawBeanUtil;
import com.zaldator.bean.decorator.VersionCompareDecorator;
import com.zaldator.bean.util.FormulaUtil;
import com.zaldator.bean.view.ModuleAction;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.EntityDiffDto;
import com.zaldator.core.share.dto.TimeScheduleDto;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.MathLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.lib.WsLib;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.meta.pattern.CawPattern;
import com.zaldator.core.share.meta.pattern.OptionItem;
import com.zaldator.core.share.meta.pattern.OptionsPattern;
import com.zaldator.core.share.meta.search.StLookupDto;
import com.zaldator.core.share.meta.search.StLookupLib;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.logging.CawLog;
import com.zaldator.ui.application.FacesAssistant;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.FieldLocator;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.formula.VariableOption;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogCallback;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.rfws.RestfulWs;
import com.zaldator.web.rfws.WsFactory;
import com.zaldator.web.rfws.WsType;
import com.zaldator.web.util.MessageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;

import org.apache.http.HttpResponse;

@ManagedBean(name = "dmsSettingExt")
@ViewScoped
public class DmsSettingExtBean extends ModuleBean implements VersionCompareDecorator {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned only in prepareData; isArchive reads it, so prepareData must have run before that
	 * getter is used.
	 */
	private SqlTable mainTable;
	/**
	 * Prefix for the ids of the enable checkboxes tested in valueChange. It is taken from the
	 * module definition in initialized, then replaced by the entity's main table name in
	 * prepareData.
	 */
	private String mainTableName;
	/**
	 * Edited by the page and serialized into the archiveSchJson column on save.
	 */
	private TimeScheduleDto archiveSchDto = new TimeScheduleDto();
	/**
	 * Each key equals its value; the keys are the full set used by the addAllTextSearch action.
	 */
	private Map<String, String> textFileTypes;
	private List<String> textSearchTypes;
	/**
	 * Both rebuilt together by updateFieldData and passed to the formula editor as variable list
	 * and sample values.
	 */
	private List<VariableOption> fieldVariables;
	private Map<String, Object> fieldTestData;

	@Override
	public void initialized() {
		super.initialized();
		// Keeps a name that is already set instead of overwriting it with the module's main table.
		if (StringLib.isEmpty(mainTableName)) {
			mainTableName = CawGlobal.getModule(getModuleController().getModule()).getMainTable();
		}
		textFileTypes = new HashMap<>();
		for (String fileTypeName : new String[] { "doc", "docx", "xls", "xlsx", "txt", "htm", "html", "xhtml", "xml",
				"pdf", "ppt", "pptx", "rtf" }) {
			textFileTypes.put(fileTypeName, fileTypeName);
		}
	}

	@Override
	public void afterCreated(ModuleAction action) {
		super.afterCreated(action);
		prepareData();
	}

	@Override
	public void afterRefresh(ModuleAction action) {
		super.afterRefresh(action);
		prepareData();
	}

	@Override
	public void afterRead(ModuleAction action) {
		super.afterRead(action);
		// The status parameter defaults to false, so data is re-unpacked only when the read
		// reports success.
		if ((Boolean) action.getDataOrDefault(ModuleAction.ActionParam.status, false)) {
			prepareData();
		}
	}

	@Override
	protected boolean beforeSaveAction(ModuleAction action) {
		// A veto from the parent save checks stops the save before any field is rewritten.
		boolean ok = super.beforeSaveAction(action);
		if (!ok) {
			return false;
		}
		SqlEntity entity = (SqlEntity) action.getData(ModuleAction.ActionParam.entity);
		if (entity == null) {
			return false;
		}

		getMainData().setString(1, "archiveSchJson", JSON.toJSONString(archiveSchDto));
		// Joins with ", ", e.g. [pdf, txt] becomes "pdf, txt", which the comma regex in
		// prepareData splits back. The list is iterated directly, so prepareData must have created
		// it.
		String types = "";
		for (String s : textSearchTypes) {
			types = types + (types.isEmpty() ? "" : ", ") + s;
		}
		getMainData().setString(1, "textSearchTypes", types);

		// The list placed by prepareData. Each id is followed by ';', e.g. ids 3 and 7 give
		// "3;7;"; split(";") drops the trailing empty piece, so reloading yields the same two ids.
		List<StLookupDto> userList = (List<StLookupDto>) controller.getVariable("userList");
		StringBuffer userSb = new StringBuffer();
		if (userList != null) {
			for (StLookupDto dto : userList) {
				userSb.append(dto.getId()).append(";");
			}
		}
		getMainData().setString(1, "superUser", userSb.toString());

		// Forces a leading and trailing separator on both paths, e.g. on a '/' system "data"
		// becomes "/data/"; an empty value becomes "/" and is then left alone.
		for (String path : new String[] { "archiveDefaultPath", "attDefaultPath" }) {
			if (!getMainData().getString(1, path).startsWith(File.separator)) {
				getMainData().setString(1, path, File.separator + getMainData().getString(1, path));
			}
			if (!getMainData().getString(1, path).endsWith(File.separator)) {
				getMainData().setString(1, path, getMainData().getString(1, path) + File.separator);
			}
		}
		return true;
	}

	@Override
	public void beforeSave(ModuleAction action) {
		super.beforeSave(action);
		CawBeanUtil.addActionParamKey("allFileTypes", ModuleAction.ActionType.save);
	}

	/**
	 * Returns false unconditionally, the value beforeSaveAction uses to stop a save.
	 */
	protected boolean beforeDeleteAction(ModuleAction action) {
		return false;
	}

	public void prepareData() {
		mainTable = getMainData();
		mainTableName = getEntity().getMainTableName();
		textSearchTypes = new ArrayList<>();
		String archiveSchJson = getMainData().getString(1, "archiveSchJson");
		// With no stored JSON a fresh schedule is used; on a parse failure the exception is logged
		// and the previous archiveSchDto is kept.
		if (StringLib.isEmpty(archiveSchJson)) {
			archiveSchDto = new TimeScheduleDto();
		} else {
			try {
				archiveSchDto = JSON.parseObject(archiveSchJson, TimeScheduleDto.class);
			} catch (Exception e) {
				CawLog.logException(e);
			}
		}
		// Splits on commas with any surrounding whitespace. An empty stored value yields a list
		// holding one empty string rather than an empty list.
		for (String s : getMainData().getString(1, "textSearchTypes").split("\\s*,\\s*")) {
			textSearchTypes.add(s);
		}
		List<StLookupDto> superUsers = new ArrayList<>();
		String superUserStr = getMainData().getString(1, "superUser");
		if (!StringLib.isEmpty(superUserStr)) {
			// Each id is resolved to a lookup entry of kind "user"; the resulting list becomes the
			// controller variable that beforeSaveAction reads back.
			for (String idStr : superUserStr.split(";")) {
				superUsers.add(StLookupLib.getDto("user", ConvertLib.toLong(idStr)));
			}
		}
		controller.setVariable("userList", superUsers);
		updateFieldData();
	}

	private void updateFieldData() {
		fieldVariables = new ArrayList<>();
		fieldTestData = new HashMap<>();
		// Columns come from the main table of the "dms" module, not from this settings module's
		// table.
		DdTable table = CawGlobal.getDDTable(CawGlobal.getModule("dms").getMainTable());
		for (Map.Entry<String, DdColumn> e : table.getColumn().entrySet()) {
			String columnName = e.getKey();
			DdColumn column = e.getValue();
			// Built-in and system columns, plus uuid and password, are neither offered as
			// variables nor given sample values.
			if (column.isBuildin() || column.isSys() || columnName.equals("uuid") || columnName.equals("password")) {
				continue;
			}
			VariableOption vo = new VariableOption();
			vo.setName(columnName);
			vo.setDescription(CawGlobal.getMess(column.getMess()));
			vo.setSubText(CawGlobal.getMess(column.getMess()));
			fieldVariables.add(vo);
			// A column with no pattern is still listed as a variable but gets no entry in the
			// sample data.
			CawPattern pattern = CawGlobal.getPattern(column.getDefPattern());
			if (pattern == null) {
				continue;
			}
			Object testValue = null;
			// Sample values depend on the pattern type. Text gets "Text_" plus a random int,
			// numbers and booleans are random, dates are now and lookups are 1. Options take the
			// first item's value only. An empty item list or an unknown type stores null.
			switch (pattern.getType()) {
			case "text":
				testValue = "Text_" + MathLib.nextInt(100);
				break;
			case "number":
				testValue = MathLib.nextInt(100);
				break;
			case "boolean":
				testValue = MathLib.nextBoolean();
				break;
			case "date":
				testValue = new Date();
				break;
			case "lookup":
				testValue = 1;
				break;
			case "options":
				OptionsPattern options = (OptionsPattern) pattern;
				for (OptionItem option : options.getItems()) {
					testValue = option.getValue();
					break;
				}
				break;
			default:
				break;
			}
			fieldTestData.put(columnName, testValue);
		}
		// Three extra variables that are not table columns, each with its own random sample value.
		VariableOption vo = new VariableOption();
		vo.setName("oldPath");
		vo.setDescription(CawGlobal.getMess("dmschange.oldpath"));
		vo.setSubText(CawGlobal.getMess("dmschange.oldpath"));
		fieldVariables.add(vo);
		fieldTestData.put("oldPath", "Text_" + MathLib.nextInt(100));

		vo = new VariableOption();
		vo.setName("newPath");
		vo.setDescription(CawGlobal.getMess("dmschange.newpath"));
		vo.setSubText(CawGlobal.getMess("dmschange.newpath"));
		fieldVariables.add(vo);
		fieldTestData.put("newPath", "Text_" + MathLib.nextInt(100));

		vo = new VariableOption();
		vo.setName("isFolder");
		vo.setDescription(CawGlobal.getMess("dms.isFolder"));
		vo.setSubText(CawGlobal.getMess("dms.isFolder"));
		fieldVariables.add(vo);
		fieldTestData.put("isFolder", MathLib.nextBoolean());
	}

	@Override
	public void valueChange(ValueChangeEvent vce) {
		super.valueChange(vce);
		UIComponent component = vce.getComponent();
		String id = component.getId();
		// Components without an id are ignored.
		if (id == null) {
			return;
		}
		if (id != null && (id.equals("attDefaultPath") || id.equals("archiveDefaultPath"))) {
			// Applies the same separator normalization as beforeSaveAction, writes the value back
			// into the row and re-renders the field.
			String newVal = (String) vce.getNewValue();
			if (!newVal.startsWith(File.separator)) {
				newVal = File.separator + newVal;
			}
			if (!newVal.endsWith(File.separator)) {
				newVal = newVal + File.separator;
			}
			getMainData().setString(1, id, newVal);
			WebUtil.update(id);
		} else if (id.equals(mainTableName + "_enableArchive")) {
			WebUtil.update("archiveSchedule_group");
		} else if (id.equals(mainTableName + "_enableEmail")) {
			WebUtil.update("emailSetting_group");
		} else if (id.equals(mainTableName + "_enableAlert")) {
			WebUtil.update("sysAlertSetting_group");
		}
	}

	@Override
	public void dialogCallback(ViewActionEvent vae) {
		super.dialogCallback(vae);

		CawDialog dialog = (CawDialog) vae.getSource();
		// Cancelled or otherwise closed dialogs change nothing.
		if (dialog.getCloseStatus() != DialogObject.DialogStatus.OK) {
			return;
		}
		// Dialog names are the ones given when actionPerformed opens the chooser; each name maps
		// to one path field.
		if ("dmsarchive.pathChooser".equals(dialog.getDialogName())) {
			JSONObject result = (JSONObject) dialog.getReturn().getResult();
			if (result == null) {
				return;
			}
			getEntity().getMainData().setString(1, "archiveDefaultPath", result.getString("path"));
			// The path was set outside normal input, so the client frame is flagged as modified
			// through script, if it exists.
			FacesUtil.getAssistant().execute("if(myFrame){myFrame.setModified(true);}");
			WebUtil.update("archiveDefaultPath");
		} else if ("dmsatt.pathChooser".equals(dialog.getDialogName())) {
			JSONObject result = (JSONObject) dialog.getReturn().getResult();
			if (result == null) {
				return;
			}
			getEntity().getMainData().setString(1, "attDefaultPath", result.getString("path"));
			FacesUtil.getAssistant().execute("if(myFrame){myFrame.setModified(true);}");
			WebUtil.update("attDefaultPath");
		}
	}

	@Override
	public void actionPerformed(ViewActionEvent vae) {
		// Language changes rebuild the variable descriptions from the message texts.
		if ("langChanged".equals(vae.getActionCommand())) {
			updateFieldData();
		} else if ("archiveChoosePath".equals(vae.getActionCommand())) {
			// Passes the current path as a request parameter; the chosen path comes back through
			// dialogCallback under this dialog name.
			CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsPath.faces", "dmsarchive.pathChooser");
			dialog.addRequestParam("path", getEntity().getMainData().getString(1, "archiveDefaultPath"));
			WebUtil.showDialog(dialog);
		} else if ("attChoosePath".equals(vae.getActionCommand())) {
			CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsPath.faces", "dmsatt.pathChooser");
			dialog.addRequestParam("path", getEntity().getMainData().getString(1, "attDefaultPath"));
			WebUtil.showDialog(dialog);
		} else if ("archiveNow".equals(vae.getActionCommand())) {
			// Sends a PUT to dms/doArchive with the current row's id, then posts a completion
			// message or shows the response's message.
			RestfulWs ws = WsFactory.createWS("dms/doArchive", WsType.put);
			ws.addQueryParam("id", String.valueOf(getEntity().getMainData().getLong(1, "id")));
			HttpResponse response = ws.sendRequest();
			if (WsLib.isResponseOK(response)) {
				MessageUtil.postMessage("", CawGlobal.getMess("dms.archiveComplete"));
			} else {
				WebUtil.showMessageInfo(response, "", "");
			}
		} else if ("addAllTextSearch".equals(vae.getActionCommand())) {
			// Replaces the selection with every known type; the order follows the HashMap key
			// order.
			getTextSearchTypes().clear();
			getTextSearchTypes().addAll(getTextFileTypes().keySet());
			FacesUtil.getAssistant().execute("if(myFrame){myFrame.setModified(true);}");
			WebUtil.update("textSearch_info");
		} else if ("delAllTextSearch".equals(vae.getActionCommand())) {
			getTextSearchTypes().clear();
			FacesUtil.getAssistant().execute("if(myFrame){myFrame.setModified(true);}");
			WebUtil.update("textSearch_info");
		} else if (vae.getActionCommand().startsWith("contentEdit_")) {
			// The rest of the command is the target component id, e.g. "contentEdit_body" gives
			// "body".
			String id = vae.getActionCommand().substring("contentEdit_".length());
			FormulaUtil.openEditor("", fieldVariables, fieldTestData,
					(DialogCallback & Serializable) dialog -> {
						if (dialog.getCloseStatus() == DialogObject.DialogStatus.OK) {
							String newFormula = (String) dialog.getReturn().getResult();
							// Wraps the trimmed result, e.g. " a+b " becomes "${[a+b]}".
							newFormula = "${[" + newFormula.trim() + "]}";
							// escape for use inside a single-quoted script literal
							String scriptFormula = newFormula.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
							// Selects the element whose id ends with the given id and inserts the
							// formula around its current selection.
							FacesAssistant.getCurrentInstance().execute(
									"$(\"[id$='" + id + "']\").cmReplaceSelection('" + scriptFormula + "', 'around')");
						}
					});
		}
	}

	public boolean isArchive() {
		// Reads mainTable, so this depends on prepareData having run.
		return mainTable.getBoolean(1, "enableArchive");
	}

	public TimeScheduleDto getArchiveSchDto() {
		return archiveSchDto;
	}

	public void setArchiveSchDto(TimeScheduleDto archiveSchDto) {
		this.archiveSchDto = archiveSchDto;
	}

	public Map<String, String> getTextFileTypes() {
		return textFileTypes;
	}

	public void setTextFileTypes(Map<String, String> textFileTypes) {
		this.textFileTypes = textFileTypes;
	}

	public List<String> getTextSearchTypes() {
		return textSearchTypes;
	}

	public void setTextSearchTypes(List<String> textSearchTypes) {
		this.textSearchTypes = textSearchTypes;
	}

	public boolean isSubEmail() {
		return getEntity().getMainData().getBoolean(1, "enableEmail");
	}

	public boolean isSubAlert() {
		return getEntity().getMainData().getBoolean(1, "enableAlert");
	}

	/**
	 * Compares only the superUser column and returns null when both versions hold equal strings.
	 */
	public List<FieldLocator> versionCompare(SqlEntity entity, SqlEntity comparedEntity) {
		String fieldName = "superUser";
		if (!entity.getMainData().getString(1, fieldName).equals(comparedEntity.getMainData().getString(1, fieldName))) {
			FieldLocator fl = new FieldLocator("dmssetting." + fieldName);
			fl.setData("tableName", "dmssetting");
			fl.setData("colName", "superuser");
			// An empty value in entity means DEL, an empty value in comparedEntity means ADD, and
			// anything else means MOD.
			if (entity.getMainData().getString(1, fieldName).isEmpty()) {
				fl.setData("diffMode", EntityDiffDto.DiffMode.DEL.toString());
			} else if (comparedEntity.getMainData().getString(1, fieldName).isEmpty()) {
				fl.setData("diffMode", EntityDiffDto.DiffMode.ADD.toString());
			} else {
				fl.setData("diffMode", EntityDiffDto.DiffMode.MOD.toString());
			}
			// The reported value lists the compared entity's users by description, joined with ",
			// ".
			String superUserStr = comparedEntity.getMainData().getString(1, fieldName);
			StringBuffer value = new StringBuffer();
			if (!StringLib.isEmpty(superUserStr)) {
				for (String idStr : superUserStr.split(";")) {
					value.append(value.toString().isEmpty() ? "" : ", ").append(StLookupLib.getDto("user", ConvertLib.toLong(idStr)).getDesc());
				}
			}
			// Stored as the StringBuffer itself, not as a String.
			fl.setData("value", value);
			List<FieldLocator> locators = new ArrayList<>();
			locators.add(fl);
			return locators;
		}
		return null;
	}
}
