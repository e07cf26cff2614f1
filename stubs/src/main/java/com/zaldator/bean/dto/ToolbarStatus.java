package com.zaldator.bean.dto;

/**
 * Stand-in for the platform's ToolbarStatus: the items of a module toolbar and their state.
 */
public class ToolbarStatus {

    public enum ActionItem {
        create, save, saveAs, saveAsDraft, saveAsTemplate, delete
    }

    public static class ActionStatus {
        private final String name;
        private boolean disable;

        public ActionStatus(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isDisable() {
            return disable;
        }

        public void setDisable(boolean disable) {
            this.disable = disable;
        }
    }
}
