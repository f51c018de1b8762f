package com.jalvelio.platform.core.node;

/**
 * Implementação simples com algumas funcionalidades da interface.
 *
 * Esta classe é abstrata porque as operações doAdd/doRemove ficam a cargo das subclasses.
 */
abstract class AbstractNodeChildren implements NodeChildren {

	private final AbstractNode node;

	/**
	 * Construtor.
	 *
	 * @param node Nó ao qual este controle pertence (não pode ser null).
	 */
	public AbstractNodeChildren(final AbstractNode node) {
		super();
		this.node = node;
	}

	public Node getNode() {
		return node;
	}

	/**
	 * Verifica se a spec informada é uma spec de filho válida para o nó.
	 *
	 * @param childSpec Spec a ser validada.
	 * @throws InvalidChildException
	 */
	protected void validateChildSpec(final Spec childSpec) throws InvalidChildException {
		if (childSpec == null) {
			throw new InvalidChildException("A spec do filho não pode ser nula. Classe pai = " + getClass().getName());
		}
		if (!node.getSpec().isValidChildSpec(childSpec)) {
			throw new InvalidChildException(node.getClass().getSimpleName(), childSpec.getMainClass().getSimpleName());
		}
	}
	
	@Override
	public Node add(final Node child) throws InvalidChildException {
		// The original child gets its parent before upgradeChildNode runs. It keeps that parent
		// even if the upgrade returns null or a replacement, or the spec check throws. A
		// replacement's parent is not set here.
		if (child instanceof AbstractNode)
			((AbstractNode)child).setParent(node);
		
		// Atualiza o nó (se necessário) antes de adicionar.
		final Node upgradedChild = node.upgradeChildNode(child);
		if (upgradedChild != null) {
			validateChildSpec(upgradedChild.getSpec());
			doAdd(upgradedChild);
			
			// Notifica o nó e propaga o evento de inclusão.
			node.childNodeAdded(upgradedChild);
			node.broadcastChange(new NodeEvent(upgradedChild, NodeEvent.NodeEventType.NODE_ADDED));
		}
		
		// Null means upgradeChildNode dropped the child and nothing was added.
		return upgradedChild;
	}

	@Override
	public boolean isRemoveable(final Node child) {
		// Defaults to false, so remove never removes anything unless a subclass overrides this as
		// well as doRemove.
		return false;
	}

	@Override
	public boolean remove(final Node child) {
		if (isRemoveable(child)) {
			final boolean ret = doRemove(child);
			// NODE_REMOVED is sent only when doRemove reports a change.
			if (ret)
				node.broadcastChange(new NodeEvent(child, NodeEvent.NodeEventType.NODE_REMOVED));
			return ret;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean isMoveableDown(final Node child) {
		return false;
	}

	@Override
	public boolean isMoveableUp(final Node child) {
		return false;
	}

	@Override
	public int moveDown(final Node child) {
		return -1;
	}

	@Override
	public int moveUp(final Node child) {
		return -1;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	/**
	 * Insere um nó no controle.
	 *
	 * O nó já passou por um upgrade se necessário, quando esta função for chamada.
	 *
	 * @param child
	 */
	protected abstract void doAdd(final Node child);

	/**
	 * Remove o nó do controle.
	 *
	 * Este método só será chamado quando o nó for removível.
	 *
	 * @param child
	 * @return retorna se houve mudança no controle ou não.
	 */
	protected abstract boolean doRemove(final Node child);

}
