/*
 * A JSF view-scoped bean that runs the shared schedule calendar on top of the user schedule
 * center. It keeps one list of event resources, the calendar's rows. User rows come from the
 * "schEventUser" lookup, narrowed by the user filter. Module-source group rows are replaced
 * whenever afterQueryModuleSource runs. init, a change to the user filter and a language change
 * all rebuild the user rows through queryUserList. getResourceList serves that list to the
 * calendar, and assignResource binds each event to a row by attendee uid or by module group id.
 */
package com.zaldator.bean.view.module;

import com.zaldator.CawContext;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.FieldRight;
import com.zaldator.core.share.dto.SchFilter;
import com.zaldator.core.share.dto.SchModuleEventDto;
import com.zaldator.core.share.dto.SchViewConfig;
import com.zaldator.core.share.dto.ge.GlobalSetting;
import com.zaldator.core.share.lib.ClassLib;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.DateLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.localinterface.modules.FormatLocal;
import com.zaldator.core.share.localinterface.modules.SearchLocal;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.meta.navmenu.MenuItemConfig;
import com.zaldator.core.share.meta.pattern.CawPattern;
import com.zaldator.core.share.meta.pattern.DatePattern;
import com.zaldator.core.share.meta.pattern.OptionItem;
import com.zaldator.core.share.meta.pattern.OptionsPattern;
import com.zaldator.core.share.meta.search.Format;
import com.zaldator.core.share.meta.search.FormatCol;
import com.zaldator.core.share.meta.search.FormatCond;
import com.zaldator.core.share.meta.search.SearchResult;
import com.zaldator.core.share.meta.search.StInfo;
import com.zaldator.core.share.meta.search.StLookupLib;
import com.zaldator.core.share.meta.search.StParameter;
import com.zaldator.core.share.meta.search.StSearchInfo;
import com.zaldator.core.share.schevent.EventResource;
import com.zaldator.core.share.schevent.EventResourceField;
import com.zaldator.core.share.schevent.EventResourceSupField;
import com.zaldator.core.share.schevent.ModuleEvent;
import com.zaldator.core.share.schevent.SchEvent;
import com.zaldator.core.share.schevent.SchUDFHeaderRowSet;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.core.share.util.JNDILocator;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.ViewListener;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.fullcalender.CalendarEvent;
import com.zaldator.web.component.fullcalender.FullCalendar;
import com.zaldator.web.component.fullcalender.SharedScheduleHelper;
import com.zaldator.web.component.fullcalender.util.CalendarUtil;
import com.zaldator.web.config.FilterFieldData;
import com.zaldator.web.schevent.SchEventItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.naming.NamingException;

/**
 * The bean for the shared schedule center view.
 */
@ManagedBean(name = "sharedScheduleCenter")
@ViewScoped
public class SharedScheduleCenter extends UserScheduleCenter implements SharedScheduleHelper, ViewListener {

    private static final long serialVersionUID = -514734367977212355L;
    /**
     * Resource type tags. Every resource is tagged with one of these, and the list filters below
     * rely on them to tell user rows from module rows.
     */
    private static final String ResourceType_User = "user";
    private static final String ResourceType_Module = "moduleSource";
    /**
     * Shared resource list. Every shown update changes it in place with clear, add and addAll
     * rather than assigning a new list, so the list getResourceList hands out stays the same
     * object.
     */
    private List<EventResource> resources = new ArrayList<>();

    @Override
    public String getDefaultView() {
        // Uses the user's stored view preference when one exists, and otherwise falls back to the
        // month view.
        String view = CalendarUtil.queryUserViewPref(true);
        if (view != null) {
            return view;
        }
        return "month";
    }

    @Override
    public void actionPerformed(ViewActionEvent vae) {
        // Only two commands are handled, and any other command is ignored without reaching the
        // parent.
        String command = vae.getActionCommand();
        if ("langChanged".equals(command)) {
            // On a language change, the user rows are reloaded only when the "myFullCalendar"
            // component is found. The event search fields are rebuilt in either case.
            FullCalendar fc = (FullCalendar) WebUtil.findComponent("myFullCalendar");
            if (fc != null) {
                queryUserList(resources);
            }
            addStSearchFields("schEvent", "schEvent");
        } else if ("downloadFile".equals(command)) {
            // the user's schedule centre downloads the export, from its folder only
            super.actionPerformed(vae);
        }
    }

    @Override
    public boolean beforeCalendarActionPerformed(CalendarEvent event) {
        // Pure delegation to the parent.
        return super.beforeCalendarActionPerformed(event);
    }

    @Override
    public void calendarActionPerformed(CalendarEvent event) {
        super.calendarActionPerformed(event);

        // Once the calendar reports a successful init, it is moved to today's date.
        if (event.getAction().equals("initSuccess")) {
            CalendarUtil.naviToDay((FullCalendar) event.getComponent(), new Date());
        }
    }

    @Override
    @PostConstruct
    public void init() {
        // The parent init runs first, then the user filter fields are registered, and only then is
        // the first user list loaded.
        super.init();
        initUserFilterFields();
        queryUserList(resources);
    }

    @Override
    public void assignResource(SchEventItem item) {
        // Only events without a resource are matched. The loop does not break, so when several
        // resources match, the last one in the list wins.
        if (item.getEventRes() == null) { // attach a matching user or module resource to the event
            for (EventResource er : getResourceList()) {
                if (er.getResourceId() == item.getAttUid() && er.getResourceType() != null &&
                        er.getResourceType().equals(ResourceType_User)) {
                    item.setEventRes(er);
                }

                // Module resources match only module events, by comparing the resource id with the
                // event's group id.
                if (er.getResourceType().equals(ResourceType_Module)) {
                    SchEvent event = item.getSchEvent();
                    if(event instanceof ModuleEvent) {
                        ModuleEvent me = (ModuleEvent) event;
                        long gpId = er.getResourceId();
                        if (gpId == me.getGpId()) {
                            item.setEventRes(er);
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<EventResource> getResourceList() {
        // An empty search text makes the overload return the whole list.
        return getResourceList("");
    }

    @Override
    public List<EventResource> getResourceList(String searchText) {
        // In timeline mode a fresh list holding only module resources is returned. The search text
        // is ignored and the current user is not seeded.
        if (myFc != null && myFc.isTimeLine()) {
            List<EventResource> tempList = new ArrayList<>();
            resources.stream().filter(er -> er.getResourceType().equals(ResourceType_Module))
                    .forEach(er -> tempList.add(er));
            return tempList;
        }

        // When there are no resources, the logged-in user is added as the only resource. It goes
        // into the shared list, so it stays until the next reload.
        if (resources.size() == 0) { // user
            EventResource er = new EventResource();
            er.setResourceId(CawContext.getUser().getUid());
            er.getExtAttr().put("code", CawContext.getUser().getUsercode());
            er.setResourceDesc(CawContext.getUser().getUsername());
            er.setResourceType(ResourceType_User);
            er.setNameCardType("schEventUser");
            resources.add(er);
        }

        // With no search text, the live field itself is returned rather than a filtered copy.
        if (StringLib.isEmpty(searchText)) {
            return resources;
        }

        // Matching is a case-insensitive substring test, so "ann" matches a search text of
        // "Joanna". Resources with an empty search text never match.
        String searchTextLower = searchText.toLowerCase();
        List<EventResource> ress = new ArrayList<>();
        for (EventResource res : resources) { // filter resources by search text
            String sText = res.getSearchText();
            if (!StringLib.isEmpty(sText) && sText.toLowerCase().contains(searchTextLower)) {
                ress.add(res);
            }
        }
        return ress;
    }

    /**
     * Rebuilds the given list from the user lookup. It applies the saved user filter's conditions,
     * columns and sorts, caps the row count with the global attendee limit, and fills each
     * resource's extra attributes with display values for the filter's columns.
     */
    protected void queryUserList(List<EventResource> resources) {
        SchFilter schFilter = getFilterData(ResourceType_User);
        // A missing filter is replaced by an empty one, so the getCols and getSort calls below
        // always have an object.
        if (schFilter == null) {
            schFilter = new SchFilter();
        }

        List<FormatCond> conds = new ArrayList<>();
        if (schFilter != null && schFilter.getFilterGroupDto() != null) {
            conds = CalendarUtil.userFilter2Conds(schFilter.getFilterGroupDto());
        }

        String lookupType = "schEventUser";
        StSearchInfo info = CawGlobal.getSearchInfo(lookupType);

        StParameter stPara = StLookupLib.getParam(lookupType, 0L, null, conds, true, true);
        Format f = stPara.getFormat();
        if (f == null) {
            f = new Format();
        }
//        UI format will cover lookup format final
        if (schFilter.getCols() != null && schFilter.getCols().size() > 0) {
            // Columns and sorts from the filter replace the lookup's own columns and sorts, but
            // only when they are non-empty.
            f.setCols(schFilter.getCols());
        }

        if (schFilter.getSort() != null && schFilter.getSort().size() > 0) {
            f.setSorts(schFilter.getSort());
        }

        // A "desc" column is always appended to the search columns, so every result row carries
        // the name read below as a fallback.
        FormatCol descCol = new FormatCol();
        descCol.setColName("desc");
        f.getCols().add(descCol);

        stPara.setFormat(f);
        // The columns checked for field rights are the filter's columns when it has any, and
        // otherwise only the desc column.
        List<FormatCol> showSetting = new ArrayList<>();
        if (schFilter.getCols() != null && schFilter.getCols().size() > 0) {
            showSetting = schFilter.getCols();
        } else {
            showSetting.add(descCol);
        }
        Format tempFormat = new Format();
        tempFormat.setCols(showSetting);

        // The tables these columns refer to. When this set is empty, the field-right lookup and
        // the hidden flags are skipped.
        Set<String> tableSet = StLookupLib.getFormatTableSet(tempFormat, info);
        SearchResult result = StLookupLib.getStResult(stPara);

        SqlTable resultTbl = result.getResultTable();

        List<FormatCol> cols = schFilter.getCols();
        // The target list is emptied only after the search has returned, just before it is
        // refilled.
        resources.clear();

        SqlTable globalSetting = getGlobalOption();
        // The limit starts at 0. If the global setting row cannot be read, the loop breaks at the
        // first row and no user resources are added. With a limit of 3 and 5 result rows, rows 1
        // to 3 are kept.
        int schMaxAttendeeCount = 0;
        if (globalSetting != null && globalSetting.size() > 0) {
            schMaxAttendeeCount = globalSetting.getInteger(1, "schMaxAttendeeCount");
        }
        for (int i = 1; i <= resultTbl.size(); i++) {
            if (schMaxAttendeeCount < i)
                break;
            long id = resultTbl.getLong(i, "id");
            // The localized name is preferred, with the plain desc as fallback. Table rows are
            // indexed from 1.
            String userName = resultTbl.getString(i, "desc__lang");
            if (StringLib.isEmpty(userName)) {
                userName = resultTbl.getString(i, "desc");
            }
            EventResource er = new EventResource();
            er.setResourceId(id);
            er.setResourceType(ResourceType_User);
            er.setResourceDesc(userName);
            er.setNameCardType("schEventUser");
            er.setNameCardId(id);

            if (!tableSet.isEmpty()) {
                Map<String, Map<String, FieldRight>> frMap = null;
                // Any failure while fetching field rights is swallowed, which leaves frMap null
                // for the hidden check.
                try {
                    FormatLocal fejb = JNDILocator.getInstance().lookupEJB("FormatEJB",
                            FormatLocal.class);
                    frMap = fejb.getFieldRightMap(1, tableSet);
                } catch (Exception e) {

                }

                for (FormatCol col : tempFormat.getCols()) {
                    boolean hidden = StLookupLib.isfieldHidden(col.getColName(), info, frMap);
                    col.setHidden(hidden);
                }
            }

            if (cols != null) {
                for (FormatCol col : cols) {
                    String colName = col.getColName();
                    // Name columns are skipped because the name is already the resource
                    // description. Columns flagged hidden are skipped as well.
                    if ("desc".equals(colName) || "desc__lang".equals(colName) || col.isHidden()) {
                        continue;
                    }
                    String extAttrName = colName;
                    // The raw cell text is the default value, and the branches below replace it
                    // for reference, date and option columns.
                    String extAttrVal = ConvertLib.toString(resultTbl.getValue(i, extAttrName));
                    Class<?> fieldClazz = resultTbl.getField(extAttrName).getFieldClass();
                    // A Long-typed column is treated as a reference id and is turned into the
                    // referenced record's code.
                    if (ClassLib.isLongClass(fieldClazz)) { // look up field, query code
                        String searchName = "schEventUser";
                        String fieldName = extAttrName;
                        // For a dotted column name, the last part is the field and the part before
                        // it is the search name. For example, "dept.manager" gives search "dept"
                        // and field "manager", and "a.b.c" gives search "b" and field "c".
                        if (extAttrName.contains(".")) {
                            String[] strArray = extAttrName.split("\\.");
                            if (strArray != null) {
                                fieldName = strArray[strArray.length - 1];
                                if (!StringLib.isEmpty(fieldName)) {
                                    searchName = strArray[strArray.length - 2];
                                }
                            }
                        }

                        if (!StringLib.isEmpty(searchName)) {
                            StSearchInfo searchInfo = CawGlobal.getSearchInfo(searchName);
                            if (searchInfo != null) {
                                StInfo stInfo = CawGlobal.getStInfo(searchInfo.getSrcSt());
                                long extAttrId = resultTbl.getLong(i, extAttrName);
                                // The module starts as the search's access module. It is replaced
                                // by the access module of the column's default pattern search when
                                // that exists.
                                String moduleName = searchInfo.getAccessModule();
                                if (stInfo != null && !StringLib.isEmpty(stInfo.getTable())) {
                                    DdTable ddTable = CawGlobal.getDDTable(stInfo.getTable());
                                    String pattern = "";
                                    if (ddTable != null && ddTable.getColumn() != null) {
                                        DdColumn column = ddTable.getColumn().get(fieldName);
                                        if (column != null) {
                                            pattern = column.getDefPattern();
                                        }
                                    }

                                    if (!StringLib.isEmpty(pattern)) {
                                        searchInfo = CawGlobal.getSearchInfo(pattern);
                                        if (searchInfo != null) {
                                            moduleName = searchInfo.getAccessModule();
                                        }
                                    }

                                }
                                // The module name is passed both as the module type and as the
                                // menu code, so the search type comes from that navigation menu.
                                extAttrVal = getCodeById(0L, moduleName, moduleName, extAttrId);
                            }
                        }
                    } else {
                        // For other columns, the same name split is done, and the column's default
                        // pattern decides the formatting.
                        String searchName = "schEventUser";
                        String fieldName = extAttrName;
                        if (extAttrName.contains(".")) {
                            String[] strArray = extAttrName.split("\\.");
                            if (strArray != null) {
                                fieldName = strArray[strArray.length - 1];
                                if (!StringLib.isEmpty(fieldName)) {
                                    searchName = strArray[strArray.length - 2];
                                }
                            }
                        }
                        if (CawGlobal.getSearchInfo(searchName) != null) {
                            StInfo si = CawGlobal.getStInfo(CawGlobal.getSearchInfo(searchName).getSrcSt());
                            if (si != null && CawGlobal.getDDTable(si.getTable()) != null) {
                                DdTable dTable = CawGlobal.getDDTable(si.getTable());
                                DdColumn dCol = dTable.getColumn().get(fieldName);
                                if (dCol != null && CawGlobal.getPattern(dCol.getDefPattern()) != null) {
                                    CawPattern p = CawGlobal.getPattern(dCol.getDefPattern());
                                    Object val = resultTbl.getValue(i, extAttrName);
                                    // Date-pattern values are formatted as date strings, and only
                                    // when the cell really holds a Date.
                                    if (p instanceof DatePattern) {
                                        if (val instanceof Date) {
                                            extAttrVal = DateLib.dateToString((Date) val);
                                        }
                                    } else if (p instanceof OptionsPattern) {
                                        OptionsPattern op = (OptionsPattern) p;
                                        for (OptionItem item : op.getItems()) {
                                            // The first option whose value equals the cell
                                            // supplies its localized label. If no option matches,
                                            // the raw text is kept.
                                            if (item.getValue().equals(val)) {
                                                extAttrVal = CawGlobal.getMess(item.getLabel());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Each shown column's value is stored under its full column name in the
                    // resource's extra attributes.
                    er.getExtAttr().put(extAttrName, extAttrVal);
                }
            }
            resources.add(er);
        }
    }

    /**
     * Looks up a single record by id and returns its "code". It searches rows 1 to 2 with no count
     * and with the access, expiry and lock checks turned off, and returns "" when nothing is
     * found.
     */
    private String getCodeById(long beId, String moduleType, String menuCode, long id) {
        String code = "";
        String stType = null;
        MenuItemConfig menu = null;

        SearchLocal search = null;
        try {
            // A failed EJB lookup is only printed.
            search = JNDILocator.getInstance().lookupEJB("SearchEJB", SearchLocal.class);
        } catch (NamingException e) {
            e.printStackTrace();
        }

        if (!StringLib.isEmpty(menuCode)) {
            // With a menu code, the search type is the menu's lookup type, or the menu's module
            // when the lookup type is empty. Without a menu code, the module type is used
            // directly.
            menu = CawGlobal.getNavMenu(menuCode);
            stType = menu.getLookupType();
            if (StringLib.isEmpty(stType)) {
                stType = menu.getModule();
            }
        } else {
            stType = moduleType;
        }

        StParameter stParam = new StParameter();
        stParam.setStSearch(stType);
        stParam.setStartRow(1);
        stParam.setEndRow(2);
        stParam.setNeedCount(false);
        stParam.setCheckExpired(false);
        stParam.setCheckLocked(false);
        stParam.setBeId(beId);
        stParam.setSrcModule(moduleType);
        stParam.setCheckAccess(false);
        stParam.setModuleSearch(true);
        FormatCond cond = new FormatCond();
        cond.setLeftField("id");
        cond.setRightField(id + "");
        // The only extra condition is id equal to the given id, with the id passed as text.
        stParam.getAppendConds().add(cond);

        SearchResult sr = search.searchData(stParam);
        if (sr != null) {
            if (sr.getTotalRows() > 0) {
                SqlTable table = sr.getResultTable();
                if (table != null && table.size() > 0) {
                    code = table.getString(1, "code");
                }
            }
        }
        return code;
    }

    public void initUserFilterFields() {
        // Stores the user search fields under the "user" key, where getFilterData and
        // setFilterData read them by type.
        FilterFieldData filter = CalendarUtil.getSchUserSearchFields();
        getSchFilterFieldMap().put(ResourceType_User, filter);
    }

    @Override
    protected List<Long> getUIds() {
        // Collects the ids of user resources only. Because getResourceList seeds the current user
        // when the list is empty, at least that id is returned outside timeline mode. In timeline
        // mode only module rows come back, so the result is empty.
        List<Long> uIds = new ArrayList<>();
        for (EventResource er : getResourceList()) {
            if (er.getResourceType().equals(ResourceType_User)) {
                uIds.add(er.getResourceId());
            }
        }
        return uIds;
    }

    @Override
    public void setFilterData(String type, SchFilter filterData) {
        super.setFilterData(type, filterData);

        // The literal "user" equals the user resource type, so a new user filter is stored by the
        // parent first and then triggers a reload.
        if (type.equals("user")) {
            queryUserList(resources);
        }
    }

    @Override
    public List<EventResourceField> getResourceFieldList() {
        // The attendee name column always comes first. The filter's non-name columns follow with
        // localized headers and widths, and a filter without columns yields only the name column.
        List<EventResourceField> lt = new ArrayList<>();
        EventResourceField erf = new EventResourceField("desc", CawGlobal.getMess("schEvent.attandee"));
        lt.add(erf);
        SchFilter schFilter = getFilterData(ResourceType_User);
        if (schFilter == null) {
            schFilter = new SchFilter();
        }
        List<FormatCol> cols = schFilter.getCols();
        if (cols != null) {
            for (FormatCol col : cols) {
                if (!col.getColName().equals("desc") && !col.getColName().equals("desc__lang")) {
                    EventResourceField col_erf = new EventResourceField(col.getColName(), CawGlobal.getMess(col.getColMess()));
                    col_erf.setWidth(col.getWidth());
                    lt.add(col_erf);
                }
            }
        } else {
            return lt;
        }
        return lt;
    }

    @Override
    public List<SchUDFHeaderRowSet> getSchUDFHeader(Date start, Date end) {
        // No UDF header rows are produced.
        List<SchUDFHeaderRowSet> rowSet = new ArrayList<>();
        return rowSet;
    }

    @Override
    public List<EventResourceSupField> getResourceSupFieldList() {
        // No supplementary resource fields are produced.
        List<EventResourceSupField> lt = new ArrayList<>();
        return lt;
    }

    @Override
    public void restoreUserViewConfig() {
        // The stored event filter and user filter are applied through setFilterData, so a restored
        // user filter also reloads the user rows. The JSON restore is called even when no config
        // was found.
        SchViewConfig svc = CalendarUtil.getUserViewConfig(CawContext.getUser().getUid(), "sharedSchedule");
        if (svc != null) {
            SchFilter eventFilter = svc.getEventFilter();
            if (eventFilter != null) {
                setFilterData("schEvent", eventFilter);
            }

            SchFilter userFilter = svc.getUserFilter();
            if (userFilter != null) {
                setFilterData(ResourceType_User, userFilter);
            }
        }

        restoreUserViewConfigJSON(svc);
    }

    @Override
    public void afterQueryModuleSource(List<SchModuleEventDto> dtos) {
        // Keeps every non-module resource and appends one module resource per group dto, so user
        // rows stay ahead of module rows. The shared list is then refilled in place.
        List<EventResource> tempList = new ArrayList<>();
        resources.stream().filter(er -> !er.getResourceType().equals(ResourceType_Module))
                .forEach(er-> tempList.add(er));
        for(SchModuleEventDto dto: dtos) {
            EventResource er = new EventResource();
            er.setResourceId(dto.getGroupId());
            er.getExtAttr().put("code", dto.getGroupCode());
            er.setResourceDesc(dto.getGroupDesc());
            er.setResourceType(ResourceType_Module);
            er.setNameCardType(dto.getGroupLookup());
            er.setNameCardId(dto.getGroupId());
            tempList.add(er);
        }
        resources.clear();
        resources.addAll(tempList);
    }

    private SqlTable getGlobalOption() {
        // Reads the global setting row whose id matches the current global option, including the
        // "schMaxAttendeeCount" field. Returns null when the EJB lookup fails or the search
        // returns nothing.
        GlobalSetting gs = CawGlobal.getGlobalOption();
        long gsId = gs.getId();
        SqlTable table = null;
        SearchLocal search = null;
        try {
            search = JNDILocator.getInstance().lookupEJB("SearchEJB", SearchLocal.class);
        } catch (NamingException e) {
            e.printStackTrace();
        }

        if (search != null) {
            StParameter stParam = new StParameter();
            stParam.setStSearch("globalSetting");
            stParam.addExtraField("schMaxAttendeeCount");
            FormatCond fcond = new FormatCond();
            fcond.setLeftField("id");
            fcond.setOperator("=");
            fcond.setRightField(gsId + "");
            stParam.getAppendConds().add(fcond);

            SearchResult stResult = search.searchData(stParam);
            if (stResult != null) {
                table = stResult.getResultTable();
            }
        }
        return table;
    }

    @Override
    public void langChange() {
        // After the parent's language change, the user filter fields are rebuilt so their labels
        // follow the new language.
        super.langChange();
        initUserFilterFields();
    }
}
