package com.jalvelio.platform.core.runtime.task;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *
 * A classe {@code GetPictureSummariesOperation} define uma requisição para busca de informações
 * das fotografias associadas a um item.
 *
 */
@ClassId("GetPictureSummariesOperation")
public class GetPictureSummariesOperation
        extends AbstractOperation
        implements Operation, Serializable {

    // Data members
    private String entityId;
    /**
     * Held as Object, so Java serialization of this operation succeeds only if the runtime value
     * is Serializable.
     */
    private Object entityKeyValue;
    private List<String> pictureIds;

    /**
     * Inicializa operação para busca de informações com sumário das fotografias associadas ao
     * identificador de item informado.
     *
     * @param modelId Identificador do modelo.
     * @param entityId Identificador da entidade
     * @param entityKeyValue Valor da chave primária
     * @param pictureIds Coleção de identificadores das fotografias.
     */
    public GetPictureSummariesOperation(String modelId, String entityId, Object entityKeyValue, Collection<String> pictureIds) {

        super(modelId);

        // Salva o identificador do item e das fotografias a serem recuperadas.
        this.entityId = entityId;
        this.entityKeyValue = entityKeyValue;
        // The collection is copied, so later changes by the caller do not reach the operation. A
        // null collection throws NullPointerException.
        this.pictureIds = new ArrayList<String>(pictureIds);
    }

    /**
     * Retorna o identificador da entidade.
     *
     * @return Identificador da entidade.
     */
    public String getEntityId() {
        return entityId;
    }

    /**
     * Retorna o valor da chave primária da entidade.
     *
     * @return Valor da chave primária da entidade.
     */
    public Object getEntityKeyValue() {
        return entityKeyValue;
    }

    /**
     * Retorna coleção com identificadores das fotografias das quais as informações devem ser recuperadas.
     *
     * @return Coleção de identificadores das fotografias.
     */
    public List<String> getPictureIds() {
        // Returns the internal list, not a copy, so changes made through it alter the operation.
        return pictureIds;
    }

    @Override
    public String getName() {
        return "Obtenção de resumo das fotografias.";
    }
}
