/*
 * Draws the legend panel of a diagram: one row per entry of the coordinate system's
 * semicolon-separated varHochStr, then an optional function row and an optional comparison-values
 * row. paint measures the label texts, sizes the panel, draws a shadowed frame, and then draws
 * each row's label with a line-and-marker sample in the project's colours and stroke settings. The
 * caller must pass a coordinate system through setKS; paint draws nothing until then. The isOn
 * methods use the same 4-pixel top margin and 16-pixel row height as paint to work out which row a
 * point falls in.
 */
package de.zallevo.guitools;

import de.zallevo.base.Diagram;
import de.zallevo.base.Document;
import de.zallevo.base.Koordinatensystem;
import de.zallevo.base.Statics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ResourceBundle;

import javax.swing.JPanel;

//Zeichnet die Legende

public class Legend extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Default label texts come from this bundle; setTxt can replace them later.
	 */
	ResourceBundle rbundle = ResourceBundle.getBundle("de/zallevo/guitools/resources/Legend");

	Document projekt;
	/**
	 * Base zoom of the legend. paint multiplies it by the global graphics scale only while drawing
	 * and then restores it.
	 */
	private float myscale;
	private Koordinatensystem ks;

	String modelTxt = rbundle.getString("Berechnung");
	 String fktTxt = rbundle.getString("Vergleichsfkt");
	 String cvalTxt = rbundle.getString("VerglWerte");

	public Legend(Document prj) {
		projekt = prj;
		myscale = 1f;
	}

	 /**
	  * A null or empty argument keeps the current text, so callers can change one label without
	  * touching the others.
	  */
	 public void setTxt(String mtxt, String ftxt, String cvtxt) {
	 if( mtxt != null && mtxt.length() > 0 ) modelTxt = mtxt;
	 if( ftxt != null && ftxt.length() > 0 ) fktTxt = ftxt;
	 if( cvtxt != null && cvtxt.length() > 0 ) cvalTxt = cvtxt;
	 }

	 @Override
	 public void paint(Graphics g) {
		 if (ks == null)
			 return;

		 int textbreite = 0;
		 // The scale is saved here and restored at the end, so repeated paints do not multiply the
		 // global factor into the stored value again.
		 float savescale = myscale;
		 Graphics2D g2d = (Graphics2D) g;
		 String[] vHochStr = ks.varHochStr.split(";");

		 myscale = myscale * Statics.prefsDialog.graphicsScale;
		 g2d.scale(myscale, myscale);
		 g.setFont(new Font("Dialog", Font.PLAIN, 12));

		 // Height is a 4-pixel top margin, 16 pixels per row and a 4-pixel bottom margin. For
		 // example, "a;b" with the function row shown gives 4 + 32 + 16 + 4 = 56.
		 int h = 4;
		 h = h + 16 * vHochStr.length; // Berechnungen
		 if (ks.fktPlotted)
			 h = h + 16;
		 if (ks.wertePlotted)
			 h = h + 16;

		 h = h + 4;

		 // textbreite becomes the widest of all label texts, so every sample starts in the same
		 // column.
		 for (int i = 0; i < vHochStr.length; i++) {
			 String s = modelTxt + " " + vHochStr[i].strip() + ":";
			 if (textbreite < g.getFontMetrics().stringWidth(s))
				 textbreite = g.getFontMetrics().stringWidth(s);
		 }
		 if (textbreite < g.getFontMetrics().stringWidth(fktTxt))
			 textbreite = g.getFontMetrics().stringWidth(fktTxt);
		 if (textbreite < g.getFontMetrics().stringWidth(cvalTxt))
			 textbreite = g.getFontMetrics().stringWidth(cvalTxt);

		 // The width adds up to a 7-pixel left inset, the text, a 10-pixel gap, a 50-pixel sample
		 // and 3 pixels of margin.
		 setSize(7 + textbreite + 10 + 50 + 3, h);

		 g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		 g2d.setStroke(new BasicStroke(1f));

		 // Four translucent rounded rectangles, inset by 3, 2, 1 and 0 pixels, overlap so the
		 // shadow gets darker toward the middle. The white box drawn next is offset so that the
		 // shadow shows mostly on the right and bottom.
		 g.setColor(new Color(0,0,0,30));
		 for (int i = 3; i >= 0; i--) {
			 g.fillRoundRect(i, i, getWidth() - 2 * i, getHeight() - 2 * i, 8, 8);
		 }
		 g.setColor(Color.WHITE);
		 g.fillRect(1, 1, getWidth() - 4, getHeight() - 4);
		 g.setColor(Color.BLACK);
		 g.drawRect(1, 1, getWidth() - 4, getHeight() - 4);

		 // 15 is the text baseline of the first row. Each later row is 16 pixels lower, which
		 // matches the row heights used for h and in the isOn methods.
		 int yko = 15;
		 for (int i = 0; i < vHochStr.length; i++) { // Berechnungen Namen
			 String s = modelTxt + " " + vHochStr[i].strip() + ":";
			 g.drawString(s, 7, yko);

			 yko = yko + 16;
		 }
		 yko = 15;
		 Point point = new Point();
		 for (int i = 0; i < vHochStr.length; i++) { // Berechnungen Muster
			 g.setColor(Diagram.colorArray[projekt.zeichFarbIndex]);
			 ((Graphics2D) g).setStroke(new BasicStroke(projekt.linienStaerke, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
			 // drawLine takes int arguments, so linienStaerke / 16 is integer division here.
			 // Widths below 16 do not move the line at all, and a width of 0 draws markers only.
			 if (projekt.linienStaerke > 0)
				 g.drawLine(10 + textbreite, yko - 5 + projekt.linienStaerke / 16, 10 + textbreite + 50, yko - 5 + projekt.linienStaerke / 16);
			 // Three markers sit 8, 25 and 42 pixels into the 50-pixel sample, and index i picks
			 // the marker style for each calculation.
			 point.x = 10 + textbreite + 8;
			 point.y = yko - 5;
			 projekt.getModel().zeichnePunkt(g, point, projekt.punktGroesse, i);
			 point.x = 10 + textbreite + 25;
			 projekt.getModel().zeichnePunkt(g, point, projekt.punktGroesse, i);
			 point.x = 10 + textbreite + 42;
			 projekt.getModel().zeichnePunkt(g, point, projekt.punktGroesse, i);
			 yko = yko + 16;
		 }
		 
		 if (ks.fktPlotted) { // fkt mit Muster
			 Stroke fktStroke;
			 float lSt = projekt.fktBreite;
			 // Dash and gap lengths scale with the line width. For example, a fktStrichelung of 6
			 // at width 2 gives a dash of 12, and because 6 > 4 the gap is shortened to (6/2)*2 =
			 // 6.
			 if (projekt.fktStrichelung > 0) {
				 float dash1[] = { projekt.fktStrichelung * lSt, projekt.fktStrichelung * lSt };
				 if (projekt.fktStrichelung > 4)
					 dash1[1] = (projekt.fktStrichelung / 2) * lSt;
				 fktStroke = new BasicStroke(lSt, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, lSt, dash1, 0.0f);
			 } else
				 fktStroke = new BasicStroke(lSt, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, lSt);
			 g.setColor(Color.BLACK);
			 g.drawString(fktTxt, 7, yko);
			 g.setColor(Diagram.colorArray[projekt.fktFarbIndex]);
			 ((Graphics2D) g).setStroke(fktStroke);
			 g.drawLine(10 + textbreite, yko - 4 + projekt.fktBreite / 16, 10 + textbreite + 50, yko - 4 + projekt.fktBreite / 16);
			 yko = yko + 16;
		 }
		 
		 if (ks.wertePlotted) { // Werte mit Muster
			 g.setColor(Color.BLACK);
			 g.drawString(cvalTxt, 7, yko);
			 g.setColor(Diagram.colorArray[projekt.werteFarbIndex]);
			 // myscale at this point already includes the global graphics scale. Any scale other
			 // than exactly 1 shrinks the crosses and their stroke to 80 percent.
			 float pGr = projekt.wertePktGr * (myscale == 1f ? 1f : .8f);
			 // Half the cross size, truncated. For example, wertePktGr 10 at scale 1 gives pGr2 =
			 // 5, so each diagonal spans ±5 pixels around its centre.
			 int pGr2 = (int) (pGr / 2f);
			 float lSt = 1f * (myscale == 1f ? 1f : .8f);
			 ((Graphics2D) g).setStroke(new BasicStroke(lSt));
			 point = new Point( 10 + textbreite + 8, yko -5 );
			 g.drawLine(point.x - pGr2, point.y - pGr2, point.x + pGr2, point.y + pGr2);
			 g.drawLine(point.x - pGr2, point.y + pGr2, point.x + pGr2, point.y - pGr2);
			 point.x = 10 + textbreite + 25;
			 g.drawLine(point.x - pGr2, point.y - pGr2, point.x + pGr2, point.y + pGr2);
			 g.drawLine(point.x - pGr2, point.y + pGr2, point.x + pGr2, point.y - pGr2);
			 point.x = 10 + textbreite + 42;
			 g.drawLine(point.x - pGr2, point.y - pGr2, point.x + pGr2, point.y + pGr2);
			 g.drawLine(point.x - pGr2, point.y + pGr2, point.x + pGr2, point.y - pGr2);
		 }
		 // Undoes the scale applied at the start, so the Graphics object is returned to Swing
		 // unchanged.
		 g2d.scale(1f / myscale, 1f / myscale);
		 myscale = savescale;
	 }

	 public float getScale() {
		 return myscale;
	 }

	 public void setScale(float scale) {
		 myscale = scale;
	 }

	 public void setKS(Koordinatensystem ksys) {
		 ks = ksys;
	 }

	 /**
	  * Bestimmt, ob der Bereich der Berechnungen angeklickt wurde
	  * 
	  * @param p
	  * @return boolean
	  */
	 public boolean isOnModel(Point p) {
		 // Unlike paint, the isOn methods do not check ks, so setKS must have been called first.
		 // With two entries, any y up to 36 counts as the calculation rows.
		 String[] vHochStr = ks.varHochStr.split(";");
		 if (p.y - 4 <= vHochStr.length * 16)
			 return true;
		 return false;
	 }

	 public boolean isOnFkt(Point p) {
		 String[] vHochStr = ks.varHochStr.split(";");
		 // The function band is the 16 pixels after the calculation rows. It only counts when the
		 // function row is drawn.
		 if (ks.fktPlotted && p.y - 4 > vHochStr.length * 16 && p.y - 4 <= vHochStr.length * 16 + 16)
			 return true;
		 return false;
	 }
	 
	 public boolean isOnWerte(Point p) {
		 String[] vHochStr = ks.varHochStr.split(";");
		 // Everything below the calculation rows and the optional function row counts as the
		 // values row, even if the values row is not drawn.
		 if (p.y - 4 > vHochStr.length * 16 + (ks.fktPlotted ? 16 : 0))
			 return true;
		 return false;
	 }
}
