/*
 * Collects uploaded files into an editable table and submits them to a target directory.
 * controllerInitialized reads "dir" and "module", copies the module's attachment settings into
 * controller variables, and builds the fileTable schema wrapped by fileData. uploadFile adds one
 * row per uploaded file, fills in its name, description, size, uploader and date, and pushes the
 * table data to the client table through a script call. On "save" with at least one row, the table
 * is sent as JSON in a PUT to "dms/upload" and the dialog closes with needUpdate; if that request
 * fails, the dialog stays open. "cancel" closes it, and "download" serves the file in the clicked
 * row.
 */
package com.zaldator.bean.view.dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.util.FileUtil;
import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.ViewController;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.lib.AttachLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.ui.application.FacesAssistant;
import com.zaldator.ui.config.FileInfo;
import com.zaldator.ui.event.FileUploadEvent;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.ValidateEvent;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.ViewListener;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.TableData;
import com.zaldator.web.component.edittable.entity.TableAction;
import com.zaldator.web.component.edittable.interfaces.TableActionListener;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject.DialogStatus;
import com.zaldator.web.rfws.RestfulWs;
import com.zaldator.web.rfws.WsFactory;
import com.zaldator.web.rfws.WsType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.apache.http.HttpResponse;

@ManagedBean(name = "dmsUpload")
@ViewScoped
public class DmsUploadBean implements ViewListener, Serializable {
	private static final long serialVersionUID = 3239310345920934025L;
	
	/**
	 * Taken from the "dir" request parameter and sent as the upload target.
	 */
	private String fileHash;
	private String module;
	
	/**
	 * fileData wraps fileTable; rows are added through fileData's table events and then filled
	 * directly in fileTable.
	 */
	private TableData fileData;
	private SqlTable fileTable;
	
	@Override
	public void controllerInitialized(ViewController controller) {
		Map<String, String> requestMap = FacesUtil.getRequestParamMap();
		this.setFileHash(requestMap.get("dir"));
		this.setModule(requestMap.get("module"));
		
		JSONObject attachSetting = AttachLib.getAttachCriteria(this.getModule());
		for (Map.Entry<String, Object> param : attachSetting.entrySet()) {
			// Only serializable setting values can be stored as controller variables; any others
			// are skipped.
			if(param.getValue() instanceof Serializable) {
				controller.setVariable(param.getKey(), (Serializable) param.getValue());
			}
		}
		// The upload component is re-rendered after the settings are copied into variables.
		WebUtil.update("fileUpload");
		
		fileTable = new SqlTable();
		// These column names are the keys sent in the JSON to "dms/upload" and read back by the
		// download branch.
		fileTable.addField(new SqlTableField("code", String.class));
		fileTable.addField(new SqlTableField("filedataId", Long.class));
		fileTable.addField(new SqlTableField("desc", String.class));
		
		fileTable.addField(new SqlTableField("fileSize", Long.class));
		fileTable.addField(new SqlTableField("fileSizeStr", String.class));
		fileTable.addField(new SqlTableField("createUid", Long.class));
		fileTable.addField(new SqlTableField("createDate", Date.class));
		
		fileData = new TableData(fileTable);
		fileData.addListener(new TableActionListener() {
			@Override
			public void afterAction(TableAction action) {
				// After a row is deleted, save is re-rendered.
				if(action.getActionType().equals(TableAction.ActionType.delRow)) {
					WebUtil.update("save");
				}
			}
		});
	}
	
	public void uploadFile(FileUploadEvent event) {
		FileInfo[] infos = event.getFiles();
		if(infos != null) {
			String attachId = WebUtil.getFacesId("attachment");
			EditTable table = (EditTable) WebUtil.findComponent(attachId);

			for(FileInfo info: infos) {
				// Each file first asks the table to add a row; if the add is refused, that file is
				// skipped.
				boolean added = fileData.triggerTableEvent(table, TableAction.ActionType.addRow);
				if (added) {
					// The new row's index is taken from the table size right after the add
					// succeeded.
					int row = fileTable.size();
					
					String desc = info.getName();
					String ext = "";
					// The extension is taken after the last dot, e.g. "report.final.pdf" gives ext
					// "pdf" and desc "report.final"; a name without a dot keeps ext "" and an
					// untrimmed desc.
					int dotInd = desc.lastIndexOf('.');
					if(dotInd >= 0) {
						ext = desc.substring(dotInd + 1);
						desc = desc.substring(0, dotInd);
						if(desc.length() > 100) {
							desc = desc.substring(0, 100);
						}
					}
					// Names of up to 100 characters are kept. A longer name with ext "pdf" becomes
					// the first 96 characters of desc plus ".pdf", 100 in total; a longer name
					// without a dot becomes its first 99 characters.
					String name = info.getName().length() <= 100? info.getName() : desc.substring(0, 100 - ext.length() - 1) + (ext.isEmpty() ? "": "." + ext);
					
					fileTable.setValue(row, "code", name);
					fileTable.setValue(row, "filedataId", info.getKey());
					fileTable.setValue(row, "desc", desc);
					
					fileTable.setValue(row, "fileSize", info.getSize());
					fileTable.setValue(row, "fileSizeStr", FileUtil.getFileSizeStr(info.getSize()));
					fileTable.setValue(row, "createUid", WebUtil.getCurrentUserInfo().getUid());
					fileTable.setValue(row, "createDate", new Date());
					
				}
			}
			
			// The table data is embedded in a single-quoted JavaScript string literal, so it must
			// pass through escapeJsString first.
			FacesAssistant.getCurrentInstance().execute("EditTable.partialUpdate(\""+ attachId +"\", '" + escapeJsString(String.valueOf(fileData.getTableData(table, new HashMap<>()))) +"');");
		}
		WebUtil.update("save");
	}
	
	@Override
	public void actionPerformed(ViewActionEvent vae) {
		final String command = vae.getActionCommand();

		DialogController controller = (DialogController) WebUtil.getViewController();

		if (StringLib.isEqual(command, "save")) {
			JSONObject closeArgs = new JSONObject();
			// Only a table with rows is uploaded; an empty table closes with OK and without
			// needUpdate.
			if(this.isModified()) {
				// Save is disabled while the request runs and re-enabled only on failure.
				WebUtil.setDisabled(true, "save");
				WebUtil.update("save");
				
				RestfulWs ws = WsFactory.createWS("dms/upload", WsType.put);
				ws.addQueryParam("target", this.fileHash);
				// The whole table is serialized, including the size, uploader and date columns.
				ws.addQueryParam("files", JSON.toJSONString(fileTable));
				
				HttpResponse response = ws.sendRequest();
				if (WsFactory.isResponseOK(response)) {
					closeArgs.put("needUpdate", true);
				} else {
					// a failed upload is shown and the dialog stays open, to save again
					WebUtil.showMessageInfo(response, "", "");
					WebUtil.setDisabled(false, "save");
					WebUtil.update("save");
					return;
				}
			}
			
			controller.closeDialog(DialogStatus.OK, closeArgs);
		} else if (StringLib.isEqual(command, "cancel")) {
			controller.closeDialog(DialogStatus.CANCEL, null);
		} else if ("download".equals(command)) {
			// Only a clicked cell row above 0 starts a download.
			int rowIndex = ((EditTable) vae.getComponent()).getCellRow();
			if (rowIndex > 0) {
				long filedataId = fileTable.getLong(rowIndex, "filedataId");
				String downloadFileName = fileTable.getString(rowIndex, "code");
				FileUtil.downloadFile(filedataId, downloadFileName);
			}
		}
	}

	@Override
	public void dialogCallback(ViewActionEvent vae) {
		CawDialog dialog = (CawDialog) vae.getSource();
		DialogStatus status = dialog.getCloseStatus();

		if (DialogStatus.YES.equals(status)) {
			DialogController controller = (DialogController) WebUtil.getViewController();
			controller.closeDialog(DialogStatus.CANCEL, null);
		}
	}
	
	/**
	 * Any row in the table counts as a modification.
	 */
	public boolean isModified() {
		if(this.fileTable.size() > 0) return true;
		return false;
	}

	/**
	 * Escapes backslashes, both quote kinds, CR and LF, and the line and paragraph separators
	 * U+2028 and U+2029, which end string literals in older JavaScript engines. Angle brackets
	 * become unicode escapes so the text cannot close an enclosing script block.
	 */
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean validateValue(ValidateEvent ve) {
		return true;
	}

	@Override
	public void valueChange(ValueChangeEvent vce) {
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public TableData getFileData() {
		return fileData;
	}

	public void setFileData(TableData fileData) {
		this.fileData = fileData;
	}
}
