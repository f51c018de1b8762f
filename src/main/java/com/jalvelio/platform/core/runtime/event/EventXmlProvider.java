/*
 * Maps TaskInfo and TaskLog objects, and an EventXmlSource that holds the top-level events, to and
 * from an XML tree through the ClassIdSupportedXmlProvider callbacks. When reading,
 * newInstanceFromXml builds each object from its tag and a few attributes, the remaining fields
 * are filled through Property setters, and addChildToObject links each object to its parent. When
 * writing, getChildCount, getChild and getProperty walk the same tree. The Property objects are
 * built once and shared: each one reads and writes whichever object the latest getProperty call
 * received, so a Property must be used before getProperty is called for another object of the same
 * type. Dates are stored as decimal epoch milliseconds, and an empty string stands for null.
 */
package com.jalvelio.platform.core.runtime.event;

import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.core.runtime.task.TaskLog;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.xml.ClassIdSupportedXmlProvider;
import com.jalvelio.platform.util.xml.XmlException;

import java.util.Date;
import java.util.Map;

public final class EventXmlProvider extends ClassIdSupportedXmlProvider {
    //=======================================================================================================================
    // Properties
    //=======================================================================================================================
    private static final String TASK_INFO_PROP_TICKET = "ticket";
    /**
     * Property ids for TaskInfo; source, name, modelId and taskId also serve as the attribute keys
     * that newInstanceFromXml reads.
     */
    private static final String TASK_INFO_PROP_MODEL_ID = "modelId";
    private static final String TASK_INFO_PROP_TASK_ID = "taskId";
    private static final String TASK_INFO_PROP_NAME = "name";
    private static final String TASK_INFO_PROP_SOURCE = "source";
    private static final String TASK_INFO_PROP_STATUS = "status";
    private static final String TASK_INFO_PROP_STATUS_TEXT = "statusText";
    private static final String TASK_INFO_PROP_TIME = "time";
    private static final String TASK_INFO_PROP_END_TIME = "endTime";

    /**
     * Property ids for TaskLog; text is also the attribute passed to the TaskLog constructor, and
     * time reuses the same string as the TaskInfo id without clashing, since each type has its own
     * list.
     */
    private static final String TASK_INFO_LOG_PROP_TEXT = "text";
    private static final String TASK_INFO_LOG_PROP_TIME = "time";
    private static final String TASK_INFO_LOG_PROP_ENCODED_ERROR = "encodedError";

    //=======================================================================================================================
    // Members
    //=======================================================================================================================

    private TaskInfo currentTaskInfo = null;
    /**
     * One shared list for all TaskInfo objects; its Property instances act on currentTaskInfo,
     * which starts as null and is set by getProperty.
     */
    private ListMap<Property> currentTaskInfoProperties;

    /**
     * Target of the log properties; getProperty sets it for TaskLog objects, and it stays null
     * until then.
     */
    private TaskLog currentLog;
    private ListMap<Property> currentLogProperties;

    //=======================================================================================================================
    // Construction
    //=======================================================================================================================

    public EventXmlProvider() {
        super();
        // Properties are created once per provider and reused for every object it handles.
        initProperties();
    }

    //=======================================================================================================================
    // Implementation
    //=======================================================================================================================
    private void setCurrentTaskInfo(Object obj) {
        // The cast cannot fail from here, because both callers check instanceof TaskInfo first.
        currentTaskInfo = (TaskInfo) obj;
    }

    private void setCurrentLog(Object obj) {
        currentLog = (TaskLog) obj;
    }

    private void initProperties() {
        // The index-based getProperty reads these lists by position, so the order of the add calls
        // below sets each property's index.
        currentTaskInfoProperties = new ArrayListMap<>();
        currentLogProperties = new ArrayListMap<>();

//-----------------------------------------------------------------------------------------------------------------------
// TaskInfo instance's properties:
//-----------------------------------------------------------------------------------------------------------------------
        Property prop = null;

        // Each getter and setter reads currentTaskInfo when it is called, not when it is built, so
        // the property acts on whatever object getProperty last set.
        prop = new Property(TASK_INFO_PROP_TICKET, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return currentTaskInfo.getTicket();
            }

            @Override
            protected void doSetValue(Object newValue) {
                currentTaskInfo.setTicket((String) newValue);
            }
        };
        currentTaskInfoProperties.add(prop);

        prop = new Property(TASK_INFO_PROP_MODEL_ID, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return currentTaskInfo.getModelId();
            }

            @Override
            protected void doSetValue(Object newValue) {
                currentTaskInfo.setModelId((String) newValue);
            }
        };
        currentTaskInfoProperties.add(prop);

        prop = new Property(TASK_INFO_PROP_TASK_ID, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return currentTaskInfo.getTaskId();
            }

            @Override
            protected void doSetValue(Object newValue) {
                currentTaskInfo.setTaskId((String) newValue);
            }
        };
        currentTaskInfoProperties.add(prop);

        prop = new Property(TASK_INFO_PROP_NAME, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return currentTaskInfo.getName();
            }

            @Override
            protected void doSetValue(Object newValue) {
                currentTaskInfo.setName((String) newValue);
            }
        };
        currentTaskInfoProperties.add(prop);

        prop = new Property(TASK_INFO_PROP_SOURCE, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return currentTaskInfo.getSource();
            }

            @Override
            protected void doSetValue(Object newValue) {
                currentTaskInfo.setSource((String) newValue);
            }
        };
        currentTaskInfoProperties.add(prop);

        // Status is declared as ENUMERATION, and its setter casts to EventStatus, while every
        // other TaskInfo property takes a String.
        prop = new Property(TASK_INFO_PROP_STATUS, PropertyType.ENUMERATION) {
            @Override
            protected Object doGetValue() {
                return currentTaskInfo.getStatus();
            }

            @Override
            protected void doSetValue(Object newValue) {
                currentTaskInfo.setStatus((EventStatus) newValue);
            }
        };
        currentTaskInfoProperties.add(prop);

        prop = new Property(TASK_INFO_PROP_STATUS_TEXT, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return currentTaskInfo.getStatusText();
            }

            @Override
            protected void doSetValue(Object newValue) {
                currentTaskInfo.setStatusText((String) newValue);
            }
        };
        currentTaskInfoProperties.add(prop);

        // A Date holding 1500 ms is written as "1500" and a null time as ""; reading "1500" gives
        // new Date(1500), "" gives null, and any non-numeric text throws NumberFormatException
        // from Long.parseLong.
        prop = new Property(TASK_INFO_PROP_TIME, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return (currentTaskInfo.getTime() != null) ?
                    String.valueOf(currentTaskInfo.getTime().getTime()) : "";
            }

            @Override
            protected void doSetValue(Object newValue) {
                String stringValue = (String) newValue;
                if (!stringValue.isEmpty()) {
                    currentTaskInfo.setTime(new Date(Long.parseLong((String) newValue)));
                } else {
                    currentTaskInfo.setTime(null);
                }
            }
        };
        currentTaskInfoProperties.add(prop);

        // End time uses the same millisecond-string encoding as time, with "" meaning no end time.
        prop = new Property(TASK_INFO_PROP_END_TIME, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return (currentTaskInfo.getEndTime() != null) ?
                    String.valueOf(currentTaskInfo.getEndTime().getTime()) : "";
            }

            @Override
            protected void doSetValue(Object newValue) {
                String stringValue = (String) newValue;
                if (!stringValue.isEmpty()) {
                    currentTaskInfo.setEndTime(new Date(Long.parseLong((String) newValue)));
                } else {
                    currentTaskInfo.setEndTime(null);
                }
            }
        };
        currentTaskInfoProperties.add(prop);

//-----------------------------------------------------------------------------------------------------------------------
// TaskLog instance's properties:
//-----------------------------------------------------------------------------------------------------------------------

        prop = new Property(TASK_INFO_LOG_PROP_TEXT, PropertyType.TEXT) {
            // The log properties act on currentLog in the same way, so getProperty must have
            // received the TaskLog first.
            @Override
            protected Object doGetValue() {
                return currentLog.getText();
            }

            @Override
            protected void doSetValue(Object newValue) {
                currentLog.setText((String) newValue);
            }
        };
        currentLogProperties.add(prop);

        // The encoded error is passed through as text unchanged in both directions.
        prop = new Property(TASK_INFO_LOG_PROP_ENCODED_ERROR, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return currentLog.getEncodedError();
            }

            @Override
            protected void doSetValue(Object newValue) {
                currentLog.setEncodedError((String) newValue);
            }
        };
        currentLogProperties.add(prop);

        // Added third, so log property indexes are text 0, encodedError 1, time 2, which differs
        // from the order of the constants above; the value uses the same millisecond-string
        // encoding as TaskInfo times.
        prop = new Property(TASK_INFO_LOG_PROP_TIME, PropertyType.TEXT) {
            @Override
            protected Object doGetValue() {
                return (currentLog.getTime() != null) ?
                    String.valueOf(currentLog.getTime().getTime()) : "";
            }

            @Override
            protected void doSetValue(Object newValue) {
                String stringValue = (String) newValue;
                if (!stringValue.isEmpty()) {
                    currentLog.setTime(new Date(Long.parseLong((String) newValue)));
                } else {
                    currentLog.setTime(null);
                }
            }
        };
        currentLogProperties.add(prop);

    }

    //=======================================================================================================================
    // Object's children:
    //=======================================================================================================================
    @Override
    public void addChildToObject(Object parent, Object child) throws XmlException {
        // Three pairs are accepted: a TaskInfo under a TaskInfo becomes a child task, a TaskLog
        // under a TaskInfo becomes a log, and a TaskInfo under an EventXmlSource becomes an event.
        // Any other child of a TaskInfo is ignored without error, while a bad pair under any other
        // parent throws.
        if (parent instanceof TaskInfo) {
            if (child instanceof TaskInfo) {
                TaskInfo parentTaskInfo = (TaskInfo) parent;
                TaskInfo childTaskInfo = (TaskInfo) child;
                parentTaskInfo.addChildTaskInfo(childTaskInfo);
            } else if (child instanceof TaskLog) {
                TaskInfo parentMonitor = (TaskInfo) parent;
                TaskLog childLog = (TaskLog) child;
                parentMonitor.addLog(childLog);
            }
        } else if (parent instanceof EventXmlSource) {
            if (child instanceof TaskInfo) {
                EventXmlSource eventSource = (EventXmlSource) parent;
                TaskInfo taskInfo = (TaskInfo) child;
                // addEvent takes an EventInfo, so this call compiles only because TaskInfo is
                // assignable to EventInfo.
                eventSource.addEvent(taskInfo);
            } else {
                throwInvalidParentChildPair(parent, child);
            }
        } else {
            throwInvalidParentChildPair(parent, child);
        }
    }

    /**
     * The message gives only the simple class names of both objects.
     */
    private void throwInvalidParentChildPair(Object parent, Object child)
        throws XmlException {
        throw new XmlException("Invalid parent/child pair: " +
            "parent = " + parent.getClass().getSimpleName() + ", " +
            "child = " + child.getClass().getSimpleName());
    }

    @Override
    public Object getChild(Object obj, int index) {
        // Children are indexed as one flat sequence, logs first and then child tasks. With 2 logs
        // and 3 child tasks, indexes 0 and 1 give the logs, index 2 becomes remainingIndex 0 and
        // gives the first child task, index 4 gives the last, and index 5 throws with the text "5
        // > 5".
        if (obj instanceof TaskInfo) {
            TaskInfo taskInfo = (TaskInfo) obj;
            int remainingIndex = index;
            if (remainingIndex < taskInfo.getLogs().size()) {
                return taskInfo.getLogs().get(index);
            }
            remainingIndex -= taskInfo.getLogs().size();
            if (remainingIndex < taskInfo.getChildTaskInfos().size()) {
                return taskInfo.getChildTaskInfos().get(remainingIndex);
            }
            throw new IndexOutOfBoundsException("Invalid child index: " + index + " > " +
                (taskInfo.getLogs().size() + taskInfo.getChildTaskInfos().size()));
        }
        else if (obj instanceof EventXmlSource) {
            // The index is passed through unchecked, so out-of-range handling is left to the
            // source.
            return ((EventXmlSource)obj).getEvent(index);
        }
        else {
            throw new IllegalArgumentException("Invalid object: " + obj);
        }
    }

    @Override
    public int getChildCount(Object obj) {
        // The count must match the order used by getChild, logs plus child tasks; a TaskLog, or
        // any other object, reports 0 and is treated as a leaf.
        if (obj instanceof TaskInfo) {
            TaskInfo taskInfo = (TaskInfo) obj;
            return (taskInfo.getLogs().size() + taskInfo.getChildTaskInfos().size());
        } else if (obj instanceof EventXmlSource) {
            return ((EventXmlSource) obj).getEventCount();
        } else {
            return 0;
        }
    }

    //=======================================================================================================================
    // Object's properties:
    //=======================================================================================================================
    @Override
    public Property getProperty(Object obj, int index) {
        // Besides the lookup, this rebinds every shared TaskInfo or TaskLog property to obj, which
        // is why the returned Property reads and writes obj. Any other type throws whatever the
        // index.
        if (obj instanceof TaskInfo) {
            setCurrentTaskInfo(obj);
            return currentTaskInfoProperties.get(index);
        } else if (obj instanceof TaskLog) {
            setCurrentLog(obj);
            return currentLogProperties.get(index);
        } else {
            throw new IndexOutOfBoundsException("Invalid index: " + index);
        }
    }

    @Override
    public Property getProperty(Object obj, String propertyId) {
        // Also rebinds the shared properties to obj; unlike the index version, an unsupported type
        // gives null instead of throwing.
        if (obj instanceof TaskInfo) {
            setCurrentTaskInfo(obj);
            return currentTaskInfoProperties.getById(propertyId);
        } else if (obj instanceof TaskLog) {
            setCurrentLog(obj);
            return currentLogProperties.getById(propertyId);
        } else {
            return null;
        }
    }

    @Override
    public int getPropertyCount(Object obj) {
        // Does not rebind the current object; the counts are fixed at 9 for TaskInfo and 3 for
        // TaskLog.
        if (obj instanceof TaskInfo) {
            return currentTaskInfoProperties.size();
        } else if (obj instanceof TaskLog) {
            return currentLogProperties.size();
        } else {
            return 0;
        }
    }


    //=======================================================================================================================
    // Object Creation
    //=======================================================================================================================
    @Override
    public Object newInstanceFromXml(Object parent, String xmlTag, Map<String, String> xmlAttributes)
        throws XmlException {

        // Tags are matched against simple class names, "TaskInfo" and "TaskLog". Only source,
        // name, modelId and taskId come from attributes here, and Map.get gives null for any that
        // are missing; the other fields are left to the property setters.
        if (xmlTag.equals(TaskInfo.class.getSimpleName())) {
            return new TaskInfo(
                xmlAttributes.get(TASK_INFO_PROP_SOURCE),
                xmlAttributes.get(TASK_INFO_PROP_NAME),
                xmlAttributes.get(TASK_INFO_PROP_MODEL_ID),
                xmlAttributes.get(TASK_INFO_PROP_TASK_ID)
            );
        } else if (xmlTag.equals(TaskLog.class.getSimpleName())) {
            // A log is built from its text attribute alone; encodedError and time are left to the
            // property setters.
            return new TaskLog(
                xmlAttributes.get(TASK_INFO_LOG_PROP_TEXT)
            );
        } else {
            // No tag creates an EventXmlSource, so any tag other than the two class names ends
            // here.
            throw new XmlException("Invalid TAG: " + xmlTag);
        }
    }

    //=======================================================================================================================
    // Tags
    //=======================================================================================================================
    @Override
    public String getXmlTag(Object obj) {
        // An event source names its own tag, and every other object falls back to the superclass's
        // tag.
        if (obj instanceof EventXmlSource) {
            return ((EventXmlSource) obj).getXmlTag();
        } else {
            return super.getXmlTag(obj);
        }
    }

}
