/*
 * Backs the DMS widget's option dialog, holding a DmsWidgetOption taken from the dialog's widget
 * parameter or created fresh, and offering the table types a user can pick.
 */
package com.zaldator.bean.view.widget;

import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.core.share.lib.CawLib;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.web.config.DeskWidget;
import com.zaldator.web.widget.DmsWidgetOption;

import java.util.HashMap;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

@ManagedBean(name = "dmsWidgetOption")
@ViewScoped
public class DmsWidgetOptionBean extends ViewBean implements WidgetOptionBean {

  private static final long serialVersionUID = -3677034789209977474L;

  private DmsWidgetOption option;

  @Override
  public String getApp() {
    return "mac_dms";
  }

  @Override
  public String getName() {
    return "dmsWidget";
  }

  //////////////////////////////////////// Life Cycle ////////////////////////////////////////
  @SuppressWarnings("unchecked")
  @Override
  protected void initialized() {
    // Without a widget parameter a new option is made; otherwise the widget's own option object is
    // edited, and the cast fails if it is of another type.
    DeskWidget widget = ((DialogController) controller).getParam("widget");
    if (widget == null) {
      this.option = new DmsWidgetOption();
    } else {
      this.option = (DmsWidgetOption) widget.getOption();
    }

    // A missing or empty ukey is filled with a new unique key.
    if (this.option.getUkey() == null || this.option.getUkey().isEmpty()) {
      this.option.setUkey(CawLib.getUqKey());
    }
  }

  /** Getter **/
  @Override
  public Object getOption() {
    return this.option;
  }

  @Override
  public void setOption(Object option) {
    this.option = (DmsWidgetOption) option;
  }

  public HashMap<String, String> getTypes() {
    // Maps each localized label to its type value; labels are the keys, so two equal labels would
    // leave one entry.
    HashMap<String, String> types = new HashMap<>();

    types.put(CawGlobal.getMess("dms.favourite"), "favourite");
    types.put(CawGlobal.getMess("dms.recent"), "recent");

    return types;
  }
}
