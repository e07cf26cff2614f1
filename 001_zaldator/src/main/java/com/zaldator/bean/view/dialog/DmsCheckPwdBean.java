/*
 * Backs a password dialog that controls downloads of one or more DMS entries. initialized asks
 * dms/getPwdCheck for each entry's id, title, stored password and path, fills maps keyed by entry
 * id, and downloads at once when no entry has a password. Otherwise the user types passwords into
 * inputPwdMap, and confirm runs checkPwd to set a label for each entry. If every password is
 * valid, everything downloads. If only some fail, the user is asked to confirm, and dialogCallback
 * then downloads only the passing entries.
 */
package com.zaldator.bean.view.dialog;

import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.DialogViewListener;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.DmsLib;
import com.zaldator.core.share.lib.EncryptLib;
import com.zaldator.core.share.lib.FileLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.ui.application.FacesAssistant;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebUtil;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.rfws.RestfulWs;
import com.zaldator.web.rfws.WsFactory;
import com.zaldator.web.rfws.WsType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.apache.http.HttpResponse;

@ManagedBean(name = "dmsCheckPwd")
@ViewScoped
public class DmsCheckPwdBean extends ViewBean implements DialogViewListener {
    private static final long serialVersionUID = 1L;

    /**
     * labelStyle spots a failed entry by finding errMsg inside its label.
     */
    private final String errMsg = CawGlobal.getMess("pwd.error");
    private final String noPwd = CawGlobal.getMess("attach.nopwd");

    /**
     * This is the file request value. A comma in it marks several entries, and single-entry mode
     * strips its f characters to get a record id.
     */
    private String fileHash;
    private boolean zip;
    private Long filedataId;
    private List<Long> entryList;
    private Map<Long, String> titleMap;
    private Map<Long, String> pwdMap;
    private Map<Long, String> inputPwdMap;
    private Map<Long, String> labelMap;
    private Map<Long, String> pathMap;
    private Map<Long, Long> fileIdMap;

    @Override
    public boolean beforeClose(DialogObject returnObject) {
        return true;
    }

    @Override
    protected void initialized() {
        super.initialized();
        Map<String, String> requestMap = FacesUtil.getRequestParamMap();

        fileHash = requestMap.get("file");
        // Zip mode is on when zip=true is requested or when file has more than one comma-separated
        // part; for example, f3,f7 splits into two.
        zip = requestMap.get("zip") != null && requestMap.get("zip").equals("true") || fileHash != null && fileHash.split(",").length > 1;
        entryList = new ArrayList<Long>();
        titleMap = new HashMap<Long, String>();
        pwdMap = new HashMap<Long, String>();
        inputPwdMap = new HashMap<Long, String>();
        labelMap = new HashMap<Long, String>();
        pathMap = new HashMap<Long, String>();
        fileIdMap = new HashMap<Long, Long>();

        /**
         * use a restful service to get the file entry title and path
         */
        RestfulWs ws = WsFactory.createWS("dms/getPwdCheck", WsType.get);
        ws.addQueryParam("id", fileHash);
        HttpResponse response = ws.sendRequest();

        // A failed reply shows a message, but processing continues with whatever table the reply
        // resolves to.
        if (!WsFactory.isResponseOK(response)) {
            WebUtil.showMessageInfo(response, "", "");
        }

        SqlTable filePwdTable = WsFactory.resolveResponseAsSqlTable(response);

        // a password to check against instead of the stored ones comes only from the opener's
        // dialog params, never from the request
        Map<String, Object> dialogParams = ((DialogController) controller).getParams();
        // Only when overwritePassword is the string true and the password is non-empty does every
        // entry take that password as its stored value, replacing the one from the service.
        boolean overwritePwd = "true".equals(dialogParams.get("overwritePassword")) && !StringLib.isEmpty((String) dialogParams.get("password"));
        String pwd = (String) dialogParams.get("password");

        for (int i : filePwdTable) {
            long id = filePwdTable.getLong(i, "id");

            entryList.add(id);
            titleMap.put(id, filePwdTable.getString(i, "title"));
            pwdMap.put(id, overwritePwd ? pwd : filePwdTable.getString(i, "password"));
            pathMap.put(id, filePwdTable.getString(i, "path"));
            fileIdMap.put(id, filedataId);
        }

        for (long id : entryList) {
            inputPwdMap.put(id, "");
            // An empty stored password gets the no-password label, while a null one leaves the
            // label blank.
            if (pwdMap.get(id) != null && pwdMap.get(id).isEmpty()) {
                labelMap.put(id, noPwd);
            } else {
                labelMap.put(id, "");
            }
        }

        if (!isEncrypt()) {
            // open file directly
            downloadFile(true);
        }
    }

    /**
     * With all true, the whole file value is downloaded. With all false, entries whose stored
     * password is set but does not match the encoded input are listed after exc. For example, file
     * f3,f7 with a wrong password for entry 7 gives f3,f7excf7.
     */
    private void downloadFile(boolean all) {
        if (zip) {
            String files = "";
            if (!all) {
                files = fileHash;

                String exc = "";

                for (long id : entryList) {
                    if (!StringLib.isEmpty(pwdMap.get(id)) && !pwdMap.get(id).equals(EncryptLib.encodeAttachPwd(inputPwdMap.get(id)))) {
                        exc += (exc.isEmpty() ? "" : ",") + "f" + id;
                    }
                }
                if (!exc.isEmpty()) {
                    files += "exc" + exc;
                }

            } else {
                files = fileHash;
            }

            if (files == null || files.isEmpty()) {
                return;
            }

            final String fileUrl;
            try {
                // The token is computed over the unencoded files text, which matches the id value
                // DmsGetFileBean decodes and checks. Every Java platform must support UTF-8, so
                // the catch only wraps the checked exception.
                fileUrl = "dmsGetFile.faces?id=" + URLEncoder.encode(files, "UTF-8") + "&token=" + FileLib.encodeToken(files);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            // The window opens only when the client has top.myView, but the dialog closes either
            // way.
            FacesAssistant.getCurrentInstance().execute("if (top.myView){window.open(top.myView.getAppUrl(\"" + fileUrl + "\"))}");

            ((DialogController) controller).closeDialog(DialogObject.DialogStatus.OK, null);
        } else {
            if (fileHash == null || fileHash.isEmpty()) {
                return;
            }

            // Single-entry mode reads the first row of the record found by stripping every f from
            // file. The extension is appended only when both the title and the extension are
            // non-empty.
            SqlTable dmsEntry = DmsLib.getDmsRecord(ConvertLib.toLong(fileHash.replace("f", "")));

            String fileName = dmsEntry.getString(1, "title");
            if (!fileName.isEmpty() && !dmsEntry.getString(1, "extension").isEmpty()) {
                fileName += "." + dmsEntry.getString(1, "extension");
            }

            // The token here is computed over the file id converted to text.
            String fileUrl = "getFile.faces?id=" + dmsEntry.getLong(1, "fileid") + "&token=" + FileLib.encodeToken(ConvertLib.toString(dmsEntry.getLong(1, "fileid"))) + "&fileName=" + fileName;
            FacesAssistant.getCurrentInstance().execute("if (top.myView){window.open(top.myView.getAppUrl(\"" + fileUrl + "\"))}");

            ((DialogController) controller).closeDialog(DialogObject.DialogStatus.OK, null);
        }
    }

    @Override
    public void actionPerformed(ViewActionEvent vae) {
        super.actionPerformed(vae);
        final String actionCommand = vae.getActionCommand();
        if ("confirm".equals(actionCommand)) {
            int invalid = checkPwd();

            // When the invalid count equals the number of entries, nothing downloads and only the
            // refreshed labels show the result.
            if (invalid == 0) {
                downloadFile(true);
            } else if (invalid < entryList.size()) {
                String message = CawGlobal.getMess("dms.invalidPwd").replace("%s", String.valueOf(invalid));
                WebUtil.askif("confirmDownloadPart", CawDialog.DialogTarget.frame, message, null);
            }
        } else if ("cancel".equals(actionCommand)) {
            ((DialogController) controller).closeDialog(DialogObject.DialogStatus.CANCEL, null);
        }
    }

    @Override
    public void dialogCallback(ViewActionEvent vae) {
        super.dialogCallback(vae);

        CawDialog dialog = (CawDialog) vae.getSource();
        // Only a YES on confirmDownloadPart starts the partial download that leaves out failed
        // entries.
        if ("confirmDownloadPart".equals(dialog.getDialogName()) && dialog.getCloseStatus() == DialogObject.DialogStatus.YES) {
            downloadFile(false);
        }
    }

    /**
     * Counts the entries whose stored password the encoded input does not match; entries without a
     * password never count. Each call sets a fresh label for every entry and re-renders pwdTable.
     */
    private int checkPwd() {
        int invalid = 0;
        for (long id : entryList) {
            String realPwd = pwdMap.get(id);
            String inputPwd = inputPwdMap.get(id);
            if (StringLib.isEmpty(realPwd)) {
                // no password
                labelMap.put(id, noPwd);
            } else if (inputPwd != null && realPwd.equals(EncryptLib.encodeAttachPwd(inputPwd))) {
                labelMap.put(id, "");
            } else {
                labelMap.put(id, errMsg);
                invalid++;
            }
        }

        WebUtil.update(new String[]{"pwdTable"});
        return invalid;
    }

    /**
     * True when at least one entry has a non-empty stored password; an empty or missing list
     * counts as unprotected.
     */
    public boolean isEncrypt() {
        if (entryList == null || entryList.isEmpty()) {
            return false;
        }
        for (long id : entryList) {
            if (!StringLib.isEmpty(pwdMap.get(id))) {
                return true;
            }
        }
        return false;
    }

    public List<Long> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<Long> entryList) {
        this.entryList = entryList;
    }

    public Map<Long, String> getTitleMap() {
        return titleMap;
    }

    public void setTitleMap(Map<Long, String> titleMap) {
        this.titleMap = titleMap;
    }

    public Map<Long, String> getInputPwdMap() {
        return inputPwdMap;
    }

    public void setInputPwdMap(Map<Long, String> inputPwdMap) {
        this.inputPwdMap = inputPwdMap;
    }

    public Map<Long, String> getLabelMap() {
        return labelMap;
    }

    public void setLabelMap(Map<Long, String> labelMap) {
        this.labelMap = labelMap;
    }

    public Map<Long, String> getPathMap() {
        return pathMap;
    }

    public void setPathMap(Map<Long, String> pathMap) {
        this.pathMap = pathMap;
    }

    public boolean noEncrypt(long id) {
        if (pwdMap != null && StringLib.isEmpty(pwdMap.get(id))) {
            return true;
        }
        return false;
    }

    /**
     * Red only for entries whose last check failed, since only then does the label carry errMsg.
     */
    public String labelStyle(long id) {
        if (labelMap != null && labelMap.get(id).contains(errMsg)) {
            return "color:red";
        } else {
            return "";
        }
    }
}
