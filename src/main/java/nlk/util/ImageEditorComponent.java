package nlk.util;

import core.base.CoreDialog;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Resizes an image: a preview, its width and height (changing one keeps the proportions), and
 * lists of suggested sizes to pick from. In a dialog it shows OK and Cancel, which close the
 * dialog; getImage() is then the image at the size chosen. The background and clip-art buttons,
 * when shown, size it to the screen or to clip art (at most CLIPART_SIZE on each side).
 */
public class ImageEditorComponent extends JComponent {

  /** Told of a failure: -1 when there is not memory enough for the image. */
  public interface ImageEditorCompErrorHandler {
    void handleError(int iErrCode);
  }

  public static final int CLIPART_SIZE = 128;
  private static final int PREVIEW_SIZE = 240;

  private static I18N _i18N = null;

  private BufferedImage _image = null;
  private final JLabel _preview = new JLabel("", SwingConstants.CENTER);
  private final JSpinner _width = new JSpinner(new SpinnerNumberModel(1, 1, 20000, 1));
  private final JSpinner _height = new JSpinner(new SpinnerNumberModel(1, 1, 20000, 1));
  private final JPanel _suggestions = new JPanel(new GridLayout(0, 1, 2, 2));
  private final JPanel _sizeButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final JPanel _okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private ImageEditorCompErrorHandler _errorHandler = null;
  private boolean _exitedOK = false;
  /** True while one size field follows the other. */
  private boolean _adjusting = false;

  public ImageEditorComponent() {
    if (_i18N == null) _i18N = new I18N("nlk.util.encodings.ImageEditorComponent");
    setLayout(new BorderLayout(5, 5));
    setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));
    _preview.setPreferredSize(new Dimension(PREVIEW_SIZE, PREVIEW_SIZE));
    _preview.setBorder(BorderFactory.createEtchedBorder());
    add(_preview, BorderLayout.CENTER);
    JPanel size = new JPanel(new FlowLayout(FlowLayout.LEFT));
    size.add(new JLabel(_i18N.getString("width")));
    size.add(_width);
    size.add(new JLabel(_i18N.getString("height")));
    size.add(_height);
    JPanel east = new JPanel(new BorderLayout());
    east.add(size, BorderLayout.NORTH);
    east.add(_suggestions, BorderLayout.CENTER);
    east.add(_sizeButtons, BorderLayout.SOUTH);
    add(east, BorderLayout.EAST);
    add(_okCancel, BorderLayout.SOUTH);
    _width.addChangeListener(new ProportionKeeper(_width, _height));
    _height.addChangeListener(new ProportionKeeper(_height, _width));
    JButton bkgnd = new JButton(_i18N.getString("background"));
    bkgnd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fitInto(Toolkit.getDefaultToolkit().getScreenSize());
      }
    });
    JButton clipart = new JButton(_i18N.getString("clipArt"));
    clipart.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fitInto(new Dimension(CLIPART_SIZE, CLIPART_SIZE));
      }
    });
    _sizeButtons.add(bkgnd);
    _sizeButtons.add(clipart);
  }

  public void setImage(BufferedImage image) {
    _image = image;
    _adjusting = true;
    _width.setValue(Integer.valueOf(image.getWidth()));
    _height.setValue(Integer.valueOf(image.getHeight()));
    _adjusting = false;
    updatePreview();
  }

  /** Shows OK and Cancel, which close the dialog. */
  public void showOkayCancelBtns(final CoreDialog dlg) {
    JButton ok = new JButton(_i18N.getString("ok"));
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _exitedOK = true;
        dlg.setVisible(false);
      }
    });
    JButton cancel = new JButton(_i18N.getString("cancel"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _exitedOK = false;
        dlg.setVisible(false);
      }
    });
    _okCancel.add(ok);
    _okCancel.add(cancel);
  }

  public void showBkgndAndClipartButtons(boolean show) {
    _sizeButtons.setVisible(show);
  }

  /** Offers the sizes under the title; choosing one sizes the image to fit into it. */
  public void showSuggestions(String title, Vector sizes) {
    Vector items = new Vector();
    items.addElement(title);
    for (int i = 0; i < sizes.size(); i++) {
      Dimension d = (Dimension) sizes.elementAt(i);
      items.addElement(d.width + " x " + d.height);
    }
    final Vector dims = new Vector(sizes);
    final JComboBox box = new JComboBox(items);
    box.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (box.getSelectedIndex() > 0) fitInto((Dimension) dims.elementAt(box.getSelectedIndex() - 1));
      }
    });
    _suggestions.add(box);
  }

  public void setErrorHandler(ImageEditorCompErrorHandler handler) {
    _errorHandler = handler;
  }

  /** True when the dialog was closed with OK. */
  public boolean exitedOK() {
    return _exitedOK;
  }

  /** The image at the size chosen; null when there is none or not memory enough for it. */
  public BufferedImage getImage() {
    if (_image == null) return null;
    int w = ((Integer) _width.getValue()).intValue(), h = ((Integer) _height.getValue()).intValue();
    if (w == _image.getWidth() && h == _image.getHeight()) return _image;
    try {
      return scaled(w, h);
    }
    catch (OutOfMemoryError e) {
      if (_errorHandler != null) _errorHandler.handleError(-1);
      return null;
    }
  }

  /** Sizes the image to the largest size that fits into the box and keeps its proportions. */
  private void fitInto(Dimension box) {
    double scale = Math.min((double) box.width / _image.getWidth(), (double) box.height / _image.getHeight());
    _width.setValue(Integer.valueOf(Math.max(1, (int) Math.round(_image.getWidth() * scale))));
  }

  private BufferedImage scaled(int w, int h) {
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = out.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.drawImage(_image, 0, 0, w, h, null);
    g.dispose();
    return out;
  }

  private void updatePreview() {
    int w = ((Integer) _width.getValue()).intValue(), h = ((Integer) _height.getValue()).intValue();
    double scale = Math.min(1.0, (double) PREVIEW_SIZE / Math.max(w, h));
    _preview.setIcon(new ImageIcon(_image.getScaledInstance(Math.max(1, (int) (w * scale)),
                                                            Math.max(1, (int) (h * scale)),
                                                            java.awt.Image.SCALE_SMOOTH)));
  }

  /** Sets the other size from this one, in the image's proportions. */
  private class ProportionKeeper implements ChangeListener {

    private final JSpinner _from, _to;

    ProportionKeeper(JSpinner from, JSpinner to) {
      _from = from;
      _to = to;
    }

    public void stateChanged(ChangeEvent e) {
      if (_adjusting || _image == null) return;
      _adjusting = true;
      int value = ((Integer) _from.getValue()).intValue();
      boolean fromWidth = _from == _width;
      double ratio = fromWidth ? (double) _image.getHeight() / _image.getWidth()
        : (double) _image.getWidth() / _image.getHeight();
      _to.setValue(Integer.valueOf(Math.max(1, (int) Math.round(value * ratio))));
      _adjusting = false;
      updatePreview();
    }
  }

  private static final long serialVersionUID = 1L;
}
