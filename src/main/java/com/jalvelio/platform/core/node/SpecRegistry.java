/*
 * Keeps a static registry of Spec objects, indexed both by spec id and by main class. register
 * builds the Spec from a class name and adds it to both indexes only after checking that no spec
 * has the same id. A failed registration therefore leaves both indexes unchanged.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.util.HashMap;
import java.util.Map;

public final class SpecRegistry {
    private static ListMap<Spec> allSpecs = new ArrayListMap<Spec>();
    /**
     * Read-only view over allSpecs: callers of getAll see later registrations but cannot add or
     * remove.
     */
    private static ListMap<Spec> allSpecsReadOnly = ListMaps.unmodifiableListMap(allSpecs);
    private static Map<Class,Spec> specByClassMap = new HashMap<Class, Spec>();
    private SpecRegistry() {
    }

    public static Spec get(Class nodeClass) {
        return specByClassMap.get(nodeClass);
    }
    
    public static Spec get(String specId) {
        return allSpecs.getById(specId);
    }

    static ListMap<Spec> getAll() {
        return allSpecsReadOnly;
    }

    public static void register(String mainClassName) throws IllegalArgumentException {
        Spec spec = new Spec(mainClassName);
        if (allSpecs.containsId(spec.getId())) {
            throw new IllegalArgumentException("A spec with the same id already exists: '" + spec.getId() + "'");
        }
        allSpecs.add(spec);
        specByClassMap.put(spec.getMainClass(), spec);
    }
}
