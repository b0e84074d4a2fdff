/*
 * JTable for the rubric change rows: it sizes columns from a bold font and the header border, then
 * gives every column a text editor that selects the cell's whole content. Columns 0–2 have a fixed
 * width, and the rest may grow up to eight times their preferred width. getCellRenderer sets
 * alignment and background for each column every time it is called, and headers can be resized but
 * not reordered.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.reputil.FontUtil;
import ch.steph.util.Log;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class RubricChangeTable extends JTable {

  private static final long serialVersionUID = 1L;

  public RubricChangeTable(TableModel model) {
    super(model);
    setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);// ==> Automatic
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(false);
    setShowGrid(true);

    // Setze die Hoehe gemaess Schriftgroesse
    setRowHeight(getFont().getSize() + (getRowMargin() + 1) * 2);

    JTableHeader jTableHeader = getTableHeader();
    // nix verschiebn
    jTableHeader.setReorderingAllowed(false);
    // Spaltenbreite anpassen
    jTableHeader.setResizingAllowed(true);

    FontMetrics boldFontNee = getFontMetrics(FontUtil.getBoldChangedFont());
    // Rahmenbreite des Tabellenkopfs
    Insets borderPixels = new Insets(1, 1, 1, 1);
    try {
      borderPixels = UIManager.getBorder("TableHeader.cellBorder").getBorderInsets(jTableHeader);
    } catch (Exception e) {
      // dies ist nicht kritisch
      Log.write(4, this.getClass().getName(), "UI-Manager problem");
    }
    // Padding from the border, e.g. insets of 1 on each side give 4 + 2 * (1 + 1) = 8 pixels.
    int additionWidth = 4 + 2 * (borderPixels.left + borderPixels.right);
    // extra space for mmm
    int charWidth = boldFontNee.stringWidth("MM") + additionWidth;
    for (int i = 0; i < getColumnCount(); i++) {
      int preferredWidth = charWidth;
      // Column 0 fits four digits, columns 3–5 fit their header titles, and all other columns fit
      // the "original" title.
      switch (i) {
      case 0:
        preferredWidth = boldFontNee.stringWidth("1234") + additionWidth;
        break;
      case 3:
        preferredWidth = boldFontNee.stringWidth(StringResource.getString("rep_change_title_value")) + additionWidth;
        break;
      case 4:
        preferredWidth = boldFontNee.stringWidth(StringResource.getString("rep_change_title_remark")) + additionWidth;
        break;
      case 5:
        preferredWidth = boldFontNee.stringWidth(StringResource.getString("rep_change_title_date")) + additionWidth;
        break;
      default:
        preferredWidth = boldFontNee.stringWidth(StringResource.getString("rep_change_title_original")) + additionWidth;
        break;
      }
      if (getColumnModel() != null) {
        TableColumn column = getColumnModel().getColumn(i);
        if (column != null) {
          // The minimum is half the preferred width; columns 0–2 cannot grow beyond it, the others
          // up to eight times.
          column.setMinWidth(preferredWidth / 2);
          column.setPreferredWidth(preferredWidth);
          if (i < 3) {
            // fix sized
            column.setMaxWidth(preferredWidth);
          } else {
            // flexible sized
            column.setMaxWidth(preferredWidth * 8);
          }
        }
      }
    }

    // add CellEditors in order to select all text for any cell
    TableColumnModel tableColumnModel = super.getColumnModel();
    // Every column gets its own SelectingEditor, so starting an edit selects the old text.
    for (int i = 0; i < super.getColumnCount(); i++) {
      TableColumn column = tableColumnModel.getColumn(i);
      column.setCellEditor(new SelectingEditor(new JTextField()));
    }
  }

  /**
   * Spalten unterschiedlich ausrichten und einfaerben
   */
  public TableCellRenderer getCellRenderer(int row, int column) {
    // The renderer from super may be shared between cells, so alignment and background are set on
    // every call; the cast needs a JLabel-based renderer.
    TableCellRenderer renderer = super.getCellRenderer(row, column);
    JLabel label = (JLabel) renderer;
    switch (column) {
    // Columns 0 and 2 and the default case use the header background to mark them as
    // read-only-looking, while 3–5 use the normal table background.
    case 0:
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      try {
        // change for osX !
        label.setBackground(UIManager.getColor("TableHeader.background"));
      } catch (Exception e) {
        // dies ist nicht kritisch
        Log.write(4, this.getClass().getName(), "UI-Manager problem");
      }
      break;
    case 2:
      label.setHorizontalAlignment(SwingConstants.CENTER);
      try {
        label.setBackground(UIManager.getColor("TableHeader.background"));
      } catch (Exception e) {
        // dies ist nicht kritisch
        Log.write(4, this.getClass().getName(), "UI-Manager problem");
      }
      break;
    case 3:
      label.setHorizontalAlignment(SwingConstants.CENTER);
      try {
        label.setBackground(UIManager.getColor("Table.background"));
      } catch (Exception e) {
        // dies ist nicht kritisch
        Log.write(4, this.getClass().getName(), "UI-Manager problem");
      }
      break;
    case 4:
      label.setHorizontalAlignment(SwingConstants.LEFT);
      try {
        label.setBackground(UIManager.getColor("Table.background"));
      } catch (Exception e) {
        // dies ist nicht kritisch
        Log.write(4, this.getClass().getName(), "UI-Manager problem");
      }
      break;
    case 5:
      // Column 5 sets no alignment, so it keeps whatever alignment the returned renderer last had.
      try {
        label.setBackground(UIManager.getColor("Table.background"));
      } catch (Exception e) {
        // dies ist nicht kritisch
        Log.write(4, this.getClass().getName(), "UI-Manager problem");
      }
      break;
    default:
      label.setHorizontalAlignment(SwingConstants.LEFT);
      try {
        label.setBackground(UIManager.getColor("TableHeader.background"));
      } catch (Exception e) {
        // dies ist nicht kritisch
        Log.write(4, this.getClass().getName(), "UI-Manager problem");
      }
    }
    return renderer;
  }

  /**
   * modification: select whole text for every new editing
   */
  class SelectingEditor extends DefaultCellEditor {

    public SelectingEditor(JTextField textField) {
      super(textField);
    }

    /**
     * Selecting all text when editing starts means typing replaces the old value instead of
     * appending to it.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      Component superRet = super.getTableCellEditorComponent(table, value, isSelected, row, column);
      if (superRet instanceof JTextComponent) {
        ((JTextComponent) superRet).selectAll();
      }
      return superRet;
    }
  }
}
