/*
 * Chooses the details panel for a node from the UI spec registered for the node's spec. A spec
 * that names a panel class gets an instance created by reflection, which is cached per node class
 * when the spec marks it as a singleton. Otherwise a default panel is returned only if at least
 * one visible property is editable, and null when there is nothing to edit.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Manages the details panels shown for nodes.
 */
public class NodeDetailsPanelManager {

    /**
     * Singleton panels keyed by the node's runtime class name, so all nodes of one class share one
     * panel instance.
     */
    private HashMap<String, NodeDetailsPanel> panels = new HashMap<>();

    @SuppressWarnings("unchecked")
    public NodeDetailsPanel getPanelForNode(Node node) throws RuntimeException {
        UiSpec uiSpec = UiSpecRegistry.get(node.getSpec());
        if (!uiSpec.getDetailsPanelClassName().isEmpty()) {
            if (uiSpec.isSingletonDetailsPanel()) {
                NodeDetailsPanel panel = panels.get(node.getClass().getName());
                if (panel == null) {
                    panel = newInstance(uiSpec);
                    panels.put(node.getClass().getName(), panel);
                }
                return panel;
            } else {
                return newInstance(uiSpec);
            }
        } else {
            ListMap<Property> visibleNodeProperties = uiSpec.getVisibleNodeProperties(node);
            // The first property that is not read-only decides; a list holding only read-only
            // properties yields no panel.
            if (!visibleNodeProperties.isEmpty()) {
                for (Property property : visibleNodeProperties) {
                    if (!property.isReadOnly()) {
                        return new DefaultNodeDetailsPanel<>();
                    }
                }
            }
            return null;
        }
    }

    public NodeDetailsPanel newInstance(UiSpec uiSpec) throws RuntimeException {
        // resolved up front so the error messages below work with a null spec
        String className = uiSpec != null ? uiSpec.getDetailsPanelClassName() : null;
        try {
            if (uiSpec == null) {
                throw new AppException("O uiSpec não pode ser nulo.");
            }
            // Needs a public no-argument constructor; a loaded class that is not a
            // NodeDetailsPanel fails the cast and is wrapped below.
            Constructor c = Class.forName(uiSpec.getDetailsPanelClassName()).getConstructor();
            NodeDetailsPanel panel = (NodeDetailsPanel) c.newInstance();
            return panel;
        } catch (InvocationTargetException ex) {
            throw new RuntimeException("Erro ao carregar painel '" + className + "'.", ex.getTargetException());
        } catch (Exception ex) {
            throw new RuntimeException("Erro ao carregar painel '" + className + "'.", ex);
        }
    }

}
