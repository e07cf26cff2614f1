package com.zaldator.bean;

import com.zaldator.bean.view.ModuleAction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's CawBeanUtil: request parameters registered here travel with the
 * named action as action data.
 */
public class CawBeanUtil {
    private static final Map<ModuleAction.ActionType, Set<String>> PARAM_KEYS = new EnumMap<>(ModuleAction.ActionType.class);

    public static synchronized void addActionParamKey(String key, ModuleAction.ActionType type) {
        PARAM_KEYS.computeIfAbsent(type, t -> new LinkedHashSet<>()).add(key);
    }

    public static synchronized List<String> getActionParamKeys(ModuleAction.ActionType type) {
        return new ArrayList<>(PARAM_KEYS.getOrDefault(type, new LinkedHashSet<>()));
    }
}
