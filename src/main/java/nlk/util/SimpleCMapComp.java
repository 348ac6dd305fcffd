/*
 * Shows a GraphicalConceptMap in a Swing component, fitted and centered to the component's size,
 * with optional header and footer text, and can save that rendering to an image file. The
 * constructor computes graphical data and bounds into the shared DrawingContext _dc and
 * _prefBounds. recomputeScaleFactorAndTranslation turns those bounds and the component size into
 * _dScaleFactor, _dTransX and _dTransY, which paint, the coordinate converters and popup placement
 * all read. When browsable, the inner listener hit-tests the mouse point with getEntityCloseTo,
 * opens a popup of a resource group's links, notifies registered listeners and posts a module
 * event. The static export path builds a temporary component, waits for images to finish, saves it
 * and then calls cleanUpComputedData, which nulls _dc, so that instance cannot paint again.
 */
package nlk.util;

import core.base.Core;
import core.base.Module;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import nlk.base.ButtonTypeEntity;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.cmap.SimpleCMapModuleEvt;

/*
   A simple JComponent that displays a ConceptMap without a full editor component.
 */

public class SimpleCMapComp extends JComponent implements ImageObserver {

    /**
     * Lays the map out once with no Graphics attached, then takes the print bounds as the
     * preferred bounds. setBrowsable can later switch these to edit bounds.
     */
    public SimpleCMapComp(final GraphicalConceptMap gcmap) {
        _gcmap = gcmap;
        _gcmap.prepareImages();
        setDoubleBuffered(false);

        if (_gcmap != null) {
            // No Graphics exists yet, so layout gets only the style sheet and this component as
            // image observer. Clearing the unfinished list means areAllImagesRasterized counts
            // only images registered from here on.
            _dc.graphics = null;
            _dc.styleSheet = _gcmap.getStyleSheet();
            _dc.imgObserver = this;
            _dc.vUnfinishedImages.removeAllElements();

            _gcmap.computeGraphicalData(_dc);
            _prefBounds = _gcmap.getPrintBounds2D(_dc);
            setUsableMapBounds(_prefBounds);
        }
    }

    /**
     * Walks linking phrases first, then concepts. For each node it checks the shortcut link and
     * every link in each of its resource groups, and asks URLFormatter for a URL built from the
     * link's server id, resource id and file name. This touches only the map's links, never a
     * component.
     */
    public static void setResourceLinkURLs(final ConceptMap cmap) {
        if (cmap == null) throw new NullPointerException("cmap");

        // Link-Phrases
        Enumeration eNodes = cmap.getLinkingPhraseRefs();
        while (eNodes.hasMoreElements()) {
            final Node n = (Node)eNodes.nextElement();
            ResourceLink resLink = n.getShortcut();
            if (resLink != null) {
                ResourceReference resRef = resLink.getResourceReferenceRef();
                String finalURL =
                   URLFormatter.generateURLIfKnown(resRef.getServerId(), resRef.getResourceId(),
                   URLFormatter.getResourceFilenameFromResourceLink(resLink));
                // A link is rewritten only when a URL comes back and it differs from the stored
                // one ignoring case. A stored URL that differs only in letter case is left
                // unchanged.
                if (finalURL != null && !finalURL.equalsIgnoreCase(resLink.getURLString())) {
                    System.out.println("***>>> Fixed a resourceURL [" + resLink.getResourceName() + "]: "
                        + finalURL);
                    resLink.setURLString(finalURL);
                }
            }

            // Resource groups are checked whether or not the node has a shortcut.
            Enumeration eRGroups = n.getResourceGroupRefs();
            while (eRGroups.hasMoreElements()) {
                final ResourceGroup rgroup = (ResourceGroup)eRGroups.nextElement();
                Enumeration eResLinks = rgroup.getResourceLinkRefs();
                while (eResLinks.hasMoreElements()) {
                    final ResourceLink rl = (ResourceLink)eResLinks.nextElement();

                    ResourceReference resRef = rl.getResourceReferenceRef();
                    String finalURL =
                       URLFormatter.generateURLIfKnown(resRef.getServerId(), resRef.getResourceId(),
                       URLFormatter.getResourceFilenameFromResourceLink(rl));
                    if (finalURL != null && !finalURL.equalsIgnoreCase(rl.getURLString())) {
                        System.out.println("***>>> Fixed a resourceURL [" + rl.getResourceName()
                           + "]: " + finalURL);
                        rl.setURLString(finalURL);
                    }
                }
            }
        }

        // Concepts
        eNodes = cmap.getConceptRefs();
        // Concepts get the same treatment as the linking phrases above, reusing the same
        // enumeration variable.
        while (eNodes.hasMoreElements()) {
            final Node n = (Node)eNodes.nextElement();
            ResourceLink resLink = n.getShortcut();
            if (resLink != null) {
                ResourceReference resRef = resLink.getResourceReferenceRef();
                String finalURL =
                   URLFormatter.generateURLIfKnown(resRef.getServerId(), resRef.getResourceId(),
                   URLFormatter.getResourceFilenameFromResourceLink(resLink));
                if (finalURL != null && !finalURL.equalsIgnoreCase(resLink.getURLString())) {
                    System.out.println("***>>> Fixed a resourceURL [" + resLink.getResourceName() + "]: "
                        + finalURL);
                    resLink.setURLString(finalURL);
                }
            }

            Enumeration eRGroups = n.getResourceGroupRefs();
            while (eRGroups.hasMoreElements()) {
                final ResourceGroup rgroup = (ResourceGroup)eRGroups.nextElement();
                Enumeration eResLinks = rgroup.getResourceLinkRefs();
                while (eResLinks.hasMoreElements()) {
                    final ResourceLink rl = (ResourceLink)eResLinks.nextElement();

                    ResourceReference resRef = rl.getResourceReferenceRef();
                    String finalURL =
                       URLFormatter.generateURLIfKnown(resRef.getServerId(), resRef.getResourceId(),
                       URLFormatter.getResourceFilenameFromResourceLink(rl));
                    if (finalURL != null && !finalURL.equalsIgnoreCase(rl.getURLString())) {
                        System.out.println("***>>> Fixed a resourceURL [" + rl.getResourceName()
                           + "]: " + finalURL);
                        rl.setURLString(finalURL);
                    }
                }
            }
        }
    }

    // Recomputes scaling factors and updates preferred size
    public void setUsableMapBounds(final Rectangle2D bounds) {
        // Keeps the given rectangle object itself. drawHeadersAndFooters later calls setFrame on
        // _prefBounds in place, so a caller's rectangle changes with it.
        _prefBounds = bounds;

        // Rounds half up by adding 0.5 before truncating, e.g. 200.4 x 150.6 becomes 200 x 151.
        // setSize must come before the recompute because the recompute reads getSize; with equal
        // sizes both ratios are 1.0.
        Dimension usable = new Dimension((int)(_prefBounds.getWidth() + 0.5),
                                         (int)(_prefBounds.getHeight() + 0.5));
        this.setSize(usable);
        this.setPreferredSize(usable);
        recomputeScaleFactorAndTranslation();
    }

    /**
     * Fallback for getFont, so text code that asks this component for a font never gets null.
     */
    public static final Font DEFAULTFONT = new Font("Arial", Font.PLAIN, 11);

    @Override
    public Font getFont() {
        // Uses the component's own or inherited font when there is one, otherwise DEFAULTFONT.
        Font fnt = super.getFont();
        if (fnt == null) {
            fnt = DEFAULTFONT;
        }
        return fnt;
    }

    @Override
    public Color getBackground() {
        // Falls back to white when no background is set or inherited.
        Color clr = super.getBackground();
        if (clr == null) {
            clr = Color.white;
        }
        return clr;
    }

    @Override
    public Color getForeground() {
        // Falls back to black when no foreground is set or inherited.
        Color clr = super.getForeground();
        if (clr == null) {
            clr = Color.black;
        }
        return clr;
    }

    /**
     * Points at the component being exported only while a static exportMapToImageFile call is
     * running; it is reset to null afterwards, even when the export failed.
     */
    public static SimpleCMapComp _tempScmc = null;

    public static void exportMapToImageFile(GraphicalConceptMap gcmap, String fullFileName, int imageType) 
        throws Exception
    {
        // Exports at natural size (scale 1.0) without header or footer.
        exportMapToImageFile(gcmap, fullFileName, imageType, 1.0);
    }

    public static void exportMapToImageFile(GraphicalConceptMap gcmap, String fullFileName, int imageType,
        double dImageScale) throws Exception {
        // Exports at the given scale without header or footer.
        exportMapToImageFile(gcmap, fullFileName, imageType, dImageScale, false);
    }

    public static void exportMapToImageFile(ConceptMap cm, String fullFileName, int imageType,
        double dImageScale, boolean bDrawHeaderAndFooter) throws Exception {
        // Both a null map and a map with no selected graphical representation end in a
        // NullPointerException carrying a message.
        if (cm == null) {
            throw new NullPointerException("cm == null");
        }

        final GraphicalConceptMap gcmap = (GraphicalConceptMap)cm.getSelectedGraphicalRepRef();
        if (gcmap == null) {
            throw new NullPointerException("No graphical rep for cm.");
        }

        exportMapToImageFile(gcmap, fullFileName, imageType, dImageScale, bDrawHeaderAndFooter);
    }

    public static void exportMapToImageFile(GraphicalConceptMap gcmap, String fullFileName, int imageType,
        double dImageScale, boolean bDrawHeaderAndFooter) throws Exception {
        // Header and footer are switched on before export, so the bounds already include their
        // extra height when the image size is taken.
        SimpleCMapComp scmc = new SimpleCMapComp(gcmap);
        scmc.drawHeadersAndFooters(bDrawHeaderAndFooter);
        
        _tempScmc = scmc;

        Exception failure = null;
        // The Exception is held rather than thrown at once, so cleanup runs whether saving worked
        // or not; it is rethrown afterwards.
        try {
            scmc.exportToImageFile(fullFileName, imageType, dImageScale);
        } catch (Exception e) {
            failure = e;
        }

        scmc.cleanUpComputedData();
        _tempScmc = null;

        if (failure != null) {
            throw failure;
        }
    }

    public void exportToImageFile(String fullFileName, int imageType) throws Exception {
        exportToImageFile(fullFileName, imageType, 1.0 /* Scaling */);
    }

    /**
     * The double-buffer flag is saved and turned off for rendering, then restored once the save
     * returns. Images are prepared against _dc before the wait loop, so the unfinished list can
     * fill before it is polled.
     */
    public void exportToImageFile(String fullFileName, int imageType, double dImageScaling)
        throws Exception {
        // Prep background and stuff.
        boolean bWasDoubleBuffered = isDoubleBuffered();
        this.setDoubleBuffered(false);
        this._gcmap.prepareImagesForRendering(_dc);

        // A non-unit scale turns on fit-to-component and resizes the component to the scaled
        // bounds, so the recompute in paint arrives at that scale. Example: 400 x 300 bounds at
        // 2.0 give 800 x 600, both ratios 2.0, factor 2.0.
        if (dImageScaling != 1.0) {
            // We gotta scale the map!

            scaleMapToComponent(true);

            Dimension dim = new Dimension((int)(_prefBounds.getWidth() * dImageScaling + 0.5),
                (int)(_prefBounds.getHeight() * dImageScaling + 0.5));
            this.setSize(dim);
            this.setPreferredSize(dim);
        }

		// Wait for images to finish rasterizing before saving to disk
        int i;
        // Polls at most 120 times with a 50 ms sleep (3000 / 60 in integer math), about 6 seconds
        // in all, and stops as soon as the unfinished list is empty. Interruptions are swallowed,
        // and i holds the number of waits for the log.
        for (i = 0; i < 120 && !areAllImagesRasterized(); i++) {
            try {
                Thread.sleep(3000 / 60);
            } catch (Exception e) {
            }
        }

        System.out.println("");
        System.out.println("***>>> Saving Map to Image File : [" + i + "]");
        System.out.println("***>>>        " + fullFileName);
        System.out.println("***>>>        areAllImagesRaterized = " + (areAllImagesRasterized() ? "True" : "False"));
        System.out.println("***>>>        Unfinished Images [" + _dc.vUnfinishedImages.size() + "]: ");
        System.out.println("***>>>        Size = " + getPreferredSize());
        System.out.println("");

        // Save the image to file
        ComponentToImageFile.save(this, fullFileName, imageType);
        // This is reached only when ComponentToImageFile.save returned without throwing. A thrown
        // exception skips the restore of double buffering.
        System.out.println("***>>>   Finished Saving Map to Image File: ");
        System.out.println("***>>>        " + fullFileName);

        // Clean up stuff
        this.setDoubleBuffered(bWasDoubleBuffered);

    }

    /**
     * Passing null restores this component as the observer; imageUpdate here is called only while
     * this component is the observer.
     */
    public void setImageObserver(final ImageObserver observer) {
        if (observer != null) {
            _dc.imgObserver = observer;
        }
        else {
            _dc.imgObserver = this;
        }
    }

    /**
     * True when the unfinished list is empty. imageUpdate removes an image on ABORT, ALLBITS,
     * ERROR or FRAMEBITS, and the export wait loop polls this method.
     */
    public boolean areAllImagesRasterized() {
        if (!_dc.vUnfinishedImages.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Marks the layout stale so the next paint recomputes graphical data against the live Graphics
     * before drawing. It does nothing when there is no map.
     */
    public void redrawMap() {
        if (_gcmap != null) {
            _bNeedsRedraw = true;
            repaint();
        }
    }

    public DrawingContext getDrawingContext() {
        return _dc;
    }

    /**
     * Fits the map into the component and keeps its aspect ratio by using the smaller of the width
     * and height ratios. Example: a 400 x 300 component and an 800 x 400 map give ratios 0.5 and
     * 0.75, so the factor is 0.5; centering then gives transX (400-400)/2 = 0 and transY
     * (300-200)/2 = 50.
     */
    public void recomputeScaleFactorAndTranslation() {
        Dimension compSize = getSize();
        Dimension usableSize = new Dimension((int)(_prefBounds.getWidth() + 0.5),
                                             (int)(_prefBounds.getHeight() + 0.5));

        // Calculate scaling values;
        double widthScale = 1.0, heightScale = 1.0, trans = 1.0,
            dScale, transX = 0.0, transY = 0.0;

        if (_bScaleMapToComp) {
            // The arithmetic is in double, so a map with zero width or height gives an infinite or
            // NaN ratio instead of throwing.
            widthScale = ((1.0) * compSize.width) / usableSize.width;
            heightScale = ((1.0) * compSize.height) / usableSize.height;

            dScale = heightScale;
            if (widthScale < heightScale) {
                dScale = widthScale;
            }
        }
        else {
            dScale = 1.0;
        }

        // Offsets are rounded to whole pixels. Without centering both stay 0, and the map sits at
        // the top-left.
        if (_bCenterMapOnComp) {
            trans = (compSize.height - dScale * usableSize.height) / 2.0;
            transY = (int)(trans + 0.5);
            trans = (compSize.width - dScale * usableSize.width) / 2.0;
            transX = (int)(trans + 0.5);
        }

        _dScaleFactor = dScale;
        _dTransX = transX;
        _dTransY = transY;
    }

    /**
     * Does nothing if the flag already has the requested value. Otherwise it adds or removes, for
     * each non-blank header or footer, the font's maximum character height plus 10, and keeps the
     * width. Example: a 15-unit character height with both texts present adds 50. The texts are
     * read at toggle time, so the removal mirrors the addition only if they are unchanged.
     */
    public void drawHeadersAndFooters(boolean bDrawHeaderAndFooter) {
        if (_bDrawHeader == bDrawHeaderAndFooter) return;
        _bDrawHeader = bDrawHeaderAndFooter;

        final String header = _gcmap.getConceptMapRef().getHeaderText(); 
        final String footer = _gcmap.getConceptMapRef().getFooterText();
        final Font fnt = GraphicalConceptMap._defaultHeaderFont;
        // An identity transform with antialiasing on and fractional metrics off measures the font
        // the same way whatever the screen is.
        final FontRenderContext frc = new FontRenderContext(new AffineTransform(), /*bAntiAlias*/true, /* Fraction Metrics */false);

        double dMapHeight = _prefBounds.getHeight();
        if (header != null && header.trim().length() > 0) {
            if (_bDrawHeader) {
                dMapHeight += fnt.getMaxCharBounds(frc).getHeight() + 10.0;
            }
            else {
                dMapHeight -= fnt.getMaxCharBounds(frc).getHeight() + 10.0;
            }
        }
        if (footer != null && footer.trim().length() > 0) {
            if (_bDrawHeader) {
                dMapHeight += fnt.getMaxCharBounds(frc).getHeight() + 10.0;
            }
            else {
                dMapHeight -= fnt.getMaxCharBounds(frc).getHeight() + 10.0;
            }
        }

        // Changes _prefBounds in place, then resizes and rescales through setUsableMapBounds.
        _prefBounds.setFrame(_prefBounds.getX(), _prefBounds.getY(), _prefBounds.getWidth(), dMapHeight);

        setUsableMapBounds(_prefBounds);
    }

    /**
     * Takes effect at once: offsets are recomputed, and the component is repainted only if it is
     * visible.
     */
    public void centerMapOnComponent(final boolean bCenterMapOnComp) {
        _bCenterMapOnComp = bCenterMapOnComp;
        recomputeScaleFactorAndTranslation();
        if (isVisible()) {
            repaint();
        }
    }

    /**
     * Turning this off fixes the factor at 1.0, so a map larger than the component is clipped, not
     * shrunk.
     */
    public void scaleMapToComponent(final boolean bScaleMapToComp) {
        _bScaleMapToComp = bScaleMapToComp;
        recomputeScaleFactorAndTranslation();
        if (isVisible()) {
            repaint();
        }
    }

    /**
     * Only a real change in the flag does anything. Turning browsing on stores core and module,
     * used only for module events on click, adds the mouse listener and switches to edit bounds.
     * Turning it off reverses all of that and goes back to print bounds.
     */
    public void setBrowsable(final boolean b, final Core core, final Module module) {
        if (this._bBrowsable == b) {
            return;
        }

        _bBrowsable = b;
        if (_bBrowsable) {
            _core = core;
            _module = module;
            addMouseListener(_ml);
            addMouseMotionListener(_ml);
            _prefBounds = _gcmap.getEditBounds2D(_dc);
        }
        else {
            _core = null;
            _module = null;
            removeMouseListener(_ml);
            removeMouseMotionListener(_ml);
            _prefBounds = _gcmap.getPrintBounds2D(_dc);
        }
        // Only the preferred size changes here, not the current size. The recompute still uses the
        // old getSize until a layout manager resizes the component.
        setPreferredSize(new Dimension((int)(_prefBounds.getWidth() + 0.5), (int)(_prefBounds.getHeight() + 0.5)));
        recomputeScaleFactorAndTranslation();

        repaint();
    }

    /**
     * The Vector is created on first use with capacity 2. Duplicates are kept, so a listener added
     * twice is notified twice per click.
     */
    public void addSimpleCMapEventListener(final SimpleCMapEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("SimpleCMapEventListener == null");
        }
        if (_vSimpleCMapEventListeners == null) {
            _vSimpleCMapEventListeners = new Vector(2);
        }
        _vSimpleCMapEventListeners.add(listener);
    }

    /**
     * A null listener or an empty registry is ignored; Vector.remove drops only the first matching
     * entry.
     */
    public void removeSimpleCMapEventListener(final SimpleCMapEventListener listener) {
        if (listener == null || _vSimpleCMapEventListeners == null) {
            return;
        }
        _vSimpleCMapEventListeners.remove(listener);
    }

    /**
     * Subtracts the map origin, scales, then adds the centering offset, truncating toward zero.
     * Example: origin x 100, factor 0.5, transX 20 and p.x 300 give (300-100)*0.5+20 = 120.
     */
    public Point convertFromMapToComponentSpace(Point p) {
        if (p == null) {
            return null;
        }

        Point newP = new Point();
        newP.x = (int)((p.x - _prefBounds.getX()) * _dScaleFactor + _dTransX);
        newP.y = (int)((p.y - _prefBounds.getY()) * _dScaleFactor + _dTransY);
        return newP;
    }

    /**
     * Position is mapped as for a point; width and height are only scaled, because offsets do not
     * apply to sizes.
     */
    public Rectangle convertFromMapToComponentSpace(Rectangle r) {
        if (r == null) {
            return null;
        }

        Rectangle newR = new Rectangle();
        newR.x = (int)((r.x - _prefBounds.getX()) * _dScaleFactor + _dTransX);
        newR.y = (int)((r.y - _prefBounds.getY()) * _dScaleFactor + _dTransY);
        newR.width = (int)(r.width * _dScaleFactor);
        newR.height = (int)(r.height * _dScaleFactor);
        return newR;
    }

    /**
     * Inverse of the point conversion: 120 gives (120-20)/0.5+100 = 300. Truncation happens in
     * both directions, so a round trip can be off by one.
     */
    public Point convertFromComponentToMapSpace(Point p) {
        if (p == null) {
            return null;
        }

        Point newP = new Point();
        newP.x = (int)((p.x - _dTransX) / _dScaleFactor + _prefBounds.getX());
        newP.y = (int)((p.y - _dTransY) / _dScaleFactor + _prefBounds.getY());
        return newP;
    }

    /**
     * Sizes are divided by the factor; a factor of 0 would make them overflow the int cast.
     */
    public Rectangle convertFromComponentToMapSpace(Rectangle r) {
        if (r == null) {
            return null;
        }

        Rectangle newR = new Rectangle();
        newR.x = (int)((r.x - _dTransX) / _dScaleFactor + _prefBounds.getX());
        newR.y = (int)((r.y - _dTransY) / _dScaleFactor + _prefBounds.getY());
        newR.width = (int)(r.width / _dScaleFactor);
        newR.height = (int)(r.height / _dScaleFactor);
        return newR;
    }

    ////////////////////// Clean Up Stuff /////////////////////////////

    // Frees computed map data, listeners and the drawing context
    public void cleanUpComputedData() {
        // Clear computed data from _gcmap;
        _gcmap.clearComputedData(_dc);

        // The listener is removed before being dropped, so no mouse event reaches a half-cleared
        // component.
        removeMouseListener(_ml);
        removeMouseMotionListener(_ml);
        _ml = null;

        if (_vSimpleCMapEventListeners != null) {
            _vSimpleCMapEventListeners.removeAllElements();
        }
        _vSimpleCMapEventListeners = null;
        _thisComp = null;
    
        // With _dc and _thisComp null the component can no longer paint, hit-test or send events,
        // so this must be the last call on it.
        _dc = null;
    }

    //////////// Painting Stuff ///////////

    @Override
    public void paint(Graphics g2) {
        // Nothing is painted, not even the background, when the component has no map.
        if (_gcmap == null) {
            return;
        }

        // Get Graphics Reference
        Graphics2D g = (Graphics2D)g2;
        // The Graphics is stored in the shared context so the map's own drawing code draws through
        // it.
        _dc.graphics = g;

        // Antialiasing follows the global CMapComponent setting, so all map views render alike.
        if (CMapComponent.isAntiAlias()) {
            _dc.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                          RenderingHints.VALUE_ANTIALIAS_ON);
            _dc.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        else {
            _dc.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                          RenderingHints.VALUE_ANTIALIAS_OFF);
            _dc.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                          RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }

        // Get component size
        Dimension compSize = this.getSize();

        // The whole component is filled, not just the map area. A missing background or a
        // transparent ExtColor falls back to opaque white, so saved images never come out with a
        // see-through backdrop.
        Color clr = (Color)_dc.get("nlk.base.graphicalconceptmap.background.color", _gcmap.getStyleSheet());
        if (clr == null || (clr instanceof ExtColor && ((ExtColor)clr).isTransparent())) {
            clr = Color.white;
        }
        g.setColor(clr);
        g.fillRect(0, 0, compSize.width, compSize.height);

        // Draw Concept Map
        recomputeScaleFactorAndTranslation();

        System.out.println("Graphics = " + _dc.graphics.getClass().getName());

        System.out.printf("SCMC::paint - CompSize = (%d, %d)\n", compSize.width, compSize.height);
        System.out.printf("SCMC::paint - trans (%f, %f) Scale (%f, %f)\n", _dc.graphics.getTransform().getTranslateX(), _dc.graphics.getTransform().getTranslateY(),
                            _dc.graphics.getTransform().getScaleX(), _dc.graphics.getTransform().getScaleY());
        System.out.printf("SCMC::paint - trans (%f, %f) Scale (%f)\n", _dTransX, _dTransY, _dScaleFactor);
        // The translate comes before the scale, so a map point lands at trans + factor * p. In the
        // other order the offset would be scaled too. Recomputing just before this picks up any
        // resize since the last layout.
        _dc.graphics.translate(_dTransX, _dTransY);
        _dc.graphics.scale(_dScaleFactor, _dScaleFactor);

        // The context's offsets carry the negated map origin, rounded, so drawing in map
        // coordinates places the map's top-left at the scaled origin. Example: origin (40, 25.6)
        // gives offsets (-40, -26).
        _dc.dScaleFactor = _dScaleFactor;
        _dc.dTransX = (int)- (_prefBounds.getX() + 0.5);
        _dc.dTransY = (int)- (_prefBounds.getY() + 0.5);

        ////////// Header and Footer /////////
        Rectangle2D.Double lbBounds = new Rectangle2D.Double();
        String str = null;
        double x, y;
        Composite oldComp;
        // The component's area in scaled coordinates, used only to center header and footer
        // horizontally. Example: width 400, factor 0.5, transX 0 gives 800.
        Rectangle compBounds = new Rectangle(0,
                                             0, (int)(compSize.width / _dScaleFactor - _dTransX),
                                             (int)(compSize.height / _dScaleFactor - _dTransY));

        x = (int)(compBounds.getX() + 0.5);
        y = (int)(compBounds.getY() + 0.5);

        Font fnt = GraphicalConceptMap._defaultHeaderFont;

        // Header and footer box and text are drawn at 50% opacity over the background.
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

        // Header
        str = _gcmap.getConceptMapRef().getHeaderText();
        // The header needs both the flag and non-blank text; the same flag also controls the
        // footer.
        if (_bDrawHeader && str != null && str.trim().length() > 0) {
            oldComp = _dc.graphics.getComposite();

            _dc.graphics.setFont(fnt);
            FontRenderContext frc = _dc.graphics.getFontRenderContext();

            _dc.graphics.setComposite(ac);
            TextLayout tl = new TextLayout(str, fnt, frc);

            // Width comes from the logical highlight, and height from the glyph outline padded
            // half a unit above and below, so the white box hugs the visible text.
            Shape strOutline = tl.getLogicalHighlightShape(0, str.length());
            lbBounds.setFrame(strOutline.getBounds2D());

            Rectangle2D lb2D = tl.getOutline(null).getBounds2D();
            lbBounds.y = lb2D.getY() - 0.5;
            lbBounds.height = lb2D.getHeight() + 1.0;
            lbBounds.width = lbBounds.width + 0.5;

            // The baseline sits 5 units below the box height from the top, and x centers the text
            // box within compBounds.
            y = (int)(compBounds.getY() + lbBounds.height + 5.0 + 0.5);
            x = (int)(compBounds.getCenterX() - lbBounds.getCenterX() + 0.5);

            _dc.graphics.translate(x, y);
            _dc.graphics.setColor(Color.white);
            _dc.graphics.fill(lbBounds);

            _dc.graphics.setColor(Color.black);
            tl.draw(_dc.graphics, 0.0f, 0.0f);

            // Undoing the translation restores the scaled space. The map offset is then pushed
            // down by the header baseline plus 5, so the map draws below the header.
            _dc.graphics.translate(-x, -y);

            // Move to next free space...
            _dc.dTransY += (y + 5.0);

            _dc.graphics.setComposite(oldComp);
        }

        // The map is drawn in its own offset space; a pending redrawMap makes the layout recompute
        // here with the real Graphics before drawing.
        _dc.graphics.translate(_dc.dTransX, _dc.dTransY);
        if (_bNeedsRedraw) {
            _gcmap.computeGraphicalData(_dc);
            _bNeedsRedraw = false;
        }

        _gcmap.drawEntity(_dc);

        // Undoing the map offset leaves only the scale and centering translation for the footer.
        _dc.graphics.translate(-_dc.dTransX, -_dc.dTransY);

        // Footer
        str = _gcmap.getConceptMapRef().getFooterText();
        // The footer is shown under the same rules as the header.
        if (_bDrawHeader && str != null && str.trim().length() > 0) {
            oldComp = _dc.graphics.getComposite();

            _dc.graphics.setFont(fnt);
            FontRenderContext frc = _dc.graphics.getFontRenderContext();

            _dc.graphics.setComposite(ac);
            TextLayout tl = new TextLayout(str, fnt, frc);

            Shape strOutline = tl.getLogicalHighlightShape(0, str.length());
            lbBounds.setFrame(strOutline.getBounds2D());

            Rectangle2D lb2D = tl.getOutline(null).getBounds2D();
            lbBounds.y = lb2D.getY() - 0.5;
            lbBounds.height = lb2D.getHeight() + 1.0;
            lbBounds.width = lbBounds.width + 0.5;

            // Print bounds are fetched fresh instead of read from _prefBounds, so header and
            // footer growth is not counted. The footer baseline follows the header's y (0 with no
            // header) plus map height, 5 and the ascent. Example: y 25, height 300, ascent 12 give
            // 25 + 317 = 342.
            Rectangle2D mapSize = _gcmap.getPrintBounds2D(_dc);
            x = (int)(compBounds.getCenterX() - lbBounds.getCenterX() + 0.5);
            y = y +
                (int)(mapSize.getHeight() +
                      5.0 + tl.getAscent() + 0.5);
            _dc.graphics.translate(x, y);
            _dc.graphics.setColor(Color.white);
            _dc.graphics.fill(lbBounds);

            _dc.graphics.setColor(Color.black);
            tl.draw(_dc.graphics, 0.0f, 0.0f);

            _dc.graphics.translate(-x, -y);

            _dc.graphics.setComposite(oldComp);
        }

        // Scale and translation are undone in reverse order, so the Graphics transform ends close
        // to what it was on entry.
        _dc.graphics.scale(1.0 / _dScaleFactor, 1.0 / _dScaleFactor);
        _dc.graphics.translate(-_dTransX, -_dTransY);
    }

    /////////////////////// Image Observer Stuff ///////////////////////

    // Returns true only while further image updates are wanted; finished,
    // aborted or failed images are dropped from the unfinished list.
    @Override
    public boolean imageUpdate(Image image, int infoFlags, int x, int y, int width, int height) {
        // Returns true when HEIGHT, WIDTH, PROPERTIES or SOMEBITS is set, which asks for more
        // updates. Flags combine, so SOMEBITS with ALLBITS removes the image and still returns
        // true. Removing an image not in the Vector does nothing.
        boolean bChanged = false;
        if ((infoFlags & ImageObserver.ABORT) != 0) { //  Image production abnormally aborted
            _dc.vUnfinishedImages.remove(image);
            bChanged |= false;
        }
        if ((infoFlags & ImageObserver.ALLBITS) != 0) { // Image is completed
            // A completed image or frame triggers a repaint, so the finished pixels appear.
            repaint();
            _dc.vUnfinishedImages.remove(image);
            bChanged |= false;
        }
        if ((infoFlags & ImageObserver.ERROR) != 0) { // Error in loading image
            _dc.vUnfinishedImages.remove(image);
            bChanged |= false;
        }
        if ((infoFlags & ImageObserver.FRAMEBITS) != 0) { // A complete frame of a multi-frame image is available
            repaint();
            _dc.vUnfinishedImages.remove(image);
            bChanged |= false;
        }
        if ((infoFlags & ImageObserver.HEIGHT) != 0) { // Height of base image is now availible
            bChanged |= true;
        }
        if ((infoFlags & ImageObserver.WIDTH) != 0) { // Width of base image is now availible
            bChanged |= true;
        }
        if ((infoFlags & ImageObserver.PROPERTIES) != 0) { // Properties associated with images ready
            bChanged |= true;
        }
        if ((infoFlags & ImageObserver.SOMEBITS) != 0) { // Several more pixels needed to be drawn to recreate changed
            // pixels of base image for screen display
            repaint();
            bChanged |= true;
        }

        return bChanged;
    }

    ///////////////////// Mouse Listener & Motion Stuff /////////////////////
    public void convertFromCompToMap(Point p) {
        // Changes p in place and truncates after each step, unlike convertFromComponentToMapSpace,
        // which truncates once, so the two can differ by a unit. Example: 125 with transX 20,
        // factor 0.5 and origin 100 gives 105, then 210, then 310.
        p.x = (int)(p.x - _dTransX);
        p.y = (int)(p.y - _dTransY);
        p.x = (int)(p.x / _dScaleFactor);
        p.y = (int)(p.y / _dScaleFactor);

        p.x += (int)_prefBounds.getX();
        p.y += (int)_prefBounds.getY();
    }

    /**
     * Converts pt in place, so the caller's point ends up in map space. Draw order is scanned from
     * its end, so the entity drawn last wins. Inside a node, its shortcut button is checked before
     * its resource groups. When nothing is hit, the map itself is returned, so this never returns
     * null.
     */
    public GraphicalEntity getEntityAt(Point pt) {
        convertFromCompToMap(pt);

        Vector vDrawOrder = _gcmap.getDrawOrderListOfGEs(_dc);
        ObjectId gcontaineroid = _gcmap.getId();

        for (int x = vDrawOrder.size() - 1; x >= 0; x--) {
            GraphicalEntity ge;
            ge = (GraphicalEntity)vDrawOrder.elementAt(x);
            if (ge.isVisible()) {
                if (ge instanceof GraphicalNode) {
                    GraphicalNode gn = (GraphicalNode)ge;
                    Node n = gn.getNodeRef();

                    // Check if its shortcut
                    if (gn.isPtInShortcutBtn(_dc, pt.x, pt.y)) {
                        // A new wrapper is built on each hit, so two calls never return the same
                        // object for one shortcut.
                        GraphicalResourceLink grl = new GraphicalResourceLink(n.getShortcut(),
                                                                              n.getShortcut().getCachedResourceMIMEType());
                        return grl;
                    }

                    // Check its resource group links
                    Enumeration eRG = n.getResourceGroupRefs();

                    while (eRG.hasMoreElements()) {
                        // A group whose representation fails the cast or the test is logged and
                        // skipped, and the scan goes on.
                        try {
                            ResourceGroup rg = (ResourceGroup)eRG.nextElement();
                            GraphicalResourceGroup grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(gcontaineroid);

                            if (grg.isPtInSelectableArea(_dc, pt.x, pt.y)) {
                                return grg;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        } // try
                    } // while (eRG
                } // (ge instanceof GraphicalNode)

                // All other graphical entities
                if (ge.isPtInSelectableArea(_dc, pt.x, pt.y)) {
                    return ge;
                }
            } // if
        } // for loop

        return _gcmap;
    }

    // Returns the entity containing the point or the closest one within dist;
    public GraphicalEntity getEntityCloseTo(Point pt, int dist) {
        // The draw order is read before the popup check, but the point is not converted until
        // after it.
        Vector vDrawOrder = _gcmap.getDrawOrderListOfGEs(_dc);
        ObjectId gcontaineroid = _gcmap.getId();

        GraphicalEntity ge = null, geClosest = null;
        Rectangle rect = null;
        // Any starting value works here, because the first candidate is accepted while geClosest
        // is still null.
        double distance = 99999;
        double currDistance = 0.0;

        // First, if our resourcelink group is visible, and we are in it,
        // don't do anything. Ignore.
        if (_ResLinkPopup != null && _ResLinkPopup.isVisible()) {
            // A copy of the point is converted to screen coordinates for the popup test, so pt
            // stays in component space. Null means the pointer is over the open popup, and
            // mouseMoved then leaves the rollover as it is.
            Point pNew = new Point(pt);
            SwingUtilities.convertPointToScreen(pNew, this);

            if (_ResLinkPopup.getBounds().contains(pNew)) {
                return null;
            }
        }

        // Converts pt in place, so from here on every distance is in map units. Example: at factor
        // 0.5 a dist of 30 covers 15 screen pixels.
        convertFromCompToMap(pt);
        // Containment in any checked box returns at once. Otherwise the entity whose center is
        // nearest, and strictly closer than dist, wins across all entities.
        for (int x = vDrawOrder.size() - 1; x >= 0; x--) {
            ge = (GraphicalEntity)vDrawOrder.elementAt(x);
            if (ge.isVisible()) {
                if (ge instanceof GraphicalNode) {
                    GraphicalNode gn = (GraphicalNode)ge;
                    Node n = gn.getNodeRef();

                    // Check expand/shrink btn
                    boolean bCloseToExpandShrinkBtn = false;
                    // A node is found only through its expand/shrink button. Its body is not
                    // hit-tested here.
                    rect = gn.getBigNodeExpandShrinkBtnBounds(_dc);
                    if (rect != null) {
                        if (rect.contains(pt.x, pt.y)) {
                            return gn; // We're in a box, we're the best.
                        }

                        currDistance = pt.distance(rect.getCenterX(), rect.getCenterY());
                        // The test is strict, so a center exactly dist away does not qualify.
                        bCloseToExpandShrinkBtn = (dist > currDistance);
                        if (bCloseToExpandShrinkBtn &&
                            (geClosest == null || currDistance < distance)) {
                            distance = currDistance;
                            geClosest = gn;
                        }
                    }

                    // Check shortcut
                    boolean bCloseToShortcut = false;
                    Shape shpShortcutBtn = gn.getShortcutBounds(_dc);
                    if (shpShortcutBtn != null) {
                        // The wrapper is built whenever the node has shortcut bounds, so it can be
                        // returned from the box test or kept as the nearest candidate.
                        GraphicalResourceLink grl = new GraphicalResourceLink(n.getShortcut(),
                                                       n.getShortcut().getCachedResourceMIMEType());

                        if (shpShortcutBtn.getBounds().contains(pt.x, pt.y)) {
                            return grl; // We're in a box, we're the best.
                        }

                        rect = shpShortcutBtn.getBounds();
                        currDistance = pt.distance(rect.getCenterX(), rect.getCenterY());
                        bCloseToShortcut = (dist > currDistance);
                        if (bCloseToShortcut &&
                            (geClosest == null || currDistance < distance)) {
                            distance = currDistance;
                            geClosest = grl;
                        }
                    }

                    // Check resource groups
                    boolean bCloseToResLinkGroup = false;
                    Enumeration eRG = n.getResourceGroupRefs();
                    while (eRG.hasMoreElements()) {
                        try {
                            ResourceGroup rg = (ResourceGroup)eRG.nextElement();
                            GraphicalResourceGroup grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(gcontaineroid);
                            rect = grg.getBounds(_dc);

                            // Hidden groups and groups without bounds are skipped.
                            if (grg.isVisible() && rect != null) {
                                if (rect.contains(pt.x, pt.y)) {
                                    return grg; // We're in a box, we're the best.
                                }

                                currDistance = pt.distance(rect.getCenterX(), rect.getCenterY());
                                bCloseToResLinkGroup = (dist > currDistance);

                                if (bCloseToResLinkGroup &&
                                    (geClosest == null || currDistance < distance)) {
                                    distance = currDistance;
                                    geClosest = grg;
                                }
                            }
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        } // try
                    } // while (eRG.hasMore..
                } // if instanceof

                // Entities other than nodes and connections
                if (!(ge instanceof GraphicalNode) && !(ge instanceof GraphicalConnection)) {
                    // Connections are never picked here. Other non-node entities are tried by
                    // selectable area, then by the distance of their bounds' center.
                    if (ge.isPtInSelectableArea(_dc, pt.x, pt.y)) {
                        return ge;
                    }

                    rect = ge.getBounds(_dc);
                    currDistance = pt.distance(rect.getCenterX(), rect.getCenterY());

                    boolean bCloseToGE = (dist > currDistance);
                    if (bCloseToGE &&
                        (geClosest == null || currDistance < distance)) {
                        distance = currDistance;
                        geClosest = ge;
                    }
                }
            } // if
        } // for loop

        // As in getEntityAt, the map itself is the fallback when nothing is near.
        if (geClosest == null) {
            return _gcmap;
        }
        return geClosest;
    }

    public GraphicalConceptMap getGraphicalConceptMap() {
        return _gcmap;
    }

    // Mouse Listener Class
    public class myMouseListener extends MouseAdapter implements MouseMotionListener,
                                                                    ActionListener {
        // MouseListener Interface
        @Override
        public void mouseClicked(final MouseEvent mevt) {
            Point pt = mevt.getPoint();

            // A click on a resource group opens its links popup; any other result, including null
            // over the popup, closes it. Listeners and the module event then get the entity, so a
            // click on empty space reports the map itself.
            GraphicalEntity ge = getEntityCloseTo(mevt.getPoint(), IMAX_SELECTION_DIST);
            if (ge != null && ge instanceof GraphicalResourceGroup) {
                showResourceGroupLinksPopup((GraphicalResourceGroup)ge);
            }
            else {
                hideResourceGroupLinksPopup();
            }

            // Notify simple concept map event listeners
            if (ge != null && _vSimpleCMapEventListeners != null) {
                // The event carries _thisComp, not this listener, so handlers get the component.
                SimpleCMapEvent scme = new SimpleCMapEvent();
                scme.setGraphicalEntity(ge);
                scme.setSimpleCMapComp(_thisComp);

                for (Enumeration ev = _vSimpleCMapEventListeners.elements(); ev.hasMoreElements(); ) {
                    SimpleCMapEventListener scmel = (SimpleCMapEventListener)ev.nextElement();
                    scmel.graphicalEntityClicked(scme);
                }
            }

            // Post module evt
            if (ge != null && _core != null && _module != null) {
                // A module event is posted only while browsable, since setBrowsable clears core
                // and module otherwise. A failure is logged so the click handling still ends
                // normally.
                final SimpleCMapModuleEvt scmpe = new SimpleCMapModuleEvt(_module);
                scmpe._ge = ge;
                scmpe._scmap = _thisComp;
                scmpe._mevt = mevt;

                try {
                    _core.postModuleEvt(scmpe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Needed by MouseMotionListener; drags are ignored.
         */
        @Override
        public void mouseDragged(final MouseEvent mevt) {
        }

        // MouseMotionListener Interface

        @Override
        public void mouseMoved(final MouseEvent mevt) {
            // The point is copied because getEntityCloseTo converts it in place; afterwards pt is
            // in map space, the same space as the button bounds compared below.
            Point pt = new Point(mevt.getPoint());
            GraphicalEntity ge = getEntityCloseTo(pt, IMAX_SELECTION_DIST);
            if (ge == null) {
                return;
            }

            // Cursor and repaint change only when the entity under the pointer changes by
            // identity. Shortcut wrappers are new objects each call, so moving over a shortcut
            // repaints on every motion event.
            if (ge != _dc.geRolloverFocus) {
                _dc.geRolloverFocus = ge;

                // A hand cursor marks button entities, and nodes whose expand/shrink button center
                // is within IMAX_SELECTION_DIST in map units.
                if (ge instanceof ButtonTypeEntity) {
                    setCursor(new Cursor(Cursor.HAND_CURSOR));
                }
                else if (ge instanceof GraphicalNode) {
                    GraphicalNode gn = (GraphicalNode)ge;
                    Rectangle2D rect2f = gn.getBigNodeExpandShrinkBtnBounds(_dc);
                    if (rect2f != null &&
                        pt.distance(rect2f.getCenterX(), rect2f.getCenterY()) < IMAX_SELECTION_DIST) {
                        setCursor(new Cursor(Cursor.HAND_CURSOR));
                    }
                    else {
                        setCursor(null /* for default */);
                    }
                }
                else {
                    setCursor(null /* for default */);
                }

                repaint();

                // Show other popups
                if (ge instanceof GraphicalResourceGroup) {
                    // Hovering moves an already open popup to the new group; a group with no popup
                    // open needs a click.
                    if (_ResLinkPopup != null)
                    {
                        showResourceGroupLinksPopup((GraphicalResourceGroup)ge);
                    }
                }
            }
        }

        //////////// Action listener....///////////
        @Override
        public void actionPerformed(final ActionEvent evt) {
            // If resourcelink menu....
            if (evt.getSource() instanceof CMapRLPopupMenuItem) {
                // Items in the links popup report their GraphicalResourceLink to the listeners.
                // The "Empty" item is not a CMapRLPopupMenuItem, so it only closes the popup.
                final CMapRLPopupMenuItem ghmi = (CMapRLPopupMenuItem)evt.getSource();
                final GraphicalResourceLink grl = ghmi.getGraphicalResourceLinkRef();

                if (_vSimpleCMapEventListeners != null) {
                    SimpleCMapEvent scme = new SimpleCMapEvent();
                    scme.setGraphicalEntity(grl);
                    scme.setSimpleCMapComp(SimpleCMapComp.this._thisComp);

                    for (Enumeration ev = _vSimpleCMapEventListeners.elements();
                         ev.hasMoreElements(); ) {
                        SimpleCMapEventListener scmel = (SimpleCMapEventListener)ev.nextElement();
                        scmel.graphicalEntityClicked(scme);
                    }
                }
            }

            // If popup is visible, let hide it.
            if (_ResLinkPopup != null && _ResLinkPopup.isVisible()) {
                // Any action on the popup closes it.
                hideResourceGroupLinksPopup();
            }
        }

    } // myMouseListener Class

    /**
     * The popup is dropped after hiding, and each show builds a new one.
     */
    public void hideResourceGroupLinksPopup() {
        if (_ResLinkPopup != null) {
            _ResLinkPopup.setVisible(false);
            _ResLinkPopup = null;
        }
    }

    /**
     * A null group is ignored. Any open popup is closed first, so at most one exists at a time.
     */
    public void showResourceGroupLinksPopup(final GraphicalResourceGroup ge) {
        if (ge == null) {
            return;
        }

        // Hide links popup if it is showing...
        hideResourceGroupLinksPopup();

        // Show popup
        CMapRLPopupMenuItem menuItem = null;
        ObjectId gcontaineroid = ge.getGraphicalNodeRef().getGraphicalContainerId();
        ResourceGroup rg = ge.getResourceGroupRef();

        // The popup uses the enclosing window when there is one, and is built without a parent
        // otherwise.
        Window parent = SwingUtilities.getWindowAncestor(this);
        if (parent == null) {
            _ResLinkPopup = new ScrollingPopupMenu();
        }
        else {
            _ResLinkPopup = new ScrollingPopupMenu(parent);
        }
        // Height is capped at 500 with scrolling beyond that. Because the popup cannot take focus,
        // keyboard focus stays where it was.
        _ResLinkPopup.setMaxHeight(500);
        _ResLinkPopup.setFocusable(false);
        int numItems = 0;
        // Only visible links are listed; a link whose representation fails is logged and skipped.
        for (Enumeration erl = rg.getResourceLinkRefs(); erl.hasMoreElements(); ) {
            ResourceLink rl = (ResourceLink)erl.nextElement();
            GraphicalResourceLink grl = null;
            try {
                grl = (GraphicalResourceLink)rl.getGraphicalRepRef(gcontaineroid);

                if (!grl.isVisible()) {
                    continue;
                }

                menuItem = new CMapRLPopupMenuItem(grl, _dc);
                menuItem.addActionListener(_ml);
                _ResLinkPopup.add(menuItem);
                numItems++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A placeholder item keeps the popup from opening empty.
        if (numItems == 0) {
            JMenuItem emptyItem = new JMenuItem("Empty");
            emptyItem.addActionListener(_ml);
            _ResLinkPopup.add(emptyItem);
        }

        Rectangle rGroup = ge.getBounds(_dc);

        // Puts the popup under the group's bottom-left corner, using the map-to-component
        // transform plus the scaled group height. Example: y 200, height 20, origin 100, factor
        // 0.5, transY 10 give 100*0.5+10+10 = 70.
        Point pPopup = new Point(
            (int)((rGroup.x - _prefBounds.getX()) * _dScaleFactor + _dTransX),
            (int)((rGroup.y - _prefBounds.getY()) * _dScaleFactor
            + _dTransY + rGroup.height * _dScaleFactor));

        // The popup location is set in screen coordinates.
        SwingUtilities.convertPointToScreen(pPopup, this);
        _ResLinkPopup.setLocation(pPopup);
        _ResLinkPopup.setVisible(true);
    }

    ////////////////////// Member Data
    protected Core _core = null;
    /**
     * Set only while browsable; with core, it lets clicks post module events.
     */
    protected Module _module = null;
    /**
     * Written only by recomputeScaleFactorAndTranslation; read by paint, the coordinate converters
     * and popup placement.
     */
    protected double _dScaleFactor = 1.0; // Initially no scaling
    protected double _dTransX = 0; // Initially no translation
    protected double _dTransY = 0; // Initially no translation
    /**
     * Set by redrawMap and cleared by paint after it recomputes graphical data.
     */
    protected boolean _bNeedsRedraw = false;

    /**
     * One instance serves mouse clicks, motion and popup item actions; cleanUpComputedData sets it
     * to null.
     */
    protected myMouseListener _ml = new myMouseListener();

    protected boolean _bBrowsable = false;
    /**
     * By default the map is both fitted and centered.
     */
    protected boolean _bCenterMapOnComp = true;
    protected boolean _bScaleMapToComp = true;

    protected GraphicalConceptMap _gcmap = null;
    /**
     * Shared drawing state: Graphics, style sheet, image observer, unfinished images, offsets and
     * rollover focus.
     */
    protected DrawingContext _dc = new DrawingContext();

    /**
     * A 10 x 10 placeholder, replaced in the constructor when a map is given.
     */
    protected Rectangle2D _prefBounds = new Rectangle(0, 0, 10, 10);

    protected Vector _vSimpleCMapEventListeners = null;
    /**
     * Holds the single open links popup, or null.
     */
    protected ScrollingPopupMenu _ResLinkPopup = null;
    /**
     * Passed into events as their source component; set to null by cleanUpComputedData.
     */
    protected SimpleCMapComp _thisComp = this;

    /**
     * Controls both header and footer.
     */
    protected boolean _bDrawHeader = false;

    /**
     * getEntityCloseTo compares this with distances in map coordinates, so on screen it shrinks as
     * the map is scaled down.
     */
    public static final int IMAX_SELECTION_DIST = 30; // Pixel distance from element before its selectable
}
