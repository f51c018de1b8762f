package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.xml.XmlException;

import java.util.Map;

/**
 * Extensão do XML provider para o transporte de objetos {@link Node} entre modelos na aplicação.
 *
 */
public class NodeTransporterXmlProvider extends NodeXmlProvider {

	/**
	 * A NodeSerializer counts as an element with exactly one child (the node) and no properties.
	 * Every other object goes to NodeXmlProvider.
	 */
	@Override
	public int getChildCount(Object parentObj) {
		if (parentObj instanceof NodeSerializer) {
			// Esse Serializer possui um filho apenas (o nó).
			return 1;
		} else {
			return super.getChildCount(parentObj);
		}
	}

	@Override
	public Object getChild(Object parentObj, int childIndex) {
		if (parentObj instanceof NodeSerializer) {
			if (childIndex == 0) {
				// Retorna a instância do nó "empacotada" no serializer.
				NodeSerializer nodeSerializer = (NodeSerializer) parentObj;
				return nodeSerializer.getNode();
			} else {
				// Index 0 is the only child of a serializer.
				throw new ArrayIndexOutOfBoundsException(childIndex);
			}
		} else {
			return super.getChild(parentObj, childIndex);
		}
	}

	@Override
	public int getPropertyCount(Object obj) {
		if (obj instanceof NodeSerializer) {
			return 0;
		} else {
			return super.getPropertyCount(obj);
		}
	}

	@Override
	public Property getProperty(Object obj, int index) {
		if (obj instanceof NodeSerializer) {
			throw new ArrayIndexOutOfBoundsException(index);
		} else {
			return super.getProperty(obj, index);
		}
	}

	@Override
	public Property getProperty(Object obj, String propertyId) {
		if (obj instanceof NodeSerializer) {
			// A serializer has no properties, so a lookup by ID finds nothing.
			return null;
		} else {
			return super.getProperty(obj, propertyId);
		}
	}

	/**
	 * Every tag must be registered in SpecRegistry. An unknown tag and any instantiation error
	 * both become an XmlException naming the tag.
	 */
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
		if (parentObj instanceof NodeSerializer) {
			NodeSerializer nodeSerializer = (NodeSerializer) parentObj;
			// The loaded child becomes the wrapped node and replaces any earlier one. If several
			// children arrive, the last one wins.
			nodeSerializer.setNode((Node) childObj);
		} else {
			try {
				Node parentNode = (Node) parentObj;
				Node childNode = (Node) childObj;
				parentNode.getChildren().add(childNode);
			} catch (Exception ex) {
				throw new XmlException(ex);
			}
		}
	}
}
