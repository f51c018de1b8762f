/*
 * Tree node holding a value of type V, an optional icon and an ordered list of children of type T.
 * The parent link and default icon come from AbstractTreeItem, and all child queries (by index,
 * count, index of, leaf) read the same list.
 */
package com.jalvelio.platform.app.ui.util.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Item de árvore com um valor, um ícone opcional e uma lista de filhos.
 */
public class DefaultTreeItem<T extends TreeItem, V> extends AbstractTreeItem {

    private V value;

    private Icon icon;

    private final List<T> children = new ArrayList<T>();

    public DefaultTreeItem() {
        super();
    }

    public DefaultTreeItem(V value) {
        this(null, value, null);
    }

    public DefaultTreeItem(V value, Icon icon) {
        this(null, value, icon);
    }

    public DefaultTreeItem(TreeItem parent, V value) {
        this(parent, value, null);
    }

    public DefaultTreeItem(TreeItem parent, V value, Icon icon) {
        super(parent);
        this.value = value;
        this.icon = icon;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    /**
     * Adiciona o filho ao final e torna este item o seu pai.
     */
    public void addChild(T child) {
        children.add(child);
        // The parent is set after the child is added; the child stays in any earlier parent's
        // list.
        child.setParent(this);
    }

    @Override
    public TreeItem getChild(int index) {
        return children.get(index);
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public int getIndexOfChild(TreeItem child) {
        // List.indexOf compares with equals and returns -1 when the item is not a child.
        return children.indexOf(child);
    }

    @Override
    public boolean isLeaf() {
        // Leaf status follows the children list, so an item with no children yet shows as a leaf.
        return children.isEmpty();
    }

    @Override
    public Icon getIcon() {
        // Falls back to the superclass icon when none was given.
        return (icon != null) ? icon : super.getIcon();
    }

    @Override
    public String toString() {
        // A null value prints as "null".
        return String.valueOf(value);
    }

}
