package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.app.ui.edit.NodeTableModelUtil;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.cache.FileCache;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.io.file.FileCreator;
import com.jalvelio.platform.io.file.FileLoader;
import com.jalvelio.platform.io.file.text.VariableTextFileConfig;
import com.jalvelio.platform.io.file.text.VariableTextFileCreator;
import com.jalvelio.platform.io.file.text.VariableTextFileField;
import com.jalvelio.platform.io.file.text.VariableTextFileLoader;
import com.jalvelio.platform.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Implementação do modelo de tabela para valores de campo.
 */
public class CachedFieldValuesTableModel extends AbstractTableModel implements TableModel {

    private static final Logger logger = Logger.getLogger(CachedFieldValuesTableModel.class.getName());

    /**
     * Número fixo de linhas de uma página de dados.
     */
    public static final int DATA_PAGE_ROW_COUNT = 1000;

    /**
     * Tamanho do cache de páginas de dados.
     */
    private static final int DATA_PAGE_CACHE_SIZE = 10;

    /**
     * SwingWorker de carregamento assincrono de dados em uma sessão.
     */
    private class LoadSessionDataWorker extends SwingWorker<Object, Integer> {

        /**
         * Configuração da sessão de carregamento de dados.
         */
        private final SessionConfig loadConfig;

        /**
         * Construtor de LoadSessionDataWorker.
         *
         * @param loadConfig Configuração do carregamento.
         */
        public LoadSessionDataWorker(SessionConfig loadConfig) {
            this.loadConfig = loadConfig;
        }

        /**
         * Executa o carregamento em background.
         *
         * @return Null.
         * @throws Exception Qualquer exceção que possa ocorrer.
         */
        @Override
        protected Object doInBackground() throws Exception {
            // Declared outside the try so the finally block can end the session on any exit path.
            // It stays null if startSession throws, and then no endSession is attempted.
            String loadTicket = null;
            try {
                // Inicia a sessão de carregamento.
                loadTicket = engineService.startSession(loadConfig);
                FieldValuesDataInfo dataInfo = null;
                // A do-while, so at least one page is always requested. Cancelling only stops the
                // loop after the current page has been written.
                do {
                    // The page is fetched, written to disk and published under fileCacheSync.
                    // dispose takes the same lock before closing the writer and releasing the file
                    // cache, so the cache is not released while a page is being written.
                    synchronized (fileCacheSync) {
                        // Obtém a nova página de dados.
                        dataInfo = (FieldValuesDataInfo) engineService.getSessionDataInfo(loadTicket);
                        // O conjunto de chaves foi especificado?
                        if (dataInfo.getKeysList() != null) {
                            // Guarda todas as chaves no conjunto de hash.
                            keyValuesSet.addAll(dataInfo.getKeysList());
                        }

                        // Cria uma página com base na nova página de informações obtidas.
                        createPageFromDataInfo(dataInfo);

                        // Publica o aumento da quantidade de dados.
                        publish(dataCount);
                    }
                } while (!dataInfo.isLast() && !cancelled);
            } catch (Exception ex) {
                // The error is stored rather than rethrown, so doInBackground still returns
                // normally. done() then reports it through onError.
                logger.log(Level.SEVERE, "Error reading session data.", ex);
                loadError = ex;
                loading = false;
            } finally {
                try {
                    if (loadTicket != null) {
                        // A started session is ended on success, error and cancel alike. A failure
                        // here is only logged, so it never replaces loadError.
                        engineService.endSession(loadTicket);
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
            return null;
        }

        /**
         * Método invocado após a finalização do carregamento de dados.
         */
        @Override
        protected void done() {
            // Runs on the event dispatch thread once doInBackground returns, for every outcome.
            // Setting loaded makes any later startLoad or load throw until dispose resets it.
            loading = false;
            loaded = true;
            // Notifica o modelo de tabela da alteração dos dados.
            fireTableDataChanged();
            // Notifica o final do carregamento na callback.
            if (dataLoadCallback != null) {
                // An error takes precedence over cancellation: a load that was cancelled and also
                // failed reports only onError.
                if (loadError != null) {
                    dataLoadCallback.onError(loadError);
                } else if (cancelled) {
                    dataLoadCallback.onCanceled(rowCount);
                } else {
                    dataLoadCallback.onSuccess(rowCount);
                }
            }
        }

        /**
         * Método que processa as atualizações do modelo de dados da tabela em andamento.
         * @param cacheSizes Tamanhos do cache (linhas de dados).
         */
        @Override
        protected void process(List<Integer> cacheSizes) {
            // Several publish calls can arrive in one chunk, and counts only grow. For example,
            // with rowCount 0 and chunks [1000, 2000, 2500], this makes a single insertion of rows
            // 0..2499.
            int lastDataCount = cacheSizes.get(cacheSizes.size() - 1); // Pega apenas o último valor, é o mais atualizado.
            // O tamanho aumentou?
            if (lastDataCount > rowCount) {
                // Rows become visible only here, after their page file has been closed. During an
                // async load, getRowCount can therefore trail dataCount.
                int oldRowCount = rowCount; // Guarda o tamanho atual do modelo (anterior ao aumento).
                rowCount = lastDataCount; // Muda o número de linhas do modelo parao novo tamanho.
                // Notifica o modelo de que houve linhas inseridas (o modelo ainda não foi carregado).
                fireTableRowsInserted(oldRowCount, rowCount - 1);
                // Notifica via callback.
                if (dataLoadCallback != null) {
                    dataLoadCallback.onProgress(rowCount);
                }
            }
        }

    }

    /**
     * Classe que armazena uma página de dados de valores de linha.
     */
    class DataPage {

        /**
         * Número sequencial da página.
         */
        private final int page;
        /**
         * Lista de valores chave dos registros numa página.
         */
        private final List<Object> keyValues;
        /**
         * Lista de valores dos campos de cada registro de uma página.
         */
        private final List<Object[]> fieldValuesList;

        /**
         * Holds the rows read back from one page file. Page n covers rows n * DATA_PAGE_ROW_COUNT
         * up to n * DATA_PAGE_ROW_COUNT + 999.
         */
        public DataPage(int page) {
            this.page = page;
            keyValues = new ArrayList<>();
            fieldValuesList = new ArrayList<>();
        }

        /**
         * Retorna a numeração sequencial da página.
         *
         * @return Índice da página.
         */
        public int getPage() {
            return page;
        }

        /**
         * Retorna o índice da primeira linha da página.
         * @return Índice da primeira linha.
         */
        public int getFirstRowIndex() {
            // Example: page 3 starts at row 3000.
            return page * DATA_PAGE_ROW_COUNT;
        }

        /**
         * Retorna o índice da última linha da página.
         * @return Índice da última linha.
         */
        public int getLastRowIndex() {
            int endRowIndex = getFirstRowIndex() + DATA_PAGE_ROW_COUNT - 1;
            // Capped by the model's row count, so a partial last page ends at rowCount - 1. With
            // 2500 rows, page 2 gives min(2999, 2499) = 2499. With no rows this returns -1.
            return Math.min(endRowIndex, getRowCount() - 1);
        }

        /**
         * Retorna a lista de chaves dos registros de uma página de dados.
         * @return Lista de chaves.
         */
        public List<Object> getKeysList() {
            return keyValues;
        }

        /**
         * Retorna uma lista de arrays com os valores dos campos de um página de dados.
         * @return Lista de arrays de valores de campos.
         */
        public List<Object[]> getFieldValuesList() {
            return fieldValuesList;
        }

    }

    /**
     * Objeto de sincronização entre a criação de página e a crição do cache de dados de uma sessão.
     */
    private final Object fileCacheSync = new Object();
    /**
     * Objeto de sincronização de acesso ao cache de páginas de dados.
     */
    private final Object dataPageCacheSync = new Object();

    // Campos somente inicializados na construção.
    private final List<? extends Field> fields;
    private final boolean includeKeycolumn;

    // Dados relacionados às colunas.
    private String[] columnNames;
    private Class<?>[] columnClasses;
    private Field[] columnFields;

    // Status corrente.
    private boolean loading;
    private boolean cancelled;
    private boolean loaded;

    // Dados de erro.
    private Exception loadError;
    private RuntimeException readError;

    // Callback para notificação de eventos de modelo de tabela.
    private DataLoadCallback dataLoadCallback;

    // Operação de criação do dataset.
    private FileCreator fileCreator;
    /**
     * Index of the next page file to write. It only advances after a page file has been closed, so
     * the files are numbered page-0, page-1, ... in the order they arrive.
     */
    private int dataPageIndex;
    /**
     * Counts rows written to disk. rowCount counts rows announced to the table.
     */
    private int dataCount;

    // Registra todas as chaves dos dados.
    private HashSet<Object> keyValuesSet;

    // Quantidade de linhas correntes no modelo da tabela.
    private int rowCount;

    // Cache de páginas de dados.
    private final LinkedHashMap<Integer, DataPage> dataPageCache;

    // Provedor de cache de arquivos.
    private CacheProvider cacheProvider;
    // Serviço de execução na engine.
    private EngineService engineService;
    // Objeto de cache utilizado.
    private FileCache fileCache;

    // Worker de carregamento de dados.
    private LoadSessionDataWorker loadWorker;

    /**
     * Construtor de CachedFieldValuesTableModel.
     *
     * @param cacheProvider Provedor de cache da aplicação.
     * @param engineService Serviço que executa a engine.
     * @param fields Lista de campos que estarão presentes no modelo.
     * @param includeKeyColumn Se true terá uma coluna de chave.
     */
    public CachedFieldValuesTableModel(CacheProvider cacheProvider, EngineService engineService,
            List<? extends Field> fields, boolean includeKeyColumn) {
        this.cacheProvider = cacheProvider;
        this.engineService = engineService;
        this.fields = fields;
        this.includeKeycolumn = includeKeyColumn;
        cancelled = false;
        loadError = null;
        readError = null;
        rowCount = 0;
        dataCount = 0;
        loading = false;
        loaded = false;
        dataLoadCallback = null;
        this.initColumns();
        // Cria o mapa de cache de páginas.
        dataPageCache = new LinkedHashMap<Integer, DataPage>() {

            // Sobrecarga para controlar o tamanho máximo e remover a página mais antiga.
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, DataPage> entry) {
                // The map keeps insertion order, so the evicted entry is the page loaded first,
                // not the one read least recently. At most 10 pages, that is 10,000 rows, are held
                // in memory.
                return size() > DATA_PAGE_CACHE_SIZE;
            }
        };
    }

    /**
     * Cria/Adiciona uma página de dados do .dat a partir de uma página obtida da sessão.
     *
     * @param dataInfo Página de dados obtida de uma sessão recém obtida.
     */
    private void createPageFromDataInfo(FieldValuesDataInfo dataInfo) {
        // Also taken here so the synchronous load path holds the lock too. The worker already
        // holds it, and Java monitors are reentrant.
        synchronized (fileCacheSync) {
            // Criar o arquivo da nova página.
            createDataPage();
            // Escreve todos os dados desta página.
            for (int iData = 0; iData < dataInfo.getFieldValuesList().size() && !cancelled; iData++) {
                try {
                    // O conjunto de chaves foi especificado?
                    if (dataInfo.getKeysList() != null) {
                        // The key always goes to file column 0, and field i goes to column i + 1.
                        // This matches the column order in createDataPageFileConfig.
                        Object keyValue = dataInfo.getKeysList().get(iData);
                        // Seta o valor da chave.
                        fileCreator.setFieldValue(0, keyValue);
                    } else {
                        // Seta valor vazio na chave.
                        fileCreator.setFieldValue(0, null);
                    }
                    for (int iField = 0; iField < fields.size(); iField++) {
                        Object value = dataInfo.getFieldValuesList().get(iData)[iField];
                        Field field = fields.get(iField);
                        // Text is stored as Base64, so delimiters, quotes, line breaks and edge
                        // whitespace cannot disturb the ';'-separated, trimmed line format.
                        // loadDataPage decodes it back. Null strings are written without encoding.
                        String stringValue = FieldUtil.toStringValue(field.getFieldType(), value);
                        // Se for campo string, codifica para base64.
                        if (field.getFieldType() == FieldType.STRING && stringValue != null) {
                            stringValue = StringUtil.encodeBase64(stringValue);
                        }
                        fileCreator.setFieldValue(iField + 1, stringValue);
                    }
                    // Escreve este registro no .dat.
                    fileCreator.write();
                } catch (Exception ex) {
                    // A write failure aborts the whole page. In the worker it ends up as
                    // loadError.
                    throw new RuntimeException("Error writing data file.", ex);
                }
                // A row is counted only after its write succeeds.
                dataCount++;
            }
            // Fecha o arquivo da página de dados recém-criado.
            closeDataPage();
        }
    }

    public Exception getLoadError() {
        return loadError;
    }

    public RuntimeException getReadError() {
        return readError;
    }

    /**
     * Carrega os dados assincronamente.
     *
     * @param sessionConfig Parâmetros para o carregamento.
     */
    public void startLoad(SessionConfig sessionConfig) {
        startLoad(sessionConfig, null);
    }

    /**
     * Certifica que o modelo não está carregado.
     */
    private void assertNotLoaded() {
        // A model loads only once. dispose clears loaded so it can load again.
        if (loaded) {
            throw new IllegalStateException("The table model is aready loaded.");
        }
    }

    /**
     * Carrega os dados assincronamente.
     *
     * @param sessionConfig Parâmetros para o carregamento.
     * @param dataLoadCallback Notificador de eventos.
     */
    public void startLoad(SessionConfig sessionConfig, DataLoadCallback dataLoadCallback) {
        // The callback must be set before onStart is invoked. It is invoked on the calling thread,
        // while progress and completion arrive on the event dispatch thread.
        assertNotLoaded();
        // Seta o listener.
        this.dataLoadCallback = dataLoadCallback;
        loaded = false;
        loading = true;
        // Notifica o início da operação na callback.
        if (this.dataLoadCallback != null) {
            this.dataLoadCallback.onStart();
        }
        // Inicializa o carregamento dos dados.
        initLoad();
        // Carrega dados de forma assincrona.
        loadWorker = new LoadSessionDataWorker(sessionConfig);
        loadWorker.execute();
    }

    /**
     * Carrega os dados sincronamente.
     *
     * @param dataInfo Informação inicial de dados.
     */
    public void load(FieldValuesDataInfo dataInfo) {
        // Synchronous single-page variant: there is no worker and no callback. rowCount is copied
        // straight from dataCount because no process step runs.
        assertNotLoaded();
        this.dataLoadCallback = null;
        loaded = false;
        loading = true;
        // Inicializa o carregamento dos dados.
        initLoad();
        // Cria/Adiciona uma página ao datase com base na página de dados recebiva.
        createPageFromDataInfo(dataInfo);
        // Atualiza a quantidade de linhas exposta da tabela.
        rowCount = dataCount;
        loading = false;
        // Notifica o modelo de tabela da alteração dos dados.
        fireTableDataChanged();
    }

    /**
     * Aloca um objeto de cache de arquivos do provedor de cache.
     */
    private void allocFileCache() {
        // Must be allocated before any page config is built, because page file paths are resolved
        // inside this cache's directory.
        fileCache = cacheProvider.allocFileCache();
    }

    /**
     * Libera o objeto de cache de arquivos utilizado por este modelo de tabela, se ainda não foi liberado.
     */
    private void releaseFileCache() {
        // The null check lets dispose run more than once without releasing the same cache twice.
        if (fileCache != null) {
            cacheProvider.releaseCache(fileCache);
            fileCache = null;
        }
    }

    /**
     * Cria a configuração do arquivo texto de uma página de dados específica.
     * @param page Índice da página.
     * @return Configuração do arquivo de página.
     */
    private VariableTextFileConfig createDataPageFileConfig(int page) {
        // The same config is used both to write and to read a page, so the name, delimiter and
        // column order always match. Example: page 2 maps to page-2.dat in the cache directory.
        VariableTextFileConfig fileConfig = new VariableTextFileConfig(new File(fileCache.getDirectory(), "page-" + page + ".dat"));
        fileConfig.setFieldDelimiter(';');
        fileConfig.setFieldQuotation('"');
        fileConfig.setTrimWhiteSpaces(true);
        fileConfig.setHasFirstLineFieldNames(true);

        VariableTextFileField fileField;

        // Coluna da chave.
        fileField = new VariableTextFileField();
        fileField.setName("Key");
        fileField.setQuotable(false);
        fileConfig.getFields().add(fileField);

        // Adiciona todos os campos.
        for (Field field : fields) {
            fileField = new VariableTextFileField();
            fileField.setName(field.getName());
            if (field.getFieldType() == FieldType.STRING) {
                // Only string fields are quotable; they carry the Base64 text.
                fileField.setQuotable(true);
            } else {
                fileField.setQuotable(false);
            }
            fileConfig.getFields().add(fileField);
        }
        return fileConfig;
    }

    /**
     * Cria o arquivo texto da página de dados corrente e inicializa o objeto fileCreator.
     */
    private void createDataPage() {
        // Row lookups compute the file as row / DATA_PAGE_ROW_COUNT. This assumes every page
        // written here, except the last, holds exactly DATA_PAGE_ROW_COUNT rows.
        VariableTextFileConfig fileConfig = createDataPageFileConfig(dataPageIndex);
        try {
            // Abre o o arquivo para gravação.
            fileCreator = new VariableTextFileCreator();
            fileCreator.open(fileConfig);
        } catch (Exception ex) {
            throw new RuntimeException("Erro na criação da página de dados.", ex);
        }
    }

    /**
     * Fecha uma página de dados (arquivo texto).
     */
    private void closeDataPage() {
        try {
            fileCreator.close();
            // Advanced only after a successful close.
            dataPageIndex++;
        } catch (Exception ex) {
            throw new RuntimeException("Erro no fechamento da página de dados.", ex);
        }
    }

    /**
     * Inicializa a struturas de dados para carregamento dos dados.
     */
    private void initLoad() {
        // A fresh key set per load. It gathers keys from every page for containsKeyValue and
        // getKeyValues.
        keyValuesSet = new HashSet<>();
        allocFileCache();
    }

    /**
     * Se os dados estão sendo carregados.
     *
     * @return True se os dados estão sendo carregados.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Se o carregamento foi finalizado.
     *
     * @return True se os dados foram carregados.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Se o carregamento foi cancelado.
     *
     * @return True se foi cancelado.
     */
    public boolean isCanceled() {
        return cancelled;
    }

    /**
     * Cancela o carregamento em andamento.
     */
    public void cancelLoad() {
        // Seta que o carregamento foi cancelado.
        cancelled = true;
    }

    /**
     * Inicializa colunas do modelo da tabela com base nos campos especificados e se terá coluna de chave.
     */
    private void initColumns() {
        // Example: 3 fields with the key column give 4 columns, with the fields at columns 1..3.
        int columnCount = (includeKeycolumn) ? fields.size() + 1 : fields.size();
        columnNames = new String[columnCount];
        columnClasses = new Class<?>[columnCount];
        columnFields = new Field[columnCount];

        int columnIndex = 0;

        // Cria a coluna de chave.
        if (includeKeycolumn) {
            // The key column has an empty header. Its columnFields entry stays null, so
            // getColumnField(0) returns null when the key column is shown.
            columnNames[columnIndex] = "";
            columnClasses[columnIndex] = String.class;
            columnIndex++;
        }

        // Cria a coluna para cada campo especificado.
        for (Field field : fields) {
            columnNames[columnIndex] = field.getName();
            columnClasses[columnIndex] = NodeTableModelUtil.getClassForFieldType(field.getFieldType());
            // Guarda o campo utilizado em cada coluna.
            columnFields[columnIndex] = field;
            columnIndex++;
        }
        // Notifica o modelo de tabela que a estrutura foi alterada.
        fireTableStructureChanged();
    }

    /**
     * Retorna o número de colunas da tabela.
     *
     * @return quantidade de colunas.
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Retorna o número de linhas de dados atualmente disponíveis na tabela.
     *
     * @return Número de linhas.
     */
    @Override
    public int getRowCount() {
        return rowCount;
    }

    /**
     * Retorna o nome da coluna.
     *
     * @param column Índice da coluna.
     * @return Nome da coluna.
     */
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Retorna o objeto que representa o valor da célula. Após um erro de leitura, retorna null para as próximas requisições.
     *
     * @param rowIndex Índice da linha.
     * @param columnIndex Índice da coluna.
     * @return Objeto que representa o valor da célula.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Protege contra erros em cadeia, retornando null para as próximas requisições.
        if (readError == null) {
            try {
                // With the key column shown, column 0 maps to -1 and selects the key. Example:
                // column 2 maps to field 1.
                int fieldIndex = (includeKeycolumn) ? columnIndex - 1 : columnIndex;
                if (fieldIndex >= 0) {
                    return getFieldValue(rowIndex, fieldIndex);
                } else {
                    return getKeyValue(rowIndex);
                }
            } catch (Exception ex) {
                // The first read failure is stored and thrown once. Every later call returns null,
                // so a repaint does not throw for each cell. Only dispose clears readError.
                readError = new RuntimeException("Erro na obtenção do valor do campo.", ex);
                throw readError;
            }
        } else {
            return null;
        }
    }

    /**
     * Obtém a lista de valores de campos de um registro específico do dataset.
     *
     * @param dataIndex Índice do registro.
     * @return Lista com os valores de campo do registro, de cada coluna.
     */
    private Object[] getDataFieldValues(int dataIndex) {
        // Example: row 2345 is on page 2 at index 345.
        DataPage dataPage = getDataPage(dataIndex);
        // Obtém a lista para trabalhar apenas com o índice da linha dentro da página.
        int indexInPage = dataIndex % DATA_PAGE_ROW_COUNT;
        // Retorna o array específico.
        return dataPage.getFieldValuesList().get(indexInPage);
    }

    /**
     * Obtém a página específica para uma linha.
     * @param row Índice da linha.
     * @return Página.
     */
    DataPage getDataPage(int row) {
        // Calcula o número da página para o registro especificado.
        int page = row / DATA_PAGE_ROW_COUNT;
        // Sincroniza o acesso.
        synchronized (dataPageCacheSync) {
            // Procura a página no cache.
            DataPage dataPage = dataPageCache.get(page);
            // The lookup and the load happen under one lock, so a cached page is read from disk
            // only once. LinkedHashMap itself is not thread-safe.
            if (dataPage == null) {
                dataPage = loadDataPage(page);
            }
            return dataPage;
        }
    }

    /**
     * Carrega uma página da pagina de dados.
     * @param page Índice da página de dados.
     * @return Página de dados.
     */
    private DataPage loadDataPage(int page) {
        VariableTextFileConfig fileConfig = createDataPageFileConfig(page);
        try {
            DataPage dataPage;
            // O leitor de arquivo é fechado ao final da leitura.
            try (FileLoader fileLoader = new VariableTextFileLoader()) {
                // Abre o arquivo para leitura.
                fileLoader.open(fileConfig);
                // Cria a nova página.
                dataPage = new DataPage(page);
                // Carrega todos os registros da página.
                while (fileLoader.readNext()) {
                    // Obtém o valor da chave.
                    String keyValueString = fileLoader.getFieldValue(0).toString();
                    // Converte o valor para objeto.
                    if (!keyValueString.isEmpty()) {
                        // An empty key field means the key was written as null. No key is added
                        // for that row.
                        Object keyValue = FieldUtil.parseFieldValue(FieldType.OBJECT, keyValueString);
                        dataPage.getKeysList().add(keyValue);
                    }
                    // Prepara o array para os valores dos campos do registro.
                    Object[] values = new Object[fields.size()];
                    // Obtém cada valor de campo do registro.
                    for (int i = 0; i < fields.size(); i++) {
                        Field field = fields.get(i);
                        Object value = fileLoader.getFieldValue(i + 1);
                        // Converte para o valor apropriado.
                        Object parsedValue = FieldUtil.parseFieldValue(field, value);
                        // O campo é string?
                        if (field.getFieldType() == FieldType.STRING && parsedValue != null) {
                            // Decodifica o valor de base64.
                            parsedValue = StringUtil.decodeBase64(parsedValue.toString());
                        }
                        // Seta o valor no array de valores de campos.
                        values[i] = parsedValue;
                    }
                    // Guarda os valores na página de dados.
                    dataPage.getFieldValuesList().add(values);
                }
            }
            // Adiciona a página de dados ao cache.
            dataPageCache.put(page, dataPage);
            // The put above may evict the oldest cached page.
            return dataPage;
        } catch (Exception ex) {
            throw new RuntimeException("Erro na preparação da leitura dos dados.", ex);
        }
    }

    /**
     * Retorna a classe do tipo de dados da coluna informada.
     *
     * @param columnIndex Índice da coluna sendo consultada.
     * @return Classe do tipo de dados da coluna.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    /**
     * Retorna o valor da chave do registro informado.
     *
     * @param row Índice do registro.
     * @return Valor da key.
     */
    public Object getKeyValue(int row) {
        DataPage dataPage = getDataPage(row);
        // A key está especificada?
        if (dataPage.getKeysList() != null) {
            // Obtém o índice local, dentro da página.
            int indexInPage = row % DATA_PAGE_ROW_COUNT;
            // Retorna o valor da chave.
            return dataPage.getKeysList().get(indexInPage);
        } else {
            return null;
        }
    }

    /**
     * Obtém o iterador do conjunto de valores chave dos registros do modelo.
     * @return Iterador do conjunto de chaves.
     */
    public Iterator<Object> getKeyValues() {
        // O conjunto foi creado?
        if (keyValuesSet != null) {
            // The set is empty until a load has started.
            return keyValuesSet.iterator();
        } else {
            return Collections.emptyIterator();
        }
    }

    /**
     * Se este modelo possui o valor fornecido para a chave.
     * @param keyValue Objeto de valor de key de registro.
     * @return True se possui.
     */
    public boolean containsKeyValue(Object keyValue) {
        // A tabela hash foi criada?
        if (keyValuesSet != null) {
            // Returns false before any load has started.
            return keyValuesSet.contains(keyValue);
        } else {
            return false;
        }
    }

    /**
     * Retorna o valor do campo no índice do registro especificado.
     *
     * @param row Índice do registro.
     * @param fieldIndex Índice do campo.
     * @return Valor do campo.
     */
    public Object getFieldValue(int row, int fieldIndex) {
        // Obtém o array dos valores da linha.
        Object[] values = getDataFieldValues(row);
        // Retorna o valor.
        return values[fieldIndex];
    }

    /**
     * Retorna o campo correspondente à coluna especificada.
     *
     * @param column Índice da coluna
     * @return Campo associado à coluna.
     */
    public Field getColumnField(int column) {
        // Null for the key column.
        return columnFields[column];
    }

    /**
     * Retorna a lista de campos especificados para este modelo de tabela.
     *
     * @return Lista de campos.
     */
    public List<? extends Field> getFields() {
        return fields;
    }

    /**
     * Limpa todos os dados temporários do cache.
     */
    public void clearTempCache() {
        // Only the in-memory pages are dropped. Page files remain, and pages reload on demand.
        synchronized (dataPageCacheSync) {
            dataPageCache.clear();
        }
    }

    /**
     * Libera todos os recursos relacionados ao modelo, devendo ser chamado após o uso.
     */
    public void dispose() {
        // Limpa o cache de dados temporário.
        clearTempCache();
        // O carregamento ainda não foi cancelado?
        if (!cancelled) {
            // Sinaliza que o carregamento deve ser cancelado.
            cancelLoad();
        }
        // O worker foi criado?
        if (loadWorker != null) {
            // The worker is cancelled first so it stops after its current row. get() then waits
            // for it to finish before the writer is closed and the file cache released.
            try {
                // Aguarda ele terminar o processamento de carregamento.
                loadWorker.get();
                loadWorker = null;
            } catch (InterruptedException | ExecutionException ex) {
                logger.log(Level.SEVERE, "Error wainting for the loadWorker result.", ex);
            }
        }
        // Fecha o arquivo de página, se aberto.
        synchronized (fileCacheSync) {
            if (fileCreator != null) {
                try {
                    fileCreator.close();
                    fileCreator = null;
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Error closing fileCreator.", ex);
                }
            }
            // Libera o cache de arquivos se necessário.
            releaseFileCache();
        }
        // Resets all state so a new startLoad or load is accepted.
        rowCount = 0;
        dataCount = 0;
        cancelled = false;
        loadError = null;
        readError = null;
        loading = false;
        loaded = false;
        dataLoadCallback = null;
    }

    /**
     * Retorna a quantidade atual de registros de dados salvos dentro do cache.
     * @return Número de linhas carregadas.
     */
    public int getDataCount() {
        // During an async load this can be ahead of getRowCount.
        return dataCount;
    }

}
