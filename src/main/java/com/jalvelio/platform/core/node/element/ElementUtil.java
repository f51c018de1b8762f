/*
 * Finds link relations between elements by comparing ids. The ancestor searches scan every Element
 * in the node registry and keep those that have a link field whose linked element's getId() equals
 * the target's id. Other helpers list the link fields involved or find the Element that encloses a
 * node.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

public class ElementUtil {

    private ElementUtil() { }

    public static ListMap<Element> getAncestorLinkedElements(Element element) {
        return getAncestorLinkedElements(element, Element.class);
    }

    /**
     * Accepts subclasses of ancestorClass. The element itself is included when it links to itself.
     */
    public static ListMap<Element> getAncestorLinkedElements(Element element, Class<? extends Element> ancestorClass) {
        ListMap<Element> ancestors = new ArrayListMap<Element>();
        for (Element possibleAncestor : element.getNodeRegistry().getNodes(Element.class)) {
            if (ancestorClass.isAssignableFrom(possibleAncestor.getClass())) {
                if (areLinked(possibleAncestor, element)) {
                    ancestors.add(possibleAncestor);
                }
            }
        }
        return ancestors;
    }

    /**
     * Requires an exact class match, so unlike the overload above, subclasses are excluded; the
     * cast holds because the classes are equal.
     */
    public static <T extends Element> ListMap<T> getAncestorLinkedElementsOfSameType(T element) {
        ListMap<T> ancestors = new ArrayListMap<T>();
        for (Element possibleAncestor : element.getNodeRegistry().getNodes(Element.class)) {
            if (element.getClass().equals(possibleAncestor.getClass())) {
                if (areLinked(possibleAncestor, element)) {
                    ancestors.add((T) possibleAncestor);
                }
            }
        }
        return ancestors;
    }

    /**
     * Returns true at the first LinkField of element whose linked element has linkedElement's id;
     * link fields with no linked element are skipped.
     */
    public static boolean areLinked(Element element, Element linkedElement) {
        ListMap<? extends ElementField> fields = element.getFields();
        for (ElementField field : fields) {
            if (field instanceof LinkField) {
                LinkField linkField = (LinkField) field;
                if (linkField.getLinkedElement() != null && linkField.getLinkedElement().getId().equals(linkedElement.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects every link field of ancestorElement, from any scope, whose target has element's id;
     * the result is empty when there are none.
     */
    public static ListMap<LinkField> getAncestorLinkFields(Element ancestorElement, Element element) {
        ListMap<LinkField> possibleLinks = new ArrayListMap<LinkField>();
        for (LinkField linkField : getLinkFields(ancestorElement)) {
            if (linkField.getLinkedElement().getId().equals(element.getId())) {
                possibleLinks.add(linkField);
            }
        }
        return possibleLinks;
    }

    /**
     * Link fields without a linked element are dropped here, so getAncestorLinkFields can call
     * getLinkedElement().getId() without a null check.
     */
    private static ListMap<LinkField> getLinkFields(Element element) {
        ListMap<LinkField> linkFields = new ArrayListMap<LinkField>();
        for (ElementField field : element.getFields(Element.FieldScope.ALL, LinkField.class)) {
            LinkField linkField = (LinkField) field;
            if (linkField.getLinkedElement() != null) {
                linkFields.add(linkField);
            }
        }
        return linkFields;
    }

    public static Element getAncestorElement(Node node) {
        return NodeUtil.getFirstAncestorByClass(node, Element.class);
    }

}
