package com.jalvelio.platform.core.node.task.dataflow.input;

/**
 * <p>
 * Enumeração que indica os conjuntos de caracteres suportados pelo sistema para a conversão
 * dos caracteres da entrada de dados (origem de dados) para uso interno na plataforma. Internamente
 * todos os caracteres são armazenados como "Unicode".
 * </p>
 * 
 */
public enum SupportedCharset {

	/**
	 * Conjunto de caracteres ASCII. Cada caractere do arquivo é codificado usando apenas um byte.
	 */
	ASCII {

		@Override
		public String toString() {
			// Each toString yields a name Java accepts as a charset name or alias, here for
			// US-ASCII, so it is not a free display label.
			return "ASCII";
		}

	},

	/**
	 * Conjunto de caracteres usado na plataforma Windows. Este conjunto é compatível com o padrão Latin1 (ISO-8859-1). No ISO-8859-1 não é possível imprimir
	 * certos caracteres, tais como "‘" e "’" (u+2018 e u+2019), que são comuns ao conjunto CP1252 do Windows.
	 */
	CP1252 {

		@Override
		public String toString() {
			// Java alias of windows-1252.
			return "Cp1252";
		}

	},

	/**
	 * Conjunto de caracteres que codifica todos os caracteres Unicode usando sequências de 1 a 4 bytes.
	 */
	UTF8 {

		@Override
		public String toString() {
			// Java alias of UTF-8.
			return "UTF8";
		}

	},

	/**
	 * Conjunto de caracteres que codifica todos os caracteres Unicode usando unidades de 2 bytes (16 bits). Dentro deste formato UTF-16 existe um padrão
	 * "big-endian" (UTF-16BE) e "little-endian" (UTF-16LE). A ordem dos bytes é indicada por um BOM (byte-order mark); na ausência dele, assume-se
	 * o formato big-endian.
	 */
	UTF16 {

		@Override
		public String toString() {
			// Java's UTF-16 decoder follows a BOM when present and otherwise reads big-endian, as
			// described above.
			return "UTF-16";
		}

	},

	/**
	 * Conjunto de caracteres que codifica cada caractere usando 1 byte (8 bits). Os primeiros 256 pontos de código do Unicode são
	 * representados pelos mesmos valores de código no ISO 8859-1.
	 */
	ISO8859_1 {

		@Override
		public String toString() {
			// Java alias of ISO-8859-1.
			return "ISO8859_1";
		}

	},

	/**
	 * Conjunto de caracteres relativo à codificação UTF-16BE com BOM. Todos os caracteres são representados pelos mesmos valores de código usados pelo
	 * conjunto de caracteres "Unicode UCS Transformation Format, Big-Endian byte order" (UTF-16BE).
	 */
	UNICODE_BIG {

		@Override
		public String toString() {
			// The Big and Little names write a byte-order mark when encoding; the Unmarked
			// variants do not.
			return "UnicodeBig";
		}

	},

	/**
	 * Conjunto de caracteres relativo à codificação UTF-16BE sem BOM. Todos os caracteres são representados pelos mesmos valores de código usados pelo
	 * conjunto de caracteres "Unicode UCS Transformation Format, Big-Endian byte order" (UTF-16BE).
	 */
	UNICODE_BIG_UNMARKED {

		@Override
		public String toString() {
			return "UnicodeBigUnmarked";
		}

	},

	/**
	 * Conjunto de caracteres relativo à codificação UTF-16LE com BOM. Todos os caracteres são representados pelos mesmos valores de código usados pelo
	 * conjunto de caracteres "Unicode UCS Transformation Format, Little-Endian byte order" (UTF-16LE).
	 */
	UNICODE_LITTLE {

		@Override
		public String toString() {
			return "UnicodeLittle";
		}

	},

	/**
	 * Conjunto de caracteres relativo à codificação UTF-16LE sem BOM. Todos os caracteres são representados pelos mesmos valores de código usados pelo
	 * conjunto de caracteres "Unicode UCS Transformation Format, Little-Endian byte order" (UTF-16LE).
	 */
	UNICODE_LITTLE_UNMARKED {

		@Override
		public String toString() {
			return "UnicodeLittleUnmarked";
		}

	},

	/**
	 * Conjunto de caracteres EBCDIC usado por sistemas IBM. É composto por 8 bits. Cada caractere é codificado em um byte. Este conjunto de caracteres é
	 * baseado no padrão EBCDIC 1047 - IBM Latin 1.
	 */
	CP1047 {

		@Override
		public String toString() {
			// Java alias of IBM1047.
			return "Cp1047";
		}

	};

}
