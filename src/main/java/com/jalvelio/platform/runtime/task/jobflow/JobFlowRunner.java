/*
 * Registers a job-flow runner that reuses all job-group execution behavior unchanged.
 */
package com.jalvelio.platform.runtime.task.jobflow;

import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "JobFlow", type = "Manager")
public class JobFlowRunner extends JobGroupRunner {

}
