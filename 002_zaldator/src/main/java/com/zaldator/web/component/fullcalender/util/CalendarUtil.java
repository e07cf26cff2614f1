package com.zaldator.web.component.fullcalender.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.CawContext;
import com.zaldator.bean.view.dto.SchModuleSourceConfiguration;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.FilterGroupDto;
import com.zaldator.core.share.dto.SchFilter;
import com.zaldator.core.share.dto.SchModuleEventDto;
import com.zaldator.core.share.dto.SchViewConfig;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.DateLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.meta.search.FormatCond;
import com.zaldator.core.share.meta.search.SearchField;
import com.zaldator.core.share.meta.search.SearchFormatSrc;
import com.zaldator.core.share.meta.search.StLookupLib;
import com.zaldator.core.share.schevent.EventResource;
import com.zaldator.core.share.schevent.ModuleEvent;
import com.zaldator.core.share.schevent.SchEvent;
import com.zaldator.core.share.schevent.SchUDFHeaderRow;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.core.share.util.SchEventUtil;
import com.zaldator.ui.application.FacesAssistant;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.WebMessage;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.fullcalender.FullCalendar;
import com.zaldator.web.component.fullcalender.UserScheduleHelper;
import com.zaldator.web.component.schEventView.handler.SchEventHandler;
import com.zaldator.web.component.schEventView.handler.SchEventRecordHandler;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.config.FilterField;
import com.zaldator.web.config.FilterFieldData;
import com.zaldator.web.rfws.RestfulWs;
import com.zaldator.web.rfws.WsFactory;
import com.zaldator.web.rfws.WsType;
import com.zaldator.web.schevent.SchEventItem;
import com.zaldator.web.util.MessageUtil;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Helpers of the calendar component: request dates, events, resources, filters and the user's
 * saved views. Events are schEvent records with their attendees in schEventAtt; they are read by
 * search and written by the sch/* web services.
 */
public class CalendarUtil {
    /**
     * The alternatives are tried in order, so ${[name]} and [name] win over a bare word, and ==
     * and != over single characters. Any other character, such as - or * or a lone =, matches
     * nothing and is silently left out. E.g. [a_b] + " " + [a_c] gives five tokens.
     */
    private static final Pattern TOKEN = Pattern.compile("\\$\\{\\[\\w+\\]\\}|\\[\\w+\\]|\"[^\"]*\"|'[^']*'|\\d+(?:\\.\\d+)?|\\w+|==|!=|[?:+()]");

    /**
     * A date the calendar's script sends: an ISO date ("2026-12-01"), a day in any zone, so its
     * start in the server's; or a date-time ("2026-12-01T09:30", seconds optional) read in the
     * client's time zone (a zone id such as "Asia/Hong_Kong" or "UTC"; none or "local" is the
     * server's) unless the text carries its own offset ("Z", "+08:00"). Start and end are read
     * alike. Blank or unreadable text, or an unknown zone, gives null.
     */
    public static Date parseFCRequestDate(String fcDate, String timeZone, boolean isStart) {
        if (StringLib.isEmpty(fcDate)) {
            return null;
        }
        // A space between date and time counts as T, so "2026-12-01 09:30" reads like
        // "2026-12-01T09:30".
        String text = fcDate.trim().replace(' ', 'T');
        try {
            // Resolved first, so an unknown zone id throws a DateTimeException and gives null even
            // for a plain date.
            ZoneId zone = StringLib.isEmpty(timeZone) || "local".equals(timeZone) ? ZoneId.systemDefault() : ZoneId.of(timeZone);
            // Length alone picks the date-only form; the client zone plays no part in it.
            if (text.length() == 10) {
                return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
            }
            // A trailing offset wins over the client zone: "2026-12-01T09:30+08:00" is 01:30 UTC
            // whatever timeZone says.
            if (text.matches(".*T.*(Z|[+-]\\d\\d:?\\d\\d)$")) {
                return Date.from(OffsetDateTime.parse(text).toInstant());
            }
            // A local time in a daylight-saving gap is moved forward by the gap's length, as
            // atZone does.
            return Date.from(LocalDateTime.parse(text).atZone(zone).toInstant());
        } catch (DateTimeException e) {
            return null;
        }
    }

    /** Creates an event over the range with that user as attendee. */
    public static void createSchEvents(FullCalendar fc, Date start, Date end, String timeZone, String userId) {
        // Refreshes only when the save worked; saveEvent has already warned otherwise.
        if (saveEvent(0, start, end, userId)) {
            script(fc, "'refetchEvents'");
        }
    }

    /**
     * Creates an event for each range of a JSON list [{"start":..,"end":..,"erId":..}]; erId is
     * the attendee's user id, the current user when none.
     */
    public static void createSchEvents(FullCalendar fc, String dateRanges, String timeZone) {
        // A blank text gives no ranges; text that isn't a JSON array lets fastjson's exception
        // through.
        JSONArray ranges = StringLib.isEmpty(dateRanges) ? null : JSON.parseArray(dateRanges);
        boolean created = false;
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            JSONObject range = ranges.getJSONObject(i);
            // Only a missing key falls back to the current user; an empty erId is passed on as
            // given, and saveEvent's id check decides that range.
            String userId = range.containsKey("erId") ? range.getString("erId") : CawContext.getUser().getUid() + "";
            // |= keeps trying the other ranges after one fails; a single success is enough to
            // refetch.
            created |= saveEvent(0, parseFCRequestDate(range.getString("start"), timeZone, true),
                    parseFCRequestDate(range.getString("end"), timeZone, false), userId);
        }
        if (created) {
            script(fc, "'refetchEvents'");
        } else if (ranges == null || ranges.isEmpty()) {
            warnEmpty();
        }
    }

    /** Moves or resizes the event now; without immediate the event's handler opens it. */
    public static void editSchEvents(FullCalendar fc, long eventId, boolean immediate, Date start, Date end, String timeZone) {
        // Without immediate nothing is saved, and start and end go unused.
        if (!immediate) {
            SqlEntity entity = getSchEventSQLById(eventId);
            if (entity != null) {
                getSchEventHandler(entity).eventOnClickAction(entity, fc);
            }
        } else if (saveEvent(eventId, start, end, null)) {
            script(fc, "'refetchEvents'");
        }
    }

    /**
     * Stores an event: a new one (id 0) with the request's "title" (or "New event") and "color"
     * and the attendees, or the new range of a stored one. A failure is shown as a warning.
     */
    private static boolean saveEvent(long id, Date start, Date end, String userIds) {
        // A new event needs userIds to convert to a positive number; updates of a stored event (id
        // above 0) skip that check.
        if (start == null || end == null || (id == 0 && ConvertLib.toLong(userIds) <= 0)) {
            warnEmpty();
            return false;
        }
        RestfulWs ws = WsFactory.createWS("sch/saveEvent", WsType.post).addQueryParam("id", id + "")
                .addQueryParam("start", ConvertLib.toString(start)).addQueryParam("end", ConvertLib.toString(end));
        if (id == 0) {
            // title and color come from the current request, not the arguments, so this must run
            // inside the calendar's request.
            Map<String, String> params = FacesUtil.getRequestParamMap();
            ws.addQueryParam("uids", userIds).addQueryParam("color", ConvertLib.toString(params.get("color")))
                    .addQueryParam("desc", params.containsKey("title") ? params.get("title") : CawGlobal.getMess("schEvent.newEvent"));
        }
        if (!WsFactory.isResponseOK(ws.sendRequest())) {
            // A failed call shows the same empty-data warning as bad input.
            warnEmpty();
            return false;
        }
        return true;
    }

    /** The schEvent record with its attendees; null, with the warning, when there is none. */
    public static SqlEntity getSchEventSQLById(long eventId) {
        SqlTable main = search("schEvent", cond("id", "=", eventId));
        if (main.size() == 0) {
            warnEmpty();
            return null;
        }
        SqlEntity entity = new SqlEntity("schEvent", "schEvent", main);
        // The attendees go under the key "schEventAtt" of the entity's sub-data.
        entity.getSubDatas().put("schEventAtt", search("schEventAtt", cond("hId", "=", eventId)));
        return entity;
    }

    public static SchEventHandler getSchEventHandler(SqlEntity schEvent) {
        // Every non-null event gets a new SchEventRecordHandler.
        return schEvent == null ? null : new SchEventRecordHandler();
    }

    /** The resources as the calendar reads them; a resource id is "<type>_<id>". */
    public static JSONArray eventResList2Json(List<EventResource> resources) {
        JSONArray json = new JSONArray();
        // A null list gives an empty array.
        for (EventResource er : resources == null ? new ArrayList<EventResource>() : resources) {
            // The true flag keeps fastjson's key order, so attributes come out as they were put.
            JSONObject res = new JSONObject(true);
            // Must match resourceId in convertEventListToJson so events land on their rows; type
            // "user" and id 12 give "user_12".
            res.put("id", er.getResourceType() + "_" + er.getResourceId());
            res.put("title", er.getResourceDesc());
            res.put("nameCardType", er.getNameCardType());
            res.put("nameCardId", er.getNameCardId());
            // Put last, so an attribute named id, title, nameCardType or nameCardId replaces the
            // fixed value.
            res.putAll(er.getExtAttr());
            json.add(res);
        }
        return json;
    }

    /** The rows' cells, padded with empty rows to maxRow rows. */
    public static JSONArray schUDFHeaderRow2Json(List<SchUDFHeaderRow> rows, int maxRow) {
        JSONArray json = new JSONArray();
        // Always exactly maxRow entries: missing or null rows become empty arrays and extra rows
        // are cut, e.g. 2 rows with maxRow 3 give [[..],[..],[]]. A maxRow of 0 or less gives an
        // empty array.
        for (int i = 0; i < maxRow; i++) {
            // The cells are copied, so the JSON doesn't follow later changes to the row.
            json.add(rows != null && i < rows.size() && rows.get(i) != null ? new JSONArray(new ArrayList<Object>(rows.get(i).getCells())) : new JSONArray());
        }
        return json;
    }

    /** The events as the calendar reads them, with ISO dates in the server's zone. */
    public static JSONArray convertEventListToJson(List<SchEventItem> items) {
        JSONArray json = new JSONArray();
        // items must not be null; unlike the other converters here, this one has no null check.
        for (SchEventItem item : items) {
            SchEvent e = item.getSchEvent();
            JSONObject event = new JSONObject(true);
            event.put("id", e.getId());
            event.put("title", e.getDesc());
            // Dates carry the server's offset, e.g. "2026-12-01T09:30:00+08:00", so the client can
            // place them in its own zone.
            event.put("start", isoDate(e.getStartDate()));
            event.put("end", isoDate(e.getEndDate()));
            if (!StringLib.isEmpty(e.getColor())) {
                event.put("color", e.getColor());
            }
            // The script tells module records from schEvent records by this field, since their ids
            // come from different tables.
            event.put("eventType", e instanceof ModuleEvent ? "moduleSource" : "schEvent");
            // attUid only for a real attendee; 0 or less is left out.
            if (item.getAttUid() > 0) {
                event.put("attUid", item.getAttUid());
            }
            if (item.getEventRes() != null) {
                event.put("resourceId", item.getEventRes().getResourceType() + "_" + item.getEventRes().getResourceId());
            }
            json.add(event);
        }
        return json;
    }

    /**
     * Opens the filter editor with the fields of that filter type and the current filter. It
     * returns {"code","desc","conds":[{leftField,operator,rightField}..],"cols":[{colName,colMess,
     * width}..],"sort":[..]}, which becomes the filter and the user's saved filter of that type.
     */
    public static void editSCHFilter(FullCalendar fc, String type) {
        // The calendar's value must be a UserScheduleHelper; any other value fails the cast.
        UserScheduleHelper ush = (UserScheduleHelper) fc.getValue();
        FilterFieldData fields = ush.getFilterSearchFields(type);
        // No filter fields for the type: warn and open no dialog.
        if (fields == null) {
            warnEmpty();
            return;
        }
        CawDialog dialog = CawDialog.createDialog("/view/dialog/schFilterEditor.faces", type);
        // Only the field keys are passed, comma-joined, e.g. "a,b,c".
        dialog.addParam("fields", fields.getFields().stream().map(FilterField::getKey).collect(Collectors.joining(",")));
        dialog.addParam("filter", JSON.toJSONString(ush.getFilterData(type)));
        dialog.setCallback(d -> {
            // Cancelling, or a null result, leaves both the filter and the saved preference
            // unchanged.
            if (d.getCloseStatus() == DialogObject.DialogStatus.OK && d.getReturn().getResult() != null) {
                JSONObject result = JSON.parseObject(d.getReturn().getResult().toString());
                SchFilter filter = result.toJavaObject(SchFilter.class);
                // The editor sends conds flat, and they are wrapped in a group here; without conds
                // the group stays as mapped from the result.
                if (result.containsKey("conds")) {
                    filter.setFilterGroupDto(new FilterGroupDto());
                    filter.getFilterGroupDto().setConds(result.getJSONArray("conds").toJavaList(FormatCond.class));
                }
                // The bean takes the filter before the save call, so the next fetch uses it
                // whatever the save answers.
                ush.setFilterData(type, filter);
                // A null group or null lists are sent as empty strings, not as "null".
                WsFactory.createWS("sch/saveFilterPref", WsType.post).addQueryParam("uid", CawContext.getUser().getUid() + "")
                        .addQueryParam("filterType", type).addQueryParam("fcode", ConvertLib.toString(filter.getCode()))
                        .addQueryParam("fdesc", ConvertLib.toString(filter.getDesc())).addQueryParam("fId", filter.getId() + "")
                        .addQueryParam("condition", filter.getFilterGroupDto() == null ? "" : JSON.toJSONString(filter.getFilterGroupDto()))
                        .addQueryParam("cols", filter.getCols() == null ? "" : JSON.toJSONString(filter.getCols()))
                        .addQueryParam("sorts", filter.getSort() == null ? "" : JSON.toJSONString(filter.getSort())).sendRequest();
                script(fc, "'refetchEvents'");
            }
        });
        WebUtil.showDialog(dialog);
    }

    public static void saveUserViewConfig(SchViewConfig config, long uid, String key) {
        // The whole configuration is stored as one JSON text under key.
        savePref(uid, key, JSON.toJSONString(config));
    }

    /** The view configuration the user saved under that key; null when none. */
    public static SchViewConfig getUserViewConfig(long uid, String key) {
        String config = pref(uid, key);
        // Empty means nothing was saved under the key, which gives null rather than a default
        // configuration.
        return StringLib.isEmpty(config) ? null : JSON.parseObject(config, SchViewConfig.class);
    }

    /** The view the current user last used on that calendar; null when none. */
    public static String queryUserViewPref(boolean isShared) {
        String view = pref(CawContext.getUser().getUid(), viewHabitKey(isShared));
        // An empty stored value becomes null, so callers test one case.
        return StringLib.isEmpty(view) ? null : view;
    }

    public static void saveUserSchViewHabit(String view, boolean isShared) {
        // A blank view is never stored, so the last real view stays saved.
        if (!StringLib.isEmpty(view)) {
            savePref(CawContext.getUser().getUid(), viewHabitKey(isShared), view);
        }
    }

    private static String viewHabitKey(boolean isShared) {
        // The two calendars keep separate keys, so one calendar's view doesn't change the other's.
        return isShared ? "sharedSchedule.view" : "fullCalender.view";
    }

    private static String pref(long uid, String key) {
        // The first matching row's value; uid with prefKey is expected to name one row.
        return search("schViewPref", cond("uid", "=", uid), cond("prefKey", "=", key)).getString(1, "value");
    }

    private static void savePref(long uid, String key, String value) {
        WsFactory.createWS("sch/saveViewPref", WsType.post).addQueryParam("uid", uid + "").addQueryParam("prefKey", key)
                .addQueryParam("value", value).sendRequest();
    }

    /**
     * The events of those attendees that overlap the range, one item per attendee, leaving out
     * the excluded events; conds are conditions on the attendee rows.
     */
    public static List<SchEventItem> getSchEventList(String from, String to, List<Long> uIds, List<Long> excludeEventIds, List<FormatCond> conds, String lang) {
        List<FormatCond> range = new ArrayList<>();
        // Read in the server's zone, as no client zone is given here.
        Date fromDate = parseFCRequestDate(from, null, true);
        Date toDate = parseFCRequestDate(to, null, false);
        if (fromDate != null) {
            // Overlap, not containment: an event from 28 Nov to 2 Dec is kept for the range 1 to
            // 31 Dec. A missing bound leaves that side open.
            range.add(cond("endTime", ">=", ConvertLib.toString(fromDate)));
        }
        if (toDate != null) {
            range.add(cond("startTime", "<=", ConvertLib.toString(toDate)));
        }
        // Keyed by id so the attendee rows below can find their event; one SchEvent is shared by
        // all of its attendees' items.
        Map<Long, SchEvent> events = new HashMap<>();
        SqlTable found = search("schEvent", range.toArray(new FormatCond[0]));
        for (int i : found) {
            SchEvent event = new SchEvent();
            event.setId(found.getLong(i, "id"));
            event.setDesc(found.getString(i, "desc"));
            event.setStartDate((Date) found.getValue(i, "startTime"));
            event.setEndDate((Date) found.getValue(i, "endTime"));
            event.setColor(found.getString(i, "color"));
            events.put(event.getId(), event);
        }
        List<SchEventItem> items = new ArrayList<>();
        // Attendee rows are searched on conds only; the range, uIds and excluded ids are applied
        // in memory below.
        SqlTable atts = search("schEventAtt", conds == null ? new FormatCond[0] : conds.toArray(new FormatCond[0]));
        for (int i : atts) {
            SchEvent event = events.get(atts.getLong(i, "hId"));
            // Rows of events outside the range have no entry in events and drop out here. uIds and
            // excludeEventIds must not be null.
            if (event != null && uIds.contains(atts.getLong(i, "uid")) && !excludeEventIds.contains(event.getId())) {
                SchEventItem item = new SchEventItem();
                item.setSchEvent(event);
                item.setAttUid(atts.getLong(i, "uid"));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The records of the chosen module sources that overlap the range, as events whose start,
     * end, description and colour are the source's map formulas evaluated on each record. They
     * are grouped by the module group that maps the source: its groupBy field of the record names
     * the group member (a record of the group's module) whose group field has that value. A
     * source no group maps is a group of its own, its id negated to stay apart from members' ids.
     */
    public static List<SchModuleEventDto> getModuleSourceEventList(String from, String to, Collection<SchModuleSourceConfiguration> configurations) {
        Date fromDate = parseFCRequestDate(from, null, true);
        Date toDate = parseFCRequestDate(to, null, false);
        // Insertion order keeps the groups in the order their first event was found.
        Map<String, SchModuleEventDto> groups = new LinkedHashMap<>();
        for (SchModuleSourceConfiguration config : configurations) {
            SqlTable source = SchEventUtil.getModuleEventMapSetting(config.getSourceId());
            // A source id with no record is skipped.
            if (source == null) {
                continue;
            }
            SqlTable map = search("schModuleGroupMap", cond("mapId", "=", config.getSourceId()));
            // Only the first map row counts, so a source that several groups map joins the first
            // one's group.
            SqlTable group = map.size() == 0 ? null : search("schModuleGroup", cond("id", "=", map.getLong(1, "hId")));
            // members are the records of the group's module, asked for with no table.
            SqlTable members = group == null ? null : moduleRecords(group.getString(1, "module"), "");
            SqlTable records = moduleRecords(source.getString(1, "module"), source.getString(1, "table"));
            for (int i : records) {
                // Field names are the "<table>_<column>" columns of moduleRecords, which the
                // formulas name.
                Map<String, Object> record = new HashMap<>();
                for (String field : records.getFieldsName()) {
                    record.put(field, records.getValue(i, field));
                }
                Date start = ConvertLib.toDate(eval(source.getString(1, "startMap"), record));
                Date end = ConvertLib.toDate(eval(source.getString(1, "endMap"), record));
                // A record with no start or end, or lying wholly outside the range, gives no
                // event; a missing range bound leaves that side open.
                if (start == null || end == null || (toDate != null && start.after(toDate)) || (fromDate != null && end.before(fromDate))) {
                    continue;
                }
                SchModuleEventDto dto = null;
                if (members == null) {
                    // The negated id keeps a lone source apart: source 5 becomes -5, distinct from
                    // a member with id 5.
                    dto = group(groups, "schModuleSource", -config.getSourceId(), source.getString(1, "code"), source.getString(1, "desc"));
                } else {
                    String key = ConvertLib.toString(record.get(map.getString(1, "groupBy")));
                    // Each matching member gets its group created, but the event joins only the
                    // last match, as dto is overwritten. An empty key matches no member.
                    for (int m : members) {
                        if (!key.isEmpty() && key.equals(members.getString(m, group.getString(1, "group")))) {
                            dto = group(groups, group.getString(1, "module"), members.getLong(m, "id"), key, members.getString(m, group.getString(1, "desc")));
                        }
                    }
                }
                // No member matched: the record gives no event.
                if (dto != null) {
                    ModuleEvent event = new ModuleEvent();
                    // The module record's own id, so ids from different sources may repeat.
                    event.setId(records.getLong(i, "id"));
                    event.setDesc(ConvertLib.toString(eval(source.getString(1, "descMap"), record)));
                    event.setStartDate(start);
                    event.setEndDate(end);
                    event.setColor(ConvertLib.toString(eval(source.getString(1, "colorMap"), record)));
                    // gpId ties the event back to its timeline resource.
                    event.setGpId(dto.getGroupId());
                    dto.getEvents().add(event);
                }
            }
        }
        return new ArrayList<>(groups.values());
    }

    private static SchModuleEventDto group(Map<String, SchModuleEventDto> groups, String lookup, long id, String code, String desc) {
        // The key is lookup plus id, e.g. "schModuleSource_-5"; code and desc are taken from the
        // first call for that key only.
        return groups.computeIfAbsent(lookup + "_" + id, k -> {
            SchModuleEventDto dto = new SchModuleEventDto();
            dto.setGroupId(id);
            dto.setGroupCode(code);
            dto.setGroupDesc(desc);
            dto.setGroupLookup(lookup);
            dto.setEvents(new ArrayList<ModuleEvent>());
            return dto;
        });
    }

    /** A module's records, a column "<table>_<column>" each, a row per row of the table when given. */
    private static SqlTable moduleRecords(String module, String table) {
        return WsFactory.resolveResponseAsSqlTable(WsFactory.createWS("sch/moduleRecords", WsType.get)
                .addQueryParam("module", module).addQueryParam("table", table).sendRequest());
    }

    /**
     * A map formula's value for a record: fields are named "<table>_<column>", bare or as
     * [name] or ${[name]}; "text" or 'text' and numbers are literals; + joins (adds numbers),
     * == and != compare, c ? a : b chooses, brackets group.
     */
    private static Object eval(String formula, Map<String, Object> record) {
        if (StringLib.isEmpty(formula)) {
            return null;
        }
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(formula);
        while (m.find()) {
            tokens.add(m.group());
        }
        // Tokens after a complete expression are ignored: "[a] [b]" gives the value of [a].
        return new Formula(tokens, record).expr();
    }

    /**
     * Recursive descent; precedence from low to high is ?:, then == and !=, then +, then atoms.
     */
    private static class Formula {
        private final List<String> tokens;
        private final Map<String, Object> record;
        private int pos;

        Formula(List<String> tokens, Map<String, Object> record) {
            this.tokens = tokens;
            this.record = record;
        }

        Object expr() {
            // The branches recurse into expr, so a ? b : c ? d : e reads as a ? b : (c ? d : e).
            Object value = compare();
            if (next("?")) {
                Object a = expr();
                next(":");
                Object b = expr();
                // Both branches are always evaluated; only the chosen value is returned.
                return ConvertLib.toBoolean(value) ? a : b;
            }
            return value;
        }

        Object compare() {
            Object value = sum();
            if (next("==")) {
                // Compared as text through ConvertLib.toString, never numerically. Only one
                // comparison is read, so in a == b == c the part after a == b is ignored.
                return ConvertLib.toString(value).equals(ConvertLib.toString(sum()));
            }
            return next("!=") ? !ConvertLib.toString(value).equals(ConvertLib.toString(sum())) : value;
        }

        Object sum() {
            Object value = atom();
            while (next("+")) {
                Object b = atom();
                // Numbers add as doubles and anything else joins as text, left to right: in 1 + 2
                // + "x", 1 and 2 are added before "x" is joined.
                value = value instanceof Number && b instanceof Number ? (Object) (((Number) value).doubleValue() + ((Number) b).doubleValue())
                        : ConvertLib.toString(value) + ConvertLib.toString(b);
            }
            return value;
        }

        Object atom() {
            // Running out of tokens gives an empty token instead of an exception.
            String token = pos < tokens.size() ? tokens.get(pos++) : "";
            if (token.equals("(")) {
                Object value = expr();
                next(")");
                return value;
            }
            if (token.startsWith("\"") || token.startsWith("'")) {
                // Only the quotes are cut off; there are no escapes, as TOKEN ends a literal at
                // the next quote of its kind.
                return token.substring(1, token.length() - 1);
            }
            // A leading digit makes a Double; anything else is a field name with $, {, }, [ and ]
            // removed, so [a_b], ${[a_b]} and a_b read the same field. A field the record lacks
            // gives null.
            return token.matches("\\d.*") ? (Object) Double.valueOf(token) : record.get(token.replaceAll("[${}\\[\\]]", ""));
        }

        boolean next(String token) {
            // Consumes the token only when it matches, so callers can test for optional operators.
            if (pos < tokens.size() && tokens.get(pos).equals(token)) {
                pos++;
                return true;
            }
            return false;
        }
    }

    /** The current user's saved filters: filterType, fcode, fdesc, fId, condition, cols, sorts. */
    public static SqlTable queryUserFilterPref() {
        return search("schFilterPref", cond("uid", "=", CawContext.getUser().getUid()));
    }

    public static void naviToDay(FullCalendar fc, Date date) {
        script(fc, "'gotoDate', '" + DateLib.dateToString(date) + "'");
    }

    /** The conditions of a user filter, on the columns of the users' look-up. */
    public static List<FormatCond> userFilter2Conds(FilterGroupDto filter) {
        List<FormatCond> conds = StLookupLib.filter2Cond(filter);
        // Never null: no conditions give an empty list.
        return conds == null ? new ArrayList<FormatCond>() : conds;
    }

    /** The fields a user filter offers: the condition fields of the schEventUser look-up. */
    public static FilterFieldData getSchUserSearchFields() {
        FilterFieldData data = new FilterFieldData();
        SearchFormatSrc src = StLookupLib.getFormatSrc("schEventUser");
        // A missing look-up gives no fields; folders become groups, the other fields become plain
        // fields with their pattern.
        for (SearchField f : src == null ? new ArrayList<SearchField>() : src.getCondFields()) {
            data.addField(f.isFolder() ? FilterField.createGroup(f.getKey(), f.getParentKey(), f.getMess())
                    : FilterField.createField(f.getKey(), f.getParentKey(), f.getMess(), f.getPattern()));
        }
        return data;
    }

    private static SqlTable search(String lookupType, FormatCond... conds) {
        return StLookupLib.getStResult(StLookupLib.getParam(lookupType, 0L, null, Arrays.asList(conds), false, false)).getResultTable();
    }

    private static FormatCond cond(String field, String operator, Object value) {
        FormatCond cond = new FormatCond();
        cond.setLeftField(field);
        cond.setOperator(operator);
        // Every value is passed as text, dates and numbers included.
        cond.setRightField(ConvertLib.toString(value));
        return cond;
    }

    private static String isoDate(Date date) {
        // Null stays null; otherwise the server zone's offset is written, e.g. +08:00.
        return date == null ? null : DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(date.toInstant().atZone(ZoneId.systemDefault()));
    }

    /** Runs a method of the calendar's script. */
    private static void script(FullCalendar fc, String call) {
        // call is the argument list of fullCalendar(...), e.g. "'refetchEvents'"; the element is
        // found by the component's client id.
        FacesAssistant.getCurrentInstance().execute("$(document.getElementById('" + WebUtil.getFacesId(fc.getId()) + "')).fullCalendar(" + call + ")");
    }

    private static void warnEmpty() {
        // Earlier messages are cleared, so a single warning shows however many steps failed.
        MessageUtil.clearMessage();
        MessageUtil.postMessage(WebMessage.MessageType.WARNING, CawGlobal.getMess("empty data"));
    }
}
