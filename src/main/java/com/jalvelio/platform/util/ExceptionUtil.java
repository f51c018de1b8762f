package com.jalvelio.platform.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class ExceptionUtil {
    
    private static String REMOTE_EXECEPTION_TEXT = "; nested exception is:";
    
    private ExceptionUtil() {
        super();
    }
    
    /**
     * Prints t with its standard causes, then appends the text of the first StackTraceException in
     * the cause chain, if it holds any. The walk stops at that first one even when its text is
     * empty.
     */
    public static String getStackTraceString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        
        t.printStackTrace(pw);
        
        //Se a classe de exceções possui uma causa que contém a stacktrace, adicionar ao texto de "stacktrace"
        Throwable cause = t;
        while (cause != null) {
            if (cause instanceof StackTraceException) {
                StackTraceException stex = (StackTraceException) cause;
                if (stex.getStackTraceString() != null && !stex.getStackTraceString().isEmpty()) {
                    pw.append("Caused by: ");
                    pw.append(((StackTraceException) cause).getStackTraceString());
                }
                break;
            }
            cause = cause.getCause();
        }
        pw.flush();
        sw.flush();
        
        return sw.toString();
    }
    
    public static String getUserFriendlyExceptionMessage(Throwable t) {
        return getUserFriendlyExceptionMessage(t.getMessage());
    }
    
    /**
     * Null or empty gives "Erro interno."; otherwise everything from "; nested exception is:" on
     * is cut, e.g. "Falha; nested exception is: x" becomes "Falha".
     */
    public static String getUserFriendlyExceptionMessage(String message) {
        if (message == null || message.isEmpty()) {
            return "Erro interno.";
        }
        
        //Se houver uma exception embutida no texto, remover esta exception
        int nestedExceptionIndex = message.indexOf(REMOTE_EXECEPTION_TEXT);
        if (nestedExceptionIndex >= 0) {
            return message.substring(0, nestedExceptionIndex);
        }
        
        //Retornar o texto original
        return message;
    }
    
    public static String[] getUserFriendlyExceptionMessages(Throwable t) {
        String stackTrace = getStackTraceString(t);        
        return getExceptionMessages(stackTrace);        
    }
    
    /**
     * The first line is always kept; of the rest, only lines starting with "Caused by:" add
     * messages, and empty ones are dropped.
     */
    public static String[] getExceptionMessages(String stackTrace) {
        List<String> messages = new ArrayList<>();
        
        //Quebrar stacktrace em linhas
        String lines[] = stackTrace.split("\r?\n|\r");            
        
        //Percorrer linhas para encontrar mensagens de erro
        if (lines.length > 0) {
            //Primeira linha
            messages.add(getMeaningfullMessageFromLine(lines[0], 0));
            
            //Percorrer linhas e procurar linhas que iniciam com "Caused by:"
            for (String line : lines) {
                if (line.startsWith("Caused by:")) {
                    // Starting at 10, the length of "Caused by:", skips that prefix's own colon.
                    String message = getMeaningfullMessageFromLine(line, 10);
                    if (!message.isEmpty()) {
                        messages.add(message);
                    }
                }
            }
        }        
        
        return messages.toArray(new String[0]);
    }
    
    /**
     * Obtem uma mensagem significativa a partir de uma linha do stacktrace. A ideia é remover
     * as partes da mensagem que possuem informações do pacote onde a exceção ocorreu.
     *
     * @param line A linha do stacktrace
     * @param startPosition Posição inicial a partir da qual devem ser verificados dois pontos (:)
     * @return A mensagem significativa
     */
    private static String getMeaningfullMessageFromLine(String line, int startPosition) {
        //Pegar mensagem da linha
        int doubleDotIndex = line.indexOf(':', startPosition);
        if (doubleDotIndex >= 0) {            
            // The +2 skips the colon and the space after it: "java.io.IOException: disk full"
            // gives "disk full".
            return getUserFriendlyExceptionMessage(line.substring(doubleDotIndex + 2));
        } else {
            // With no message, the simple class name is kept: "java.lang.NullPointerException"
            // gives "NullPointerException".
            int lastDotIndex = line.lastIndexOf('.');
            if (lastDotIndex >= 0) {
                return line.substring(lastDotIndex + 1);
            } else {
                return line.substring(startPosition);
            }
        }
    }
    
    /**
     * Verifica se uma exceção possui a classe de exceção informada.
     *
     * @param ex A exceção a ser testada
     * @param exceptionClass classe a ser procurada
     * @return true se a exceção contém a classe especificada, false caso contrário
     */
    public static boolean containsExceptionClass(Throwable ex, Class exceptionClass) {
        // Walks the cause chain starting with ex itself; a null ex gives false, and subclasses of
        // exceptionClass also match.
        for (Throwable testException = ex; testException != null; testException = testException.getCause()) {
            if (exceptionClass.isInstance(testException)) {
                return true;
            }
        }
        return false;
    }
}
