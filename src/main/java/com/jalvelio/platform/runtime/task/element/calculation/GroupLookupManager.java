/*
 * Aggregates source rows into one grouped value per target key for a GroupLookup. init picks a
 * GroupEvaluator from the group operation and the lookup's field type, hands it the lookup and
 * lets it allocate its buffers from the shared BufferPool. Each source row then goes through
 * processLookupSource, which reads the link-field value as the group key and forwards it with the
 * optional source-field value. getResult asks the evaluator for the aggregate of one key. init
 * must run before the other two methods, because until then lookupEvaluator is null.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.calculation.GroupLookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "GroupLookup", type = LookupManager.COMPANION_TYPE_LOOKUP_MANAGER)
public final class GroupLookupManager extends LookupManager<GroupLookup> {

  /**
   * Raw-typed evaluator chosen once in init; it owns the buffers holding per-key partial results.
   */
  private GroupEvaluator lookupEvaluator;

  public GroupLookupManager() {
    super();
  }
  
  @Override
  public void init(BufferPool bufferPool) {
    switch (this.getLookup().getGroupOperation()) {
      case COUNT:
        // A COUNT whose first source has no source field counts linked rows; with a source field
        // it counts that field's values instead.
        if (this.getLookup().getSources().getFirst().getSourceField() == null) {
          lookupEvaluator = new EntityCountGroupEvaluator();
        }
        else {
          lookupEvaluator = new FieldCountGroupEvaluator();
        }
        break;
      case EXISTS:
        lookupEvaluator = new ExistsGroupEvaluator();
        break;
      // Only NUMBER and BIGINT have averaging evaluators; any other field type leaves
      // lookupEvaluator null here.
      case AVG:
        if (this.getLookup().getFieldType() == FieldType.NUMBER) {
          lookupEvaluator = new DoubleAvgGroupEvaluator();
        }
        else if (this.getLookup().getFieldType() == FieldType.BIGINT) {
          lookupEvaluator = new LongAvgGroupEvaluator();
        }
        break;
      case MAX:
        if (this.getLookup().getFieldType() == FieldType.NUMBER) {
          lookupEvaluator = new DoubleMaxGroupEvaluator();
        }
        else if (this.getLookup().getFieldType() == FieldType.BIGINT || this.getLookup().getFieldType() == FieldType.SMALLINT) {
          lookupEvaluator = new LongMaxGroupEvaluator();
        }
        else if (this.getLookup().getFieldType() == FieldType.DATE_TIME) {
          lookupEvaluator = new DateMaxGroupEvaluator();
        }
        break;
      case MIN:
        if (this.getLookup().getFieldType() == FieldType.NUMBER) {
          lookupEvaluator = new DoubleMinGroupEvaluator();
        }
        else if (this.getLookup().getFieldType() == FieldType.BIGINT || this.getLookup().getFieldType() == FieldType.SMALLINT) {
          lookupEvaluator = new LongMinGroupEvaluator();
        }
        else if (this.getLookup().getFieldType() == FieldType.DATE_TIME) {
          lookupEvaluator = new DateMinGroupEvaluator();
        }
        break;
      case SUM:
        if (this.getLookup().getFieldType() == FieldType.NUMBER) {
          lookupEvaluator = new DoubleSumGroupEvaluator();
        }
        else if (this.getLookup().getFieldType() == FieldType.BIGINT) {
          lookupEvaluator = new LongSumGroupEvaluator();
        }
        break;
      default:
        throw new RuntimeException("Unsupported GroupOperation: " + this.getLookup().getGroupOperation());
    }
    
    // Reached when a case matched but no branch fits the field type, e.g. AVG on a SMALLINT lookup
    // gives "Unsupported FieldType 'SMALLINT' for GroupOperation 'AVG'".
    if (lookupEvaluator == null) {
      throw new RuntimeException("Unsupported FieldType '" + this.getLookup().getFieldType() + "' for GroupOperation '" + this.getLookup().getGroupOperation() + "'");
    }
    
    // setLookup also caches the lookup's parsed default value, which evaluators return for keys
    // that received no data.
    this.lookupEvaluator.setLookup(this.getLookup());
    
    this.lookupEvaluator.initBuffer(bufferPool);
  }

  @Override
  public void processLookupSource(LookupSource lookupSource, Data sourceData) {
    LinkField linkField = lookupSource.getLinkField();
    ElementField sourceField = lookupSource.getSourceField();
    
    // The link field's value identifies the target record this source row belongs to, and so picks
    // the buffer slot that is updated.
    Object keyValue = sourceData.getFieldValue(linkField);
    
    // Stays null when the source has no source field, as for a plain row count.
    Object fieldValue = null;
    if (sourceField != null) {
      fieldValue = sourceData.getFieldValue(sourceField);
    }
    
    // Rows with a null link value belong to no target record and are dropped without touching any
    // buffer.
    if (keyValue != null) {
      lookupEvaluator.processLookupSource(lookupSource, sourceData, keyValue, fieldValue);
    }

  }
  
  @Override
  public void getResult(Object keyValue, Data resultData) {
    // The evaluator writes the aggregate, or its default, into resultData.
    lookupEvaluator.getResult(keyValue, resultData);
  }

}
