/*
 * Shows the existing projects in a table and lets the user pick one to open. The constructor runs
 * a ListProjects command and builds the rows from its results. If the command fails, an error box
 * shows its lastResult text and the table is still built from whatever the command holds. apply()
 * stores the selected row's first cell as State.sessionID, and getNumOfTracks asks the same
 * ListProjects object for that row's track count.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OpenDialog extends Dialog
{
   private ListProjects projects;
   private JList        list;
   private JTable       table;
   public OpenDialog()
   {
      super("ODTitle");
      
      // Second Panel

      JPanel secondPanel = new JPanel() {
         public Insets getInsets() { return new Insets(10,10,10,10); }
         };
      
      secondPanel.setLayout(new BoxLayout(secondPanel, BoxLayout.Y_AXIS));

      // --- List of projects -----------------------------------------------------

      projects = new ListProjects();
      try
      {
         projects.exec();
      }
      catch (CommandError e)
      {
         JOptionPane.showMessageDialog(CDcreator.mainWin, projects.lastResult, i18n("error"), JOptionPane.ERROR_MESSAGE);
      }

      // The row count comes from the length of getStrings(). JTable reads each element added from
      // getInfo(i) as one row's cells, laid out under the five column names below.
      final int size = projects.getStrings().length;
      Vector rowData = new Vector(size,0);
      for (int i=0 ; i<size ; i++)                          
         rowData.addElement(projects.getInfo(i));                         

      Vector columnNames = new Vector(5,0);
      columnNames.addElement(i18n("ODProject"));
      columnNames.addElement(i18n("ODDate"));
      columnNames.addElement(i18n("ODFiles"));
      columnNames.addElement(i18n("ODTracks"));
      columnNames.addElement(i18n("ODSizeKB"));
      
      table = new JTable(rowData,columnNames);
      table.setPreferredScrollableViewportSize(new Dimension(400, 200));
      secondPanel.add(new JScrollPane(table));

      getContentPane().add(secondPanel, BorderLayout.CENTER);

      // --- Buttons ------------------------------------------------------------------

      getContentPane().add(createControlPanel("ODOpen"), BorderLayout.SOUTH);

      // Sizes the window from its children's preferred sizes, including the table's 400x200
      // viewport.
      pack();

   }

   protected boolean apply()
   {
      // nothing selected
      if (table.getSelectedRow() < 0)
         return false;
        // Column 0 holds the project name, so that name becomes the session to open.
        String name = (String)table.getValueAt(table.getSelectedRow(),0);          
      if (name == null)
         return false;
       
      State.sessionID = name;
      return true;
   }
    int getNumOfTracks()
    {
        return projects.getNumOfTracks(table.getSelectedRow());
    }
}
