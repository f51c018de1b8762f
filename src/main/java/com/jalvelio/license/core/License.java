/*
 * Holds one license read from a Base64-encoded properties text and answers queries about it. load
 * must run first: it decodes the stream, fills the properties, checks that the required values are
 * present and parses the expiration date. getFeature, isExpired and verifyHostName then read that
 * shared state. Serial validation is left to the caller that loads the license.
 */
package com.jalvelio.license.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

/**
 * Representa uma licença.
 */
public class License {
    
    /** Chave para obtenção do nome do cliente. */
    public static final String KEY_CUSTOMER_NAME = "customerName";
    
    /** Chave para obtenção do nome do produto. */
    public static final String KEY_PRODUCT_NAME = "productName";
    
    /** Chave para obtenção do nome da edição do produto. */
    public static final String KEY_PRODUCT_EDITION = "productEdition";
    
    /** Chave para obtenção da data de expiração. */
    public static final String KEY_EXPIRATION_DATE = "expirationDate";
    
    /** Chave para obtenção da etiqueta. */
    public static final String KEY_TAG = "tag";
    
    /** Chave para obtenção do hostname. */
    public static final String KEY_HOST_NAME = "hostName";
    
    /** Chave para obtenção do número de série. */
    public static final String KEY_SERIAL = "serial";
    
    /**
     * Filled only by load; every lookup reads from it, and any key not present in the license
     * returns null.
     */
    private Properties properties;
    
    /**
     * Midnight at the start of the expiration day in the default time zone, as parsed in load.
     */
    private Date expirationDate;
    
    /**
     * Obter um recurso da licença.
     * 
     * @param   key A chave de obtenção do recurso.
     * 
     * @return  O valor do recurso.
     */
    public String getFeature(String key) {
        return properties.getProperty(key);
    }
    
    /**
     * Obter a data de expiração da licença.
     * 
     * @return  A data de expiração da licença.
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Verifica se a licença está expirada.
     * 
     * @return  Valor true se a licença está expirada ou false no caso contrário.
     */
    public boolean isExpired() {
        // Because the stored date is the start of the expiration day, the license already counts
        // as expired from the first moment of that day, not after it ends.
        return expirationDate.before(new Date());
    }
    
    /**
     * Verificar se o hostname da licença corresponde ao hostname local.
     * 
     * @return  Valor true se estiver tudo ok ou false no caso contrário.
     */
    public boolean verifyHostName() {
                
        String licenseHostName = getFeature(KEY_HOST_NAME);
        
        // The host name is optional: a license without it is not bound to a machine and passes
        // through to the final true.
        if (licenseHostName != null) {
            try {
                // Both names are lowercased with the default locale, so "Server01" in the license
                // matches a local host named "server01".
                String localHostName = InetAddress.getLocalHost().getHostName().toLowerCase();
                if (localHostName.equals(licenseHostName.toLowerCase())) {
                    return true;
                }
                return false;
            }
            catch (Exception ex) {
                // Any lookup failure becomes an unchecked exception, and the original cause is not
                // attached.
                throw new RuntimeException("Error getting local hostname.");
            }
        }
        
        return true;
    }
    
    private void validateRequiredFeature(String feature) throws InvalidLicenseException {
        
        String featureValue = getFeature(feature);
        
        // A key that is present but empty, such as "serial=", fails just like a key that is
        // absent.
        if (featureValue != null && !featureValue.isEmpty()) {
            return;
        }
        
        throw new InvalidLicenseException("The license is missing one or more features.");
    }
    
    /**
     * Carregar o arquivo da licença.
     * 
     * @param   inputStream Um stream para ler os bytes da licença.
     * 
     * @throws  IOException Disparada em caso de falha de comunicação com a origem de dados.
     * @throws  InvalidLicenseException Disparada se a licença estiver corrompida.
     */
    void load(InputStream inputStream) throws IOException, InvalidLicenseException {
        
        // A new Properties object replaces any earlier one, so calling load again drops all values
        // from the previous license.
        properties = new Properties();
        
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // the encoded text may be wrapped over several lines.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        
        // Properties.load on a byte stream reads the decoded text as ISO 8859-1. Closing the
        // wrapper also closes the caller's stream.
        try (InputStream in = decoder.wrap(inputStream)) {
            properties.load(in);
        }
        
        // These five values must be present and non-empty. The tag and host name are optional and
        // are not checked.
        validateRequiredFeature(KEY_CUSTOMER_NAME);
        validateRequiredFeature(KEY_PRODUCT_NAME);
        validateRequiredFeature(KEY_PRODUCT_EDITION);
        validateRequiredFeature(KEY_EXPIRATION_DATE);
        validateRequiredFeature(KEY_SERIAL);
        
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        
        try {
            // With strict parsing, a value such as month 13 or day 32 is rejected instead of
            // rolling over into the next month or year.
            simpleDateFormat.setLenient(false);
            expirationDate = simpleDateFormat.parse(getFeature(KEY_EXPIRATION_DATE));
        }
        catch (Exception ex) {
            // Parse failures keep their cause, unlike the missing-feature error above.
            throw new InvalidLicenseException("The license has an invalid expiration date.", ex);
        }
    }
}
