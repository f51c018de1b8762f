package com.jalvelio.platform.util.xml;

import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Responsável pela serialização de objetos no formato XML a partir de um {@link XmlProvider} implementado para o
 * objeto que deve ser serializado e pela instanciação e definição das propriedades do objeto a partir do seu XML
 * equivalente.
 * @see XmlProvider
 */
public class XmlManager {
  
  private static final Logger logger = Logger.getLogger(XmlManager.class.getName());
  
  /**
   * Versão atual do schema do arquivo XML.
   * Valor incrementado a cada alteração de formato do arquivo XML.
   */
  private static final int CURRENT_XML_SCHEMA_VERSION = 1;
  
  /**
   * Espaço usado em cada nível de indentação do XML.
   */
  private static final String BLANK_GAP = " ";

  private XmlProvider xmlProvider;

  public XmlManager(XmlProvider xmlProvider) {
    this.xmlProvider = xmlProvider;
  }

  /**
   * Produces a complete document: the UTF-8 declaration followed by the element tree. An
   * XmlException from the walk is rethrown as it is so it is not wrapped twice; anything else is
   * wrapped.
   */
  public String toXmlString(Object obj) throws XmlException {
    try {
      StringBuilder xml = new StringBuilder();
      xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      getXmlFromObject(obj, 0, xml);
      return xml.toString();
    } catch (XmlException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new XmlException(ex);
    }
  }

  /**
   * Same tree as toXmlString but without the declaration line, for embedding the element in other
   * XML text.
   */
  public String toXmlElementString(Object obj) throws XmlException {
    try {
      StringBuilder xml = new StringBuilder();
      getXmlFromObject(obj, 0, xml);
      return xml.toString();
    } catch (XmlException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new XmlException(ex);
    }
  }

  public void toXmlFile(Object obj, File xmlFile) throws XmlException, IOException {
    try {
      String text = toXmlString(obj);
      writeUtf8TextFile(xmlFile, text);
    } catch (XmlException ex) {
      throw ex;
    } catch (IOException ex) {
      throw ex;
	} catch (Exception ex) {
	  throw new XmlException(ex);
	}
  }

  /**
   * Writes to "<name>~~" first, then moves any existing file to "<name>~", and only then renames
   * the temporary file into place. For "config.xml" the previous contents end up in "config.xml~",
   * so a failure after the write leaves either the old file or its "~" copy on disk.
   */
  private void writeUtf8TextFile(File xmlFile, String text) throws IOException {
    File tempXmlFile = new File(xmlFile.getPath() + "~~");
    File oldXmlFile = new File(xmlFile.getPath() + "~");

    // A temporary file left by an earlier interrupted save is removed first; if that fails,
    // nothing is written.
    if (tempXmlFile.exists() == true && tempXmlFile.delete() == false) {
      throw new IOException("Error deleting file '" + tempXmlFile.getPath() + "'");
    }
    
    FileOutputStream fileStream = new FileOutputStream(tempXmlFile);
    OutputStreamWriter outWriter = new OutputStreamWriter(fileStream, Charset.forName("UTF-8"));
    outWriter.write(text);
    // The writer is closed before any rename so the encoded text is flushed into the temporary
    // file.
    outWriter.close();
    fileStream.close();
    
    if (xmlFile.exists() == true) {
      // File.renameTo can fail when the target exists, so the previous "~" copy is deleted first.
      if (oldXmlFile.exists() == true && oldXmlFile.delete() == false) {
        throw new IOException("Error deleting file '" + oldXmlFile.getPath() + "'");
      }
      if (xmlFile.renameTo(oldXmlFile) == false) {
        throw new IOException("Error renaming file '" + xmlFile.getPath() + "' to '" + oldXmlFile.getPath() + "'");
      }   
    }
    if (tempXmlFile.renameTo(xmlFile) == false) {
      throw new IOException("Error renaming file '" + tempXmlFile.getPath() + "' to '" + xmlFile.getPath() + "'");
    }
  }

  /**
   * indent is the nesting depth, and each level adds one BLANK_GAP. An element with no children
   * closes on the same line, e.g. at depth 2: "  <tag a=\"1\"></tag>\n".
   */
  private void getXmlFromObject(Object obj, int indent, StringBuilder xmlToAppend) throws XmlException {
    try {
      for (int i = 0; i < indent; i++) {
        xmlToAppend.append(BLANK_GAP);
      }

      //Abre a tag xml que representa o objeto.
      xmlToAppend.append("<");
      xmlToAppend.append(xmlProvider.getXmlTag(obj));
      
      //Se trata-se do tag exterior e o provider disser que tem versão de schema, coloca o atributo correspondente.
      if (indent == 0 && xmlProvider.hasXmlSchemaVersion() == true) {
        xmlToAppend.append(' ');
        xmlToAppend.append(XmlProvider.XML_SCHEMA_VERSION_ATTRIBUTE);
        xmlToAppend.append("=\"");
        xmlToAppend.append(CURRENT_XML_SCHEMA_VERSION);
        xmlToAppend.append('"');
      }

      //Adiciona os atributos (propriedades do objeto) e fecha a tag de abertura.
      int propertyCount = xmlProvider.getPropertyCount(obj);
      for (int i = 0; i < propertyCount; i++) {
        Property property = xmlProvider.getProperty(obj, i);

        Object value = property.getValue();
        // Read-only and null-valued properties are never written, so loading leaves them at
        // whatever the object already holds.
        if (property.isReadOnly() == false && value != null) {
          boolean isPropertyPersisted = true;
          //TODO: verificar a necessidade destas lógicas de restrinção ...
          if (property.isRequired() == false) {
            // A non-required property whose text is empty is omitted only when its default is null
            // or also empty. Example: value "" with a null default is skipped; value "" with
            // default "x" is written as id="" so that reloading gives "" rather than "x".
            String stringValue = value.toString();
            if (stringValue.isEmpty() == true) {
              String defaultStringValue = "";
              if (property.getDefaultValue() != null) {
                defaultStringValue = property.getDefaultValue().toString();
              }
              if (defaultStringValue.isEmpty() == true) {
                isPropertyPersisted = false;
              }
            }
          }
          if (isPropertyPersisted == true) {
            switch (property.getType()) {
              case ENUMERATION: {
                Enum enumValue = (Enum)value;
                // Enumerations are stored as "<declaring class>.<constant>" so that decodeEnum can
                // locate the class again.
                String stringValue = xmlProvider.encodeEnum(enumValue);
                xmlToAppend.append(' ');
                xmlToAppend.append(property.getId());
                xmlToAppend.append("=\"");
                xmlToAppend.append(stringValue);
                xmlToAppend.append('"');
                break;
              }
              case TEXT:
              case PASSWORD:
              case DIRECTORY_PATH:
              case FILE_PATH: {
                xmlToAppend.append(' ');
                xmlToAppend.append(property.getId());
                xmlToAppend.append("=\"");
                // These types may hold arbitrary text, so quotes and markup characters are
                // escaped.
                StringUtil.escapeXmlString(value.toString(), xmlToAppend);
                xmlToAppend.append('"');
                break;
              }
              case PLAIN_LOWERCASE_TEXT:
              case IDENTIFIABLE_REFERENCE:
              case FLAG:
              case NUMBER: {
                xmlToAppend.append(' ');
                xmlToAppend.append(property.getId());
                xmlToAppend.append("=\"");
                // Appended as-is through toString(), without the escaping used for the text types
                // above.
                xmlToAppend.append(value);
                xmlToAppend.append('"');
                break;
              }
              default: {
                // Any property type outside these cases fails the whole serialization.
                throw new XmlException("Unsupported PropertyType: " + property.getType().toString());
              }
            }
          }
        }
      }
      xmlToAppend.append(">");

      //Percorre objetos filhos, se houver, para incluir seus atributos de forma recursiva.
      int childCount = xmlProvider.getChildCount(obj);
      // With children, the opening tag ends with a newline and the closing tag is indented to the
      // same depth as the opening one.
      if (childCount > 0) {
        xmlToAppend.append('\n');
        for (int i = 0; i < childCount; i++) {
          getXmlFromObject(xmlProvider.getChild(obj, i), indent + 1, xmlToAppend);
        }
        //Indenta o fechamento da tag xml do objeto atual. 
        for (int i = 0; i < indent; i++) {
          xmlToAppend.append(BLANK_GAP);
        }
      }
      
      //Fecha tag
      xmlToAppend.append("</");
      xmlToAppend.append(xmlProvider.getXmlTag(obj));
      xmlToAppend.append(">\n");
    } catch (XmlException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new XmlException(ex);
    }
  }

  /**
   * IncompatibleXmlSchemaVersionException passes through unwrapped so callers can tell a newer
   * file from a malformed one.
   */
  public void fromXml(Object obj, String xmlContents) throws XmlException, IncompatibleXmlSchemaVersionException {
    try {
      DocumentBuilder builder = newDocumentBuilder();
      Document document = builder.parse(new InputSource(new StringReader(xmlContents)));
      fromXmlDocument(obj, document);
      
    } catch (XmlException | IncompatibleXmlSchemaVersionException ex) {
      throw ex;
      
    } catch (Exception ex) {
      throw new XmlException(ex);
    }
  }

  public void fromXml(Object obj, File xmlFile) throws XmlException, IncompatibleXmlSchemaVersionException {
    try {
      if (xmlProvider.hasXmlSchemaVersion()) {
        // Antes de ler o arquivo verifica se a versão do schema está defasada para salvar uma cópia dele.
        // Assim que alguma alteração for realizada no arquivo ela será salva com a nova versão
        // e o arquivo antigo perdido.
        int fileSchemaVersion = getFileSchemaVersion(xmlFile);
        // A file without the attribute gives -1 and is never backed up. With
        // CURRENT_XML_SCHEMA_VERSION at 1, no file qualifies until the constant is raised.
        if (fileSchemaVersion > 0 && fileSchemaVersion < CURRENT_XML_SCHEMA_VERSION) {
          File backupVersionFile = new File(xmlFile.getPath() + "-old");
          // Files.copy without REPLACE_EXISTING fails when the target exists, so an earlier "-old"
          // copy is removed first.
          if (backupVersionFile.exists() == true && backupVersionFile.delete() == false) {
            throw new IOException("Error deleting file '" + backupVersionFile.getPath() + "'");
          }
          Files.copy(xmlFile.toPath(), backupVersionFile.toPath());
        }
      }
      
      DocumentBuilder builder = newDocumentBuilder();
      // The file is parsed a second time here; the version read above only decides whether to make
      // the backup.
      Document document = builder.parse(xmlFile);
      fromXmlDocument(obj, document);
    } catch (XmlException | IncompatibleXmlSchemaVersionException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new XmlException(ex);
    }
  }

  public void fromXml(Object obj, InputStream xmlInputStream) throws XmlException, IncompatibleXmlSchemaVersionException {
    try {
      DocumentBuilder builder = newDocumentBuilder();
      Document document = builder.parse(xmlInputStream);
      fromXmlDocument(obj, document);
      
    } catch (XmlException | IncompatibleXmlSchemaVersionException ex) {
      throw ex;
    } catch (SAXException ex) {
      throw new XmlException(ex);
    } catch (IOException ex) {
      throw new XmlException(ex);
    } catch (ParserConfigurationException ex) {
      throw new XmlException(ex);
    } catch (Exception ex) {
      throw new XmlException(ex);
    }
  }

  /**
   * @return um DocumentBuilder que não resolve entidades nem DTDs externos.
   */
  private DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
    // Disables external entities, external DTD loading and XInclude for every parse. If the
    // factory does not recognize one of these feature names, setFeature throws
    // ParserConfigurationException, which callers wrap in XmlException.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setXIncludeAware(false);
    factory.setExpandEntityReferences(false);
    return factory.newDocumentBuilder();
  }

  private void fromXmlDocument(Object obj, Document xmlDocument) throws XmlException, IncompatibleXmlSchemaVersionException {
    try {
      String rootXmlTag = xmlProvider.getXmlTag(obj);
      
      //localiza a primeira tag XML esperada para a versão atual do objeto.
      Node xmlNode = xmlDocument.getElementsByTagName(rootXmlTag).item(0);
      // getElementsByTagName searches the whole tree in document order, so the first element with
      // the object's tag is used even when it is not the document root.
      if (xmlNode != null) {
        Map<String, String> xmlAttributes = getXmlAttributesMapFromXmlNode(xmlNode);

        //Se trata-se da tag exterior e o provider disser que tem versão de schema vai verificar se o nó corresponde à
        //schema compatível com esta versão do jalvelio.
        if (xmlProvider.hasXmlSchemaVersion() == true && xmlAttributes.get(XmlProvider.XML_SCHEMA_VERSION_ATTRIBUTE) != null) {
          // Only a newer schema is rejected; equal or older versions load, and a missing attribute
          // skips the check. A non-numeric value throws NumberFormatException, which is wrapped as
          // XmlException.
          int xmlSchemaVersion = Integer.valueOf(xmlAttributes.get(XmlProvider.XML_SCHEMA_VERSION_ATTRIBUTE));
          if (xmlSchemaVersion > CURRENT_XML_SCHEMA_VERSION) {
            //A versão de schema do XML é incompatível com a versão do Jalvelio. 
            String nodeName = xmlAttributes.get("name");
            // The message uses the root's "name" attribute; when that attribute is absent it reads
            // "null".
            throw new IncompatibleXmlSchemaVersionException("\"" + nodeName + "\" é incompatível com a versão instalada do Jalvelio.");
          }
        }

        //Carrega as tags filhas e suas informações para este objeto,
        //que é carregado de acordo com sua tag xml
        loadObjectChildrenFromXmlNode(obj, xmlNode);
        //Carrega os atributos do objeto a partir de sua tag xml.
        //Somente após a execução de loadObjectChildrenFromXmlNode() pois uma das propriedades pode depender da sequência dos objetos.
        loadObjectPropertiesFromXml(obj, xmlNode.getNodeName(), xmlAttributes);
      } else {
        throwMissingXmlTag(rootXmlTag);
      }
    } catch (XmlException | IncompatibleXmlSchemaVersionException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new XmlException(ex);
    }
  }

  private void throwMissingXmlTag(String xmlTagName) throws XmlException {
    throw new XmlException("A tag xml <" + xmlTagName + "> não está presente.");
  }

  /**
   * Recurses depth-first. Each child loads its own children, then its properties, and only then is
   * handed to addChildToObject, so the parent always receives a fully loaded child.
   */
  private void loadObjectChildrenFromXmlNode(Object obj, Node xmlNode) throws XmlException {
    try {
      NodeList childXmlNodes = xmlNode.getChildNodes();

      for (int i = 0; i < childXmlNodes.getLength(); i++) {
        Node childXmlNode = childXmlNodes.item(i);
        // Text and comment nodes between elements are skipped; every other node is treated as a
        // child object.
        if (childXmlNode.getNodeName().equals("#text") == false && childXmlNode.getNodeName().equals("#comment") == false) {
          Map<String, String> childXmlAttributes = getXmlAttributesMapFromXmlNode(childXmlNode);
  
          Object child = null;
          // When this fails and the provider ignores the tag, the whole subtree under it is
          // skipped with a warning; otherwise loading stops.
          try {
            child = xmlProvider.newInstanceFromXml(obj, childXmlNode.getNodeName(), childXmlAttributes);
          } catch (Exception ex) {
            //se a tag xml acima deste objeto é ignorada, o objeto também será.
            if (xmlProvider.isIgnoredXmlTag(childXmlNode.getNodeName()) == false) {
              throw new XmlException("Erro ao instanciar objeto correspondente a tag xml <" + xmlNode.getNodeName() + ">.", ex);
            } else {
              logger.log(Level.WARNING, "A tag xml <" + childXmlNode.getNodeName() + "> foi ignorada.");
            }
            continue;
          }

          //Carrega filhos do objeto a partir de seus nós xml
          loadObjectChildrenFromXmlNode(child, childXmlNode);
          //Carrega os atributos do objeto a partir de sua tag xml.
          //Somente após a execução de loadObjectChildrenFromXmlNode() pois uma das propriedades pode depender da sequência dos objetos.
          loadObjectPropertiesFromXml(child, childXmlNode.getNodeName(), childXmlAttributes);
          
          try {
            xmlProvider.addChildToObject(obj, child);
          } catch (Exception ex) {
            throw new XmlException("Erro ao adicionar filho ao objeto correspondente a tag xml <" + xmlNode.getNodeName() + ">.", ex);
          }
        }
      }
    } catch (XmlException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new XmlException("Erro ao carregar filhos da tag xml <" + xmlNode.getNodeName() + ">.", ex);
    }
  }

  private Map<String, String> getXmlAttributesMapFromXmlNode(Node xmlNode) {
    Map<String, String> xmlAttributes = new HashMap<>();
    int size = xmlNode.getAttributes().getLength();
    for (int i = 0; i < size; ++i) {
      Node xmlAttribute = xmlNode.getAttributes().item(i);
      xmlAttributes.put(xmlAttribute.getNodeName(), xmlAttribute.getNodeValue());
    }
    return xmlAttributes;
  }

  /**
   * An attribute absent from the XML leaves its property untouched, so the property keeps the
   * value the object was created with.
   */
  private void loadObjectPropertiesFromXml(Object obj, String xmlTag, Map<String, String> xmlAttributes) throws XmlException {
    try {
      //primeiro, faz o upgrade genérico das propriedades que mudaram o Id.
      //Isto acontecerá somente se os ids das propriedades forem alterados na implementação do provider.
      for (String attributeName : xmlAttributes.keySet()) {
        // Every attribute with no matching property goes to upgradeProperty, including
        // xmlSchemaVersion on the root element. The default upgradeProperty throws, so a provider
        // that uses schema versions must accept that attribute.
        Property property = xmlProvider.getProperty(obj, attributeName);
        if (property == null) {
          xmlProvider.upgradeProperty(obj, xmlTag, attributeName, xmlAttributes.get(attributeName));
        }
      }
      
      int propertyCount = xmlProvider.getPropertyCount(obj);
      for (int i = 0; i < propertyCount; i++) {
        Property property = xmlProvider.getProperty(obj, i);
        if (property.isReadOnly() == false) {
          String stringValue = xmlAttributes.get(property.getId());
          if (stringValue != null) {
            try {
              switch (property.getType()) {
                case ENUMERATION: {
                  try {
                    // If decoding fails, the raw value is passed to upgradeProperty; loading fails
                    // only when that also throws.
                    Enum enumValue = xmlProvider.decodeEnum(stringValue);
                    property.setValue(enumValue);
                  } catch (Exception ex) {
                    //Aconteceram mudanças na enumeração e o valor que estava configurado não existe mais. Tentará fazer o upgrade.
                    String msg = String.format("Não foi possível decodificar a enumeração com valor '%1$s' do atributo '%2$s'"
                        + " da tag xml <%3$s>, será chamado o upgrade de propriedade."
                        , stringValue
                        , property.getId()
                        , xmlTag);
                    logger.log(Level.WARNING, msg, ex);
                    try {
                      xmlProvider.upgradeProperty(obj, xmlTag, property.getId(), stringValue);
                    } catch (Exception innerEx) {
                      throw new XmlException(String.format("O valor '%1$s' do atributo '%2$s' da tag xml <%3$s> é inválido."
                          , stringValue
                          , property.getId()
                          , xmlTag)
                      , innerEx);
                    }
                  }
                  break;
                }
                case TEXT:
                case PASSWORD: {
                  property.setValue(stringValue);
                  break;
                }
                case DIRECTORY_PATH:
                case FILE_PATH: {
                  property.setValue(stringValue);
                  break;
                }
                case PLAIN_LOWERCASE_TEXT:
                case IDENTIFIABLE_REFERENCE: {
                  property.setValue(stringValue);
                  break;
                }
                case FLAG: {
                  // parseBoolean gives true only for "true" in any letter case; other text, such
                  // as "1" or "yes", becomes false.
                  property.setValue(Boolean.parseBoolean(stringValue));
                  break;
                }
                case NUMBER:{
                  // Only the int range is accepted; "3000000000" or "1.5" throws
                  // NumberFormatException and fails the load.
                  property.setValue(Integer.parseInt(stringValue));
                  break;
                }
                default: {
                  throw new XmlException("Tipo de propriedade não suportado: " + property.getType().toString());
                }
              }
            } catch (Exception ex) {
              // Errors reach the caller wrapped twice: first naming the attribute, then naming the
              // tag in the outer catch.
              throw new XmlException("Erro ao carregar atributo '" + property.getId() + "'.", ex);
            }
          }
        }
      }
    } catch (Exception ex) {
      throw new XmlException("Erro ao carregar atributos da tag xml <" + xmlTag + ">.", ex);
    }
  }
  
  /**
   * @return a versão do schema do arquivo XML atual. 
   */
  public int getCurrentSchemaVersion(){
    return CURRENT_XML_SCHEMA_VERSION;
  }
  
  /**
   * Lê o arquivo XML e retorna a versão do XML contida nele através do atributo xmlSchemaVersion do nó raiz.
   * @return a versão do arquivo xml, ou -1 se o atributo não estiver presente.
   * @throws XmlException ocorreu um erro ao tentar obter a versão do arquivo.
   */
  private int getFileSchemaVersion(File xmlFile) throws XmlException {
    // Reads the root element only; the literal equals XmlProvider.XML_SCHEMA_VERSION_ATTRIBUTE. An
    // absent attribute gives "" and so -1; non-numeric text throws and is wrapped.
    try {
      DocumentBuilder builder = newDocumentBuilder();
      Document document = builder.parse(xmlFile);
      String strFileSchemaVersion = document.getDocumentElement().getAttribute("xmlSchemaVersion");
      if (strFileSchemaVersion.isEmpty()) {
        return -1;
      }
      return Integer.valueOf(strFileSchemaVersion);
    } catch (Exception ex) {
      throw new XmlException(ex);
    }
  }
}
