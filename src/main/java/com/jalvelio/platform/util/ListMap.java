package com.jalvelio.platform.util;

import java.util.List;
import java.util.Set;

/**
 * Lista que permite associar o acesso aos itens por uma chave única.
 * <p>
 * O objeto para inclusão na instância desta lista deve implementar a interface
 * {@link Identifiable}, que provê identificação única ao objeto através do método getId().
 */
public interface ListMap<T extends Identifiable> extends List<T> {

    /**
     * Obtem o primeiro elemento da lista.
     * @return O primeiro elemento da lista. 
     */
    public T getFirst();
    
    /**
     * Obtem o último elemento da lista.
     * @return O último elemento da lista. 
     */
    public T getLast();

    /**
     * Obtém o item associado a determinada chave.
     * @param id A chave.
     * @return O item associado à chave informada, ou null caso não exista um item com esta chave.
     */
    public T getById(String id);

    /**
     * Verifica se existe um item associado a determinada chave.
     * @param id A chave.
     * @return <code>true</code> se existe um item associado à chave, <code>false</code> caso contrário.
     */
    public boolean containsId(String id);

    /**
     * Remove o item associado a uma chave.
     * @param id A chave.
     * @return <code>true</code> se houve remoção, <code>false</code> caso contrário.
     */
    public boolean removeById(String id);
    
    /**
     * Adiciona um listener na lista para escutar ações de inclusão e remoção de itens.
     * @param listener O listener a ser adicionado. 
     */
    public void addListMapListener(ListMapListener<T> listener);
    
    /**
     * Remove um listener da lista.
     * @param listener O listener a ser removido. 
     */
    public void removeListMapListener(ListMapListener<T> listener);
    
    /**
     * Retorna os listeners registrados para esta lista. 
     * @return Um array com os listeners registrados. 
     */
    public ListMapListener[] getListMapListeners();
    
    /**
     * Retorna um Set de Strings com os ids dos elementos da lista. 
     * @return Um Set de Strings com os ids dos elementos da lista.
     */
    public Set<String> getIdsSet();
}
