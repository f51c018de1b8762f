/*
 * Declares the global group node holding tasks: its specification lists which task class ids may
 * be added as children, each tagged with one of the group keys defined here, plus TaskSubGroup,
 * which has no key and allows nesting. TaskSubGroup repeats the same list, so a task type added in
 * one place must be added in the other for both to offer it.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.GlobalNode;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("TaskGroup")
@NodeSpecification(name="Tarefas", defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/TaskGroup_16x16.png", 
        children={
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
public final class TaskGroup extends Group<Task> implements ListMap<Task>, GlobalNode {
	
	// Group keys used by the @Child entries of this class and of TaskSubGroup; each task type is
	// filed under one of them.
	public static final String CHILD_GROUP_DATA_MANIPULATION = "CHILD_GROUP_DATA_MANIPULATION";
	public static final String CHILD_GROUP_FILE_MANIPULATION = "CHILD_GROUP_FILE_MANIPULATION";
	public static final String CHILD_GROUP_KNOWLEDGE = "CHILD_GROUP_KNOWLEDGE";
	public static final String CHILD_GROUP_ADMINISTRATION = "CHILD_GROUP_ADMINISTRATION";
	
	// Key for AlbumGenerator and DerivedFieldsCalculator, kept apart from the other four keys.
	public static final String CHILD_GROUP_DEPRECATED_V2 = "CHILD_GROUP_DEPRECATED_V2";
}
