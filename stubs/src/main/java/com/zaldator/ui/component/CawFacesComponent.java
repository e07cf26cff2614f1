package com.zaldator.ui.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the platform's CawFacesComponent: registers a component type with its tag name and
 * renderer type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CawFacesComponent {

    String value();

    String name();

    String rendererType();
}
