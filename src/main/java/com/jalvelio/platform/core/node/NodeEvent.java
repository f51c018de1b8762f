package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.IdentifiableEvent;
import com.jalvelio.platform.util.PropertyEvent;

/**
 * Representa uma mudança no estado de um {@link Node}.
 *
 */
public class NodeEvent extends IdentifiableEvent {

	// ---------------------------------------------------------------------------------------------
	// Enumeradores.
	// ---------------------------------------------------------------------------------------------

	/**
	 * Representa o tipo do evento.
	 *
	 */
	public enum NodeEventType {
		/**
		 * Uma propriedade do objeto foi modificada.
		 */
		PROPERTY_CHANGED,
		/**
		 * Um filho foi adicionado ao objeto.
		 */
		NODE_ADDED,
		/**
		 * Um filho do objeto foi removido.
		 */
		NODE_REMOVED
	}

	// ---------------------------------------------------------------------------------------------
	// Atributos.
	// ---------------------------------------------------------------------------------------------

	/**
	 * O evento sobre a propriedade do objeto. Se o tipo do evento for 
	 * {@link NodeEventType#PROPERTY_CHANGED}, este atributo conterá o evento gerado pela mudança 
	 * na propriedade e pode ser obtido através do método {@link #getPropertyEvent()}. Do contrário, 
	 * este atributo será nulo.
	 */
	private PropertyEvent propertyEvent;

	/**
	 * O tipo do evento.
	 */
	private NodeEventType type;

	// ---------------------------------------------------------------------------------------------
	// Construtores.
	// ---------------------------------------------------------------------------------------------

	/**
	 * Cria um novo evento.
	 * 
	 * @param source o objeto que gerou o evento.
	 * @param type o tipo do evento.
	 * @throws IllegalArgumentException se o construtor for usado para o tipo de evento 
	 *      {@link NodeEventType#PROPERTY_CHANGED}.
	 */
	public NodeEvent(Node source, NodeEventType type) {
		super(source);

		// PROPERTY_CHANGED needs a PropertyEvent, so this constructor rejects it and callers must
		// use the other constructor. A null type is not checked and is stored as is.
		if (type == NodeEventType.PROPERTY_CHANGED) {
			throw new IllegalArgumentException(
					"Este construtor não pode ser usado para o tipo de evento "
					+ NodeEventType.PROPERTY_CHANGED.toString()
					+ ".");
		}

		propertyEvent = null;
		this.type = type;
	}

	/**
	 * Cria um novo evento.
	 * 
	 * @param source o objeto que gerou o evento.
	 * @param propertyEvent o evento sobre a propriedade do objeto.
	 */
	public NodeEvent(Node source, PropertyEvent propertyEvent) {
		super(source);
		// propertyEvent is not checked for null. If it is null, isPropertyChanged will throw for
		// this event.
		this.propertyEvent = propertyEvent;
		this.type = NodeEventType.PROPERTY_CHANGED;
	}

	// ---------------------------------------------------------------------------------------------
	// Getters.
	// ---------------------------------------------------------------------------------------------

	/**
	 * Retorna o objeto que gerou esse evento.
	 * 
	 * @return o objeto.
	 */
	public Node getNode() {
		// Both constructors pass a Node to super, so the source read back here is a Node.
		return (Node) super.getSource();
	}

	/**
	 * Retorna o tipo do evento.
	 * 
	 * @return o tipo do evento.
	 */
	public NodeEventType getType() {
		return type;
	}

	/**
	 * Retorna o evento sobre a propriedade do objeto. O valor só é diferente de {@code null} quando
	 * o tipo deste evento for {@link NodeEventType#PROPERTY_CHANGED}.
	 * 
	 * @return o evento sobre a propriedade do objeto.
	 */
	public PropertyEvent getPropertyEvent() {
		return propertyEvent;
	}

	/**
	 * Determina se o evento notifica uma mudança na propriedade com o ID especificado.
	 * 
	 * @param propertyId o ID da propriedade.
	 * @return {@code true} se e somente se o tipo do evento for 
	 *      {@link NodeEventType#PROPERTY_CHANGED} e a propriedade para a qual o evento notifica 
	 *      possuir o ID especificado.
	 */
	public boolean isPropertyChanged(String propertyId) {
		// The && stops before propertyEvent is touched on NODE_ADDED and NODE_REMOVED events,
		// where it is null. A null propertyId gives false, since equals(null) is false.
		if (type == NodeEventType.PROPERTY_CHANGED
				&& (propertyEvent.getProperty().getId().equals(propertyId))) {
			return true;
		} else {
			return false;
		}
	}

	// ---------------------------------------------------------------------------------------------
}
