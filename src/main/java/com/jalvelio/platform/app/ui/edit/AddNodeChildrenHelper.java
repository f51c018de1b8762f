/*
 * Builds the menus for adding child nodes to a node and performs the addition.
 * buildMenuItemsListToAddNode walks the parent spec's editable child spec groups and asks the
 * caller's ActionFactory for one Action per allowed child spec. It marks group boundaries with
 * null entries, which buildPopupMenuAddNode turns into separators. The panels' actions then call
 * addChildNode, which creates the child, optionally names it through a dialog, and appends it to
 * the parent.
 */
package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.AppUiConfig;
import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.NameInputDialog;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.Spec;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class AddNodeChildrenHelper {

    private AddNodeChildrenHelper() {
    }

    public static JPopupMenu buildPopupMenuAddNode(Node parentNode, ActionFactory actionFactory) {
        return buildPopupMenuAddNode(parentNode, actionFactory, null);
    }

    /**
     * A null ignored set filters nothing by id.
     */
    public static JPopupMenu buildPopupMenuAddNode(Node parentNode, ActionFactory actionFactory, Set<String> ignoredChildSpeIds) {
        JPopupMenu popupMenu = new JPopupMenu();

        for (JMenuItem menuItem : buildMenuItemsListToAddNode(parentNode, actionFactory, ignoredChildSpeIds)) {
            if (menuItem != null) {
                popupMenu.add(menuItem);
            } else {
                popupMenu.addSeparator();
            }
        }

        return popupMenu;
    }

    public static List<JMenuItem> buildMenuItemsListToAddNode(Node parentNode, ActionFactory actionFactory) {
        return buildMenuItemsListToAddNode(parentNode, actionFactory, null);
    }

    /**
     * Returns items in the order the groups are iterated, with null standing for a separator, and
     * the list never ends with null. Example: group "" with specs X and Y, then group "A" with Z,
     * gives [X, Y, null, Z, null], which is trimmed to [X, Y, null, Z].
     */
    public static List<JMenuItem> buildMenuItemsListToAddNode(Node parentNode, ActionFactory actionFactory, Set<String> ignoredChildSpecIds) {
        ArrayList<JMenuItem> menuItems = new ArrayList<>();

        Set<String> groups = parentNode.getSpec().getEditableChildSpecGroups();

        boolean showDeprecatedNodes = AppUiConfig.isShowDeprecatedNodes();

        for (String group : groups) {
            if (group.isEmpty()) {
                List<Spec> specs = parentNode.getSpec().getEditableChildSpecs(group);
                for (Spec childSpec : specs) {
                    // Skip specs whose id is in the ignored set, and specs whose main class is
                    // deprecated while the configuration hides deprecated nodes.
                    if ((ignoredChildSpecIds != null && ignoredChildSpecIds.contains(childSpec.getId())) ||
                            childSpec.isMainClassDeprecated() && !showDeprecatedNodes) {
                        continue;
                    }

                    Action action = actionFactory.newAction(childSpec);

                    JMenuItem menuItem = new JMenuItem(action);

                    menuItems.add(menuItem);
                }

                // The empty-named group always adds a separator, even when all of its specs were
                // skipped.
                menuItems.add(null);

            } else {
                // Group not empty
                List<JMenuItem> groupMenuItems = new ArrayList<>();

                List<Spec> specs = parentNode.getSpec().getEditableChildSpecs(group);
                for (Spec childSpec : specs) {
                    if ((ignoredChildSpecIds != null && ignoredChildSpecIds.contains(childSpec.getId())) ||
                            childSpec.isMainClassDeprecated() && !showDeprecatedNodes) {
                        continue;
                    }

                    Action action = actionFactory.newAction(childSpec);

                    JMenuItem menuItem = new JMenuItem(action);

                    groupMenuItems.add(menuItem);
                }

                // Other groups add their items and a separator only if at least one spec survived
                // filtering.
                if (!groupMenuItems.isEmpty()) {
                    menuItems.addAll(groupMenuItems);
                    menuItems.add(null);
                }
            }
        }

        if (!menuItems.isEmpty() && menuItems.get(menuItems.size() - 1) == null) {
            menuItems.remove(menuItems.size() - 1);
        }


        return menuItems;
    }

    /**
     * Returns the new child. It returns null when the dialog gives null or an empty name, and also
     * when any step throws; in that case the error is shown over component instead of propagating.
     */
    public static Node addChildNode(Component component, Node parentNode, Spec childSpec) {
        try {
            UiSpec newUiSpec = UiSpecRegistry.get(childSpec);

            Node childNode = null;

            if (newUiSpec.getAskForName()) {
                // The dialog proposes a default name from NodeUtil and is owned by the window that
                // contains component.
                String defaultName = NodeUtil.getNextChildDefaultName(parentNode, childSpec);

                NameInputDialog dlg = new NameInputDialog(SwingUtilities.getWindowAncestor(component));
                String name = dlg.showDialog("Adição de " + childSpec.getName(), "Nome:", defaultName);

                if (name != null && ! name.isEmpty()) {
                    childNode = NodeBuilder.createDefaultInstance(childSpec);
                    childNode.setName(name);

                    parentNode.getChildren().add(childNode);
                }
            } else {
                childNode = NodeBuilder.createDefaultInstance(childSpec);

                parentNode.getChildren().add(childNode);
            }

            return childNode;


        } catch (Exception ex) {
            GuiHelper.showError(component, "Erro na adição.", ex );
            return null;
        }
    }

    /**
     * Lets each caller choose the Action that a menu entry runs for a child spec.
     */
    public static interface ActionFactory {
        Action newAction(Spec spec);
    }
}
