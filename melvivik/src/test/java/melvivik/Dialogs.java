package melvivik;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the dialogs the programs open, from another thread. Dropdown choices (the
 * entry ending with the answer), PINs and file names (null cancels) are taken in order from the
 * queue; message dialogs are closed with OK and their text is kept.
 */
public class Dialogs
{
	private static final LinkedList answers = new LinkedList();
	public static final List messages = new Vector();
	public static Object[] lastChoices;
	private static final Set seen = new HashSet();

	static
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						Thread.sleep(100);
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								Window[] windows = Window.getWindows();
								// a dialog is answered from the scan after the one that first sees it, when its
								// own shown event (which resets its value) has been handled
								for (int i = 0; i < windows.length; i++)
									if (windows[i] instanceof JDialog && windows[i].isShowing() && !seen.add(windows[i]))
										close((JDialog)windows[i]);
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized void answer(String... values)
	{
		messages.clear();
		for (int i = 0; i < values.length; i++)
			answers.add(values[i]);
	}

	public static String allMessages()
	{
		return messages.toString();
	}

	private static synchronized void close(JDialog dialog)
	{
		JFileChooser chooser = (JFileChooser)find(dialog, JFileChooser.class);
		JOptionPane pane = (JOptionPane)find(dialog, JOptionPane.class);
		if (chooser != null && !answers.isEmpty())
		{
			String name = (String)answers.removeFirst();
			if (name == null)
				chooser.cancelSelection();
			else
			{
				chooser.setSelectedFile(new File(name).getAbsoluteFile());
				chooser.approveSelection();
			}
		}
		else if (pane != null && pane.getSelectionValues() != null)
		{
			if (answers.isEmpty())
				return;
			Object[] choices = pane.getSelectionValues();
			lastChoices = choices;
			String wanted = (String)answers.removeFirst();
			for (int i = 0; i < choices.length; i++)
				if (choices[i] != null && choices[i].toString().endsWith(wanted))
					pane.setInputValue(choices[i]);
			pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
		}
		else if (pane != null && pane.getMessage() instanceof Object[])
		{
			if (answers.isEmpty())
				return;
			JPasswordField field = (JPasswordField)((Object[])pane.getMessage())[1];
			field.setText((String)answers.removeFirst());
			pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
		}
		else if (pane != null)
		{
			messages.add(String.valueOf(pane.getMessage()));
			pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
		}
	}

	private static Component find(Container container, Class type)
	{
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			if (type.isInstance(components[i]))
				return components[i];
			if (components[i] instanceof Container)
			{
				Component found = find((Container)components[i], type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
