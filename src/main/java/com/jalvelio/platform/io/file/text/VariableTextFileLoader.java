package com.jalvelio.platform.io.file.text;

import com.jalvelio.platform.io.file.FileField;
import com.jalvelio.platform.io.file.FileLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class VariableTextFileLoader extends TextFileLoader<VariableTextFileConfig> implements FileLoader<VariableTextFileConfig>, Serializable {

	private Object[] fieldValues = null;

	private List<VariableTextFileField> fields = null;

	private Character fieldDelimiter = ';';

	@Override
	public void open(VariableTextFileConfig fileConfig) throws IOException {		
		if (isOpen()) {
			throw new IllegalStateException("Already open.");
		}

		if (fileConfig.getFile() == null) {
			throw new IllegalArgumentException("No file was defined in the configuration.");
		}

		if (fileConfig.getFields().isEmpty()) {
			fields = new ArrayList<>();

			List<FileField> extractedFields = extractFields(fileConfig);

			for (FileField extractedField : extractedFields) {
				fields.add((VariableTextFileField)extractedField);
			}
		} else {
			fields = fileConfig.getFields();
		}

		fieldValues = new Object[fields.size()];

		fieldDelimiter = fileConfig.getFieldDelimiter();

		super.open(fileConfig);
	}	

	@Override
	public boolean canExtractFields() {
		return true;
	}

	@Override
	public List<FileField> extractFields(VariableTextFileConfig fileConfig) throws IOException {
		if (isOpen()) {
			throw new IllegalStateException("Cannot be open to extract fields.");
		}

		if (fileConfig.getFile() == null) {
			throw new IllegalArgumentException("No file was defined in the configuration.");
		}

		Charset charset = Charset.defaultCharset();

		if (fileConfig.getCharset() != null && !fileConfig.getCharset().isEmpty()) {
			try {
				charset = Charset.forName(fileConfig.getCharset());
			} catch (Exception ex) {
				throw new IllegalArgumentException("Codificação de texto não suportada: " + fileConfig.getCharset());
			}
		}

		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileConfig.getFile()), charset))) {
			String firstLine = "";

			// Skip leading empty lines
			while (firstLine != null && firstLine.isEmpty()) {
				firstLine = bufferedReader.readLine();
			}

			if (!fileConfig.hasFirstLineFieldNames() && fileConfig.isSkipFirstLine()) {
				firstLine = bufferedReader.readLine();
			}


			if (firstLine == null) {
				throw new IOException("Arquivo vazio.");
			}

			List<FileField> fileFields = new ArrayList<>();

			String delimiter = fileConfig.getFieldDelimiter().toString();

			StringTokenizer tokenizer = new StringTokenizer(firstLine, delimiter, true);

			int fieldNumber = 1;

			Set<String> fieldNames = new HashSet<String>();

			boolean lastTokenWasDelimiter = false;
			boolean currentTokenIsDelimiter = false;

			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();

				if (token.equals(delimiter)) {
					currentTokenIsDelimiter = true;		
				} else {
					currentTokenIsDelimiter = false;
				}

				String fieldName = "";

				if (currentTokenIsDelimiter && !lastTokenWasDelimiter && fieldNumber != 1) {
					lastTokenWasDelimiter = currentTokenIsDelimiter;

					continue;
				}

				if (fileConfig.hasFirstLineFieldNames() && !currentTokenIsDelimiter) {
					if (fileConfig.getFieldQuotation() != null) {
						fieldName = getUnquotedFieldName(token, fileConfig.getFieldQuotation());
					} else {
						fieldName = token;
					}
				}

				fieldName = removeInvalidXMLCharacters(fieldName);

				fieldName = parseFieldName(fieldName, fieldNumber, fieldNames);

				fileFields.add(new VariableTextFileField(fieldName));
				fieldNames.add(fieldName);

				fieldNumber++;

				lastTokenWasDelimiter = currentTokenIsDelimiter;
			}

			if (currentTokenIsDelimiter) {
				String fieldName = parseFieldName("", fieldNumber, fieldNames);

				fileFields.add(new VariableTextFileField(fieldName));
			}

			return fileFields;
		}

	}

	private String parseFieldName(String fieldName, int fieldNumber, Set<String> fieldNames) {
		fieldName = fieldName.trim();

		if (fieldName.isEmpty()) {
			fieldName = "Campo" + fieldNumber;
		}

		if (fieldNames.contains(fieldName)) {
			int i = 2;

			String modifiedName = null;

			do {
				modifiedName = fieldName + "-" + i;
				i++;

			} while (fieldNames.contains(modifiedName));

			fieldName = modifiedName;
		}

		return fieldName;
	}

	private String getUnquotedFieldName(String fieldName, char quotationChar) {
		int beginIndex = 0;
		int endIndex = fieldName.length();

		String ret = "";

		if (fieldName.length() > 0) {
			if (fieldName.charAt(beginIndex) == quotationChar) {
				beginIndex++;
			}

			if (fieldName.charAt(endIndex - 1) == quotationChar) {
				endIndex--;
			}

			ret = fieldName.substring(beginIndex, endIndex);
		}

		return ret;
	}

	@Override
	public boolean readNext() throws IOException {
		if (super.readNext()) {
			String textLine = getTextLine();

			int index = 0;

			for (int i = 0; i < fields.size(); i++) {
				VariableTextFileField fileField = fields.get(i);

				if (index >= textLine.length()) {
					fieldValues[i] = "";
				} else {
					boolean isQuoted = false;

					if (getFileConfig().getFieldQuotation() != null && fileField.isQuotable()) {
						if (textLine.charAt(index) == getFileConfig().getFieldQuotation().charValue()) {
							isQuoted = true;
							index++;
						}
					}

					if (getFileConfig().getTrimWhiteSpaces() == true) {
						while (index < textLine.length() && textLine.charAt(index) == ' ') {
							index++;
						}
					}

					int startIndex = index;

					if (isQuoted) {
						char quotation = getFileConfig().getFieldQuotation().charValue();
						// A doubled quotation inside a quoted value stands for one quotation
						while (index < textLine.length() && (textLine.charAt(index) != quotation
								|| (index + 1 < textLine.length() && textLine.charAt(index + 1) == quotation))) {
							index += textLine.charAt(index) == quotation ? 2 : 1;
						}
					} else {
						while (index < textLine.length() && (fieldDelimiter.charValue() != textLine.charAt(index))) {
							index++;
						}
					}

					int endIndex = index;

					if (getFileConfig().getTrimWhiteSpaces() == true) {
						for (int j = endIndex - 1; j > startIndex; j--) {
							if (textLine.charAt(j) == ' ') {
								endIndex--;
							} else {
								break;
							}
						}
					}

					if (startIndex == endIndex || fields.get(i).isEnabled() == false) {
						fieldValues[i] = "";
					} else {
						fieldValues[i] = textLine.substring(startIndex, endIndex);
						if (isQuoted) {
							String quotation = getFileConfig().getFieldQuotation().toString();
							fieldValues[i] = ((String) fieldValues[i]).replace(quotation + quotation, quotation);
						}
					}

					// Skip the closing quote and the delimiter
					if (isQuoted) {
						index += 2;
					} else {
						index++;
					}
				}
			}

			return true;
		}

		return false;
	}

	@Override
	public FileField getField(int index) {
		return fields.get(index);
	}

	@Override
	public int getFieldCount() {
		return fields.size();
	}

	@Override
	public Object getFieldValue(int index) throws IOException {
		return fieldValues[index];
	}	

	private String removeInvalidXMLCharacters(String fieldName) {
		String xml10pattern = "[^"
				+ "\u0009\r\n"
				+ "\u0020-\uD7FF"
				+ "\uE000-\uFFFD"
				+ "\ud800\udc00-\udbff\udfff"
				+ "]";

		String validFieldName = fieldName.replaceAll(xml10pattern, "");
		return validFieldName;
	}

}
