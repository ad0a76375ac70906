import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Draws the queue in front of the writer: one box for each job, this client's job in red at the
 * given rank (1 = next).
 */
class QueueView extends JComponent {
  private static final int BOX = 14;
  private final int rank;

  QueueView(int rank) {
    this.rank = rank;
    Dimension size = new Dimension(Math.min(rank, 20) * (BOX + 4) + 3 * BOX, BOX + 10);
    setPreferredSize(size);
    setMaximumSize(size);
  }

  protected void paintComponent(Graphics g) {
    // the writer
    g.setColor(Color.darkGray);
    g.fillRect(0, 5, 2 * BOX, BOX);
    // the jobs waiting, the nearest first
    int shown = Math.min(rank, 20);
    for (int i = 1; i <= shown; i++) {
      g.setColor(i == shown ? Color.red : Color.lightGray);
      g.fillRect(2 * BOX + i * (BOX + 4) - BOX, 5, BOX, BOX);
    }
  }
}
