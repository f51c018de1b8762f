package com.jalvelio.platform.core.node.element.calculation;

import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Regras para resolução de pesquisa de valores.
 */
@ClassId("ValueLookupRule")
public enum ValueLookupRule
{
	/**
	 * Pesquisa os valores mais recorrentes.
	 */
	MOST_COMMON
	{
		// Each constant's toString is the label shown to users; changing it alters only the
		// display text, not the constant name.
		@Override
		public String toString()
		{
			return "Mais comuns";
		}
	},

	/**
	 * Pesquisa os valores mais recentes.
	 */
	MOST_RECENT
	{
		@Override
		public String toString()
		{
			return "Mais recentes";
		}
	},

	/**
	 * Pesquisa os valores mais recentes únicos.
	 */
	UNIQUE_MOST_RECENT
	{
		// The UNIQUE variants use the same ordering as their plain counterparts, but keep only
		// unique values.
		@Override
		public String toString()
		{
			return "Mais recentes únicos";
		}
	},

	/**
	 * Pesquisa os valores mais antigos.
	 */
	LEAST_RECENT
	{
		@Override
		public String toString()
		{
			return "Mais antigos";
		}
	},
	/**
	 * Pesquisa os valores únicos mais antigos.
	 */
	UNIQUE_LEAST_RECENT
	{
		@Override
		public String toString()
		{
			return "Mais antigos únicos";
		}
	};
}
