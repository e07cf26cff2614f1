/*
 * Backs a view-scoped document change form that holds the document's current state and its edited
 * state side by side in "old" and "new" columns of row 1 of the main data. Choosing a document
 * copies its record into both column sets. The user then edits the new side (title, parent folder,
 * file, password) through value changes and dialogs, whose results come back through
 * dialogCallback. Display values such as paths, module names, dates, size strings and attachment
 * criteria are kept as controller variables. prepareData, loadDocInfo and loadParent rebuild them
 * after read, create and refresh. Before a save, the new file is checked against the attachment
 * criteria and the title against the dms/checkDupName web service.
 */
package com.zaldator.bean.view.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.decorator.ToolbarStatusDecorator;
import com.zaldator.bean.dto.ToolbarStatus;
import com.zaldator.bean.util.FileUtil;
import com.zaldator.bean.view.ModuleAction;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.dto.ge.GlobalSetting;
import com.zaldator.core.share.lib.AttachLib;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.DateLib;
import com.zaldator.core.share.lib.DmsLib;
import com.zaldator.core.share.lib.FileLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.lib.WsLib;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.meta.search.FormatCond;
import com.zaldator.core.share.meta.search.StParameter;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.ui.component.file.FileInput;
import com.zaldator.ui.config.FileInfo;
import com.zaldator.web.LookupDecorateEvent;
import com.zaldator.web.ValidateEvent;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebMessage;
import com.zaldator.web.WebUtil;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.rfws.RestfulWs;
import com.zaldator.web.rfws.WsFactory;
import com.zaldator.web.rfws.WsType;
import com.zaldator.web.util.MessageUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.apache.http.HttpResponse;

/**
 * Every field access uses row 1 of the main data, so the form edits exactly one document change at
 * a time.
 */
@ManagedBean(name = "dmsChange")
@ViewScoped
public class DmsChangeBean extends ModuleBean implements Serializable, ToolbarStatusDecorator {

  private static final long serialVersionUID = 1L;

  /**
   * Set by prepareData when the record has a positive id and status "Y"; updateToolbar reads it to
   * disable the save actions.
   */
  private boolean effective;

  @Override
  public void initialized() {
    // Starts with the criteria for an empty module type; loadParent replaces them once the new
    // parent folder's module is known.
    loadAttachmentSetting("");
    WebUtil.update("mainView");
  }

  @Override
  protected boolean beforeSaveAction(ModuleAction action) {
    // The inherited checks run first, and any failure stops the save before the file or the web
    // service is checked.
    boolean ok = super.beforeSaveAction(action);
    if (!ok) return false;
    // Check the new file against the attachment criteria (type and size).
    AttachLib.DmsCheck check = AttachLib.checkAttachcriteriaMatch(
        (String)controller.getVariable("newModuleType"),
        getEntity().getMainData().getLong(1, "newfileSize"),
        getEntity().getMainData().getString(1, "newextension"));
    // A non-null result means the file failed a criterion. A wrong type gives a message naming the
    // title and the allowed types from the "attFileTypes" variable; any other failure gives the
    // size message.
    if(check != null) {
      String errMsg = check.equals(AttachLib.DmsCheck.fileType) ? CawGlobal.getMess("fileinput.msgInvalidFileType")
          .replace("{name}", getEntity().getMainData().getString(1, "newtitle"))
          .replace("{types}", (String)controller.getVariable("attFileTypes")) :
          CawGlobal.getMess("docfinder.errUploadFileSize");
      // Reloads the new module's criteria and refreshes the upload component before the error is
      // posted.
      loadAttachmentSetting((String)controller.getVariable("newModuleType"));
      MessageUtil.postHtmlMessage(WebMessage.MessageType.ERROR, errMsg);
      return false;
    }
    // A new file id of 0 means no replacement file is held, so the old file's id, size and
    // extension are copied in and the saved change keeps the old file. This runs after the
    // criteria check.
    if (getEntity().getMainData().getLong(1, "newfileid") == 0) {
      getEntity().getMainData().setLong(1, "newfileid", getEntity().getMainData().getLong(1, "oldfileid"));
      getEntity().getMainData().setLong(1, "newfileSize", getEntity().getMainData().getLong(1, "oldfileSize"));
      getEntity().getMainData().setString(1, "newextension", getEntity().getMainData().getString(1, "oldextension"));
    }
    // Sends a one-row table (id, pid, fileid, title) as JSON in the "docmanage" query parameter of
    // a GET request.
    RestfulWs ws = WsFactory.createWS("dms/checkDupName", WsType.get);
    SqlTable docManage = new SqlTable();
    docManage.addField(new SqlTableField("id", Long.class));
    docManage.addField(new SqlTableField("pid", Long.class));
    docManage.addField(new SqlTableField("fileid", Long.class));
    docManage.addField(new SqlTableField("title", String.class));
    int row = docManage.addRow();
    docManage.setLong(row, "id", getEntity().getMainData().getLong(1, "docId"));
    docManage.setLong(row, "pid", getEntity().getMainData().getLong(1, "newpid"));
    docManage.setLong(row, "fileid", getEntity().getMainData().getLong(1, "newfileid"));
    docManage.setString(row, "title", getEntity().getMainData().getString(1, "newtitle"));
    ws.addQueryParam("docmanage", JSON.toJSONString(docManage));

    HttpResponse response = ws.sendRequest();

    // On an OK response, a non-empty resolved body is the server's error text, which is shown on
    // mainForm and blocks the save; an empty body lets the save go ahead. Any other response is
    // reported and also blocks it.
    if (WsLib.isResponseOK(response)) {
      String errMsg = WsLib.resolveResponse(response);
      if (!errMsg.isEmpty()) {
        MessageUtil.postHtmlMessage(WebUtil.getFacesId("mainForm"), FacesMessage.SEVERITY_ERROR,
            errMsg, null);
        return false;
      } else {
        return true;
      }
    } else {
      WebUtil.showMessageInfo(response, "", "");
      return false;
    }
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

  @Override
  public void actionPerformed(ViewActionEvent vae) {
    String command = vae.getActionCommand();
    if (StringLib.isEqual(command, "docchange_choosePath")) {
      // The dialog name "parentPathChooser" is how dialogCallback recognises the chosen folder;
      // the current new parent id is passed in as the starting point.
      CawDialog dialog = CawDialog.createDialog("/view/dialog/dms/dmsPath.faces", "parentPathChooser");
      dialog.addRequestParam("id", getEntity().getMainData().getLong(1, "newpid"));
      WebUtil.showDialog(dialog);
    } else if (StringLib.isEqual(command, "docchange_dlOldFile")) {
      // Builds the download name from the title plus the extension when there is one, e.g.
      // "report" and "pdf" give "report.pdf", and "report" with no extension stays "report".
      // Without a password the file downloads at once; otherwise a password check dialog receives
      // the name, file id and stored password.
      SqlTable docmanage = getEntity().getMainData();
      String fileName = docmanage.getString(1, "oldtitle");
      if (!docmanage.getString(1, "oldextension").isEmpty())
        fileName += "." + docmanage.getString(1, "oldextension");
      if (docmanage.getString(1, "oldpassword").isEmpty()) {
        FileUtil.downloadFile(docmanage.getLong(1, "oldfileid"), fileName);
      } else {
        CawDialog dialog = CawDialog.createDialog("/view/dialog/attach/attachCheckPwd.faces");
        dialog.addRequestParam("title", fileName);
        dialog.addRequestParam("filedataId", docmanage.getLong(1, "oldfileid"));
        dialog.addParam("password", docmanage.getString(1, "oldpassword"));
        WebUtil.showDialog(dialog);
      }
    } else if (StringLib.isEqual(command, "docchange_dlNewFile")) {
      // Same flow as the old-file download, applied to the new title, extension, password and file
      // id.
      SqlTable docmanage = getEntity().getMainData();
      String fileName = docmanage.getString(1, "newtitle");
      if (!docmanage.getString(1, "newextension").isEmpty())
        fileName += "." + docmanage.getString(1, "newextension");
      if (docmanage.getString(1, "newpassword").isEmpty()) {
        FileUtil.downloadFile(docmanage.getLong(1, "newfileid"), fileName);
      } else {
        CawDialog dialog = CawDialog.createDialog("/view/dialog/attach/attachCheckPwd.faces");
        dialog.addRequestParam("title", fileName);
        dialog.addRequestParam("filedataId", docmanage.getLong(1, "newfileid"));
        dialog.addParam("password", docmanage.getString(1, "newpassword"));
        WebUtil.showDialog(dialog);
      }
    } else if (StringLib.isEqual(command, "docmanage_changePwd")) {
      // Passes the current new password and row index 1; the result returns under the dialog name
      // "changePassword".
      CawDialog dialog = CawDialog.createDialog("/view/dialog/attach/attachChangePwd.faces", "changePassword");
      dialog.addRequestParam("initPwd", getEntity().getMainData().getString(1, "newpassword"));
      dialog.addRequestParam("rowIndex", 1);
      WebUtil.showDialog(dialog);
    } else if (StringLib.isEqual(command, "langChanged")) {
      // A language change rebuilds the document info, so the localized yes/no password text is
      // fetched again.
      loadDocInfo();
      WebUtil.update("mainView");
    }
  }

  /**
   * Does nothing while no entity or main data is loaded.
   */
  private void prepareData() {
    if (getEntity() == null || getEntity().getMainData() == null) return;
    // Every display variable is cleared first, so no value from an earlier record survives when
    // docId is 0 or loadParent returns early.
    controller.setVariable("createDate", "");
    controller.setVariable("lastModifyDate", "");
    controller.setVariable("oldPath", "");
    controller.setVariable("newPath", "");
    controller.setVariable("oldPwd", "");
    controller.setVariable("oldModuleName", "");
    controller.setVariable("newModuleName", "");
    controller.setVariable("oldRecID", 0);
    controller.setVariable("newRecID", 0);
    controller.setVariable("oldModuleType", "");
    controller.setVariable("newModuleType", "");

    SqlTable docchange = getEntity().getMainData();

    // The old side and the new parent are loaded only for positive ids.
    if (docchange.getLong(1, "docId") > 0) {
      loadDocInfo();
      loadParent(false, docchange.getLong(1, "oldpid"));
    }
    if (docchange.getLong(1, "newpid") > 0) {
      loadParent(true, docchange.getLong(1, "newpid"));
    }
    // The size string is shown only when isNewFile holds, i.e. a different file has been chosen.
    controller.setVariable("newFileSize", isNewFile() ?
    FileUtil.getFileSizeStr(getEntity().getMainData().getLong(1, "newfileSize")) : "");
    // True when the file ids differ, e.g. old 10 and new 12 give true, while 10 and 10 give false.
    controller.setVariable("updateFile", docchange.getLong(1, "oldfileid") != docchange.getLong(1, "newfileid"));

    setEffective(docchange.getLong(1, "id") > 0
        && docchange.getString(1, "status").equals("Y"));

    WebUtil.update("mainView");
  }

  /**
   * The prefix selects the variable set, e.g. isNew true writes newPath, newModuleName, newRecID
   * and newModuleType. A missing record returns early and leaves these variables unchanged.
   */
  private void loadParent(boolean isNew, Long pid) {
    String prefix = isNew ? "new" : "old";
    SqlTable parent = DmsLib.getDmsRecord(pid);
    if (parent == null || parent.size() == 0) return;
    controller.setVariable(prefix + "Path", parent.getString(1, "showPath"));
    String moduleType = parent.getString(1, "module");
    Module m = CawGlobal.getModule(moduleType);
    // When the module type resolves to no module, the name, record id and type variables all
    // become "".
    controller.setVariable(prefix + "ModuleName", m == null ? "" : m.getName());
    controller.setVariable(prefix + "RecID", m == null ? ""
        : parent.getLong(1,"recid"));
    controller.setVariable(prefix + "ModuleType", m == null ? ""
        : moduleType);
    // Only the new parent drives the attachment criteria, so upload checks follow the target
    // folder's module.
    if (isNew) loadAttachmentSetting(moduleType);
  }

  /**
   * Dates are formatted with the global date-time format. The password variable becomes a
   * localized yes or no, depending on whether the old password is empty.
   */
  private void loadDocInfo() {
    SqlTable docchange = getEntity().getMainData();
    GlobalSetting gs = CawGlobal.getGlobalOption();
    String dateTimeFormat = gs.getDateTimeFormat();
    if (docchange.getLong(1, "docId") > 0) {
      controller.setVariable("createDate", DateLib.formatDate(
          (Date) docchange.getObject(1, "oldcreateDate"),
          dateTimeFormat));
      controller.setVariable("lastModifyDate", DateLib.formatDate(
          (Date) docchange.getObject(1, "oldlastModifyDate"),
          dateTimeFormat));
      controller.setVariable("oldPwd", CawGlobal.getMess(
          docchange.getString(1, "oldpassword").isEmpty() ? "docfinder.no" : "docfinder.yes"));
      controller.setVariable("oldFileSize",
          FileUtil.getFileSizeStr(getEntity().getMainData().getLong(1, "oldfileSize")));
      controller.setVariable("newFileSize", isNewFile() ?
          FileUtil.getFileSizeStr(getEntity().getMainData().getLong(1, "newfileSize")) : "");
    } else {
      controller.setVariable("createDate", "");
      controller.setVariable("lastModifyDate", "");
      controller.setVariable("oldPwd", "");
      controller.setVariable("oldFileSize", "");
      controller.setVariable("newFileSize", "");
    }
  }

  /**
   * Copies each criteria entry into a controller variable of the same key. Values that are not
   * Serializable are skipped because setVariable takes a Serializable.
   */
  private void loadAttachmentSetting(String moduleType) {
    JSONObject attachSetting = AttachLib.getAttachCriteria(moduleType);
    for (Map.Entry<String, Object> param : attachSetting.entrySet()) {
      if (param.getValue() instanceof Serializable)
        controller.setVariable(param.getKey(), (Serializable) param.getValue());
    }
    WebUtil.update("fileUpload");
  }

  @Override
  public void dialogCallback(ViewActionEvent vae) {
    CawDialog dialog = (CawDialog) vae.getSource();
    DialogObject.DialogStatus status = dialog.getCloseStatus();
    if (status == DialogObject.DialogStatus.OK) {
      if ("parentPathChooser".equals(dialog.getDialogName())) {
        JSONObject result = (JSONObject) dialog.getReturn().getResult();
        if (result != null) {
          // Stores the chosen folder id, then loadParent refreshes the path, module variables and
          // attachment criteria for it.
          getEntity().getMainData().setLong(1, "newpid", result.getLong("id"));
          loadParent(true, result.getLong("id"));
          WebUtil.update("mainView");
        }
      } else if ("changePassword".equals(dialog.getDialogName())) {
        DialogObject obj = dialog.getReturn();
        // The returned object's own status is checked as well before the new password is taken
        // from "newPwd".
        if (obj.getStatus().equals(DialogObject.DialogStatus.OK)) {
          JSONObject result = (JSONObject) obj.getResult();
          getEntity().getMainData().setString(1, "newpassword", result.getString("newPwd"));
        }
      }
    } else if (status == DialogObject.DialogStatus.YES) {
      if ("dmsOverwriteTitle".equals(dialog.getDialogName())) {
        // Takes the file name that the upload branch stored in the "newtitle" controller variable.
        getEntity().getMainData().setString(1, "newtitle",
            String.valueOf(controller.getVariable("newtitle")));
        WebUtil.update("docchange_newtitle");
      }
    }
  }

  /**
   * Accepts every value.
   */
  public boolean validateValue(ValidateEvent ve) {
    return true;
  }

  @Override
  public void valueChange(ValueChangeEvent vce) {
    // Choosing a document copies its record into both the old and new columns, so the new side
    // starts as an exact copy. Lock state goes only to the new side, and creation and modification
    // data only to the old side.
    if (vce.getComponent().getId().equals("docchange_docId")) {
      SqlTable fileTable = DmsLib.getDmsRecord((Long) vce.getNewValue());
      SqlTable docchange = getEntity().getMainData();
      if (fileTable != null && fileTable.size() > 0) {
        docchange.setString(1, "oldtitle", fileTable.getString(1, "title"));
        docchange.setLong(1, "oldfileid", fileTable.getLong(1, "fileid"));
        docchange.setLong(1, "oldpid", fileTable.getLong(1, "pid"));
        docchange.setLong(1, "oldfileSize", fileTable.getLong(1, "fileSize"));
        docchange.setString(1, "oldextension", fileTable.getString(1, "extension"));
        docchange.setString(1, "oldpassword", fileTable.getString(1, "password"));
        docchange.setString(1, "oldauthor", fileTable.getString(1, "author"));
        docchange.setString(1, "oldtags", fileTable.getString(1, "tags"));
        docchange.setString(1, "oldremark", fileTable.getString(1, "remark"));

        docchange.setString(1, "newtitle", fileTable.getString(1, "title"));
        docchange.setLong(1, "newfileid", fileTable.getLong(1, "fileid"));
        docchange.setLong(1, "newpid", fileTable.getLong(1, "pid"));
        docchange.setLong(1, "newfileSize", fileTable.getLong(1, "fileSize"));
        docchange.setString(1, "newextension", fileTable.getString(1, "extension"));
        docchange.setString(1, "newpassword", fileTable.getString(1, "password"));
        docchange.setString(1, "newauthor", fileTable.getString(1, "author"));
        docchange.setString(1, "newtags", fileTable.getString(1, "tags"));
        docchange.setString(1, "newremark", fileTable.getString(1, "remark"));
        docchange.setBoolean(1, "newlock", fileTable.getBoolean(1, "lock"));
        docchange.setObject(1, "oldcreateDate", fileTable.getObject(1, "createDate"));
        docchange.setLong(1, "oldcreateUid", fileTable.getLong(1, "createUid"));
        docchange.setObject(1, "oldlastModifyDate", fileTable.getObject(1, "lastModifyDate"));
        docchange.setLong(1, "oldlastModifyUid", fileTable.getLong(1, "lastModifyUid"));
      } else {
        docchange.setString(1, "oldtitle", "");
        docchange.setLong(1, "oldfileid", 0);
        docchange.setLong(1, "oldpid", 0);
        docchange.setLong(1, "oldfileSize", 0);
        docchange.setString(1, "oldextension", "");
        docchange.setString(1, "oldpassword", "");
        docchange.setString(1, "oldauthor", "");
        docchange.setString(1, "oldtags", "");
        docchange.setString(1, "oldremark", "");
        docchange.setString(1, "newtitle", "");
        docchange.setLong(1, "newfileid", 0);
        docchange.setLong(1, "newpid", 0);
        docchange.setLong(1, "newfileSize", 0);
        docchange.setString(1, "newextension", "");
        docchange.setString(1, "newpassword", "");
        docchange.setString(1, "newauthor", "");
        docchange.setString(1, "newtags", "");
        docchange.setString(1, "newremark", "");
        docchange.setBoolean(1, "newlock", false);
        docchange.setObject(1, "oldcreateDate", new Date());
        docchange.setLong(1, "oldcreateUid", 0);
        docchange.setObject(1, "oldlastModifyDate", new Date());
        docchange.setLong(1, "oldlastModifyUid", 0);
      }
      // Rebuilds the info and both parents, since a new document changes all of them.
      loadDocInfo();
      loadParent(false, docchange.getLong(1, "oldpid"));
      loadParent(true, docchange.getLong(1, "newpid"));
      WebUtil.update("mainView");
    } else if (vce.getComponent().getId().equals("docchange_newtitle")) {
      // The title is checked together with the current new extension. An invalid name posts an
      // error and restores the previous value.
      if(!FileLib.isValidName(
        ConvertLib.toString(vce.getNewValue()),
        getEntity().getMainData().getString(1, "newextension"))) {
          MessageUtil.postHtmlMessage(WebMessage.MessageType.ERROR,
            CawGlobal.getMess("docfinder.errInvName"));
          getEntity().getMainData().setString(1, "newtitle",
        ConvertLib.toString((vce.getOldValue())));
          WebUtil.update("docchange_newtitle");
      }
    } else if (vce.getComponent().getId().equals("updateFile")) {
      // Checked, it clears the new file id and size to wait for an upload. Unchecked, it restores
      // the old file's id, size and extension.
      if (ConvertLib.toBoolean(vce.getNewValue())) {
        getEntity().getMainData().setLong(1, "newfileid", 0);
        getEntity().getMainData().setLong(1, "newfileSize", 0);
      } else {
        getEntity().getMainData().setLong(1, "newfileid",
        getEntity().getMainData().getLong(1, "oldfileid"));
        getEntity().getMainData().setLong(1, "newfileSize",
        getEntity().getMainData().getLong(1, "oldfileSize"));
        getEntity().getMainData().setString(1, "newextension", getEntity().getMainData().getString(1, "oldextension"));
      }
      controller.setVariable("newFileSize", isNewFile() ?
        FileUtil.getFileSizeStr(getEntity().getMainData().getLong(1, "newfileSize")) : "");
      WebUtil.update("fileContentPanel");
    } else if (vce.getComponent().getId().equals("dirLink") || vce.getComponent().getId().equals("quickLink")) {
      // Writes the previous value back into the variable named after the component and refreshes
      // that component.
      controller.setVariable(vce.getComponent().getId(), (String) vce.getOldValue());
      WebUtil.update(vce.getComponent().getId());
    } else if (vce.getComponent().getId().equals("fileUpload")) {
      // Splits the uploaded name at its last dot, e.g. "report.v2.pdf" gives title "report.v2" and
      // extension "pdf"; a name with no dot keeps its full text and gets an empty extension.
      FileInfo info = ((FileInput)vce.getComponent()).getHelper().getFileInfo(vce.getNewValue());
      if (info != null) {
        SqlTable docchange = getEntity().getMainData();
        String name = info.getName();
        String ext = "";
        int dotInd = name.lastIndexOf('.');
        if (dotInd >= 0) {
          ext = name.substring(dotInd + 1 , name.length());
          name = name.substring(0, dotInd);
        }
        // An empty title takes the file name at once. A different title is kept for now, and the
        // user is asked whether to replace it; a YES answer is applied in dialogCallback.
        if (docchange.getString(1, "newtitle").isEmpty()) {
          docchange.setString(1, "newtitle", name);
        } else if (!docchange.getString(1, "newtitle").equals(name)) {
          controller.setVariable("newtitle", name);
          WebUtil.askif("dmsOverwriteTitle", CawGlobal.getMess("dms.msgTitleChange"), "");
        }
        // Extension, size and file id are set whatever the answer about the title, and the file
        // key is cast to Long.
        docchange.setString(1, "newextension", ext);
        docchange.setLong(1, "newfileSize", info.getSize());
        docchange.setLong(1, "newfileid", (Long) info.getKey());
      } else {
        SqlTable docchange = getEntity().getMainData();
        // a file taken out again leaves none, so save keeps the old file
        docchange.setString(1, "newextension", docchange.getString(1, "oldextension"));
        docchange.setLong(1, "newfileSize", 0);
        docchange.setLong(1, "newfileid", 0);
      }
      // Formatted without the isNewFile check, so the string always shows the size just set,
      // including 0 after a removal.
      controller.setVariable("newFileSize",
          FileUtil.getFileSizeStr(getEntity().getMainData().getLong(1, "newfileSize")));
      WebUtil.update("docchange_newtitle", "newFileSizeStr", "docchange_dlNewFile",
          "docchange_newextension");
    }
  }

  @Override
  public void lookupParameter(LookupDecorateEvent event) {
    super.lookupParameter(event);
    if ("docchange_docId".equals(event.getComponentId())) {
      StParameter param = (StParameter) event.getSource();
      FormatCond cond = new FormatCond();
      cond.setLeftField("fileid");
      cond.setOperator(">");
      cond.setRightField("0");
      param.getAppendConds().add(cond);
    }
  }

  /**
   * Only the four save actions are affected, and they are disabled while the change is effective;
   * other toolbar items are left as they are.
   */
  public void updateToolbar(ToolbarStatus.ActionStatus status) {
    if (ToolbarStatus.ActionItem.save.name().equals(status.getName())
        || ToolbarStatus.ActionItem.saveAs.name().equals(status.getName())
        || ToolbarStatus.ActionItem.saveAsDraft.name().equals(status.getName())
        || ToolbarStatus.ActionItem.saveAsTemplate.name().equals(status.getName())) {
      status.setDisable(isEffective());
    }
  }

  public boolean isOldFile() {
    if(getEntity().getMainData().getLong(1, "oldfileid") > 0) {
      return true;
    }
    return false;
  }

  /**
   * True only for a positive new file id that differs from the old one, e.g. new 0 gives false,
   * new 10 with old 10 gives false, and new 12 with old 10 gives true.
   */
  public boolean isNewFile() {
    if(getEntity().getMainData().getLong(1, "newfileid") > 0 &&
    getEntity().getMainData().getLong(1, "newfileid") !=
    getEntity().getMainData().getLong(1, "oldfileid")) {
      return true;
    }
    return false;
  }

  /**
   * True once a document with a positive id has been chosen.
   */
  public boolean isChoseEntry() {
    if(getEntity().getMainData().getLong(1, "docId") > 0) {
      return true;
    }
    return false;
  }

  public boolean isEffective() {
    return effective;
  }

  public void setEffective(boolean effective) {
    this.effective = effective;
  }
}
