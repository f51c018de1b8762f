/*
 * A job node that holds nested jobs (JobTask or JobGroup children) and two editable properties:
 * whether the children run in parallel, and what happens when one of them fails. The typed setters
 * write through the property objects, so the side effects in doSetValue always run. Turning on
 * parallel execution disables the error-policy property and switches the small icon. validate
 * rejects two direct child groups that share a name.
 */
package com.jalvelio.platform.core.node.task.jobflow;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.ResourceFactory;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

@ClassId("JobGroup")
@NodeSpecification(
	defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JobGroup_16x16.gif",
	children = {
		@Child(classId = "JobTask", editable = true),
		@Child(classId = "JobGroup", editable = true)
	}
)
public class JobGroup extends AbstractNode implements Job {

	// Choices for the error-policy property; toString gives the display text shown to the user.
	@ClassId("JobErrorPolicy")
	public static enum JobErrorPolicy {
		
		CONTINUE {
			@Override
			public String toString() {
				return "Continua o processamento";		//TODO carregar mensagem do bundle
			}
		}, 
		STOP {
			@Override
			public String toString() {
				return "Interrompe o processamento";	//TODO carregar mensagem do bundle
			}
		}
	}
	
	public static final String	PROP_PARALLEL_EXECUTION	= "parallelExecution";
	public static final String	PROP_ERROR_POLICY		= "errorPolicy";
	// The fixed choice list returned by getPossiblePropertyValues for PROP_ERROR_POLICY, in
	// CONTINUE, STOP order.
	private static final List<JobErrorPolicy> possibleJobErrorPolicies;
	private static final String SEQUENTIAL_SMALL_ICON_PATH = "/com/jalvelio/platform/core/resource/images/JobGroupSequential_16x16.gif";
	private static final String PARALLEL_SMALL_ICON_PATH = "/com/jalvelio/platform/core/resource/images/JobGroupParallel_16x16.gif";
	private static final ImageIcon SEQUENTIAL_SMALL_ICON;
	private static final ImageIcon PARALLEL_SMALL_ICON;

	static {
		// The list is wrapped as unmodifiable, so callers cannot change the shared static choices.
		List<JobErrorPolicy> jobErrorPolicies = new ArrayList<JobErrorPolicy>();
		jobErrorPolicies.add(JobErrorPolicy.CONTINUE);
		jobErrorPolicies.add(JobErrorPolicy.STOP);
		possibleJobErrorPolicies = Collections.unmodifiableList(jobErrorPolicies);
		// Both icons are loaded once per class, and getIcon returns the same instances on every
		// call.
		SEQUENTIAL_SMALL_ICON = ResourceFactory.createImageIcon(SEQUENTIAL_SMALL_ICON_PATH);
		PARALLEL_SMALL_ICON = ResourceFactory.createImageIcon(PARALLEL_SMALL_ICON_PATH);
	}
	
	// Set only by the parallel-execution property's doSetValue; it is read directly by getIcon and
	// getIconPath.
	private boolean parallelExecution;
	private JobErrorPolicy errorPolicy;

	@ChildNode(Job.class)
	private ListMap<Job> jobs;

	/**
	 * Default constructor.
	 */
	public JobGroup() {

	}

	@Override
	protected void initProperties() {
		super.initProperties();
		Property prop = null;

		//**** ParallelExecution property ****
		prop = new Property(PROP_PARALLEL_EXECUTION, PropertyType.FLAG, Boolean.FALSE) {
			
			@Override
			protected Object doGetValue() {
				return parallelExecution;
			}

			@Override
			protected void doSetValue(Object newValue) {
				parallelExecution = (Boolean)newValue;
				// The error-policy property is registered after this one, so the lookup is
				// null-checked in case it is not there yet.
				Property errorPolicyProp = JobGroup.this.getProperties().getById(PROP_ERROR_POLICY);
				if (errorPolicyProp != null) {
					// The error policy is disabled in parallel mode and enabled again in
					// sequential mode. For example, setting true greys out the policy, and setting
					// false restores it.
					if (parallelExecution) {
						errorPolicyProp.setEnabled(false);
					} else {
						errorPolicyProp.setEnabled(true);
					}
				}
			}
		};
		prop.setName(CoreBundle.getString("JobGroup.PROP_PARALLEL_EXECUTION"));
		getProperties().add(prop);
		
		//**** ErrorPolicy property ****
		prop = new Property(PROP_ERROR_POLICY, PropertyType.ENUMERATION, JobErrorPolicy.CONTINUE) {
			
			@Override
			protected Object doGetValue() {
				return errorPolicy;
			}

			@Override
			protected void doSetValue(Object newValue) {
				errorPolicy = (JobErrorPolicy) newValue;
			}
			
		};
		prop.setName(CoreBundle.getString("JobGroup.PROP_ERROR_POLICY"));
		getProperties().add(prop);
	}

	public boolean isParallelExecution() {
		return parallelExecution;
	}

	public void setParallelExecution(boolean parallelExecution) {
		// The value goes through the property rather than the field, so doSetValue also updates
		// the enabled state of the error-policy property.
		getProperties().getById(PROP_PARALLEL_EXECUTION).setValue(parallelExecution);
	}

	public JobErrorPolicy getErrorPolicy() {
		return errorPolicy;
	}

	// Routed through the property like setParallelExecution, so the property's getter and setter
	// stay the single path to the field.
	public void setErrorPolicy(JobErrorPolicy successPolicy) {
		getProperties().getById(PROP_ERROR_POLICY).setValue(successPolicy);
	}
	
	public ListMap<Job> getJobs() {
		return jobs;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List getPossiblePropertyValues(String propertyId) {
		// Only the error-policy id is answered here; all other ids go to the superclass.
		// propertyId must be non-null because equals is called on it.
		if (propertyId.equals(PROP_ERROR_POLICY)) {
			return possibleJobErrorPolicies;
		}
		return super.getPossiblePropertyValues(propertyId);
	}

	@Override
	public Icon getIcon(IconType type) {
	    // Only SMALL is handled, and it picks the icon from the parallel flag. Any other type
	    // falls out of the switch and throws.
	    switch (type) {
		    case SMALL:
		    	if (parallelExecution) {
		    		return PARALLEL_SMALL_ICON;
		    	}
				return SEQUENTIAL_SMALL_ICON;
			default:
		    }
		    throw new RuntimeException("Unsupported icon type: " + type.toString());
	}
	
	@Override
	public String getIconPath(IconType type) {
		// Mirrors getIcon but returns the resource path, with the same SMALL-only rule.
		switch (type) {
		case SMALL:
			if (parallelExecution) {
				return PARALLEL_SMALL_ICON_PATH;
			}
			return SEQUENTIAL_SMALL_ICON_PATH;
		default:
		}
		throw new RuntimeException("Unsupported icon type: " + type.toString());
	}

	@Override
	public boolean isExclusive() {
		//TODO criar identificação de jobs exclusivos
		return false;
	}

	// Delegates unchanged to the superclass search.
	@Override
	public String searchProperties(String text) {
		return super.searchProperties(text);
	}

	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
		// The node is marked invalid before checking and valid only after the loop finishes, so a
		// thrown exception leaves it invalid.
		setValid(false);
		HashSet<String> nameSet = new HashSet<String>();
		for (Job job: jobs) {
			// Only child groups are compared, and JobTask names are not checked. For example, two
			// child groups named "A" make the second one throw.
			if (job instanceof JobGroup) {
				if (nameSet.contains(job.getName())) {
					throw new InvalidNodeException(job, CoreBundle.getString("JobGroup.MESSAGE_VALIDATE_EXECUTION_GROUPS_WITH_SAME_NAME", job.getName()));
				} else {
					nameSet.add(job.getName());
				}
			}
		}
		setValid(true);
	}
}
