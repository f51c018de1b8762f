package com.jalvelio.platform.core.node.transformation;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ListMap;

/**
 * Interface that represents a transformation node.</br></br>
 * 
 * A transformation is a node that obtains one or more data inputs, run some
 * algorithm to generate one or more outputs and send the outputs to other nodes
 * (at the same models or at different models) or optionally saving them in the
 * repository.</br></br>
 * 
 * Transformations does not have a key (only data records have keys). A
 * transformation output can have a key if a key field is explicitly defined in
 * the transformation.</br></br>
 * 
 * Optionally, transformations can have more than one output. In this case, each
 * output have meta-data that represents its fields. If one or more output have
 * a key field, each output field will be identified using a field id and a
 * qualifier, where the id is the unique field identifier and the qualifier is
 * the output number (0, 1, 2, ...). See {@link ListMap} for more information.
 * 
 * @see ListMap
 */

public interface Transformation extends Node {

    /**
     * Read and returns the list of required fields for the input(s).</br></br>
     * 
     * Each field reference must contain the field and a qualifier. In this
     * case, the qualifier represents the input number.</br></br>
     * 
     * If the transformation have more than one data input, some data inputs can
     * have no required fields. In this case, each field can have a qualifier
     * number (starting in zero) to represents the input where the field is
     * required.
     * 
     * @return A not null {@link ListMap} with the fields required by the
     *         input(s) or an empty list if there are no required field.
     */
    ListMap<Field> getRequiredInputFields();
    
    /**
     * The number of outputs in this transformation.
     *
     * @return A value greater or equals to zero.
     */
    int getDataOutputCount();

    /**
     * Read and returns the list of fields for the output with the specified
     * index.</br></br>
     * 
     * Each field reference must contain the field and a qualifier. In this
     * case, the qualifier represents the output number.
     *
     * @param index
     *            The index of the output to be read (starts in zero).
     * 
     * @exception IllegalArgumentException
     *                If the index is an invalid output index.
     */
    ListMap<Field> getDataOutputFields(int index);

    
    /**
     * Read and returns the list of fields for the unqualified output (or
     * the default output if there are more than one).
     */
    ListMap<Field> getDefaultDataOutputFields();

    /**
     * Gets a field at any data output using the specified field id. If the
     * field id is valid, the resulting field can be unqualified or qualified.
     * If it is qualified, the minimum qualifier number is returned.
     *
     * @param fieldId
     *            A field id to be searched.
     */
    Field getDefaultDataOutputFieldById(String fieldId);

}
