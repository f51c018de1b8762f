package com.jalvelio.platform.core.runtime.task;

import com.google.gson.annotations.Expose;
import com.jalvelio.platform.util.ByteArrayUtil;
import com.jalvelio.platform.util.ExceptionUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 *
 * Classe {@code TaskLog} representa um log individual dentro de um evento de execução de tarefa. A
 * mesma registra e organiza os registro e erros de acordo com o momento (instante) no evento que
 * tal registro e erro deve ser registrado.<br>
 *
 * Como pode-se extrair um grande volume de log em um mesmo evento de tarefa, devido aos detalhes de
 * código contidos em uma exceção, este é armazenado e recuperado na sua forma codificada.
 *
 */
public class TaskLog implements Serializable {

    /**
     * ISO-8859-1 maps each byte to one character, so the Base64 text round-trips unchanged. Error
     * characters outside Latin-1 are replaced with '?' when encoded.
     */
    private static final Charset ISO_CHARSET = Charset.forName("ISO-8859-1");
    
    // Data members
    /**
     * Data do registro da mensagem {@code text} ou da mensagem de {@code error}.
     */
    @Expose
    private Date time;
    /**
     * Mensagem armazenada no registro.
     */
    @Expose
    private String text;
    /**
     * Mensagem de erro associada no registro já em base 64.
     */
    private String encodedError;

    /**
     * Retorna a mensagem de erro da exceção. Garante que haja uma mensagem a ser exibida.
     *
     * @param ex Erro ocorrido.
     * @return Mensagem de erro extraída da exceção
     */
    private static String getExceptionMessage(Exception ex) {

        // Recupera mensagem de erro da exceção
        String message = ex.getMessage();

        // Verifica se a exceção possui mensagem.
        if (message != null) {

            // Retorna mensagem da exceção
            return message;

        } else {

            // Retorna textualmente um erro interno
            return "Erro interno.";
        }
    }

    /**
     * Inicializa a classe a partir de uma mensagem de texto sem erro associado.
     *
     * @param text Texto a ser transformado em log.
     */
    public TaskLog(String text) {

        // Chama construtor correspondente
        this(text, (String) null);
    }

    /**
     * Inicializa a classe a partir de um erro sem texto associado.
     *
     * @param exception Exceção a ser transformada em log.
     */
    public TaskLog(Exception exception) {

        // Chama construtor correspondente
        this(getExceptionMessage(exception), ExceptionUtil.getStackTraceString(exception));
    }

    /**
     * Inicializa a classe a partir de uma mensagem de texto e erro associado.
     *
     * @param text Texto a ser transformado em log.
     * @param exception Exceção a ser transformada em log.
     */
    public TaskLog(String text, Exception exception) {

        // Chama construtor correspondente
        this(text, ExceptionUtil.getStackTraceString(exception));
    }

    /**
     * Inicializa a classe a partir de uma mensagem simples e uma codificada.
     *
     * @param text Texto a ser transformado em log.
     * @param error Texto do erro a ser armazenado em forma codificada.
     */
    public TaskLog(String text, String error) {

        // Inicializa objeto com o texto completo
        this.text = text;
        
        // Armazena erros em sua forma codificada
        if (error != null) {

            // Only the error is compressed and Base64-encoded. The text is kept plain.
            encodedError = encodeError(error);
            
        } else {

            encodedError = null;
        }
        
        // Marca instante atual
        time = new Date();
        
        // Cria objeto de atualização
        updateLock = new Object();
    }

    public Date getTime() {

        return time;
    }

    public void setTime(Date time) {
        
        // Until a TaskInfo assigns its lock, each log uses the lock object created in its
        // constructor.
        synchronized (updateLock) {
            
            this.time = time;
        }
    }

    public String getText() {

        return text;
    }

    public void setText(String text) {
        
        synchronized (updateLock) {
            
            this.text = text;
        }
    }

    public String getError() {
        
        // Verifica se houve armazenamento de uma mensagem de erro.
        if (encodedError != null) {
            
            // Decoded again on every call, since nothing is cached.
            try {
                // Chama método que decodifica a mensagem.
                return decodeError(encodedError);
                
            } catch (Exception ex) {
                
                // Any decoding failure, such as one from a value set through setEncodedError, is
                // rethrown unchecked.
                throw new RuntimeException("Falha na decodificação do erro.", ex);
            }
            
        } else {
            
            return null;
        }
    }

    public String getEncodedError() {
        
        return encodedError;
    }

    public void setEncodedError(String encodedError) {
        
        synchronized (updateLock) {

            // Stored as given. getError can read it back only if it is Base64 of ISO-8859-1 bytes
            // compressed by ByteArrayUtil.
            this.encodedError = encodedError;
        }
    }

    /**
     * Codifica uma mensagem um array de bytes utilizada em uma sequência compactada.
     *
     * @param text texto a ser codificado e compactado.
     * @return mensagem codificada
     */
    private String encodeError(String text) {

        // processa codificação do erro com compressão
        try {
            
            //compressão
            byte[] encodedError = ByteArrayUtil.compress(text.getBytes(ISO_CHARSET));

            //codificação
            return new String(Base64.encodeBase64(encodedError), ISO_CHARSET);

        } catch (IOException ex) {

            //Lança exceção parcialmente tratada, caso ocorra.
            throw new RuntimeException("Erro na codificação do texto do erro.", ex);
        }
    }

    /**
     * Decodifica uma sequência de bytes para uma mensagem compactada codificada em base 64.
     *
     * @param encoded mensagem codificada a ser decodificada e descompactada.
     * @return texto decodificado
     */
    private String decodeError(String encoded) {

        //processa descodificação do erro.
        try {

            //descodificação
            byte[] encodedError = Base64.decodeBase64(encoded.getBytes(ISO_CHARSET));
            //descompactação
            return new String(ByteArrayUtil.decompress(encodedError), ISO_CHARSET);

        } catch (IOException ex) {

            //Lança exceção parcialmente tratada, caso ocorra.
            throw new RuntimeException("Erro na decodificação do texto do erro.", ex);
        }
    }
    // Update lock
    private transient Object updateLock;

    /**
     * Retorna objeto que pode ser utilizado como trava para execução segura.
     *
     * @return Trava para proteção de threads na modificação dos valores da instância.
     */
    protected Object getUpdateLock() {

        return updateLock;
    }

    protected void setUpdateLock(Object updateLock) {
        // Assign update lock
        this.updateLock = updateLock;
    }

    /**
     * Forma uma descrição do objeto no momento atual.
     *
     * @return Descrição do objeto.
     */
    @Override
    public String toString() {

        return getText();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {

        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        in.defaultReadObject();
        // Locks are transient, so each deserialized log starts with its own lock until a TaskInfo
        // reassigns it.
        updateLock = new Object();
    }
}
