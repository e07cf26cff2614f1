package com.zaldator.web;

import com.zaldator.UserDto;
import com.zaldator.bean.view.ViewController;
import com.zaldator.core.share.lib.WsLib;
import com.zaldator.core.share.message.CheckMsg;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.web.config.CawDialog;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.http.HttpResponse;

import stubs.Host;
import stubs.Out;
import stubs.Session;

/**
 * Stand-in for the platform's WebUtil: what a bean asks of the page. Re-renders, messages, frames
 * and dialogs are printed by the host console.
 */
public class WebUtil {

    public static ViewController getViewController() {
        return Host.activeController();
    }

    public static void update(String... ids) {
        Out.print("update", String.join(", ", ids));
    }

    public static void setDisabled(boolean disabled, String... ids) {
        Out.print(disabled ? "disabled" : "enabled", String.join(", ", ids));
    }

    /**
     * Shows the first error of a failed web-service response.
     */
    public static void showMessageInfo(HttpResponse response, String summary, String detail) {
        List<CheckMsg> errors = WsLib.getError(response);
        String text = errors == null || errors.isEmpty() ? summary : errors.get(0).getInfo_desc();
        Out.print("message", "ERROR " + text + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")"));
    }

    public static void showMessage(String message, String detail) {
        Out.print("message", "INFO " + message + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")"));
    }

    public static void openFrame(String menu) {
        Out.print("frame", menu);
    }

    public static void openFrame(String menu, Map<String, ?> params) {
        Out.print("frame", menu + " " + params);
    }

    public static String getFrameLink(String menu, Map<String, ?> params) {
        StringBuilder link = new StringBuilder(CawGlobal.getWebURL()).append("#").append(menu);
        String separator = "?";
        for (Map.Entry<String, ?> e : params.entrySet()) {
            link.append(separator).append(e.getKey()).append("=").append(e.getValue());
            separator = "&";
        }
        return link.toString();
    }

    public static void showDialog(CawDialog dialog) {
        Host.showDialog(dialog);
    }

    public static void askif(String dialogName, String message, String detail) {
        askif(dialogName, CawDialog.DialogTarget.top, message, detail);
    }

    public static void askif(String dialogName, CawDialog.DialogTarget target, String message, String detail) {
        CawDialog dialog = CawDialog.createDialog("askif", dialogName);
        dialog.setTarget(target);
        dialog.addParam("message", message);
        dialog.addParam("detail", detail);
        Host.showDialog(dialog);
    }

    /**
     * The translated texts of the keys, joined, with markup characters escaped.
     */
    public static String encodeMess(String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(CawGlobal.getMess(key));
        }
        return sb.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String getFacesId(String id) {
        return Host.FORM_ID + ":" + id;
    }

    public static UIComponent findComponent(String id) {
        return Host.findComponent(id);
    }

    public static UserDto getCurrentUserInfo() {
        return Session.getUser();
    }

    public static DdTable getTable(String tableName) {
        return CawGlobal.getDDTable(tableName);
    }
}
