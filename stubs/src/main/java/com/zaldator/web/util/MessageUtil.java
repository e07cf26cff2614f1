package com.zaldator.web.util;

import com.zaldator.web.WebMessage;

import javax.faces.application.FacesMessage;

import stubs.Out;

/**
 * Stand-in for the platform's MessageUtil: messages shown on the page, printed by the host
 * console with their severity.
 */
public class MessageUtil {

    public static void postHtmlMessage(String clientId, FacesMessage.Severity severity, String summary, String detail) {
        String level = severity == null ? "INFO" : severity.toString().replaceAll("\\s*\\d+$", "");
        Out.print("message", level + " " + summary + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")"));
    }

    public static void postHtmlMessage(WebMessage.MessageType type, String text) {
        Out.print("message", type + " " + text);
    }

    public static void postMessage(WebMessage.MessageType type, String text) {
        Out.print("message", type + " " + text);
    }

    public static void postMessage(String title, String text) {
        Out.print("message", "INFO " + (title == null || title.isEmpty() ? "" : title + ": ") + text);
    }

    public static void postNotice(WebMessage.MessageType type, String text) {
        Out.print("notice", type + " " + text);
    }

    public static void clearMessage() {
        Out.print("message", "cleared");
    }
}
