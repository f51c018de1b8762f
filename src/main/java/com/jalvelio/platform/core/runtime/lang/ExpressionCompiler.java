package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.Part;
import com.jalvelio.platform.core.runtime.ManagerFactory;

import java.util.List;

/**
 * Turns a flat list of parts into a tree of blocks. Each part's getStartGroup and getEndGroup
 * count the groups it opens and closes.
 */
class ExpressionCompiler {

	// /////////////////////////////////////////////////////////////////////////
	// Construtor da classe.
	// /////////////////////////////////////////////////////////////////////////
	public ExpressionCompiler() {
	}

	// /////////////////////////////////////////////////////////////////////////
	// Método utilizado para executar a compilação das expressões e filtros.
	// /////////////////////////////////////////////////////////////////////////
	public static Block compile(List<? extends Part> parts) {
		// A single part becomes its own manager with no group around it.
		if (parts.size() == 1)
			return (PartManager) ManagerFactory.newInstance(parts.get(0));
		else {
			Block root = new GroupBlock();
			build(root, parts, 0);
			return root;
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Método utilizado para criar e incluir as partes da expressão em um bloco
	// pai.
	// /////////////////////////////////////////////////////////////////////////
	private static void build(Block parentBlock, List<? extends Part> parts, int startGroupSkip) {
		// Inclui todas as partes existentes.
		for (int i = 0; i < parts.size(); i++) {
			Block childBlock = null;
			Part aPart = parts.get(i);

			// startGroupSkip holds the groups opened on the first part that the enclosing call has
			// already turned into this block, so they are not opened again.
			int startGroup = aPart.getStartGroup();
			if (i == 0)
				startGroup -= startGroupSkip;

			if (startGroup > 0) {
				// Determina a lista de parts do grupo.
				int startGroupIndex = i;
				int endGroupIndex = i;
				// groupNum counts the groups still open. The scan stops at the part that brings it
				// to zero.
				for (int groupNum = startGroup - aPart.getEndGroup(); groupNum > 0;) {
					endGroupIndex++;
					// Running out of parts before every opened group is closed means the group
					// counts do not match.
					if (endGroupIndex < parts.size()) {
						groupNum += parts.get(endGroupIndex).getStartGroup();
						groupNum -= parts.get(endGroupIndex).getEndGroup();
					} else {
						throw new RuntimeException("Invalid groups.");
					}
				}
				// The outer loop resumes after the group's last part.
				i = endGroupIndex;

				// Determina o valor do pulo de grupos inicial.
				int childStartGroupSkip = 0;
				// The group starts at this list's first part, so one more of that part's opens is
				// consumed by the child block. For "(a + b) * c", the child [a, b] gets skip 1, so
				// a becomes a plain part.
				if (startGroupIndex == 0) {
					childStartGroupSkip = startGroupSkip + 1;
				}

				// Cria um sub-bloco para representar o grupo.
				List<? extends Part> childParts = parts.subList(startGroupIndex, endGroupIndex + 1);
				childBlock = new GroupBlock();
				build(childBlock, childParts, childStartGroupSkip);
			} else {
				childBlock = (PartManager) ManagerFactory.newInstance(aPart);
			}

			// Estabelece o agrupamento no bloco pai.
			if (parentBlock != null)
				parentBlock.getBlocks().add(childBlock);
		}
	}
}
