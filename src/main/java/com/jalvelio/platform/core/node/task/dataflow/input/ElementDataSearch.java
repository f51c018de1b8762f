/*
 * Element input step with search field pairs whose primary field is chosen from the source
 * element's key fields. It needs exactly one input step: the minimum is raised to one and the
 * inherited maximum is one. It also needs at least one search pair. Because these pairs are
 * FieldPair nodes, ElementDataInput.childNodeAdded gives them the key-field provider. On upgrade,
 * plain FieldPair children become ElementSearchFieldPair.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ElementDataSearch")
@NodeSpecification(
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ElementDataSearch_16x16.png",
        children = {
                @Child(classId = "ElementInputField", editable = true),
                @Child(classId = "BasicField", editable = false),
                @Child(classId = "ElementSearchFieldPair", editable = true)
            }
)
public class ElementDataSearch extends ElementDataInput {

    @ChildNode(ElementSearchFieldPair.class)
    private ListMap<ElementSearchFieldPair> searchFieldPairs;

    public ElementDataSearch() {
    }

    public ElementDataSearch(OldElementDataInput oldElementDataInput) {
        super(oldElementDataInput);
        // Runs after the base constructor has copied the id, input fields, OBJECT field and
        // property values.
        getSearchFieldPairs().addAll(oldElementDataInput.getSearchFieldPairs());
    }

    public ListMap<ElementSearchFieldPair> getSearchFieldPairs() {
        return searchFieldPairs;
    }

    @Override
    public int getMinInputSteps() {
        return 1;
    }

    @Override
    public void validate() throws InvalidNodeException {
        // The base checks run first; this step then requires at least one search pair.
        super.validate();
        setValid(false);

        //Valida se pelo menos uma chave de pesquisa foi definida.
        if (searchFieldPairs.isEmpty()) {
            throw new InvalidNodeException(this, CoreBundle.getString("ElementDataSearch.MESSAGE_VALIDATE_AT_LEAST_ONE_KEY_MUST_BE_DEFINED"));
        }

        setValid(true);
    }

    @Override
    protected Node upgradeChildNode(Node childNode) {
        // Only plain FieldPair instances are converted, keeping their ids; an
        // ElementSearchFieldPair goes on to the base upgrade unchanged.
        if (childNode instanceof FieldPair && !(childNode instanceof ElementSearchFieldPair)) {
            return new ElementSearchFieldPair((FieldPair) childNode);
        }
        return super.upgradeChildNode(childNode);
    }

}
