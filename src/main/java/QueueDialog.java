/*
 * Modal dialog shown while waiting in a server queue, with a text line, a rank label, a cancel
 * button and a button that calls CDcreator.showServerDocument. Cancel and closing the window both
 * go through handleButton, which records the press and hides the dialog so the blocking show
 * returns; wasClosed then tells the caller. setRank updates the rank label and re-centres the
 * dialog over its parent.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class QueueDialog extends JDialog
{
	JPanel panel;
	JLabel label;
	JButton button;
	/**
	 * Set by cancel or window close; never reset.
	 */
	boolean buttonPressed;
	
	public QueueDialog (JFrame parent, String title, String text)
	{
		super(parent, title, true);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				handleButton();
			}
		});

		panel = new JPanel()
		{
			public Insets getInsets()
			{
				return new Insets(10, 10, 10, 10);
			}
		};
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		JPanel queueNumberPanel = new JPanel()
		{
			public Insets getInsets()
			{
				return new Insets(10, 10, 10, 10);
			}
		};
		queueNumberPanel.setLayout(new BoxLayout(queueNumberPanel, BoxLayout.Y_AXIS));
		
		label = new JLabel(text);
		label.setAlignmentX(CENTER_ALIGNMENT);
		queueNumberPanel.add(label);
		
		queueNumberPanel.add(Box.createRigidArea(new Dimension(200, 10)));
		
		// The label field now refers to this second label, which setRank updates; "working" only
		// gives it a width for the first pack and is cleared afterwards.
		label = new JLabel("working");
		label.setAlignmentX(CENTER_ALIGNMENT);
		queueNumberPanel.add(label);
		
		panel.add (queueNumberPanel);
		
		JPanel buttonPanel = new JPanel()
		{
			public Insets getInsets()
			{
				return new Insets(10, 10, 10, 10);
			}
		};
		buttonPanel.setLayout(new FlowLayout());

		button = new JButton(CDcreator.i18n("cancel"));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				handleButton();
			}
		});
		buttonPanel.add(button);
		
		// After this, the button field holds the status button.
		button = new JButton(CDcreator.i18n("showStatus"));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				CDcreator.showServerDocument("");
			}
		});
		buttonPanel.add(button);
		
		panel.add (buttonPanel);

		getContentPane().add(panel, BorderLayout.CENTER);

		pack();
		label.setText("");
	}
	
	public void handleButton()
	{
		buttonPressed = true;
		this.setVisible(false);
	}
	
	public void pack()
	{
		super.pack();
		
		// Re-centres on the parent's bounds after every pack, including the ones setRank triggers.
		Rectangle r = getParent().getBounds();
		Rectangle r2 = getBounds();
		setLocation(r.x + (r.width - r2.width) / 2,
			r.y + (r.height - r2.height) / 2);
	}
	
	public void setRank(int rank)
	{
		label.setText(CDcreator.i18n("queue") + " " + rank);
		pack();
	}
	
	public boolean wasClosed()
	{
		return buttonPressed;
	}
}
