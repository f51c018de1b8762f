package com.jalvelio.platform.app.ui.util.table;

/**
 * Métodos de callback para notificação de eventos assincronos.
 */
public interface DataLoadCallback {

    /**
     * Notifica o início da operação.
     */
    public void onStart();

    /**
     * Notifica o incremento na quantidade de dados do cache, durante o carregamento.
     * @param valueCount Quantidade de valores adicionados.
     */
    public void onProgress(int valueCount);

    /**
     * Notifica o incremento, decremento ou neutralização na quantidade de dados de um cache, durante a filtragem.
     * @param fieldIndex Índice do campo que está sendo filtrado.
     * @param valueCount Quantidade de valores aceitos até o momento.
     */
    public void onFilter(int fieldIndex, int valueCount);

    /**
     * Notifica a ocorrência de erro no carregadamento dos dados.
     *
     * @param ex Exceção ocorrida.
     */
    public void onError(Exception ex);

    /**
     * Notifica a ocorrência de sucesso no carregadamento dos dados.
     * @param valueCount Quantidade de valores adicionados.
     */
    public void onSuccess(int valueCount);

    /**
     * Notifica o cancelamento da operação.
     * @param valueCount Quantidade de valores adicionados.
     */
    public void onCanceled(int valueCount);

    /**
     * Notifica um aviso ocorrido durante a operação.
     * @param warning Mensagem de aviso.
     */
    public void onWarning(String warning);

}
