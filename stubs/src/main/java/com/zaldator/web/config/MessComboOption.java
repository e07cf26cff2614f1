package com.zaldator.web.config;

import com.zaldator.core.share.server.CawGlobal;
import com.zaldator.ui.component.form.inputcombo.ComboOption;

/**
 * Stand-in for the platform's MessComboOption: a combo option whose label is a message code,
 * translated when the label is read.
 */
public class MessComboOption extends ComboOption {
    private static final long serialVersionUID = 1L;

    private String messCode;

    public void setMessCode(String messCode) {
        this.messCode = messCode;
    }

    @Override
    public String getLabel() {
        return CawGlobal.getMess(messCode);
    }
}
