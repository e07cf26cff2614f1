package com.zaldator.web.component.fullcalender.util;

import com.alibaba.fastjson.JSONArray;
import com.zaldator.bean.view.dto.SchModuleSourceConfiguration;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.FilterGroupDto;
import com.zaldator.core.share.dto.SchModuleEventDto;
import com.zaldator.core.share.dto.SchViewConfig;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.meta.search.FormatCond;
import com.zaldator.core.share.schevent.EventResource;
import com.zaldator.core.share.schevent.SchUDFHeaderRow;
import com.zaldator.web.component.fullcalender.FullCalendar;
import com.zaldator.web.component.schEventView.handler.SchEventHandler;
import com.zaldator.web.config.FilterFieldData;
import com.zaldator.web.schevent.SchEventItem;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Helpers of the calendar component: request dates, events, resources, filters and the user's
 * saved views.
 */
public class CalendarUtil {

    public static Date parseFCRequestDate(String fcDate, String timeZone, boolean isStart) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.parseFCRequestDate");
    }

    public static void createSchEvents(FullCalendar fc, Date start, Date end, String timeZone, String userId) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.createSchEvents");
    }

    public static void createSchEvents(FullCalendar fc, String dateRanges, String timeZone) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.createSchEvents");
    }

    public static void editSchEvents(FullCalendar fc, long eventId, boolean immediate, Date start, Date end, String timeZone) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.editSchEvents");
    }

    public static SqlEntity getSchEventSQLById(long eventId) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.getSchEventSQLById");
    }

    public static SchEventHandler getSchEventHandler(SqlEntity schEvent) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.getSchEventHandler");
    }

    public static JSONArray eventResList2Json(List<EventResource> resources) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.eventResList2Json");
    }

    public static JSONArray schUDFHeaderRow2Json(List<SchUDFHeaderRow> rows, int maxRow) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.schUDFHeaderRow2Json");
    }

    public static JSONArray convertEventListToJson(List<SchEventItem> items) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.convertEventListToJson");
    }

    public static void editSCHFilter(FullCalendar fc, String type) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.editSCHFilter");
    }

    public static void saveUserViewConfig(SchViewConfig config, long uid, String key) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.saveUserViewConfig");
    }

    public static SchViewConfig getUserViewConfig(long uid, String key) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.getUserViewConfig");
    }

    public static String queryUserViewPref(boolean isShared) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.queryUserViewPref");
    }

    public static void saveUserSchViewHabit(String view, boolean isShared) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.saveUserSchViewHabit");
    }

    public static List<SchEventItem> getSchEventList(String from, String to, List<Long> uIds, List<Long> excludeEventIds, List<FormatCond> conds, String lang) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.getSchEventList");
    }

    public static List<SchModuleEventDto> getModuleSourceEventList(String from, String to, Collection<SchModuleSourceConfiguration> configurations) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.getModuleSourceEventList");
    }

    public static SqlTable queryUserFilterPref() {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.queryUserFilterPref");
    }

    public static void naviToDay(FullCalendar fc, Date date) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.naviToDay");
    }

    public static List<FormatCond> userFilter2Conds(FilterGroupDto filter) {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.userFilter2Conds");
    }

    public static FilterFieldData getSchUserSearchFields() {
        throw new UnsupportedOperationException("not written yet: CalendarUtil.getSchUserSearchFields");
    }
}
