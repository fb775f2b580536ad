/*
 * Keeps an editable grid of Double values shown beside the model's own results, in a JTable whose
 * model wraps the shared tabData and spaltenNamen arrays. Values arrive by typing into cells, by
 * pasting from the system clipboard, or by importing a file in one of several formats. Each of
 * these paths ends by replacing tabData or writing into it, rebuilding the table model, and asking
 * the document's diagram to redraw. Right-click menus on cells and headers drive cut, copy, paste,
 * selection, number format and column naming, and the header menu names a column after a model
 * variable. The shared formatter df, with nachkStellen, governs both cell display and the copy of
 * selected rows.
 */
package de.zallevo.base;

import de.zallevo.guitools.AutoDialog;
import de.zallevo.guitools.TableImportDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Tabelle für die Verwaltung von importierten Messdaten, die z.B. mit den 
 * modellierten Daten verglichen werden sollen
 */
public class VergleichsTabelle extends Tabelle implements MouseListener, ListSelectionListener, ClipboardOwner{
   private static final long serialVersionUID = 1L;
   private final ResourceBundle rbundle=ResourceBundle.getBundle("de/zallevo/base/resources/Tabelle",Statics.locale);
   /**
    * Reference to this instance, used where the table, its header and its selection model register
    * this object as a listener.
    */
   private final VergleichsTabelle me=this;
   private final JPopupMenu popup=new JPopupMenu();
   /**
    * Rebuilt on every header popup trigger from the model's current variable list.
    */
   private JPopupMenu headerPopup;
   /**
    * Holds ten checkbox items labelled 0 to 9; an item's index equals its digit count, which
    * setzeStellenAnz and mouseClicked rely on.
    */
   private final JMenu nachkStellenMenu=new JMenu(rbundle.getString("Nachkommastellen"));
   /**
    * Read by the table model for every cell and by the renderer to grey the text, so toggling it
    * affects all cells at once.
    */
   private boolean isEditible=true;
   /**
    * Column under the last mouse event; handlePopupMenu renames this column when a header menu
    * item is chosen.
    */
   private int aktiveSpalte;
   /**
    * Starts with one blank column, so the first table is 50 rows by 1 column until updateTab takes
    * names from the model.
    */
   private String[] spaltenNamen={" "};
   /**
    * Shared by reference with the current myTableModel, so direct writes here show after a
    * repaint, while a replaced array needs a new model.
    */
   private Double[][] tabData;
   /**
    * Row count used for a fresh or cleared table.
    */
   private final int rowAnz_std=50;


   /**Konstruktor */
   public VergleichsTabelle(Document prj,int t) {
      document=prj;
      type=t;
      // Items are added in a fixed order that mouseClicked depends on: it enables them by position
      // (0 cut, 1 copy, 2 paste, 4 select all, 5 clear selection) and finds the notation item as
      // the one just before nachkStellenMenu, so inserting items here shifts those positions.
      ActionListener al=e -> handlePopupMenu(e.getActionCommand());
      JMenuItem mit=new JMenuItem(rbundle.getString("Ausschneiden"));
      mit.addActionListener(al);
      popup.add(mit);
      mit=new JMenuItem(rbundle.getString("Kopieren"));
      mit.addActionListener(al);
      popup.add(mit);
      mit=new JMenuItem(rbundle.getString("Einfuegen"));
      mit.addActionListener(al);
      popup.add(mit);
      popup.add(new JSeparator());
      mit=new JMenuItem(rbundle.getString("Alles_Auswaehlen"));
      mit.addActionListener(al);
      popup.add(mit);
      mit=new JMenuItem(rbundle.getString("Auswahl_aufheben"));
      mit.addActionListener(al);
      popup.add(mit);
      popup.add(new JSeparator());
      mit=new JMenuItem(rbundle.getString("Wissenschaftliche_Notation"));
      mit.addActionListener(al);
      popup.add(mit);
      popup.add(nachkStellenMenu);
      // Item i selects i decimal places; handlePopupMenu matches the action commands "0" to "9".
      for(int i=0;i<10;i++) {
         mit=new JCheckBoxMenuItem(""+i);
         mit.addActionListener(al);
         nachkStellenMenu.add(mit);
      }
      tabData=new Double[rowAnz_std][1];
      tab=new JTable(new myTableModel(spaltenNamen,tabData));
      tab.setBackground(new Color(238,255,234));
      tab.setSelectionBackground(new Color(218,235,214));
      // Every column reports Double.class, so this renderer and editor handle every cell.
      tab.setDefaultRenderer(Double.class, new MyCellRenderer());
      tab.setDefaultEditor(Double.class, new MyCellEditor());
      tab.setGridColor(Color.LIGHT_GRAY);
      tab.addMouseListener(me);
      tab.getTableHeader().setDefaultRenderer(new MyHeaderCellRenderer());
      tab.getSelectionModel().addListSelectionListener(me);
      // With reordering and resizing off, view column indices stay equal to the model indices used
      // in tabData.
      tab.getTableHeader().setReorderingAllowed(false);
      tab.getTableHeader().setResizingAllowed(false);
      tab.getTableHeader().addMouseListener(me);
      tab.addKeyListener(new MyKeyListener());
      for(int j=0;j<tab.getColumnCount();j++) {
         tab.getColumnModel().getColumn(j).setMinWidth(40);
      }
      setMinimumSize(new Dimension(240,30));
      setViewportView(tab);
      // Widens the table to the model's columns if a model is already loaded.
      updateTab();
   }


   /**
    * Aktualisiert die Tabelle mit den aktuellen Inhalten von tabData und spaltenNamen
    * und ändert ggf. das Layout
    */
   @Override
   public void updateTab() {
      // Without a model there are no column names to take, and the table keeps its current layout.
      if(document.getModel()==null)
         return;
      int jj=(document.getModel()).WERTENVAR;
      // Columns only ever grow here, e.g. 1 blank name and WERTENVAR 3 take the model's three
      // names and rebuild tabData at the same row count, with old column 0 copied and the new
      // columns empty.
      if(jj>spaltenNamen.length) {
         spaltenNamen=document.getModel().getSpaltenNamen();
         createNewTabData(getRowCount(),spaltenNamen.length);
      }
      // A fresh model is set each time, so a replaced tabData array becomes visible.
      tab.setModel(new myTableModel(spaltenNamen,tabData));
   }


   /**
    * Ersetzt die gesamten Tabellendaten
    * @param data Daten
    * @param snamen Spaltennamen
    */
   public final void update(Double[][] data,String[] snamen) {
      if(document.getModel()==null)
         return;
      // The model takes its column count from snamen and its row count from data.
      tabData=data;
      spaltenNamen=snamen;
      tab.setModel(new myTableModel(spaltenNamen,tabData));
   }


   /**
    * Implementierung der Reaktionen auf Auswahl eines Popup-Menu-Items
    * @param cmd ActionCommand des selektierten MenuItems
    */
   @Override
   void handlePopupMenu(String cmd) {
      // Commands are the localized item labels, so each branch compares against the same bundle
      // strings used to build the menus.
      if(cmd.equals(rbundle.getString("Ausschneiden"))) {
         cutCells();
         return;
      }
      if(cmd.equals(rbundle.getString("Kopieren"))) {
         toClipboard(false);
         return;
      }
      if(cmd.equals(rbundle.getString("Einfuegen"))) {
         fromClipboard();
         return;
      }
      if(cmd.equals(rbundle.getString("Alles_Auswaehlen"))) {
         tab.selectAll();
         repaint();
         return;
      }
      if(cmd.equals(rbundle.getString("Auswahl_aufheben"))) {
         tab.removeRowSelectionInterval(0,tab.getRowCount()-1);
         repaint();
         return;
      }
      if(cmd.equals(rbundle.getString("Wissenschaftliche_Notation"))) {
         toScientificNotation();
         document.getViewer().showHideTable(1.);
         return;
      }
      // mouseClicked swaps the notation item's label, so while scientific notation is on its
      // command is this text.
      if(cmd.equals(rbundle.getString("Dezimale_Notation"))) {
         toDecimalNotation();
         document.getViewer().showHideTable(1.);
         return;
      }
      for(int i=0;i<10;i++)
         if(cmd.equals(""+i)) {
            setzeStellenAnz(i);
            document.getViewer().showHideTable(1.);
            return;
         }
      // Any other command comes from the header menu and is a variable name, which becomes the
      // name of the column last clicked, e.g. choosing x over column 2 sets spaltenNamen[2] to x;
      // since the fixed commands are checked first, a variable named like one of them is handled
      // as that command.
      spaltenNamen[aktiveSpalte]=cmd;
      updateTab();
      document.getDiagramm().updateDiagramPlus();
   }


   /**
    * Reaktion auf Mouse-Klick
    */
   @Override
   public void mouseClicked(MouseEvent e) {
      // Recorded on every mouse event before the trigger check, so a later header menu choice
      // knows which column it names.
      aktiveSpalte=tab.columnAtPoint(e.getPoint());
      // isPopupTrigger is true on press on some systems and on release on others; mousePressed and
      // mouseReleased forward here so both cases are covered.
      if(e.isPopupTrigger()) {
         if(e.getComponent() instanceof JTableHeader) {
            ActionListener al=ae -> handleHeaderPopupSubMenu(ae.getActionCommand());
            headerPopup=new JPopupMenu();
            String[] vList=(document.getModel()).getVariableArray();
            if(vList==null)
               return;
            // The math font is made the default MenuItem font only while items are created, then
            // reset to null so other menus keep the look-and-feel font.
            UIManager.put("MenuItem.font",Statics.mathFont);
            for(String s:vList)
               if(!s.equals("SEPARATOR")) {
                  JMenuItem mit=new JMenuItem(s);
                  mit.addActionListener(al);
               }
            if(aktiveSpalte>=0) {
               // Header items go to handlePopupMenu, where a variable name falls through to the
               // column-rename branch.
               al= ae -> handlePopupMenu(ae.getActionCommand());
               for(String s:vList)
                  if(s.equals("SEPARATOR"))
                     headerPopup.add(new JSeparator());
                  else {
                     JMenuItem mit=new JMenuItem(s);
                     mit.addActionListener(al);
                     headerPopup.add(mit);
                  }
               // A list starting with SEPARATOR would otherwise open with a divider.
               if(headerPopup.getComponent(0) instanceof JSeparator)
                  headerPopup.remove(0);
               UIManager.put("MenuItem.font",null);
            }
            UIManager.put("MenuItem.font",null);
            headerPopup.show(e.getComponent(),e.getX(),e.getY());
            return;
         }
         // Cut, copy, paste and clear selection start disabled and are enabled only while at least
         // one row is selected; select all is always available.
         popup.getComponent(0).setEnabled(false);
         popup.getComponent(1).setEnabled(false);
         popup.getComponent(2).setEnabled(false);
         popup.getComponent(4).setEnabled(true);
         popup.getComponent(5).setEnabled(false);
         popup.getComponent(6).setEnabled(false);
         if(tab.getSelectedRowCount()>0) {
            popup.getComponent(0).setEnabled(true);
            popup.getComponent(1).setEnabled(true);
            popup.getComponent(2).setEnabled(true);
            popup.getComponent(5).setEnabled(true);
            popup.getComponent(6).setEnabled(true);
         }
         // The item before nachkStellenMenu toggles notation; its label, and so its action
         // command, names the notation it switches to.
         if(scientificNotation)
            ((JMenuItem)popup.getComponent(popup.getComponentIndex(nachkStellenMenu)-1)).setText(rbundle.getString("Dezimale_Notation"));
         else
            ((JMenuItem)popup.getComponent(popup.getComponentIndex(nachkStellenMenu)-1)).setText(rbundle.getString("Wissenschaftliche_Notation"));
         // The check mark goes to the item whose index equals nachkStellen, so one digit count
         // shows as checked.
         JMenu umenu=(JMenu)popup.getComponent(popup.getComponentIndex(nachkStellenMenu));
         for(Component item:umenu.getMenuComponents())
            ((JMenuItem)item).setSelected(false);
         ((JMenuItem)umenu.getMenuComponent(nachkStellen)).setSelected(true);
         popup.show(e.getComponent(),e.getX(),e.getY());
      }
   }


   @Override
   public void mousePressed(MouseEvent e) {
      /* manche OS erzwingen Popup-Menüs hier schon beim Drücken der Maustaste */
      mouseClicked(e);
   }


   @Override
   public void mouseReleased(MouseEvent e) {
      /* manche OS erzwingen Popup-Menüs nach dem Loslassen der Maustaste */
      mouseClicked(e);
      tab.repaint();
   }


   @Override
   public void mouseExited(MouseEvent e) {
   }

   @Override
   public void mouseEntered(MouseEvent e) {
   }


   /**
    * aufgerufen bei Änderungen der Zellselektion
    */
   @Override
   public void valueChanged(ListSelectionEvent e) {
      // Each change of row selection redraws the table and then the diagram's value plots.
      tab.repaint();
      document.getDiagramm().updateWertePlots();
   }


   /**
    * Hilfsroutine, um festzustellen, ob int val in int[] arr ist
    */
   @Override
   public boolean isInArray(int val,int[] arr) {
      // Linear scan; an empty arr gives false.
      for(int j=0;j<arr.length;j++)
         if(val==arr[j])
            return true;
      return false;
   }


   @Override
   public void lostOwnership(Clipboard clipboard,Transferable transferable) {
   }


   @Override
   public void toClipboard(boolean alles) {
      String text="";
      // With alles the whole table, header line included, goes out as raw Double text via
      // tabelleToText; otherwise only the selected rows go out, formatted with df.
      if(alles) {
         Clipboard clip=this.getToolkit().getSystemClipboard();
         StringSelection cont=new StringSelection(tabelleToText());
         clip.setContents(cont,this);
      }
      else {
         int rows[]=tab.getSelectedRows();
         // Rows are walked in table order and kept if selected, so output follows row order, and
         // every column of a selected row is copied, not only the selected cells.
         for(int ji=0;ji<tab.getRowCount();ji++)
            if(isInArray(ji,rows)) {
               String zeile="";
               // Each cell is followed by a tab whether empty or not, so a row holding 1.5 and
               // null becomes the df text of 1.5, two tabs and a newline.
               for(int j=0;j<tab.getColumnCount();j++)
                  if(tab.getValueAt(ji,j)!=null)
                     zeile=zeile.concat(df.format(tab.getValueAt(ji,j))).concat("\t");
                  else
                     zeile=zeile.concat("\t");
               text=text.concat(zeile).concat("\n");
            }
         // No selected rows means nothing is placed on the clipboard.
         if(text.length()==0)
            return;
         Clipboard clip=this.getToolkit().getSystemClipboard();
         StringSelection cont=new StringSelection(text);
         clip.setContents(cont,this);
      }
   }


   /** Werte aus der Zwischenablage übernehmen */
   public void fromClipboard() {
      Clipboard clip=this.getToolkit().getSystemClipboard();
      String s="";
      // On a failed read the error is reported and s stays empty, so the rest of the method
      // changes no cell.
      try {
         DataFlavor dflav=new DataFlavor(String.class,null);
         Transferable transf=clip.getContents(null);
         s=(String)transf.getTransferData(dflav);
      } catch(UnsupportedFlavorException  | IOException e) {
         document.errorMsg("Clipboard Error!",e.getLocalizedMessage(),null,true);
      }
      // Turning \r into \n makes CR, LF and CRLF line ends all split; CRLF then yields empty
      // lines, which the parse loop skips.
      s=s.replace('\r','\n');
      String[] lines=s.split("\n");
      int selRow=tab.getSelectedRow();
      int selCol=tab.getSelectedColumn();
      // If the paste would run past the last row, the table grows to selRow + lines.length rows
      // with every old value copied; blank lines are counted here too.
      if(selRow+lines.length>tab.getRowCount()) {
         Double[][] neuedaten=new Double[tab.getSelectedRow()+lines.length][tab.getModel().getColumnCount()];
         for(int i=0;i<tab.getRowCount();i++)
            for(int j=0;j<tab.getColumnCount();j++)
               neuedaten[i][j]=(Double)tab.getValueAt(i,j);
         tabData=neuedaten;
         updateTab();
      }
      // Rows fill from the selected row and columns from the selected column, and ii advances only
      // after a line with at least one parsed number, e.g. clipboard "1,5\t2\r\n3 4" pasted at row
      // 0 gives row 0 = 1.5, 2 and row 1 = 3, 4, skipping the empty line between them.
      int ii=selRow;
      for(String line:lines) {
         String[] felder=line.split("[\t; ]");
         boolean ausnahme=true;
         for(int j=0;j<felder.length;j++)
            try {
               // Decimal commas are accepted; a field that does not parse leaves its cell
               // unchanged, and fields past the last column throw index exceptions that the empty
               // catch drops.
               tabData[ii][j+selCol]=Double.parseDouble(felder[j].replace(',','.'));
               ausnahme=false;
            } catch(Exception e) {}
         if(!ausnahme)
            ii++;
      }
      // Rebuilds the model before the table and diagram are redrawn and the document is marked
      // changed.
      updateTab();
      tab.repaint();
      document.getDiagramm().updateDiagramPlus();
      document.setChanged(true);
   }


   /** Inhalt von gewählten Zellen ausschneiden */
   public void cutCells() {
      toClipboard(false);
      // The copy runs first, from values still present; then every column of each selected row is
      // set to null, matching the whole-row copy.
      int rows[]=tab.getSelectedRows();
      int cols=tab.getColumnCount();
      for(int i=0;i<rows.length;i++)
         for(int j=0;j<cols;j++)
            tabData[rows[i]][j]=null;
      updateTab();
      document.setChanged(true);
   }


   /**
    * liefert Anzahl der Spalten
    * @return anz
    */
   public int getColumnCount() {
      return tab.getColumnCount();
   }


   /**
    * liefert Anzahl der Reihen
    * @return anz
    */
   public int getRowCount() {
      return tab.getRowCount();
   }


   /**
    * liefert die Spaltennamen für Anzeige in Tabelle etc.
    * @return spaltenNamen
    */
   public String[] getSpaltenNamen() {
      return spaltenNamen;
   }


   /**
    * Fokus auf die Tabelle legen (wichtig z.B. für Tastenbefehle)
    */
   @Override
   public void requestFocus() {
      tab.requestFocus();
   }


   /**
    * berechnet tabData neu für rows-Zahl von Zeilen und cols Spalten
    * und übernimmt die Daten der tabData, falls diese in der Datenerzeugung
    * geändert wurde, aber die Tabelle noch die alte Zeilenzahl hat
    * @param rows Zeilen
    * @param cols Spalten
    */
   public void createNewTabData(int rows,int cols) {
      // Values are read through the current table model, so it must still wrap the old data; cells
      // outside the old size stay null, e.g. growing 50x1 to 50x3 keeps column 0 and leaves
      // columns 1 and 2 empty, while shrinking drops the cut rows and columns.
      Double[][] neuedaten=new Double[rows][cols];
      for(int i=0;i<rows;i++)
         for(int j=0;j<cols;j++)
            try{
               neuedaten[i][j]=(Double)tab.getValueAt(i,j);
            } catch(Exception e) {
               //index out of bounds, wenn Matrix mit mehr Zeilen, oder null zurückgegeben wird
            }
      tabData=neuedaten;
   }


   /**
    * Daten für die Vergleichstabelle aus Datei importieren
    */
   public void importTable() {
      // The user confirms first; declining returns before any file dialog or file access.
      AutoDialog autoDialog=new AutoDialog(document.getViewer().getWindow());
      if(!autoDialog.display(rbundle.getString("Sie_möchten_die_Tabelle_der_Vergleichswerte_neu_laden."),
            rbundle.getString("Die_Werte_sind_unwiederbringlich_verloren!"),Statics.rBundle.getString("Fortfahren"),Statics.rBundle.getString("Abbrechen")))
         return;
      String fname;
      String dir;
      String text=rbundle.getString("Text-Datei_mit_Datentabelle_aussuchen");
      // On macOS a Swing chooser is used; elsewhere the AWT FileDialog, whose null file means the
      // user cancelled.
      if(Statics.os.contains("Mac")) {
         JFileChooser fileDialog=new JFileChooser("");
         fileDialog.setDialogTitle(text);
         if(fileDialog.showOpenDialog(this)==JFileChooser.CANCEL_OPTION)
            return;
         dir=fileDialog.getCurrentDirectory().getPath()+"/";
         fname=fileDialog.getSelectedFile().getName();
      }
      else {
         FileDialog fileOpenDialog=new FileDialog(new JFrame(),text,FileDialog.LOAD);
         fileOpenDialog.setVisible(true);
         if(fileOpenDialog.getFile()==null)
            return;
         dir=fileOpenDialog.getDirectory();
         fname=fileOpenDialog.getFile();
      }
      // The format is chosen by extension: .cmbl/.gambl, .mmd and .labx/.labm are parsed here, and
      // anything else goes as text lines through TableImportDialog.
      if (fname.endsWith(".cmbl")||fname.endsWith(".gambl")) {
         int rows,cols;
         try {
            // The first pass only sizes the result: one column per line containing <DataColumn>,
            // and rows equal to the longest <ColumnCells> block.
            RandomAccessFile file=new RandomAccessFile(dir+fname,"r");
            cols=0;
            rows=0;
            String zeile;
            while(true) {
               zeile=file.readLine();
               if(zeile==null)
                  break;
               if(zeile.contains("<DataColumn>"))
                  cols++;
               if(zeile.contains("<ColumnCells>")) {
                  int r=0;
                  do {
                     zeile=file.readLine();
                     r++;
                  } while(!zeile.contains("</ColumnCells>"));
                  // The loop also counted the closing-tag line, so a block with three value lines
                  // reads four lines and yields r = 3.
                  r--;
                  if(r>rows)
                     rows=r;
               }
            }
            // The second pass reads the file again from the start to fill the sized array; col
            // starts at -1 so the first <DataColumn> makes it 0.
            file.seek(0);
            Double[][] neueDaten=new Double[rows][cols];
            String[] spalten=new String[cols];
            int col=-1;
            while(true) {
               zeile= file.readLine();
               if(zeile==null)
                  break;
               if(zeile.contains("<DataColumn>"))
                  col++;
               if(zeile.contains("<DataObjectName>"))
                  spalten[col]=zeile.substring(zeile.indexOf("<DataObjectName>")+16,zeile.indexOf("</DataObjectName>"));
               if(zeile.contains("<ColumnCells>")) {
                  int r=0;
                  while(true) {
                     zeile=file.readLine();
                     if(zeile.contains("</ColumnCells>"))
                        break;
                     // Each line inside the block is one value for this column, row by row;
                     // shorter columns leave their lower cells null.
                     neueDaten[r++][col]=Double.valueOf(zeile.trim());
                  }
               }
            }
            file.close();
            this.update(neueDaten,spalten);
         } catch(Exception e) {
            autoDialog=new AutoDialog(document.getViewer().getWindow());
            autoDialog.display(rbundle.getString("Fehler_beim_Laden_der_Tabellendatei!"),e.toString(),Statics.rBundle.getString("OK"));
            e.printStackTrace();
            return;
         }
      }
      else if (fname.endsWith(".mmd")) {
         try {
            String inputString;
            String[] parts;
            RandomAccessFile file=new RandomAccessFile(dir+fname,"r");
            // Only the first line is read; it holds the whole matrix as nested brackets.
            inputString=file.readLine();
            // Swapping brackets for § and # lets the row boundary "],[" be split on as "#,§", e.g.
            // [[1,2],[3,4]] becomes §§1,2#,§3,4## and splits into §§1,2 and 3,4##.
            inputString=inputString.replace('[','§').replace(']','#');
            parts=inputString.split("#,§");
            String s=parts[0];
            // The first row follows the leading §§, and its value count sets the column count.
            s=s.substring(s.indexOf("§§")+2);
            String[] ss=s.split(",");
            Double[][] neueDaten=new Double[parts.length][ss.length];
            for(int col=0;col<ss.length;col++)
               neueDaten[0][col]=Double.parseDouble(ss[col]);
            for(int row=1;row<parts.length-1;row++) {
               ss=parts[row].split(",");
               for(int col=0;col<ss.length;col++)
                  neueDaten[row][col]=Double.parseDouble(ss[col]);
            }
            // The last row ends at ##, which is cut off before parsing.
            s=parts[parts.length-1];
            ss=s.substring(0,s.indexOf("##")).split(",");
            for(int col=0;col<ss.length;col++) {
               neueDaten[parts.length-1][col]=Double.parseDouble(ss[col]);
               // Once parsed, the last row's string slots are reused as the column names #0, #1
               // and so on.
               ss[col]="#"+col;
            }
            file.close();
            this.update(neueDaten,ss);
         } catch(Exception e) {
            autoDialog=new AutoDialog(document.getViewer().getWindow());
            autoDialog.display(rbundle.getString("Fehler_beim_Laden_der_Tabellendatei!"),e.toString(),Statics.rBundle.getString("OK"));
            return;
         }
      }
      else if (fname.endsWith(".labx") || fname.endsWith(".labm")) {
      try {
         // The whole file is joined into one string without line breaks, so tags are found by
         // position.
         RandomAccessFile file=new RandomAccessFile(dir+fname,"r");
         text="";
         String zeile;
         do{
            zeile=file.readLine();
            if(zeile!=null) text+=zeile;
         }while(zeile!=null);
         file.close();
         int rows=0;
         int cols=0;
         int pos=0;
         do{
            pos=text.indexOf("<symbol>",pos);
            if(pos<0) break;
            // 15 skips the 14 characters of <values count= plus the opening quote, so s is the
            // digits up to the closing quote.
            pos=text.indexOf("<values count=",pos)+15;
            String s=text.substring(pos,text.indexOf("\"",pos));
            int i_temp=Integer.valueOf(s);
            // Each symbol with a positive count makes a column, and rows is the largest count.
            if(i_temp>0)cols++;
            if(i_temp>rows)rows=i_temp;
         }while(true);
         Double[][] neueDaten=new Double[rows][cols];
         String[] spalten=new String[cols];
         int col=0;
         pos=0;
         do{
            pos=text.indexOf("<symbol>",pos);
            if(pos<0) break;
            // The column name is the text between <symbol> and </symbol>; 8 is the opening tag's
            // length.
            spalten[col]=text.substring(pos+8,text.indexOf("</symbol>",pos+8));
            pos=text.indexOf("<values count=",pos)+15;
            String s=text.substring(pos,text.indexOf("\"",pos));
            int i_temp=Integer.valueOf(s);
            if(i_temp>0){
               for(int row=0;row<rows;row++){//ich gehe mal davon aus, dass überall genauso viele Werte stehen und eine Zeile genauso zusammengehört
                  // 7 skips the <value> tag; pos moves forward with each value, so the next search
                  // starts after it.
                  pos=text.indexOf("<value>",pos)+7;
                  s=text.substring(pos,text.indexOf("</value>",pos));
                  neueDaten[row][col]=Double.valueOf(s);
               }
               // A symbol with count 0 does not advance col, so the next symbol overwrites its
               // name.
               col++;
            }
         }while(col<cols);
         this.update(neueDaten,spalten);
      } catch(Exception e) {
         autoDialog=new AutoDialog(document.getViewer().getWindow());
         autoDialog.display(rbundle.getString("Fehler_beim_Laden_der_Tabellendatei!"),e.toString(),Statics.rBundle.getString("OK"));
         return;
      }
      }
      else {
         try {
            RandomAccessFile file=new RandomAccessFile(dir+fname,"r");
            String s;
            ArrayList<String> zeilen=new ArrayList<>();
            //alle zeilen einlesen
            while((s=file.readLine())!=null) {
               // Any comma with a digit on each side becomes a point, so both 1,5 and 3,4 turn
               // into 1.5 and 3.4 before the dialog sees them.
               s=s.replaceAll("(?<=[0-9]),(?=[0-9])",".");
               zeilen.add(s);
            }
            //Import-Dialogfenster
            TableImportDialog tableImportDialog=new TableImportDialog(document.getViewer().getWindow(),true,document);
            // Data and column titles are taken only when the dialog returns true.
            if (tableImportDialog.showDialog(zeilen)) {
               this.update(tableImportDialog.neueDaten,tableImportDialog.spaltenTitel);
            }
         } catch(Exception e) {
            autoDialog=new AutoDialog(document.getViewer().getWindow());
            autoDialog.display(rbundle.getString("Fehler_beim_Laden_der_Tabellendatei!"),e.toString(),Statics.rBundle.getString("OK"));
            e.printStackTrace();
            return;
         }
      }
      // Reached only after a format branch finished without error, since each failure returns
      // after its message.
      document.getDiagramm().updateDiagramPlus();
      document.setChanged(true);
   }


   /**
    * Daten übernehmen
    * @param data Daten
    */
   public void setData(Double[][] data) {
      // Only the array is swapped; the table shows the old array until updateTab or update sets a
      // new model.
      tabData=data;
   }


   /**
    * Umschaltung der Tabellendarstellung in wissenschaftliche Notation
    */
   @Override
   public void toScientificNotation(){
      scientificNotation=true;
      // Applying a pattern resets the fraction-digit settings, so the minimum is set again from
      // nachkStellen afterwards.
      df.applyPattern("#.#E0");
      df.setMinimumFractionDigits(nachkStellen);
   }


   /**
    * Umschaltung der Tabellendarstellung in dezimale Notation
    */
   @Override
   public void toDecimalNotation(){
      scientificNotation=false;
      df.applyPattern("#.##");
      df.setMinimumFractionDigits(nachkStellen);
   }


   /**
    * Einstellen der Anzahl der Stellen nach dem Komma
    */
   @Override
   public void setzeStellenAnz(int anz){
      JCheckBoxMenuItem item;
      // Clears every check mark, then checks the item at index anz, so anz must lie in 0 to 9.
      for(int i=0;i<nachkStellenMenu.getItemCount();i++){
         item=(JCheckBoxMenuItem)nachkStellenMenu.getItem(i);
         item.setSelected(false);
      }
      item=(JCheckBoxMenuItem)nachkStellenMenu.getItem(anz);
      item.setSelected(true);
      nachkStellen=anz;
      // Setting both minimum and maximum fixes the decimal places, e.g. anz 3 shows 2.5 with
      // exactly three decimals.
      df.setMinimumFractionDigits(nachkStellen);
      df.setMaximumFractionDigits(nachkStellen);
   }


   /**
    * Tabelle löschen
    */
   public void clearAll() {
      AutoDialog autoDialog=new AutoDialog(document.getViewer().getWindow());
      if(!autoDialog.display(rbundle.getString("Sie_möchten_die_Tabelle_der_Vergleichswerte_löschen."),
            rbundle.getString("Die_Werte_sind_unwiederbringlich_verloren!"),Statics.rBundle.getString("Fortfahren"),Statics.rBundle.getString("Abbrechen")))
         return;
      // Old cells are nulled first because createNewTabData copies through the table model, which
      // still wraps this array, so the rebuilt 50-row table starts empty.
      for(int i=0;i<tab.getRowCount();i++)
         for(int j=0;j<tab.getColumnCount();j++)
            tabData[i][j]=null;
      // Column names come from the model again, dropping names set through the header menu or an
      // import.
      spaltenNamen=document.getModel().getSpaltenNamen();
      createNewTabData(rowAnz_std,spaltenNamen.length);
      tab.setModel(new myTableModel(spaltenNamen,tabData));
      document.getDiagramm().updateDiagramPlus();
      document.setChanged(true);
   }


   /**
    * Tabelle als nicht-editible setzen
    * @param tf  ist die Tabelle editible
    */
   public void setEditible(boolean tf) {
      // Read live by the table model and the renderer, so the next repaint shows the new state.
      isEditible=tf;
   }


   /**
    * Klasse für Tabellenmodell
    */
   class myTableModel extends AbstractTableModel {
      private static final long serialVersionUID = 1L;
      /**
       * Both arrays are kept by reference, so the outer class's direct writes to tabData appear
       * without a change event.
       */
      private final String[] columnNames;
      private final Object[][] data;


      public myTableModel(String[] colNam,Object[][] dat) {
         columnNames=colNam;
         data=dat;
      }


      @Override
      public int getColumnCount() {
         return columnNames.length;
      }


      @Override
      public int getRowCount() {
         // Rows come from data and columns from the names, so each data row needs at least as many
         // entries as there are names for getValueAt to stay in bounds.
         return data.length;
      }


      @Override
      public Object getValueAt(int row,int col) {
         return data[row][col];
      }


      @Override
      public String getColumnName(int col) {
         return columnNames[col];
      }


      @Override
      public Class getColumnClass(int c) {
         // Reporting Double for every column routes all cells to MyCellRenderer and MyCellEditor.
         return Double.class;
      }


      @Override
      public boolean isCellEditable(int row,int col) {
         return isEditible;
      }


      @Override
      public void setValueAt(Object value,int row,int col) {
         try{
            // An out-of-range write is dropped and fires no update event.
            data[row][col]=value;
         } catch(Exception e) {
            return;
         }
         fireTableCellUpdated(row,col);
      }
   }


   /**
    * Klasse für den CellRenderer der JTable
    */
   class MyCellRenderer extends DefaultTableCellRenderer {
      private static final long serialVersionUID = 1L;

      public MyCellRenderer() {
         super();
      }

      @Override
      public void setValue(Object value) {
         // Alignment and colour are set on every call because one renderer component paints all
         // cells; grey marks a read-only table.
         setHorizontalAlignment(SwingConstants.RIGHT);
         if(!isEditible)
            setForeground(Color.GRAY);
         else
            setForeground(Color.BLACK);
         // Numbers are drawn with df, so the display follows the chosen notation and decimal
         // places.
         if(value!=null)
            super.setValue(df.format((Double)value));
         else
            super.setValue(null);
      }
   }


   /**
    * Klasse für den CellEditor der JTable
    */
   class MyCellEditor extends DefaultCellEditor {

      private static final long serialVersionUID = 1L;
      /**
       * Signature used to look up the column class's String constructor, which turns typed text
       * into the cell value.
       */
      Class[] argTypes=new Class[]{String.class};
      Constructor constructor;
      /**
       * Result handed to JTable through getCellEditorValue; reset to null when editing starts.
       */
      Object value;


      public MyCellEditor() {
         super(new JTextField());
         // Same shortcut listener as the table, so the paste and cut keys also work while a cell
         // is being edited.
         getComponent().addKeyListener(new MyKeyListener());
         getComponent().setName("Table.editor");
         ((JTextField)getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
      }


      @Override
      public boolean stopCellEditing() {
         String s=(String)super.getCellEditorValue();
         // The user has deleted the string value in a cell:
         // stop editing with null (or "" for String columns).
         if("".equals(s.trim())) {
            if(constructor.getDeclaringClass()==String.class)
               value=s;
            super.stopCellEditing();
         }
         try {
            // Commas become points before the Double(String) constructor runs; a failure marks the
            // field with a red border and returns false, which keeps the editor open.
            value=constructor.newInstance(s.replace(',','.'));
            //neue Datenzeile
            if(tab.getEditingRow()==tab.getRowCount()-1) {
               Double[][] neuedaten=new Double[tab.getRowCount()+1][tab.getModel().getColumnCount()];
               for(int i=0;i<tab.getRowCount();i++)
                  for(int j=0;j<tab.getColumnCount();j++)
                     neuedaten[i][j]=(Double)tab.getValueAt(i,j);
               neuedaten[tab.getSelectedRow()][tab.getSelectedColumn()]=(Double)value;
               tabData=neuedaten;
               updateTab();
            }
         } catch(Exception e) {
            ((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
            return false;
         }
         return super.stopCellEditing();
      }

      @Override
      public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column) {
         // Clears the previous result and red border before each edit.
         this.value=null;
         ((JComponent)getComponent()).setBorder(new LineBorder(Color.black));
         try {
            // Column class Object is treated as String; with this model every column is Double, so
            // the constructor found is Double(String).
            Class type=table.getColumnClass(column);
            if(type==Object.class)
               type=String.class;
            constructor=type.getConstructor(argTypes);
         } catch(Exception e) {
            return null;
         }
         // The editor opens with the df-formatted text that the cell shows.
         if(value!=null)
            return super.getTableCellEditorComponent(table,df.format((Double)value),isSelected,row,column);
         else
            return super.getTableCellEditorComponent(table,value,isSelected,row,column);
      }

      @Override
      public Object getCellEditorValue() {
         return value;
      }
   }


   /**
    * Klasse für Key-Listening
    * z.B. Hochladen von eingefügten Daten aus der Zwischenablage
    * und Schnelltasten
    */
   class MyKeyListener extends KeyAdapter {
      @Override
      public void keyPressed(KeyEvent e) {
         int code=e.getKeyCode(); // Laufende Nummer der Taste als Code
         // Command key on macOS, Control elsewhere.
         int maske=KeyEvent.META_DOWN_MASK;
         if(!Statics.os.contains("Mac"))
            maske=KeyEvent.CTRL_DOWN_MASK;
         // The mask test allows other modifiers to be held along with the shortcut key.
         if(code==KeyEvent.VK_V&&(e.getModifiersEx()&maske)==maske) {
            fromClipboard();
            try{
               // Cancelling rather than stopping discards the editor's text, so it is not written
               // over the pasted cell.
               tab.getCellEditor().cancelCellEditing();
            } catch(Exception e1) {
               //tab.getCellEditor() ist null, wenn keine Zelle geeditiert wird
            }
            // Consuming the event keeps the component from handling the key a second time.
            e.consume();
         }
         if(code==KeyEvent.VK_X&&(e.getModifiersEx()&maske)==maske) {
            try{
               // Cutting happens before the edit is cancelled; with no editor open the call throws
               // and the catch ignores it.
               cutCells();
               tab.getCellEditor().cancelCellEditing();
            } catch(Exception e1) {
               //tab.getCellEditor() ist null, wenn keine Zelle geeditiert wird
            }
            e.consume();
         }
      }
   }


   /**
    * Tabelle in Text konvertieren
    */
   private String tabelleToText() {
      String text, zeile="";
      text="";
      int i, j;
      // The first line holds the column names, each followed by a tab.
      for(j=0;j<tab.getColumnCount();j++)
         zeile+=tab.getColumnName(j)+"\t";
      text+=zeile+"\n";
      for(i=0;i<tab.getRowCount();i++) {
         zeile="";
         for(j=0;j<tab.getColumnCount();j++)
            if(tab.getValueAt(i,j)!=null)
               zeile+=tab.getValueAt(i,j)+"\t";
            else
               zeile+="\t";
         text+=zeile+"\n";
      }
      return text;
   }


   /**
    * Tabelle als Text in die Datei schreiben
    */
   public void writeTextData(RandomAccessFile f) throws Exception {
      // RandomAccessFile.writeBytes stores one byte per char, keeping only its low eight bits.
      f.writeBytes(tabelleToText());
   }
}
