package com.jalvelio.platform.core.node;

import com.jalvelio.platform.util.xml.IncompatibleXmlSchemaVersionException;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Wraps a node so Java serialization carries it as XML text built by NodeTransporterXmlProvider,
 * not as the node's object fields.
 */
public class NodeSerializer<T extends Node> implements Serializable {

	// ---------------------------------------------------------------------------------------------
	// Atributos.
	// ---------------------------------------------------------------------------------------------

	private T node;

	// ---------------------------------------------------------------------------------------------
	// Construtores.
	// ---------------------------------------------------------------------------------------------

	public NodeSerializer(T node) {
		this.node = node;
	}

	// ---------------------------------------------------------------------------------------------
	// Getters e setters.
	// ---------------------------------------------------------------------------------------------

	// getNode
	public T getNode() {
		return node;
	}

	// setNode
	public void setNode(T node) {
		this.node = node;
	}

	// ---------------------------------------------------------------------------------------------
	// Serialização customizada.
	// ---------------------------------------------------------------------------------------------

	private String toXml() throws XmlException {
		// Cria o objeto XmlManager (que usa o NodeTransporterXmlProvider), e guarda o resultado
		// XML na variável xmlString.
		NodeTransporterXmlProvider xmlProvider = new NodeTransporterXmlProvider();
		XmlManager xmlManager = new XmlManager(xmlProvider);
		// The serializer is the XML root. The transporter provider treats it as having the node as
		// its only child and no properties.
		String xmlString = xmlManager.toXmlString(this);

		// Retorna o XML gerado.
		return xmlString;
	}

	private void doFromXml(String xmlString) throws XmlException, IOException,
	IncompatibleXmlSchemaVersionException {
		// Cria o objeto XmlManager (que usa o NodeTransporterXmlProvider), e usa-o para carregar
		// o XML da variável xmlString neste objeto NodeSerializer.
		NodeTransporterXmlProvider xmlProvider = new NodeTransporterXmlProvider();
		XmlManager xmlManager = new XmlManager(xmlProvider);
		// Loading goes through addChildToObject, so afterwards getNode() returns the new instance
		// built from the XML.
		xmlManager.fromXml(this, xmlString);
	}

	/** Substitui a serialização padrão: o nó é gravado em <code>out</code> como uma
	 * <code>String</code> XML.
	 */
	private void writeObject(java.io.ObjectOutputStream out)
			throws IOException {
		try {
			String xml = toXml();
			out.writeObject(xml);
		} catch (XmlException ex) {
			// Wrapped because writeObject may only throw IOException.
			throw new IOException("Erro na serialização do nó.", ex);
		}
	}

	/** Substitui a deserialização padrão: o nó é lido de <code>in</code> a partir de uma
	 * <code>String</code> XML.
	 */
	private void readObject(java.io.ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		// The stream must hold one String, as writeObject wrote it. Any other object type throws
		// ClassCastException.
		String xml = (String) in.readObject();
		try {
			doFromXml(xml);
		} catch (IncompatibleXmlSchemaVersionException | XmlException ex) {
			throw new IOException("Erro na deserialização do nó.", ex);
		}
	}

	// ---------------------------------------------------------------------------------------------
}
