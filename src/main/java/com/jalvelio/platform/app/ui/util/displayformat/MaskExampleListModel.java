package com.jalvelio.platform.app.ui.util.displayformat;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model for list of mask examples.
 *
 */
public class MaskExampleListModel extends AbstractListModel<MaskExample> {
    
    /**
     * Backing list kept in insertion order; getElementAt throws IndexOutOfBoundsException for
     * indexes outside 0..size-1.
     */
    private List<MaskExample> examples = new ArrayList<>();
    
    @Override
    public int getSize() {
        return this.examples.size();
    }
    
    @Override
    public MaskExample getElementAt(int index) {
        return this.examples.get(index);
    }
    
    /**
     * Adds an example to the list.
     * 
     * @param maskExample example to be added.
     */
    public void addExample(MaskExample maskExample) {
        this.examples.add(maskExample);
    }
    
}
