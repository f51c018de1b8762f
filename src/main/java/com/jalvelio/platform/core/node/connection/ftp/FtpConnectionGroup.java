/*
 * Declares the group node that holds FTP connections. Its only permitted child type is
 * FtpConnection, marked editable, and since the class adds no members of its own, all its behavior
 * comes from Group and ListMap.
 */
package com.jalvelio.platform.core.node.connection.ftp;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("FtpConnectionGroup")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/FtpConnectionGroup_16x16.png",
        children = {
                @Child(classId = "FtpConnection", editable = true)
        }
)
public final class FtpConnectionGroup extends Group<FtpConnection> implements ListMap<FtpConnection>, Node {

}
