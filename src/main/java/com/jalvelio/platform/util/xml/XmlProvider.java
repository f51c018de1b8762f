package com.jalvelio.platform.util.xml;

import com.jalvelio.platform.util.Property;

import java.util.Map;

/**
 * Adapter that XmlManager uses to map objects to tags, attributes and child elements. One instance
 * serves every object in the tree, so each method works from the object passed to it.
 */
public abstract class XmlProvider {
  
  /**
   * Written only on the outermost element. XmlManager reads it back through this constant and also
   * as the literal "xmlSchemaVersion", so both must stay equal.
   */
  public static final String XML_SCHEMA_VERSION_ATTRIBUTE = "xmlSchemaVersion";

  /**
   * @return a tag relacionada ao objeto passado. 
   */
  public abstract String getXmlTag(Object obj) throws XmlException;

  /**
   * Deve retornar o número total de filhos do objeto passado.
   * @return número de filhos
   */
  public abstract int getChildCount(Object obj) throws XmlException;

  /**
   * Deve retornar a referência para o objeto filho no índice passado correspondente ao objeto passado.
   * @param obj é o objeto pai.
   * @param index é o índice do filho.
   * @return referência para o objeto filho do objeto pai passado.
   */
  public abstract Object getChild(Object obj, int index) throws XmlException;

  /**
   * Deve retornar o número total de propriedades (atributos xml) do objeto passado.
   * @return número de propriedades
   */
  public abstract int getPropertyCount(Object obj) throws XmlException;

  /**
   * Deve retornar a referência para a propriedade (atributo xml) no índice passado correspondente ao objeto passado.
   * @param obj é o objeto pai.
   * @param index é o índice da propriedade.
   * @return referência para a propriedade do objeto pai passado.
   */
  public abstract Property getProperty(Object obj, int index) throws XmlException;
  
  /**
   * Deve retornar a referência para a propriedade (atributo xml) cujo id é o passado, do objeto passado.
   * @param obj é o objeto pai.
   * @param propertyId é o id da propriedade.
   * @return referência para a propriedade do objeto pai passado, ou null se não for encontrada
   */
  public abstract Property getProperty(Object obj, String propertyId) throws XmlException;

  /**
   * Deve retornar uma instância da classe correspondente à tag passada 
   * a partir de os atributos da tag passada.
   * @param parent é o objeto pai.
   * @param xmlTag é a tag xml a ser lida.
   * @param xmlAttributes são os atributos da tag xml.
   * @return referência para a nova instância do objeto
   */
  public abstract Object newInstanceFromXml(Object parent, String xmlTag, Map<String, String> xmlAttributes) throws XmlException; 

  /**
   * Deve adicionar o objeto filho passado ao pai.
   * @param parent é o objeto pai.
   * @param child é o objeto filho.
   */
  public abstract void addChildToObject(Object parent, Object child) throws XmlException;

  /**
   * @return a string correspondente á enumeração passada, composta de nome_da_classe.nome_da_enumeração.
   * @throws XmlException erro ao codificar a enumeração passada.
   */
  public String encodeEnum(Enum enumValue) throws XmlException {
    try {
      // getDeclaringClass keeps the enum type even for constants with their own bodies. getName
      // yields the binary name, e.g. "com.x.Outer$Color.RED" for a nested enum, which
      // Class.forName accepts.
      String className = enumValue.getDeclaringClass().getName();
      return className + "." + enumValue.name();
    } catch (Exception ex) {
      throw new XmlException("Error encoding enum '" + enumValue + "'.", ex);
    }
  }

  /**
   * @param value é o valor da enumeração no formato:
   *        nome_da_classe.nome_da_enumeração no qual "nome_da_classe" correspondente à classe onde a
   *        enumeração está declarada com seu package e "nome_da_enumeração" corresponde ao nome da enumeração.
   * @return a enumeração decodificada a partir do valor da string passada.
   * @throws XmlException erro ao decodificar a string passada.
   */
  public Enum decodeEnum(String value) throws XmlException {
    try {
      // Splits on the last dot, so "a.b.Color.RED" gives class "a.b.Color" and constant "RED". A
      // value with no dot makes substring(0, -1) throw, which is reported as XmlException.
      int lastDotIndex = value.lastIndexOf('.');
      String enumValueName = value.substring(lastDotIndex + 1);
      String enumClassName = value.substring(0, lastDotIndex);
      Class enumClass = null;
      enumClass = Class.forName(enumClassName);
      return Enum.valueOf(enumClass, enumValueName);
    } catch (Exception ex) {
      throw new XmlException("Error decoding enum value '" + value + "'.", ex);
    }
  }

  /**
   * Será chamado quando o objeto for carregado de um xml e a propriedade propertyId e seu valor propertyValue não tiver sido identificada.
   * Normalmente acontece se o nome da propriedade foi trocado.
   * @param obj o objeto que proprietário da propriedade passada.
   * @param xmlTag a tag xml do objeto.
   * @param propertyId o id da propriedade que não foi encontrada no objeto.
   * @param propertyValue o valor da propriedade como escrito no xml.
   * @throws XmlException é gerada se a propriedade não pôde ser recuperada.
   */
  public void upgradeProperty(Object obj, String xmlTag, String propertyId, String propertyValue) throws XmlException {
    // By default, any attribute without a matching property, or any enum value that no longer
    // decodes, stops loading; override this to map renamed ids or values.
    throw new XmlException(String.format("O atributo '%1$s' com valor '%2$s' da tag xml <%3$s> não é válido."
        , propertyId
        , propertyValue
        , xmlTag));
  }
  
  /**
   * Deve retornar se a tag passada não deve ser processada para o xml.
   * Se uma tag for ignorada, todas as tags filhas desta também serão por sua vez.
   * Por padrão, retorna que a tag passada não é ignorada.
   * @param xmlTag a tag xml a verificar.
   * @return true se a tag deve ser ignorada.
   */
  public boolean isIgnoredXmlTag(String  xmlTag) {
    // Consulted only after newInstanceFromXml throws for that tag.
    return false;
  } 
  
  /**
   * @return true caso o xml tenha um atributo "xmlSchemaVersion" de versão do schema sendo utilizado, 
   * o atributo será inserido na primeira tag xml.
   * Por padrão, retorna false.
   */
  public boolean hasXmlSchemaVersion(){
    // Controls the root attribute on write, the "-old" backup when reading a file, and the
    // newer-version check on load.
    return false;
  }
}
