package com.zaldator.core.share.dto.draft;

import com.zaldator.core.share.entity.SqlEntity;

/**
 * Stand-in for the platform's DraftLib: fills a draft's header information.
 */
public class DraftLib {

    public static void buildDraftInfo(SqlEntity entity, String menuCode, DraftDto draft, boolean template, long beId,
            String code, String desc, long id, int iRev, String rev) {
        draft.getInfo().put("module", entity.getModuleType());
        draft.getInfo().put("menuCode", menuCode);
        draft.getInfo().put("template", template);
        draft.getInfo().put("beId", beId);
        draft.getInfo().put("code", code);
        draft.getInfo().put("desc", desc);
        draft.getInfo().put("id", id);
        draft.getInfo().put("iRev", iRev);
        draft.getInfo().put("rev", rev);
    }
}
