/*
 * Declares a nestable task sub-group whose allowed children match TaskGroup's list under the same
 * keys, including TaskSubGroup itself, so sub-groups can hold further sub-groups.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.SubGroup;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Subgrupo de tarefas.
 * 
 */
@ClassId("TaskSubGroup")
@NodeSpecification(defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/Folder_16x16.png", children={
        @Child(group=TaskGroup.CHILD_GROUP_DATA_MANIPULATION, editable=true, classId="DataFlow"), 
        @Child(group=TaskGroup.CHILD_GROUP_DATA_MANIPULATION, editable=true, classId="Cleanup"), 
        @Child(group=TaskGroup.CHILD_GROUP_DATA_MANIPULATION, editable=true, classId="SqlCommand"), 
        @Child(group=TaskGroup.CHILD_GROUP_FILE_MANIPULATION, editable=true, classId="FileCopier"),  
        @Child(group=TaskGroup.CHILD_GROUP_FILE_MANIPULATION, editable=true, classId="FileMover"), 
        @Child(group=TaskGroup.CHILD_GROUP_FILE_MANIPULATION, editable=true, classId="FileRemover"), 
        @Child(group=TaskGroup.CHILD_GROUP_FILE_MANIPULATION, editable=true, classId="FileCompactor"), 
        @Child(group=TaskGroup.CHILD_GROUP_FILE_MANIPULATION, editable=true, classId="FileDecompactor"), 
        @Child(group=TaskGroup.CHILD_GROUP_FILE_MANIPULATION, editable=true, classId="FtpDownload"), 
        @Child(group=TaskGroup.CHILD_GROUP_FILE_MANIPULATION, editable=true, classId="FtpUpload"),       
        @Child(group=TaskGroup.CHILD_GROUP_KNOWLEDGE, editable=true, classId="FieldsCalculator"), 
        @Child(group=TaskGroup.CHILD_GROUP_KNOWLEDGE, editable=true, classId="RuleScorer"), 
        @Child(group=TaskGroup.CHILD_GROUP_KNOWLEDGE, editable=true, classId="PictureGenerator"),
        @Child(group=TaskGroup.CHILD_GROUP_ADMINISTRATION, editable=true, classId="ModelBackup"), 
        @Child(group=TaskGroup.CHILD_GROUP_ADMINISTRATION, editable=true, classId="ModelOptimizer"),
        @Child(group=TaskGroup.CHILD_GROUP_DEPRECATED_V2, editable=true, classId="AlbumGenerator"),
        @Child(group=TaskGroup.CHILD_GROUP_DEPRECATED_V2, editable=true, classId="DerivedFieldsCalculator"),
        @Child(editable=true, classId="TaskSubGroup")})
public class TaskSubGroup extends SubGroup<Task> {

	// Returns a TaskSubGroup, so a sub-group created here accepts the same task types as this one;
	// the new node gets this group as parent and the given name before it is added to the children
	// and handed back to the caller.
	@Override
	public TaskSubGroup addSubGroup(String name) {

		TaskSubGroup subGroup = new TaskSubGroup();
		subGroup.setParent(this);
		subGroup.setName(name);
		this.getChildren().add(subGroup);
		return subGroup;
	}
}
