/*
 * Backs a calendar screen as a JSF view-scoped bean, supplying events for a date range to a
 * FullCalendar component through the UserScheduleHelper callbacks. On creation it loads the
 * current user, builds the filter field definitions for the "schEvent" type, loads saved filter
 * preferences and then restores the saved view configuration. The calendar action callbacks
 * capture the component in myFc, and its timeline flag decides whether getSchEvents queries the
 * user's attendee events, narrowed by the stored "schEvent" filter, or the module-source events.
 * Results are cached so partial refreshes can reuse earlier rows and getCachedSchEvent can return
 * the last list.
 */
package com.zaldator.bean.view.module;

import com.alibaba.fastjson.JSON;
import com.zaldator.CawContext;
import com.zaldator.UserDto;
import com.zaldator.bean.util.FileUtil;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.bean.view.dto.SchModuleSourceConfiguration;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.dto.FilterGroupDto;
import com.zaldator.core.share.dto.SchFilter;
import com.zaldator.core.share.dto.SchModuleEventDto;
import com.zaldator.core.share.dto.SchViewConfig;
import com.zaldator.core.share.lib.CawLib;
import com.zaldator.core.share.lib.DateLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.meta.mess.MessLib;
import com.zaldator.core.share.meta.navmenu.MenuItemConfig;
import com.zaldator.core.share.meta.search.FormatCol;
import com.zaldator.core.share.meta.search.FormatCond;
import com.zaldator.core.share.meta.search.FormatSort;
import com.zaldator.core.share.meta.search.SearchField;
import com.zaldator.core.share.meta.search.SearchFormatSrc;
import com.zaldator.core.share.meta.search.StLookupLib;
import com.zaldator.core.share.schevent.ModuleEvent;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.component.fullcalender.CalendarEvent;
import com.zaldator.web.component.fullcalender.FullCalendar;
import com.zaldator.web.component.fullcalender.UserScheduleHelper;
import com.zaldator.web.component.fullcalender.util.CalendarUtil;
import com.zaldator.web.config.FilterField;
import com.zaldator.web.config.FilterFieldData;
import com.zaldator.web.schevent.SchEventItem;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;

@ManagedBean(name = "userScheduleCenter")
@ViewScoped
public class UserScheduleCenter extends ViewBean implements UserScheduleHelper, Serializable {

	private static final long serialVersionUID = -514734367977212355L;
	private UserDto userInfo;
	/**
	 * Attendee events from the last full non-timeline refresh; a partial refresh excludes their
	 * ids from the query and appends them back.
	 */
	private List<SchEventItem> cacheSchEventAtt;

	/**
	 * Filter field definitions keyed by filter type; addStSearchFields replaces an entry on each
	 * call.
	 */
	private HashMap<String, FilterFieldData> schFilterFieldMap = new HashMap<String, FilterFieldData>();
	/**
	 * Active filter per type; getFilterData hands out copies, while setFilterData stores the given
	 * object itself.
	 */
	private HashMap<String, SchFilter> schFilterDataMap = new HashMap<String, SchFilter>();
	/**
	 * Set by the calendar action callbacks; while it is null, getSchEvents takes neither branch
	 * and returns an empty list.
	 */
	protected FullCalendar myFc = null;
	private Date tDate = new Date();
	/**
	 * Returned as the live map by getModuleSourceConfigurations, and its values drive the timeline
	 * query.
	 */
	private HashMap<Long, SchModuleSourceConfiguration> moduleSourceConfigurations = new HashMap<>();
	
	/**
	 * The combined list from the most recent getSchEvents call in either mode; null before the
	 * first call.
	 */
	private List<SchEventItem> cacheSchEventResult;

	/**
	 * Falls back to "month" when the user has no saved view preference.
	 */
	public String getDefaultView() {
		String view = CalendarUtil.queryUserViewPref(false);
		if (view != null)
			return view;
		return "month";
	}

	@PostConstruct
	public void init() {
		userInfo = CawContext.getUser();
		initEventFilterField();
		initUserPrefFilter();
		restoreUserViewConfig();
	}

	@Override
	protected void initialized() {
		controller.setVariable("tDate", DateLib.getCurDate());
	}

	public void actionPerformed(ViewActionEvent vae) {
		String command = vae.getActionCommand();
		if ("downloadFile".equals(command)) {
			Map<String, String> params = FacesUtil.getRequestParamMap();
			// only a file in the folder the export writes to
			if (params.containsKey("path") && Paths.get(params.get("path")).toAbsolutePath().normalize()
					.startsWith(Paths.get(CawLib.getPath_Jboss()).toAbsolutePath().normalize()))
				FileUtil.fileToRespStream(params.get("path"), "SharedSchedule.xlsx");
		} else if ("langChanged".equals(command)) {
			// Field labels come from message texts, so the definitions are rebuilt for the new
			// language.
			addStSearchFields("schEvent", "schEvent");
		}
	}

	@Override
	public List<SchEventItem> getSchEvents(String startDatetime, String endDatetime) {
		// Without a flag, a call is treated as a full refresh that replaces the attendee cache.
		return getSchEvents(startDatetime, endDatetime, true);
	}

	@Override
	public List<SchEventItem> getSchEvents(String startDatetime, String endDatetime, boolean isRefreshAll) {
		List<Long> excludeEventIds = new ArrayList<>();

		/*
		 * when not refreshing all, skip the events that are already cached
		 */
		if (!isRefreshAll && this.cacheSchEventAtt != null) {
			for (SchEventItem sei : this.cacheSchEventAtt) {
				excludeEventIds.add(sei.getSchEvent().getId());
			}
		}

		// Protected, so a subclass can widen the set of users whose events are shown.
		List<Long> uIds = getUIds();
		List<FormatCond> conds = null;
		SchFilter filter = getFilterData("schEvent");
		if (filter != null) {
			conds = StLookupLib.filter2Cond(filter.getFilterGroupDto());
			if (conds != null) {
				// qualify the filter fields with the path from the attendee to the event
				for (FormatCond cond : conds) {
					// A field such as "title" becomes "schEventAtt.hId.schEvent.title", which lets
					// the attendee-based query reach the event's columns.
					cond.setLeftField("schEventAtt.hId.schEvent." + cond.getLeftField());
				}
			}
		}

		// English is the default when the user or their language is missing.
		String myLang = MessLib.sys_en;
		if (userInfo != null && userInfo.getLang() != null)
			myLang = userInfo.getLang();

		List<SchEventItem> eventItems = new ArrayList<>();
		if (myFc != null && !myFc.isTimeLine()) {
			eventItems = CalendarUtil.getSchEventList(startDatetime, endDatetime, uIds, excludeEventIds, conds,
					myLang);
			// A full refresh replaces the cache. A partial refresh queried with the cached ids
			// excluded, so appending the cache gives old and new rows together.
			if (isRefreshAll)
				this.cacheSchEventAtt = eventItems;
			else if (this.cacheSchEventAtt != null)
				eventItems.addAll(this.cacheSchEventAtt);
		}

		// In timeline mode the attendee query, its filter, isRefreshAll and the attendee cache are
		// all bypassed; each module event is wrapped in its own SchEventItem.
		if (myFc != null && myFc.isTimeLine()) {
			List<SchModuleEventDto> moduleEvents = CalendarUtil.getModuleSourceEventList(startDatetime, endDatetime,
					moduleSourceConfigurations.values());
			if (moduleEvents != null) {
				List<SchEventItem> eItems;
				for (SchModuleEventDto dto : moduleEvents) {
					// A source entry with no event list adds nothing.
					if (dto.getEvents() == null)
						continue;
					eItems = new ArrayList<>();
					for (ModuleEvent event : dto.getEvents()) {
						SchEventItem eItem = new SchEventItem();
						eItem.setSchEvent(event);
						eItems.add(eItem);
					}
					eventItems.addAll(eItems);
				}
				// Hook for subclasses; it runs after the events have been added to the result.
				afterQueryModuleSource(moduleEvents);
			}
		}
		this.cacheSchEventResult = eventItems;
		return eventItems;
	}

	@Override
	public FilterFieldData getFilterSearchFields(String type) {
		return schFilterFieldMap.get(type);
	}

	@Override
	public SchFilter getFilterData(String type) {
		// The copy gets new cols and sort lists, but it shares the FilterGroupDto with the stored
		// filter, so changes inside that group reach the stored one.
		SchFilter filter = schFilterDataMap.get(type);
		if (filter != null) {
			SchFilter cloneFilter = new SchFilter();

			List<FormatCol> cloneCols = new ArrayList<>();
			if (filter.getCols() != null)
				cloneCols.addAll(filter.getCols());

			List<FormatSort> cloneSort = new ArrayList<>();
			if (filter.getSort() != null)
				cloneSort.addAll(filter.getSort());

			cloneFilter.setCode(filter.getCode());
			cloneFilter.setCols(cloneCols);
			cloneFilter.setDesc(filter.getDesc());
			cloneFilter.setFilterGroupDto(filter.getFilterGroupDto());
			cloneFilter.setId(filter.getId());
			cloneFilter.setShared(filter.isShared());
			cloneFilter.setSort(cloneSort);
			cloneFilter.setSys(filter.isSys());

			return cloneFilter;
		}
		// Reached only when no filter is stored for the type, so this returns null.
		return schFilterDataMap.get(type);
	}

	@Override
	public void setFilterData(String type, SchFilter filterData) {
		schFilterDataMap.put(type, filterData);
	}

	protected void initEventFilterField() {
		addStSearchFields("schEvent", "schEvent");
	}

	protected List<Long> getUIds() {
		List<Long> uIds = new ArrayList<Long>();
		// Needs userInfo to be set by init; a null user fails here.
		uIds.add(userInfo.getUid());
		return uIds;
	}

	protected void addStSearchFields(String menuCode, String filterType) {
		FilterFieldData fieldInfo = new FilterFieldData();
		MenuItemConfig menuConfig = CawGlobal.getNavMenu(menuCode);
		String stSearchType = "";
		// The nav menu's lookup type is preferred; an empty or absent one falls back to the menu
		// code itself.
		if (menuConfig != null) {
			stSearchType = menuConfig.getLookupType();
		}
		if (StringLib.isEmpty(stSearchType)) {
			stSearchType = menuCode;
		}
		SearchFormatSrc formatData = StLookupLib.getFormatSrc(stSearchType);
		if (formatData != null) {
			List<SearchField> fields = formatData.getCondFields();
			if (fields != null && !fields.isEmpty())
				for (SearchField field : fields) {
					// Start and end times are left out of the filter because the date range comes
					// from the calendar's visible range.
					if (field.getKey().equals("startTime") || field.getKey().equals("endTime"))
						continue;
					// Folder entries become groups that hold fields sharing their key as parent
					// key.
					if (field.isFolder()) {
						fieldInfo.addField(
								FilterField.createGroup(field.getKey(), field.getParentKey(), field.getMess()));
					} else {
						fieldInfo.addField(FilterField.createField(field.getKey(), field.getParentKey(),
								field.getMess(), field.getPattern()));
					}
				}
		}
		getSchFilterFieldMap().put(filterType, fieldInfo);
	}

	/**
	 * Rows are read 1-based from the preference table; when several rows share a filter type, the
	 * first one wins because later ones hit the containsKey check.
	 */
	private void initUserPrefFilter() {
		try {
			SqlTable userPref = CalendarUtil.queryUserFilterPref();
			SchFilter ft;
			if (userPref != null) {
				String type;
				for (int i = 1; i <= userPref.size(); i++) {
					type = userPref.getString(i, "filterType");

					if (schFilterDataMap.containsKey(type))
						continue;

					ft = new SchFilter();
					ft.setCode(userPref.getString(i, "fcode"));
					ft.setDesc(userPref.getString(i, "fdesc"));
					ft.setId(userPref.getLong(i, "fId"));

					String cond = userPref.getString(i, "condition");
					// The condition, columns and sorts are JSON text; an empty column yields no
					// group, or null lists.
					if (!StringLib.isEmpty(cond)) {
						FilterGroupDto filterData = JSON.parseObject(cond, FilterGroupDto.class);
						ft.setFilterGroupDto(filterData);
					}

					String filterCols = userPref.getString(i, "cols");
					List<FormatCol> showSetting = null;
					if (!StringLib.isEmpty(filterCols)) {
						showSetting = JSON.parseArray(filterCols, FormatCol.class);
					}
					ft.setCols(showSetting);

					String sortCols = userPref.getString(i, "sorts");
					List<FormatSort> sortSetting = null;
					if (!StringLib.isEmpty(sortCols)) {
						sortSetting = JSON.parseArray(sortCols, FormatSort.class);
					}
					ft.setSort(sortSetting);
					schFilterDataMap.put(type, ft);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HashMap<String, SchFilter> getSchFilterDataMap() {
		return schFilterDataMap;
	}

	public void setSchFilterDataMap(HashMap<String, SchFilter> schFilterDataMap) {
		this.schFilterDataMap = schFilterDataMap;
	}

	public HashMap<String, FilterFieldData> getSchFilterFieldMap() {
		return schFilterFieldMap;
	}

	public void setSchFilterFieldMap(HashMap<String, FilterFieldData> schFilterFieldMap) {
		this.schFilterFieldMap = schFilterFieldMap;
	}

	protected List<SchEventItem> getCacheSchEventAtt() {
		return cacheSchEventAtt;
	}

	@Override
	public boolean beforeCalendarActionPerformed(CalendarEvent event) {
		UIComponent component = event.getComponent();
		// Recording the component before the action lets getSchEvents tell timeline mode from the
		// normal views.
		if (component != null && component instanceof FullCalendar) {
			myFc = (FullCalendar) component;
		}
		// Returns true in every case.
		return true;
	}

	@Override
	public void calendarActionPerformed(CalendarEvent event) {
		// Any exception, including one from saving the view habit, is discarded silently.
		try {
			UIComponent component = event.getComponent();
			if (component != null && component instanceof FullCalendar) {
				myFc = (FullCalendar) component;
				// Stores the chosen view along with whether this calendar is the shared schedule.
				CalendarUtil.saveUserSchViewHabit(event.getSchView(), ((FullCalendar) component).isSharedSchedule());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * restores the user's saved view configuration
	 */
	public void restoreUserViewConfig() {
		// Reads the user from CawContext again rather than from userInfo, under the "fullCalender"
		// key.
		SchViewConfig svc = CalendarUtil.getUserViewConfig(CawContext.getUser().getUid(), "fullCalender");
		if (svc != null) {
			SchFilter eventFilter = svc.getEventFilter();
			if (eventFilter != null)
				setFilterData("schEvent", eventFilter);
		}

		// Called even when no config was found, so an override must accept null; here it does
		// nothing.
		restoreUserViewConfigJSON(svc);
	}

	public void restoreUserViewConfigJSON(SchViewConfig svc) {
		return;
	}

	@Override
	public void valueChange(ValueChangeEvent vce) {
		super.valueChange(vce);
		UIComponent component = vce.getRootEvent().getComponent();
		component.getId();
	}

	public Date gettDate() {
		return tDate;
	}

	public void settDate(Date tDate) {
		this.tDate = tDate;
	}

	@Override
	public Map<Long, SchModuleSourceConfiguration> getModuleSourceConfigurations() {
		// The map itself is returned, not a copy, so entries a caller adds feed the next timeline
		// query.
		return moduleSourceConfigurations;
	}

	public void afterQueryModuleSource(List<SchModuleEventDto> dtos) {

	}
	
	@Override
	public List<SchEventItem> getCachedSchEvent() {
		// Null until getSchEvents has run once.
		return cacheSchEventResult;
	}
	
	@Override
	public void langChange() {
		// Does the same rebuild as the "langChanged" action command.
		initEventFilterField();
	}
	
}
