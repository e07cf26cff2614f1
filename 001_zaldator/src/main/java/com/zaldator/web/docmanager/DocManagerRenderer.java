/*
 * Renders the document manager container and turns each elFinder command posted to it into a long
 * request. A command first returns only a key while DocManagerHelper.doAction runs on its own
 * thread and stores its JSON in the long-request cache. A later longRequestComplete call with that
 * key writes the stored result back. Both paths end the JSF response early with raw JSON.
 */
package com.zaldator.web.docmanager;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.core.server.longrequest.LongRequestCache;
import com.zaldator.core.server.longrequest.LongRequestLib;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.logging.CawLog;
import com.zaldator.ui.component.CawComponent;
import com.zaldator.ui.render.CawCoreRenderer;
import com.zaldator.ui.util.CawRenderBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;

@FacesRenderer(componentFamily = "com.webfaces.component",
    rendererType = "com.zaldator.web.docManager")
public class DocManagerRenderer extends CawCoreRenderer {

  @SuppressWarnings("deprecation")
  @Override
  public void decode(FacesContext context, UIComponent component) {

    // a copy: the command's thread reads it after this request has ended
    Map<String, String> params = new HashMap<>(context.getExternalContext().getRequestParameterMap());
    String command = params.get("cmd");

    DocManager dm = (DocManager) component;

    // A missing or foreign value is replaced by a helper with id 0, even when no command follows.
    if (!(dm.getValue() instanceof DocManagerHelper)) {
      dm.setValue(new DocManagerHelper());
    }

    final DocManagerHelper helper = (DocManagerHelper) dm.getValue();

    // a postback of the form by another component is no command
    if (command == null) {
      return;
    }
    // When no cache exists for the key, nothing is written and the request goes on through the
    // normal lifecycle.
    if (command.equals("longRequestComplete")) {
      String lrKey = params.get("lrKey");
      LongRequestCache longReqCache = LongRequestLib.getCache(lrKey);
      if (longReqCache != null) {
        String result = ConvertLib.toString(longReqCache.getResult());
        ResponseWriter resWriter = context.getPartialViewContext().getPartialResponseWriter();
        try {
          resWriter.write(result);
        } catch (IOException e) {
          CawLog.logException(e);
        }
        // Ending here stops JSF from rendering the view after the raw JSON already written.
        context.responseComplete();
      }
    } else {
      // run the command in the background and answer with the key the client polls with
      final String longReqKey = LongRequestLib.addLrCache();
      // The action runs on a plain thread, outside the JSF request, so it must not touch
      // FacesContext; it reads the copy of the request parameters taken above.
      Thread waitThread = new Thread(new Runnable() {
        @Override
        public void run() {
          LongRequestLib.putResult(longReqKey,
              helper == null ? "" : helper.doAction(command, params).toJSONString());
        }

      });
      waitThread.start();

      // The reply is {"lrKey": key}, written while the action may still be running.
      ResponseWriter resWriter = context.getPartialViewContext().getPartialResponseWriter();
      try {
        JSONObject result = new JSONObject();
        result.put("lrKey", longReqKey);
        resWriter.write(result.toJSONString());
      } catch (IOException e) {
        CawLog.logException(e);
      }

      context.responseComplete();
    }
  }

  @Override
  public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
    if (shouldEncode(component) && component instanceof DocManager) {

      CawRenderBuilder builder = CawRenderBuilder.getBuilder(context);
      String clientId = component.getClientId(context);

      // The outer div carries the client id and fills its parent's height; the inner div with the
      // :df suffix is an empty full-height placeholder.
      builder.startElement("div") //
          .setAttribute("id", component.getClientId(context))
          .addClass("caw-fs-component") //
          .addStyle("height", "100%");

      if (component instanceof CawComponent) {
        CawComponent cawComp = (CawComponent) component;
        builder.addClass(cawComp.getStyleClass()) //
            .addStyle(cawComp.getStyle());

        builder.setAttribute("crole", cawComp.getRole());
      }

      // Only an explicit FALSE hides the element; a null visibility leaves it shown.
      if (Boolean.FALSE.equals(((CawComponent) component).isVisible())) {
        builder.addStyle("visibility: hidden;");
      }

      createHtmlData(builder, context, component);

      createOption(builder, context, component);

      builder.startElement("div").setAttribute("id", clientId + ":df").addStyle("height", "100%")
          .endElement("div");

      builder.endElement("div");
      builder.flush();

      builder.flush();

      encodeScript(context, component);
    }
  }

  @Override
  protected void createOption(CawRenderBuilder builder, FacesContext context,
      UIComponent component) {
    super.createOption(builder, context, component);

    String clientId = component.getClientId(context);
    DocManager dm = (DocManager) component;

    if (dm.getValue() instanceof DocManagerHelper) {
      DocManagerHelper helper = (DocManagerHelper) dm.getValue();
      // The start hash is the helper id with an f prefix, e.g. id 42 gives "f42", the same form
      // doAction strips when it reads the hash of an opened folder.
      builder.addOption("startPathHash", "f" + helper.getId());
    }

    builder.addOption("Id", clientId);

    // folderOnly is sent only when true, so a false value adds no option.
    if (dm.isFolderOnly()) {
      builder.addOption("folderOnly", true);
    }

    builder.flush();
  }

  @Override
  protected void encodeScript(FacesContext context, UIComponent component) throws IOException {
    encodeRegisterScript(context, component);
  }
}
