/*
 * Defines the configuration root node, whose name property is fixed to a localized text and locked
 * against editing, and which exposes a StorageGroup child through getStorages.
 */
package com.jalvelio.platform.core.node.config;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.storage.StorageGroup;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("Configuration")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Configuration_16x16.png",
        children = {
                @Child(classId = "JdbcConnectionGroup", editable = false),
                @Child(classId = "StorageGroup", editable = false),
                @Child(classId = "ProcessingConfiguration", editable = false)
        }
)
public final class Configuration extends AbstractNode implements Node {

    // Marked as the StorageGroup child; the class itself never assigns it, so getStorages returns
    // the field as it stands.
    @ChildNode(StorageGroup.class)

    private StorageGroup storages;

    @Override
    protected void initProperties() {
        super.initProperties();
        // Relies on super.initProperties having registered a "name" property, since a null here
        // would throw; the property gets the localized label and is then made read-only and
        // disabled so the node cannot be renamed.
        Property prop = getProperties().getById("name");
        prop.setValue(CoreBundle.getString("Configuration.PROP_NAME"));
        prop.setReadOnly(true);
        prop.setEnabled(false);
    }

    public StorageGroup getStorages() {
        return storages;
    }
}
