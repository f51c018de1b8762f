package com.jalvelio.platform.app.ui.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Ícone que repinta o componente onde é desenhado a cada quadro de uma imagem animada (GIF).
 * Aceita uma imagem ausente (nula): nesse caso não desenha nada e tem tamanho zero.
 */
public class AnimatedIcon implements Icon {

    private final ImageIcon imageIcon;

    /**
     * @param imageIcon Imagem animada, ou nulo.
     */
    public AnimatedIcon(ImageIcon imageIcon) {
        this.imageIcon = imageIcon;
    }

    @Override
    public void paintIcon(final Component c, Graphics g, int x, int y) {
        if (imageIcon != null) {
            // Each new frame repaints the component the icon was last painted on; for a table or
            // list cell drawn through a renderer, the table or list itself.
            imageIcon.setImageObserver(new ImageObserver() {
                @Override
                public boolean imageUpdate(Image img, int infoflags, int ix, int iy, int width, int height) {
                    if ((infoflags & (FRAMEBITS | ALLBITS)) != 0 && c != null) {
                        Component target = c.getParent() instanceof CellRendererPane ? c.getParent().getParent() : c;
                        if (target != null) {
                            target.repaint();
                        }
                    }
                    return (infoflags & (ALLBITS | ABORT)) == 0;
                }
            });
            g.drawImage(imageIcon.getImage(), x, y, imageIcon.getImageObserver());
        }
    }

    @Override
    public int getIconWidth() {
        return imageIcon != null ? imageIcon.getIconWidth() : 0;
    }

    @Override
    public int getIconHeight() {
        return imageIcon != null ? imageIcon.getIconHeight() : 0;
    }
}
