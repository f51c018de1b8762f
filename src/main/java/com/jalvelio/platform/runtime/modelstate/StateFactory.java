package com.jalvelio.platform.runtime.modelstate;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.classfactory.ClassFactory;

/**
 * This factory is used to obtain instances of {@link StateItem} objects.
 * 
 */
public class StateFactory {

    /**
     * Private constructor. No instantiation is allowed.
     */
    private StateFactory() {
    }

    /**
     * Creates and returns a new instance of the {@link StateItem} registered
     * with the specified class Id.
     * 
     * @param classId The class Id of the {@link StateItem} to be created.
     * @return A new instance of the {@link StateItem} registered with the
     *         specified class Id.
     * @throws RuntimeException If there is not a registered {@link StateItem}
     *         with the specified class Id or if an error occurred while
     *         creating the instance.
     */
    public static StateItem newStateItem(String classId) throws RuntimeException {
        // The class needs a public no-argument constructor. Any failure, including the
        // unregistered-class error below, is wrapped again, so that message appears as the cause.
        try {
            // get the appropriate element state class
            Class cls = ClassFactory.getClass(classId);
            if (cls == null) {
                throw new RuntimeException("The classId '" + classId + "' is not registered.");
            }

            // Create a new instance of the class
            StateItem stateItem = (StateItem) cls.newInstance();
            return stateItem;
        }
        catch (Exception ex) {
            throw new RuntimeException("Error creating state item instance for classId '" + classId + "'.", ex);
        }
    }

    /**
     * Creates and returns a new instance of the state class for the specified
     * node class.
     * 
     * @param node The node for which the related {@link NodeState} must be
     *        created.
     * @return An instance of the related {@link NodeState} object.
     * @throws RuntimeException If there is not a registered {@link NodeState}
     *         for the specified node class or if an error occurred while
     *         creating the instance.
     */
    public static NodeState newNodeState(Node node) throws RuntimeException {
        try {
            // The state class is the companion registered for the node's concrete class under the
            // StateItem companion type.
            NodeState nodeState = (NodeState) ClassFactory.newCompanionInstance(node.getClass(), StateItem.COMPANION_TYPE_STATE_ITEM);
            // The node id is bound before returning so ModelState can find the new state by that
            // id.
            nodeState.setNode(node);
            return nodeState;
        }
        catch (Exception ex) {
            throw new RuntimeException("Error creating node state instance for node class '" + node.getClass().getName() + "'.", ex);
        }
    }
}
