/*
 * Lets the XML layer walk and build trees of Node objects for models. The accessor methods expose
 * a node's children and properties by position or by id. The construction methods create one node
 * per tag through SpecRegistry, attach it to its parent, and apply old property values through the
 * node's own upgrade logic. A non-Node object makes a method raise an XmlException that names its
 * class, except in upgradeProperty, which passes such objects to the parent provider. Unknown tag
 * names are tried a second time through the rename table inherited from
 * AbstractMetaDataXmlProvider.
 */
package com.jalvelio.platform.core.xml;

import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.xml.XmlException;

import java.util.Map;

public class ModelXmlProvider extends AbstractMetaDataXmlProvider {

    public int getChildCount(Object obj) throws XmlException {
        if (obj instanceof Node) {
            Node node = (Node) obj;
            return node.getChildren().getCount();
        } else {
            throw newInvalidObjectTypeXmlException(obj);
        }
    }

    public Object getChild(Object obj, int index) throws XmlException {
        if (obj instanceof Node) {
            Node node = (Node) obj;
            // The index goes straight to the children collection, and this method adds no range
            // check of its own.
            return node.getChildren().get(index);
        } else {
            throw newInvalidObjectTypeXmlException(obj);
        }
    }

    public int getPropertyCount(Object obj) throws XmlException {
        if (obj instanceof Node) {
            Node node = (Node) obj;
            return node.getProperties().size();
        } else {
            throw newInvalidObjectTypeXmlException(obj);
        }
    }

    public Property getProperty(Object obj, int index ) throws XmlException {
        if (obj instanceof Node) {
            Node node = (Node) obj;
            return node.getProperties().get(index);
        } else {
            throw newInvalidObjectTypeXmlException(obj);
        }
    }

    @Override
    public Property getProperty(Object obj, String propertyId) throws XmlException {
        if (obj instanceof Node) {
            Node node = (Node) obj;
            // Finds the property by its id rather than its position, so it can be used by name no
            // matter how the properties are ordered.
            return node.getProperties().getById(propertyId);
        } else {
            throw newInvalidObjectTypeXmlException(obj);
        }
    }

    public Object newInstanceFromXml(Object parent, String xmlTag, Map<String, String> attributes) throws XmlException {
        if (parent instanceof Node) {
            try {
                // The tag is tried as written first, so a name the registry knows is used even if
                // the rename table also lists it. The table is consulted only when this lookup
                // returns null. For example, <EntityFilter> is tried again as Filter.
                Spec spec = SpecRegistry.get(xmlTag);
                if (spec == null) {
                    String upgradedXmlTag = upgradedXmlTagNames.get(xmlTag);
                    // If the tag is not in the rename table, upgradedXmlTag is null and is passed
                    // to the registry as it is.
                    spec = SpecRegistry.get(upgradedXmlTag);
                }
                if (spec == null) {
                    // This exception is caught just below and wrapped, together with any failure
                    // in newNodeInstance. Callers therefore always receive an XmlException whose
                    // message names the tag.
                    throw new RuntimeException("Tag desconhecida: <" + xmlTag + ">");
                } else {
                    return spec.newNodeInstance();
                }
            } catch (Exception ex) {
                throw new XmlException("Erro ao carregar a tag <" + xmlTag + "> do modelo XML.", ex);
            }
        } else {
            throw newInvalidObjectTypeXmlException(parent);
        }
    }

    public void addChildToObject(Object parent, Object child) throws XmlException {
        if (parent instanceof Node) {
            try {
                Node parentNode = (Node) parent;
                // The child is cast without a type check. A non-Node child raises
                // ClassCastException, which the catch turns into an XmlException.
                Node childNode = (Node) child;
                parentNode.getChildren().add(childNode);
            } catch (Exception ex) {
                throw new XmlException(ex);
            }
        } else {
            throw newInvalidObjectTypeXmlException(parent);
        }
    }

    private XmlException newInvalidObjectTypeXmlException(Object obj) {
        return new XmlException("Invalid object type: " + obj.getClass().getSimpleName());
    }

    @Override
    public void upgradeProperty(Object obj, String xmlTag, String propertyId, String propertyValue) throws XmlException {

        // This test comes before the Node check, so the schema version attribute is dropped for
        // any object and reaches neither the node nor the parent provider.
        if (propertyId.equals("xmlSchemaVersion")) {
            // a versão do schema é ignorada
        } else if (obj instanceof Node) {
            try {
                Node node = (Node) obj;
                // The node itself decides how an old property id and value map onto its current
                // state. Any failure is reported with both the property id and the tag.
                node.upgradeProperty(propertyId, propertyValue);
            } catch (Exception ex) {
                throw new XmlException("Erro na atualização da propriedade '" + propertyId + "' na tag XML <" + xmlTag + ">.", ex);
            }
        } else {
            // Non-Node objects are handed to the inherited upgrade handling here rather than
            // rejected with the invalid type exception the other methods use.
            super.upgradeProperty(obj, xmlTag, propertyId, propertyValue);
        }
    }

    @Override
    public boolean hasXmlSchemaVersion() {
        // States that model XML carries a schema version. The matching xmlSchemaVersion property
        // is thrown away in upgradeProperty above.
        return true;
    }
}
