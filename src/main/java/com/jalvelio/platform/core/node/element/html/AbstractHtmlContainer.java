/*
 * Base for the HTML view nodes. It holds the CSS style text as an editable node property, plus
 * three child lists that the node framework fills through @ChildNode: HTML items, exclusion rules
 * and style rules. getStyle reads the field directly, while setStyle goes through the registered
 * property.
 */
package com.jalvelio.platform.core.node.element.html;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

/**
 * Uma tag HTML genérica.
 */
public abstract class AbstractHtmlContainer extends AbstractNode implements HtmlContainer {

  // -- Propriedades ---------------------------------------------------------

  public static final String PROP_STYLE = "style";

  // -- Atributos ------------------------------------------------------------

  private String style;

  /**
   * Filled with children of HtmlNode type; getHtmlNodes returns this very list, not a copy.
   */
  @ChildNode(HtmlNode.class)
  private ListMap<HtmlNode> htmlItems;

  @ChildNode(HtmlExclusionRule.class)
  private ListMap<HtmlExclusionRule> htmlExclusionFilters;

  @ChildNode(HtmlStyleRule.class)
  private ListMap<HtmlStyleRule> htmlStyledFilters;

  // -- Métodos públicos -----------------------------------------------------

  /**
   * @see com.jalvelio.platform.core.node.AbstractNode#initProperties()
   */
  @Override
  protected void initProperties() {
    super.initProperties();

    Property prop = null;

    // The anonymous property binds its value to the style field, so property reads and writes
    // touch the same field that getStyle returns. The default is an empty string.
    prop = new Property(PROP_STYLE, PropertyType.TEXT, "") {

      @Override
      protected Object doGetValue() {
        return style;
      }

      @Override
      protected void doSetValue(Object newValue) {
        style = (String) newValue;
      }
    };

    prop.setName("Estilo");
    // Style is optional, so an empty value is allowed.
    prop.setRequired(false);
    getProperties().add(prop);
  }

  /**
   * @see com.jalvelio.platform.core.node.element.html.HtmlNode#getStyle()
   */
  @Override
  public String getStyle() {
    return style;
  }

  /**
   * Modifica o estilo
   * 
   * @param style Novo estilo
   */
  public void setStyle(String style) {
    // Writes through the registered property rather than the field, so it relies on initProperties
    // having added PROP_STYLE first.
    getProperties().getById(PROP_STYLE).setValue(style);
  }

  /**
   * @see com.jalvelio.platform.core.node.element.html.HtmlContainer#getHtmlNodes()
   */
  @Override
  public ListMap<HtmlNode> getHtmlNodes() {
    return htmlItems;
  }

  /**
   * @see com.jalvelio.platform.core.node.element.html.HtmlNode#getExclusionRules()
   */
  @Override
  public ListMap<HtmlExclusionRule> getExclusionRules() {
    return htmlExclusionFilters;
  }

  /**
   * @see com.jalvelio.platform.core.node.element.html.HtmlNode#getStyleRules()
   */
  @Override
  public ListMap<HtmlStyleRule> getStyleRules() {
    return htmlStyledFilters;
  }

}
