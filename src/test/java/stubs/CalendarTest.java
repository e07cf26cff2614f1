/*
 * Exercises the user and the shared schedule calendars through console commands. It covers
 * creating, editing and batch-creating events, keeping filters and views, resource rows in the
 * shared view, the attendee limit, module source timelines, spreadsheet export and the parsing of
 * request dates. The JVM default zone is UTC for the whole class and is restored afterwards, so
 * stored times print the same on any machine. DEC fixes the client zone at UTC and a range
 * covering December. result picks the last JSON response of a batch, keeping key order so tests
 * can compare JSON text exactly.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.zaldator.web.component.fullcalender.util.CalendarUtil;

import java.io.FileInputStream;
import java.util.List;
import java.util.TimeZone;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Both calendars: the user's and the shared schedule, their filters, timeline and export. */
public class CalendarTest extends ConsoleRun {
    /**
     * Refresh arguments shared by most tests: a window covering all of December, every event
     * reloaded, the client in UTC.
     */
    private static final String DEC = " fromDate=2026-11-30 toDate=2027-01-02 refreshAll=true timeZone=UTC";
    /**
     * Default zone saved by serverInUtc and put back by serverZoneBack.
     */
    private static TimeZone zone;

    /** The server runs in UTC here, so that the stored times read the same on any machine. */
    @BeforeClass
    public static void serverInUtc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @AfterClass
    public static void serverZoneBack() {
        TimeZone.setDefault(zone);
    }

    /** The last JSON answer of a refresh or export. */
    private static JSONObject result(List<String> out) {
        // Overwritten on each match, so the last response wins; substring(11) drops the
        // 11-character "[response] " prefix.
        String last = null;
        for (String l : out) {
            if (l.startsWith("[response] {")) {
                last = l.substring(11);
            }
        }
        // OrderedField keeps keys in the order they arrive, which the exact-string asserts below
        // depend on.
        return JSON.parseObject(last, Feature.OrderedField);
    }

    /**
     * The edit's start 09:00+08:00 is stored as 01:00Z. Its end, 11:00 with no offset, is read in
     * the request's Asia/Hong_Kong zone and gives 03:00Z. The user calendar lists three events and
     * leaves out Customer visit, which the shared view shows under user 2.
     */
    @Test
    public void userCalendarShowsCreatesAndMovesMyEvents() {
        List<String> out = run("open userScheduleCenter", "calendar create start=2026-12-15T09:00 end=2026-12-15T10:00 title=Dentist",
                "calendar edit eventId=1 immediate=true sDatetime=2026-12-08T09:00+08:00 eDatetime=2026-12-08T11:00 timeZone=Asia/Hong_Kong",
                "calendar refresh" + DEC);
        assertTrue(has(out, "[calendar] refresh view=month"));
        String events = result(out).getJSONArray("eventSource").toJSONString();
        assertTrue(events.contains("\"title\":\"Dentist\""));
        assertTrue(events.contains("\"id\":1,\"title\":\"Team meeting\",\"start\":\"2026-12-08T01:00:00Z\",\"end\":\"2026-12-08T03:00:00Z\""));
        assertFalse(events.contains("Customer visit"));
        assertEquals(3, result(out).getIntValue("size"));

        // Event 99, the non-numeric id x and event 98 each print No data, giving three warnings.
        // Event 3, edited without immediate, opens its schEvent frame instead.
        out = run("calendar edit eventId=99 immediate=true sDatetime=2026-12-08 eDatetime=2026-12-09", "calendar edit eventId=x",
                "calendar edit eventId=3", "calendar edit eventId=98");
        assertEquals(3, out.stream().filter(l -> l.equals("[message] WARNING No data")).count());
        assertTrue(has(out, "[frame] schEvent {id=3}"));
    }

    /**
     * A range without erId goes to the current user, and erId 3 sends a range to ben's calendar.
     * The timed range is read in Hong Kong, so 09:00 becomes 01:00Z. The date-only range keeps its
     * midnight UTC bounds and is not shifted by the zone.
     */
    @Test
    public void batchCreateGivesEachRangeItsAttendee() {
        run("open userScheduleCenter", "calendar batchCreate timeZone=Asia/Hong_Kong dateRanges=[{'start':'2026-12-20T09:00','end':'2026-12-20T10:00'},"
                + "{'start':'2026-12-21','end':'2026-12-22','erId':3}]");
        String mine = result(run("calendar refresh" + DEC)).toJSONString();
        run("login ben", "open userScheduleCenter");
        String bens = result(run("calendar refresh" + DEC)).toJSONString();
        assertTrue(mine.contains("\"start\":\"2026-12-20T01:00:00Z\"") && !mine.contains("2026-12-21"));
        assertTrue(bens.contains("\"start\":\"2026-12-21T00:00:00Z\",\"end\":\"2026-12-22T00:00:00Z\""));
    }

    /**
     * The like filter on location leaves two events, and the agendaWeek view sent with one refresh
     * is kept for the next. After saveDef, a further desc filter narrows the list to one event.
     * Reopening the calendar restores the saved filter and view, so two events again.
     */
    @Test
    public void filterAndViewAreKeptAndRestored() {
        List<String> out = run("open userScheduleCenter", "calendar editFilter type=schEvent",
                "close OK {'code':'F1','conds':[{'leftField':'location','operator':'like','rightField':'room'}]}",
                "calendar refresh" + DEC + " view=agendaWeek", "calendar refresh" + DEC);
        // The filter editor is offered the event fields, starting with desc, location and color.
        assertTrue(line(out, "[dialog] opened /view/dialog/schFilterEditor").contains("fields=desc,location,color,"));
        assertEquals(2, result(out).getIntValue("size"));
        run("calendar saveDef", "calendar editFilter type=schEvent", "close OK {'conds':[{'leftField':'desc','rightField':'Budget review'}]}");
        out = run("calendar refresh" + DEC);
        assertEquals(1, result(out).getIntValue("size"));
        run("calendar create start=2026-12-16T09:00 end=2026-12-16T10:00 title=Room");
        assertEquals("[{\"id\":3", result(run("calendar refresh fromDate=2026-12-10 toDate=2026-12-17 refreshAll=false")).getString("eventSource").substring(0, 8));
        assertEquals(1, result(run("calendar refresh searchText=x refreshAll=true")).getIntValue("size"));

        out = run("open userScheduleCenter", "calendar refresh" + DEC);
        assertTrue(has(out, "[calendar] refresh view=agendaWeek"));
        assertEquals(2, result(out).getIntValue("size"));
    }

    /**
     * The user filter keeps users with status A. Each resource row carries id user_ plus the user
     * id, the user's name and the chosen columns, with status shown by its description. Column
     * dept gets width 80 and its message text. Events attach to rows by resourceId and carry
     * attUid.
     */
    @Test
    public void sharedCalendarShowsTheUsersOfItsFilterWithTheirAttributes() {
        List<String> out = run("open sharedScheduleCenter", "calendar initSuccess", "calendar editFilter type=user",
                "close OK {'cols':[{'colName':'dept','colMess':'schEvent.dept','width':80},{'colName':'joinDate'},{'colName':'status'}],"
                        + "'conds':[{'leftField':'status','rightField':'A'}]}",
                "calendar refresh" + DEC);
        // initSuccess answers with a script that moves the calendar to today's date.
        assertTrue(line(out, "[script]").endsWith(".fullCalendar('gotoDate', '" + com.zaldator.core.share.lib.DateLib.dateToString(new java.util.Date()) + "')"));
        JSONObject json = result(out);
        assertEquals("{\"id\":\"user_1\",\"title\":\"Administrator\",\"nameCardType\":\"schEventUser\",\"nameCardId\":1,\"dept\":\"IT\","
                + "\"joinDate\":\"2020-03-02\",\"status\":\"Active\"}", json.getJSONArray("eventResource").getString(0));
        assertEquals(2, json.getJSONArray("eventResource").size());
        assertTrue(json.getString("resCol").contains("{\"name\":\"dept\",\"width\":80,\"mess\":\"Department\"}"));
        assertTrue(json.getString("eventSource").contains("\"title\":\"Customer visit\",\"start\":\"2026-12-09T14:00:00Z\",\"end\":\"2026-12-10T12:00:00Z\","
                + "\"color\":\"#cc3333\",\"eventType\":\"schEvent\",\"attUid\":2,\"resourceId\":\"user_2\""));
        // Searching SALES leaves a single resource row and drops the admin's IT row.
        json = result(run("calendar refresh searchText=SALES refreshAll=true timeZone=UTC"));
        assertEquals("Amy Chan", json.getJSONArray("eventResource").getJSONObject(0).getString("title"));
        assertEquals(1, json.getJSONArray("eventResource").size());
    }

    /**
     * With schMaxAttendeeCount set to 2 in the first global settings row, the shared view stops at
     * two resource rows.
     */
    @Test
    public void attendeesStopAtTheGlobalSettingsLimit() {
        Store.table("globalsetting").setValue(1, "schMaxAttendeeCount", 2);
        assertEquals(2, result(run("open sharedScheduleCenter", "calendar refresh" + DEC)).getJSONArray("eventResource").size());
    }

    /**
     * A module source maps ancmdept records to start, end, colour and a description formula, and a
     * module group over dept is joined by ancmdept_dept. Refreshing with moduleSources=1 gives one
     * resource row per department, id moduleSource_ plus a number, with events placed by
     * resourceId. The formula prefixes Urgent: where priority is H, and System upgrade is not
     * listed.
     */
    @Test
    public void timelineGroupsModuleSourceRecordsByTheirModuleGroup() {
        run("open schModuleSource", "change module ancm", "set schmodulesource.table ancmdept", "change addTable ancmdept",
                "set schmodulesource.startMap ${[ancm_startDate]}", "set schmodulesource.endMap ancm_endDate",
                "set schmodulesource.colorMap ancm_color", "action schMap_descFormula",
                "close OK ancm_priority == 'H' ? 'Urgent: ' + ancm_desc : ancm_desc", "save",
                "open schModuleGroup", "change module dept", "set schmodulegroup.group dept_code", "set schmodulegroup.desc dept_desc",
                "grid schmodulegroupt addRow", "change schmodulegroupt_mapId 1", "set schmodulegroupt.groupBy ancmdept_dept", "save");
        JSONObject json = result(run("open sharedScheduleCenter", "calendar refresh" + DEC + " view=timelineMonth moduleSources=1"));
        assertEquals("[{\"id\":\"moduleSource_1\",\"title\":\"Sales\",\"nameCardType\":\"dept\",\"nameCardId\":1,\"code\":\"SALES\"},"
                + "{\"id\":\"moduleSource_2\",\"title\":\"Information Technology\",\"nameCardType\":\"dept\",\"nameCardId\":2,\"code\":\"IT\"}]",
                json.getString("eventResource"));
        String events = json.getString("eventSource");
        assertTrue(events.contains("{\"id\":2,\"title\":\"Year-end party\",\"start\":\"2026-12-22T18:00:00Z\",\"end\":\"2026-12-22T22:00:00Z\","
                + "\"color\":\"#3366cc\",\"eventType\":\"moduleSource\",\"resourceId\":\"moduleSource_1\"}"));
        assertTrue(events.contains("\"title\":\"Urgent: Office move\"") && !events.contains("System upgrade"));
        assertEquals(3, json.getIntValue("size"));
    }

    /**
     * Column 0 is Attendee and each day of December has its own column, so day d sits in column d.
     * An attendee with two events on one day gets a second row with a blank name cell, filled in
     * that event's colour. Late, at 20:00Z, is 04:00 the next day in Hong Kong, so it lands in
     * column 11.
     */
    @Test
    public void exportWritesARowPerAttendeeAndMoreWhereEventsOverlap() throws Exception {
        List<String> out = run("open sharedScheduleCenter", "calendar create start=2026-12-10T20:00Z end=2026-12-10T21:00Z erType=user erId=3 title=Late",
                "calendar export fromDate=2026-11-30 toDate=2027-01-02 timeZone=Asia/Hong_Kong");
        JSONObject json = result(out);
        assertTrue(json.getBooleanValue("success"));
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(json.getString("path")))) {
            Sheet sheet = wb.getSheet("Shared Schedule");
            assertEquals("Attendee", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("2026-12-01", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("2026-12-31", sheet.getRow(0).getCell(31).getStringCellValue());
            assertEquals(4, sheet.getLastRowNum());
            for (int r = 1; r <= 4; r++) {
                Row row = sheet.getRow(r);
                String who = row.getCell(0).getStringCellValue();
                if (who.equals("Amy Chan")) {
                    assertEquals("Customer visit", row.getCell(10).getStringCellValue());
                    assertEquals("Budget review", sheet.getRow(r + 1).getCell(10).getStringCellValue());
                    assertEquals("", sheet.getRow(r + 1).getCell(0).getStringCellValue());
                    XSSFColor green = (XSSFColor) sheet.getRow(r + 1).getCell(10).getCellStyle().getFillForegroundColorColor();
                    assertEquals("00FF00", green.getARGBHex().substring(2));
                } else if (who.equals("Ben Lee")) {
                    assertEquals("Team meeting", row.getCell(7).getStringCellValue());
                    assertEquals("Late", row.getCell(11).getStringCellValue());
                }
            }
        }
        // The exported path can then be downloaded under the name SharedSchedule.xlsx.
        out = run("action downloadFile path=" + json.getString("path"));
        assertTrue(line(out, "[download]").contains("SharedSchedule.xlsx ("));
    }

    /**
     * A time without an offset is read in the given zone, so 08:00 in Hong Kong is 00:00Z. With
     * the flag false, a date-only value is midnight UTC whatever the zone. An explicit offset or Z
     * overrides the zone, as 12:30+02:00 gives 10:30Z. An unknown zone id, a non-ISO format or an
     * empty string each give null.
     */
    @Test
    public void requestDatesAreReadInTheClientsTimeZone() {
        assertEquals("2026-12-01T00:00:00Z", CalendarUtil.parseFCRequestDate("2026-12-01T08:00", "Asia/Hong_Kong", true).toInstant().toString());
        assertEquals("2026-12-01T00:00:00Z", CalendarUtil.parseFCRequestDate("2026-12-01", "Asia/Hong_Kong", false).toInstant().toString());
        assertEquals("2026-12-01T10:30:00Z", CalendarUtil.parseFCRequestDate("2026-12-01T12:30:00+02:00", "UTC", true).toInstant().toString());
        assertEquals("2026-12-01T09:30:00Z", CalendarUtil.parseFCRequestDate("2026-12-01T09:30Z", "Asia/Hong_Kong", true).toInstant().toString());
        assertNull(CalendarUtil.parseFCRequestDate("2026-12-01", "Mars/Base", true));
        assertNull(CalendarUtil.parseFCRequestDate("12/01/2026", "UTC", true));
        assertNull(CalendarUtil.parseFCRequestDate("", "UTC", true));
    }
}
