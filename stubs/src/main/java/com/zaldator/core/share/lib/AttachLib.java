package com.zaldator.core.share.lib;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.share.data.SqlTable;

import stubs.Store;

/**
 * Stand-in for the platform's AttachLib: the attachment criteria of a module. A module's own
 * attachment setting, when it has custom settings, names the file types and the maximum size;
 * otherwise the global setting's defaults apply ("" types and size 0 mean no limit).
 */
public class AttachLib {

    public enum DmsCheck {
        fileType, fileSize
    }

    public static JSONObject getAttachCriteria(String moduleType) {
        SqlTable gs = Store.table("globalsetting");
        String types = gs.getString(1, "attFileTypes");
        long maxSize = gs.getLong(1, "attMaxFileSize");
        SqlTable settings = Store.table("attachsetting");
        for (int i : settings) {
            if (settings.getString(i, "moduleType").equals(moduleType) && settings.getBoolean(i, "customSetting")) {
                types = settings.getString(i, "fileTypes").isEmpty() ? types : settings.getString(i, "fileTypes");
                maxSize = settings.getLong(i, "maxFileSize") > 0 ? settings.getLong(i, "maxFileSize") : maxSize;
            }
        }
        JSONObject criteria = new JSONObject(true);
        criteria.put("attFileTypes", types);
        criteria.put("attMaxFileSize", maxSize);
        return criteria;
    }

    /** The criterion a file fails, or null when it meets them all. */
    public static DmsCheck checkAttachcriteriaMatch(String moduleType, long fileSize, String extension) {
        JSONObject criteria = getAttachCriteria(moduleType == null ? "" : moduleType);
        String types = criteria.getString("attFileTypes").trim();
        if (!types.isEmpty()) {
            boolean listed = false;
            for (String type : types.split("\\s*,\\s*")) {
                listed |= type.equalsIgnoreCase(extension);
            }
            if (!listed) {
                return DmsCheck.fileType;
            }
        }
        long maxSize = criteria.getLongValue("attMaxFileSize");
        return maxSize > 0 && fileSize > maxSize ? DmsCheck.fileSize : null;
    }
}
