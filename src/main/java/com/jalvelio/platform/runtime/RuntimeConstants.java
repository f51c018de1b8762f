/*
 * Constants shared by the runtime.
 */
package com.jalvelio.platform.runtime;

import com.jalvelio.platform.util.VersionUtil;

public class RuntimeConstants {

    private RuntimeConstants() {
    }

    /**
     * Loaded from a classpath properties resource once, when this class is initialized.
     */
    public final static String VERSION = VersionUtil.getVersion("/com/jalvelio/platform/runtime/version.properties");

    public final static int DEFAULT_FETCH_SIZE = 1000;

    /**
     * Data-flow tuning limits; they are compile-time constants, so changing them means rebuilding
     * the callers.
     */
    public final static int DATA_FLOW_MAX_COUNT_TO_PENDING = 500;

    public final static long DATA_FLOW_MAX_SWITCH_COUNT = 500;

    public final static int MAX_RECURRING_EVENT_MESSAGES_TO_LOG = 100;

    // file names
    public final static String OLD_METADATA_FILE = "metadata.xml";

    public final static String MODEL_FILE_NAME = "model.xml";

    public final static String MODEL_STATE_FILE_NAME = "modelstate.xml";
}
