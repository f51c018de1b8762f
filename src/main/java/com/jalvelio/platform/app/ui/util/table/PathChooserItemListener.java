/*
 * Turns one entry of a JComboBox into a trigger for a path chooser dialog. When the entry at
 * targetIndex is selected, a starting folder is worked out and the dialog opens; the box is then
 * set to the chosen path, or back to the path it held before. Deselection events record that
 * earlier path. A static field keeps the last chosen path across all listeners, so the next dialog
 * can start near it.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.app.ui.util.pathchooser.DefaultPathChooser;
import com.jalvelio.platform.core.repository.PathPatternUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class PathChooserItemListener implements ItemListener {

	/**
	 * Supplies the path the caller currently holds, tried first as the dialog's starting point.
	 */
	public interface CurrentPathReader {
		public String getCurrentPath();
	}
	
	private CurrentPathReader currentPathReader;
	/**
	 * The box's path before the chooser entry was picked, restored when the dialog returns
	 * nothing.
	 */
	private String currentSelectedPath;
	private boolean directoriesOnly;
	private int targetIndex;
	/**
	 * Shared by every instance, so a choice made in one combo box seeds the dialog of another.
	 */
	private static String lastSelectedPath=null;
	
	public static void setLastSelectedPath(String lastSelectedPath) {
		PathChooserItemListener.lastSelectedPath = lastSelectedPath;
	}

	public static String getLastSelectedPath() {
		return PathChooserItemListener.lastSelectedPath ;
	}

	public PathChooserItemListener(CurrentPathReader currentPathReader, int targetIndex, boolean directoriesOnly) {
		this.currentPathReader=currentPathReader;
		this.directoriesOnly=directoriesOnly;
		this.targetIndex=targetIndex;
		currentSelectedPath=null;
	}
	
	
    @Override
    public void itemStateChanged(ItemEvent evt) {
        JComboBox cb = (JComboBox)evt.getSource();
        if (evt.getStateChange()==ItemEvent.SELECTED) {
            if (cb.getSelectedIndex()==targetIndex) {
            	String initialPath=null;
        		// Start choice: the caller's non-empty path, else the last chosen path (kept as is
        		// if PathPatternUtil says it is a directory, otherwise reduced with getPath), else
        		// "/".
        		String path = currentPathReader.getCurrentPath();
            	if (path!=null && !path.isEmpty()) {
            		initialPath=path;
            	} else {
	            	if (lastSelectedPath!=null && !lastSelectedPath.isEmpty()) {
	            		if (PathPatternUtil.isDirectory(lastSelectedPath)) {
	            			initialPath=lastSelectedPath;
	            		} else {
	            			initialPath=PathPatternUtil.getPath(lastSelectedPath);
	            		}
	            	} else {
	            		initialPath="/";
	            	}
            	}
            	// A null result is handled as a cancel.
            	String selectedPath = DefaultPathChooser.getPathChooser().selectPath(initialPath, directoriesOnly);
            	if (selectedPath!=null) {
            		cb.setSelectedItem(selectedPath);
            		currentSelectedPath=selectedPath;
            		lastSelectedPath=currentSelectedPath;
            	} else {
            		// On cancel the box goes back to the earlier path, or to an empty string if
            		// none was recorded.
            		if (currentSelectedPath!=null) {
            			cb.setSelectedItem(currentSelectedPath);
            		} else {
            			cb.setSelectedItem("");
            		}
            	}
            }
            
        } else if (evt.getStateChange()==ItemEvent.DESELECTED) {

            // Item deselected.
            if (cb.getSelectedItem()==null) {
            	currentSelectedPath=null;
            } else if (cb.getSelectedIndex()!=cb.getItemCount()-1) {
                currentSelectedPath = cb.getSelectedItem().toString();
            }
            
        }
        
    }
   
}
