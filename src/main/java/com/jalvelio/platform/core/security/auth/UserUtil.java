/*
 * Normalizes a user ID into a restricted character set. It lower-cases the ID and maps accented
 * Latin vowels and ç to plain letters. It keeps ASCII digits, letters, dots and hyphens, drops
 * brackets and braces, and replaces each other character with an underscore.
 */
package com.jalvelio.platform.core.security.auth;

public class UserUtil {
    private UserUtil() { }
    
    /**
     * A null ID throws NullPointerException at toLowerCase.
     */
    public static String parseId(String id) {
        String lowerString = id.toLowerCase();
        StringBuilder strBuilder = new StringBuilder();
        
        // Example: "Ação (1)" lowercases to "ação (1)" and becomes "acao_1". The space gives the
        // underscore and both parentheses are dropped.
        for (int i = 0; i < lowerString.length(); i++) {
            if ("áàâäã".indexOf(lowerString.charAt(i)) >= 0) {
                strBuilder.append('a');
                
            } else if ("éèêë".indexOf(lowerString.charAt(i)) >= 0) {
                strBuilder.append('e');
                
            } else if ("íìîï".indexOf(lowerString.charAt(i)) >= 0) {
                strBuilder.append('i');
                
            } else if ("óòôöõ".indexOf(lowerString.charAt(i)) >= 0) {
                strBuilder.append('o');
                
            } else if ("úùûü".indexOf(lowerString.charAt(i)) >= 0) {
                strBuilder.append('u');
                
            } else if ("ç".indexOf(lowerString.charAt(i)) >= 0) {
                strBuilder.append('c');
                
            } else if ((lowerString.charAt(i) >= '0' && lowerString.charAt(i) <= '9') ||
                    (lowerString.charAt(i) >= 'a' && lowerString.charAt(i) <= 'z')) {
                strBuilder.append(lowerString.charAt(i));
                
            } else if (".-".indexOf(lowerString.charAt(i)) >= 0) {
                strBuilder.append(lowerString.charAt(i));

            } else if ("(){}[]".indexOf(lowerString.charAt(i)) >= 0) {
                // Brackets are dropped.
                
            } else {
                // Each unmatched character becomes its own underscore, so two spaces in a row give
                // two underscores.
                strBuilder.append("_");
                
            }

        }

        return strBuilder.toString();
    }

}
