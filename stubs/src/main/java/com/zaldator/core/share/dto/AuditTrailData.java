package com.zaldator.core.share.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's AuditTrailData: one audit-trail entry.
 */
public class AuditTrailData implements Serializable {
    private static final long serialVersionUID = 1L;

    private long entityId;
    private String code;
    private String desc;
    private int iRev;
    private String rev;
    private String moduleName;
    private String menuCode;
    private String operation;
    private String operationDesc;

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setiRev(int iRev) {
        this.iRev = iRev;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setOperationDesc(String operationDesc) {
        this.operationDesc = operationDesc;
    }
}
