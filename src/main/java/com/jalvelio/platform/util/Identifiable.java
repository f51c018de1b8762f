package com.jalvelio.platform.util;

/**
 * Interface para definição da forma de identificação de um objeto.
 */
public interface Identifiable {
    
    /**
     * Obtem o ID do objeto.
     * 
     * @return O ID do objeto.
     */
    public String getId();
    
    /**
     * Verifica se este objeto suporta registro de listeners.
     * 
     * @return <code>true</code> se este objeto suporta registro de listeners,
     * <code>false</code> caso contrário.
     */
    public boolean supportsIdentifiableListener();
    
    /**
     * Retorna os listeners registrados neste objeto.
     * 
     * @return Um array com os listeners registrados neste objeto.
     */
    public IdentifiableListener[] getIdentifiableListeners();
    
    /**
     * Adiciona um listener neste objeto para receber eventos de alteração deste objeto.
     * 
     * @param listener O listener a ser adicionado. 
     * @throws UnsupportedOperationException caso este objeto não suporte listeners. 
     */
    public void addIdentifiableListener(IdentifiableListener listener) throws UnsupportedOperationException;
                       
    /**
     * Remove um listener neste objeto.
     * 
     * @param listener O listener a ser removido. 
     * @throws UnsupportedOperationException caso este objeto não suporte listeners. 
     */
    public void removeIdentifiableListener(IdentifiableListener listener) throws UnsupportedOperationException;
  
}
