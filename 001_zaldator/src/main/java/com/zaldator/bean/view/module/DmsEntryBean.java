/*
 * Backs the view-scoped entry screen for one document-management record, which is either a folder
 * (fileid 0) or an uploaded file. After each read, create or refresh, prepareData rebuilds the
 * bean state from the entity: the linked attachment, the role and user access lists, the
 * per-function rights, the share links, the archive row, the read-only and delete rights, and the
 * user's favourite and subscription flags. Before a save, beforeSaveAction checks the file and
 * calls the dms/checkDupName service, and then updateEntity writes the edited lists back into the
 * docaccess and docright tables. actionPerformed, dialogCallback and valueChange handle toolbar
 * commands, dialog results and field edits, and updateToolbar enables save and delete from the
 * flags that prepareData sets.
 */
package com.zaldator.bean.view.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.decorator.ToolbarStatusDecorator;
import com.zaldator.bean.dto.ToolbarStatus;
import com.zaldator.bean.util.FileUtil;
import com.zaldator.bean.view.ModuleAction;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.dto.AuditTrailData;
import com.zaldator.core.share.dto.draft.DraftDto;
import com.zaldator.core.share.dto.draft.DraftLib;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.AttachLib;
import com.zaldator.core.share.lib.AuditTrailLib;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.DateLib;
import com.zaldator.core.share.lib.DmsLib;
import com.zaldator.core.share.lib.FileLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.lib.WsLib;
import com.zaldator.core.share.localinterface.DmsLocal;
import com.zaldator.core.share.meta.search.StLookupDto;
import com.zaldator.core.share.meta.search.StLookupLib;
import com.zaldator.core.share.restful.base.WsParameter;
import com.zaldator.core.share.restful.base.WsType;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.logging.CawLog;
import com.zaldator.ui.component.file.FileInput;
import com.zaldator.ui.config.FileInfo;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.ValidateEvent;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebMessage;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.entity.TableAction;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.docmanager.DocManagerHelper;
import com.zaldator.web.rfws.WsFactory;
import com.zaldator.web.status.DeletedStatus;
import com.zaldator.web.util.MessageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.naming.NamingException;

import org.apache.http.HttpResponse;

/**
 * Registered as the JSF managed bean "dmsEntry" with view scope, so the lists and flags below live
 * as long as one view of one record.
 */
@ManagedBean( name = "dmsEntry" )
@ViewScoped
public class DmsEntryBean extends ModuleBean implements Serializable, ToolbarStatusDecorator {

	private static final long serialVersionUID = 1L;
	/**
	 * Does nothing; the bean state is built in prepareData, which runs from afterRead,
	 * afterCreated and afterRefresh.
	 */
	@Override
	public void initialized() {}
	
	/**
	 * Display name of the module that owns the linked record; null or empty when the document is
	 * not tied to a record.
	 */
	private String moduleName;
	/**
	 * Module code of the linked record; it chooses the attachment criteria that
	 * loadAttachmentSetting and beforeSaveAction use.
	 */
	private String moduleType;
	private boolean favourite;
	private boolean subscribe;
	private boolean folder;
	private boolean readOnly;
	/**
	 * Set only in prepareData from the server's canDel answer; updateToolbar disables delete when
	 * it is false.
	 */
	private boolean canDelete;
	/**
	 * True only for a saved record whose main row has lock set.
	 */
	private boolean lock;
	/**
	 * The four access lists are the editable form of the docaccess rows: role or user, whitelist
	 * or blacklist. updateEntity rebuilds docaccess from them, so edits made to these lists are
	 * what gets saved.
	 */
	private ArrayList<StLookupDto> roleWhiteList = new ArrayList<StLookupDto>();
	private ArrayList<StLookupDto> roleBlackList = new ArrayList<StLookupDto>();
	private ArrayList<StLookupDto> userWhiteList = new ArrayList<StLookupDto>();
	private ArrayList<StLookupDto> userBlackList = new ArrayList<StLookupDto>();
	/**
	 * Roles per function right: updateList, viewList and delList hold the docright rows for
	 * AttachUpd, AttachView and AttachDel, as mapped by getList.
	 */
	private ArrayList<StLookupDto> updateList = new ArrayList<StLookupDto>();
	private ArrayList<StLookupDto> viewList = new ArrayList<StLookupDto>();
	private ArrayList<StLookupDto> delList = new ArrayList<StLookupDto>();
	/**
	 * Attachment row fetched by uuid in prepareData; null when there is no linked record, no uuid
	 * or the call fails. When it has rows, its row 1 is kept in step with the title, password and
	 * uploaded file.
	 */
	private SqlTable attachTable;
	
	/**
	 * Runs in this order: the superclass checks, then for files the upload and attachment
	 * criteria, then the server duplicate-name check, and only then updateEntity. Any failure
	 * posts a message and returns false, so the entity is not rewritten for a save that will not
	 * happen.
	 */
	@Override
	protected boolean beforeSaveAction(ModuleAction action) {
		boolean ok = super.beforeSaveAction(action);
		if(!ok) {
			return ok;
		}
		if(!isFolder()) {
			// A fileid of 0 means nothing has been uploaded, which is allowed only for a folder.
			if(getEntity().getMainData().getLong(1, "fileid") == 0) {
				MessageUtil.postHtmlMessage(WebMessage.MessageType.ERROR, CawGlobal.getMess("core.requiredEmpty").replace("%s", CawGlobal.getMess("fileinput.fileSingle")));
				return false;
			}
			// checkAttachcriteriaMatch returns null when size and extension fit the module's
			// criteria; a non-null value picks the message, the file-type text for fileType and
			// the size text for any other result.
			AttachLib.DmsCheck check = AttachLib.checkAttachcriteriaMatch(moduleType, 
					getEntity().getMainData().getLong(1, "fileSize"), 
					getEntity().getMainData().getString(1, "extension"));
			if(check != null) {
				String errMsg = check.equals(AttachLib.DmsCheck.fileType) ? CawGlobal.getMess("fileinput.msgInvalidFileType")
						.replace("{name}", getEntity().getMainData().getString(1, "title"))
						.replace("{types}", (String) controller.getVariable("attFileTypes")) :
							CawGlobal.getMess("docfinder.errUploadFileSize");
				// Reloads the attachment settings for the current moduleType into the view
				// variables before the error is shown.
				loadAttachmentSetting();
				MessageUtil.postHtmlMessage(WebMessage.MessageType.ERROR, errMsg);
				return false;
			}
		}
		// The whole main table is sent as JSON; an OK response with an empty body means the name
		// is free, and any other body is the error text to show.
		WsParameter wsParam = WsLib.createWsParam("dms/checkDupName", WsType.get);
		wsParam.addQueryParam("docmanage", JSON.toJSONString(getEntity().getMainData()));
		HttpResponse response = WsLib.callWs(wsParam);
		if (WsLib.isResponseOK(response)) {
			String errMsg = WsLib.resolveResponse(response);
			if (!errMsg.isEmpty()) {
				MessageUtil.postHtmlMessage(WebMessage.MessageType.ERROR, errMsg);
				return false;
			}
			updateEntity();
			return true;
		}
		// A failed call is reported through showMessageInfo and blocks the save.
		WebUtil.showMessageInfo(response, "", "");
		return false;
	}
	@Override
	public void afterRead(ModuleAction action) {
		super.afterRead(action);
		prepareData();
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

	/**
	 * Maps a docright function code to its list; any other code gives null, which prepareData
	 * checks before adding.
	 */
	private List<StLookupDto> getList(String funcCode) {
		if( "AttachUpd".equals(funcCode)) {
			return updateList;
		} else if ("AttachView".equals(funcCode)) {
			return viewList;
		} else if ("AttachDel".equals(funcCode)) {
			return delList;
		}
		return null;
	}
	
	/**
	 * Rebuilds docaccess and docright from the bean lists on each save. Both tables are cleared
	 * first, so when the record does not use its own access control they are saved empty.
	 */
	public void updateEntity() {
		SqlTable docmanage = getEntity().getMainData();
		SqlTable docaccess = getEntity().getData("docaccess");
		docaccess.clear();
		SqlTable docright = getEntity().getData("docright");
		docright.clear();
		if(isOwnAccessCtrl()) {
			appendRow(docaccess, roleWhiteList, "roleId", false);
			appendRow(docaccess, roleBlackList, "roleId", true);
			appendRow(docaccess, userWhiteList, "userId", false);
			appendRow(docaccess, userBlackList, "userId", true);
			appendRow(docright);
		}
		// Archive settings are dropped when the archive flag is off.
		if(!docmanage.getBoolean(1, "archive")) {
			getEntity().getData("docarchive").clear();
		}
		// Copies title and password into the attachment row and stores it as the "attach"
		// sub-table so it is saved with the document.
		if(attachTable != null && attachTable.size() > 0) {
			attachTable.setString(1, "desc", docmanage.getString(1, "title"));
			attachTable.setString(1, "password", docmanage.getString(1, "password"));
			getEntity().getSubDatas().put("attach", attachTable);
		}
	}
	/**
	 * Adds one docaccess row per list entry, putting the entry id in fieldName ("roleId" or
	 * "userId") and marking the row as blacklist or not.
	 */
	private void appendRow(SqlTable docaccess, ArrayList<StLookupDto> myList, String fieldName, boolean blacklist) {
		for(StLookupDto item : myList) {
			int pointer = docaccess.addRow();
			docaccess.setLong(pointer, fieldName, item.getId());
			docaccess.setBoolean(pointer, "blacklist", blacklist);
		}
	}
	/**
	 * Writes one docright row per role and function; the three codes are fixed, so getList never
	 * returns null here.
	 */
	private void appendRow(SqlTable docright) {
		for(String funcName: new String[] {"AttachUpd", "AttachView", "AttachDel"}) {
			List<StLookupDto> myList = getList(funcName);
			for(StLookupDto item : myList) {
				int pointer = docright.addRow();
				docright.setLong(pointer,"roleId", item.getId());
				docright.setString(pointer,"funcCode", funcName);
			}
		}
	}

	/**
	 * Dispatches on the action command; anything not matched falls through to the EditTable
	 * branch, which only acts on the "share" command of the doclink table.
	 */
	@Override
	public void actionPerformed(ViewActionEvent vae) {
		String command = vae.getActionCommand();
		ModuleController controller  = (ModuleController) WebUtil.getViewController();
		if(StringLib.isEqual(command, "goDms")) {
			HashMap<String, Object> idMap = new HashMap<String, Object>();
			// Opens the "dms" frame on the parent folder given by pid.
			idMap.put("id", String.valueOf(getEntity().getMainData().getLong(1, "pid")));
			WebUtil.openFrame("dms", idMap);
		} else if(StringLib.isEqual(command, "subscribe") || StringLib.isEqual(command, "favourite")) {
			setUserDocStatus(command, false, false);
		} else if(StringLib.isEqual(command, "docmanage_choosePath")) {
			CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsPath.faces", "parentPathChooser");
			dialog.addRequestParam("path", ConvertLib.toString(controller.getVariable("path")));
			WebUtil.showDialog(dialog);
		} else if(StringLib.isEqual(command, "docarchive_choosePath")) {
			CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsPath.faces", "arcPathChooser");
			dialog.addRequestParam("path", getEntity().getData("docarchive").getString(1, "dest"));
			WebUtil.showDialog(dialog);
		} else if(StringLib.isEqual(command, "dlFile")) {
			SqlTable docmanage = getEntity().getMainData();
			String fileName = docmanage.getString(1, "title");
			// The extension is added only when both title and extension are set, e.g. title "plan"
			// and extension "pdf" give "plan.pdf"; otherwise the title alone is used.
			if(!fileName.isEmpty() && !docmanage.getString(1, "extension").isEmpty()) {
				fileName = fileName +"."+ docmanage.getString(1, "extension");
			}
			// Without a password the file downloads at once; with one, the check dialog gets the
			// password and file id to verify first.
			if(docmanage.getString(1, "password").isEmpty()) {
				FileUtil.downloadFile(docmanage.getLong(1, "fileid"), fileName);
			} else {
				CawDialog dialog = CawDialog.createDialog("/view/dialog/attach/attachCheckPwd.faces");
				dialog.addRequestParam("title", fileName);
				dialog.addRequestParam("filedataId", docmanage.getLong(1, "fileid"));
				dialog.addParam("password", docmanage.getString(1, "password"));
				WebUtil.showDialog(dialog);
			}
			// The audit entry is written in both branches, when the download or the password
			// dialog is started.
			List<AuditTrailData> datas = new ArrayList<AuditTrailData>();
			AuditTrailData data = new AuditTrailData();
			SqlEntity entity = getEntity();
			data.setEntityId(docmanage.getLong(1, "id"));
			data.setCode(docmanage.getString(1, "title"));
			data.setDesc(docmanage.getString(1, "title"));
			data.setiRev(docmanage.getInteger(1, "iRev"));
			data.setRev(docmanage.getString(1, "rev"));
			data.setModuleName(entity.getModuleType());
			data.setMenuCode(controller.getMenuCode());
			data.setOperation("fileinput.downloadTitle");
			data.setOperationDesc("fileinput.downloadTitle");
			datas.add(data);
			AuditTrailLib.addAuditTrail(datas);
		} else if(StringLib.isEqual(command, "changePwd")) {
			// Opens the change-password dialog with the current password; its result comes back to
			// dialogCallback as "changePassword".
			CawDialog dialog = CawDialog.createDialog("/view/dialog/attach/attachChangePwd.faces", "changePassword");
			dialog.addRequestParam("initPwd", getEntity().getMainData().getString(1, "password"));
			dialog.addRequestParam("rowIndex", 1);
			WebUtil.showDialog(dialog);
		} else if(StringLib.isEqual(command, "shareLink")) {
			CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsNewMsg.faces", "newMsg");
			dialog.addParam("content", controller.getVariable("dirLink"));
			// The script opens the entry inside the application frame when top.myApp exists and
			// otherwise opens the dirLink URL in a new window.
			dialog.addParam("action", "if(top.myApp) {top.myApp.openFrame('#dmsEntry/view/module/dmsEntry', {\"id\":\""
					+controller.getId()+"\"});}else{window.open(\""+controller.getVariable("dirLink")+"\")}");
			WebUtil.showDialog(dialog);
		} else if(vae.getComponent() instanceof EditTable) {
			EditTable eTable = (EditTable)vae.getComponent();
			if("doclink".equals(eTable.getTableName()) && eTable.getActionCommand().equals("share")) {
				// The clicked cell gives a row id, which the model turns into the row index used
				// to read that row's link.
				int index = eTable.getModel().getRowIndex(eTable.getCellRowid());
				String link = getEntity().getData("doclink").getString(index, "link");
				// The link column is filled by prepareData or by the table listener; an empty link
				// shows a message asking for a save first.
				if(link.isEmpty()) {
					WebUtil.showMessage(CawGlobal.getMess("dms.msgSaveToActivateLink"), "");
				} else {
					CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsNewMsg.faces", "newMsg");
					dialog.addParam("content", link);
					dialog.addParam("action", "window.open(\""+link+"\")");
					WebUtil.showDialog(dialog);
				}
			}
		}
	}
	
	/**
	 * Called after read, create and refresh; it returns at once when there is no entity or main
	 * data. Each derived value is reset and recomputed here, so nothing from a previous record
	 * stays in the bean.
	 */
	private void prepareData() {
		if(getEntity() == null || getEntity().getMainData() == null) {
			return;
		}
		SqlTable docmanage = getEntity().getMainData();
		// A recid above 0 means the document is tied to a module record, which sets the view's
		// attachment flag.
		controller.setVariable("attachment", docmanage.getLong(1, "recid") > 0);
		setModuleType(null);
		setModuleName(null);
		attachTable = null;
		if(docmanage.getLong(1, "recid") > 0) {
			setModuleType(docmanage.getString(1, "module"));
			// Looks up the module and shows its message text, or the message for "" when the
			// module is unknown.
			setModuleName(CawGlobal.getMess(CawGlobal.getModule(docmanage.getString(1, "module")) == null? "" : CawGlobal.getModule(docmanage.getString(1, "module")).getMess()));
			if(docmanage.getString(1, "uuid") != null && !docmanage.getString(1, "uuid").isEmpty()) {
				// The attachment row is fetched only when a uuid exists; a failed call clears the
				// attachment flag and leaves attachTable null.
				WsParameter wsParam = WsLib.createWsParam("dms/getAttachTable", WsType.get);
				wsParam.addQueryParam("uuid", String.valueOf(docmanage.getString(1, "uuid")));
				wsParam.addQueryParam("module", String.valueOf(docmanage.getString(1, "module")));
				HttpResponse response = WsLib.callWs(wsParam);
				if (!WsFactory.isResponseOK(response)){
					controller.setVariable("attachment", false);
				} else {
					attachTable = WsFactory.resolveResponseAsSqlTable(response);
				}
			}
		}
		loadAttachmentSetting();
		// A record with no uploaded file is treated as a folder.
		setFolder(docmanage.getLong(1, "fileid") == 0);
		
		roleWhiteList.clear();
		roleBlackList.clear();
		userWhiteList.clear();
		userBlackList.clear();
		updateList.clear();
		viewList.clear();
		delList.clear();
		
		SqlTable docaccess = getEntity().getData("docaccess");
		if(docaccess.size() > 0) {
			StLookupDto role;
			StLookupDto user;
			// SqlTable rows start at 1. A row with a roleId above 0 counts as a role entry and its
			// userId is not read; otherwise a userId above 0 makes it a user entry. Ids that
			// StLookupLib cannot resolve are skipped.
			for(int i = 1; i <= docaccess.size(); i++) {
				long roleId = docaccess.getLong(i, "roleId");
				if(roleId > 0) {
					role = StLookupLib.getDto("role", roleId);
					if(role != null) {
						if(docaccess.getBoolean(i, "blacklist")) {
							roleBlackList.add(role);
						} else {
							roleWhiteList.add(role);
						}
					}
				}else {
					long userId = docaccess.getLong(i, "userId");
					if(userId > 0) {
						user = StLookupLib.getDto("user", userId);
						if(user != null) {
							if(docaccess.getBoolean(i, "blacklist")) {
								userBlackList.add(user);
							} else {
								userWhiteList.add(user);
							}
						}
					}
				}
				
			}
		}
		
		SqlTable docright = getEntity().getData("docright");
		if(docright.size() > 0) {
			StLookupDto role;
			for(int i = 1; i <= docright.size(); i++) {
				long roleId = docright.getLong(i, "roleId");
				if(roleId > 0) {
					role = StLookupLib.getDto("role", roleId);
					// Rows whose funcCode is not one of the three known codes are skipped because
					// getList returns null for them.
					if(role != null && getList(docright.getString(i, "funcCode")) != null) {
						getList(docright.getString(i, "funcCode")).add(role);
					}
				}
			}
		}
		
		SqlTable doclink = getEntity().getData("doclink");
		String uuid;
		String link;
		if(doclink != null) {
			// Adds a "link" column to the doclink table, so every row gets its download URL below.
			doclink.addField(new SqlTableField("link", String.class));
			// Rows without a uuid get a new one here, so each share link has a key to build its
			// URL from.
			for(int i: doclink){
				uuid = doclink.getString(i, "uuid");
				if(uuid == null || uuid.isEmpty()) {
					uuid = DmsLib.genUUID();
					doclink.setString(i, "uuid", uuid);
				}
				// The link is the web root URL followed by dmsGetFile.faces and the row's uuid.
				link = CawGlobal.getWebURL()+"dmsGetFile.faces?uuid="+uuid;
				doclink.setString(i, "link", link);
			}
			// The listener keeps the link column read-only and gives each new row a uuid, a link
			// and a due date.
			if(getTableModel("doclink") != null) {
				getTableModel("doclink").addListener(new TableActionListener() {
					
					public boolean isCellEditable(String tableName, int rowIndex, String columnName) {
						if(columnName.equals("link")) {
							return false;
						}
						return true;
					}
					
					// New rows get a fresh uuid, their download link and the maximum due date
					public void afterAction(TableAction action) {
						String uuid;
						String link;
						EditTable eTable = action.getEditTable();
						if(TableAction.ActionType.addRow.equals(action.getActionType()) ||
								TableAction.ActionType.addBeforeRow.equals(action.getActionType())) {
							uuid = DmsLib.genUUID();
							getEntity().getData("doclink").setString(eTable.getNewIndex(), "uuid", uuid);
							link = CawGlobal.getWebURL()+"dmsGetFile.faces?uuid="+uuid;
							getEntity().getData("doclink").setString(eTable.getNewIndex(), "link", link);
							getEntity().getData("doclink").setObject(eTable.getNewIndex(), "due", DateLib.getMaxDate());
						}
					}
				});
			}
		}
		
		// dirLink is the frame link to this record's own id; the shareLink command sends it.
		HashMap<String, String> idMap = new HashMap<String, String>();
		idMap.put("id", String.valueOf(((ModuleController) controller).getId()));
		controller.setVariable("dirLink", WebUtil.getFrameLink("dms", idMap));
		updateParentPath();
		SqlTable docarchive = getEntity().getData("docarchive");
		// Makes sure docarchive has a row 1, since the archive handlers read and write row 1
		// without checking.
		if(docarchive.size() == 0) {
			docarchive.addRow();
		}
		setLock(isLoad() && docmanage.getBoolean(1, "lock"));
		// For a saved record, DmsEJB decides the rights from a JSON answer. If the lookup fails,
		// json stays null, so the record is read-only and cannot be deleted. A record with
		// hasDocChange set is read-only and not deletable even with write rights.
		if(isLoad()) {
			setReadOnly(true);
			JSONObject json = null;
			try {
				DmsLocal dmsE = JNDILocator.getInstance().lookupEJB("mac_dms/DmsEJB", DmsLocal.class);
				json = dmsE.checkReadOnlyJson(ConvertLib.toString(((ModuleController) controller).getId()));
			} catch (NamingException e) {
				CawLog.logException(e);
			}
			setReadOnly(json == null || !json.getBooleanValue("canWrite") || json.getBooleanValue("hasDocChange"));
			setCanDelete(json != null && json.getBooleanValue("canDel") && !json.getBooleanValue("hasDocChange"));
		} else {
			// A new, unsaved record is always editable.
			setReadOnly(false);
		}
		SqlTable docStatus = getUserDocStatus();
		updateToolbarIcons(docStatus);
		
		// Clears the favSubStatusLoad flag and refreshes the user document list tab.
		controller.setVariable("favSubStatusLoad", false);
		WebUtil.update("mainView", "userDocList_tab");
	}
	
	/**
	 * Returns the current user's status row for this document, or null for an unsaved record (id
	 * 0) or a failed call, in which case the failure is also shown.
	 */
	private SqlTable getUserDocStatus() {
		long id = getEntity().getMainData().getLong(1, "id");
		if(id == 0) {
			return null;
		}
		WsParameter wsParam = WsLib.createWsParam("dms/getUserDocStatus", WsType.get);
		wsParam.addQueryParam("hash", String.valueOf(id));
		HttpResponse response = WsLib.callWs(wsParam);
		if(!WsFactory.isResponseOK(response)) {
			WebUtil.showMessageInfo(response, "", "");
			return null;
		}
		return WsFactory.resolveResponseAsSqlTable(response);
	}
	/**
	 * Both flags start false and are set only when the status table has a row; a value of 1 means
	 * on.
	 */
	private void updateToolbarIcons(SqlTable docStatus) {
		setFavourite(false);
		setSubscribe(false);
		if(docStatus != null && docStatus.size()>0) {
			setFavourite( docStatus.getLong(1, "favourite") == 1);
			setSubscribe(docStatus.getLong(1, "subscribe") == 1);
		}
		WebUtil.update("toolbar");
	}
	
	/**
	 * Toggles the favourite or subscription of this document for the current user. Commands
	 * starting with "f" are favourite and all others are subscription. confirm skips the subfolder
	 * question, and overwrite is passed on to the server.
	 */
	private void setUserDocStatus(String command, boolean confirm, boolean overwrite) {
		boolean isFav = command.startsWith("f");
		long id = getEntity().getMainData().getLong(1, "id");
		if(id == 0) {
			return;
		}
		// Subscribing a folder with subscribed subfolders asks first whether to overwrite them
		if (!isSubscribe() && !confirm && !isFav) {
			// The question is asked only when switching a subscription on; the dialog name is the
			// command plus "_askConfirm", and its answer returns through dialogCallback.
			SqlTable userDocStatus = getUserDocStatus();
			if(userDocStatus != null && userDocStatus.size() > 0 && userDocStatus.getLong(1,"subfolder") == 1) {
				WebUtil.askif(command + "_askConfirm", CawGlobal.getMess("dms.subscribeSub"), "");
				return;
			}
		}
		WsParameter wsParam = WsLib.createWsParam("dms/setUserDocStatus", WsType.put);
		wsParam.addQueryParam("hash", String.valueOf(id));
		wsParam.addQueryParam("type", isFav ? "f" : "s");
		// val asks for the opposite of the current flag, e.g. a favourite that is now off sends
		// "true".
		wsParam.addQueryParam("val", isFav ? (isFavourite() ? "false" : "true") :
			(isSubscribe() ? "false" : "true"));
		wsParam.addQueryParam("overwrite", overwrite ? "true" : "false");
		HttpResponse response = WsLib.callWs(wsParam);
		if(!WsFactory.isResponseOK(response)) {
			WebUtil.showMessageInfo(response, "", "");
			return;
		}
		// The local flag is flipped only after the server call succeeds, so a failed call leaves
		// the icons unchanged.
		if(isFav) {
			setFavourite(!isFavourite());
		} else {
			setSubscribe(!isSubscribe());
		}
		// && binds before ||, so the add message is chosen when the toggled flag is now on and the
		// remove message otherwise.
		String msg = isFav && isFavourite() || !isFav && isSubscribe() ? 
				CawGlobal.getMess("dms.msgAddSuccess") : CawGlobal.getMess("dms.msgRmSuccess");
		msg = String.format(msg, CawGlobal.getMess(isFav ? "dms.favourite" : "dms.subscription"));
		MessageUtil.postNotice(WebMessage.MessageType.SUCCESS, msg);
		WebUtil.update("toolbar");
	}
	
	/**
	 * Copies each Serializable entry of the module's attachment criteria into a view variable of
	 * the same key, then refreshes the upload component.
	 */
	private void loadAttachmentSetting() {
		JSONObject attachSetting = AttachLib.getAttachCriteria(moduleType);
		for(Map.Entry<String, Object> param : attachSetting.entrySet()) {
			if(param.getValue() instanceof Serializable) {
				controller.setVariable(param.getKey(), (Serializable) param.getValue());
			}
		}
		WebUtil.update("fileUpload");
	}
	
	/**
	 * A pid of 0 is shown as the path of node 1; otherwise the parent folder's path is shown.
	 */
	public void updateParentPath() {
		controller.setVariable("path", DocManagerHelper.getPath(getEntity().getMainData().getLong(1, "pid") == 0 ? 1 :getEntity().getMainData().getLong(1, "pid")));
		WebUtil.update("path");
	}
	
	/**
	 * Handles results from every dialog this bean opens. Confirm dialogs are detected by name
	 * first, OK results carry path choices or a new password, and a YES result for
	 * dmsOverwriteTitle applies the pending file name.
	 */
	@Override
	public void dialogCallback(ViewActionEvent vae) {
		CawDialog dialog = (CawDialog) vae.getSource();
		DialogObject.DialogStatus status = dialog.getCloseStatus();
		if(dialog.getDialogName().endsWith("_askConfirm")) {
			// setUserDocStatus only tests whether the command starts with "f", so the text cut
			// from before the suffix is enough to pick favourite or subscription; YES means
			// subfolder subscriptions are overwritten.
			String command = dialog.getDialogName().substring(0, dialog.getDialogName().lastIndexOf("_askConfirm") - 1);
			setUserDocStatus(command, true, status == DialogObject.DialogStatus.YES);
			return ;
		}
		if(status.equals(DialogObject.DialogStatus.OK)) {
			if("arcPathChooser".equals(dialog.getDialogName())) {
				JSONObject result = (JSONObject) dialog.getReturn().getResult();
				if( result != null) {
					// The chosen archive destination is stored in row 1 and the frame is marked
					// modified so the change is treated as unsaved.
					getEntity().getData("docarchive").setString(1, "dest", result.getString("path"));
					FacesUtil.getAssistant().execute("if(myFrame){myFrame.setModified(true);}");
					WebUtil.update("docarchive_dest");
				}
			} else if("parentPathChooser".equals(dialog.getDialogName())) {
				JSONObject result = (JSONObject) dialog.getReturn().getResult();
				if( result != null) {
					// Moving the record sets the new parent id and path; a file also takes the
					// parent's module and recid, which changes the attachment criteria it must
					// meet.
					getEntity().getMainData().setLong(1, "pid", result.getLong("id"));
					controller.setVariable("path", result.getString("path"));
					if(!isFolder()) {
						SqlTable parent = DmsLib.getDmsRecord(result.getLong("id"));
						setModuleType(parent.getString(1, "module"));
						if(getModuleType().isEmpty() || CawGlobal.getModule(getModuleType()) == null) {
							setModuleName("");
						}else {
							setModuleName(CawGlobal.getMess(CawGlobal.getModule(getModuleType()).getMess()));
						}
						getEntity().getMainData().setLong(1, "recid", parent.getLong(1, "recid"));
						getEntity().getMainData().setString(1, "module", parent.getString(1, "module"));
						loadAttachmentSetting();
					}
					FacesUtil.getAssistant().execute("if(myFrame){myFrame.setModified(true);}");
					WebUtil.update("path", "relateRecPanel", "fileUpload");
				}
			} else if("changePassword".equals(dialog.getDialogName())) {
				DialogObject obj = dialog.getReturn();
				JSONObject result = (JSONObject) obj.getResult();
				getEntity().getMainData().setString(1, "password", result.getString("newPwd"));
				FacesUtil.getAssistant().execute("if(myFrame){myFrame.setModified(true);}");
			}
		} else if(status.equals(DialogObject.DialogStatus.YES)) {
			if("dmsOverwriteTitle".equals(dialog.getDialogName())) {
				// Applies the file name stored in the "name" variable by the upload handler.
				getEntity().getMainData().setString(1, "title", String.valueOf(controller.getVariable("name")));
				WebUtil.update("docmanage_title");
			}
			// The pending name is cleared for any YES result, whatever the dialog.
			controller.setVariable("name", null);
		}
	}
	
	/**
	 * Accepts every value without checks.
	 */
	public boolean validateValue(ValidateEvent ve) {
		return true;
	}

	/**
	 * Reacts to edits by component id; most branches adjust the entity and then refresh the
	 * affected part of the page.
	 */
	@Override
	public void valueChange(ValueChangeEvent vce) {
		if(vce.getComponent().getId().equals("docmanage_title")) {
			// An invalid title is rejected by putting the old value back and refreshing the field.
			if(!FileLib.isValidName(ConvertLib.toString(vce.getNewValue()),  getEntity().getMainData().getString(1, "extension"))) {
				MessageUtil.postHtmlMessage(WebMessage.MessageType.ERROR, CawGlobal.getMess("docfinder.errInvName"));
				getEntity().getMainData().setString(1, "title", ConvertLib.toString(vce.getOldValue()));
				WebUtil.update("docmanage_title");
			}
		} else if(vce.getComponent().getId().equals("folder")) {
			WebUtil.update("fileInfo_tab");
		} else if(vce.getComponent().getId().equals("docmanage_udfAccess")) {
			WebUtil.update("accessControl_tab");
		} else if(vce.getComponent().getId().equals("docmanage_archive")) {
			// Toggling archive resets row 1 to the defaults: no children, period 0 days, default
			// method and no destination.
			SqlTable docarchive = getEntity().getData("docarchive");
			if(docarchive.size() == 0) {
				docarchive.addRow();
			}
			docarchive.setBoolean(1, "incChild", false);
			docarchive.setInteger(1, "period", 0);
			docarchive.setString(1, "periodUnit", "day");
			docarchive.setString(1, "method", "default");
			docarchive.setString(1, "dest", "");
			WebUtil.update("archive_tab");
		} else if(vce.getComponent().getId().equals("docarchive_method")) {
			SqlTable docarchive = getEntity().getData("docarchive");
			// The custom method starts from the root separator, and any other method has no
			// destination.
			if(!"custom".equals(vce.getNewValue())) {
				docarchive.setString(1, "dest", "");
			} else {
				docarchive.setString(1, "dest", File.separator);
			}
			WebUtil.update("archive_tab");
		} else if(vce.getComponent().getId().equals("dirLink") || vce.getComponent().getId().equals("quickLink")) {
			// Links are read-only: restore the previous value
			controller.setVariable(vce.getComponent().getId(), (String)vce.getOldValue());
			WebUtil.update(vce.getComponent().getId());
		} else if(vce.getComponent().getId().equals("docarchive_dest")) {
			// The destination is made to start and end with the separator, e.g. "archive" becomes
			// "/archive/" where the separator is "/".
			String newVal = (String)vce.getNewValue();
			if(!newVal.startsWith(File.separator)) {
				newVal = File.separator + newVal;
			}
			if(!newVal.endsWith(File.separator)) {
				newVal = newVal + File.separator;
			}
			getEntity().getData("docarchive").setString(1, "dest", newVal);
			WebUtil.update("docarchive_dest");
		} else if(vce.getComponent().getId().equals("fileUpload")) {
			// Splits the uploaded name at its last dot, e.g. "report.v2.pdf" gives title
			// "report.v2" and extension "pdf", while a name without a dot keeps its full text and
			// gets an empty extension.
			FileInfo info = ((FileInput)vce.getComponent()).getHelper().getFileInfo(vce.getNewValue());
			if(info != null) {
				SqlTable docManage = getEntity().getMainData();
				String name = info.getName();
				String ext = "";
				int dotInd = name.lastIndexOf('.');
				if(dotInd >= 0) {
					ext = name.substring(dotInd+ 1, name.length());
					name = name.substring(0, dotInd);
				}
				// An empty title takes the file name; a different existing title is kept until the
				// user answers the dmsOverwriteTitle question.
				if(docManage.getString(1, "title").isEmpty()) {
					docManage.setString(1, "title", name);
				} else if(!docManage.getString(1, "title").equals(name)) {
					controller.setVariable("name", name);
					WebUtil.askif("dmsOverwriteTitle", CawGlobal.getMess("dms.msgTitleChange"), "");
				}
				docManage.setString(1, "extension", ext);
				docManage.setLong(1, "fileSize", info.getSize());
				docManage.setLong(1, "fileid", (Long)info.getKey());
				// The attachment row follows the new upload, so it is saved with the new file id,
				// size and name.
				if(attachTable != null && attachTable.size() > 0) {
					attachTable.setLong(1, "filedataId", (Long)info.getKey());
					attachTable.setLong(1, "fileSize", info.getSize());
					attachTable.setString(1, "code", info.getName());
				}
				WebUtil.update("fileSizeStr", "docmanage_title");
			}
			WebUtil.update("btnPanel");
		}
	}
	
	/**
	 * Fills the draft info from the main row (title, id and revision) and marks the info as
	 * changed before putting it back on the action.
	 */
	public void beforeSaveDraft(ModuleAction action) {
		DraftDto draftInfo = (DraftDto)action.getData("com.zaldator.draft.draftDto");
		if(draftInfo != null) {
			SqlTable docManage = getEntity().getMainData();
			DraftLib.buildDraftInfo(getEntity(), ((ModuleController)controller).getMenuCode(), 
					draftInfo, false, ((ModuleController)controller).getBeId(), "", docManage.getString(1, "title"), 
					docManage.getLong(1, "id"), docManage.getInteger(1, "iRev"), docManage.getString(1, "rev"));
			draftInfo.setInfoChange(true);
			action.setData("com.zaldator.draft.draftDto", draftInfo);
		}
	}
	
	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleType() {
		return moduleType;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public boolean isFolder() {
		return folder;
	}
	
	/**
	 * True only when the entity has main data with at least one row, so the checks below can read
	 * row 1.
	 */
	public boolean isEntityLoaded() {
		if(getEntity() == null || getEntity().getMainData() == null || getEntity().getMainData().size() <= 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Formats the stored file size for display, or gives an empty string before the entity is
	 * loaded.
	 */
	public String getFileSize() {
		return isEntityLoaded() ? FileUtil.getFileSizeStr(getEntity().getMainData().getLong(1, "fileSize")) : "";
	}
	
	public boolean isCustomArchive() {
		if(isEntityLoaded() && "custom".equals(getEntity().getData("docarchive").getString(1, "method"))) {
			return true;
		}
		return false;
	}
	
	public boolean isOwnAccessCtrl() {
		if(isEntityLoaded() && getEntity().getMainData().getBoolean(1, "udfAccess")) {
			return true;
		}
		return false;
	}
	
	public boolean isArchive() {
		if(isEntityLoaded() && getEntity().getMainData().getBoolean(1, "archive")) {
			return true;
		}
		return false;
	}
	
	public boolean isSubscribe() {
		return subscribe;
	}
	/**
	 * A record counts as loaded here only once it has an id above 0, i.e. it has been saved.
	 */
	public boolean isLoad() {
		if(isEntityLoaded() && getEntity().getMainData().getLong(1, "id") > 0) {
			return true;
		}
		return false;
	}
	public boolean isFile() {
		if(isEntityLoaded() && getEntity().getMainData().getLong(1, "fileid") > 0) {
			return true;
		}
		return false;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public ArrayList<StLookupDto> getRoleWhiteList() {
		return roleWhiteList;
	}

	public void setRoleWhiteList(ArrayList<StLookupDto> roleWhiteList) {
		this.roleWhiteList = roleWhiteList;
	}

	public ArrayList<StLookupDto> getRoleBlackList() {
		return roleBlackList;
	}

	public void setRoleBlackList(ArrayList<StLookupDto> roleBlackList) {
		this.roleBlackList = roleBlackList;
	}

	public ArrayList<StLookupDto> getUserWhiteList() {
		return userWhiteList;
	}

	public void setUserWhiteList(ArrayList<StLookupDto> userWhiteList) {
		this.userWhiteList = userWhiteList;
	}

	public ArrayList<StLookupDto> getUserBlackList() {
		return userBlackList;
	}

	public void setUserBlackList(ArrayList<StLookupDto> userBlackList) {
		this.userBlackList = userBlackList;
	}

	public ArrayList<StLookupDto> getUpdateList() {
		return updateList;
	}

	public void setUpdateList(ArrayList<StLookupDto> updateList) {
		this.updateList = updateList;
	}

	public ArrayList<StLookupDto> getViewList() {
		return viewList;
	}

	public void setViewList(ArrayList<StLookupDto> viewList) {
		this.viewList = viewList;
	}

	public ArrayList<StLookupDto> getDelList() {
		return delList;
	}

	public void setDelList(ArrayList<StLookupDto> delList) {
		this.delList = delList;
	}
	
	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}
	
	public String getFavIcon() {
		return isFavourite() ? "cicon-favorite" : "cicon-favorite2";
	}
	public String getSubIcon() {
		return isSubscribe() ? "cicon-pin" : "cicon-unpin";
	}
	
	/**
	 * Gives the header tag of the attachment row, or an empty string when there is none.
	 */
	public String getAttachHeaderTag() {
		if(attachTable != null && attachTable.size() > 0)
			return attachTable.getString(1, "headerTag");
		return "";
	}
	public String getSubText() {
		return isSubscribe() ? CawGlobal.getMess("dms.disSubscribe") : CawGlobal.getMess("dms.useSubscribe");
	}
	public String getFavText() {
		return isFavourite() ? CawGlobal.getMess("dms.disFavourite") : CawGlobal.getMess("dms.useFavourite");
	}
	
	/**
	 * The four save actions are disabled while read-only, and delete is disabled unless canDelete
	 * is set; other toolbar items are left as they are.
	 */
	public void updateToolbar(ToolbarStatus.ActionStatus status) {
		if(ToolbarStatus.ActionItem.save.name().equals(status.getName()) ||
				ToolbarStatus.ActionItem.saveAs.name().equals(status.getName()) ||
				ToolbarStatus.ActionItem.saveAsDraft.name().equals(status.getName()) ||
				ToolbarStatus.ActionItem.saveAsTemplate.name().equals(status.getName())) {
			status.setDisable(isReadOnly());
		} else if(ToolbarStatus.ActionItem.delete.name().equals(status.getName())) {
			status.setDisable(!isCanDelete());
		}
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public boolean isDeletedRecord() {
		// True when the view's statusContent variable holds a DeletedStatus.
		return controller.getVariable("statusContent") instanceof DeletedStatus;
	}
}
