package com.zaldator.ui.component;

/**
 * Stand-in for the platform's CawComponent: what the platform's renderers read of a component.
 */
public interface CawComponent {

    String getRole();

    String getStyleClass();

    String getStyle();

    String getCawObj();

    default Boolean isVisible() {
        return true;
    }
}
