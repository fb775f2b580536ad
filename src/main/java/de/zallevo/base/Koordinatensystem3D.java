/*
 * Draws a rotatable, zoomable 3D coordinate system onto an offscreen image, together with the
 * model trajectory and optional comparison values, and turns mouse gestures into view changes.
 * generateAllPlotArrays evaluates the three axis expressions for each stored model row and fits
 * the axis ranges through calcMinMaxValues and the finde methods. It then divides every coordinate
 * by its axis span, and the drawing methods project those normalized points through calc3DXY.
 * Drawing, hit-testing and persistence all share the view state: angles, scalefactor and origin
 * offsets. calc3DXY reads the sine and cosine fields that zeichneKS refreshes, so a redraw must
 * call zeichneKS before projecting anything. writeData and readData move the same fields in the
 * same order.
 */
package de.zallevo.base;

import com.singularsys.extensions.xjep.XJep;
import com.singularsys.jep.parser.TokenMgrError;

import de.zallevo.guitools.AuftragungsPopupMenu;
import de.zallevo.guitools.GUIDevice;
import de.zallevo.guitools.GreekLetterConstPanel;
import de.zallevo.guitools.KSEinstellung3D;
import de.zallevo.guitools.Legend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Whenever the ranges XMin..YMax, the drag anchors x1/y1, whatToDo, ks_image, sf and the legend
 * position appear in this class, they are inherited fields, because they are not declared here.
 * The constructor registers the component as its own mouse, motion and wheel listener.
 */
public class Koordinatensystem3D extends de.zallevo.base.Koordinatensystem implements MouseListener, MouseMotionListener, MouseWheelListener {

    /**
     * Menu labels and error titles are looked up by key. handlePopupMenu identifies a menu item by
     * comparing its action command with these same lookups, so each label must stay distinct
     * within the menu.
     */
    private final ResourceBundle rbundle = ResourceBundle.getBundle("de/zallevo/base/resources/Koordinatensystem", Statics.locale);
    /**
     * Alias of this, passed to the three listener registrations in the constructor.
     */
    private final Koordinatensystem3D me = this;

    private final KSEinstellung3D ksEinstellung3D;

    /**
     * calcMinMaxValues sets these colours: anpassColor for an axis whose range is auto-fitted,
     * black for an axis whose range is set manually.
     */
    private Color xColor;
    private Color yColor;
    private Color zColor;

    /**
     * Sine and cosine of phi, theta and gamma. zeichneKS recomputes them at its start and calc3DXY
     * reads them; they are all zero until the first zeichneKS call.
     */
    private double Cosa, Sina, Cosb, Sinb, Cosc, Sinc;
    /**
     * Perspective distance in normalized units. calc3DXY scales a coordinate by pers/(pers -
     * depth); for depth 1 that is 500/499, about 1.002, and for depth -1 it is 500/501, about
     * 0.998. With data inside about ±1 the view is therefore almost a parallel projection.
     */
    private final double pers = 500;
    /**
     * Start angles of -135 and 160 degrees. Reset_view in the popup restores both values.
     */
    private double phi = -3 * Math.PI / 4;
    private double theta = 8 * Math.PI / 9;
    /**
     * The third rotation angle. Inside this class it is assigned only by readData, so mouse input
     * never changes it.
     */
    private double gamma = 0;
    /**
     * The start zoom, which also serves as the reference for label size: fonts and label offsets
     * grow by scalefactor/scalefactor_init.
     */
    private final double scalefactor_init = 0.47;
    private double scalefactor = scalefactor_init;
    /**
     * Pixel position of the projected origin inside ks_image. The first resize sets it to the
     * horizontal centre and two thirds of the height.
     */
    private int xoffset, yoffset;

    /**
     * Grey at alpha 120 of 255, so grid lines stay faint behind the curve.
     */
    private final Color gridColor = new Color(120, 120, 120, 120);

    /**
     * Axis expressions. parseAchsen parses them and zeichneKS draws them as axis labels;
     * checkAuftragungsStrings replaces an empty one with the document default.
     */
    public String varXStr = "";
    public String varYStr = "";
    public String varZStr = "";
    /**
     * z-axis range and tick settings. The x and y counterparts are inherited.
     */
    public double ZMin, ZMax, ZBigTicksVon, ZBigTickDist, ZSmallTickDist;
    public int ZSmallTicks;
    public boolean autoGitterZ = true;

    double[][] fplotArray = new double[0][0];
    /**
     * Comparison values scaled by the same axis spans as plotArray, so their crosses line up with
     * the curve.
     */
    double[][] wplotArray = new double[0][0];

    /**
     * True means calcMinMaxValues fits the axis range to the data. False keeps XMin..ZMax as they
     * were set, for example by the settings dialog or by wheel zooming.
     */
    public boolean achse1Anp = true;
    public boolean achse2Anp = true;
    public boolean achse3Anp = true;

    /**
     * Percent window (0 to 100) of plotArray that drawModel draws. When fromSlider is set,
     * drawModel also marks the window's end point and selects a table row.
     */
    private int paintModelVon;
    private int paintModelBis;
    private boolean fromSlider;

    /**
     * Extra multiplier for label font and label offset. zeichneAllesInGraphics sets it to 1.05 for
     * ks_image and to 2.5 for a different target image.
     */
    private float extraFontFac = 1.0f;

    private JPopupMenu popup = new JPopupMenu();
    /**
     * Plane 1 is the x-y grid at z=0, plane 2 the x-z grid at y=0, and plane 3 the y-z grid at
     * x=0.
     */
    private boolean showPlane1 = true;
    private boolean showPlane2 = false;
    private boolean showPlane3 = false;

    /**
     * Image size seen at the last resize, used to rescale the offsets proportionally. A value of 0
     * means the component has not been sized yet.
     */
    int oldwidth, oldheight;
    int mousex, mousey;


    /**
     * Connects the component to its diagram, project and viewer, builds the popup and settings
     * dialog, and installs a resize handler that keeps the origin in place.
     */
    public Koordinatensystem3D(Diagram d) {
        this.diagramm = d;
        document = diagramm.getProjekt();
        anzeige = document.getViewer();
        ksEinstellung3D = new KSEinstellung3D(this, document);

        createPopup();

        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent evt) {

                // The ks_image sizes read below are the ones in effect after panelResized has run.
                panelResized();

                // bekannte alte Größe: Offsets proportional mitskalieren
                if (oldwidth != 0 && oldheight != 0) {
                    // Multiplying before dividing keeps the integer precision. Example: xoffset
                    // 400 in an 800 px image that becomes 1000 px gives 400*1000/800 = 500, so the
                    // origin keeps its relative position.
                    xoffset = xoffset * ks_image.getWidth() / oldwidth;
                    yoffset = yoffset * ks_image.getHeight() / oldheight;
                    oldwidth = ks_image.getWidth();
                    oldheight = ks_image.getHeight();
                    zeichneAlles();

                } else {

                    // First sizing: the origin goes to the horizontal centre and two thirds down
                    // (600 px high gives yoffset 400). Plot arrays are computed here for the first
                    // time.
                    xoffset = ks_image.getWidth() / 2;
                    yoffset = (int) (ks_image.getHeight() / 1.5);
                    oldwidth = ks_image.getWidth();
                    oldheight = ks_image.getHeight();
                    generateAllPlotArrays();
                    zeichneAlles();
                }
            }
        });

        setBackground(Color.white);
        addMouseListener(me);
        addMouseMotionListener(me);
        addMouseWheelListener(me);

        // Starts as an empty array with 3 columns, so drawModel and the range search see no rows
        // until generateAllPlotArrays fills it.
        plotArray = new double[0][3];

        legend = new Legend(document);
    }

    /**
     * All items share one listener. The popup listener reads components by index, so the order of
     * items must stay: 0 Reset view, 1 planes submenu, 2 separator, 3 Auto axis, 4 Axis setup.
     */
    private void createPopup() {

        ActionListener al = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                handlePopupMenu(e);
            }
        };

        JMenuItem mit = new JMenuItem(rbundle.getString("Reset_view"));
        mit.addActionListener(al);
        popup.add(mit);

        JMenu untermenu = new JMenu(rbundle.getString("Show_planes"));
        mit = new JCheckBoxMenuItem(rbundle.getString("Plane_1"));
        mit.addActionListener(al);
        // The initial selection has no lasting effect, because popupMenuWillBecomeVisible copies
        // the showPlane flags into all three items before each showing.
        mit.setSelected(true);
        untermenu.add(mit);

        mit = new JCheckBoxMenuItem(rbundle.getString("Plane_2"));
        mit.addActionListener(al);
        mit.setSelected(true);
        untermenu.add(mit);

        mit = new JCheckBoxMenuItem(rbundle.getString("Plane_3"));
        mit.addActionListener(al);
        mit.setSelected(true);
        untermenu.add(mit);
        popup.add(untermenu);

        popup.add(new JSeparator());

        mit = new JMenuItem(rbundle.getString("Auto_axis"));
        mit.addActionListener(al);
        popup.add(mit);

        mit = new JMenuItem(rbundle.getString("Axis_setup"));
        mit.addActionListener(al);
        popup.add(mit);

        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {     // just before showing

                JMenu planesMenu = (JMenu) popup.getComponent(1);     // Submenu "Show planes"

                planesMenu.getItem(0).setSelected(showPlane1);
                planesMenu.getItem(1).setSelected(showPlane2);
                planesMenu.getItem(2).setSelected(showPlane3);

                // The condition is true unless all three axes are auto-fitted, so the item is
                // greyed out when there is nothing to reset.
                popup.getComponent(3).setEnabled(!achse1Anp || !(achse2Anp & achse3Anp));   // enable "Auto axis..." only if at least one axis is set manually
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {     // just before hiding again
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent evt) {     // if the popup menu is canceled
            }
        });
    }

    /**
     * Compares the action command with each localized label. Every branch except Axis_setup
     * regenerates the plot arrays and then redraws.
     */
    @Override
    public void handlePopupMenu(ActionEvent e) {

        String cmd = e.getActionCommand();

        if (cmd.equals(rbundle.getString("Reset_view"))) {
            phi = -3 * Math.PI / 4;
            theta = 8 * Math.PI / 9;
            scalefactor = scalefactor_init;
            // Resets angles, zoom and origin; gamma and the auto-fit flags stay as they are.
            xoffset = ks_image.getWidth() / 2;
            yoffset = (int) (ks_image.getHeight() / 1.5);
            generateAllPlotArrays();
            zeichneAlles();
        }

        if (cmd.equals(rbundle.getString("Plane_1"))) {
            showPlane1 = !showPlane1;
            generateAllPlotArrays();
            zeichneAlles();
        }

        if (cmd.equals(rbundle.getString("Plane_2"))) {
            showPlane2 = !showPlane2;
            generateAllPlotArrays();
            zeichneAlles();
        }

        if (cmd.equals(rbundle.getString("Plane_3"))) {
            showPlane3 = !showPlane3;
            generateAllPlotArrays();
            zeichneAlles();
        }

        if (cmd.equals(rbundle.getString("Auto_axis"))) {
            // Turning all three flags on makes the following generateAllPlotArrays refit every
            // range from the data.
            achse3Anp = true;
            achse2Anp = true;
            achse1Anp = true;
            generateAllPlotArrays();
            zeichneAlles();
        }

        if (cmd.equals(rbundle.getString("Axis_setup"))) {
            // Opens the dialog at the panel centre, one third down, in screen coordinates. The
            // last argument is 0 here, while clicks on an axis pass 1 to 3.
            ksEinstellung3D.activate(getWidth() / 2 + getLocationOnScreen().x, getHeight() / 3 + getLocationOnScreen().y, 0);
        }
    }

    /**
     * Rotates about z by phi, then applies theta and gamma, and projects with perspective. Screen
     * x comes from yy3 and screen y from zz3, each scaled by panel height, scalefactor and sf
     * before the offsets are added. Example with all angles 0: (1,0,0) gives yy3 = zz3 = 0 and
     * lands exactly on (xoffset, yoffset); (0,1,0) gives yy1 = -1 and yy3 = -1, so it projects
     * left of the origin by height*scalefactor*sf*500/501.
     */
    private Point calc3DXY(double x, double y, double z) {

        double xx1 = x * Cosa - y * Sina;
        double yy1 = -y * Cosa - x * Sina;
        double zz2 = z * Cosb - xx1 * Sinb;
        double yy3 = yy1 * Cosc + zz2 * Sinc;
        double zz3 = zz2 * Cosc - yy1 * Sinc;

        return new Point((int) (getHeight() * scalefactor * sf * (pers * yy3 / (pers - yy1))) + xoffset, (int) (getHeight() * scalefactor * sf * (pers * zz3 / (pers - zz2))) + yoffset);
    }

    @Override
    public void zeichneKS(Graphics g, int breite, int hoehe) {

        // Stroke widths follow both the preference graphics scale and the component scale.
        float gscale = Statics.prefsDialog.graphicsScale * getScale();
        Graphics2D g2 = (Graphics2D) g;

        // Must run before any calc3DXY call in this redraw, because the projection reads these
        // fields.
        Sina = Math.sin(phi);
        Sinb = Math.sin(theta);
        Sinc = Math.sin(gamma);
        Cosa = Math.cos(phi);
        Cosb = Math.cos(theta);
        Cosc = Math.cos(gamma);

        // die übergebene Größe (breite, hoehe) wird nicht benutzt

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(1.5f * gscale));

        g.setColor(xColor);
        // Each axis runs from -1 to 1.05 in normalized units. The two short segments draw an
        // arrowhead at the positive tip.
        draw3DLine(g2, -1, 0, 0, 1.05f, 0, 0);
        draw3DLine(g2, 1.05f, 0, 0, 1.02f, 0, 0.02f);  // Pfeilchen
        draw3DLine(g2, 1.05f, 0, 0, 1.02f, 0, -0.02f);

        g.setColor(yColor);
        draw3DLine(g2, 0, -1, 0, 0, 1.05f, 0);
        draw3DLine(g2, 0, 1.05f, 0, 0, 1.02f, 0.02f);  // Pfeilchen
        draw3DLine(g2, 0, 1.05f, 0, 0, 1.02f, -0.02f);

        g.setColor(zColor);
        draw3DLine(g2, 0, 0, -1, 0, 0, 1.05f);
        draw3DLine(g2, 0, 0, 1.05f, 0.02f, 0, 1.02f);  // Pfeilchen
        draw3DLine(g2, 0, 0, 1.05f, -0.02f, -0, 1.02f);

        // Label size follows zoom: at twice the initial scalefactor, the font is twice the
        // document font size.
        g.setFont(Statics.mathFont.deriveFont(document.fontSize * Statics.prefsDialog.graphicsScale * (float) (scalefactor / scalefactor_init) * getScale() * extraFontFac));
        g.setColor(Color.BLACK);

        Point p;
        int delta_beschr;
        // Example: initial zoom, scale 1 and extraFontFac 1.05 give 5.25, truncated to a 5 px
        // label offset.
        delta_beschr = (int) (5 * scalefactor / scalefactor_init * getScale() * extraFontFac);

        p = calc3DXY(1.05f, 0, 0);
        g.drawString(varXStr, p.x + delta_beschr, p.y - delta_beschr);

        p = calc3DXY(0, 1.05f, 0);
        g.drawString(varYStr, p.x + delta_beschr, p.y - delta_beschr);

        p = calc3DXY(0, 0, 1.05f);
        // The z label moves left by half the offset and up by 1.3 times it, so it sits above the
        // vertical arrow. isOnAchse3Auftr repeats these offsets for hit-testing.
        g.drawString(varZStr, p.x - delta_beschr / 2, p.y - (int) (1.3f * delta_beschr));

        // Gitter
        g.setColor(gridColor);
        g2.setStroke(new BasicStroke(1.f));

        // Lotlinien

        if (showPlane1) {
            // i from -10 to 10 gives 21 lines in each direction, 0.1 apart, covering the square
            // from -1 to 1.
            for (int i = -10; i < 11; i++) {
                draw3DLine(g2, i * 0.1f, -1, 0, i * 0.1f, 1, 0);
                draw3DLine(g2, -1, i * 0.1f, 0, 1, i * 0.1f, 0);
            }
        }
        if (showPlane2) {
            for (int i = -10; i < 11; i++) {
                draw3DLine(g2, i * 0.1f, 0, -1, i * 0.1f, 0, 1);
                draw3DLine(g2, -1, 0, i * 0.1f, 1, 0, i * 0.1f);
            }
        }
        if (showPlane3) {
            for (int i = -10; i < 11; i++) {
                draw3DLine(g2, 0, i * 0.1f, -1, 0, i * 0.1f, 1);
                draw3DLine(g2, 0, -1, i * 0.1f, 0, 1, i * 0.1f);
            }
        }
    }

    @Override
    public void paint(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;

        if (ks_image == null) {
            return;
        }

        // ks_image holds device pixels, so it is drawn at 1/sf to map onto logical pixels. The
        // scale is restored before the legend, so the legend is drawn in logical coordinates.
        g2d.scale(1 / sf, 1 / sf);
        g.drawImage(ks_image, 0, 0, this);

        g2d.scale(sf, sf);

        if (document.showLegend) {
            // The translation is undone after painting, so later drawing on the same Graphics is
            // not shifted.
            g.translate(legendX, legendY);
            legend.paint(g);
            g.translate(-legendX, -legendY);
        }
    }

    /**
     * Does a full redraw into img, or into ks_image when img is null. For a different image it
     * temporarily adapts zoom and offsets to the image size and regenerates the plot arrays, then
     * restores the three view fields after drawing.
     */
    @Override
    public void zeichneAllesInGraphics(Graphics g, BufferedImage img) {

        if (img == null) {
            img = ks_image;
        }

        double sf_save = scalefactor;
        int xo_save = xoffset;
        int yo_save = yoffset;
        extraFontFac = 1.05f;

        if (img != ks_image) {
            // Example: a 2000 px image, a 1000 px diagram and a 1000 px ks_image give fac 2, so
            // scalefactor is unchanged while xoffset 500 becomes 1000.
            float fac = (float) img.getWidth() / document.getDiagramm().getWidth();
            scalefactor = scalefactor * img.getWidth() / ks_image.getWidth() / fac;
            xoffset = (int) ((double) xoffset / ks_image.getWidth() * img.getWidth());
            yoffset = (int) ((double) yoffset / ks_image.getHeight() * img.getHeight());
            generateAllPlotArrays();
            extraFontFac = 2.5f;
        }

        // A full redraw always shows the whole curve without the slider marker.
        paintModelVon = 0;
        paintModelBis = 100;
        fromSlider = false;

        g.setColor(Color.white);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());

        zeichneKS(g, img.getWidth(), img.getHeight());
        drawModel((Graphics2D) g);
        drawVWerte((Graphics2D) g);

        repaint();

        scalefactor = sf_save;
        xoffset = xo_save;
        yoffset = yo_save;
    }

    /**
     * Redraws ks_image completely, with the curve up to bis percent. The start of the window stays
     * at the current paintModelVon because von is not read. Comparison values are drawn only when
     * the curve is complete.
     */
    @Override
    public void zeichneTeils(int von, int bis, boolean fromSlider) {

        Graphics g = ks_image.getGraphics();

        paintModelBis = bis;
        this.fromSlider = fromSlider;

        g.setColor(Color.white);
        g.fillRect(0, 0, ks_image.getWidth(), ks_image.getHeight());
        zeichneKS(g, ks_image.getWidth(), ks_image.getHeight());

        drawModel((Graphics2D) g);
        if (bis == 100) {
            drawVWerte((Graphics2D) g);
        }
        repaint();
    }

    /**
     * Incremental drawing for slow motion. The image is cleared and the axes redrawn only while
     * paintModelVon is 0. Example: (0,10) clears and draws 0 to 10 %. Then (10,20) still finds
     * paintModelVon at 0, so it clears again, draws 0 to 20 % and stores 10. Then (20,30) draws 10
     * to 30 % on top without clearing.
     */
    @Override
    public void zeichneTeilsForSlomo(int vonNeu, int bis) {

        Graphics g = ks_image.getGraphics();

        if (vonNeu == 0) {
            paintModelVon = vonNeu;
        }
        paintModelBis = bis;
        fromSlider = false;

        if (paintModelVon == 0) {
            calcValuesForPainting(ks_image);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, ks_image.getWidth(), ks_image.getHeight());
            zeichneKS(g, ks_image.getWidth(), ks_image.getHeight());
        }

        drawModel((Graphics2D) g);

        paintModelVon = vonNeu;

        repaint();
    }

    /**
     * Draws a filled circle of diameter w centred on the projection. w/2 is integer division, so
     * an odd w is offset by half a pixel.
     */
    public void draw3DPoint(Graphics g, double x, double y, double z, int w) {
        Point p = calc3DXY(x, y, z);
        g.fillOval(p.x - (w / 2), p.y - (w / 2), w, w);
    }

    /**
     * Only the endpoints are projected, and the segment between them is a straight 2D line.
     */
    public void draw3DLine(Graphics2D g, double x1, double y1, double z1, double x2, double y2, double z2) {
        Point p1 = calc3DXY(x1, y1, z1);
        Point p2 = calc3DXY(x2, y2, z2);
        g.drawLine(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * For each auto-fitted axis: finds the data extent, widens a degenerate extent, pads 5 % on
     * each side and colours the axis. Examples: all zero gives -1..1 and then -1.1..1.1; all equal
     * to 3 gives 0..6 and then -0.3..6.3; all equal to -2 gives -4..0 and then -4.2..0.2.
     */
    public void calcMinMaxValues() {

        if (!document.achsenFaerben) {
            anpassColor = Color.BLACK;
        } else {
            anpassColor = new Color(180, 80, 120);
        }

        double min, max;

        if (achse1Anp) {
            min = findeXMin();
            max = findeXMax();
            // Returning here skips the remaining axes and the final order checks, so their ranges
            // and colours keep their previous values.
            if (Double.isInfinite(min) || Double.isInfinite(max)) {
                return;
            }
            // Double.MIN_VALUE is the smallest positive double, so in practice this tests whether
            // both values are exactly zero.
            if (Math.abs(min) <= Double.MIN_VALUE && Math.abs(max) <= Double.MIN_VALUE) {
                min = -1;
                max = 1;
            }
            // True when min and max are equal. Zero was handled above, so only one of the sign
            // branches below applies.
            if (Math.abs(max - min) < Double.MIN_VALUE) {
                if (min < 0) {
                    min = 2 * min;
                    max = 0;
                } else if (min > 0) {
                    min = 0;
                    max = 2 * max;
                }
            }
            XMin = min - 0.05 * (max - min);
            XMax = max + 0.05 * (max - min);
            xColor = anpassColor;
        } else {
            xColor = Color.BLACK;
        }

        if (achse2Anp) {
            min = findeYMin();
            max = findeYMax();
            if (Double.isInfinite(min) || Double.isInfinite(max)) {
                return;
            }
            if (Math.abs(min) <= Double.MIN_VALUE && Math.abs(max) <= Double.MIN_VALUE) {
                min = -1;
                max = 1;
            }
            if (Math.abs(max - min) < Double.MIN_VALUE) {
                if (min < 0) {
                    min = 2 * min;
                    max = 0;
                } else if (min > 0) {
                    min = 0;
                    max = 2 * max;
                }
            }
            YMin = min - 0.05 * (max - min);
            YMax = max + 0.05 * (max - min);
            yColor = anpassColor;
        } else {
            yColor = Color.BLACK;
        }

        if (achse3Anp) {
            min = findeZMin();
            max = findeZMax();
            if (Double.isInfinite(min) || Double.isInfinite(max)) {
                return;
            }
            if (Math.abs(min) <= Double.MIN_VALUE && Math.abs(max) <= Double.MIN_VALUE) {
                min = -1;
                max = 1;
            }
            if (Math.abs(max - min) < Double.MIN_VALUE) {
                if (min < 0) {
                    min = 2 * min;
                    max = 0;
                } else if (min > 0) {
                    min = 0;
                    max = 2 * max;
                }
            }
            ZMin = min - 0.05 * (max - min);
            ZMax = max + 0.05 * (max - min);
            zColor = anpassColor;
        } else {
            zColor = Color.BLACK;
        }

        // Guards inverted or empty ranges, which manual input can produce. Example: XMin 2 with
        // XMax 1 becomes 2..4.
        if (XMin >= XMax) {
            XMax = XMin + Math.abs(XMin);
        }
        if (YMin >= YMax) {
            YMax = YMin + Math.abs(YMin);
        }
        if (ZMin >= ZMax) {
            ZMax = ZMin + Math.abs(ZMin);
        }
    }

    /**
     * Converts the percent window into row indices and draws the first point, then each segment
     * with its end point. Example: 200 rows with window 25 to 50 gives start 50 and end 100, so it
     * draws point 50 and lines up to row 99.
     */
    public void drawModel(Graphics2D g) {

        if (plotArray.length <= 1) {
            return;
        }

        int plotStartIndex = (int) ((paintModelVon / 100f) * plotArray.length);     // Werden im Modell mehrere Werte weggelassen oder stimmt die Intervallreihenfolge nicht oder soll ein Teil der Kurve plotten
        int plotEndIndex = (int) ((paintModelBis / 100f) * plotArray.length);       // nicht direkt ab Werteanfang geplottet werden: Start- und End-Index rechnen

        float gscale = Statics.prefsDialog.graphicsScale * getScale();

        // When model values are being skipped, row 0 is never joined to the curve: drawing starts
        // at index 1.
        if (document.getModel().werteAuslassenAnz > 0) {
            if (plotStartIndex == 0) {
                plotStartIndex = 1;      // einen Wert fest am Anfang, alle anderen werden ausgelassen ->  Extra-Behandlung
            }
        }

        g.setColor(Diagram.colorArray[document.zeichFarbIndex]);
        g.setStroke(new BasicStroke(document.linienStaerke * gscale));
        int drawPSize = (int) (document.punktGroesse * gscale);
        // Drawn separately because the loop draws each segment together with its end point only.
        draw3DPoint(g, plotArray[plotStartIndex][0], plotArray[plotStartIndex][1], plotArray[plotStartIndex][2], drawPSize);

        // (int)(1.0 * length) equals length, so at bis 100 the loop reaches the last row.
        int imax = plotEndIndex;
        if (imax > plotArray.length) {
            imax = plotArray[0].length;
        }
        for (int i = plotStartIndex + 1; i < imax; i++) {
            draw3DLine(g, plotArray[i - 1][0], plotArray[i - 1][1], plotArray[i - 1][2], plotArray[i][0], plotArray[i][1], plotArray[i][2]);
            draw3DPoint(g, plotArray[i][0], plotArray[i][1], plotArray[i][2], drawPSize);
        }

        // Markiere aktuellen Punkt und MW-Tabellenzeile beim Verschieben des Sliders

        if (fromSlider && plotEndIndex > 0) {
            g.setColor(Color.black);
            // Draws the last point of the window in black on top of the curve. The table selection
            // change is wrapped between disallowUpdateView and allowUpdateView.
            draw3DPoint(g, plotArray[plotEndIndex - 1][0], plotArray[plotEndIndex - 1][1], plotArray[plotEndIndex - 1][2], drawPSize);

            Tabelle tabelle = document.getViewer().getAktTable();  // die Tabelle sollte nicht null sein, aber sicher ist sicher.
            if (tabelle != null) {
                tabelle.disallowUpdateView();
                if (plotEndIndex < tabelle.tab.getRowCount()) {
                    tabelle.tab.changeSelection(plotEndIndex, 0, false, false);
                }
                tabelle.allowUpdateView();
            }
        }
    }

    public void drawFunction(Graphics2D g) {
    }

    /**
     * Marks each comparison value with three segments along cube diagonals through the point, each
     * extending pGr in normalized units. Example: wertePktGr 5, gscale 1 and graphicsScale 1 give
     * pGr = 0.0012*5*0.9 = 0.0054 and a stroke of 1.0.
     */
    public void drawVWerte(Graphics2D g) {

        if (!document.getExtras().showVglWerte()) {
            return;
        }

        float gscale = Statics.prefsDialog.graphicsScale * getScale();

        float pGr = 0.0012f * document.wertePktGr * gscale * (Statics.prefsDialog.graphicsScale == 1 ? 0.9f : 0.7f);
        float lSt = document.wertePktGr * gscale * 0.2f;

        g.setStroke(new BasicStroke(lSt));
        g.setColor(Diagram.colorArray[document.werteFarbIndex]);

        for (double[] wplotArray1 : wplotArray) {
            draw3DLine(g, wplotArray1[0] - pGr, wplotArray1[1] - pGr, wplotArray1[2] - pGr, wplotArray1[0] + pGr, wplotArray1[1] + pGr, wplotArray1[2] + pGr);
            draw3DLine(g, wplotArray1[0] + pGr, wplotArray1[1] - pGr, wplotArray1[2] - pGr, wplotArray1[0] - pGr, wplotArray1[1] + pGr, wplotArray1[2] + pGr);
            draw3DLine(g, wplotArray1[0] + pGr, wplotArray1[1] + pGr, wplotArray1[2] - pGr, wplotArray1[0] - pGr, wplotArray1[1] - pGr, wplotArray1[2] + pGr);
        }
    }

    /**
     * Parses the three axis expressions in order into xnode, ynode and znode, which
     * generateAllPlotArrays evaluates. It stops at the first failure with an error naming that
     * axis. TokenMgrError is an Error, not an Exception, so it needs its own catch.
     */
    @Override
    public boolean parseAchsen(XJep parser) {

        if (parser == null) {
            return false;
        }

        try {
            // The Greek-letter rewrite runs before parsing, so the parser receives the converted
            // string.
            xnode = parser.parse(GreekLetterConstPanel.refactorStr(varXStr));
            parser.preprocess(xnode);
        } catch (TokenMgrError e) {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Auftragung_für_die_Achse_1"), e.getMessage(), null, false);
            return false;
        } catch (Exception e) {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Auftragung_für_die_Achse_1"), e.getMessage(), null, false);
            return false;
        }

        try {
            ynode = parser.parse(GreekLetterConstPanel.refactorStr(varYStr));
            parser.preprocess(ynode);
        } catch (TokenMgrError e) {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Auftragung_für_die_Achse_2"), e.getMessage(), null, false);
            return false;
        } catch (Exception e) {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Auftragung_für_die_Achse_2"), e.getMessage(), null, false);
            return false;
        }

        try {
            znode = parser.parse(GreekLetterConstPanel.refactorStr(varZStr));
            parser.preprocess(znode);
        } catch (TokenMgrError e) {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Auftragung_für_die_Achse_3"), e.getMessage(), null, false);
            return false;
        } catch (Exception e) {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Auftragung_für_die_Achse_3"), e.getMessage(), null, false);
            return false;
        }

        return true;
    }

    /**
     * Minimum x over the rows that pass the selection filter. Points outside the other axes'
     * current ranges are excluded only when both other axes are manual. Comparison values are
     * included, then all rows are used as a fallback, and finally the minimum is pulled to 0 when
     * the axis is visible. Example: x from 2 to 5 with XMax > 0 returns 0, so the origin stays
     * inside the range.
     */
    private double findeXMin() {

        double min = Double.MAX_VALUE;

        // Plot row i is matched against the model table's selected row indices. plotAll or an
        // empty selection lets every row count.
        int[] rows = document.getModel().getProjekt().getModelTable().tab.getSelectedRows();

        double x, y, z;
        for (int i = 0; i < plotArray.length; i++) {

            boolean isok
                    = document.getDiagramm().plotAll || rows.length == 0 || isInArray(i, rows); // wenn nichts selektiert wurde, werden alle Zeilen berücksichtigt

            x = plotArray[i][0];
            y = plotArray[i][1];
            z = plotArray[i][2];

            // If either other axis is auto-fitted, no point is excluded by position.
            if (achse2Anp || achse3Anp || (y > YMin && y < YMax && z > ZMin && z < ZMax)) {
                if (x < min && isok) {
                    min = x;
                }
            }
        }

        if (document.getExtras().showVglWerte()) {
            for (double[] wertePlotArray1 : wertePlotArray) {
                // Any exception while reading a comparison row leaves min unchanged for that row.
                try {
                    x = wertePlotArray1[0];
                    y = wertePlotArray1[1];
                    z = wertePlotArray1[2];
                    if (achse2Anp || achse3Anp || (y > YMin && y < YMax && z > ZMin && z < ZMax)) {
                        if (x < min) {
                            min = x;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // The fallback ignores both the selection and the range filter.
        if (min == Double.MAX_VALUE) {             // kein passender Wert gefunden: alle Werte verwenden
            for (double[] plotArray1 : plotArray) {
                x = plotArray1[0];
                if (x < min) {
                    min = x;
                }
            }
        }

        // The test uses the XMax from the previous fit, not the new maximum.
        if (min > 0 && XMax > 0 && achseSichtbar) {
            min = 0;
        }

        return min;
    }

    /**
     * Maximum x, mirroring findeXMin; the final step pulls a negative maximum up to 0.
     */
    private double findeXMax() {

        int[] rows = document.getModel().getProjekt().getModelTable().tab.getSelectedRows();

        double max = -Double.MAX_VALUE;

        double x, y, z;
        for (int i = 0; i < plotArray.length; i++) {

            boolean isok
                    = document.getDiagramm().plotAll || rows.length == 0 || isInArray(i, rows); // wenn nichts selektiert wurde, werden alle Zeilen berücksichtigt

            x = plotArray[i][0];
            y = plotArray[i][1];
            z = plotArray[i][2];

            if (achse2Anp || achse3Anp || (y > YMin && y < YMax && z > ZMin && z < ZMax)) {
                if (x > max && isok) {
                    max = x;
                }
            }
        }

        if (document.getExtras().showVglWerte()) {
            for (double[] wertePlotArray1 : wertePlotArray) {
                try {
                    x = wertePlotArray1[0];
                    y = wertePlotArray1[1];
                    z = wertePlotArray1[2];
                    if (achse2Anp || achse3Anp || (y > YMin && y < YMax && z > ZMin && z < ZMax)) {
                        if (x > max) {
                            max = x;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        if (max == -Double.MAX_VALUE) {           // kein passender Wert gefunden: alle Werte verwenden
            for (double[] plotArray1 : plotArray) {
                x = plotArray1[0];
                if (x > max) {
                    max = x;
                }
            }
        }

        if (max < 0 && XMin < 0 && achseSichtbar) {
            max = 0;
        }

        return max;
    }

    /**
     * Minimum y, mirroring findeXMin, with the position filter applied to x and z.
     */
    private double findeYMin() {

        int[] rows = document.getModel().getProjekt().getModelTable().tab.getSelectedRows();

        double min = Double.MAX_VALUE;

        double x, y, z;
        for (int i = 0; i < plotArray.length; i++) {

            boolean isok
                    = document.getDiagramm().plotAll || rows.length == 0 || isInArray(i, rows); // wenn nichts selektiert wurde, werden alle Zeilen berücksichtigt

            x = plotArray[i][0];
            y = plotArray[i][1];
            z = plotArray[i][2];

            if (achse1Anp || achse3Anp || (x > XMin && x < XMax && z > ZMin && z < ZMax)) {
                if (y < min && isok) {
                    min = y;
                }
            }
        }

        if (document.getExtras().showVglWerte()) {
            for (double[] wertePlotArray1 : wertePlotArray) {
                try {
                    x = wertePlotArray1[0];
                    y = wertePlotArray1[1];
                    z = wertePlotArray1[2];
                    if (achse1Anp || achse3Anp || (x > XMin && x < XMax && z > ZMin && z < ZMax)) {
                        if (y < min) {
                            min = y;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        if (min == Double.MAX_VALUE) {             // kein passender Wert gefunden: alle Werte verwenden
            for (double[] plotArray1 : plotArray) {
                y = plotArray1[1];
                if (y < min) {
                    min = y;
                }
            }
        }

        if (min > 0 && YMax > 0 && achseSichtbar) {
            min = 0;
        }

        return min;
    }

    /**
     * Maximum y, mirroring findeXMax, with the position filter applied to x and z.
     */
    private double findeYMax() {

        int[] rows = document.getModel().getProjekt().getModelTable().tab.getSelectedRows();

        double max = -Double.MAX_VALUE;

        double x, y, z;
        for (int i = 0; i < plotArray.length; i++) {

            boolean isok
                    = document.getDiagramm().plotAll || rows.length == 0 || isInArray(i, rows); // wenn nichts selektiert wurde, werden alle Zeilen berücksichtigt

            x = plotArray[i][0];
            y = plotArray[i][1];
            z = plotArray[i][2];

            if (achse1Anp || achse3Anp || (x > XMin && x < XMax && z > ZMin && z < ZMax)) {
                if (y > max && isok) {
                    max = y;
                }
            }
        }

        if (document.getExtras().showVglWerte()) {
            for (double[] wertePlotArray1 : wertePlotArray) {
                try {
                    x = wertePlotArray1[0];
                    y = wertePlotArray1[1];
                    z = wertePlotArray1[2];
                    if (achse1Anp || achse3Anp || (x > XMin && x < XMax && z > ZMin && z < ZMax)) {
                        if (y > max) {
                            max = y;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        if (max == -Double.MAX_VALUE) {           // kein passender Wert gefunden: alle Werte verwenden
            for (double[] plotArray1 : plotArray) {
                y = plotArray1[1];
                if (y > max) {
                    max = y;
                }
            }
        }

        if (max < 0 && YMin < 0 && achseSichtbar) {
            max = 0;
        }

        return max;
    }

    /**
     * Minimum z, mirroring findeXMin, with the position filter applied to x and y.
     */
    private double findeZMin() {

        int[] rows = document.getModel().getProjekt().getModelTable().tab.getSelectedRows();

        double min = Double.MAX_VALUE;

        double x, y, z;
        for (int i = 0; i < plotArray.length; i++) {

            boolean isok
                    = document.getDiagramm().plotAll || rows.length == 0 || isInArray(i, rows); // wenn nichts selektiert wurde, werden alle Zeilen berücksichtigt

            x = plotArray[i][0];
            y = plotArray[i][1];
            z = plotArray[i][2];

            if (achse1Anp || achse2Anp || (x > XMin && x < XMax && y > YMin && y < YMax)) {
                if (z < min && isok) {
                    min = z;
                }
            }
        }

        if (document.getExtras().showVglWerte()) {
            for (double[] wertePlotArray1 : wertePlotArray) {
                try {
                    x = wertePlotArray1[0];
                    y = wertePlotArray1[1];
                    z = wertePlotArray1[2];
                    if (achse1Anp || achse2Anp || (x > XMin && x < XMax && y > YMin && y < YMax)) {
                        if (z < min) {
                            min = z;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        if (min == Double.MAX_VALUE) {             // kein passender Wert gefunden: alle Werte verwenden
            for (double[] plotArray1 : plotArray) {
                z = plotArray1[2];
                if (z < min) {
                    min = z;
                }
            }
        }

        if (min > 0 && ZMax > 0 && achseSichtbar) {
            min = 0;
        }

        return min;
    }

    /**
     * Maximum z, mirroring findeXMax, with the position filter applied to x and y.
     */
    private double findeZMax() {

        int[] rows = document.getModel().getProjekt().getModelTable().tab.getSelectedRows();

        double max = -Double.MAX_VALUE;

        double x, y, z;
        for (int i = 0; i < plotArray.length; i++) {

            boolean isok = document.getDiagramm().plotAll || rows.length == 0 || isInArray(i, rows); // wenn nichts selektiert wurde, werden alle Zeilen berücksichtigt

            x = plotArray[i][0];
            y = plotArray[i][1];
            z = plotArray[i][2];

            if (achse1Anp || achse2Anp || (x > XMin && x < XMax && y > YMin && y < YMax)) {
                if (z > max && isok) {
                    max = z;
                }
            }
        }

        if (document.getExtras().showVglWerte()) {
            for (double[] wertePlotArray1 : wertePlotArray) {
                try {
                    x = wertePlotArray1[0];
                    y = wertePlotArray1[1];
                    z = wertePlotArray1[2];
                    if (achse1Anp || achse2Anp || (x > XMin && x < XMax && y > YMin && y < YMax)) {
                        if (z > max) {
                            max = z;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        if (max == -Double.MAX_VALUE) {           // kein passender Wert gefunden: alle Werte verwenden
            for (double[] plotArray1 : plotArray) {
                z = plotArray1[2];
                if (z > max) {
                    max = z;
                }
            }
        }

        if (max < 0 && ZMin < 0 && achseSichtbar) {
            max = 0;
        }

        return max;
    }

    /**
     * Also stores the strings as document defaults, which checkAuftragungsStrings uses to refill
     * empty expressions. Then it recomputes the plot arrays and redraws.
     */
    public void setAuftragungsStrings(String xstr, String ystr, String zstr) {

        varXStr = xstr;
        varYStr = ystr;
        varZStr = zstr;

        document.defaultAuftrStr3D[0] = xstr;
        document.defaultAuftrStr3D[1] = ystr;
        document.defaultAuftrStr3D[2] = zstr;

        generateAllPlotArrays();
        zeichneAlles();
    }

    @Override
    public void checkAuftragungsStrings() {
        if (varXStr.isEmpty()) {
            varXStr = document.defaultAuftrStr3D[0];
        }
        if (varYStr.isEmpty()) {
            varYStr = document.defaultAuftrStr3D[1];
        }
        if (varZStr.isEmpty()) {
            varZStr = document.defaultAuftrStr3D[2];
        }
    }

    /**
     * Only sets the flag and redraws. Ranges change at the next generateAllPlotArrays.
     */
    public void setSelectedXAnp(boolean what) {
        achse1Anp = what;
        zeichneAlles();
    }

    public void setSelectedYAnp(boolean what) {
        achse2Anp = what;
        zeichneAlles();
    }

    public void setSelectedZAnp(boolean what) {
        achse3Anp = what;
        zeichneAlles();
    }

    /**
     * Linear scan. Each finde method calls it once per plot row, so the cost grows with rows times
     * selected rows.
     */
    @Override
    public boolean isInArray(int val, int[] arr) {

        for (int i = 0; i < arr.length; i++) {
            if (val == arr[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Evaluates the expressions per row, fits the ranges on the raw values, then divides by the
     * spans. Without a model or parser it returns and leaves the arrays unchanged.
     */
    @Override
    public void generateAllPlotArrays() {

        if (document.getModel() == null || document.getModel().parser == null) {
            return;
        }

        int i;
        int wanz = document.getModel().werteAnzahl;
        // After an error the newest row is left out. Example: 101 values give 100 rows.
        if (document.errorOccured() && document.getModel().werteAnzahl > 1) {
            wanz = wanz - 1;
        }

        // The array is reallocated only when the row count changes; otherwise it is overwritten in
        // place. If allocation fails, the user gets a message and the array is left empty.
        if (document.getModel().werteAltAnzahl + wanz != plotArray.length) {
            try {
                plotArray = new double[document.getModel().werteAltAnzahl + wanz][3];
            } catch (OutOfMemoryError ex) {
                document.errorMsg(rbundle.getString("Java_Speicherfehler!"), rbundle.getString("Anzahl_verringern"), null, true);
                plotArray = new double[0][3];
                return;
            }

        }

        parseAchsen(document.getModel().parser);

        try {
            // Older rows fill indices 0 to werteAltAnzahl-1 and current rows follow. Each row's
            // variables go into the parser before the three nodes are evaluated. A result that is
            // not a Double throws ClassCastException, which the catch below handles.
            for (i = 0; i < document.getModel().werteAltAnzahl; i++) {
                document.getModel().addModelVarsToParser(document.getModel().wertetabelleAlt[i]);
                plotArray[i][0] = (Double) document.getModel().parser.evaluate(xnode);
                plotArray[i][1] = (Double) document.getModel().parser.evaluate(ynode);
                plotArray[i][2] = (Double) document.getModel().parser.evaluate(znode);
            }
            for (i = 0; i < wanz; i++) {
                document.getModel().addModelVarsToParser(document.getModel().wertetabelle[i]);
                plotArray[i + document.getModel().werteAltAnzahl][0] = (Double) document.getModel().parser.evaluate(xnode);
                plotArray[i + document.getModel().werteAltAnzahl][1] = (Double) document.getModel().parser.evaluate(ynode);
                plotArray[i + document.getModel().werteAltAnzahl][2] = (Double) document.getModel().parser.evaluate(znode);
            }
        } catch (Exception e) {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Berechnung_der_Werte_für_das_Diagramm!"), e.toString(), null, false);
            plotArray = new double[0][3];
            return;
        } catch (TokenMgrError e) {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Berechnung_der_Werte_für_das_Diagramm!"), e.toString(), null, false);
            plotArray = new double[0][3];
            return;
        }

        // Ranges are fitted on the raw values, before the division below.
        calcMinMaxValues();

        double DeltaX = XMax - XMin;
        double DeltaY = YMax - YMin;
        double DeltaZ = ZMax - ZMin;

        // Scales without shifting. Example: data from 0 to 10 is padded to -0.5..10.5, a span of
        // 11, so x=10 maps to 0.909 in the -1..1 axis box.
        for (i = 0; i < plotArray.length; i++) {
            plotArray[i][0] = plotArray[i][0] / DeltaX;
            plotArray[i][1] = plotArray[i][1] / DeltaY;
            plotArray[i][2] = plotArray[i][2] / DeltaZ;
        }

        if (document.getExtras().showVglWerte()) {

            // Fills the inherited wertePlotArray in raw units; it is then scaled by the same spans
            // as the curve.
            document.getExtras().createWertePlotArray(this);

            wplotArray = new double[wertePlotArray.length][3];

            for (i = 0; i < wertePlotArray.length; i++) {
                wplotArray[i][0] = wertePlotArray[i][0] / DeltaX;
                wplotArray[i][1] = wertePlotArray[i][1] / DeltaY;
                wplotArray[i][2] = wertePlotArray[i][2] / DeltaZ;
            }
        }
    }

    // ========== MAUSINTERAKTION  =============================================
    @Override
    public void mousePressed(MouseEvent e) {

        // The press point becomes the drag anchor. Label hits come first and open a choice of
        // expressions for that axis: the further-settings entry opens the dialog, any other entry
        // replaces that axis expression.
        Point pkt = e.getPoint();
        x1 = e.getX(); // Am Anfang stehenden Punkt speichern
        y1 = e.getY();

        if (isOnAchse1Auftr(pkt)) {

            AuftragungsPopupMenu auftrPopup
                    = new AuftragungsPopupMenu(document.getModel(), (ActionEvent evt) -> {

                        if (evt.getActionCommand().equals("Weitere Einstellungen")) {
                            ksEinstellung3D.activate(e.getXOnScreen() + 150, e.getYOnScreen() + 50, 1);
                        } else {
                            setAuftragungsStrings(evt.getActionCommand(), varYStr, varZStr);
                        }
                    },
                            false, null, null, null);
            auftrPopup.show(Koordinatensystem3D.this, pkt.x, pkt.y);
            return;
        }
        if (isOnAchse2Auftr(pkt)) {

            AuftragungsPopupMenu auftrPopup
                    = new AuftragungsPopupMenu(document.getModel(), (ActionEvent evt) -> {

                        if (evt.getActionCommand().equals("Weitere Einstellungen")) {
                            ksEinstellung3D.activate(e.getXOnScreen() + 150, e.getYOnScreen() + 50, 2);
                        } else {
                            setAuftragungsStrings(varXStr, evt.getActionCommand(), varZStr);
                        }
                    },
                            false, null, null, null);
            auftrPopup.show(Koordinatensystem3D.this, pkt.x, pkt.y);
            return;
        }
        if (isOnAchse3Auftr(pkt)) {

            AuftragungsPopupMenu auftrPopup
                    = new AuftragungsPopupMenu(document.getModel(), (ActionEvent evt) -> {

                        if (evt.getActionCommand().equals("Weitere Einstellungen")) {
                            ksEinstellung3D.activate(e.getXOnScreen() + 150, e.getYOnScreen() + 100, 3);
                        } else {
                            setAuftragungsStrings(varXStr, varYStr, evt.getActionCommand());
                        }
                    },
                            false, null, null, null);
            auftrPopup.show(Koordinatensystem3D.this, pkt.x, pkt.y);
            return;
        }

        // whatToDo 4 makes mouseDragged rotate or pan, 20 moves the legend, and 0 does nothing.
        if (e.getButton() == MouseEvent.BUTTON2) {  // mittlere Maustaste? (z.B.Open-Scroll-Mouse)
            whatToDo = 4;
            return;

        } else if (e.getButton() == MouseEvent.BUTTON3) // rechte Maustaste?
        {
            popup.show(Koordinatensystem3D.this, e.getPoint().x, e.getPoint().y);
            whatToDo = 0;
            return;
        }

        if (document.showLegend) {

            int xs = e.getXOnScreen(), ys = e.getYOnScreen();
            int lxs = legendX + getLocationOnScreen().x, lys = legendY + getLocationOnScreen().y;

            // Compares in screen coordinates, with the legend size scaled by the preference
            // graphics scale.
            if (xs > lxs && xs < lxs + legend.getWidth() * Statics.prefsDialog.graphicsScale && ys > lys && ys < lys + legend.getHeight() * Statics.prefsDialog.graphicsScale) {
                whatToDo = 20;
                return;
            }
        }

        // A left press anywhere else starts rotating or panning.
        whatToDo = 4;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        whatToDo = 0;
    }

    /**
     * Returns 1, 2 or 3 for the first axis whose projected segment is within 5 px of the point,
     * checked in that order, or 0 if none is.
     */
    private int checkOnAxis(Point point) {

        Point start, end;

        start = calc3DXY(-1, 0, 0);
        end = calc3DXY(1.05, 0, 0);
        if (Line2D.ptSegDist(start.x, start.y, end.x, end.y, point.x, point.y) < 5) {
            return 1;
        }

        start = calc3DXY(0, -1, 0);
        end = calc3DXY(0, 1.05, 0);
        if (Line2D.ptSegDist(start.x, start.y, end.x, end.y, point.x, point.y) < 5) {
            return 2;
        }

        start = calc3DXY(0, 0, -1);
        end = calc3DXY(0, 0, 1.05);
        if (Line2D.ptSegDist(start.x, start.y, end.x, end.y, point.x, point.y) < 5) {
            return 3;
        }

        return 0;
    }

    /**
     * Rebuilds the x label's bounding box in component coordinates. Dividing by sf undoes display
     * scaling. The box spans the font's ascent and height plus small margins.
     */
    private boolean isOnAchse1Auftr(Point point) {

        Point textOrigin;
        Graphics g = getGraphics();
        int delta_beschr = (int) (5 * scalefactor / scalefactor_init * extraFontFac);

        textOrigin = calc3DXY(1.05f, 0, 0);
        textOrigin.x = (int) (textOrigin.x / sf) + delta_beschr;
        textOrigin.y = (int) (textOrigin.y / sf) - delta_beschr;

        g.setFont(Statics.mathFont.deriveFont(document.fontSize * Statics.prefsDialog.graphicsScale * 1.1f));

        Rectangle rect = new Rectangle(textOrigin.x - 1, textOrigin.y - g.getFontMetrics().getAscent(), g.getFontMetrics().stringWidth(varXStr) + 4, g.getFontMetrics().getHeight() + 2);

        return rect.contains(point);
    }

    /**
     * Same test for the y label, using the same offsets as zeichneKS.
     */
    private boolean isOnAchse2Auftr(Point point) {

        Point textOrigin;
        Graphics g2 = getGraphics();
        int delta_beschr = (int) (5 * scalefactor / scalefactor_init * extraFontFac);

        textOrigin = calc3DXY(0f, 1.05f, 0f);
        textOrigin.x = (int) (textOrigin.x / sf) + delta_beschr;
        textOrigin.y = (int) (textOrigin.y / sf) - delta_beschr;

        g2.setFont(Statics.mathFont.deriveFont(document.fontSize * Statics.prefsDialog.graphicsScale * 1.1f));

        Rectangle rect = new Rectangle(textOrigin.x - 1, textOrigin.y - g2.getFontMetrics().getAscent(), g2.getFontMetrics().stringWidth(varYStr) + 4, g2.getFontMetrics().getHeight() + 2);

        return rect.contains(point);
    }

    /**
     * Same test for the z label, with the left and upward offsets used in zeichneKS.
     */
    private boolean isOnAchse3Auftr(Point point) {

        Point textOrigin;
        Graphics g3 = getGraphics();
        int delta_beschr = (int) (5 * scalefactor / scalefactor_init * extraFontFac);

        textOrigin = calc3DXY(0, 0, 1.05f);
        textOrigin.x = (int) (textOrigin.x / sf) - delta_beschr / 2;
        textOrigin.y = (int) (textOrigin.y / sf) - (int) (1.3f * delta_beschr);

        g3.setFont(Statics.mathFont.deriveFont(document.fontSize * Statics.prefsDialog.graphicsScale * 1.1f));

        Rectangle rect = new Rectangle(textOrigin.x - 1, textOrigin.y - g3.getFontMetrics().getAscent(), g3.getFontMetrics().stringWidth(varZStr) + 4, g3.getFontMetrics().getHeight() + 2);

        return rect.contains(point);
    }

    /**
     * Tests every segment of the whole curve, regardless of the current paint window.
     */
    private boolean isOnModelGraph(Point point) {

        Point start, end;

        for (int i = 1; i < plotArray.length; i++) {
            start = calc3DXY(plotArray[i - 1][0], plotArray[i - 1][1], plotArray[i - 1][2]);
            end = calc3DXY(plotArray[i][0], plotArray[i][1], plotArray[i][2]);
            if (Line2D.ptSegDist(start.x, start.y, end.x, end.y, point.x, point.y) < 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Measures distance to the projected comparison points themselves, not to segments between
     * them.
     */
    private boolean isOnWerteGraph(Point point) {

        Point modelPoint;

        for (int i = 1; i < wplotArray.length; i++) {
            modelPoint = calc3DXY(wplotArray[i - 1][0], wplotArray[i - 1][1], wplotArray[i - 1][2]);

            if (modelPoint.distance(point.x, point.y) < 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on double-clicks, in this order: an axis opens its settings, the curve shows
     * overlay 1, comparison marks show overlay 8, and the legend shows overlays by row. Otherwise
     * zoom, origin and auto-fit are reset while the rotation stays.
     */
    @Override
    public void mouseClicked(MouseEvent e) {

        Point pkt = e.getPoint();
        // The point is scaled by getScale before the hit tests, which compare against projected
        // pixels.
        pkt.x = (int) (pkt.x * getScale());
        pkt.y = (int) (pkt.y * getScale());

        if (e.getClickCount() == 2) {

            if (checkOnAxis(pkt) > 0) {
                ksEinstellung3D.activate(e.getXOnScreen(), e.getYOnScreen(), checkOnAxis(pkt));
                return;
            }

            if (isOnModelGraph(pkt)) {
                diagramm.showOverlay(1);
                return;
            }

            if (document.getExtras().showVglWerte()) {
                if (isOnWerteGraph(pkt)) {
                    diagramm.showOverlay(8);
                    return;
                }
            }

            if (document.showLegend) {
                pkt = e.getPoint();
                int dy = pkt.y - legendY;
                if (pkt.x > legendX && pkt.x < legendX + legend.getWidth() * Statics.prefsDialog.graphicsScale && pkt.y > legendY && dy < legend.getHeight() * Statics.prefsDialog.graphicsScale) {
                    diagramm.showOverlay(1);
                    // Overlay 1 is shown first and may be followed by another. Example at
                    // graphicsScale 1: a legend 55 high clicked 30 px below its top shows overlay
                    // 5, and 45 px below shows overlay 8.
                    if (legend.getHeight() == 39 && dy > 20 * Statics.prefsDialog.graphicsScale) {
                        if (fktPlotted) {
                            diagramm.showOverlay(5);
                        } else {
                            diagramm.showOverlay(8);
                        }
                    }
                    if (legend.getHeight() == 55 && dy > 20 * Statics.prefsDialog.graphicsScale) {
                        if (dy < 38 * Statics.prefsDialog.graphicsScale) {
                            diagramm.showOverlay(5);
                        } else {
                            diagramm.showOverlay(8);
                        }
                    }
                    return;
                }
            }

            // Only phi and theta survive this reset.
            achse3Anp = true;
            achse2Anp = true;
            achse1Anp = true;
            scalefactor = scalefactor_init;
            xoffset = ks_image.getWidth() / 2;
            yoffset = (int) (ks_image.getHeight() / 1.5);
            generateAllPlotArrays();
            zeichneAlles();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        Point p = e.getPoint(); // Die Y-Koordinate bezieht sich auf das Grafik-Panel. (0=oben)

        // Shows the hand cursor over any of the three clickable axis labels.
        if (isOnAchse1Auftr(p) || (isOnAchse2Auftr(p) | isOnAchse3Auftr(p))) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(null);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {

        // Moves the legend by the distance since the anchor, per direction, only if it stays
        // inside the panel. The anchor advances only when a move is accepted, so a blocked drag
        // resumes once the pointer comes back.
        if (whatToDo == 20) {

            x2 = e.getPoint().x;
            y2 = e.getPoint().y;

            if (legendX + x2 - x1 > 0 && legendX + x2 - x1 < getWidth() - legend.getWidth() * Statics.prefsDialog.graphicsScale) {
                legendX = legendX + x2 - x1;
                x1 = x2;
            }
            if (legendY + y2 - y1 > 0 && legendY + y2 - y1 < getHeight() - legend.getHeight() * Statics.prefsDialog.graphicsScale) {
                legendY = legendY + y2 - y1;
                y1 = y2;
            }
            document.setChanged(true);
            repaint();

        } else if (whatToDo == 4) {

            int mx = e.getX();
            int my = e.getY();

            int onmask = MouseEvent.SHIFT_DOWN_MASK;

            // Shift or the middle button pans; the pixel delta is multiplied by getScale.
            if ((e.getModifiersEx() & onmask) == onmask || e.getButton() == MouseEvent.BUTTON2) // Translation bei Umschalttaste oder mittlerer Maustaste
            {
                xoffset = xoffset - (int) ((x1 - mx) * getScale());
                yoffset = yoffset - (int) ((y1 - my) * getScale());
                x1 = mx;   // Speichern für Verschiebung
                y1 = my;

            } else {

                // Rotation uses fixed 0.03 rad steps times getScale per event, and only the
                // direction of motion counts. Example: ten events to the left lower phi by 0.3
                // rad.
                if (x1 > mx) {
                    phi = phi - 0.03 * getScale();
                }
                if (x1 < mx) {
                    phi = phi + 0.03 * getScale();
                }
                if (y1 > my) {
                    theta = theta + 0.03 * getScale();
                }
                if (y1 < my) {
                    theta = theta - 0.03 * getScale();
                }
                x1 = mx;   // Speichern für Drehung
                y1 = my;
            }

            document.setChanged(true);
            // Only the projection changes, so the existing plot arrays are redrawn without being
            // regenerated.
            zeichneTeils(paintModelVon, paintModelBis, false);
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {

        // Does nothing unless wheel zoom is enabled in the document.
        if (!document.scrollRad) {
            return;
        }

        double zoomFaktor;

        zoomFaktor = -e.getWheelRotation();
        if (zoomFaktor == 0) {
            return;
        }

        double factor = 1.05;

        // The step per notch is 1.05 when the OS string contains "mac" and 1.2 otherwise. With n
        // notches the factor is step*n^0.1, or its inverse for the other direction.
        if (!Statics.os.contains("mac")) {
            factor = 1.2;
        }

        if (zoomFaktor < 0) {
            zoomFaktor = 1 / (factor * Math.pow(-zoomFaktor, 0.1));
        } else {                                    // "factor" ist der Zoomfaktor pro Mausradklick! 1,1=10%
            zoomFaktor = factor * Math.pow(zoomFaktor, 0.1);
        }

        // A plain wheel multiplies all six range limits and switches every axis to manual; a
        // negative rotation gives a factor above 1, which widens the ranges so the curve shrinks.
        // The 0.1 threshold means that with 1.05 per notch a single notch (1.05) has no effect,
        // while two notches give 1.05*2^0.1, about 1.125, and do.
        if (e.getModifiersEx() == 0) {
            if (Math.abs(zoomFaktor - 1) > 0.1) {
                achse3Anp = false;
                achse2Anp = false;
                achse1Anp = false;
                XMin = XMin * zoomFaktor;
                XMax = XMax * zoomFaktor;
                YMin = YMin * zoomFaktor;
                YMax = YMax * zoomFaktor;
                ZMin = ZMin * zoomFaktor;
                ZMax = ZMax * zoomFaktor;
                document.setChanged(true);
                generateAllPlotArrays();
                zeichneAlles();
            }
            return;
        }

        int onmask = MouseEvent.SHIFT_DOWN_MASK;

        // Shift changes only the drawing zoom. Example: 0.47/1.2 gives about 0.39, a smaller
        // picture. Other modifiers do nothing.
        if ((e.getModifiersEx() & onmask) == onmask) // Skalierung bei gedrückter Umschalttaste
        {
            scalefactor = scalefactor / zoomFaktor;
            document.setChanged(true);
            generateAllPlotArrays();
            zeichneAlles();
        }
    }

    /**
     * Reads the fields in writeData's order: per axis the string, auto flag, min and max; then
     * axis visibility, angles, zoom, and offsets stored as fractions. Files with datversion above
     * 2.3 also carry the plane flags and the legend position.
     */
    @Override
    public void readData(ObjectInputStream objstr, float datversion, String kennung) throws Exception {
        boolean as, xa, ya, za;
        double xmi, xma, ymi, yma, zmi, zma;

        String xstr = objstr.readUTF();
        xa = objstr.readBoolean();
        xmi = objstr.readDouble();
        xma = objstr.readDouble();
        String ystr = objstr.readUTF();
        ya = objstr.readBoolean();
        ymi = objstr.readDouble();
        yma = objstr.readDouble();
        String zstr = objstr.readUTF();
        za = objstr.readBoolean();
        zmi = objstr.readDouble();
        zma = objstr.readDouble();

        as = objstr.readBoolean();
        achse1Anp = xa;
        achse2Anp = ya;
        achse3Anp = za;
        XMin = xmi;
        XMax = xma;
        YMin = ymi;
        YMax = yma;
        ZMin = zmi;
        ZMax = zma;
        achseSichtbar = as;
        // Runs after flags and ranges are assigned, so the plot arrays it regenerates use the
        // loaded ranges. It also overwrites the document defaults.
        setAuftragungsStrings(GreekLetterConstPanel.repairCDot(xstr), GreekLetterConstPanel.repairCDot(ystr), GreekLetterConstPanel.repairCDot(zstr));

        phi = objstr.readDouble();
        theta = objstr.readDouble();
        gamma = objstr.readDouble();
        scalefactor = objstr.readDouble();
        double xfak, yfak;
        xfak = objstr.readDouble();
        yfak = objstr.readDouble();

        // den Achsen-Offsetwerten vom Speichern berechnen und hier anwenden
        sf = GUIDevice.getDisplayScalingFactor(diagramm);

        // Converts the stored fractions back to pixels. Example: fraction 0.5, diagram 800 wide
        // and sf 2 give xoffset 800.
        xoffset = (int) (xfak * diagramm.getWidth() * sf);
        yoffset = (int) (yfak * diagramm.getHeight() * sf);
        // A non-zero old size makes the next resize rescale these offsets instead of recentring
        // them.
        oldwidth = (int) (diagramm.getWidth() * sf);
        oldheight = (int) (diagramm.getHeight() * sf);

        if (datversion > 2.3) {
            showPlane1 = objstr.readBoolean();
            showPlane2 = objstr.readBoolean();
            showPlane3 = objstr.readBoolean();

            legendX = objstr.readInt();
            legendY = objstr.readInt();
        }
    }

    /**
     * Stores the offsets as fractions of the ks_image size so they survive a different window size
     * or display scaling. Example: xoffset 400 in an 800 px image is written as 0.5.
     */
    @Override
    public void writeData(ObjectOutputStream objstr) throws Exception {

        objstr.writeUTF(varXStr);
        objstr.writeBoolean(achse1Anp);
        objstr.writeDouble(XMin);
        objstr.writeDouble(XMax);

        objstr.writeUTF(varYStr);
        objstr.writeBoolean(achse2Anp);
        objstr.writeDouble(YMin);
        objstr.writeDouble(YMax);

        objstr.writeUTF(varZStr);
        objstr.writeBoolean(achse3Anp);
        objstr.writeDouble(ZMin);
        objstr.writeDouble(ZMax);

        objstr.writeBoolean(achseSichtbar);
        objstr.writeDouble(phi);
        objstr.writeDouble(theta);
        objstr.writeDouble(gamma);
        objstr.writeDouble(scalefactor);
        objstr.writeDouble(xoffset * 1.0 / ks_image.getWidth());
        objstr.writeDouble(yoffset * 1.0 / ks_image.getHeight());

        objstr.writeBoolean(showPlane1);
        objstr.writeBoolean(showPlane2);
        objstr.writeBoolean(showPlane3);

        objstr.writeInt(legendX);
        objstr.writeInt(legendY);
    }
}
