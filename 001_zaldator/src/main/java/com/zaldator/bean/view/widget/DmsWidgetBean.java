/*
 * Caches, per session, one table of document entries for each pair of table type and count,
 * fetched from the dms/getWidget web service and given two display columns. getTable loads an
 * entry only on first access, while reloadTable always fetches again and, when a widget name is
 * given, asks that widget's client grid to redraw. A cached TableData is refilled in place rather
 * than replaced, so anyone already holding it sees the new rows.
 */
package com.zaldator.bean.view.widget;

import com.zaldator.bean.util.FileUtil;
import com.zaldator.core.share.data.SqlTable;
import com.zaldator.core.share.data.SqlTableField;
import com.zaldator.core.share.dto.ge.GlobalSetting;
import com.zaldator.core.share.lib.DateLib;
import com.zaldator.core.share.lib.SqlTableLib;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.ui.application.FacesAssistant;
import com.zaldator.web.WebUtil;
import com.zaldator.web.component.edittable.TableData;
import com.zaldator.web.rfws.RestfulWs;
import com.zaldator.web.rfws.WsFactory;
import com.zaldator.web.rfws.WsType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.component.UIComponent;

import org.apache.http.HttpResponse;

@ManagedBean(name = "dmsWidget")
@SessionScoped
public class DmsWidgetBean implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Keyed by tableType + "^.^" + count, e.g. "recent^.^5"; an empty or failed fetch still stores
   * an empty table, so getTable does not fetch that key again.
   */
  private HashMap<String, TableData> tableMap = new HashMap<>();

  //////////////////////////////////////// Life Cycle ////////////////////////////////////////
  @PostConstruct
  public void initialize() {
    if (tableMap == null) {
      tableMap = new HashMap<>();
    }
  }

  //////////////////////////////////////// Public Function ////////////////////////////////////////
  public void reloadTable(String widgetName, String tableType, int count) {
    loadTable(widgetName, tableType, count);
  }

  public void loadTable(String widgetName, String tableType, int count) {
    if (tableMap == null) {
      tableMap = new HashMap<>();
    }
    // Stays null when tableType is empty or the request fails; addDesc then turns it into an empty
    // table.
    SqlTable responseTable = null;
    // A null tableType throws here, although the key below would take it as "null".
    if (!tableType.isEmpty()) {
      RestfulWs ws = WsFactory.createWS("dms/getWidget", WsType.get);
      ws.addQueryParam("tableType", tableType);
      ws.addQueryParam("count", String.valueOf(count));
      HttpResponse response = ws.sendRequest();
      // On failure the server's message is shown to the user and no rows are kept.
      if (!WsFactory.isResponseOK(response)) {
        WebUtil.showMessageInfo(response, "", "");
      } else {
        responseTable = WsFactory.resolveResponseAsSqlTable(response);
      }
    }

    if (tableMap.containsKey(tableType + "^.^" + count)
        && tableMap.get(tableType + "^.^" + count) != null) {
      TableData myData = tableMap.get(tableType + "^.^" + count);
      // Clearing and appending keeps the same TableData instance; the put only rewrites the same
      // mapping.
      myData.getTable().clear();
      SqlTableLib.append(myData.getTable(), addDesc(responseTable));
      tableMap.put(tableType + "^.^" + count, myData);
    } else {
      TableData myData = new TableData(addDesc(responseTable));
      tableMap.put(tableType + "^.^" + count, myData);
    }

    if (widgetName != null && !widgetName.isEmpty()) {
      // The grid's component id is built from the widget name; when no such component is in the
      // current view, nothing is sent to the client.
      UIComponent table = WebUtil.findComponent("DmsWidget_" + widgetName + "_table");
      if (table != null) {
        FacesAssistant.getCurrentInstance().execute(
            "EditTable.reloadGrid(\"" + WebUtil.getFacesId(table.getId()) + "\", false);");
      }
    }
  }

  /**
   * Adds fileSizeStr and lastModifyDateStr to every row, formatted from fileSize via FileUtil and
   * from lastModifyDate with the global date-time format; rows are addressed from 1 to size(). A
   * null input yields a new empty SqlTable, so callers always get a table.
   */
  private SqlTable addDesc(SqlTable myTable) {
    if (myTable == null) {
      return new SqlTable();
    }
    GlobalSetting gs = CawGlobal.getGlobalOption();
    String dateTimeFormat = gs.getDateTimeFormat();
    myTable.addField(new SqlTableField("fileSizeStr", String.class));
    myTable.addField(new SqlTableField("lastModifyDateStr", String.class));
    for (int i = 1; i <= myTable.size(); i++) {
      myTable.setString(i, "fileSizeStr", FileUtil.getFileSizeStr(myTable.getLong(i, "fileSize")));
      myTable.setString(i, "lastModifyDateStr", DateLib
          .formatDate((Date) myTable.getObject(i, "lastModifyDate"), dateTimeFormat));
    }
    return myTable;
  }

  public TableData getTable(String tableType, int count) {
    // The empty widget name means a lazy load sends no reload script to the client.
    if (tableMap == null || !tableMap.containsKey(tableType + "^.^" + count)) {
      loadTable("", tableType, count);
    }
    return tableMap.get(tableType + "^.^" + count);
  }

  public void goToDms() {
    WebUtil.openFrame("dms");
  }

}
