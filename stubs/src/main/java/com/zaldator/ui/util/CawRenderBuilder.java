package com.zaldator.ui.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

/**
 * Stand-in for the platform's CawRenderBuilder: writes HTML to the response. A start tag stays
 * open for attributes, classes, styles and options until the next element or a flush; the options
 * go out as its data-options attribute.
 */
public class CawRenderBuilder {
    private final FacesContext context;
    private String pendingTag;
    private final StringBuilder attributes = new StringBuilder();
    private final List<String> classes = new ArrayList<>();
    private final List<String> styles = new ArrayList<>();
    private JSONObject options = new JSONObject(true);

    private CawRenderBuilder(FacesContext context) {
        this.context = context;
    }

    public static CawRenderBuilder getBuilder(FacesContext context) {
        return new CawRenderBuilder(context);
    }

    public CawRenderBuilder startElement(String name) {
        flush();
        pendingTag = name;
        return this;
    }

    public CawRenderBuilder setAttribute(String name, Object value) {
        if (value != null) {
            attributes.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
        }
        return this;
    }

    public CawRenderBuilder addClass(String styleClass) {
        if (styleClass != null && !styleClass.isEmpty()) {
            classes.add(styleClass);
        }
        return this;
    }

    public CawRenderBuilder addStyle(String name, String value) {
        return addStyle(name + ":" + value);
    }

    public CawRenderBuilder addStyle(String css) {
        if (css != null && !css.isEmpty()) {
            styles.add(css.endsWith(";") ? css.substring(0, css.length() - 1) : css);
        }
        return this;
    }

    public CawRenderBuilder addOption(String key, Object value) {
        options.put(key, value);
        return this;
    }

    public CawRenderBuilder endElement(String name) {
        flush();
        write("</" + name + ">");
        return this;
    }

    public void write(String text) {
        try {
            context.getResponseWriter().write(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes out the open start tag, if any. */
    public void flush() {
        if (pendingTag == null) {
            return;
        }
        StringBuilder tag = new StringBuilder("<").append(pendingTag).append(attributes);
        if (!classes.isEmpty()) {
            tag.append(" class=\"").append(escape(String.join(" ", classes))).append('"');
        }
        if (!styles.isEmpty()) {
            tag.append(" style=\"").append(escape(String.join(";", styles))).append('"');
        }
        if (!options.isEmpty()) {
            tag.append(" data-options=\"").append(escape(options.toJSONString())).append('"');
        }
        pendingTag = null;
        attributes.setLength(0);
        classes.clear();
        styles.clear();
        options = new JSONObject(true);
        write(tag.append('>').toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
