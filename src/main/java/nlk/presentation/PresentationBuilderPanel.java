package nlk.presentation;

import core.exception.ImageNotFoundXcp;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nlk.cmap.CMapWnd;

/** The presentation builder beside a map window's map: the PresentationTree of the map's presentation. */
public class PresentationBuilderPanel extends JPanel {

    protected PresentationTree _tree;

    public PresentationBuilderPanel(PresentationMod module, CMapWnd wnd) {
        super(new BorderLayout());
        _tree = new PresentationTree(module, wnd);
        _tree.setSelectedPresentation(module.getPresentation(wnd.getCMapComponentInFocus()));
        add(new JScrollPane(_tree));
        setPreferredSize(new Dimension(250, 300));
    }

    /** An icon of images/ beside this class, or null when it is missing. */
    public static ImageIcon loadImageIcon(String name) {
        try {
            return ImageLoader.getImageAsImageIcon(PresentationBuilderPanel.class, name);
        }
        catch (ImageNotFoundXcp x) {
            x.printStackTrace();
            return null;
        }
    }

    private static final long serialVersionUID = 1L;
}
