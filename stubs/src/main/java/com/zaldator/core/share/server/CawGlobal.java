package com.zaldator.core.share.server;

import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.ge.DmsSetting;
import com.zaldator.core.share.dto.ge.GlobalSetting;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.meta.navmenu.MenuItemConfig;
import com.zaldator.core.share.meta.pattern.CawPattern;
import com.zaldator.core.share.meta.search.StInfo;
import com.zaldator.core.share.meta.search.StSearchInfo;

import stubs.Meta;
import stubs.Store;

/**
 * Stand-in for the platform's CawGlobal: messages and metadata from the data files, and the
 * global and document-manager settings from the stored records.
 */
public class CawGlobal {

    /**
     * The text of a message key in the user's language. Composite codes such as "#a# #b#" or
     * "#a#(name)" have each #key# replaced by its text; an unknown key is its own text.
     */
    public static String getMess(String key) {
        return Meta.mess(key);
    }

    public static Module getModule(String code) {
        return Meta.module(code);
    }

    public static DdTable getDDTable(String table) {
        return Meta.table(table);
    }

    public static CawPattern getPattern(String code) {
        return Meta.pattern(code);
    }

    public static MenuItemConfig getNavMenu(String code) {
        return Meta.menu(code);
    }

    public static StSearchInfo getSearchInfo(String name) {
        Meta.Lookup lookup = Meta.lookup(name);
        return lookup == null ? null : lookup.info;
    }

    public static StInfo getStInfo(String srcSt) {
        return Meta.stInfo(srcSt);
    }

    public static StInfo getStNotInit(String srcSt) {
        return Meta.stInfo(srcSt);
    }

    public static GlobalSetting getGlobalOption() {
        SqlTable gs = Store.table("globalsetting");
        return new GlobalSetting(gs.getLong(1, "id"), gs.getString(1, "dateTimeFormat"));
    }

    public static DmsSetting getDmsSetting() {
        return new DmsSetting(Store.table("dmssetting").getString(1, "attDefaultPath"));
    }

    /** The application's base URL, ending with "/". */
    public static String getWebURL() {
        return System.getProperty("zaldator.url", "http://localhost:8080/zaldator/");
    }
}
