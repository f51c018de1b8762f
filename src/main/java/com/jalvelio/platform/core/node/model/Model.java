/*
 * Reads and writes a model as XML through XmlManager with a NodeXmlProvider, creating a new
 * manager on each call. The three public fromXml overloads each pass their source to the matching
 * private doFromXml, which fills this existing instance rather than creating a new one. Java
 * serialization reuses this path: writeObject stores the whole model as one XML string and
 * readObject parses it back into the instance. XML failures in either direction are wrapped in
 * IOException.
 */
package com.jalvelio.platform.core.node.model;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.GlobalNode;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.NodeXmlProvider;
import com.jalvelio.platform.util.classfactory.ClassId;
import com.jalvelio.platform.util.xml.IncompatibleXmlSchemaVersionException;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The child list here also allows Configuration and JdbcStorage, which
 * AbstractModel.upgradeChildNode and setStorage handle.
 */
@ClassId("Model")
@NodeSpecification(
    name = "Modelo", 
    defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Model_16x16.png",
    children = {
        @Child(classId = "EntityGroup"),
        @Child(classId = "PictureGroup"),
        @Child(classId = "Connections"),
        @Child(classId = "TaskGroup"),
        @Child(classId = "JobFlowGroup"),
        @Child(classId = "Configuration"),
        @Child(classId = "JdbcStorage")
    }
)
public class Model extends AbstractModel implements GlobalNode, Serializable {

    public String toXml() throws XmlException {
        XmlManager xmlManager = new XmlManager(new NodeXmlProvider());
        return xmlManager.toXmlString(this);
    }

    public void toXmlFile(File file) throws XmlException, IOException {
        XmlManager xmlManager = new XmlManager(new NodeXmlProvider());
        xmlManager.toXmlFile(this, file);
    }

    public void fromXml(InputStream xmlInputStream) throws XmlException, 
            IncompatibleXmlSchemaVersionException, IOException {

        doFromXml(xmlInputStream);
    }

    public void fromXml(File xmlFile) throws XmlException, IncompatibleXmlSchemaVersionException, IOException {

        doFromXml(xmlFile);
    }

    public void fromXml(String xml) throws XmlException, IncompatibleXmlSchemaVersionException, IOException {

        doFromXml(xml);
    }

    private void doFromXml(InputStream xmlInputStream) throws XmlException, IncompatibleXmlSchemaVersionException, IOException {
        XmlManager xmlManager = new XmlManager(new NodeXmlProvider());
        xmlManager.fromXml(this, xmlInputStream);
    }

    private void doFromXml(File xmlFile) throws XmlException, IncompatibleXmlSchemaVersionException, IOException {
        XmlManager xmlManager = new XmlManager(new NodeXmlProvider());
        xmlManager.fromXml(this, xmlFile);
    }

    private void doFromXml(String xml) throws XmlException, IncompatibleXmlSchemaVersionException, IOException {
        XmlManager xmlManager = new XmlManager(new NodeXmlProvider());
        xmlManager.fromXml(this, xml);
    }

    // The object stream carries a single String produced by toXml instead of the node fields, so
    // readObject must read exactly one String back.
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            out.writeObject(toXml());
        } catch (XmlException ex) {
            throw new IOException("Erro na codificação do modelo.", ex);
        }
    }
    
    // A stream whose first object is not a String fails with ClassCastException; schema and XML
    // errors are both surfaced as IOException.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String xml = (String) in.readObject();
        try {
            doFromXml(xml);
        } catch (IncompatibleXmlSchemaVersionException | XmlException ex) {
            throw new IOException("Erro na decodificação do modelo.", ex);
        }
    }
    
}
