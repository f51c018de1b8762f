package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.AbstractDocumentedNode;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * <p>
 * Relação entre duas entidades. Possui os passos da relação e define o
 * apontador para a {@link Presentation} utilizada.
 * </p>
 * <p>
 * Padrão "main-detail".
 * </p>
 */
@ClassId(value = "Relation")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Relation_16x16.gif", children = { @Child(classId = "RelationStep", editable = true),
		@Child(classId = "InnerRelationStep", editable = true),
		@Child(classId = "OutterRelationStep", editable = true) }

)
public final class Relation extends AbstractDocumentedNode implements DocumentedNode {

	/**
	 * Id da propriedade para identificar a {@link Presentation} padrão da
	 * relação.
	 */
	public static final String PROP_PRESENTATION_ID = "presentationId";

	/*
	 * Id da presentation da entidade de destino.
	 */
	private String presentationId;

	@ChildNode(RelationStep.class)
	private ListMap<RelationStep> steps;

	// Optimização
	private Presentation cachedPresentation;
	private Entity cachedTargetEntity;

	/**
	 * Passos antigos recebidos durante o upgrade, convertidos em
	 * {@link RelationStep} em {@link #upgrade()}.
	 */
	private ListMap<AbstractRelationStep> deprecatedSteps;

	/**
	 * @see com.jalvelio.platform.core.node.AbstractDocumentedNode#initOptimized()
	 */
	@Override
	protected void initOptimized() {
		// Limpa cache antes de chamar super que pode utilizar os métodos que
		// fazem cache.
		cachedPresentation = null;
		cachedTargetEntity = null;
		super.initOptimized();
	}

	/**
	 * @see com.jalvelio.platform.core.node.AbstractDocumentedNode#initProperties()
	 */
	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		// Presentation
		prop = new Property(PROP_PRESENTATION_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
			@Override
			protected Object doGetValue() {
				// Stores the raw id. getIdentifiableValue resolves it to a Presentation through
				// the target entity.
				return presentationId;
			}

			@Override
			protected void doSetValue(Object newValue) {
				presentationId = (String) newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {
				return getPresentation();
			}
		};
		prop.setName(CoreBundle.getString("Relation.PROP_PRESENTATION_ID"));
		prop.setRequired(false);
		getProperties().add(prop);
	}

	/**
	 * Retorna a {@code Entity} da qual a relação faz parte, seja ancestral
	 * direta ou através de um {@code EntityBag}.
	 * 
	 * @return a {@code Entity} de origem.
	 */
	public Entity getEntity() {
		// A direct Entity ancestor takes precedence over an EntityBag ancestor. The result is null
		// when neither is found.
		Entity entity = NodeUtil.getFirstAncestorByClass(this, Entity.class);
		if (entity == null) {
			EntityBag entityBag = NodeUtil.getFirstAncestorByClass(this, EntityBag.class);
			if (entityBag != null) {
				entity = entityBag.getEntity();
			}
		}
		return entity;
	}

	/**
	 * Retorna a {@code Entity} de destino da relação, quando todos os últimos
	 * passos levam à mesma entidade.
	 * 
	 * @return a {@code Entity} de destino da relação.
	 */
	public Entity getTargetEntity() {
		if (isOptimized()) {
			if (cachedTargetEntity == null) {
				// A null target is not cached, so it is recomputed on every call until a single
				// target exists.
				cachedTargetEntity = doGetTargetEntity();
			}
			return cachedTargetEntity;
		} else {
			return doGetTargetEntity();
		}
	}

	/**
	 * Do get destination entity by the last relation step (for optmization).
	 * 
	 * @return Relation destination entity.
	 */
	private Entity doGetTargetEntity() {
		// A target is returned only when exactly one leaf target is collected. With no steps, or
		// with zero or several targets, the result is null.
		ListMap<Entity> targetEntities = new ArrayListMap<Entity>();
		if (!steps.isEmpty()) {
			for (RelationStep step : steps) {
				// multiple targets cases
				getLastTargetEntitiesForStep(step, targetEntities);
			}
			if (targetEntities.size() == 1) {
				return targetEntities.getFirst();
			}
		}
		return null;
	}

	/**
	 * Ir caminhando pelos steps, até chegar no último e achar sua targetEntity.
	 * E pode acontecer de ter mais de uma para o mesmo passo.
	 * 
	 * @param relationStep
	 *            passo a percorrer
	 * @param targetEntities
	 *            lista que recebe as entidades de destino
	 */
	private void getLastTargetEntitiesForStep(RelationStep relationStep, ListMap<Entity> targetEntities) {
		// A step with no sub-steps is a leaf, and only leaf targets count. A leaf with a null
		// target adds nothing.
		if (relationStep.getSteps().isEmpty()) {
			Entity targetEntity = relationStep.getTargetEntity();
			if (targetEntity != null) {
				targetEntities.add(targetEntity);
			}
		} else {
			for (RelationStep childStep : relationStep.getSteps()) {
				getLastTargetEntitiesForStep(childStep, targetEntities);
			}
		}
	}

	/**
	 * Retorna as etapas da relação.
	 * 
	 * @return a lista de etapas da relação.
	 */
	public ListMap<RelationStep> getSteps() {
		return steps;
	}

	/**
	 * Retorna o {@code Presentation} da entidade de destino.
	 * 
	 * @return O presentation utilizado na relação.
	 */
	public Presentation getPresentation() {
		if (isOptimized()) {
			if (cachedPresentation == null) {
				// Depends on getTargetEntity. With no target, the result is null and is not
				// cached.
				cachedPresentation = doGetPresentation();
			}
			return cachedPresentation;
		} else {
			return doGetPresentation();
		}
	}

	/*
	 * Implementação do método que calcula a presentation.
	 */
	private Presentation doGetPresentation() {
		Entity targetEntity = getTargetEntity();
		if (targetEntity != null) {
			// presentationId is resolved only among the target entity's presentations, so changing
			// the target can leave it unresolved.
			return targetEntity.getPresentations().getById(presentationId);
		}
		return null;
	}

	/**
	 * Lista de presentations da entidade de destino (se a mesma estiver
	 * corretamente linkada).
	 * 
	 * @return Presentations da entidade de destino.
	 */
	public List getPossiblePresentations() {
		Entity targetEntity = getTargetEntity();
		if (targetEntity != null) {
			return targetEntity.getPresentations();
		}
		// Empty list when the relation has no single target entity.
		return ListMaps.emptyListMap();
	}

	/**
	 * @see com.jalvelio.platform.core.node.AbstractDocumentedNode#getPossiblePropertyValues(java.lang.String)
	 */
	@Override
	public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
		// Offers the target entity's presentations as choices for the presentation property.
		if (propertyId.equals(PROP_PRESENTATION_ID)) {
			return getPossiblePresentations();
		}
		return super.getPossiblePropertyValues(propertyId);
	}

	@Override
	public void validate() throws InvalidNodeException {
		super.validate();
		// Marked invalid before the checks, so any throw leaves the node invalid. It is set valid
		// only after all checks pass.
		setValid(false);

		// O passo deve existir
		if (steps.isEmpty()) {
			throw new InvalidNodeException(this, CoreBundle.getString("Relation.MESSAGE_VALIDATE_MISSING_RELATION"));
		}

		ListMap<Entity> targetEntities = new ArrayListMap<Entity>();
		for (RelationStep step : steps) {
			// multiple targets cases
			getLastTargetEntitiesForStep(step, targetEntities);
		}

		// Same rule as doGetTargetEntity: exactly one collected leaf target is required. Leaf
		// steps without a target are not counted.
		if (targetEntities.size() != 1) {
			throw new InvalidNodeException(this, CoreBundle.getString("Relation.MESSAGE_VALIDATE_ALL_DESTINY_MUST_BE_SAME_ENTITY"));
		}
		setValid(true);
	}

	/**
	 * @see com.jalvelio.platform.core.node.Node#upgradeProperty(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		if ("defaultView".equals(propertyId)) {
			// The legacy property defaultView is read into presentationId.
			presentationId = propertyValue;
		} else {
			super.upgradeProperty(propertyId, propertyValue);
		}
	}

	/**
	 * Passa o conteúdo para a nova lista e apaga a deprecated.
	 */
	@Override
	public void upgrade() {

		// Update dos passos
		if (deprecatedSteps != null) {
			// Create new steps with the deprecated ones
			for (AbstractRelationStep abstractRelationStep : deprecatedSteps) {
				// Each old step is converted and appended after any steps already present.
				RelationStep relationStep = new RelationStep(abstractRelationStep);
				steps.add(relationStep);
			}
			deprecatedSteps.clear();
			deprecatedSteps = null;
		}

		// Runs after the conversion, so the superclass upgrade sees the converted steps.
		super.upgrade();
	}

	/**
	 * @see AbstractNode#upgradeChildNode(Node)
	 */
	@Override
	protected Node upgradeChildNode(Node childNode) {
		if (childNode instanceof AbstractRelationStep) {
			// Created lazily; null means no old steps were received.
			if (deprecatedSteps == null) {
				deprecatedSteps = new ArrayListMap<AbstractRelationStep>();
			}
			AbstractRelationStep abstractRelationStep = (AbstractRelationStep) childNode;
			abstractRelationStep.setParent(this);
			deprecatedSteps.add(abstractRelationStep);
			// Returning null keeps the old step out of the normal children. It waits in
			// deprecatedSteps until upgrade converts it.
			return null;
		}
		return super.upgradeChildNode(childNode);
	}
}
