/*
 * Builds a node specification by reflecting on a class named at construction. The class's @ClassId
 * gives the id. Its @NodeSpecification lists the allowed children, the tags and the small icon
 * path, and the display name comes from CoreBundle under that id. Child specs are stored only as
 * id strings and are looked up in SpecRegistry each time a child list is requested, so ids not yet
 * registered are skipped with a warning instead of failing. All setup happens in the constructor;
 * the methods here only read it back, apart from the lazily loaded small icon.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.icon.Iconifiable;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.AbstractIdentifiable;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ResourceFactory;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Especificação de um nó.
 */
public class Spec extends AbstractIdentifiable implements Identifiable, Iconifiable {
    /**
     * Shared by the child-list methods to report declared child ids that SpecRegistry cannot
     * resolve.
     */
    private static final Logger logger = Logger.getLogger(Spec.class.getName());

    private String id;
    private String name;
    private Class mainClass;
    private boolean mainClassDeprecated;
    /**
     * Lazy cache filled by getDefaultSmallIcon; null until the first request.
     */
    private ImageIcon defaultSmallIcon;
    /**
     * Wrapped as unmodifiable at the end of construction, so callers of getTags cannot change it.
     */
    private Set<String> tags;
    /**
     * Every declared child id in annotation order; being a set, a child id declared twice is kept
     * once.
     */
    private LinkedHashSet<String> validChildSpecIds;
    /**
     * Subset of validChildSpecIds whose Child entry is marked editable, in the same order.
     */
    private LinkedHashSet<String> editableChildSpecIds;
    /**
     * Editable child ids keyed by group, with groups in first-seen order; unlike the sets, each
     * list keeps a repeated id.
     */
    private LinkedHashMap<String, List<String>> editableChildSpecIdsByGroup;
    private NodeSpecification nodeSpecification;
    private ClassId mainClassId;

    public Spec(String mainClassName) {
        try {
            this.mainClass = Class.forName(mainClassName);
        }
        catch (ClassNotFoundException ex) {
            throw new InvalidSpecException("Class not found: " + ex.getMessage(), this);
        }
        mainClassId = (ClassId) getMainClass().getAnnotation(ClassId.class);
        if (mainClassId != null) {
            this.id = mainClassId.value();
            this.defaultSmallIcon = null;
            this.validChildSpecIds = new LinkedHashSet<String>();
            this.editableChildSpecIds = new LinkedHashSet<String>();
            this.editableChildSpecIdsByGroup = new LinkedHashMap<String, List<String>>();
            nodeSpecification = (NodeSpecification) mainClass.getAnnotation(NodeSpecification.class);
            if (nodeSpecification != null) {
                for (Child childSpec : nodeSpecification.children()) {
                    addChildSpec(childSpec.classId(), childSpec.editable(), childSpec.group());
                }
                // The class id doubles as the bundle key for the display name.
                this.name = CoreBundle.getString(mainClassId.value());
                this.tags = new HashSet<String>();
                // Splitting on ';' can yield empty pieces, e.g. "a;;b" gives "a", "", "b", and the
                // empty one is dropped, leaving {a, b}; an empty tags string yields an empty set.
                for (String tag : nodeSpecification.tags().split(";")) {
                    if (!tag.isEmpty())
                        this.tags.add(tag);
                }
                this.tags = Collections.unmodifiableSet(this.tags);

                Deprecated deprecated = (Deprecated) getMainClass().getAnnotation(Deprecated.class);
                this.mainClassDeprecated = deprecated != null;
            }
            else {
                throw new IllegalArgumentException("The class '" + mainClassName + "' must have a @NodeSpecification annotation.");
            }
        }
        else {
            throw new IllegalArgumentException("The class '" + mainClassName + "' must have a @ClassId annotation.");
        }
    }

    /**
     * Records every child as valid, and editable ones also in the editable set and their group's
     * list. For example, editable child "x" in group "g" gives valid {x}, editable {x}, byGroup
     * {g: [x]}. Null ids and groups are rejected, so the group map never has a null key.
     */
    private void addChildSpec(String specId, boolean editable, String group) {
        if (specId == null) {
            throw new IllegalArgumentException("The specId cannot be null.");
        }
        if (group == null) {
            throw new IllegalArgumentException("The group cannot be null.");
        }
        validChildSpecIds.add(specId);
        if (editable) {
            List<String> childSpecIds = editableChildSpecIdsByGroup.get(group);
            if (childSpecIds == null) {
                childSpecIds = new ArrayList<String>();
                editableChildSpecIdsByGroup.put(group, childSpecIds);
            }
            childSpecIds.add(specId);
            editableChildSpecIds.add(specId);
        }
    }

    /**
     * Matches on id alone, so any Spec with a declared child id counts, whether or not it is the
     * registered instance.
     */
    public boolean isValidChildSpec(Spec childSpec) {
        if (validChildSpecIds.contains(childSpec.getId())) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Resolves in declaration order; the result can be shorter than the declared list when some
     * ids are not registered at call time.
     */
    public ListMap<Spec> getValidChildSpecs() {
        ListMap<Spec> specs = new ArrayListMap<Spec>();
        for (String specId : validChildSpecIds) {
            Spec spec = SpecRegistry.get(specId);
            if (spec != null) {
                specs.add(spec);
            }
            else {
                logger.warning("Child spec with id '" + specId + "' not found in the SpecRegistry.");
            }
        }
        return specs;
    }

    public ListMap<Spec> getEditableChildSpecs() {
        ListMap<Spec> specs = new ArrayListMap<Spec>();
        for (String specId : editableChildSpecIds) {
            Spec spec = SpecRegistry.get(specId);
            if (spec != null) {
                specs.add(spec);
            }
            else {
                logger.warning("Child spec with id '" + specId + "' not found in the SpecRegistry.");
            }
        }
        return specs;
    }

    /**
     * Returns a fresh copy, so callers may modify it without touching the internal map.
     */
    public Set<String> getEditableChildSpecGroups() {
        LinkedHashSet<String> groups = new LinkedHashSet<String>();
        groups.addAll(editableChildSpecIdsByGroup.keySet());
        return groups;
    }

    /**
     * A group with no editable children yields an empty list rather than null.
     */
    public ListMap<Spec> getEditableChildSpecs(String group) {
        ListMap<Spec> specs = new ArrayListMap<Spec>();
        List<String> specIds = editableChildSpecIdsByGroup.get(group);
        if (specIds != null) {
            for (String specId : specIds) {
                Spec spec = SpecRegistry.get(specId);
                if (spec != null) {
                    specs.add(spec);
                }
                else {
                    logger.warning("Child spec with id '" + specId + "' not found in the SpecRegistry.");
                }
            }
            return specs;
        }
        else {
            return specs;
        }
    }

    @Override
    public final String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Loaded on first call; while the factory result is null, loading is attempted again on each
     * call.
     */
    public ImageIcon getDefaultSmallIcon() {
        if (defaultSmallIcon == null) {
            defaultSmallIcon = ResourceFactory.createImageIcon(nodeSpecification.defaultSmallIconPath());
        }
        return defaultSmallIcon;
    }

    public String getDefaultSmallIconPath() {
        return nodeSpecification.defaultSmallIconPath();
    }

    /**
     * Only SMALL is supported; every other icon type returns null.
     */
    @Override
    public Icon getIcon(IconType type) {
        switch (type) {
            case SMALL:
                return getDefaultSmallIcon();
            default:
                return null;
        }
    }

    @Override
    public String getIconPath(IconType type) {
        switch (type) {
            case SMALL:
                return getDefaultSmallIconPath();
            default:
                return null;
        }
    }

    public final Class getMainClass() {
        return mainClass;
    }

    public boolean isMainClassDeprecated() {
        return mainClassDeprecated;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * The bundle key is the main class's simple name plus "." plus the group, e.g. class FooNode
     * and group "io" give "FooNode.io". If the lookup throws MissingResourceException, the raw
     * group key is returned as the label.
     */
    public String getGroupName(String group) {
        String groupName = null;
        try {
            groupName = CoreBundle.getString(mainClass.getSimpleName() + "." + group);
            return groupName;
        }
        catch (MissingResourceException ex) {
            return group;
        }
    }

    public Set<String> getTags() {
        return tags;
    }

    /**
     * Instantiates through the class's accessible no-arg constructor. An IllegalArgumentException
     * passes through unchanged. Any other exception, including a failed cast to Node, is wrapped
     * with the spec name and class name.
     */
    public Node newNodeInstance() throws RuntimeException {
        try {
            return (Node) getMainClass().newInstance();
        }
        catch (IllegalArgumentException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new RuntimeException("Erro ao criar nó da especificação '" + getName() + "'. Classe = " + getMainClass().getName(), ex);
        }
    }
}
