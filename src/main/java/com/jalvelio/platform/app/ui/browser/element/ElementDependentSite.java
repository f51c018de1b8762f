package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.EventStatus;

/**
 * Conteúdo do navegador exibindo dados e/ou informações baseados num
 * elemento.
 */
public abstract class ElementDependentSite<E extends Element, P extends SitePanel> extends Site {

    public ElementDependentSite(String id) {
        super(id);
    }
    /**
     * Null until set, and reset to null when the element disappears from the model; getPanel then
     * returns null.
     */
    private E element;

    public E getElement() {
        return element;
    }

    public void setElement(E element) {
        this.element = element;
    }

    /**
     * Deve ser chamado quando o modelo for atualizado.
     */
    @Override
    public void updateModel(Model model) {
        super.updateModel(model);
        if (element != null) {
            E oldElement = element;
            /**
             * Localiza a nova instância do elemento associado.
             */
            E newElement = (E) model.getNodeRegistry().getNode(oldElement.getId());
            /**
             * Verifica se o elemento foi eliminado do modelo.
             */
            if (newElement == null) {
                // Dropping the element and the panel together keeps getPanel from rebuilding a
                // view of a node that no longer exists.
                element = null;
                if (panel != null) {
                    panel.dispose();
                }
                panel = null;
                Exception error = new Exception("A " + oldElement.getSpec().getName() + " '" + oldElement.getName() + "' não existe mais no modelo.");
                // Status and error are set before firing, so listeners read the new state.
                setStatus(EventStatus.INCONSISTENT);
                setError(error);
                fireStatusChanged();
            } else {
                /**
                 * Atualiza a referência do elemento neste conteúdo e no painel.
                 */
                element = newElement;
                // Only a panel that was already built is updated; an unbuilt one is later created
                // from the new element.
                if (panel != null) {
                    panel.updateModel(model);
                }
            }
        }
    }
    private P panel;

    /**
     * Deve ser chamado pela subclasse para atualizar o painel no método
     * "getPanel" produzido pela respectiva implementação.
     */
    protected void setPanel(P panel) {
        this.panel = panel;
    }

    @Override
    public P getPanel() {
        // Built lazily, once, and only while an element is set.
        if (element != null && panel == null) {
            panel = createPanel();
        }
        return panel;
    }

    /**
     * Implementação das subclasses que mostra uma ou mais visualizações do
     * elemento atual.
     */
    protected abstract P createPanel();

    @Override
    public void dispose() {
        super.dispose();
        if (panel != null) {
            panel.dispose();
        }
    }

    @Override
    public void release() {
        super.release();
        if (panel != null) {
            panel.release();
        }
    }
}
