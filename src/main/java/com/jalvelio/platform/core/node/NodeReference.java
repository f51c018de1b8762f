package com.jalvelio.platform.core.node;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.List;

import javax.swing.Icon;

/**
 * A node that points to another node by storing only its ID. Its name and icons come from the
 * referenced node while the ID resolves.
 */
public abstract class NodeReference<T extends Node> extends AbstractNode {

	// ---------------------------------------------------------------------------------------------
	// Atributos.
	// ---------------------------------------------------------------------------------------------

	private String referencedNodeId;

	/**
	 * Cache do nó referenciado, usado quando o nó está otimizado.
	 */
	private T cachedReferencedNode;

	// ---------------------------------------------------------------------------------------------
	// Atributos de estado.
	// ---------------------------------------------------------------------------------------------

	private boolean upgradingFromNodeRef;

	// ---------------------------------------------------------------------------------------------
	// Construtores.
	// ---------------------------------------------------------------------------------------------

	public NodeReference() {
		super();
	}

	public NodeReference(T referencedNode) {
		this();
		setReferencedNode(referencedNode);
	}

	// ---------------------------------------------------------------------------------------------
	// Métodos de inicialização.
	// ---------------------------------------------------------------------------------------------

	@Override
	protected void initOptimized() {
		// Clears the cache before the base init, so a node that is optimized again looks up its
		// referenced node afresh.
		cachedReferencedNode = null;
		super.initOptimized();
	}

	@Override
	protected void initProperties() {
		super.initProperties();
		Property prop = null;

		// Read-only, disabled, and its setter ignores input, because the name always mirrors the
		// referenced node.
		prop = new Property("name", PropertyType.TEXT) {
			protected Object doGetValue() {
				return NodeReference.this.getName();
			}
			protected void doSetValue(Object newValue) {}
		};
		prop.setReadOnly(true);
		prop.setEnabled(false);
		prop.setName("Nome");
		getProperties().add(prop);

		// Holds only the ID string, starting as "" for no reference. getIdentifiableValue resolves
		// it to the node on every call.
		prop = new Property(getReferencedNodePropertyId(),
				PropertyType.IDENTIFIABLE_REFERENCE, "") {
					protected Object doGetValue() {
						return referencedNodeId;
					}
					protected void doSetValue(Object newValue) {
						referencedNodeId = (String) newValue;
					}
					@Override
					public Identifiable getIdentifiableValue() {
						return NodeReference.this.getReferencedNode();
					}
				};
				prop.setName(getReferencedNodePropertyName());
				getProperties().add(prop);
	}

	// ---------------------------------------------------------------------------------------------
	// Getters e setters.
	// ---------------------------------------------------------------------------------------------

	// getReferencedNodeId
	protected String getReferencedNodeId() {
		return referencedNodeId;
	}

	// setReferencedNodeId
	protected void setReferencedNodeId(String referencedNodeId) {
		// Writes through the property instead of the field, so the property's setValue runs on
		// every change.
		getProperties().getById(getReferencedNodePropertyId()).setValue(referencedNodeId);
	}

	// getReferencedNode
	final public T getReferencedNode() {
		// When optimized, the first non-null result is cached. A null result is not stored, so the
		// lookup repeats until it succeeds.
		if (isOptimized()) {
			if (cachedReferencedNode == null) cachedReferencedNode = doGetReferencedNode();
			return cachedReferencedNode;
		} else {
			return doGetReferencedNode();
		}
	}

	// setReferencedNode
	public void setReferencedNode(T referencedNode) {
		if (referencedNode != null) {
			setReferencedNodeId(referencedNode.getId());
		} else {
			// null clears the reference by storing "", the property's default value.
			setReferencedNodeId("");
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Sobrecargas.
	// ---------------------------------------------------------------------------------------------

	// getName
	public String getName() {
		T referencedNode = getReferencedNode();
		if (referencedNode != null) {
			return referencedNode.getName();
		} else {
			// Shown when the stored ID resolves to no node.
			return "<inválido>";
		}
	}

	@Override
	public List getPossiblePropertyValues(String propertyId)
			throws IllegalArgumentException {
		// The reference property's choices are the candidate nodes from the subclass. Every other
		// property falls back to the base class.
		if (getReferencedNodePropertyId().equals(propertyId)) {
			return getPossibleReferencedNodes();
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}

	// getIcon
	public Icon getIcon(IconType type) {
		T referencedNode= getReferencedNode();
		if (referencedNode != null) {
			return referencedNode.getIcon(type);
		} else {
			return super.getIcon(type);
		}
	}

	// getIconPath
	public String getIconPath(IconType type) {
		T referencedNode= getReferencedNode();
		if (referencedNode != null) {
			return referencedNode.getIconPath(type);
		} else {
			return super.getIconPath(type);
		}
	}

	/**
	 * Requires a parent when the reference ID is empty. The ID swap and the flag are done before
	 * super.upgrade(), so the base upgrade runs on the new ID.
	 */
	@Override
	public void upgrade() {
		// Se o ID de referência está vazio, o ID do próprio nó é o ID do nó referenciado.
		// Nesse caso, fazemos a atualização necessária:

		if (referencedNodeId == null || referencedNodeId.isEmpty()) {
			// 1º passo: remover temporariamente esse nó da lista de filhos do pai
			// (isso será útil na alteração de ID, mais abaixo)
			getParent().getChildren().remove(this);

			// 2º passo: copiar o ID do nó referenciado
			referencedNodeId = getId();

			// 3º passo: alterar o ID do nó para um novo ID aleatório
			setId(NodeUtil.getNewRandomId());

			// 4º passo: recolocar esse nó na lista de filhos do pai
			getParent().getChildren().add(this);

			// 5º passo: marcar esse nó como upgradingFromNodeRef.
			upgradingFromNodeRef = true;
		}

		super.upgrade();
	}

	// ---------------------------------------------------------------------------------------------
	// Outros methods.
	// ---------------------------------------------------------------------------------------------

	public boolean isUpgradingFromNodeRef() {
		// True only after upgrade() moved this node's own ID into the reference. Nothing shown
		// resets it.
		return upgradingFromNodeRef;
	}

	// ---------------------------------------------------------------------------------------------
	// Métodos abstratos a serem implementados nas classes filhas.
	// ---------------------------------------------------------------------------------------------

	abstract protected ListMap<T> getPossibleReferencedNodes();

	/**
	 * May return null when the ID does not resolve. getName, getIcon and getIconPath handle that
	 * case.
	 */
	abstract protected T doGetReferencedNode();

	/**
	 * Must return the same ID on every call. The property is created under it and later looked up
	 * by it.
	 */
	abstract protected String getReferencedNodePropertyId();

	abstract protected String getReferencedNodePropertyName();

	// ---------------------------------------------------------------------------------------------
}
