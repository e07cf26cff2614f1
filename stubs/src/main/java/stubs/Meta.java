package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.zaldator.core.share.meta.dd.DdColumn;
import com.zaldator.core.share.meta.dd.DdTable;
import com.zaldator.core.share.meta.module.Module;
import com.zaldator.core.share.meta.navmenu.MenuItemConfig;
import com.zaldator.core.share.meta.pattern.CawPattern;
import com.zaldator.core.share.meta.pattern.DatePattern;
import com.zaldator.core.share.meta.pattern.OptionItem;
import com.zaldator.core.share.meta.pattern.OptionsPattern;
import com.zaldator.core.share.meta.search.SearchField;
import com.zaldator.core.share.meta.search.StInfo;
import com.zaldator.core.share.meta.search.StSearchInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the platform stand-in: the metadata and messages of the platform and its two parts,
 * read from every data file meta/*.json and mess/*.properties on the class path. A table or module
 * named in several files gets the columns or sub tables of all of them.
 */
public class Meta {
    private static final Pattern COMPOSITE = Pattern.compile("#([^#]+)#");

    /** A look-up: the table it reads, its code and description columns and condition fields. */
    public static class Lookup {
        public String table;
        public String code;
        public String desc;
        public StSearchInfo info;
        public final List<SearchField> condFields = new ArrayList<>();
    }

    private static final Map<String, Module> MODULES = new LinkedHashMap<>();
    private static final Map<String, DdTable> TABLES = new LinkedHashMap<>();
    private static final Map<String, CawPattern> PATTERNS = new LinkedHashMap<>();
    private static final Map<String, MenuItemConfig> MENUS = new LinkedHashMap<>();
    private static final Map<String, Lookup> LOOKUPS = new LinkedHashMap<>();
    private static final Map<String, StInfo> ST_INFOS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> VIEWS = new LinkedHashMap<>();
    private static final Properties MESSAGES = new Properties();

    static {
        for (String file : resources("meta", ".json")) {
            load(JSON.parseObject(read(file), Feature.OrderedField));
        }
        for (String file : resources("mess", ".properties")) {
            try (InputStream in = Meta.class.getClassLoader().getResourceAsStream(file)) {
                MESSAGES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        addBuiltinColumns();
    }

    /** The data files in a resource folder with that ending, by name. */
    static List<String> resources(String folder, String ending) {
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> dirs = Meta.class.getClassLoader().getResources(folder);
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                if ("file".equals(dir.getProtocol())) {
                    for (String name : new File(dir.toURI()).list()) {
                        if (name.endsWith(ending) && !names.contains(folder + "/" + name)) {
                            names.add(folder + "/" + name);
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Collections.sort(names);
        return names;
    }

    static String read(String resource) {
        InputStream in = Meta.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("missing data file " + resource);
        }
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    private static void load(JSONObject json) {
        JSONObject tables = json.getJSONObject("tables");
        for (String name : tables == null ? new ArrayList<String>() : tables.keySet()) {
            JSONObject t = tables.getJSONObject(name);
            DdTable table = new DdTable(name, t.getString("mess"), t.getBooleanValue("sys"), t.getBooleanValue("virtual"));
            JSONArray columns = t.getJSONArray("columns");
            for (int i = 0; i < columns.size(); i++) {
                JSONArray c = columns.getJSONArray(i);
                String flags = c.size() > 4 ? c.getString(4) : "";
                table.getColumn().put(c.getString(0), new DdColumn(c.getString(0), type(c.getString(1)),
                        c.getString(2), c.getString(3), flags.contains("b"), flags.contains("s")));
            }
            if (TABLES.containsKey(name)) {
                TABLES.get(name).getColumn().putAll(table.getColumn());
            } else {
                TABLES.put(name, table);
            }
        }
        JSONObject modules = json.getJSONObject("modules");
        for (String name : modules == null ? new ArrayList<String>() : modules.keySet()) {
            JSONObject m = modules.getJSONObject(name);
            Module module = MODULES.containsKey(name) ? MODULES.get(name)
                    : new Module(name, m.getString("mess"), m.getString("mainTable"));
            module.getTable().put(module.getMainTable(), "");
            JSONObject subs = m.getJSONObject("tables");
            for (String sub : subs == null ? new ArrayList<String>() : subs.keySet()) {
                module.getTable().put(sub, subs.getString(sub));
            }
            MODULES.put(name, module);
        }
        JSONObject patterns = json.getJSONObject("patterns");
        for (String code : patterns == null ? new ArrayList<String>() : patterns.keySet()) {
            JSONObject p = patterns.getJSONObject(code);
            String type = p.getString("type");
            CawPattern pattern;
            if ("options".equals(type)) {
                OptionsPattern options = new OptionsPattern(code);
                JSONArray items = p.getJSONArray("items");
                for (int i = 0; i < items.size(); i++) {
                    options.getItems().add(new OptionItem(items.getJSONArray(i).get(0), items.getJSONArray(i).getString(1)));
                }
                pattern = options;
            } else if ("date".equals(type)) {
                pattern = new DatePattern(code);
            } else {
                pattern = new CawPattern(code, type);
            }
            PATTERNS.put(code, pattern);
        }
        JSONObject menus = json.getJSONObject("menus");
        for (String code : menus == null ? new ArrayList<String>() : menus.keySet()) {
            JSONObject m = menus.getJSONObject(code);
            MENUS.put(code, new MenuItemConfig(code, m.getString("module"), m.getString("view"), m.getString("lookupType")));
        }
        JSONObject lookups = json.getJSONObject("lookups");
        for (String name : lookups == null ? new ArrayList<String>() : lookups.keySet()) {
            JSONObject l = lookups.getJSONObject(name);
            Lookup lookup = new Lookup();
            lookup.table = l.getString("table");
            lookup.code = l.containsKey("code") ? l.getString("code") : "code";
            lookup.desc = l.containsKey("desc") ? l.getString("desc") : "desc";
            String srcSt = l.containsKey("srcSt") ? l.getString("srcSt") : name;
            lookup.info = new StSearchInfo(name, srcSt, l.getString("accessModule"), l.getBooleanValue("udf"));
            JSONArray fields = l.getJSONArray("condFields");
            for (int i = 0; fields != null && i < fields.size(); i++) {
                JSONArray f = fields.getJSONArray(i);
                lookup.condFields.add(new SearchField(f.getString(0), f.getString(1), f.getString(2), f.getString(3),
                        f.getBooleanValue(4)));
            }
            LOOKUPS.put(name, lookup);
            ST_INFOS.put(srcSt, new StInfo(srcSt, lookup.table));
        }
        JSONObject views = json.getJSONObject("views");
        for (String name : views == null ? new ArrayList<String>() : views.keySet()) {
            VIEWS.put(name, views.getJSONObject(name));
        }
    }

    /** Every table has an id; sub tables link to their header by hId; main tables keep revisions. */
    private static void addBuiltinColumns() {
        for (DdTable table : TABLES.values()) {
            Map<String, DdColumn> columns = new LinkedHashMap<>();
            columns.put("id", new DdColumn("id", Long.class, "core.id", "number", true, false));
            for (Module module : MODULES.values()) {
                String parent = module.getTable().get(table.getName());
                if (parent != null && !parent.isEmpty()) {
                    columns.put("hId", new DdColumn("hId", Long.class, "core.hId", "number", true, false));
                } else if (parent != null) {
                    columns.put("iRev", new DdColumn("iRev", Integer.class, "core.iRev", "number", true, false));
                    columns.put("createUid", new DdColumn("createUid", Long.class, "core.createUid", "lookup", true, false));
                    columns.put("createDate", new DdColumn("createDate", Date.class, "core.createDate", "date", true, false));
                    columns.put("lastModifyUid", new DdColumn("lastModifyUid", Long.class, "core.lastModifyUid", "lookup", true, false));
                    columns.put("lastModifyDate", new DdColumn("lastModifyDate", Date.class, "core.lastModifyDate", "date", true, false));
                }
            }
            columns.putAll(table.getColumn());
            table.getColumn().clear();
            table.getColumn().putAll(columns);
        }
    }

    private static Class<?> type(String name) {
        switch (name) {
            case "Long":
                return Long.class;
            case "Integer":
                return Integer.class;
            case "Boolean":
                return Boolean.class;
            case "Double":
                return Double.class;
            case "Date":
                return Date.class;
            case "String":
                return String.class;
            default:
                return Object.class;
        }
    }

    public static String mess(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        if (key.indexOf('#') >= 0) {
            Matcher m = COMPOSITE.matcher(key);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(MESSAGES.getProperty(m.group(1), m.group(1))));
            }
            return m.appendTail(sb).toString();
        }
        return MESSAGES.getProperty(key, key);
    }

    public static Module module(String name) {
        return name == null ? null : MODULES.get(name);
    }

    public static Collection<String> moduleNames() {
        return MODULES.keySet();
    }

    public static DdTable table(String name) {
        return name == null ? null : TABLES.get(name);
    }

    public static CawPattern pattern(String code) {
        return code == null ? null : PATTERNS.get(code);
    }

    public static MenuItemConfig menu(String code) {
        return code == null ? null : MENUS.get(code);
    }

    /** The menu that opens a view, or null. */
    public static MenuItemConfig menuOfView(String view) {
        for (MenuItemConfig menu : MENUS.values()) {
            if (view.equals(menu.getView())) {
                return menu;
            }
        }
        return null;
    }

    public static Lookup lookup(String name) {
        return name == null ? null : LOOKUPS.get(name);
    }

    public static Collection<Lookup> lookups() {
        return LOOKUPS.values();
    }

    public static StInfo stInfo(String srcSt) {
        return srcSt == null ? null : ST_INFOS.get(srcSt);
    }

    /** The components a view's page declares, by id; empty when it declares none. */
    public static JSONObject view(String name) {
        return VIEWS.containsKey(name) ? VIEWS.get(name) : new JSONObject();
    }
}
