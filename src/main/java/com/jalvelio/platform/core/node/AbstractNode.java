package com.jalvelio.platform.core.node;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.icon.Iconifiable;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.DefaultInstance;
import com.jalvelio.platform.core.node.annotation.NoDefaultInstance;
import com.jalvelio.platform.core.repository.PathPatternUtil;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.AbstractIdentifiable;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMapEvent;
import com.jalvelio.platform.util.ListMapListener;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyEvent;
import com.jalvelio.platform.util.PropertyListMap;
import com.jalvelio.platform.util.PropertyListener;
import com.jalvelio.platform.util.PropertyType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Implementação abstrata de um nó.
 */
public abstract class AbstractNode extends AbstractIdentifiable implements Node, Iconifiable {

	/**
	 * ListMap de filhos que define o pai dos nós inseridos e propaga os eventos de inclusão e remoção.
	 */
	public final class ChildrenListMap<T extends Node> extends ArrayListMap<T> implements ListMap<T> {

		/**
		 * Only AbstractNode children get their parent set; other Node types are inserted
		 * unchanged.
		 */
		private void setNodeParent(T o) {
			if (o instanceof AbstractNode)
				((AbstractNode)o).setParent(AbstractNode.this);
		}

		@Override
		public boolean add(T o) {
			// The parent is set before insertion so NODE_ADDED handlers already see it. The
			// removal methods below leave a removed child's parent in place.
			setNodeParent(o);
			boolean ret = super.add(o);
			AbstractNode.this.broadcastChange(new NodeEvent(o, NodeEvent.NodeEventType.NODE_ADDED));
			AbstractNode.this.childNodeAdded(o);
			return ret;
		}

		@Override
		public void add(int index, T element) {
			setNodeParent(element);
			super.add(index, element);
			AbstractNode.this.broadcastChange(new NodeEvent(element, NodeEvent.NodeEventType.NODE_ADDED));
			AbstractNode.this.childNodeAdded(element);
		}

		@Override
		public T set(int index, T element) {
			setNodeParent(element);
			T removedElement = super.set(index, element);
			// The replaced element gets NODE_REMOVED before the new one gets NODE_ADDED.
			AbstractNode.this.broadcastChange(new NodeEvent(removedElement, NodeEvent.NodeEventType.NODE_REMOVED));
			AbstractNode.this.broadcastChange(new NodeEvent(element, NodeEvent.NodeEventType.NODE_ADDED));
			AbstractNode.this.childNodeAdded(element);
			return removedElement;
		}

		@Override
		public boolean addAll(Collection<? extends T> c) {
			// The collection is iterated twice, parents first and events after the bulk insert, so
			// it must yield the same elements both times.
			for (T o : c) {
				setNodeParent(o);
			}
			boolean ret = super.addAll(c);
			for (T o : c) {
				AbstractNode.this.broadcastChange(new NodeEvent(o, NodeEvent.NodeEventType.NODE_ADDED));
				AbstractNode.this.childNodeAdded(o);
			}
			return ret;
		}

		@Override
		public boolean addAll(int index, Collection<? extends T> c) {
			for (T o : c) {
				setNodeParent(o);
			}
			boolean ret = super.addAll(index, c);
			for (T o : c) {
				AbstractNode.this.broadcastChange(new NodeEvent(o, NodeEvent.NodeEventType.NODE_ADDED));
				AbstractNode.this.childNodeAdded(o);
			}
			return ret;
		}

		@Override
		public boolean remove(Object o) {
			boolean ret = super.remove(o);
			if (o instanceof Node)
				AbstractNode.this.broadcastChange(new NodeEvent((Node)o, NodeEvent.NodeEventType.NODE_REMOVED));
			return ret;
		}

		@Override
		public T remove(int index) {
			T o = super.remove(index);
			AbstractNode.this.broadcastChange(new NodeEvent(o, NodeEvent.NodeEventType.NODE_REMOVED));
			return o;
		}

		@Override
		public boolean removeAll(Collection<?> c) {
			boolean ret = super.removeAll(c);
			for (Object o : c) {
				AbstractNode.this.broadcastChange(new NodeEvent((Node)o, NodeEvent.NodeEventType.NODE_REMOVED));
			}
			return ret;
		}

		@Override
		public boolean removeById(String id) {
			T o = super.getById(id);
			boolean ret = super.removeById(id);
			AbstractNode.this.broadcastChange(new NodeEvent(o, NodeEvent.NodeEventType.NODE_REMOVED));
			return ret;
		}

		@Override
		public void removeRange(int fromIndex, int toIndex) {
			// Always throws; children have to be removed through the other methods.
			throw new UnsupportedOperationException();
		}
	}

	// Nó folha padrão (sem filhos).
	private static LeafNodeChildren defaultLeafNodeChildren = new LeafNodeChildren();

	// Cache de listas com os campos que definem os filhos de cada classe. A chave é a classe.
	private static Map<Class, List<Field>> childNodeFieldsByClass = new HashMap<>();

	// Id do nó (propriedade).
	private String id;

	// Nome do nó (propriedade).
	private String name;
	
	// Spec do nó.
	private Spec spec;

	// Registro de nós à qual o nó pertence (obtido através do parent).
	private NodeRegistry nodeRegistry;
	
	// Lista de propriedades (conterá sempre minimamente as propriedades "id" e "name").
	private PropertyListMap properties;

	// Pai ou null se não tem.
	private Node parent;

	// Listeners de mudanças neste nó especificamente.
	// Só inicializa a lista de listeners quando for adicionar o primeiro listener.
	private List<NodeListener> nodeListeners;

	// Indica se o nó é válido.
	private boolean valid;

	// Indica se o nó deve estar otimizado
	private boolean optimized;

	// Specs de filhos válidos (para otimização).
	private ListMap<Spec> validChildSpecs;

	// Controle de filhos deste nó. Nunca é null: nós sem filhos usam o nó folha padrão.
	private NodeChildren children;

	// Campos reflexivos com as declarações dos filhos
	private List<Field> childNodeFields = null;
	
	// ListMapListener utilizado com ListMaps que representam campos de filhos
	private ListMapListener childListMapListener;

	/**
	 * Construtor default, que gera um id automaticamente.
	 */
	protected AbstractNode() {
		this(NodeUtil.getNewRandomId());
	}

	/**
	 * Construtor que recebe um id.
	 *
	 * @param id
	 *            Id único do nó.
	 * @throws IllegalArgumentException Se o id for nulo ou vazio.
	 */
	protected AbstractNode(final String id) throws IllegalArgumentException {
		super();
		if (id == null || id.isEmpty()) {
			throw new IllegalArgumentException("O id não pode ser nulo ou vazio.");
		}

		// Obtém a spec para poder construir as propriedades a seguir.
		this.spec = SpecRegistry.get(getClass());
		if (this.spec == null)
			throw new RuntimeException("Cannot find spec for class '" + getClass().getName() + "' in the SpecRegistry.");
		
		// Inicializa campos "default".
		nodeListeners = null;
		this.properties = new PropertyListMap(5);
		validChildSpecs = null;

		// Começa com o controle de filhos do nó folha padrão.
		children = defaultLeafNodeChildren;

		// Inicializa o controle de hierarquia.
		parent = null;
		
		// Não possui registro de nós.
		nodeRegistry = null;

		// Começa não otimizado.
		optimized = false;
		try {
			initOptimized();
		} catch (Exception ex) {
			throw new RuntimeException("Erro na inicialização da otimização.", ex);
		}
		
		// Inicializa propriedades padrão.
		try {
			// initProperties is overridable and is called from this constructor, so an override
			// runs before the subclass's own fields are initialized. It needs spec already set,
			// because the name default is spec.getName(). The id field is only assigned after it,
			// so the id property's getter reads null until then.
			initProperties();
		} catch (Exception ex) {
			throw new RuntimeException("Erro na inicialização das propriedades.", ex);
		}
		
		// Atribui o id.
		this.id = id;

		// O nó começa válido.
		valid = true;

		// Inicializa controle de filhos.
		try {
			// Must run before initChildNodes. newChildren fills childNodeFields, and
			// initChildNodes casts getChildren() to ListMapNodeChildren. That cast holds because a
			// non-empty field list is exactly when newChildren returns one.
			this.children = newChildren();
		} catch (Exception ex) {
			throw new RuntimeException("Erro na criação do controle dos filhos.", ex);
		}
		try {
			// Runs inside the superclass constructor, so subclass field initializers have not run
			// yet. A single-child field declared in a subclass still reads null here. A ListMap
			// child field given its own initializer in the subclass would afterwards replace the
			// list installed here.
			initChildNodes();
		} catch (Exception ex) {
			throw new RuntimeException("Erro na inicialização dos filhos.", ex);
		}
	}
	
	@Override
	public final PropertyListMap getProperties() {
		return this.properties;
	}

	/**
	 * Obtém o id único do nó.
	 *
	 * @return Id único.
	 */
	@Override
	public final String getId() {
		return id;
	}

	/**
	 * Define o id.
	 *
	 * @param id
	 */
	@Override
	public void setId(final String id) {
		getProperties().getById("id").setValue(id);
	}

	/**
	 * Obtém o nome do nó.
	 *
	 * @return
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Define o nome do nó.
	 *
	 * @param name
	 */
	@Override
	public void setName(final String name) {
		getProperties().getById("name").setValue(name);
	}

	/**
	 * Informa os possíveis valores para uma propriedade, geralmente utilizado por propriedades
	 * do tipo ENUM ou IDENTIFIABLE_REFERENCE.
	 *
	 * Caso não haja esta possibilidade, deverá retornar uma lista vazia.
	 *
	 * Este método deve ser sobrescrito por classes que têm possíveis valores, sendo que quando a
	 * propriedade poderá ter valores que dependam do seu contexto, este método deverá ser sobrescrito.
	 *
	 * Se overide desta função não quiser retornar a lista de possíveis propriedades associadas ao id
	 * desejado, a super classe deverá ser chamada para que seja gerada uma exceção de id inválido.
	 *
	 * @param propertyId Id da propriedade.
	 */
	@Override
	public List getPossiblePropertyValues(String propertyId) throws IllegalArgumentException {
		// Overrides that do not handle an id should call this, so unknown ids still raise
		// IllegalArgumentException. Known ids without choices get the immutable empty list.
		if (getProperties().getById(propertyId) == null)
			throw new IllegalArgumentException("Invalid property id: " + propertyId);
		return Collections.EMPTY_LIST;
	}
	
	@Override
	public final List getPossiblePropertyValues(int propertyIndex) throws IllegalArgumentException {
		// The index is mapped to the property's id so that overrides of the String version also
		// apply here.
		return this.getPossiblePropertyValues(this.getProperties().get(propertyIndex).getId());
	}

	/**
	 * Obtém a spec.
	 *
	 * @return
	 */
	@Override
	public Spec getSpec() {
    	return spec;
	}
	
	/**
	 * Obtém o registro de nós ao qual este nó pertence.
	 * 
	 * @return Registro de nós ou null caso este nó não esteja associado à um registro.
	 */
	@Override
	public NodeRegistry getNodeRegistry() {
		// The first non-null registry found through the parent is cached, so a later parent change
		// does not alter it. While the parent has no registry, the lookup repeats on every call.
		if (nodeRegistry != null)
			return nodeRegistry;
		if (parent != null) {
			nodeRegistry = parent.getNodeRegistry();
			return nodeRegistry;
		}
		return null;
	}
	
	/**
	 * Define o registro de nós ao qual este nó pertence.
	 * 
	 * @param nodeRegistry Registro de nós ao qual este nó pertence.
	 */
	protected void setNodeRegistry(NodeRegistry nodeRegistry) {
		this.nodeRegistry = nodeRegistry;
	}

	/**
	 * Obtém o nó pai (null se não tiver).
	 *
	 * @return
	 */
	@Override
	public final Node getParent() {
		return this.parent;
	}

	/**
	 * Define o pai.
	 *
	 * @param parent
	 */
	public void setParent(final Node parent) {
		this.parent = parent;
	}
	
	/**
	 * Obtém o controle de filhos deste nó.
	 *
	 * Nunca retorna null.
	 *
	 * @return
	 */
	@Override
	public NodeChildren getChildren() {
		return this.children;
	}
	
	/**
	 * Adiciona um listener.
	 *
	 * @param listener
	 */
	@Override
	public final void addNodeListener(final NodeListener listener) {
		getNodeListenersInternal().add(listener);
	}

	/**
	 * Remove um listener.
	 *
	 * @param listener
	 */
	@Override
	public final void removeNodeListener(final NodeListener listener) {
		getNodeListenersInternal().remove(listener);
	}

	/**
	 * Obtém array com listeners.
	 *
	 * @return
	 */
	@Override
	public final NodeListener[] getNodeListeners() {
		// Returns a new array, so callers can iterate it while listeners are added or removed.
		return getNodeListenersInternal().toArray(new NodeListener[0]);
	}

	/**
	 * Obtém lista interna de listeners (a cria antes se não existir).
	 *
	 * @return Sempre retorna uma lista válida (não é null).
	 */
	private List<NodeListener> getNodeListenersInternal() {
		if (nodeListeners == null) {
			nodeListeners = new ArrayList<>();
		}
		return nodeListeners;
	}

	@Override
	public final boolean isOptimized() {
		return optimized;
	}

	@Override
	public void setOptimized(final boolean optimized) {
		this.optimized = optimized;
		// Reruns the hook with the new flag, then passes the same flag down to every current
		// child, recursively.
		initOptimized();

		// Otimiza (ou não) filhos.
		for (int i = 0; i < children.getCount(); i++) {
			children.get(i).setOptimized(optimized);
		}
	}

	@Override
	public final boolean isValid() {
		return valid;
	}

	/**
	 * Define se o nó é válido ou não, ou seja, se possui valores corretos para suas propriedades.
	 * 
	 * @param valid
	 */
	public final void setValid(final boolean valid) {
		this.valid = valid;
	}

	/**
	 * Valida propriedades e filhos deste nó.
     * 
	 * @throws InvalidNodeException se este nó ou qualquer dos seus nós filho não for válido.
	 */
	@Override
	public void validate() throws InvalidNodeException {
		// Cleared first so that, if any property or child throws, the node stays marked invalid;
		// only a complete pass sets it back to true. Properties are checked before children, and
		// the first failure stops the walk.
		setValid(false);
		for (final Property prop : properties) {
			validateProperty(prop);
		}
		for (int i = 0; i < children.getCount(); i++) {
			children.get(i).validate();
		}
		setValid(true);
	}

	/**
	 * Se a classe sobrecarregar esta função, então deve ter seu próprio ícone.
	 * Caso contrário, a instrução {@code return super.getIcon(type); } garantirá que o ícone
	 * será o mesmo da spec.
	 *
	 * @param type
	 * @return
	 */
	@Override
	public Icon getIcon(IconType type) {
		// Only SMALL is supported; every other type throws.
		switch (type) {
			case SMALL:
				return getSpec().getIcon(type);
			default:
		}
		throw new RuntimeException("Unsupported icon type: " + type.toString());
	}

	/**
	 * Obtém caminho para o ícone do nó
	 * @param type Tipo de ícone
	 * @return Caminho para o ícone
	 */
	@Override
	public String getIconPath(IconType type) {
		// Only SMALL is supported; every other type throws.
		switch (type) {
			case SMALL:
				return getSpec().getIconPath(type);
			default:
		}
		throw new RuntimeException("Unsupported icon type: " + type.toString());
	}

	/**
	 * Obtém a descrição.
	 * @return Nome da spec do nó.
	 */
	@Override
	public String getDescription() {
		return spec.getName();
	}

	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * Este método é um "gancho" para tornar válida novamente uma propriedade considerada inválida
	 * durante uma atualização de versão.
	 * 
	 * A implementação padrão não sabe tratar nenhuma propriedade e sempre lança uma exceção.
	 * 
	 * @param propertyId Id da propriedade considerada inválida.
	 * @param propertyValue Valor atual da propriedade considerada inválida.
	 * @throws RuntimeException Se a propriedade não puder ser atualizada.
	 */
	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		throw new RuntimeException("A propriedade com id '" + propertyId + "' não é válida para o nó '" + this.getSpec().getName() + "'.");
	}

	/**
	 * Cria um novo controle de filhos para este nó.
	 * 
	 * Se nenhum campo filho for definido, retorna um {@code LeafNodeChildren} que é o default para nós sem filhos.
	 *
	 * @return Nunca retorna null.
	 */
	protected NodeChildren newChildren() {
		// Obtém da classe a lista de campos filhos caso haja em cache.
		childNodeFields = childNodeFieldsByClass.get(getClass());
		
		if (childNodeFields == null) {
			childNodeFields = new ArrayList<>();
			Class nodeClass = getClass();
			// Walks up from the concrete class and stops at the first superclass that does not
			// implement Node, so subclass fields come before inherited ones. Order within one
			// class follows getDeclaredFields, which Java does not guarantee.
			while (nodeClass != null && Node.class.isAssignableFrom(nodeClass)) {
				for (Field field : nodeClass.getDeclaredFields()) {
					if (field.isAnnotationPresent(ChildNode.class)) {
						// Child fields may be private; without this, the reflective get and set in
						// initChildNodes and initDefaultChildren throw IllegalAccessException.
						field.setAccessible(true);
						childNodeFields.add(field);
					}
				}
				nodeClass = nodeClass.getSuperclass();
			}
			// Cached per concrete class, so the reflection walk happens once per class and every
			// node of that class shares the same List instance.
			childNodeFieldsByClass.put(getClass(), childNodeFields);
		}

		// Se achou no mínimo um filho, pode assumir que é um controle de filhos list map,
		// caso contrário, insere-se o nó folha padrão.
		if (!childNodeFields.isEmpty()) {
			return new ListMapNodeChildren(this);
		}
		else {
			// One shared LeafNodeChildren instance serves every node without child fields.
			return defaultLeafNodeChildren;
		}
	}
	
	/**
	 * Inicializa filhos através da verificação de campos com a anotação "@ChildNode".
	 */
	private void initChildNodes() {
		if (childNodeFields != null) {
			try {
				// Para cada campo filho.
				for (Field childNodeField : childNodeFields) {
					// Obtém o tipo de nó obrigatório (pode ser uma superclasse).
					ChildNode childNodeAnnoation = childNodeField.getAnnotation(ChildNode.class);
					// The annotation value is the required node type and may be a superclass of
					// the actual children. A field whose type is neither Node nor ListMap is
					// skipped.
					Class nodeClass = childNodeAnnoation.value();
	
					// Cria um list map de nós para ser o novo valor.
					ListMap listMap = new ArrayListMap<>();
					
					// Adiciona um listener para verificar todos os filhos adicionados ou removidos neste campo.
					if (childListMapListener == null) {
						// Created once per node and shared by all of its child ListMaps. Here
						// childNodeAdded runs before the NODE_ADDED event.
						childListMapListener = new ListMapListener() {
							@Override
							public void changed(ListMapEvent e) {
								if (e.getType() == ListMapEvent.ListMapEventType.ITEMS_ADDED) {
									for (Node node : (List<Node>)e.getItems()) {
										if (node instanceof AbstractNode)
											((AbstractNode)node).setParent(AbstractNode.this);
										AbstractNode.this.childNodeAdded(node);
										AbstractNode.this.broadcastChange(new NodeEvent(node, NodeEvent.NodeEventType.NODE_ADDED));
									}
								}
								else if (e.getType() == ListMapEvent.ListMapEventType.ITEMS_REMOVED) {
									for (Node node : (List<Node>)e.getItems()) {
										AbstractNode.this.broadcastChange(new NodeEvent(node, NodeEvent.NodeEventType.NODE_REMOVED));
									}
								}
							}
						};
					}
					listMap.addListMapListener(childListMapListener);
					
					// Verifica se o nó é filho único (Node) ou se são vários filhos (ListMap).
					if (Node.class.isAssignableFrom(childNodeField.getType())) {
						// Obtém o filho único, se houver, e o insere na lista.
						Node nodeInstance = (Node)childNodeField.get(this);
						if (nodeInstance != null)
							listMap.add(nodeInstance);
							// Não precisa inicializar o valor no campo, pois ele já tem o valor desejado.
	
						// Adiciona a lista (list map) criada aos controles.
						((ListMapNodeChildren)getChildren()).addChildNode(childNodeField, listMap, nodeClass);
					}
					else if (ListMap.class.isAssignableFrom(childNodeField.getType())) {
						// Insere no campo a lista map que foi criada.
						childNodeField.set(this, listMap);
						
						// Adiciona a lista (list map) criada aos controles.
						((ListMapNodeChildren)getChildren()).addChildrenListMap(listMap, nodeClass);
					}
				}
			} catch (IllegalAccessException ex) {
				throw new RuntimeException("Error initializing child nodes.", ex);
			}
		}
	}
	
	/**
	 * Inicializa as propriedades padrão.
	 */
	protected void initProperties() {
		// Every property change, including setId and setName, goes through broadcastChange. The
		// topmost ancestor's listeners run before this node's.
		this.properties.addPropertyListener(new PropertyListener() {
			@Override
			public void changed(PropertyEvent e) {
				// Quando o valor de uma propriedade mudar, propaga a mudança como evento do nó.
				AbstractNode.this.broadcastChange(new NodeEvent(AbstractNode.this, e));
			}
		});

		// ID
		Property prop = null;
		prop = new Property("id", PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return AbstractNode.this.id;
			}

			@Override
			protected void doSetValue(Object newValue) {
				AbstractNode.this.id = (String)newValue;
			}
		};
		// Disabled properties are skipped by validateProperty, so the id is never validated there.
		prop.setEnabled(false);
		prop.setName(CoreBundle.getString("AbstractNode.PROP_ID"));
		this.properties.add(prop);

		// NAME
		prop = new Property("name", PropertyType.TEXT, this.spec.getName()) {
			@Override
			protected Object doGetValue() {
				return AbstractNode.this.name;
			}

			@Override
			protected void doSetValue(Object newValue) {
				// Names are stored trimmed, so "  Sales  " becomes "Sales"; null stays null.
				if (newValue != null)
					AbstractNode.this.name = ((String)newValue).trim();
				else
					AbstractNode.this.name = null;
			}
		};
		prop.setName(CoreBundle.getString("AbstractNode.PROP_NAME"));
		this.properties.add(prop);
	}

	/**
	 * Inicializa otimização.
	 */
	protected void initOptimized() {
		// Não faz nada por enquanto.
	}

	/**
	 * Propaga um evento de mudança para os nós superiores.
	 *
	 * @param e
	 */
	protected void broadcastChange(final NodeEvent e) {
		// Envia a mudança ao pai (e a qualquer nó superior, recursivamente).
		if (getParent() != null) {
			// Manda informação ao pai do pai (recursivamente).
			if (getParent() instanceof AbstractNode) {
				((AbstractNode)getParent()).broadcastChange(e);
			}
		}

		// Notifica listeners deste nó.
		fireNodeChanged(e);
	}

	/**
	 * Avisa os interessados que este nó foi modificado.
	 *
	 * Também notifica os listeners de Identifiable.
	 *
	 * @param e
	 */
	protected final void fireNodeChanged(final NodeEvent e) {
		// Percorre todos os listeners, avisando-os das mudanças.
		for(NodeListener listener : getNodeListenersInternal()) {
			// Iterates the live list, so a listener that adds or removes node listeners from
			// inside changed can cause a ConcurrentModificationException.
			listener.changed(e);
		}

		// Notifica os listeners de Identifiable.
        fireIdentifiableChanged(e);
    }

    /**
	 * Obtém a lista de specs de filhos válidos
	 * @return Lista de specs.
	 */
	protected final ListMap<Spec> getValidChildSpecs() {
		// Fetched from the spec on first use and kept; the spec field is only assigned in the
		// constructor.
		if (validChildSpecs == null)
			validChildSpecs = getSpec().getValidChildSpecs();
		return validChildSpecs;
    }

	/**
	 * Verifica se o valor informado para a propriedade não é nulo.
	 * 
	 * @param property Propriedade a ser validada.
	 * @param value Valor a ser verificado.
	 * @throws InvalidNodeException se o valor for nulo.
	 */
	private void validateRequiredPropertyValueIsNotNull(Property property, Object value) throws InvalidNodeException {
		if (value == null) {
			throwInvalidPropertyValue(property);
		}
	}

	protected final void throwInvalidPropertyValue(Property property) throws InvalidNodeException {
		throw new InvalidNodeException(this, "Propriedade '" + property.getName() + "' com valor inválido.", property.getId());
	}

	protected final void throwInvalidPropertyValue(Property property, String cause) throws InvalidNodeException {
		throw new InvalidNodeException(this, "Propriedade '" + property.getName() + "' com valor inválido: " + cause, property.getId());
	}

	protected final void throwInvalidPropertyValue(Property property, Exception cause) throws InvalidNodeException {
		throw new InvalidNodeException(this, "Propriedade '" + property.getName() + "' com valor inválido: " + cause.getMessage(), cause, property.getId());
	}

	/**
	 * Valida a propriedade de acordo com seu tipo, verificando o valor informado.
	 *
	 * @param property Propriedade a ser validada.
	 * @throws InvalidNodeException se uma ou mais propriedades não forem válidas.
	 */
	private void validateProperty(Property property) throws InvalidNodeException {
		if (property.isEnabled()) {
			switch (property.getType()) {
				case IDENTIFIABLE_REFERENCE:
				case PASSWORD:
				case PLAIN_LOWERCASE_TEXT:
				case TEXT:
				case DIRECTORY_PATH:
				case FILE_PATH:
					// These types must hold a String or null; any other value fails this cast with
					// ClassCastException.
					String stringValue = (String)property.getValue();
					if (property.isRequired()) {
						if (stringValue == null || stringValue.isEmpty()) {
							throw new InvalidNodeException(this, "A propriedade '" + property.getName() + "' deve ser definida.", property.getId());
						}
					}
					// Para propriedades que referenciam algo, verifica os possíveis valores, não são "de livre escolha" do usuário.
					if (property.getType() == PropertyType.IDENTIFIABLE_REFERENCE && stringValue != null && !stringValue.isEmpty()) {
						Identifiable identifiable = property.getIdentifiableValue();
						this.validateRequiredPropertyValueIsNotNull(property, identifiable);
						List possibleValues = null;
						try {
							// The default getPossiblePropertyValues returns an empty list, so with
							// it any non-empty reference fails validation. Nodes with such
							// properties must override it.
							possibleValues = this.getPossiblePropertyValues(property.getId());
						}
						catch (Exception ex) {
							throw new InvalidNodeException(this, "Erro na obtenção dos possíveis valores da propriedade '" + property.getName() + "': " + ex.getMessage(), ex, property.getId());
						}
						// A ListMap is checked by id lookup. A plain List is scanned instead, and
						// its items must be Identifiable up to the one that matches.
						if (possibleValues instanceof ListMap) {
							// (Sem iterar sobre a lista...)
							ListMap possibleValuesListMap = (ListMap)possibleValues;
							this.validateRequiredPropertyValueIsNotNull(property, possibleValuesListMap.getById(identifiable.getId()));
						}
						else {
							boolean exists = false;
							for (Object obj : possibleValues) {
								if (!(obj instanceof Identifiable))
									throw new InvalidNodeException(this, "A propriedade '" + property.getName() + "' tem como possível valor um valor que não é do tipo Identifiable.", property.getId());
								Identifiable possibleIdentifiable = (Identifiable)obj;
								if (possibleIdentifiable.getId().equals(identifiable.getId())) {
									exists = true;
									break;
								}
							}
							if (!exists)
								this.throwInvalidPropertyValue(property);
						}
					}
					else if (property.getType() == PropertyType.DIRECTORY_PATH || property.getType() == PropertyType.FILE_PATH) {
						try {
							// Reached only for path types, including when an optional value is
							// null or empty. Any exception from parse reports the property as
							// invalid.
							PathPatternUtil.parse(stringValue);
						} catch (Exception ex) {
							this.throwInvalidPropertyValue(property, ex);
						}
					}
					break;

				case ENUMERATION:
				case FLAG:
				case NUMBER:
					Object value = property.getValue();
					if (property.isRequired()) {
						if (value == null) {
							throw new InvalidNodeException(this, "A propriedade '" + property.getName() + "' deve ser definida.", property.getId());
						}
					}
					// Para enumerações, verifica os possíveis valores.
					if (property.getType() == PropertyType.ENUMERATION && value != null) {
						List possibleValues = null;
						try {
							possibleValues = this.getPossiblePropertyValues(property.getId());
						}
						catch (Exception ex) {
							throw new InvalidNodeException(this, "Erro na obtenção dos possíveis valores da propriedade '" + property.getName() + "': " + ex.getMessage(), ex, property.getId());
						}
						// Membership uses equals. A null value skips this check, and FLAG and
						// NUMBER are only checked for being set when required.
						if (!possibleValues.contains(value))
							this.throwInvalidPropertyValue(property);
					}
					break;
					
				default:
					// Ignora os demais tipos sem validação necessária por enquanto.
			}
		}
	}

	/**
	 * Procura o texto (sem diferenciar maiúsculas e minúsculas) no nome deste nó.
     * 
	 * @param text Texto a procurar.
	 * @return Id da propriedade onde o texto foi encontrado ou null se não encontrado.
	 */
	protected String searchProperties(String text) {
		String nameToSearch = this.getName();
		if (nameToSearch != null) {
			// Only the name is searched, lower-cased on both sides with the default locale: name
			// "Sales Model" with text "model" gives "name". With a non-null name, a null text
			// throws NullPointerException.
			if (nameToSearch.toLowerCase().contains(text.toLowerCase())) {
				return "name";
			}
		}
		return null;
	}
	
	// -------------------------------------------------------------------------------------------------------
	// Eventos
	// -------------------------------------------------------------------------------------------------------

	@Override
	public void upgrade() {
		if ( this.getChildren().getCount() > 0 ) {
			// Copia os filhos em array porque eles podem ser removidos durante o upgrade.
			Node[] childArray = new Node[this.getChildren().getCount()];
			// Snapshot first, because a child's upgrade may remove children. Children added during
			// the loop are not upgraded.
			for (int i = 0; i < this.getChildren().getCount(); i++) {
				childArray[i] = this.getChildren().get(i);
			}
			for (Node child : childArray) {
				child.upgrade();
			}
		}
	}
	
	@Override
	public ListMap<? extends Node> getPossibleChildrenTemplates(String childrenType) {
		// Null by default; callers must handle it.
		return null;
	}
	
	/**
	 * Método chamado sempre que um nó filho é adicionado à este nó
	 * @param childNode O nó que foi adicionado
	 */
	protected void childNodeAdded(Node childNode) {
		// Não há implementação no abstract
	}
	
	/**
	 * Método chamado sempre que um nó é adicionado à este nó.
	 * 
	 * <p>Pode ser utilizado para substituir o nó filho caso sua spec mude após upgrade.</p>
	 * 
	 * @param childNode Nó a ser atualizado caso necessário.
	 * @return Novo nó após upgrade ou o mesmo nó passado por parâmetro caso não tenha passado por upgrade.
	 *         Retornar null indica que o nó filho não será adicionado.
	 */
	protected Node upgradeChildNode(Node childNode) {
		// Não há implementação no abstract
		return childNode;
	}

	/**
	 * Cria nós padrão para os campos filhos de tipo {@link Node} que não estejam marcados com
	 * {@link NoDefaultInstance}, usando a classe indicada por {@link DefaultInstance} se houver.
	 */
	protected void initDefaultChildren() {
		if (childNodeFields != null) {
			try {
				// Para cada campo filho.
				for (Field childNodeField : childNodeFields) {
					if (Node.class.isAssignableFrom(childNodeField.getType())) {
						// Obtém o tipo de nó obrigatório (pode ser uma superclasse).
						ChildNode childNodeAnnoation = childNodeField.getAnnotation(ChildNode.class);
						NoDefaultInstance noDefaultInstanceAnnotation = childNodeField.getAnnotation(NoDefaultInstance.class);
						
						// Obtém o (provável) possível novo filho, caso já foi criado.
						Node nodeInstance = (Node)childNodeField.get(this);
						
						// Se não deve ser criado nenhum nó default, continua o processamento dos filhos.
						if (noDefaultInstanceAnnotation == null) {
							// Se já houve a instância do filho, lança exception porque não foi planejado.
							if (nodeInstance != null) {
								// A single-child field already holding a node is an error unless
								// it is marked NoDefaultInstance. This exception is wrapped again
								// by the catch below.
								throw new RuntimeException("The child node '" + childNodeField.getName() + "' was already created.");
							}
							Class instanceClass = null;
							
							// Se tem uma instância para usar como padrão.
							DefaultInstance defaultInstanceAnnotation = childNodeField.getAnnotation(DefaultInstance.class);
							if (defaultInstanceAnnotation == null) {
								// Como não tem instância especificada para usar, depende do próprio tipo do campo para tentar utilizar um padrão.
								instanceClass = childNodeField.getType();
							}
							else {
								// ... senão, utiliza a classe indicada na anotação para instanciar o nó.
								instanceClass = defaultInstanceAnnotation.value();
							}

							// Cria uma instância padrão usando o builder.
							nodeInstance = NodeBuilder.createDefaultInstance(instanceClass);
							// The tag is applied only when it is non-empty and the instance is a
							// TaggedNode. The add that follows goes through upgradeChildNode, spec
							// validation and the usual events.
							if (!childNodeAnnoation.tag().isEmpty() && nodeInstance instanceof TaggedNode) {
								((TaggedNode)nodeInstance).setTag(childNodeAnnoation.tag());
							}
							
							// Chamará os eventos normais quando o nó for inserido em seu pai.
							this.getChildren().add(nodeInstance);
						}
					}
				}
			} catch (Exception ex) {
				throw new RuntimeException("Error initializing default children.", ex);
			}
		}
	}
}
