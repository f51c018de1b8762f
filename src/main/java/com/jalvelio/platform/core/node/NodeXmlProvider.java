package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.xml.ClassIdSupportedXmlProvider;
import com.jalvelio.platform.util.xml.XmlException;

import java.util.Map;

/**
 * A classe {@code NodeXmlProvider} é usada no carregamento e persistência de árvores de nodes.
 * Objetos e tags a ser persistidos são, necessariamente, objetos {@link Node}.
 * 
 */
public class NodeXmlProvider extends ClassIdSupportedXmlProvider {

	@Override
	public int getChildCount(Object parentObj) {
		// Every object this provider handles must be a Node. Any other type throws
		// ClassCastException.
		Node parentNode = (Node) parentObj;
		return parentNode.getChildren().getCount();
	}

	@Override
	public Object getChild(Object parentObj, int childIndex) {
		Node parentNode = (Node) parentObj;
		return parentNode.getChildren().get(childIndex);
	}

	@Override
	public int getPropertyCount(Object obj) {
		Node node = (Node) obj;
		return node.getProperties().size();
	}

	@Override
	public Property getProperty(Object obj, int index) {
		Node node = (Node) obj;
		return node.getProperties().get(index);
	}

	@Override
	public Property getProperty(Object obj, String id) {
		Node node = (Node) obj;
		return node.getProperties().getById(id);
	}

	@Override
	public Object newInstanceFromXml(Object parentObj, String xmlTag,
			Map<String, String> xmlAttributes) throws XmlException {
		try {
			// Obtém a especificação da classe correspondente à tag.
			Spec spec = SpecRegistry.get(xmlTag);
			if (spec == null)
				throw new RuntimeException("Tag desconhecida: <" + xmlTag + ">");

			return spec.newNodeInstance();
		} catch(Exception ex) {
			// A exceção original é encapsulada como causa da exceção lançada abaixo.
			throw new XmlException("Erro ao carregar a tag <" + xmlTag
					+ "> do modelo XML.", ex);
		}
	}

	@Override
	public void addChildToObject(Object parentObj, Object childObj)
			throws XmlException {
		// A wrong object type or a failed add is rethrown as XmlException.
		try {
			Node parentNode = (Node) parentObj;
			Node childNode = (Node) childObj;
			parentNode.getChildren().add(childNode);
		} catch (Exception ex) {
			throw new XmlException(ex);
		}
	}

	@Override
	public void upgradeProperty(Object obj, String xmlTag,
			String propertyId, String propertyValue) throws XmlException {
		// Properties read from XML are passed as raw text to the node's own upgradeProperty. Any
		// failure becomes an XmlException naming the property and the tag.
		try {
			Node node = (Node) obj;
			node.upgradeProperty(propertyId, propertyValue);
		} catch (Exception ex) {
			throw new XmlException("Erro na atualização da propriedade '" + propertyId
					+ "' na tag XML <" + xmlTag + ">.");
		}
	}
}
