package com.jalvelio.platform.core.node;

/**
 * Anotação utilizada para especificar uma relação pai-filho entre nós de modelo. Caso a anotação seja atribuída a um
 * método, esse método será considerado como um "getter" da relação pai-filho.
 */
public @interface Child {

    /**
     * O identificador do grupo de filhos ao qual o getter pertence.
     */
    String group() default "";

    /**
     * A classe (ou classes) que podem ser instanciadas para o role em questão.
     */
    String classId();

    /**
     * Determina se o grupo de filhos definido por {@link #group() } é editável no modelo.
     */
    boolean editable() default false;
}
