/*
 * Holds key/value settings in a SortedProperties store that load fills, typed getters read by
 * parsing the stored text, typed putters change by storing text, and save writes back. Each getter
 * turns its default into text and parses it like a stored value. The ranged overloads add an
 * inclusive bounds check, and both parse and range failures surface as
 * InvalidConfigValueException. The loaded flag only records whether a load succeeded since
 * construction or the last unload.
 */
package com.jalvelio.platform.util.config;

import com.jalvelio.platform.util.SortedProperties;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Armazena as configurações do usuário ou do sistema.
 * Os parâmetros são lidos de um arquivo, e em seguida consultados pelo código da aplicação.
 */
public class Config
{

  /**
   * Propriedades mantidas pela classe.
   */
  private final SortedProperties properties;
  /**
   * Indica se o arquivo de configuração foi lido.
   */
  private boolean loaded;

  /**
   * Cria a instância da classe.
   */
  public Config()
  {
    properties = new SortedProperties();
    loaded = false;
  }

  /**
   * Lê os parâmetros de configuração de um arquivo.
   *
   * @param file Arquivo de configuração
   * @throws IOException
   */
  public void load(File file)
          throws IOException
  {
    // The path is made absolute first, so a relative name resolves against the working directory
    // at call time.
    FileReader fileReader = new FileReader(new File(file.getAbsolutePath()));
    try
    {
      // The store is not cleared before reading; call unload first to start from an empty set.
      properties.load(fileReader);
    }
    finally
    {
      fileReader.close();
    }
    // Reached only when reading succeeded, so a failed load leaves the flag unchanged.
    loaded = true;
  }

  /**
   * Esvazia a lista de parâmetros de configuração.
   */
  public void unload()
  {
    // Returns the instance to the state of a new one.
    properties.clear();
    loaded = false;
  }

  /**
   * Lê os parâmetros de configuração de um arquivo.
   *
   * @param fileName Nome do arquivo de configuração
   * @throws IOException
   */
  public void load(String fileName)
          throws IOException
  {
    load(new File(fileName));
  }

  public boolean isLoaded()
  {
    return loaded;
  }

  /**
   * Lê o valor de um parâmetro do tipo String.
   *
   * @param key Nome chave do parâmetro
   * @param defaultValue Valor default, retornado caso a chave não exista
   * @return Valor do parâmetro (deve ser do tipo esperado)
   */
  public String getString(String key, String defaultValue)
  {
    return properties.getProperty(key, defaultValue);
  }

  public int getInt(String key, int defaultValue)
    throws InvalidConfigValueException
  {
    String value = null;
    try
    {
      // The default passes through String.valueOf and parseInt, so getInt("k", 5) with no "k"
      // returns 5; a stored "abc" throws, reporting the key and the text.
      value = properties.getProperty(key, String.valueOf(defaultValue));
      return Integer.parseInt(value);
    }
    catch (NumberFormatException ex)
    {
      throw new InvalidConfigValueException(key, value, ex);
    }
  }

  public int getInt(String key,
                    int defaultValue,
                    int minValue,
                    int maxValue)
    throws InvalidConfigValueException
  {
    int value = getInt(key, defaultValue);
    // Bounds are inclusive: with min 1 and max 10, a value of 10 passes and 11 throws, reporting
    // the parsed number.
    if ((value < minValue) || (value > maxValue))
    {
      throw new InvalidConfigValueException(key, value);
    }
    return value;
  }

  public long getLong(String key, long defaultValue)
    throws InvalidConfigValueException
  {
    String value = null;
    try
    {
      value = properties.getProperty(key, String.valueOf(defaultValue));
      return Long.parseLong(value);
    }
    catch (NumberFormatException ex)
    {
      throw new InvalidConfigValueException(key, value, ex);
    }
  }

  public long getLong(String key,
                      long defaultValue,
                      long minValue,
                      long maxValue)
    throws InvalidConfigValueException
  {
    long value = getLong(key, defaultValue);
    if ((value < minValue) || (value > maxValue))
    {
      throw new InvalidConfigValueException(key, value);
    }
    return value;
  }

  public short getShort(String key, short defaultValue)
    throws InvalidConfigValueException
  {
    String value = null;
    try
    {
      value = properties.getProperty(key, String.valueOf(defaultValue));
      // Short.parseShort rejects text outside the short range, such as "40000", with a
      // NumberFormatException.
      return Short.parseShort(value);
    }
    catch (NumberFormatException ex)
    {
      throw new InvalidConfigValueException(key, value, ex);
    }
  }

  public short getShort(String key,
                        short defaultValue,
                        short minValue,
                        short maxValue)
    throws InvalidConfigValueException
  {
    short value = getShort(key, defaultValue);
    if ((value < minValue) || (value > maxValue))
    {
      throw new InvalidConfigValueException(key, value);
    }
    return value;
  }

  public double getDouble(String key, double defaultValue)
    throws InvalidConfigValueException
  {
    String value = null;
    try
    {
      value = properties.getProperty(key, String.valueOf(defaultValue));
      // Double.parseDouble accepts forms such as "1e3" (1000.0) and ignores surrounding
      // whitespace.
      return Double.parseDouble(value);
    }
    catch (NumberFormatException ex)
    {
      throw new InvalidConfigValueException(key, value, ex);
    }
  }

  public double getDouble(String key,
                          double defaultValue,
                          double minValue,
                          double maxValue)
    throws InvalidConfigValueException
  {
    double value = getDouble(key, defaultValue);
    if ((value < minValue) || (value > maxValue))
    {
      throw new InvalidConfigValueException(key, value);
    }
    return value;
  }

  public float getFloat(String key, float defaultValue)
    throws InvalidConfigValueException
  {
    String value = null;
    try
    {
      value = properties.getProperty(key, String.valueOf(defaultValue));
      return Float.parseFloat(value);
    }
    catch (NumberFormatException ex)
    {
      throw new InvalidConfigValueException(key, value, ex);
    }
  }

  public float getFloat(String key,
                        float defaultValue,
                        float minValue,
                        float maxValue)
    throws InvalidConfigValueException
  {
    float value = getFloat(key, defaultValue);
    if ((value < minValue) || (value > maxValue))
    {
      throw new InvalidConfigValueException(key, value);
    }
    return value;
  }

  public boolean getBoolean(String key, boolean defaultValue)
    throws InvalidConfigValueException
  {
    String value = null;
    try
    {
      value = properties.getProperty(key, String.valueOf(defaultValue));
      // Boolean.parseBoolean yields true only for "true" in any letter case; any other text, such
      // as "yes", gives false rather than an exception.
      return Boolean.parseBoolean(value);
    }
    catch (NumberFormatException ex)
    {
      throw new InvalidConfigValueException(key, value, ex);
    }
  }

  public void putString(String key, String value)
  {
    // Values are stored as text in the same form the getters parse.
    properties.put(key, value);
  }

  public void putInt(String key, int value)
  {
    properties.put(key, String.valueOf(value));
  }

  public void putLong(String key, long value)
  {
    properties.put(key, String.valueOf(value));
  }

  public void putShort(String key, short value)
  {
    properties.put(key, String.valueOf(value));
  }

  public void putDouble(String key, double value)
  {
    // String.valueOf(double) writes forms such as "1.5" or "1.0E10", both of which getDouble
    // parses back.
    properties.put(key, String.valueOf(value));
  }

  public void putFloat(String key, float value)
  {
    properties.put(key, String.valueOf(value));
  }

  public void putBoolean(String key, boolean value)
  {
    properties.put(key, String.valueOf(value));
  }

  public boolean contains(String key)
  {
    // True for loaded and put keys alike; defaults passed to getters are never stored.
    return properties.containsKey(key);
  }

  public void remove(String key)
  {
    properties.remove(key);
  }

  public void save(File file)
          throws IOException
  {
    FileWriter fileWriter = null;
    try
    {
      // FileWriter replaces any existing content of the file.
      fileWriter = new FileWriter(new File(file.getAbsolutePath()));
      // Written with an empty comment; key order depends on SortedProperties.
      properties.store(fileWriter, "");
    }
    finally
    {
      // Null only when opening the file failed, leaving nothing to close.
      if (fileWriter != null)
      {
        fileWriter.close();
      }
    }
  }

  public Set<String> getKeys()
  {
    // LinkedHashSet keeps the order in which properties.keys() returns the keys, each converted
    // with toString.
    Set<String> keys = new LinkedHashSet<String>();
    Enumeration keysEnumeration = properties.keys();
    while (keysEnumeration.hasMoreElements())
    {
      Object key = keysEnumeration.nextElement();
      keys.add(key.toString());
    }
    return keys;
  }

}
