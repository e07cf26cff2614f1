/*
 * Fetches a file from the DMS web service when the view initializes, then either streams it to the
 * client or sets page error variables. A uuid parameter selects dms/getQuickFile. An id and token
 * pair selects dms/downloadAsZip, but only when the token equals FileLib.encodeToken(id). Every
 * failure path runs JavaScript that sets errorMsg and hasError, with the message text passed
 * through escapeJs first.
 */
package com.zaldator.bean.view;

import com.zaldator.bean.util.FileUtil;
import com.zaldator.core.share.lib.FileLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.lib.WsLib;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.logging.CawLog;
import com.zaldator.ui.application.FacesAssistant;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.rfws.RestfulWs;
import com.zaldator.web.rfws.WsFactory;
import com.zaldator.web.rfws.WsType;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.apache.http.HttpResponse;

@ManagedBean(name = "dmsGetFile")
@ViewScoped
public class DmsGetFileBean extends ViewBean implements Serializable {
    private static final long serialVersionUID = -7187078512830209545L;

    @Override
    protected void initialized() {
        Map<String, String> params = FacesUtil.getRequestParamMap();
        final String dmsUUID = params.get("uuid");
        final String id = params.get("id");
        String fileName = params.get("fileName");
        final String token = params.get("token");

        HttpResponse resp = null;
        if (dmsUUID != null) {
            final RestfulWs ws = WsFactory.createWS("dms/getQuickFile", WsType.get);
            ws.addPathParam(dmsUUID);
            resp = ws.sendRequest();
        } else if (id != null && token != null && !token.isEmpty() && token.equals(FileLib.encodeToken(id))) {
            final RestfulWs ws = WsFactory.createWS("dms/downloadAsZip", WsType.get);
            ws.addQueryParam("hash", id);
            ws.addQueryParam("token", token);
            resp = ws.sendRequest();
        }

        // A null response means neither request shape qualified, so no service call was made.
        if (resp == null) {
            FacesAssistant.getCurrentInstance().execute("errorMsg = 'Not Allow Request';hasError = true;");
            return;
        }

        if (resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
            // The name comes from the fileName request parameter first, then the first filename
            // response header, then a default.
            if ((fileName == null || fileName.isEmpty()) && resp.getHeaders("filename").length > 0) {
                fileName = resp.getHeaders("filename")[0].getValue();
            }

            if (fileName == null || fileName.isEmpty()) {
                // For example, a zip request with no name in either place is saved as archive.zip,
                // and a uuid request as file.
                fileName = StringLib.isEmpty(dmsUUID) ? "archive.zip" : "file";
            }

            // A JSON content type on a 200 reply is treated as an error body, so its resolved text
            // is shown instead of being downloaded.
            if (resp.getHeaders("content-type")[0].getValue().contains("application/json")) {
                String errMsg = WsLib.resolveResponse(resp);
                FacesAssistant.getCurrentInstance().execute("errorMsg = '" + escapeJs(errMsg) + "';hasError = true;");
            } else {
                try {
                    FileUtil.download(resp.getEntity().getContent(), fileName);
                } catch (Exception e) {
                    CawLog.logException(e);
                    FacesAssistant.getCurrentInstance().execute("errorMsg = '" + escapeJs(e.getMessage()) + "';hasError = true;");
                }
            }

        } else {

            // Only the first error is shown and logged; when there is none, only the hasError flag
            // is set.
            List<CheckMsg> errMsgs = WsLib.getError(resp);
            if (errMsgs != null && !errMsgs.isEmpty()) {
                FacesAssistant.getCurrentInstance().execute("errorMsg = '" + escapeJs(errMsgs.get(0).getInfo_desc()) + "';hasError = true;");
                CawLog.error(errMsgs.get(0).getInfo());
            } else {
                FacesAssistant.getCurrentInstance().execute("hasError = true;");
            }
        }
    }

    // escapes text for use inside a single-quoted JavaScript string
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again; for example, it's becomes it\'s. A null input returns null, which
        // Java string concatenation turns into the text null.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }
}
