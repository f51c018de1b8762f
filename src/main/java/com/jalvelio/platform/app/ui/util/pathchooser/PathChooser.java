/*
 * Callback contract for asking the user to pick a path, optionally limited to directories.
 */
package com.jalvelio.platform.app.ui.util.pathchooser;

public interface PathChooser {
    String selectPath(String initialPathPattern, boolean directoriesOnly);
}
