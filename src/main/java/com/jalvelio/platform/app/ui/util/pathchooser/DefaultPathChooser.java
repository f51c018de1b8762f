/*
 * Holds one process-wide PathChooser in a static field that is set and read through static
 * accessors and is null until it is set.
 */
package com.jalvelio.platform.app.ui.util.pathchooser;

public class DefaultPathChooser {
    private static PathChooser pathChooser;

    public static void setPathChooser(PathChooser pathChooser) {
        DefaultPathChooser.pathChooser = pathChooser;
    }

    public static PathChooser getPathChooser() {
        return pathChooser;
    }
}
