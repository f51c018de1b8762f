package com.jalvelio.platform.core.runtime.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalvelio.platform.util.ExceptionUtil;

import java.lang.reflect.Type;

/**
 * Implementa a classe {@code TaskLogJsonSerializer} de serialização de objetos do tipo {@code TaskLog} para o
 * formato JSON.
 *
 */
public class TaskLogJsonSerializer
        implements JsonSerializer<TaskLog> {

    /**
     * getError decodes here, so a decoding failure makes serialization throw. An empty or null
     * error adds neither errorMessages nor error.
     */
    @Override
    public JsonElement serialize(TaskLog src, Type typeOfSrc, JsonSerializationContext context) {

        // Cria objeto JsonObject para retorno.
        JsonObject jsonObject = new JsonObject();

        // Adiciona valor do horário do evento e seu texto.
        jsonObject.add("time", context.serialize(src.getTime()));
        // A null text is written as JSON null.
        jsonObject.addProperty("text", src.getText());

        // Recupera erro.
        String error = src.getError();

        // Possui erro associado ao evento?
        if (error != null && !error.isEmpty()) {

            // Divide error em suas várias mensagens de exceção.
            String[] exceptionMessages = ExceptionUtil.getExceptionMessages(error);

            // Cria array json para armazenas as várias mensagens da exceção
            JsonArray errorMessages = new JsonArray();

            // Adiciona mensagens ao array
            errorMessages.add(new JsonPrimitive(exceptionMessages[0]));
            // Drops only a message equal to the one just before it. Example: A, A, B, A becomes A,
            // B, A.
            for (int i = 1; i < exceptionMessages.length; i++) {

                // Recuperando o conteúdo da mensagem de erro na posição [i].
                String message = exceptionMessages[i];

                // Executa a verificação para identificar se a mensagem de erro não é repetida em relação a anterior.
                // Cada mensagem deve ser única neste array.
                if (!message.equals(exceptionMessages[i - 1])) {

                    // Incluindo no array a mensagem de erro.
                    errorMessages.add(new JsonPrimitive(message));
                }
            }

            // Adiciona json JsonArray de exceções em json de erro.
            jsonObject.add("errorMessages", errorMessages);

            // Adiciono objeto json referente ao erro.
            jsonObject.addProperty("error", error);
        }

        // Retorna objeto JsonObject da serialização.
        return jsonObject;
    }
}
