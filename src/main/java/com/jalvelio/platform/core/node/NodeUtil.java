package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.RandomGuid;

import java.util.ArrayList;
import java.util.List;

/**
 * Exporta métodos utilitários para operações com nós.
 * 
 */
public class NodeUtil {

	// ---------------------------------------------------------------------------------------------
	// Constantes.
	// ---------------------------------------------------------------------------------------------

	/**
	 * Separador de nomes de IDs de nós.
	 */
	public static final String ID_SEPARATOR = ".";

	/**
	 * Separador de nomes de nós.
	 */
	public static final String NAME_SEPARATOR = ".";

	/**
	 * Usado para concatenar vários IDs de nós em uma string.
	 */
	public static final String ID_CONCATENATOR = ";";

	// ---------------------------------------------------------------------------------------------
	// Construtores.
	// ---------------------------------------------------------------------------------------------

	/**
	 * Não há motivos para criar um objeto {@link NodeUtil}.
	 */
	private NodeUtil() {
		
	}

	// ---------------------------------------------------------------------------------------------
	// Métodos.
	// ---------------------------------------------------------------------------------------------

	/**
	 * Retorna uma parte de um ID de nó, isto é, uma substring de um ID até a primeira ocorrência
	 * do separador de nomes de nós {@link NodeUtil#ID_SEPARATOR}.
	 * @param id o ID.
	 * @return a substring de {@code id} até a primeira ocorrência de {@link NodeUtil#ID_SEPARATOR},
	 *     mas sem incluir a ocorrência; ou {@code id} se não existir nenhuma ocorrência de
	 *     {@link NodeUtil#ID_SEPARATOR}.
	 */
	static public String getFirstIdPart(String id) {
		// A separator at index 0 counts as absent, so ".a" comes back whole. Example: "a.b.c"
		// gives "a".
		int firstDotIndex = id.indexOf(ID_SEPARATOR);
		if (firstDotIndex > 0) {
			return id.substring(0, firstDotIndex);
		} else {
			return id;
		}
	}

	/**
	 * Retorna uma parte de um ID de nó, isto é, uma substring de um ID a partir da última ocorrência
	 * do separador de nomes de nós {@link NodeUtil#ID_SEPARATOR}.
	 * @param id o ID.
	 * @return a substring de {@code id} a partir da última ocorrência de
	 *     {@link NodeUtil#ID_SEPARATOR}, mas sem incluir a ocorrência; ou {@code id} se não existir
	 *     nenhuma ocorrência de {@link NodeUtil#ID_SEPARATOR}.
	 */
	static public String getLastIdPart(String id) {
		// Example: "a.b.c" gives "c", and "a." gives "". A lone leading dot, as in ".a", returns
		// the input unchanged.
		int lastDotIndex = id.lastIndexOf(ID_SEPARATOR);
		if (lastDotIndex > 0) {
			return id.substring(lastDotIndex + 1);
		} else {
			return id;
		}
	}

	/**
	 * Retorna uma parte de um nome de nó, isto é, uma substring de um nome até a primeira ocorrência
	 * do separador de nomes de nós {@link NodeUtil#NAME_SEPARATOR}.
	 * @param name o nome.
	 * @return a substring de {@code name} até a primeira ocorrência de {@link NodeUtil#NAME_SEPARATOR},
	 *     mas sem incluir a ocorrência; ou {@code name} se não existir nenhuma ocorrência de
	 *     {@link NodeUtil#NAME_SEPARATOR}.
	 */
	public static String getFirstNamePart(String name) {
		// Same rules as getFirstIdPart, applied to names.
		int firstDotIndex = name.indexOf(NAME_SEPARATOR);
		if (firstDotIndex > 0) {
			return name.substring(0, firstDotIndex);
		} else {
			return name;
		}
	}

	/**
	 * Retorna uma parte de um nome de nó, isto é, uma substring de um nome a partir da última ocorrência
	 * do separador de nomes de nós {@link NodeUtil#NAME_SEPARATOR}.
	 * @param name o nome.
	 * @return a substring de {@code name} a partir da última ocorrência de
	 *     {@link NodeUtil#NAME_SEPARATOR}, mas sem incluir a ocorrência; ou {@code name} se não existir
	 *     nenhuma ocorrência de {@link NodeUtil#NAME_SEPARATOR}.
	 */
	public static String getLastNamePart(String name) {
		// Same rules as getLastIdPart, applied to names.
		int lastDotIndex = name.lastIndexOf(NAME_SEPARATOR);
		if (lastDotIndex > 0) {
			return name.substring(lastDotIndex + 1);
		} else {
			return name;
		}
	}

	/** Concatena duas partes de IDs de nó em um ID completo.
	 * 
	 * @param id1 o ID da primeira parte.
	 * @param id2 o ID da segunda parte.
	 * @return o resultado da concatenação.
	 */
	static public String joinIds(String id1, String id2) {
		// Nothing is checked. ("a", "b") gives "a.b", and a null part turns into the text "null".
		return (id1 + ID_SEPARATOR + id2);
	}

	/** Concatena duas partes de nomes de nó em um nome completo.
	 * 
	 * @param name1 o nome da primeira parte.
	 * @param name2 o nome da segunda parte.
	 * @return o resultado da concatenação.
	 */
	public static String joinNames(String name1, String name2) {
		return (name1 + NAME_SEPARATOR + name2);
	}

	/** Concatena duas partes de nomes de persistência, separadas por "_".
	 * 
	 * @param persistenceName1 o nome de persistência da primeira parte.
	 * @param persistenceName2 o nome de persistência da segunda parte.
	 * @return o resultado da concatenação.
	 */
	public static String joinPersistenceNames(String persistenceName1, String persistenceName2) {
		return (persistenceName1 + "_" + persistenceName2);
	}

	/** Remove de um ID o ID do nó ancestral.
	 * 
	 * @param ancestorId parte do ID a ser removida do início, isto é, o ID do nó ancestral.
	 * @param id ID a ser processado.
	 * @return o resultado da remoção.
	 */
	static public String getRelativeId(String ancestorId, String id) {
		// Assumes the separator follows the prefix: ("a", "a.b") gives "b". id must be longer than
		// ancestorId, since an equal id makes substring throw.
		if (ancestorId != null && id.startsWith(ancestorId))
			return id.substring(ancestorId.length() + 1);
		else
			return id;
	}

	/**
	 * Same rules as getRelativeId, applied to names.
	 */
	static public String getRelativeName(String ancestorName, String name) {
		if (ancestorName != null && name.startsWith(ancestorName))
			return name.substring(ancestorName.length() + 1);
		else
			return name;
	}

	/** Cria um novo GUID aleatório usado para a identificação de nós.
	 * 
	 * @return o novo GUID aleatório.
	 */
	static public String getNewRandomId() {
		return new RandomGuid().toString();
	}

	/**
	 * Recebe uma {@link List} de {@link Node}s e procura em todos eles aquele que possui o nome
	 * {@code name}.
	 * Para mais informações, consulte {@link #getNodeByName(List, String, boolean)}.
	 */
	public static Node getNodeByName(List<? extends Node> nodes, String name) {
		return getNodeByName(nodes, name, true);
	}

	/**
	 * Recebe uma {@link List} de {@link Node}s e procura em todos eles aquele que possui o nome
	 * {@code name}.
	 *
	 * @param nodes a lista de nós.
	 * @param name o nome do nó desejado.
	 * @param caseSensitive sensibilidade de caixa.
	 * @return o nó com o nome {@code name}, ou {@code null} caso nenhum nó tenha esse nome.
	 */
	public static Node getNodeByName(List<? extends Node> nodes, String name, boolean caseSensitive) {
		// The first match in list order wins. Without case sensitivity both sides are lowered with
		// the default locale, and a null name throws.
		if (caseSensitive) {
			for (Node node : nodes) {
				if (node.getName().equals(name))
					return node;
			}
		} else {
			for (Node node : nodes) {
				if (node.getName().toLowerCase().equals(name.toLowerCase()))
					return node;
			}
		}
		return null;
	}

	public static PersistableNode getNodeByPersistenceName(List<? extends PersistableNode> nodes, String name) {
		return getNodeByPersistenceName(nodes, name, true);
	}

	/**
	 * Same matching rules as getNodeByName, applied to the persistence name.
	 */
	public static PersistableNode getNodeByPersistenceName(List<? extends PersistableNode> nodes, String name, boolean caseSensitive) {
		if (caseSensitive) {
			for (PersistableNode node : nodes) {
				if (node.getPersistenceName().equals(name))
					return node;
			}
		} else {
			for (PersistableNode node : nodes) {
				if (node.getPersistenceName().toLowerCase().equals(name.toLowerCase())) {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Starts from the parent, so a node is never its own descendant. Ancestors are compared with
	 * equals.
	 */
	public static boolean isDescendant(Node ancestor, Node descendent) {
		Node node = descendent.getParent();
		while (node != null) {
			if (node.equals(ancestor))
				return true;
			node = node.getParent();
		}
		return false;
	}

	/**
	 * Example with base name "X": children "X" and "X 2" give "X 3". With no "X" and no "X 1", the
	 * result is "X 1".
	 */
	public static String getNextChildDefaultName(Node parentNode, Spec childSpec) {
		int index = 1;
		String defaultChildName = childSpec.getName();

		// Checa se já existe algum filho com o nome base.
		for (int i=0; i<parentNode.getChildren().getCount(); i++) {
			if (parentNode.getChildren().get(i).getName().equals(childSpec.getName())) {
				index = 2;
				break;
			}
		}

		// O sufixo deve ter um espaço antes do índice: ex.: "Oxigenador 1".
		defaultChildName += " " + index;

		boolean previousNameAlreayExists = true;
		// Rescans all children after each bump, so names in any order are skipped. The loop ends
		// because the children are finite.
		while (previousNameAlreayExists) {
			previousNameAlreayExists = false;
			for (int i=0; i<parentNode.getChildren().getCount(); i++) {
				if (parentNode.getChildren().get(i).getName().equals(defaultChildName)) {
					index++;
					defaultChildName = childSpec.getName()+" "+index;
					previousNameAlreayExists = true;
					break;
				}
			}
		}

		return defaultChildName;
	}

	/** Procura, iterativamente a partir do pai, se existe algum ancestral da classe
	 * especificada.
	 * 
	 * @param <T> a superclasse genérica do objeto.
	 * @param node o nó de referência para o procurar ancestrais.
	 * @param ancestorClass a classe do ancestral para o qual se procura.
	 * @return o nó (se houver) encontrado.
	 */
	static public <T extends Node> T getFirstAncestorByClass(Node node, Class<T> ancestorClass) {
		// Starts at the parent, and the nearest match wins. isAssignableFrom also accepts
		// subclasses and implementers of ancestorClass.
		Node parent = node.getParent();
		while (parent != null) {
			if (ancestorClass.isAssignableFrom(parent.getClass())) {
				return (T) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Cria uma cópia de um nó.
	 * 
	 * @param node o nó original.
	 * @return a cópia do nó original.
	 */
	public static <T extends Node> T copy(T node) {
		// Every copy gets a new ID. Afterwards, non-empty reference values in the copy have each
		// original ID replaced by its copy's ID, so links inside the subtree point to copies.
		List<Property> idReferenceProperties = new ArrayList<>();
		List<String[]> idPairList = new ArrayList<>();

		// Gera uma cópia do nó.
		T nodeCopy = (T) getDeepCopy(node, idReferenceProperties, idPairList);

		// Conserta as propriedades com IDs de referência.
		for (Property property: idReferenceProperties) {
			for (String[] idPair : idPairList) {
				String value = (String) property.getValue();
				// This is a plain substring replacement. A value holding several IDs, for example
				// joined with ";", gets each one swapped.
				value = value.replace(idPair[0], idPair[1]);
				property.setValue(value);
			}
		}
		return nodeCopy;
	}

	/**
	 * Cria um clone de um nó e de todos os seus filhos.
	 * 
	 * @param node o nó original.
	 * @return o clone do nó original.
	 */
	public static <T extends Node> T clone(T node) {
		// Unlike copy, clone keeps every writable property value as it is and rewrites no
		// reference IDs.
		AbstractNode nodeClone = (AbstractNode) node.getSpec().newNodeInstance();

		// Copia todas as propriedades do nó que não sejam somente leitura.
		for (Property property: node.getProperties()) {
			if (!property.isReadOnly()) {
				Object value = property.getValue();
				Property comparable = nodeClone.getProperties().getById(property.getId());
				comparable.setValue(value);
			}
		}

		// Copia o estado otimizado.
		if (node.isOptimized()) nodeClone.setOptimized(true);

		// Copia todos os filhos.
		for (int i = 0; i < node.getChildren().getCount(); i++) {
			Node child = node.getChildren().get(i);
			Node childCopy = clone(child);
			nodeClone.getChildren().add(childCopy);
		}

		return (T) nodeClone;
	}

	private static Node getDeepCopy(Node node, List<Property> idReferenceProperties,
			List<String[]> idPairList) {
		// The new ID is set before the children are visited, so ID pairs are recorded parent
		// first.
		AbstractNode nodeCopy = (AbstractNode) node.getSpec().newNodeInstance();

		// Altera o ID aleatório.
		nodeCopy.setId(NodeUtil.getNewRandomId());

		// Guarda o par dos IDs original e novo.
		String[] idPair = { node.getId(), nodeCopy.getId() };
		idPairList.add(idPair);

		// Copia todos os filhos.
		for (int i = 0; i < node.getChildren().getCount(); i++) {
			Node child = node.getChildren().get(i);
			Node childCopy = getDeepCopy(child, idReferenceProperties, idPairList);
			nodeCopy.getChildren().add(childCopy);
		}

		// Copia todas as propriedades do nó. ID aleatório será mantido.
		for (Property property: node.getProperties()) {
			if (!property.isReadOnly()) {
				// Skips "id" so the random ID set above is kept.
				if (!property.getId().equals("id")) {
					Object value = property.getValue();
					Property comparable = nodeCopy.getProperties().getById(property.getId());
					comparable.setValue(value);
					if (comparable.getType() == PropertyType.IDENTIFIABLE_REFERENCE) {
						// Null or empty references point nowhere and are left out of the rewrite.
						if (value != null && ((String) value).isEmpty() == false) {
							idReferenceProperties.add(comparable);
						}
					}
				}
			}
		}

		// Copia o estado otimizado.
		if (node.isOptimized()) nodeCopy.setOptimized(true);

		return nodeCopy;
	}

	public static String concatenateIds(String... ids) {
		StringBuilder builder = new StringBuilder();

		for (String id : ids) {
			builder.append(id);
			builder.append(ID_CONCATENATOR);
		}

		// Drops the trailing ";": ("a", "b") gives "a;b". With no arguments the length becomes -1
		// and setLength throws.
		builder.setLength(builder.length() - 1);

		return builder.toString();
	}

	public static String[] splitIds(String ids) {
		// split takes a regex, but ";" has no special meaning in one. Trailing empties are
		// dropped: "a;b;" gives ["a", "b"].
		return ids.split(ID_CONCATENATOR);
	}

	// ---------------------------------------------------------------------------------------------
}
