/*
 * Builds License objects from bytes, files or streams and accepts each one only after its serial
 * number checks out. Every public load method ends in the stream overload. That overload decodes
 * the license, then validate hashes the license's own values with three digests and compares a
 * serial taken from the result with the stored one. Success returns a license whose fields are
 * already checked; a mismatch raises InvalidLicenseException.
 */
package com.jalvelio.license.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Representa um gerenciador de licenças.
 */
public class LicenseManager {
        
    /**
     * The class exposes only static methods, so no instances are created.
     */
    private LicenseManager() {
    }
    
    /**
     * Carregar uma licença de uma matriz de bytes.
     * 
     * @param   buffer A matriz de bytes.
     * 
     * @return  Uma licença.
     * 
     * @throws  IOException Disparada em caso de falha de comunicação com a origem de dados.
     * @throws  InvalidLicenseException Disparada se a licença estiver corrompida.
     */
    public static License load(byte[] buffer) throws IOException, InvalidLicenseException {
        // Wrapping the array in a stream and closing it here lets all the checks run once, in the
        // stream overload.
        try (InputStream inputStream = new ByteArrayInputStream(buffer)) {
            return load(inputStream);
        }
    }
    
    /**
     * Carregar uma licença de um arquivo.
     * 
     * @param   file O arquivo da licença.
     * 
     * @return  Uma licença.
     * 
     * @throws  FileNotFoundException Disparada se o arquivo não for encontrado.
     * @throws  IOException Disparada em caso de falha de comunicação com a origem de dados.
     * @throws  InvalidLicenseException Disparada se a licença estiver corrompida.
     */
    public static License load(File file) throws FileNotFoundException, IOException, InvalidLicenseException {
        try (InputStream inputStream = new FileInputStream(file)) {
            return load(inputStream);
        }
    }
    
    /**
     * Carregar uma licença de um stream.
     * 
     * @param   inputStream O stream para leitura.
     * 
     * @return  Uma licença.
     * 
     * @throws  IOException Disparada em caso de falha de comunicação com a origem de dados.
     * @throws  InvalidLicenseException Disparada se a licença estiver corrompida.
     */
    public static License load(InputStream inputStream) throws IOException, InvalidLicenseException {
        // Loading happens before validation because validate reads the features that load fills
        // in. load has already made sure the required ones are non-empty, so none of the appended
        // values below is null.
        License license = new License();
        license.load(inputStream);
        validate(license);
        return license;
    }
    
    private static void validate(License license) throws InvalidLicenseException {
        
        // load never passes null, so this only guards against direct misuse.
        if (license == null) {
            throw new IllegalStateException("The license is not loaded.");
        }
                
        try {
                        
            // Values are joined in a fixed order with no separator: customer, product, edition,
            // expiration, then tag and host name when present. Changing the order or the text
            // changes every digest and breaks every existing serial.
            StringBuilder validationTextBuilder = new StringBuilder();
            validationTextBuilder.append(license.getFeature(License.KEY_CUSTOMER_NAME));
            validationTextBuilder.append(license.getFeature(License.KEY_PRODUCT_NAME));
            validationTextBuilder.append(license.getFeature(License.KEY_PRODUCT_EDITION));
            validationTextBuilder.append(license.getFeature(License.KEY_EXPIRATION_DATE));

            // Optional values are skipped when absent rather than appended as the text "null".
            String tag = license.getFeature(License.KEY_TAG);
            if (tag != null) {
                validationTextBuilder.append(tag);
            }

            String hostName = license.getFeature(License.KEY_HOST_NAME);
            if (hostName != null) {
                validationTextBuilder.append(hostName);
            }

            String validationText = validationTextBuilder.toString();

            // The hex digests are 32 characters (MD2), 32 (MD5) and 40 (SHA1), so the combined
            // string is 104 characters long, indexes 0 to 103. The largest index read below is
            // 101, which is in range.
            String serialNumberEncoded = 
                    calculateSecurityHash(validationText, "MD2") +
                    calculateSecurityHash(validationText, "MD5") +
                    calculateSecurityHash(validationText, "SHA1");

            // The serial picks fixed positions out of the combined hex string and forms groups of
            // 4, 5, 4 and 5 characters joined by hyphens. The result is always 21 characters, in
            // the pattern xxxx-xxxxx-xxxx-xxxxx.
            String serialNumber = "";
            serialNumber = serialNumber + serialNumberEncoded.charAt(13) + serialNumberEncoded.charAt(88) + serialNumberEncoded.charAt(2) + serialNumberEncoded.charAt(76) + "-";
            serialNumber = serialNumber + serialNumberEncoded.charAt(32) + serialNumberEncoded.charAt(9) + serialNumberEncoded.charAt(100) + serialNumberEncoded.charAt(27) + serialNumberEncoded.charAt(49) + "-";
            serialNumber = serialNumber + serialNumberEncoded.charAt(33) + serialNumberEncoded.charAt(69) + serialNumberEncoded.charAt(16) + serialNumberEncoded.charAt(79) + "-";
            serialNumber = serialNumber + serialNumberEncoded.charAt(30) + serialNumberEncoded.charAt(101) + serialNumberEncoded.charAt(22) + serialNumberEncoded.charAt(81) + serialNumberEncoded.charAt(53);

            // The comparison is case-sensitive, and the hex digits produced here are lowercase, so
            // a stored serial with uppercase letters never matches.
            if (!serialNumber.equals(license.getFeature(License.KEY_SERIAL))) {
                throw new InvalidLicenseException("The license has an invalid serial number.");
            }
        }
        catch (InvalidLicenseException ex) {
            throw ex;
        }
        catch (Exception ex) {
            // Anything else, such as a digest algorithm the runtime does not provide, becomes an
            // unchecked exception.
            throw new RuntimeException("Erro na validação da licença.", ex);
        }
    }
    
    private static String calculateSecurityHash(String stringInput, String algorithmName) throws NoSuchAlgorithmException {
        
        String hexMessageEncode = "";
        
        // getBytes uses the platform default charset, so non-ASCII license text can hash
        // differently on machines with different default encodings.
        byte[] buffer = stringInput.getBytes();
        
        MessageDigest messageDigest = MessageDigest.getInstance(algorithmName);
        
        messageDigest.update(buffer);
        
        byte[] messageDigestBytes = messageDigest.digest();

        for (int index = 0; index < messageDigestBytes.length; ++index) {
            // Masking with 0xff turns the signed byte into 0–255. For example, byte -1 becomes
            // 255, which is "ff", and byte 10 becomes "a", which the padding below turns into
            // "0a". This way every byte always adds exactly two characters.
            int countEncode = messageDigestBytes[index] & 0xff;
            if (Integer.toHexString(countEncode).length() == 1) {
                hexMessageEncode = hexMessageEncode + "0";
            }
            hexMessageEncode = hexMessageEncode + Integer.toHexString(countEncode);
        }
        
        return hexMessageEncode;
    }
}
