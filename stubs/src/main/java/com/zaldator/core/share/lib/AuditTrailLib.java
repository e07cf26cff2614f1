package com.zaldator.core.share.lib;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.AuditTrailData;

import java.util.Date;
import java.util.List;

import stubs.Out;
import stubs.Session;
import stubs.Store;

/**
 * Stand-in for the platform's AuditTrailLib: stores audit-trail entries.
 */
public class AuditTrailLib {

    public static void addAuditTrail(List<AuditTrailData> datas) {
        for (AuditTrailData data : datas) {
            SqlTable row = Store.table("audittrail").genEmptyTable();
            int r = row.addRow();
            row.setLong(r, "entityId", data.getEntityId());
            row.setString(r, "code", data.getCode());
            row.setString(r, "moduleName", data.getModuleName());
            row.setString(r, "menuCode", data.getMenuCode());
            row.setString(r, "operation", data.getOperation());
            row.setLong(r, "uid", Session.getUser().getUid());
            row.setObject(r, "date", new Date());
            Store.insert("audittrail", row, r);
            Out.print("audit", data.getOperation() + " " + data.getModuleName() + " " + data.getEntityId() + " " + data.getCode());
        }
    }
}
