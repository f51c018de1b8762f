/*
 * Static helpers that find Fields for a node by walking up its parent chain to the nearest
 * FieldProviderNode that actually holds a provider. The lookup by id, the full field list and the
 * validation all depend on that single search.
 */
package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

public class FieldProviderUtil {

    private FieldProviderUtil() {
    }

    public static FieldProvider getClosestFieldProvider(Node node) {
        Node testNode = node;

        // A FieldProviderNode whose provider is null is skipped, not treated as the answer: if the
        // parent holds no provider but the grandparent does, the grandparent's is returned. The
        // walk checks the node itself first and stops after the root.
        while (testNode != null) {

            if (testNode instanceof FieldProviderNode) {
                FieldProvider fieldProvider = ((FieldProviderNode) testNode).getFieldProvider();
                if (fieldProvider != null) {
                    return fieldProvider;
                }
            }
            testNode = testNode.getParent();
        }

        return null;

    }

    public static Field getClosestFieldById(Node node, String fieldId) {
        FieldProvider fieldProvider = getClosestFieldProvider(node);
        if (fieldProvider != null) {
            return fieldProvider.getFieldById(fieldId);
        } else {
            return null;
        }
    }

    public static ListMap<Field> getClosestFields(Node node) {
        FieldProvider fieldProvider = getClosestFieldProvider(node);
        if (fieldProvider != null) {
            return (ListMap<Field>) fieldProvider.getFields();
        } else {
            // With no provider anywhere up the chain, an empty ListMap is returned instead of
            // null.
            return ListMaps.emptyListMap();
        }
    }

    public static void validadeFieldProviderNode(FieldProviderNode node) throws InvalidNodeException {
        // Fails when neither the node nor any ancestor supplies a non-null provider.
        if (getClosestFieldProvider(node) == null) {
            throw new InvalidNodeException(node, "There is no valid FieldProvider in the node or in one of its ancestors.");
        }
    }
}
