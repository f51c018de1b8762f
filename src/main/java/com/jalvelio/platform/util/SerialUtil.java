/*
 * Deep-copies an object by writing it to an in-memory byte array with Java serialization and
 * reading it back.
 */
package com.jalvelio.platform.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Utilitários de serialização.
 */
public class SerialUtil {

    private SerialUtil() {
    }

    /**
     * Cria uma cópia profunda do objeto, serializando-o e desserializando-o.
     *
     * @param object o objeto a ser copiado (serializável), ou null
     * @return a cópia, ou null se o objeto era null
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) {
        // Returns null early, which also keeps object.getClass() in the catch from failing.
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The output stream is closed before toByteArray is read, which flushes its buffered
            // bytes. Reading earlier could see a truncated stream.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException ex) {
            // Checked failures, such as NotSerializableException for a graph holding a
            // non-serializable member, become an unchecked RuntimeException naming the class.
            throw new RuntimeException("Erro ao copiar o objeto da classe '" + object.getClass().getName() + "'.", ex);
        }
    }
}
