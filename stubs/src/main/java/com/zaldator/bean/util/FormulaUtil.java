package com.zaldator.bean.util;

import com.zaldator.web.component.formula.VariableOption;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogCallback;

import java.util.List;
import java.util.Map;

import stubs.Host;

/**
 * Stand-in for the platform's FormulaUtil: opens the platform's formula editor, which the host
 * console shows with its variables and test data and answers with close; the callback then gets
 * the closed dialog, whose result is the formula text.
 */
public class FormulaUtil {

    public static void openEditor(String formula, List<VariableOption> variables, Map<String, Object> testData,
            DialogCallback callback) {
        CawDialog dialog = CawDialog.createDialog("/view/dialog/formula/formulaEditor.faces", "formulaEditor");
        dialog.addParam("formula", formula);
        StringBuilder names = new StringBuilder();
        for (VariableOption option : variables) {
            names.append(names.length() == 0 ? "" : ",").append(option.getName());
        }
        dialog.addParam("variables", names.toString());
        dialog.addParam("testData", testData);
        dialog.setCallback(callback);
        Host.showDialog(dialog);
    }
}
