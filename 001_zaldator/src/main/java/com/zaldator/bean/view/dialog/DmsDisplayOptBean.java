/*
 * Lets the user choose display options and filters for a file listing, then hands them back to the
 * caller. controllerInitialized reads the request parameters "file", "showFolderSize" and
 * "showExt", and an optional JSON "filter". Each key present in that filter switches on its flag
 * and seeds its value, and user ids separated by ";" are resolved to lookup entries. On "save",
 * actionPerformed rebuilds the same filter JSON from those flags and fields and closes the dialog
 * with OK. The filter goes back as a JSON string, together with the showFolderSize and showExt
 * settings. "cancel", or a reporting dialog that closed with YES, closes the dialog with CANCEL.
 */
package com.zaldator.bean.view.dialog;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.ViewController;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.meta.search.StLookupDto;
import com.zaldator.core.share.meta.search.StLookupLib;
import com.zaldator.ui.util.FacesUtil;
import com.zaldator.web.ValidateEvent;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.ViewListener;
import com.zaldator.web.WebUtil;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject.DialogStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

@ManagedBean(name = "dmsDisplayOpt")
@ViewScoped
public class DmsDisplayOptBean implements ViewListener, Serializable {
	private static final long serialVersionUID = 3239310345920934025L;

	private String fileHash;

	/**
	 * Each flag decides whether its value is written into the saved filter; on entry a flag is set
	 * by the presence of the matching key in the incoming filter.
	 */
	private boolean filterName = false;
	private boolean filterDate = false;
	private boolean filterUser = false;
	private boolean filterFolder = false;
	private boolean filterFav = false;
	private boolean showFolderSize = false;
	private boolean showExt = false;

	/**
	 * These start as "" rather than null because the save branch calls isEmpty on them.
	 */
	private String fName = "";
	private String fDate = "";

	/**
	 * Holds the users resolved from the incoming id list; ids that the lookup cannot resolve are
	 * dropped here and so vanish on the next save.
	 */
	private ArrayList<StLookupDto> userList = new ArrayList<StLookupDto>();

	@Override
	public void controllerInitialized(ViewController controller) {
		Map<String, String> requestMap = FacesUtil.getRequestParamMap();
		this.setFileHash(requestMap.get("file"));
		// Only the exact text "true" turns an option on; an absent parameter or any other value
		// leaves it false.
		this.setShowFolderSize(requestMap.get("showFolderSize") != null && requestMap.get("showFolderSize").equals("true"));
		this.setShowExt(requestMap.get("showExt") != null && requestMap.get("showExt").equals("true"));

		// Without a filter parameter every filter flag keeps its false default and the value
		// fields stay empty.
		if (requestMap.get("filter") == null)
			return;

		JSONObject filter = JSONObject.parseObject(requestMap.get("filter"));
		if (filter.get("name") != null) {
			this.setFilterName(true);
			this.setfName((String) filter.get("name"));
		}
		if (filter.get("date") != null) {
			this.setFilterDate(true);
			this.setfDate((String) filter.get("date"));
		}
		if (filter.get("user") != null) {
			this.setFilterUser(true);
			// For example, "3;7" is split into "3" and "7", and each is converted to a long and
			// looked up as a "user" entry.
			for (String id : ((String) filter.get("user")).split(";")) {
				StLookupDto user = StLookupLib.getDto("user", ConvertLib.toLong(id));
				if (user != null)
					this.userList.add(user);
			}
		}
		if (filter.get("folder") != null) {
			// Unlike name, date and user, folder and fav take the JSON value itself, so a stored
			// false keeps the flag off.
			this.setFilterFolder((boolean) filter.get("folder"));
		}
		if (filter.get("fav") != null) {
			this.setFilterFav((boolean) filter.get("fav"));
		}
	}

	@Override
	public void actionPerformed(ViewActionEvent vae) {
		final String command = vae.getActionCommand();

		DialogController controller = (DialogController) WebUtil.getViewController();

		if (StringLib.isEqual(command, "save")) {
			JSONObject closeArgs = new JSONObject();
			JSONObject filter = new JSONObject();
			// A name or date filter that is switched on but left blank is not saved at all.
			if (this.filterName && !this.fName.isEmpty())
				filter.put("name", this.fName);
			if (this.filterDate && !this.fDate.isEmpty())
				filter.put("date", this.fDate);
			if (this.filterUser && this.userList.size() > 0) {
				String userListStr = "";
				for (StLookupDto user : this.userList) {
					// Joins the ids with ";" and no leading separator, e.g. users 3 and 7 give
					// "3;7", the same format controllerInitialized splits.
					userListStr = userListStr + (userListStr.isEmpty() ? "" : ";") + user.getId();
				}
				filter.put("user", userListStr);
			}
			if(this.filterFolder) filter.put("folder", true);
			if(this.filterFav) filter.put("fav", true);

			// The filter is passed nested as a JSON string, not as an object, matching how it
			// arrives as a request parameter.
			closeArgs.put("filters", filter.toJSONString());

			// showFolderSize is only written when true, so its absence means false; showExt is
			// always written as the text "true" or "false".
			if(this.showFolderSize) closeArgs.put("showFolderSize", true);
			closeArgs.put("showExt", this.showExt ? "true" : "false");

			controller.closeDialog(DialogStatus.OK, closeArgs);
		} else if (StringLib.isEqual(command, "cancel")) {
			controller.closeDialog(DialogStatus.CANCEL, null);
		}
	}

	@Override
	public void dialogCallback(ViewActionEvent vae) {
		CawDialog dialog = (CawDialog) vae.getSource();
		DialogStatus status = dialog.getCloseStatus();

		if (DialogStatus.YES.equals(status)) {
			DialogController controller = (DialogController) WebUtil.getViewController();
			controller.closeDialog(DialogStatus.CANCEL, null);
		}
	}

	@Override
	public boolean validateValue(ValidateEvent ve) {
		return true;
	}

	@Override
	public void valueChange(ValueChangeEvent vce) {
        String compID = vce.getComponent().getId();
        // A change on any component whose id starts with "enable" re-renders filterPanel, so the
        // fields that depend on that switch are refreshed.
        if(compID.startsWith("enable")){
			WebUtil.update("filterPanel");
		}
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public boolean isFilterName() {
		return filterName;
	}

	public void setFilterName(boolean filterName) {
		this.filterName = filterName;
	}

	public boolean isFilterDate() {
		return filterDate;
	}

	public void setFilterDate(boolean filterDate) {
		this.filterDate = filterDate;
	}

	public boolean isFilterUser() {
		return filterUser;
	}

	public void setFilterUser(boolean filterUser) {
		this.filterUser = filterUser;
	}

	public boolean isFilterFolder() {
		return filterFolder;
	}

	public void setFilterFolder(boolean filterFolder) {
		this.filterFolder = filterFolder;
	}

	public boolean isFilterFav() {
		return filterFav;
	}

	public void setFilterFav(boolean filterFav) {
		this.filterFav = filterFav;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getfDate() {
		return fDate;
	}

	public void setfDate(String fDate) {
		this.fDate = fDate;
	}

	public ArrayList<StLookupDto> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<StLookupDto> userList) {
		this.userList = userList;
	}

	public boolean isShowFolderSize() {
		return showFolderSize;
	}

	public void setShowFolderSize(boolean showFolderSize) {
		this.showFolderSize = showFolderSize;
	}

	public boolean isShowExt() {
		return showExt;
	}

	public void setShowExt(boolean showExt) {
		this.showExt = showExt;
	}

}
