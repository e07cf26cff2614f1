/*
 * Backs a view-scoped dialog that shows and edits one document-management entry, either a file or
 * a folder, loaded from the id in the request. `initialized` reads the record, and the inherited
 * read and save actions call `prepareData` and `updateEntity`. `prepareData` loads the entity's
 * access, rights, link and archive tables into editable lists and web-service-backed state.
 * `updateEntity` writes those lists back before saving. `actionPerformed`, `valueChange` and
 * `dialogCallback` handle buttons, field edits and child dialogs. Throughout, they keep the
 * `needRefresh` flag that is passed back to the caller when the dialog closes with OK.
 */
package com.zaldator.bean.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.util.FileUtil;
import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.DialogModuleAction;
import com.zaldator.bean.view.module.DialogModuleBaseBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.dto.AuditTrailData;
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
import com.zaldator.web.component.edittable.TableData;
import com.zaldator.web.component.edittable.entity.TableAction;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.docmanager.DocManagerHelper;
import com.zaldator.web.rfws.WsFactory;
import com.zaldator.web.util.MessageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.naming.NamingException;

import org.apache.http.HttpResponse;

@ManagedBean(name="dmsEntryDialog")
@ViewScoped
public class DmsEntryDialogBean extends DialogModuleBaseBean implements Serializable {

    private static final long serialVersionUID = 3239310345920934025L;

    private String moduleName;
    /**
     * Module code of the record the document is attached to; `loadAttachmentSetting` and the
     * size/type check in `beforeSaveAction` both key off this value.
     */
    private String moduleType;
    private boolean favourite;
    private boolean subscribe;
    private boolean folder;
    private boolean readOnly;
    private boolean lock;

    /**
     * Edit-table model over the entity's "doclink" sub-table, rebuilt on each `prepareData` with a
     * listener that fills in UUID, link and due date for new rows.
     */
    private TableData doclinkModel;

    /**
     * Role and user entries from the "docaccess" sub-table, split by the row's blacklist flag;
     * `prepareData` fills them and `updateEntity` writes them back only when own access control is
     * on.
     */
    private ArrayList<StLookupDto> roleWhiteList = new ArrayList<>();
    private ArrayList<StLookupDto> roleBlackList = new ArrayList<>();
    private ArrayList<StLookupDto> userWhiteList = new ArrayList<>();
    private ArrayList<StLookupDto> userBlackList = new ArrayList<>();

    /**
     * Roles granted update, view or delete rights, matched to the "docright" funcCode values
     * AttachUpd, AttachView and AttachDel by `getList`.
     */
    private ArrayList<StLookupDto> updateList = new ArrayList<>();
    private ArrayList<StLookupDto> viewList = new ArrayList<>();
    private ArrayList<StLookupDto> delList = new ArrayList<>();

    /**
     * Attachment row fetched by UUID for documents linked to a record; when present, save copies
     * the title and password into it and file uploads update its file fields.
     */
    private SqlTable attachTable;

    private boolean hideLink;


    /**
     * Set by edits that change stored data and by path choices; on a successful save it makes the
     * dialog close with the "needRefresh" result so the opener can reload.
     */
    private boolean needRefresh = false;

    @Override
    public void initialized() {
        // The "file" parameter carries the entry id with every letter f removed before conversion,
        // so "f123" becomes id 123.
        Map<String, String> requestMap = FacesUtil.getRequestParamMap();
        String fileHash = requestMap.get("file");
        // Links are hidden only when the parameter is exactly "true"; a missing or other value
        // leaves them shown.
        setHideLink(requestMap.get("hideLink") != null && "true".equals(requestMap.get("hideLink")));
        setModule("dms");
        setMenuCode("dms");
        setId(ConvertLib.toLong(fileHash.replace("f", "")));
        // Loading the record triggers the read hooks, which run `prepareData`; `needRefresh` is
        // reset afterwards so the loading itself never counts as a change.
        readRecordAction();
        needRefresh = false;
    }

    @Override
    public void afterAction(DialogModuleAction.DialogActionType action) {
        // `prepareData` runs both before and after a read, so the view state is rebuilt from
        // whatever the read leaves in the entity.
        switch (action) {
            case read:
                prepareData();
                break;
        }
    }

    @Override
    public void beforeAction(DialogModuleAction.DialogActionType action) {
        switch (action) {
            case read:
                prepareData();
                break;
            // Before a save, the edited lists and attachment fields must be copied back into the
            // entity's sub-tables.
            case save:
                updateEntity();
                break;
        }
    }

    /**
     * Maps a rights function code to the list that holds its roles; any other code yields null,
     * which callers must check.
     */
    private List<StLookupDto> getList(String funcCode) {
        if ("AttachUpd".equals(funcCode)) {
            return updateList;
        } else if ("AttachView".equals(funcCode)) {
            return viewList;
        } else if ("AttachDel".equals(funcCode)) {
            return delList;
        }

        return null;
    }

    public void updateEntity() {
        // Sub-table rows are 1-based, so row 1 of the main data is the document record itself.
        SqlTable docmanage = getEntity().getMainData();
        SqlTable docaccess = getEntity().getData("docaccess");
        // Both access tables are emptied first and rebuilt only when the entry uses its own access
        // control, so turning that option off saves them empty.
        docaccess.clear();

        SqlTable docright = getEntity().getData("docright");
        docright.clear();

        if (isOwnAccessCtrl()) {
            appendRow(docaccess, roleWhiteList, "roleId", false);
            appendRow(docaccess, roleBlackList, "roleId", true);
            appendRow(docaccess, userWhiteList, "userId", false);
            appendRow(docaccess, userBlackList, "userId", true);

            appendRow(docright);
        }

        // When archiving is switched off, the archive settings row is dropped rather than saved.
        if (!docmanage.getBoolean(1, "archive"))
            getEntity().getData("docarchive").clear();

        // The attachment row takes the document's title as its description and shares its
        // password, then is stored as the "attach" sub-data so it is saved together with the
        // entity.
        if (attachTable != null && attachTable.size() > 0) {
            attachTable.setString(1, "desc", docmanage.getString(1, "title"));
            attachTable.setString(1, "password", docmanage.getString(1, "password"));
            getEntity().getSubDatas().put("attach", attachTable);
        }
    }

    /**
     * Adds one "docaccess" row per list entry, storing the entry id under either roleId or userId
     * and marking whether it is a blacklist row.
     */
    private void appendRow(SqlTable docaccess, ArrayList<StLookupDto> myList, String fieldName, boolean blacklist) {
        for (StLookupDto item : myList) {
            int pointer = docaccess.addRow();
            docaccess.setLong(pointer, fieldName, item.getId());
            docaccess.setBoolean(pointer, "blacklist", blacklist);
        }
    }

    /**
     * Writes one "docright" row per role per function code; only the three known codes are
     * iterated, so `getList` never returns null here.
     */
    private void appendRow(SqlTable docright) {
        for (String funcName : new String[]{"AttachUpd","AttachView","AttachDel"}) {
            List<StLookupDto> myList = getList(funcName);
            for (StLookupDto item : myList) {
                int pointer = docright.addRow();
                docright.setLong(pointer, "roleId", item.getId());
                docright.setString(pointer, "funcCode", funcName);
            }
        }
    }

    @Override
    public void actionPerformed(ViewActionEvent vae) {
        String command = vae.getActionCommand();
        DialogController controller = (DialogController)WebUtil.getViewController();
        // Opens the folder chooser at the current parent path; the choice comes back through
        // `dialogCallback` as "parentPathChooser".
        if (StringLib.isEqual(command, "docmanage_choosePath")) {
            CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsPath.faces", "parentPathChooser");
            dialog.addRequestParam("path", ConvertLib.toString(controller.getVariable("path")));
            WebUtil.showDialog(dialog);
        } else if (StringLib.isEqual(command, "docarchive_choosePath")) {
            CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsPath.faces", "arcPathChooser");
            dialog.addRequestParam("path", getEntity().getData("docarchive").getString(1, "dest"));
            WebUtil.showDialog(dialog);
        } else if (StringLib.isEqual(command, "dlFile")) {
            SqlTable docmanage = getEntity().getMainData();
            // The download name is the title plus the extension, for example "report" and "pdf"
            // give "report.pdf"; an empty title gets no extension appended.
            String fileName = docmanage.getString(1, "title");
            if (!fileName.isEmpty() && !docmanage.getString(1, "extension").isEmpty())
                fileName += "." + docmanage.getString(1, "extension");
            if (getEntity().getMainData().getString(1, "password").isEmpty()) {
                FileUtil.downloadFile(docmanage.getLong(1, "fileid"), fileName);
            } else {
                CawDialog dialog = CawDialog.createDialog("/view/dialog/attach/attachCheckPwd.faces");
                dialog.addRequestParam("title", fileName);
                dialog.addRequestParam("filedataId", docmanage.getLong(1, "fileid"));
                dialog.addParam("password", docmanage.getString(1, "password"));
                WebUtil.showDialog(dialog);
            }
            // DOCUMENT DOWNLOAD AUDIT
            List<AuditTrailData> datas = new ArrayList<>();
            AuditTrailData data = new AuditTrailData();
            SqlEntity entity = this.getEntity();
            data.setEntityId(docmanage.getLong(1, "id"));
            data.setCode(docmanage.getString(1, "title"));
            data.setDesc(docmanage.getString(1, "title"));
            data.setiRev(docmanage.getInteger(1, "iRev"));
            data.setRev(docmanage.getString(1, "rev"));
            data.setModuleName(entity.getModuleType());
            data.setMenuCode("dms");
            data.setOperation("fileinput.downloadTitle");
            data.setOperationDesc("fileinput.downloadTitle");
            datas.add(data);
            AuditTrailLib.addAuditTrail(datas);
        } else if(StringLib.isEqual(command,"changePwd")) {
            CawDialog dialog = CawDialog.createDialog("/view/dialog/attach/attachChangePwd.faces", "changePassword");
            dialog.addRequestParam("initPwd", getEntity().getMainData().getString(1, "password"));
            dialog.addRequestParam("rowIndex", 1);
            WebUtil.showDialog(dialog);
        } else if (StringLib.isEqual(command, "shareLink")) {
            CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsNewMsg.faces", "newMsg");
            dialog.addParam("content", controller.getVariable("dirLink"));
            // The shared action opens the entry inside the application frame when one is present,
            // and otherwise opens the directory link in a new window.
            dialog.addParam("action", "if(top.myApp) {top.myApp.openFrame('#dmsEntry/view/module/dmsEntry', {\"id\":\"" + getId() + "\"});}" +
                    "else{window.open(\"" + controller.getVariable("dirLink") + "\")}");
            WebUtil.showDialog(dialog);
        } else if (vae.getComponent() instanceof EditTable) {
            EditTable eTable = (EditTable) vae.getComponent();
            if ("doclink".equals(eTable.getTableName()) && eTable.getActionCommand().equals("share")) {
                // The clicked row's id is turned into a sub-table index so the link is read from
                // the same "doclink" row.
                int index = eTable.getModel().getRowIndex(eTable.getCellRowid());
                String link = getEntity().getData("doclink").getString(index, "link");
                // An empty link shows a message asking the user to save instead of opening the
                // share dialog.
                if (link.isEmpty()) {
                    WebUtil.showMessage(CawGlobal.getMess("dms.msgSaveToActivateLink"),"");
                } else {
                    CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsNewMsg.faces", "newMsg");
                    dialog.addParam("content", link);
                    dialog.addParam("action", "window.open(\"" + link + "\")");
                    WebUtil.showDialog(dialog);
                }
            }
        } else if (StringLib.isEqual(command, "goDms")) {
            HashMap<String, Object> idMap = new HashMap<>();
            // Opens the parent folder in the main frame and closes this dialog without an OK
            // result.
            idMap.put("id", String.valueOf(getEntity().getMainData().getLong(1,"pid")));
            WebUtil.openFrame("dms", idMap);
            controller.closeDialog(DialogObject.DialogStatus.CANCEL, null);
        } else if (StringLib.isEqual(command, "edit")) {
            HashMap<String, Object> idMap = new HashMap<>();
            idMap.put("id", String.valueOf(getId()));
            WebUtil.openFrame("dmsEntry", idMap);
            controller.closeDialog(DialogObject.DialogStatus.CANCEL, null);
        } else if (StringLib.isEqual(command, "save")) {
            // The save goes ahead only if validation passes, and the dialog closes only if the
            // save succeeds; a failure leaves it open with the posted error.
            if (beforeSaveAction())
                if (saveRecordAction())
                    controller.closeDialog(DialogObject.DialogStatus.OK, needRefresh? "needRefresh": null);
        } else if (StringLib.isEqual(command, "cancel")) {
            controller.closeDialog(DialogObject.DialogStatus.CANCEL, null);
        }
    }

    /**
     * Validates before saving. Files must have uploaded content and meet the module's size and
     * type limits; folders skip those checks. Every entry then passes the server-side
     * duplicate-name check.
     */
    private boolean beforeSaveAction() {
        if (!isFolder()) {
            if (getEntity().getMainData().getLong(1, "fileid") == 0L) {
                MessageUtil.postHtmlMessage(WebUtil.getFacesId("mainForm"), FacesMessage.SEVERITY_ERROR, CawGlobal.getMess("core.requiredEmpty").replace("%s", CawGlobal.getMess("fileinput.fileSingle")), null);
                return false;
            }

            AttachLib.DmsCheck check = AttachLib.checkAttachcriteriaMatch(moduleType, getEntity().getMainData().getLong(1, "fileSize"), getEntity().getMainData().getString(1, "extension"));
            if (check != null) {
                // A type mismatch builds the message from the title and the allowed types in the
                // "attFileTypes" variable; any other failed check uses the upload-size message.
                String errMsg = check.equals(AttachLib.DmsCheck.fileType) ? CawGlobal.getMess("fileinput.msgInvalidFileType").replace("{name}", getEntity().getMainData().getString(1, "title")).replace("{types}", (String) controller.getVariable("attFileTypes")) : CawGlobal.getMess("docfinder.errUploadFileSize");
                // The attachment settings are reloaded before the error is shown, so the upload
                // component reflects the current module's limits.
                loadAttachmentSetting();
                MessageUtil.postHtmlMessage(WebUtil.getFacesId("mainForm"), FacesMessage.SEVERITY_ERROR, errMsg, null);
                return false;
            }
        }

        WsParameter wsParam = WsLib.createWsParam("dms/checkDupName", WsType.get);
        wsParam.addQueryParam("docmanage", JSON.toJSONString(getEntity().getMainData()));
        HttpResponse response = WsLib.callWs(wsParam);
        // The duplicate check answers with error text: an empty body means the name is free, and
        // non-empty text is shown and blocks the save. A failed call also blocks it.
        if (WsLib.isResponseOK(response)) {
            String errMsg = WsLib.resolveResponse(response);
            if (!errMsg.isEmpty()) {
                MessageUtil.postHtmlMessage(WebUtil.getFacesId("mainForm"), FacesMessage.SEVERITY_ERROR, errMsg, null);
                return false;
            }
            return true;
        } else {
            WebUtil.showMessageInfo(response, "", "");
            return false;
        }
    }

    /**
     * Rebuilds all view state from the loaded entity, including access lists, rights, links, the
     * archive row, read-only status and favourite/subscription flags. It returns at once if no
     * entity or main data is loaded.
     */
    private void prepareData() {
        if (getEntity() == null || getEntity().getMainData() == null)
            return;
        SqlTable docmanage = getEntity().getMainData();
        // A positive recid means the document is linked to a record of another module; the
        // "attachment" variable tells the view to show that relation.
        controller.setVariable("attachment", docmanage.getLong(1, "recid") > 0L);
        if (docmanage.getLong(1, "recid") > 0L) {
            // is linked
            setModuleType(docmanage.getString(1,"module"));
            // An unknown module code yields a message for the empty key instead of a module label.
            setModuleName(CawGlobal.getMess(CawGlobal.getModule(docmanage.getString(1,"module")) == null? "" : CawGlobal.getModule(docmanage.getString(1,"module")).getMess()));
            if (docmanage.getString(1, "uuid") != null && !docmanage.getString(1, "uuid").isEmpty()) {
                // is file => get attach table
                WsParameter wsParam = WsLib.createWsParam("dms/getAttachTable", WsType.get);
                wsParam.addQueryParam("uuid", String.valueOf(docmanage.getString(1, "uuid")));
                wsParam.addQueryParam("module", String.valueOf(docmanage.getString(1, "module")));
                HttpResponse response = WsLib.callWs(wsParam);
                // If the attachment lookup fails, the attachment part is hidden and `attachTable`
                // keeps its earlier value.
                if (!WsFactory.isResponseOK(response)) {
                    controller.setVariable("attachment", false);
                } else {
                    attachTable = WsFactory.resolveResponseAsSqlTable(response);
                }
            }
        }

        loadAttachmentSetting();

        // A file id of zero marks the entry as a folder; `isFolder` then skips the file checks on
        // save.
        setFolder(docmanage.getLong(1, "fileid") == 0);

        // All lists are cleared before refilling, so repeated reads do not duplicate entries.
        roleWhiteList.clear();
        roleBlackList.clear();
        userWhiteList.clear();
        userBlackList.clear();
        updateList.clear();
        viewList.clear();
        delList.clear();

        SqlTable docaccess = getEntity().getData("docaccess");
        if (docaccess.size() > 0) {
            for (int i = 1; i <= docaccess.size(); i++) {
                long roleId = docaccess.getLong(i, "roleId");
                // A row with a positive roleId is a role entry, and otherwise its userId is used.
                // Ids whose lookup returns null are dropped, so they disappear from the table on
                // the next save.
                if (roleId > 0) {
                    StLookupDto role = StLookupLib.getDto("role", roleId);
                    if (role != null) {
                        if (docaccess.getBoolean(i, "blacklist")) {
                            roleBlackList.add(role);
                        } else {
                            roleWhiteList.add(role);
                        }
                    }
                } else {
                    long userId = docaccess.getLong(i, "userId");
                    if (userId > 0) {
                        StLookupDto user = StLookupLib.getDto("user", userId);
                        if (user != null) {
                            if (docaccess.getBoolean(i, "blacklist")) {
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
        if (docright.size() > 0) {
            for (int i = 1; i<= docright.size(); i++) {
                long roleId = docright.getLong(i, "roleId");
                if (roleId > 0) {
                    StLookupDto role = StLookupLib.getDto("role", roleId);
                    // Rights rows with an unrecognised funcCode are skipped.
                    if (role != null && getList(docright.getString(i, "funcCode")) != null)
                        getList(docright.getString(i, "funcCode")).add(role);
                }
            }
        }

        SqlTable doclink = getEntity().getData("doclink");

        if (doclink != null) {
            // The "link" column is added only for display; rows without a UUID get a new one so
            // that every row has a link.
            doclink.addField(new SqlTableField("link", String.class));
            for (int i : doclink) {
                String uuid = doclink.getString(i, "uuid");
                if (uuid == null || uuid.isEmpty()) {
                    uuid = DmsLib.genUUID();
                    doclink.setString(i, "uuid", uuid);
                }

                String link = CawGlobal.getWebURL() + "dmsGetFile.faces?uuid=" + uuid;
                doclink.setString(i, "link",link);
            }
            doclinkModel = new TableData(doclink);
            doclinkModel.addListener(new TableActionListener() {
                @Override
                public void afterAction(TableAction action) {
                    EditTable eTable = action.getEditTable();
                    // Rows added through the table get a fresh UUID, their link, and the maximum
                    // date as due date, so a new link does not expire until changed.
                    if (TableAction.ActionType.addRow.equals(action.getActionType())
                            || TableAction.ActionType.addBeforeRow.equals(action.getActionType())) {
                        String uuid = DmsLib.genUUID();
                        getEntity().getData("doclink").setString(eTable.getNewIndex(),"uuid", uuid);
                        String link = CawGlobal.getWebURL() + "dmsGetFile.faces?uuid=" + uuid;
                        getEntity().getData("doclink").setString(eTable.getNewIndex(),"link", link);
                        getEntity().getData("doclink").setObject(eTable.getNewIndex(),"due", DateLib.getMaxDate());
                    }
                }

                @Override
                public boolean isCellEditable(String tableName, int rowIndex, String columnName) {
                    // The link column is derived from the UUID and is never edited directly.
                    if (columnName.equals("link"))
                        return false;
                    return true;
                }
            });
        }

        HashMap<String, String> idMap = new HashMap<>();
        idMap.put("id", String.valueOf(getId()));
        controller.setVariable("dirLink", WebUtil.getFrameLink("dms", idMap));
        updateParentPath();

        SqlTable docarchive = getEntity().getData("docarchive");
        // One archive row is always ensured, because the code below and the archive fields read
        // and write row 1.
        if (docarchive.size() == 0) {
            docarchive.addRow();
        }

        setLock(docmanage.getBoolean(1, "lock"));

        // Read-only is the default. It stays true if the lookup fails and leaves json null, and it
        // is true when the check denies write access or reports "hasDocChange".
        setReadOnly(true);
        JSONObject json = null;
        try {
            DmsLocal dmsE = JNDILocator.getInstance().lookupEJB("mac_dms/DmsEJB", DmsLocal.class);
            json = dmsE.checkReadOnlyJson(ConvertLib.toString(getId()));
        } catch (NamingException e) {
            CawLog.logException(e);
        }
        setReadOnly(json == null || !json.getBooleanValue("canWrite") || json.getBooleanValue("hasDocChange"));

        SqlTable docStatus = getUserDocStatus();
        updateToolbarIcons(docStatus);

        WebUtil.update(new String[]{"mainView"});
    }

    /**
     * Asks the service for the current user's favourite and subscription state on this entry; it
     * returns null for an unsaved entry (id 0) or, after showing the error, for a failed call.
     */
    private SqlTable getUserDocStatus() {
        long id = getEntity().getMainData().getLong(1, "id");
        if (id == 0L)
            return null;

        WsParameter wsParam = WsLib.createWsParam("dms/getUserDocStatus", WsType.get);
        wsParam.addQueryParam("hash", String.valueOf(id));
        wsParam.addQueryParam("getWholeList", String.valueOf(false));

        HttpResponse response = WsLib.callWs(wsParam);
        if (!WsFactory.isResponseOK(response)) {
            WebUtil.showMessageInfo(response, "", "");
            return null;
        }
        return WsFactory.resolveResponseAsSqlTable(response);
    }

    /**
     * Both flags are reset first, so a missing or empty status shows neither as set; a stored
     * value of 1 in row 1 turns a flag on.
     */
    private void updateToolbarIcons(SqlTable docStatus) {
        setFavourite(false);
        setSubscribe(false);
        if (docStatus != null && docStatus.size() > 0) {
            setFavourite(docStatus.getLong(1, "favourite") == 1);
            setSubscribe(docStatus.getLong(1, "subscribe") == 1);
        }
        WebUtil.update(new String[]{"userDocList"});
    }

    /**
     * Saves the favourite or subscription flag for this entry. A command starting with "f" (the
     * favBtn id) means favourite and any other means subscription. The flag's current value is
     * what gets sent.
     */
    private void setUserDocStatus(String command, boolean confirm, boolean overwrite) {
        boolean isFav = command.startsWith("f");

        long id = getEntity().getMainData().getLong(1, "id");
        if (id == 0)
            return;

        // Subscribing to an entry whose status has "subfolder" set first asks for confirmation
        // under the name command + "_askConfirm". `dialogCallback` then calls back with confirm
        // true and overwrite set by a YES answer.
        if (isSubscribe() && !confirm && !isFav) {
            SqlTable userDocStatus = getUserDocStatus();
            if (userDocStatus != null && userDocStatus.size() > 0 && userDocStatus.getLong(1, "subfolder") == 1L) {
                WebUtil.askif(command + "_askConfirm", CawGlobal.getMess("dms.subscribeSub"), "");
                return;
            }
        }

        WsParameter wsParam = WsLib.createWsParam("dms/setUserDocStatus", WsType.put);
        wsParam.addQueryParam("hash", String.valueOf(id));
        wsParam.addQueryParam("type", isFav ? "f" : "s");
        wsParam.addQueryParam("val",isFav ? isFavourite() ? "true" : "false" : isSubscribe() ? "true" : "false");
        wsParam.addQueryParam("overwrite", overwrite? "true" : "false");

        HttpResponse response = WsLib.callWs(wsParam);
        if (!WsFactory.isResponseOK(response)) {
            WebUtil.showMessageInfo(response, "", "");
            return;
        }

        // The success message reflects the new state: "add" when the chosen flag is now on,
        // "remove" when it is off, with %s filled by the favourite or subscription label.
        String msg = (isFav && isFavourite()) || (!isFav && isSubscribe())
                ? CawGlobal.getMess("dms.msgAddSuccess")
                : CawGlobal.getMess("dms.msgRmSuccess");

        msg = msg.replace("%s", CawGlobal.getMess(isFav ? "dms.favourite" : "dms.subscription"));

        MessageUtil.postHtmlMessage(WebUtil.getFacesId("mainForm"),FacesMessage.SEVERITY_INFO,msg,null);

        WebUtil.update(new String[]{"userDocList"});
    }

    /**
     * Copies each attachment criterion for the current module into a controller variable of the
     * same key; values that are not Serializable are skipped because `setVariable` takes a
     * Serializable.
     */
    private void loadAttachmentSetting() {
        JSONObject attachSetting = AttachLib.getAttachCriteria(moduleType);
        for (Map.Entry<String, Object> param: attachSetting.entrySet()) {
            if (param.getValue() instanceof Serializable) {
                controller.setVariable(param.getKey(), (Serializable) param.getValue());
            }
        }
        WebUtil.update(new String[]{"fileUpload"});
    }

    public void updateParentPath() {
        // A parent id of 0 is shown as the path of node 1, so entries without a parent display the
        // root path.
        controller.setVariable("path", DocManagerHelper.getPath(getEntity().getMainData().getLong(1, "pid") == 0 ? 1L : getEntity().getMainData().getLong(1, "pid")));
        WebUtil.update(new String[]{"path"});
    }

    @Override
    public void dialogCallback(ViewActionEvent vae) {
        CawDialog dialog = (CawDialog) vae.getSource();
        DialogObject.DialogStatus status = dialog.getCloseStatus();
        // Confirmation dialogs are handled before the status checks, so any answer re-runs the
        // status update with confirm set.
        if (dialog.getDialogName().endsWith("_askConfirm")) {
            // The command is taken up to one character before the suffix, so "subBtn_askConfirm"
            // gives "subBt"; only its first letter is used by `setUserDocStatus`.
            String command = dialog.getDialogName().substring(0, dialog.getDialogName().lastIndexOf("_askConfirm") - 1);
            setUserDocStatus(command, true, status == DialogObject.DialogStatus.YES);
            return;
        }

        if (status.equals(DialogObject.DialogStatus.OK)) {
            if ("arcPathChooser".equals(dialog.getDialogName())) {
                JSONObject result = (JSONObject) dialog.getReturn().getResult();
                if (result != null) {
                    // The chosen archive destination replaces "dest" in the single archive row.
                    getEntity().getData("docarchive").setString(1, "dest", result.getString("path"));
                    WebUtil.update(new String[]{"docarchive_dest"});
                    needRefresh = true;
                }
            } else if ("parentPathChooser".equals(dialog.getDialogName())) {
                JSONObject result = (JSONObject) dialog.getReturn().getResult();
                if (result != null) {
                    getEntity().getMainData().setLong(1, "pid", result.getLong("id"));
                    controller.setVariable("path", result.getString("path"));
                    // A file moved to another folder takes the parent record's module and recid,
                    // and the attachment limits are reloaded because they depend on the module.
                    if (!isFolder()) {
                        SqlTable parent = DmsLib.getDmsRecord(result.getLong("id"));
                        setModuleType(parent.getString(1,"module"));
                        if (!getModuleType().isEmpty() && CawGlobal.getModule(getModuleType()) != null)
                            setModuleName(CawGlobal.getMess(CawGlobal.getModule(getModuleType()).getMess()));
                        else
                            setModuleName("");
                        getEntity().getMainData().setLong(1, "recid", parent.getLong(1, "recid"));
                        getEntity().getMainData().setString(1, "module", parent.getString(1, "module"));
                        loadAttachmentSetting();
                    }
                    WebUtil.update(new String[]{"path", "relateRecPanel", "fileUpload"});
                    needRefresh = true;
                }
            } else if ("changePassword".equals(dialog.getDialogName())) {
                DialogObject obj = dialog.getReturn();
                JSONObject result = (JSONObject) obj.getResult();
                // The new password is stored only in the entity and is written when the entry is
                // saved.
                getEntity().getMainData().setString(1, "password", result.getString("newPwd"));
            }
        } else if (status.equals(DialogObject.DialogStatus.YES)) {
            // After a YES to the title prompt raised by an upload, the title is replaced with the
            // file name held in "name", and that variable is then cleared.
            if ("dmsOverwriteTitle".equals(dialog.getDialogName())) {
                getEntity().getMainData().setString(1, "title",  String.valueOf(controller.getVariable("name")));
                WebUtil.update(new String[]{"docmanage_title"});
            }
            controller.setVariable("name", null);
        }
    }

    @Override
    public boolean validateValue(ValidateEvent ve) {
        return true;
    }

    @Override
    public void valueChange(ValueChangeEvent vce) {
        // The base handling runs first, then the field-specific reactions below by component id.
        super.valueChange(vce);

        String id = vce.getComponent().getId();

        if (id.equals("docmanage_title")) {
            // An invalid name for the current extension restores the previous title and shows an
            // error.
            if (!FileLib.isValidName(ConvertLib.toString(vce.getNewValue()), getEntity().getMainData().getString(1, "extension"))) {
                MessageUtil.postHtmlMessage(WebMessage.MessageType.ERROR, CawGlobal.getMess("docfinder.errInvName"));
                getEntity().getMainData().setString(1, "title",  ConvertLib.toString(vce.getOldValue()));
                WebUtil.update(new String[]{"docmanage_title"});
            }
        } else if (id.equals("docmanage_udfAccess")) {
            WebUtil.update(new String[]{"accessControl_tab"});
        } else if (id.equals("docmanage_archive")) {
            // Toggling archive resets the archive row to defaults: child entries excluded, period
            // 0 days, default method, no destination.
            SqlTable docarchive = getEntity().getData("docarchive");
            if (docarchive.size() == 0) {
                docarchive.addRow();
            }
            docarchive.setBoolean(1, "incChild", false);
            docarchive.setInteger(1, "period", 0);
            docarchive.setString(1, "periodUnit", "day");
            docarchive.setString(1, "method", "default");
            docarchive.setString(1, "dest", "");
            WebUtil.update(new String[]{"archive_tab"});
        } else if (id.equals("docarchive_method")) {
            SqlTable docarchive = getEntity().getData("docarchive");
            // The custom method starts the destination at the file-system separator, and any other
            // method clears it.
            if (!"custom".equals(vce.getNewValue()))
                docarchive.setString(1, "dest", "");
            else
                docarchive.setString(1, "dest", File.separator);
            WebUtil.update(new String[]{"archive_tab"});
        } else if (id.equals("dirLink") || id.equals("quickLink")) {
            // The link fields are display-only: any edit is undone by restoring the old value.
            controller.setVariable(vce.getComponent().getId(), (String) vce.getOldValue());
            WebUtil.update(new String[]{vce.getComponent().getId()});
        } else if (id.equals("favBtn") || id.equals("subBtn")) {
            setUserDocStatus(vce.getComponent().getId(), false, false);
        } else if (id.equals("docarchive_dest")) {
            // The destination is made to begin and end with the separator, so on Unix "arc/x"
            // becomes "/arc/x/".
            String newVal = (String) vce.getNewValue();
            if (!newVal.startsWith(File.separator))
                newVal = File.separator + newVal;
            if (!newVal.endsWith(File.separator))
                newVal += File.separator;
            getEntity().getData("docarchive").setString(1, "dest", newVal);
            WebUtil.update(new String[]{"docarchive_dest"});
        } else if (id.equals("fileUpload")) {
            FileInfo info = ((FileInput) vce.getComponent()).getHelper().getFileInfo(vce.getNewValue());
            if (info != null) {
                SqlTable docManage = getEntity().getMainData();
                String name = info.getName();
                String ext = "";
                // The name is split at the last dot, so "a.b.pdf" gives title "a.b" and extension
                // "pdf"; a name without a dot keeps an empty extension.
                int dotInd = name.lastIndexOf('.');
                if (dotInd >= 0) {
                    ext = name.substring(dotInd + 1, name.length());
                    name = name.substring(0, dotInd);
                }
                if (docManage.getString(1, "title").isEmpty()) {
                    docManage.setString(1, "title", name);
                } else if (!docManage.getString(1, "title").equals(name)) {
                    controller.setVariable("name", name);
                    WebUtil.askif("dmsOverwriteTitle", CawGlobal.getMess("dms.msgTitleChange"), "");
                }
                docManage.setString(1, "extension", ext);
                docManage.setLong(1, "fileSize", info.getSize());
                docManage.setLong(1, "fileid", (Long) info.getKey());

                // The attachment row mirrors the new file's id, size and full name so the linked
                // attachment points at the upload.
                if (attachTable != null && attachTable.size() > 0) {
                    attachTable.setLong(1, "filedataId", (Long) info.getKey());
                    attachTable.setLong(1, "fileSize", info.getSize());
                    attachTable.setString(1, "code", info.getName());
                }
                WebUtil.update(new String[]{"fileSizeStr", "docmanage_title"});
                needRefresh = true;
            }
        }
        // Any docmanage or access field change marks the dialog for refresh, except the lock
        // toggle.
        if ((id.startsWith("docmanage_") || id.startsWith("access_")) && !id.equals("docmanage_lock"))
            needRefresh = true;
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
     * True only when the entity has at least one main-data row; the derived getters below return
     * defaults otherwise.
     */
    private boolean entityLoaded() {
        if (getEntity() == null || getEntity().getMainData() == null || getEntity().getMainData().size() <= 0)
            return false;
        else
            return true;
    }

    /**
     * Formats the stored byte count for display, giving an empty string before the entity is
     * loaded.
     */
    public String getFileSize() {
        return entityLoaded() ? FileUtil.getFileSizeStr(getEntity().getMainData().getLong(1, "fileSize")) : "";
    }

    /**
     * True only when the archive row uses the "custom" method, which the view uses to show the
     * destination field.
     */
    public boolean isCustomArchive() {
        if (entityLoaded() && "custom".equals(getEntity().getData("docarchive").getString(1, "method")))
            return true;
        return false;
    }

    /**
     * The "udfAccess" flag decides whether `updateEntity` writes the access and rights tables.
     */
    public boolean isOwnAccessCtrl() {
        if (entityLoaded() && getEntity().getMainData().getBoolean(1, "udfAccess"))
            return true;
        return false;
    }

    public boolean isArchive() {
        if (entityLoaded() && getEntity().getMainData().getBoolean(1, "archive"))
            return true;
        return false;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    /**
     * True once the entry has a stored id above zero, which distinguishes it from a new unsaved
     * entry.
     */
    public boolean isLoad() {
        if (entityLoaded() && getEntity().getMainData().getLong(1, "id") > 0L)
            return true;
        return false;
    }

    /**
     * A positive file id marks content as present; this is the opposite of the folder test in
     * `prepareData`.
     */
    public boolean isFile() {
        if (entityLoaded() && getEntity().getMainData().getLong(1, "fileid") > 0L)
            return true;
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

    public TableData getDoclinkModel() {
        return doclinkModel;
    }

    public void setDoclinkModel(TableData doclinkModel) {
        this.doclinkModel = doclinkModel;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * Returns the header tag of the linked attachment row, or an empty string when no attachment
     * was loaded.
     */
    public String getAttachHeaderTag() {
        if (attachTable != null && attachTable.size() > 0)
            return attachTable.getString(1, "headerTag");
        return "";
    }

    public boolean isHideLink() {
        return hideLink;
    }

    public void setHideLink(boolean hideLink) {
        this.hideLink = hideLink;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
