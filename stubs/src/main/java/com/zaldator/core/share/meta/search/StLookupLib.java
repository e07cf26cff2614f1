package com.zaldator.core.share.meta.search;

import com.alibaba.fastjson.JSON;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.FieldRight;
import com.zaldator.core.share.dto.FilterGroupDto;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.Meta;
import stubs.Search;

/**
 * Stand-in for the platform's StLookupLib: look-ups over the stored records, as the look-up
 * definitions of the data files describe them.
 */
public class StLookupLib {

    /** One entry of a look-up by id; null when there is none. */
    public static StLookupDto getDto(String lookupType, long id) {
        Meta.Lookup lookup = Meta.lookup(lookupType);
        if (lookup == null) {
            return null;
        }
        StParameter param = getParam(lookupType, 0, null, null, false, false);
        FormatCond cond = new FormatCond();
        cond.setLeftField("id");
        cond.setRightField(String.valueOf(id));
        param.getAppendConds().add(cond);
        SqlTable table = getStResult(param).getResultTable();
        if (table.size() == 0) {
            return null;
        }
        return new StLookupDto(id, table.getString(1, lookup.code), table.getString(1, lookup.desc));
    }

    /** New conditions made from a filter's; null for no filter. */
    public static List<FormatCond> filter2Cond(FilterGroupDto filter) {
        return filter == null || filter.getConds() == null ? null : JSON.parseArray(JSON.toJSONString(filter.getConds()), FormatCond.class);
    }

    public static SearchFormatSrc getFormatSrc(String stSearchType) {
        Meta.Lookup lookup = Meta.lookup(stSearchType);
        if (lookup == null) {
            return null;
        }
        SearchFormatSrc src = new SearchFormatSrc();
        src.getCondFields().addAll(lookup.condFields);
        return src;
    }

    public static StParameter getParam(String lookupType, long beId, Map<String, Object> extra, List<FormatCond> conds,
            boolean checkExpired, boolean checkLocked) {
        StParameter param = new StParameter();
        param.setStSearch(lookupType);
        param.setBeId(beId);
        param.setCheckExpired(checkExpired);
        param.setCheckLocked(checkLocked);
        if (conds != null) {
            param.getAppendConds().addAll(conds);
        }
        return param;
    }

    /** The tables the columns of a format read: "tbl.col" reads tbl, a plain column the look-up's. */
    public static Set<String> getFormatTableSet(Format format, StSearchInfo info) {
        Set<String> tables = new LinkedHashSet<>();
        Meta.Lookup lookup = info == null ? null : Meta.lookup(info.getName());
        for (FormatCol col : format.getCols()) {
            String name = col.getColName();
            if (name.contains(".")) {
                tables.add(name.substring(0, name.lastIndexOf('.')));
            } else if (lookup != null) {
                tables.add(lookup.table);
            }
        }
        return tables;
    }

    public static SearchResult getStResult(StParameter param) {
        return Search.search(param);
    }

    /** Whether the field rights hide a column of the look-up's table; no rights hide nothing. */
    public static boolean isfieldHidden(String col, StSearchInfo info, Map<String, Map<String, FieldRight>> rights) {
        Meta.Lookup lookup = info == null ? null : Meta.lookup(info.getName());
        if (rights == null || lookup == null || rights.get(lookup.table) == null) {
            return false;
        }
        FieldRight right = rights.get(lookup.table).get(col);
        return right != null && right.isHidden();
    }

    public static boolean isSuportUdfLookup(StSearchInfo info) {
        return info.isUdfLookup();
    }
}
