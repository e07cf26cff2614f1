package stubs;

import com.alibaba.fastjson.JSONObject;
import com.zaldator.bean.view.DialogController;
import com.zaldator.bean.view.DialogViewListener;
import com.zaldator.bean.view.ModuleBean;
import com.zaldator.bean.view.ModuleController;
import com.zaldator.bean.view.ViewController;
import com.zaldator.core.share.annotation.SysAlertRenderer;
import com.zaldator.core.share.lib.CawLib;
import com.zaldator.core.share.lib.ConvertLib;
import com.zaldator.core.share.meta.navmenu.MenuItemConfig;
import com.zaldator.core.share.meta.search.StLookupLib;
import com.zaldator.ui.component.CawFacesComponent;
import com.zaldator.ui.component.file.FileInput;
import com.zaldator.web.ViewActionEvent;
import com.zaldator.web.ViewListener;
import com.zaldator.web.component.edittable.EditTable;
import com.zaldator.web.component.edittable.EditTableModel;
import com.zaldator.web.config.CawDialog;
import com.zaldator.web.config.DialogObject;
import com.zaldator.web.sysalert.render.AbstractAlertRender;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.render.FacesRenderer;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;

import org.apache.myfaces.test.mock.MockExternalContext22;
import org.apache.myfaces.test.mock.MockFacesContext22;
import org.apache.myfaces.test.mock.MockHttpServletRequest;
import org.apache.myfaces.test.mock.MockHttpServletResponse;
import org.apache.myfaces.test.mock.MockPartialViewContext;
import org.apache.myfaces.test.mock.MockRenderKit;
import org.apache.myfaces.test.mock.MockResponseWriter;
import org.apache.myfaces.test.mock.MockServletContext;

/**
 * Part of the host console (the stand-in for the platform's page runtime): it holds the open frame
 * and the dialogs above it, builds a request for each user event, creates beans by their
 * managed-bean name and hands them their controller and events. Dialogs open and close once the
 * event that asked for them is done, as they would after the browser's round trip.
 */
public class Host {
    public static final String FORM_ID = "mainForm";

    /** An open view: its bean, controller, the dialog it was opened as, and its components. */
    public static class View {
        public final String name;
        public final Object bean;
        public final ViewController controller;
        public final CawDialog dialog;
        public final View opener;
        final UIForm form = new UIForm();
        final Map<String, UIComponent> components = new LinkedHashMap<>();

        View(String name, Object bean, ViewController controller, CawDialog dialog, View opener) {
            this.name = name;
            this.bean = bean;
            this.controller = controller;
            this.dialog = dialog;
            this.opener = opener;
            form.setId(FORM_ID);
        }
    }

    /** A request: its FacesContext and what is written to the response. */
    static class Request extends MockFacesContext22 {
        private final StringWriter body = new StringWriter();
        private final FacesContext previous;
        private static final RenderKit RENDER_KIT = new MockRenderKit();
        private final MockPartialViewContext partial = new MockPartialViewContext(this);

        Request(Map<String, String> params, FacesContext previous) {
            super(external(params));
            this.previous = previous;
            setResponseWriter(new MockResponseWriter(body, "text/html", "UTF-8"));
        }

        private static MockExternalContext22 external(Map<String, String> params) {
            MockHttpServletRequest request = new MockHttpServletRequest();
            params.forEach(request::addParameter);
            return new MockExternalContext22(new MockServletContext(), request, new MockHttpServletResponse());
        }

        @Override
        public PartialViewContext getPartialViewContext() {
            return partial;
        }

        @Override
        public RenderKit getRenderKit() {
            return RENDER_KIT;
        }

        String finish() {
            release();
            setCurrentInstance(previous);
            return body.toString();
        }
    }

    private static View frame;
    private static final Deque<View> DIALOGS = new ArrayDeque<>();
    private static View active;
    private static final List<Runnable> PENDING = new ArrayList<>();
    private static Map<String, Class<?>> beans;
    private static Map<String, Class<?>> renderers;
    private static Map<String, Class<?>> alertRenderers;
    private static final Map<String, Object> SESSION_BEANS = new HashMap<>();

    /** Closes every view and forgets the session's beans. */
    public static void reset() {
        frame = null;
        DIALOGS.clear();
        active = null;
        PENDING.clear();
        newSession();
    }

    /** A login starts a new session: its session beans begin afresh. */
    public static void newSession() {
        SESSION_BEANS.clear();
    }

    public static View top() {
        return DIALOGS.isEmpty() ? frame : DIALOGS.peek();
    }

    public static ViewController activeController() {
        View view = active != null ? active : top();
        return view == null ? null : view.controller;
    }

    /** Runs one user event as a request with these parameters, then opens and closes dialogs. */
    public static void request(Map<String, String> params, Runnable work) {
        Request request = new Request(params, FacesContext.getCurrentInstance());
        String body;
        try {
            work.run();
            while (!PENDING.isEmpty()) {
                PENDING.remove(0).run();
            }
        } finally {
            PENDING.clear();
            body = request.finish();
        }
        if (!body.isEmpty()) {
            Out.print("response", body);
        }
    }

    /** Runs a call on a view's bean, the view being the one WebUtil sees. */
    public static void dispatch(View view, Runnable call) {
        View previous = active;
        active = view;
        try {
            call.run();
        } finally {
            active = previous;
        }
    }

    /** Opens a view as the frame, or as a dialog above the others. */
    public static View open(String name, Map<String, String> params, CawDialog dialog, View opener) {
        Class<?> type = beanClass(name);
        if (type == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        Object bean = newBean(type);
        ViewController controller;
        if (dialog != null) {
            controller = new DialogController(dialog);
        } else if (bean instanceof ModuleBean) {
            MenuItemConfig menu = Meta.menuOfView(name);
            controller = new ModuleController((ModuleBean) bean, menu.getModule(), menu.getCode());
        } else {
            controller = new ViewController();
        }
        View view = new View(name, bean, controller, dialog, opener);
        JSONObject defs = Meta.view(name);
        for (String id : defs.keySet()) {
            component(view, id);
        }
        if (dialog == null) {
            frame = view;
            DIALOGS.clear();
        } else {
            DIALOGS.push(view);
        }
        Out.print(dialog == null ? "view" : "dialog", "opened " + name + " " + params
                + (dialog == null || dialog.getParams().isEmpty() ? "" : " params=" + dialog.getParams()));
        dispatch(view, () -> {
            if (bean instanceof ViewListener) {
                ((ViewListener) bean).controllerInitialized(controller);
            }
            if (controller instanceof ModuleController) {
                long id = ConvertLib.toLong(params.get("id"));
                if (id > 0) {
                    ((ModuleController) controller).read(id);
                } else {
                    ((ModuleController) controller).create();
                }
            }
            render(view);
        });
        return view;
    }

    /** Renders the view's components that have a platform renderer. */
    public static void render(View view) {
        for (UIComponent component : view.components.values()) {
            CawFacesComponent info = component.getClass().getAnnotation(CawFacesComponent.class);
            Renderer renderer = info == null ? null : renderer(info.rendererType());
            if (renderer != null) {
                bind(view, component);
                StringWriter html = new StringWriter();
                FacesContext context = FacesContext.getCurrentInstance();
                javax.faces.context.ResponseWriter previous = context.getResponseWriter();
                context.setResponseWriter(new MockResponseWriter(html, "text/html", "UTF-8"));
                try {
                    renderer.encodeEnd(context, component);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                } finally {
                    context.setResponseWriter(previous);
                }
                Out.print("render", html.toString());
            }
        }
    }

    /** Has the component's renderer decode the current request. */
    public static void decode(View view, UIComponent component) {
        bind(view, component);
        renderer(component.getClass().getAnnotation(CawFacesComponent.class).rendererType())
                .decode(FacesContext.getCurrentInstance(), component);
    }

    /** Opens a dialog once the current event is done. */
    public static void showDialog(CawDialog dialog) {
        View opener = active != null ? active : top();
        PENDING.add(() -> {
            String url = dialog.getUrl();
            String name = url.substring(url.lastIndexOf('/') + 1).replace(".faces", "");
            if (beanClass(name) != null) {
                Map<String, String> params = new LinkedHashMap<>();
                dialog.getRequestParams().forEach((k, v) -> params.put(k, ConvertLib.toString(v)));
                request(params, () -> open(name, params, dialog, opener));
            } else {
                DIALOGS.push(new View(url, null, new DialogController(dialog), dialog, opener));
                if ("askif".equals(url)) {
                    Out.print("ask", dialog.getDialogName() + " (" + dialog.getTarget() + "): " + dialog.getParams().get("message"));
                } else {
                    Out.print("dialog", "opened " + url + " name=" + dialog.getDialogName() + " " + dialog.getRequestParams()
                            + (dialog.getParams().isEmpty() ? "" : " params=" + dialog.getParams()));
                }
            }
        });
    }

    /** Closes the dialog of that controller, unless its bean vetoes, and calls back its opener. */
    public static void closeDialog(DialogController controller, DialogObject.DialogStatus status, Object result) {
        View view = null;
        for (View v : DIALOGS) {
            if (v.controller == controller) {
                view = v;
            }
        }
        if (view == null) {
            throw new IllegalStateException("dialog is not open");
        }
        DialogObject returnObject = new DialogObject(status, result);
        if (view.bean instanceof DialogViewListener && !((DialogViewListener) view.bean).beforeClose(returnObject)) {
            Out.print("dialog", "close refused by " + view.name);
            return;
        }
        View closing = view;
        PENDING.add(() -> {
            DIALOGS.remove(closing);
            closing.dialog.close(returnObject);
            Out.print("dialog", "closed " + closing.name + " " + status + " " + ConvertLib.toString(result));
            View opener = closing.opener;
            if (opener == null || (opener.bean != null && !DIALOGS.contains(opener) && opener != frame)) {
                return;
            }
            dispatch(opener, () -> {
                if (closing.dialog.getCallback() != null) {
                    closing.dialog.getCallback().callback(closing.dialog);
                } else if (opener.bean instanceof ViewListener) {
                    ((ViewListener) opener.bean).dialogCallback(new ViewActionEvent(closing.dialog, null, closing.dialog.getDialogName()));
                }
            });
        });
    }

    /** A component of the view by id (with or without the form prefix); one not declared is made. */
    public static UIComponent component(View view, String id) {
        String shortId = id.startsWith(FORM_ID + ":") ? id.substring(FORM_ID.length() + 1) : id;
        UIComponent component = view.components.get(shortId);
        if (component == null) {
            JSONObject def = Meta.view(view.name).getJSONObject(shortId);
            String type = def == null ? "" : def.getString("type");
            if ("grid".equals(type)) {
                EditTable table = new EditTable();
                table.setTableName(def.containsKey("table") ? def.getString("table") : shortId);
                component = table;
            } else if ("file".equals(type)) {
                component = new FileInput();
            } else if (def != null && def.containsKey("class")) {
                component = (UIComponent) newBean(classForName(def.getString("class")));
            } else {
                component = new UIInput();
            }
            component.setId(shortId);
            view.form.getChildren().add(component);
            view.components.put(shortId, component);
            final UIComponent made = component;
            if (def != null) {
                def.forEach((k, v) -> {
                    if (!k.equals("type") && !k.equals("class") && !k.equals("value") && !k.equals("table") && !k.equals("model")) {
                        setProperty(made, k, v, null);
                    }
                });
            }
        }
        return component;
    }

    /** The component of that id in the view WebUtil sees, or in the frame; null when none. */
    public static UIComponent findComponent(String id) {
        String shortId = id.startsWith(FORM_ID + ":") ? id.substring(FORM_ID.length() + 1) : id;
        View view = active != null ? active : top();
        if (view != null && view.components.containsKey(shortId)) {
            return view.components.get(shortId);
        }
        return frame != null ? frame.components.get(shortId) : null;
    }

    /** Gives a component the value of its bean property, and a grid the model its bean holds (else it keeps its own). */
    public static void bind(View view, UIComponent component) {
        JSONObject def = Meta.view(view.name).getJSONObject(component.getId());
        if (def != null && def.containsKey("value")) {
            ((javax.faces.component.ValueHolder) component).setValue(getProperty(view.bean, def.getString("value")));
        }
        if (component instanceof EditTable) {
            EditTable table = (EditTable) component;
            Object model = def != null && def.containsKey("model") ? getProperty(view.bean, def.getString("model"))
                    : view.bean instanceof ModuleBean ? ((ModuleBean) view.bean).getTableModel(table.getTableName()) : null;
            if (model != null) {
                table.setModel((EditTableModel) model);
            }
        }
    }

    /** Writes a download to the downloads folder and prints where. */
    public static void download(byte[] data, String fileName) {
        try {
            Path folder = Paths.get(CawLib.getPath_Jboss(), "downloads");
            Files.createDirectories(folder);
            Path file = folder.resolve(new File(fileName).getName());
            Files.write(file, data);
            Out.print("download", file + " (" + data.length + " bytes)");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The session-scoped bean of that name, made on first use. */
    public static Object sessionBean(String name) {
        return SESSION_BEANS.computeIfAbsent(name, n -> {
            Class<?> type = beanClass(n);
            if (type == null) {
                throw new IllegalArgumentException("no bean " + n);
            }
            return newBean(type);
        });
    }

    public static Object getProperty(Object bean, String name) {
        if (name.contains(".")) {
            return getProperty(getProperty(bean, name.substring(0, name.lastIndexOf('.'))), name.substring(name.lastIndexOf('.') + 1));
        }
        try {
            for (PropertyDescriptor p : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (p.getName().equals(name) && p.getReadMethod() != null) {
                    return p.getReadMethod().invoke(bean);
                }
            }
        } catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no property " + name + " on " + bean.getClass().getSimpleName());
    }

    /**
     * Sets a bean property from a value; text is converted to the property's type (a list takes
     * ';'-separated ids of the look-up named, as that look-up's entries; an id it lacks is dropped).
     */
    public static void setProperty(Object bean, String name, Object value, String lookup) {
        if (name.contains(".")) {
            setProperty(getProperty(bean, name.substring(0, name.lastIndexOf('.'))), name.substring(name.lastIndexOf('.') + 1), value, lookup);
            return;
        }
        try {
            for (PropertyDescriptor p : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (p.getName().equals(name) && p.getWriteMethod() != null) {
                    Class<?> type = p.getPropertyType();
                    Object v = value;
                    if (value instanceof String && (type == boolean.class || type == Boolean.class)) {
                        v = ConvertLib.toBoolean(value);
                    } else if (value instanceof String && (type == long.class || type == Long.class)) {
                        v = ConvertLib.toLong(value);
                    } else if (value instanceof String && (type == int.class || type == Integer.class)) {
                        v = ConvertLib.toInteger(value);
                    } else if (value instanceof String && List.class.isAssignableFrom(type)) {
                        List<Object> list = new ArrayList<>();
                        for (String id : ((String) value).split(";")) {
                            Object entry = id.trim().isEmpty() ? null : StLookupLib.getDto(lookup, ConvertLib.toLong(id.trim()));
                            if (entry != null) {
                                list.add(entry);
                            }
                        }
                        v = list;
                    }
                    p.getWriteMethod().invoke(bean, v);
                    return;
                }
            }
        } catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bean made the way the container makes it: constructed, then its @PostConstruct run. */
    private static Object newBean(Class<?> type) {
        // Only the no-argument constructor is used and no @ManagedProperty value is injected,
        // whereas a JSF container sets a managed bean's managed properties before it calls
        // @PostConstruct.
        try {
            Object bean = type.getDeclaredConstructor().newInstance();
            List<String> called = new ArrayList<>();
            // The walk starts at the bean's own class and climbs to its superclasses, so a
            // subclass's @PostConstruct method runs before an inherited one. The container does
            // the reverse and runs superclass methods first. A method name already called is
            // skipped, so an overridden method runs once.
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(PostConstruct.class) && !called.contains(m.getName())) {
                        called.add(m.getName());
                        m.setAccessible(true);
                        m.invoke(bean);
                    }
                }
            }
            return bean;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Class<?> beanClass(String name) {
        scan();
        return beans.get(name);
    }

    private static Renderer renderer(String rendererType) {
        scan();
        Class<?> type = renderers.get(rendererType);
        return type == null ? null : (Renderer) newBean(type);
    }

    /** A new alert renderer of that renderer type, or null. */
    public static AbstractAlertRender alertRenderer(String rendererType) {
        scan();
        Class<?> type = alertRenderers.get(rendererType);
        return type == null ? null : (AbstractAlertRender) newBean(type);
    }

    /** Finds the managed beans, renderers and alert renderers among the classes under com/zaldator. */
    private static synchronized void scan() {
        if (beans != null) {
            return;
        }
        beans = new HashMap<>();
        renderers = new HashMap<>();
        alertRenderers = new HashMap<>();
        try {
            Enumeration<URL> roots = Host.class.getClassLoader().getResources("com/zaldator");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                Path root = Paths.get(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root.resolve("com/zaldator"))) {
                    files.filter(p -> p.toString().endsWith(".class") && !p.toString().contains("$")).forEach(p -> {
                        String className = root.relativize(p).toString().replace(File.separatorChar, '.').replace(".class", "");
                        Class<?> type = classForName(className);
                        ManagedBean mb = type.getAnnotation(ManagedBean.class);
                        if (mb != null) {
                            String name = mb.name().isEmpty() ? Introspector.decapitalize(type.getSimpleName()) : mb.name();
                            beans.put(name, type);
                        }
                        FacesRenderer fr = type.getAnnotation(FacesRenderer.class);
                        if (fr != null) {
                            renderers.put(fr.rendererType(), type);
                        }
                        SysAlertRenderer ar = type.getAnnotation(SysAlertRenderer.class);
                        if (ar != null) {
                            alertRenderers.put(ar.rendererType(), type);
                        }
                    });
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
