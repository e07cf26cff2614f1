/*
 * Composes a message and sends it either as an email through a web service or as a system alert to
 * selected users. initialized fills subject, content, type and action from the dialog parameters.
 * On "send", checkValid first looks for a missing required field, then checkEmailAddress checks
 * the address format, and only then does sendMail run. Each failed check posts an error and leaves
 * the dialog open. The type field decides which recipient field is required and which sending path
 * is taken, and changing it re-renders the panel. A successful send and "cancel" both close the
 * dialog with CANCEL status.
 */
package com.zaldator.bean.view.dialog;

import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.DialogViewListener;
import com.zaldator.bean.view.ViewBean;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.lib.StringLib;
import com.zaldator.core.share.meta.search.StLookupDto;
import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.core.share.sysalert.DmsAlert;
import com.zaldator.core.share.util.SysAlertUtil;
import com.zaldator.web.ValueChangeEvent;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.WebUtil;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.rfws.RestfulWs;
import com.zaldator.web.rfws.WsFactory;
import com.zaldator.web.rfws.WsType;
import com.zaldator.web.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;

import org.apache.http.HttpResponse;

@ManagedBean(name = "dmsNewMsg")
@ViewScoped
public class DmsNewMsgBean extends ViewBean implements DialogViewListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * isEmail compares type with EmailType only; any other value, including SysAlertType, takes
	 * the alert path.
	 */
	private static final String EmailType = "Email";
	private static final String SysAlertType = "SysAlert";

	private String subject = "";

	private String content = "";
	
	private String action = "";

	/**
	 * A new dialog defaults to email unless the "type" parameter says otherwise.
	 */
	private String type = EmailType;

	private String to = "";
	
	/**
	 * Alert recipients; only checked and used when the type is not email.
	 */
	private List<StLookupDto> userList = new ArrayList<>();

	@Override
	public DialogController getDialogController() {
		return (DialogController) controller;
	}

	@Override
	public boolean beforeClose(DialogObject returnObject) {
		return true;
	}
	
	@Override
	protected void initialized() {
		super.initialized();
		
		Map<String, Object> params = this.getDialogController().getParams();
		
		if(params.get("subject") != null) {
			this.setSubject(ConvertLib.toString(params.get("subject")));
		}
		
		if(params.get("content") != null) {
			this.setContent(ConvertLib.toString(params.get("content")));
		}
		
		if(params.get("type") != null) {
			// Any type parameter other than exactly "Email" becomes SysAlertType, so after
			// initialization type holds one of the two constants.
			this.setType(ConvertLib.toString(params.get("type")).equals(EmailType) ? EmailType : SysAlertType);
		}
		
		if(params.get("action") != null) {
			this.setAction(ConvertLib.toString(params.get("action")));
		}
	}

	@Override
	public void actionPerformed(ViewActionEvent vae) {
		super.actionPerformed(vae);
		final String actionCommand = vae.getActionCommand();
		if ("send".equals(actionCommand)) {
			// checkValid returns the label of the first missing field, or "" when all required
			// fields are filled.
			String emptyField = this.checkValid();
			if (emptyField.isEmpty()) {
				// The address format is only checked once every required field is present; on a
				// bad address checkEmailAddress has already posted its own error.
				if (!this.checkEmailAddress())
					return;
				this.sendMail();
			} else {
				// The missing field's label appears in both the summary and the detail of the
				// error message.
				MessageUtil.postHtmlMessage(WebUtil.getFacesId("mainForm"), FacesMessage.SEVERITY_ERROR, WebUtil.encodeMess(new String[]{"msg.requiredFieldMiss"}) + 
						" [" + WebUtil.encodeMess(new String[]{"udf.fieldName"}) + " = " + emptyField + "]", 
						String.format(WebUtil.encodeMess(new String[]{"core.requiredEmpty"}), "[" + StringLib.genUnionString(", ", new Object[] {emptyField}) + "]"));
			}
		} else if ("cancel".equals(actionCommand)) {
			((DialogController) controller).closeDialog(DialogObject.DialogStatus.CANCEL, null);
		}
	}

	public boolean checkEmailAddress() {
		// System alerts carry no addresses, so the check passes for them.
		if(!this.isEmail()) return true;
		for (String item : this.to.split(";")) {
			String email = item.trim();
			if (!StringLib.isEmpty(email) && !StringLib.isValidEmailAddress(email)) {
				MessageUtil.postHtmlMessage(WebUtil.getFacesId("mainForm"), FacesMessage.SEVERITY_ERROR,
						WebUtil.encodeMess(new String[]{"emailFormatError"}), WebUtil.encodeMess(new String[]{"emailFormatError"}));
				return false;
			}
		}
		return true;
	}

	private String checkValid() {
		// The order fixes which field is reported when several are empty: subject, then content,
		// then "to" for email or the user list for alerts.
		if (subject.isEmpty())
			return CawGlobal.getMess("core.subject");
		else if (content.isEmpty())
			return CawGlobal.getMess("core.content");
		else if(this.isEmail() && to.isEmpty())
			return CawGlobal.getMess("core.to");
		else if(!this.isEmail() && userList.isEmpty())
			return CawGlobal.getMess("user");
		return "";
	}

	private void sendMail() {
		if(!this.isEmail()) {
			// Collecting ids in a set means a user listed twice receives one alert.
			Set<Long> recipient = new HashSet<Long>();
			for(StLookupDto user: this.userList) {
				recipient.add(user.getId());
			}
			DmsAlert alert = new DmsAlert();
			alert.setMessage(this.subject);
			alert.setDetail(this.content);
			alert.setAction(this.action);
			SysAlertUtil.sendAlert(alert, recipient);
			
			WebUtil.showMessage(CawGlobal.getMess("success"), "");
		}
		else {
			// The email goes as a PUT to "email/sendMail" with the raw "to" list, the subject, and
			// the content passed through applyHTML.
			RestfulWs ws = WsFactory.createWS("email/sendMail", WsType.put);
			ws.addQueryParam("to", to);
			ws.addQueryParam("subject", subject);
			ws.addQueryParam("content", StringLib.applyHTML(content));
			HttpResponse response = ws.sendRequest();
			// On a failed response the error is shown and the method returns before the close
			// below, so the dialog stays open for another try.
			if (!WsFactory.isResponseOK(response)) {
				WebUtil.showMessageInfo(response, "", "");
				return;
			}
			WebUtil.showMessage(CawGlobal.getMess("sendMailSuccess"), "");
		}
		((DialogController) controller).closeDialog(DialogObject.DialogStatus.CANCEL, null);
	}

	@Override
	public void valueChange(ValueChangeEvent vce) {
		super.valueChange(vce);
		UIComponent component = vce.getRootEvent().getComponent();
		String id = component.getId();
		// Switching the type re-renders dmsNewMsgPanel so that it shows the recipient field for
		// the new type.
		if (id.equals("type")) {
			WebUtil.update("dmsNewMsgPanel");
		}
	}
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public boolean isEmail() {
		// A null type, or any text other than "Email", counts as a system alert.
		if(type != null && EmailType.equals(type)) return true;
		return false;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public List<StLookupDto> getUserList() {
		return userList;
	}

	public void setUserList(List<StLookupDto> userList) {
		this.userList = userList;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
}
