/*
 * Reports a bad configuration value with a message naming the key and the offending value,
 * optionally wrapping the parse failure.
 */
package com.jalvelio.platform.util.config;

import com.jalvelio.platform.util.InvalidValueException;

/**
 * Valor inválido do parâmetro de configuração.
 */
public class InvalidConfigValueException
        extends InvalidValueException
{

  public InvalidConfigValueException(String key, Object value)
  {
    super(formatMessage(key, value));
  }

  public InvalidConfigValueException(String key, Object value, Throwable cause)
  {
    super(formatMessage(key, value), cause);
  }

  private static String formatMessage(String key, Object value)
  {
    // value.toString() needs a non-null value; Config passes either the raw text or the
    // out-of-range number.
    return "Valor inválido do parâmetro de configuração '" + key + "': '" + value.toString() + "'";
  }

}
