/*
 * Handles the actions the calendar component posts from the browser and sends each one to its
 * handler, selected by the request's action string. processEvent first builds a view config from
 * the helper's "user" and "schEvent" filters, lets the helper cancel the action, dispatches, then
 * calls the helper's after-hook and broadcasts the event to child views. Refresh and export run as
 * background jobs: the first request starts a thread, stores its JSON result in LongRequestLib
 * under a new key and answers with only that key. A second request (refreshGetData or
 * exportGetData) carrying the key then writes the stored result. Export lays events out per
 * resource and per day in a SqlTable, then writes that table to an xlsx workbook on disk.
 */
package com.zaldator.web.component.fullcalender;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldator.CawContext;
import com.zaldator.core.server.longrequest.LongRequestCache;
import com.zaldator.core.server.longrequest.LongRequestLib;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.dto.SchFilter;
import com.zaldator.core.share.dto.SchViewConfig;
import com.zaldator.core.share.entity.SqlEntity;
import com.zaldator.core.share.lib.CawLib;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.DateLib;
import com.zaldator.core.share.lib.DatePart;
import com.zaldator.core.share.lib.ExcelLib;
import com.zaldator.core.share.lib.FileLib;
import com.zaldator.core.share.lib.ListLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.schevent.EventResource;
import com.zaldator.core.share.schevent.EventResourceField;
import com.zaldator.core.share.schevent.EventResourceSupField;
import com.zaldator.core.share.schevent.SchEvent;
import com.zaldator.core.share.schevent.SchUDFHeaderRow;
import com.zaldator.core.share.schevent.SchUDFHeaderRowSet;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.logging.CawLog;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.WebMessage;
import com.zaldator.web.component.fullcalender.util.CalendarUtil;
import com.zaldator.web.component.schEventView.handler.SchEventHandler;
import com.zaldator.web.schevent.SchEventItem;
import com.zaldator.web.util.MessageUtil;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.ResponseWriter;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesListener;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * Has no fields; every handler takes what it needs from the event's component, the helper held as
 * that component's value, and the request parameters.
 */
public class CalendarListener implements FacesListener {

	/**
	 * Does nothing when the action is null. An unrecognised action string still runs the
	 * before-hook, the after-hook and the broadcast, just with no handler between them.
	 */
	public void processEvent(CalendarEvent event) throws AbortProcessingException {
		String action = event.getAction();

		if (action != null) {
			FullCalendar fc = (FullCalendar) event.getComponent();
			UserScheduleHelper ush = (UserScheduleHelper) fc.getValue();

			SchFilter userFilter = ush.getFilterData("user");
			SchFilter eventFilter = ush.getFilterData("schEvent");
			SchViewConfig viewConfig = new SchViewConfig();
			viewConfig.setUserFilter(userFilter);
			viewConfig.setEventFilter(eventFilter);
			// The view config is attached before the before-hook so that the hook and onSaveDef
			// both see the current filters.
			event.setViewConfig(viewConfig);

			// before action
			if (ush.beforeCalendarActionPerformed(event) == false) {
				// When the helper returns false, the handler, the after-hook and the broadcast are
				// all skipped.
				return;
			}

			// process
			if (action.equals("create")) {
				onCreate(event);
			} else if (action.equals("refresh")) {
				onRefresh(event);
			} else if (action.equals("edit")) {
				onEdit(event);
			} else if (action.equals("editFilter")) {
				onEditFilter(event);
			} else if (action.equals("batchCreate")) {
				onBatchCreate(event);
			} else if (action.equals("saveDef")) {
				onSaveDef(event);
			}  else if (action.equals("refreshGetData")) {
				onRefreshGetData(event);
			}  else if (action.equals("export")) {
				onExport(event);
			}  else if (action.equals("exportGetData")) {
				onExportGetData(event);
			}

			// after action
			ush.calendarActionPerformed(event);

			// boardcast event to child view
			fc.boardcastToView(event);
		}
	}

	/**
	 * The user comes from erId when the clicked resource is of type "user"; otherwise it is the
	 * logged-in user's uid. userId stays null if there is no user. The start is parsed with flag
	 * true and the end with false, the same pairing used everywhere else in this class.
	 */
	protected void onCreate(CalendarEvent event) {
		Map<String, String> params = FacesUtil.getRequestParamMap();
		FullCalendar fc = (FullCalendar) event.getComponent();
		String sDatetime = params.get("start");
		String eDatetime = params.get("end");
		String timeZone = params.get("timeZone");
		String erType = params.get("erType");
		String userId = null;
		if (erType != null && erType.equals("user")) {
			userId = params.get("erId");
		} else if (CawContext.getUser() != null) {
			userId = CawContext.getUser().getUid() + "";
		}
		Date sdate = CalendarUtil.parseFCRequestDate(sDatetime, timeZone, true);
		Date edate = CalendarUtil.parseFCRequestDate(eDatetime, timeZone, false);
		CalendarUtil.createSchEvents(fc, sdate, edate, timeZone, userId);
	}

	/**
	 * A missing id posts an "empty data" warning and returns. An unparsable id posts the same
	 * warning and leaves eventId at 0, so the following check returns. A zero or negative id
	 * returns without any message.
	 */
	protected void onEdit(CalendarEvent event) {
		Map<String, String> params = FacesUtil.getRequestParamMap();
		FullCalendar fc = (FullCalendar) event.getComponent();
		String eId = params.get("eventId");
		String eType = params.get("eventType");
		if (eId == null || eId.isEmpty()) {
			MessageUtil.clearMessage();
			MessageUtil.postMessage(WebMessage.MessageType.WARNING, CawGlobal.getMess("empty data"));
			return;
		}
		long eventId = 0;
		try {
			eventId = Long.parseLong(eId);
		} catch (Exception e) {
			MessageUtil.clearMessage();
			MessageUtil.postMessage(WebMessage.MessageType.WARNING, CawGlobal.getMess("empty data"));
		}
		if (eventId <= 0) {
			return;
		}

		// Events of type moduleSource fall through and nothing happens to them here.
		if (eType != null && eType.equals("moduleSource")) {
			// module source events are not edited here
		} else {
			// With immediate=true, the new start and end come from sDatetime/eDatetime and are
			// applied directly. Otherwise the stored entity is loaded and passed to its handler's
			// click action. If no handler is found, nothing happens.
			if (params.get("immediate") != null && params.get("immediate").equals("true")) {
				String sDatetime = params.get("sDatetime");
				String eDatetime = params.get("eDatetime");
				String timeZone = params.get("timeZone");
				Date sdate = CalendarUtil.parseFCRequestDate(sDatetime, timeZone, true);
				Date edate = CalendarUtil.parseFCRequestDate(eDatetime, timeZone, false);
				CalendarUtil.editSchEvents(fc, eventId, true, sdate, edate, timeZone);
			} else {
				SqlEntity entity = CalendarUtil.getSchEventSQLById(eventId);
				SchEventHandler handler = CalendarUtil.getSchEventHandler(entity);
				if (handler != null) {
					handler.eventOnClickAction(entity, fc);
				}
			}
		}
	}

	/**
	 * The key is created before the thread starts, so it can be returned at once. The request
	 * parameters are copied into a new HashMap, and the helper and the shared flag are read now,
	 * because the worker thread uses them after this response has completed.
	 */
	protected void onRefresh(CalendarEvent event) {
		String longReqKey = LongRequestLib.addLrCache();
		Map<String, String> params = new HashMap<>(FacesUtil.getRequestParamMap());
		FullCalendar fc = (FullCalendar) event.getComponent();
		UserScheduleHelper ush = (UserScheduleHelper) fc.getValue();
		boolean isSharedSch = fc.isSharedSchedule();

		Thread waitThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String eventResult = refresh(event, params, ush, isSharedSch);
				LongRequestLib.putResult(longReqKey, eventResult);
			}
		});
		// The thread is never joined. The client has to poll refreshGetData with the returned key
		// to receive the JSON.
		waitThread.start();

		// Make Ajax Response
		ResponseWriter resWriter = FacesUtil.getContext().getPartialViewContext().getPartialResponseWriter();
		// The body of the Ajax response is just the key. The responseComplete call below stops the
		// normal JSF rendering, so nothing else is written after it.
		try {
			resWriter.write(longReqKey);
		} catch (IOException e) {
			CawLog.logException(e);
		}
		// End of Response
		FacesUtil.getContext().responseComplete();

	}

	/**
	 * A non-empty searchText turns this into a quick search: events come from the helper's cache
	 * instead of a new date-range query, and shared-schedule resources are filtered by the text.
	 * The refreshAll parameter must be present, because its value is read without a null check.
	 */
	protected String refresh(CalendarEvent event, Map<String, String> params, UserScheduleHelper ush, boolean isSharedSchedule) {
		boolean isQuickSearch = false;
		String quickSearchText = "";
		
		if(params.containsKey("searchText")) {
			quickSearchText = params.get("searchText");
			if(!StringLib.isEmpty(quickSearchText))
				isQuickSearch = true;
		}
		
		JSONObject resultJson = new JSONObject();
		boolean isRefreshAll = params.get("refreshAll").equals("true");
		List<SchEventItem> schEvents = null;

		if(!isQuickSearch) {
			schEvents = ush.getSchEvents(params.get("fromDate"), params.get("toDate"), isRefreshAll);
		} else {
			schEvents = ush.getCachedSchEvent();
		}

		JSONArray jArray = new JSONArray();

		// Only shared schedules add resources, column definitions and UDF headers. Each event is
		// assigned its resource before the events are converted to JSON below.
		if (isSharedSchedule) {
			SharedScheduleHelper ssh = (SharedScheduleHelper) ush;
			List<EventResource> ers = null;
			if(!isQuickSearch) {
				ers = ssh.getResourceList();
			} else {
				ers = ssh.getResourceList(quickSearchText);
			}
			
			JSONArray resourceJson = CalendarUtil.eventResList2Json(ers);
			resultJson.put("eventResource", resourceJson);

			// set event resource to schedule event item
			if (schEvents != null && schEvents.size() > 0) {
				for (SchEventItem e : schEvents) {
					ssh.assignResource(e);
				}
			}

			List<EventResourceField> erfs = ssh.getResourceFieldList();
			JSONArray resAttr = new JSONArray();
			// Each resource column becomes {name, mess, width}. headerClass and cellClass are
			// added only when they are non-empty.
			for (EventResourceField erf : erfs) {
				JSONObject obj = new JSONObject();
				obj.put("name", erf.getName());
				obj.put("mess", erf.getDesc());
				obj.put("width", erf.getWidth());
				if (!StringLib.isEmpty(erf.getHeaderClass())) {
					obj.put("headerClass", erf.getHeaderClass());
				}
				if (!StringLib.isEmpty(erf.getCellClass())) {
					obj.put("cellClass", erf.getCellClass());
				}
				resAttr.add(obj);
			}
			resultJson.put("resCol", resAttr);

			// Supplementary fields are split in two passes over the same list: non-frozen fields
			// go to resSupCol and frozen fields to resFreezeSupCol. Each array keeps the list's
			// order.
			List<EventResourceSupField> ersfs = ssh.getResourceSupFieldList();
			JSONArray supAttr = new JSONArray();
			for (EventResourceSupField erf : ersfs) {
				if (!erf.isFreeze()) {
					JSONObject obj = new JSONObject();
					obj.put("name", erf.getName());
					obj.put("mess", erf.getDesc());
					obj.put("width", erf.getWidth());
					if (!StringLib.isEmpty(erf.getHeaderClass())) {
						obj.put("headerClass", erf.getHeaderClass());
					}
					if (!StringLib.isEmpty(erf.getCellClass())) {
						obj.put("cellClass", erf.getCellClass());
					}
					supAttr.add(obj);
				}
			}

			JSONArray supFreezeAttr = new JSONArray();
			for (EventResourceSupField erf : ersfs) {
				if (erf.isFreeze()) {
					JSONObject obj = new JSONObject();
					obj.put("name", erf.getName());
					obj.put("mess", erf.getDesc());
					obj.put("width", erf.getWidth());
					if (!StringLib.isEmpty(erf.getHeaderClass())) {
						obj.put("headerClass", erf.getHeaderClass());
					}
					if (!StringLib.isEmpty(erf.getCellClass())) {
						obj.put("cellClass", erf.getCellClass());
					}
					supFreezeAttr.add(obj);
				}
			}

			resultJson.put("resSupCol", supAttr);

			resultJson.put("resFreezeSupCol", supFreezeAttr);

			// Add UDF Header
			String startDatetime = params.get("fromDate");
			String endDatetime = params.get("toDate");
			String timeZone = params.get("timeZone");
			// The same fromDate/toDate range used for the events is parsed here to fetch the UDF
			// header rows for that period.
			Date startDate = CalendarUtil.parseFCRequestDate(startDatetime, timeZone, true);
			Date endDate = CalendarUtil.parseFCRequestDate(endDatetime, timeZone, false);
			List<SchUDFHeaderRowSet> udfSets = ssh.getSchUDFHeader(startDate, endDate);

			List<SchUDFHeaderRow> resourceUDFHeader = new ArrayList<SchUDFHeaderRow>();
			List<SchUDFHeaderRow> calendarUDFHeader = new ArrayList<SchUDFHeaderRow>();

			JSONArray udfHeaderJSON = new JSONArray();
			if (udfSets != null) {
				// Each set adds one resource-side row and one calendar-side row, so the two lists
				// grow in step. Only the set's id, row and desc go into udfHeaderSetting.
				for (SchUDFHeaderRowSet udfSet : udfSets) {
					resourceUDFHeader.add(udfSet.getEvResourceRow());
					calendarUDFHeader.add(udfSet.getEventRow());

					JSONObject h = new JSONObject();
					h.put("id", udfSet.getId());
					h.put("row", udfSet.getRow());
					h.put("desc", udfSet.getDesc());
					udfHeaderJSON.add(h);
				}

			}
			resultJson.put("udfHeaderSetting", udfHeaderJSON);

			// maxRow is the larger list size and is passed to both conversions, so both JSON
			// arrays are built to the same row count. For example, 3 sets give 3 rows on each
			// side, and maxRow is 3.
			if (resourceUDFHeader != null || calendarUDFHeader != null) {
				int resRows = resourceUDFHeader == null ? 0 : resourceUDFHeader.size();
				int calRows = calendarUDFHeader == null ? 0 : calendarUDFHeader.size();
				int maxRow = Math.max(resRows, calRows);
				JSONArray resUDFJson = CalendarUtil.schUDFHeaderRow2Json(resourceUDFHeader, maxRow);
				JSONArray calUDFJson = CalendarUtil.schUDFHeaderRow2Json(calendarUDFHeader, maxRow);
				resultJson.put("resourceUDFHeader", resUDFJson);
				resultJson.put("calendarUDFHeader", calUDFJson);
			}

		}

		// With no events, jArray stays empty and size is reported as 0.
		if (schEvents != null && schEvents.size() > 0) {
			jArray = CalendarUtil.convertEventListToJson(schEvents);
		}

		resultJson.put("size", jArray.size());
		resultJson.put("eventSource", jArray);
		// fcContextKey is echoed back unchanged from the request.
		resultJson.put("fcContextKey", params.get("fcContextKey"));
		return resultJson.toString();
	}

	protected void onEditFilter(CalendarEvent event) {
		Map<String, String> params = FacesUtil.getRequestParamMap();
		CalendarUtil.editSCHFilter((FullCalendar) event.getComponent(), params.get("type"));
	}

	/**
	 * dateRanges is passed on as the raw JSON string; CalendarUtil does the parsing.
	 */
	protected void onBatchCreate(CalendarEvent event) {
		Map<String, String> params = FacesUtil.getRequestParamMap();
		String timeZone = params.get("timeZone");
		String dateRangesJSONStr = params.get("dateRanges");
		FullCalendar fc = (FullCalendar) event.getComponent();
		CalendarUtil.createSchEvents(fc, dateRangesJSONStr, timeZone);
	}

	/**
	 * viewConfig is the one attached in processEvent from the current filters. It is saved for the
	 * logged-in user under "sharedSchedule" or "fullCalender" depending on the component, so a
	 * user must be present.
	 */
	protected void onSaveDef(CalendarEvent event) {
		SchViewConfig viewConfig = event.getViewConfig();
		boolean isSharedSch = event.getComponent() instanceof FullCalendar
				&& ((FullCalendar) event.getComponent()).isSharedSchedule();
		if (viewConfig != null) {
			CalendarUtil.saveUserViewConfig(viewConfig, CawContext.getUser().getUid(),
					isSharedSch ? "sharedSchedule" : "fullCalender");
		}
	}
	
	/**
	 * If the key is unknown, nothing is written and the response is not completed, so normal JSF
	 * processing continues. Otherwise the stored result string becomes the whole response body.
	 */
	private void onRefreshGetData(CalendarEvent event) {
		String longReqKey = FacesUtil.getRequestParamMap().get("longReqKey");
		LongRequestCache longReqCache = LongRequestLib.get(longReqKey);
		if (longReqCache != null) {
			String chartData = (String) longReqCache.getResult();
			
			// Make Ajax Response
			ResponseWriter resWriter = FacesUtil.getContext().getPartialViewContext().getPartialResponseWriter();
			try {
				resWriter.write(chartData);
			} catch (IOException e) {
				CawLog.logException(e);
			}
			FacesUtil.getContext().responseComplete();
		}

	}
	
	/**
	 * Same background pattern as onRefresh: a snapshot of the parameters, a worker thread that
	 * stores export's JSON under the key, and an immediate response holding only the key.
	 */
	protected void onExport(CalendarEvent event) {
		String longReqKey = LongRequestLib.addLrCache();
		Map<String, String> params = new HashMap<>(FacesUtil.getRequestParamMap());
		FullCalendar fc = (FullCalendar) event.getComponent();
		UserScheduleHelper ush = (UserScheduleHelper) fc.getValue();
		boolean isSharedSch = fc.isSharedSchedule();

		Thread waitThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String eventResult = export(event, params, ush, isSharedSch);
				LongRequestLib.putResult(longReqKey, eventResult);
			}
		});
		waitThread.start();

		// Make Ajax Response
		ResponseWriter resWriter = FacesUtil.getContext().getPartialViewContext().getPartialResponseWriter();
		try {
			resWriter.write(longReqKey);
		} catch (IOException e) {
			CawLog.logException(e);
		}
		// End of Response
		FacesUtil.getContext().responseComplete();

	}

	/**
	 * A file is produced only for shared schedules with a parsable date range. In every other case
	 * the JSON holds just fcContextKey. Unlike refresh, events are fetched with the two-argument
	 * getSchEvents.
	 */
	protected String export(CalendarEvent event, Map<String, String> params, UserScheduleHelper ush, boolean isSharedSch) {
		List<SchEventItem> schEvents = ush.getSchEvents(params.get("fromDate"), params.get("toDate"));
		JSONObject resultJson = new JSONObject();
		
		if (isSharedSch) {
			SharedScheduleHelper ssh = (SharedScheduleHelper) ush;
			List<EventResource> ers = ssh.getResourceList();
			List<EventResourceField> erfs = ssh.getResourceFieldList();
			List<EventResourceSupField> ersfs = ssh.getResourceSupFieldList();
			
			// Only resources of type "user" get a row group, holding the events whose attendee uid
			// matches the resource id. Because this is a HashMap, resource groups are exported in
			// hash order, not in resource-list order.
			Map<EventResource, List<SchEventItem>> expMap = new HashMap<EventResource, List<SchEventItem>>();
			for (EventResource er: ers) {
				if (er.getResourceType() != null && er.getResourceType().equals("user")) {
					List<SchEventItem> assignItem = new ArrayList<SchEventItem>();
					for (SchEventItem se: schEvents) {
						if (se.getAttUid() == er.getResourceId()) assignItem.add(se);
					}
					
					expMap.put(er, assignItem);
				}
			}
			
			// Date range of the export
			String startDatetime = params.get("fromDate");
			String endDatetime = params.get("toDate");
			String timeZone = params.get("timeZone");
			Date startDate = CalendarUtil.parseFCRequestDate(startDatetime, timeZone, true);
			Date endDate = CalendarUtil.parseFCRequestDate(endDatetime, timeZone, false);
			// Day columns run from one day after the start to two days before the end. For
			// example, if fromDate parses to day D and toDate to day D+9, the columns cover D+1
			// through D+7.
			if (startDate != null && endDate != null) {
				Date fd = DateLib.dateAdd(startDate, 1, DatePart.Day);
				Date td = DateLib.dateAdd(endDate, -2, DatePart.Day);
				
				SqlTable expTable = new SqlTable();
				
				// Add field - Resource Field
				for (EventResourceField erf: erfs) {
					expTable.addField(new SqlTableField(erf.getName(), String.class));
				}
				
				// Add Field - Date Range
				List<String> dateFieldList = new ArrayList<String>();
				// The loop steps a clone, so fd keeps its value for the overlap test on each event
				// further down.
				Date cloneFd = (Date)fd.clone();
				while(cloneFd.compareTo(td) <= 0) {
					String date = DateLib.dateToString(cloneFd);
					expTable.addField(new SqlTableField(date, Object.class));
					dateFieldList.add(date);
					cloneFd = DateLib.dateAdd(cloneFd, 1, DatePart.Day);
				}
				
				// Add Field - Resource Sup Field
				for (EventResourceSupField ersf: ersfs) {
					expTable.addField(new SqlTableField(ersf.getName(), String.class));
				}
				
				// Add Data
				for (Map.Entry<EventResource, List<SchEventItem>> entry: expMap.entrySet()) {
					// Resource Row
					int startRow = expTable.addRow();
					int lastRow = startRow;
					
					expTable.setValue(startRow, "attendee", entry.getKey().getResourceDesc());
					expTable.setValue(startRow, "desc", entry.getKey().getResourceDesc());
					// Resouce Attr
					for (Map.Entry<String, String> attr: entry.getKey().getExtAttr().entrySet()) {
						expTable.setValue(startRow, attr.getKey(), attr.getValue());
					}
					
					// Calendar Col
					List<SchEventItem> seiList = entry.getValue();
					if (ListLib.isNotEmpty(seiList)) {
						for (int i = 0 ; i < seiList.size(); i++) {
							SchEventItem sei = seiList.get(i);
							
							if (sei.getSchEvent() != null) {
								Date eSd = DateLib.emptyTime(sei.getSchEvent().getStartDate());
								Date eTd = DateLib.emptyTime(sei.getSchEvent().getEndDate());
								// An event is exported only if both dates are non-empty and its
								// time-stripped span overlaps the column range. Its span is then
								// recomputed after shifting the stored times into the request's
								// time zone.
								if (!DateLib.isEmptyDate(eSd) && !DateLib.isEmptyDate(eTd) && eSd.compareTo(td) <= 0 && eTd.compareTo(fd) >= 0) {
									// Adjust event start date and end date
									eSd = DateLib.emptyTime(adjTimeZoneDate(sei.getSchEvent().getStartDate(), timeZone));
									eTd = DateLib.emptyTime(adjTimeZoneDate(sei.getSchEvent().getEndDate(), timeZone));
									
									// Put Event in row
									int rec = -1;
									for (int row = startRow; row <= lastRow; row++) {
										int occupied = 0;
										Date d = eSd;
										while(d.compareTo(eTd) <= 0) {
											if (expTable.isFieldExist(DateLib.dateToString(d)) && expTable.getValue(row, DateLib.dateToString(d)) != null) {
												occupied = 1;
												break;
											}
											d = DateLib.dateAdd(d, 1, DatePart.Day);
										}
										
										if (occupied == 0) {
											rec = row;
											break;
										}
									}
									
									// When every existing row for this resource clashes, a new row
									// is appended and becomes the group's lastRow.
									if (rec == -1) {
										rec = expTable.addRow();
										lastRow = rec;
									}
									
									// The SchEvent object itself is written into each of its day
									// columns that exists. The Excel step later reads its desc and
									// colour from that object.
									while(DateLib.dateDiff(eSd, eTd, DatePart.Day) >= 0) {
										if (expTable.isFieldExist(DateLib.dateToString(eSd))) {
											expTable.setValue(rec, DateLib.dateToString(eSd), sei.getSchEvent());
										}
										eSd = DateLib.dateAdd(eSd, 1, DatePart.Day);
									}
								}
							}
						}
					}
				}
				
				// Create Shared Schedule Excel
				Workbook wb = ExcelLib.newWorkbook();
				Sheet sheet = ExcelLib.createSheet(wb, CawGlobal.getMess("schEvent.sharedSchedule"));
				Row headerRow = sheet.createRow(0);
				int colIndex = 0;
				
				CellStyle headerStyle = ExcelLib.createCellStyle(wb, null, false, ExcelLib.row_header_code);
				
				// Resource field title
				for (EventResourceField erf: erfs) {
					Cell headerCell = headerRow.createCell(colIndex);
					headerCell.setCellValue(erf.getDesc());
					headerCell.setCellStyle(headerStyle);
					ExcelLib.setColumnWidth(sheet, colIndex, 20);
					colIndex++;
				}
				
				// Date range title
				for (String fieldTitle: dateFieldList) {
					Cell headerCell = headerRow.createCell(colIndex);
					headerCell.setCellValue(fieldTitle);
					headerCell.setCellStyle(headerStyle);
					ExcelLib.setColumnWidth(sheet, colIndex, 20);
					colIndex++;
				}
				
				// Sup field title
				for (EventResourceSupField ersf: ersfs) {
					Cell headerCell = headerRow.createCell(colIndex);
					headerCell.setCellValue(ersf.getDesc());
					headerCell.setCellStyle(headerStyle);
					ExcelLib.setColumnWidth(sheet, colIndex, 20);
					colIndex++;
				}
				
				// Freezes the resource columns on the left and the header row at the top.
				sheet.createFreezePane(erfs.size(), 1);
				
				// Detail Rows
				CellStyle footerStyle = ExcelLib.createCellStyle(wb, null, false, ExcelLib.row_footer_row1);
				
				int rowIndex = 1;
				// SqlTable iterates row indexes. Excel rows start at 1, below the header, and each
				// cell's column follows the table's field order.
				for (int i : expTable) {
					Row row = sheet.createRow(rowIndex++);
					colIndex = 0;
					
					for (String fieldName: expTable.getFieldsName()) {
						Cell c = row.createCell(colIndex++);
						
						// Resource and supplementary fields are written as strings in the footer
						// style. A day cell holding an event shows the event's desc in white text
						// on the event's colour. Day cells with no event stay blank and unstyled.
						if (!dateFieldList.contains(fieldName)) {
							c.setCellValue(expTable.getString(i, fieldName));
							c.setCellStyle(footerStyle);
						} else {
							if (expTable.getObject(i, fieldName) != null) {
								SchEvent se = (SchEvent)expTable.getObject(i, fieldName);
								c.setCellValue(se.getDesc());
								
								// Color Config
								IndexedColors fontColor = IndexedColors.WHITE;
								Color color = stringToColor(se.getColor());
								// A new style is created for every event cell, because each cell
								// can have a different fill colour.
								CellStyle tempStyle = createEventCellStyle(wb, fontColor, color);
								c.setCellStyle(tempStyle);
							}
						}
					}
				}
				
				wb.setSelectedTab(0);
				// Each export gets its own folder, named by a new unique key, so the fixed file
				// name SharedSchedule.xlsx doesn't collide between exports.
				String path = CawLib.getPath_Jboss() + File.separator + CawLib.getUqKey();
				FileLib.createFolder(path);
				File exportFile = FileLib.createJavaFile(path + File.separator + "SharedSchedule" + ".xlsx");
				// success becomes false if writing fails. The path and file name are returned
				// either way.
				boolean written = true;
				try  (FileOutputStream fos = new FileOutputStream(exportFile)){
					wb.write(fos);
				} catch (IOException e) {
					CawLog.logException(e);
					written = false;
				}
				
				resultJson.put("success", written);
				resultJson.put("path", path + File.separator + "SharedSchedule" + ".xlsx");
				resultJson.put("fileName", "SharedSchedule" + ".xlsx");
			}
		}
		
		resultJson.put("fcContextKey", params.get("fcContextKey"));
		return resultJson.toString();
	}
	
	/**
	 * Mirrors onRefreshGetData for the export result: an unknown key writes nothing, and a known
	 * key writes the stored JSON as the whole response.
	 */
	protected void onExportGetData(CalendarEvent event) {
		String longReqKey = FacesUtil.getRequestParamMap().get("longReqKey");
		LongRequestCache longReqCache = LongRequestLib.get(longReqKey);
		if (longReqCache != null) {
			String jsonStr = (String) longReqCache.getResult();

			// Make Ajax Response
			ResponseWriter resWriter = FacesUtil.getContext().getPartialViewContext().getPartialResponseWriter();
			try {
				resWriter.write(jsonStr);
			} catch (IOException e) {
				CawLog.logException(e);
			}
			FacesUtil.getContext().responseComplete();
		}
	}
	
	/**
	 * Color.decode reads numeric forms such as "#FF0000" or "0xFF0000", giving red. Failing that,
	 * the value is looked up as a public static field of Color, such as "red" or "BLUE". Null, and
	 * anything matching neither form, gives black.
	 */
	public Color stringToColor(String value) {
		if (value == null) {
			return Color.black;
		}

		try {
			return Color.decode(value);
		} catch (NumberFormatException nfe) {
			try {
				Field f = Color.class.getField(value);
				return (Color) f.get(null);
			} catch (Exception ce) {
				// not a static color
			}
		}
		return Color.black;
	}
	
	/**
	 * Builds a left-aligned, wrapped, locked 10-point Calibri style with a solid fill. XSSF styles
	 * get the exact RGB colour. HSSF styles get the index of the nearest colour in the palette of
	 * a new HSSFWorkbook. Any other style type gets background index 0.
	 */
	private CellStyle createEventCellStyle(Workbook wb, IndexedColors fontColor, Color color) {
		// Cell Style apply
		CellStyle cellStyle = wb.createCellStyle();
		cellStyle.setAlignment(HorizontalAlignment.LEFT);
		Font font = wb.createFont();
		font.setFontName("Calibri");
		if (fontColor != null)
			font.setColor(fontColor.index);
		font.setFontHeightInPoints((short) 10);
		cellStyle.setFont(font);
		cellStyle.setLocked(true);
		cellStyle.setWrapText(true);
		cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		if (cellStyle instanceof XSSFCellStyle) {
			XSSFCellStyle xssf = (XSSFCellStyle)cellStyle;
			XSSFColor myColor = new XSSFColor(color);
			xssf.setFillForegroundColor(myColor);
		} else if(cellStyle instanceof HSSFCellStyle) {
			HSSFWorkbook hwb = new HSSFWorkbook();
			HSSFPalette palette = hwb.getCustomPalette();
			HSSFColor myColor = palette.findSimilarColor(color.getRed(), color.getGreen(), color.getBlue());
			short palIndex = myColor.getIndex();
			cellStyle.setFillForegroundColor(palIndex);
		} else {
			cellStyle.setFillBackgroundColor((short)0);
		}
		
		return cellStyle;
	}
	
	
	/**
	 * The date's fields down to the minute are read as a UTC wall time; seconds are dropped. That
	 * instant is converted to timeZone, and the resulting wall time is then re-read in the JVM's
	 * default zone. For example, 23:30 with zone +09:00 becomes 08:30 the next day, which moves
	 * the event's day column. timeZone must be a valid zone id.
	 */
	private Date adjTimeZoneDate(Date date, String timeZone) {
		if (date == null) return null;
		LocalDateTime localDateTime = LocalDateTime.of(
				ConvertLib.toInteger(DateLib.dateValue(date, DatePart.Year)),
				ConvertLib.toInteger(DateLib.dateValue(date, DatePart.Month)),
				ConvertLib.toInteger(DateLib.dateValue(date, DatePart.Day_Month)),
				ConvertLib.toInteger(DateLib.dateValue(date, DatePart.Hour)),
				ConvertLib.toInteger(DateLib.dateValue(date, DatePart.Minute)));

		ZonedDateTime utcTime = ZonedDateTime.of(localDateTime, ZoneId.of("Z"));
		ZonedDateTime zdt = utcTime.withZoneSameInstant(ZoneId.of(timeZone));

		Date adjDate = Date.from(zdt.toLocalDateTime().atZone(ZoneId.systemDefault()).toInstant());
		
		return adjDate;
	}

}
