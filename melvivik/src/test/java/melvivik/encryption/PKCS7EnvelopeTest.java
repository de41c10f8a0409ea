/*
 * Runs PKCS7Envelope's window end to end. The test finds its text areas and labelled buttons in
 * layout order and enters text in the first area. The first button fills the second area with
 * ciphertext, and the second button fills the third area, which must match the original text.
 */
package melvivik.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.Test;

public class PKCS7EnvelopeTest
{
	@Test
	public void encryptThenDecryptGivesTheTextBack()
	{
		PKCS7Envelope window = new PKCS7Envelope();
		List areas = new Vector();
		List buttons = new Vector();
		// Areas and buttons are collected in depth-first component order; the indices below rely
		// on that order.
		collect(window.getContentPane(), areas, buttons);
		JTextArea plain = (JTextArea)areas.get(0);
		JTextArea cipher = (JTextArea)areas.get(1);
		JTextArea decrypted = (JTextArea)areas.get(2);

		plain.setText("Secret text for the envelope");
		((JButton)buttons.get(0)).doClick();
		assertTrue(cipher.getText().length() > 0);
		assertFalse(cipher.getText().contains("Secret"));
		((JButton)buttons.get(1)).doClick();
		assertEquals("Secret text for the envelope", decrypted.getText());
	}

	private static void collect(Container container, List areas, List buttons)
	{
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			if (components[i] instanceof JTextArea)
				areas.add(components[i]);
			else if (components[i] instanceof JButton && ((JButton)components[i]).getText().length() > 0)
				buttons.add(components[i]);
			else if (components[i] instanceof Container)
				collect((Container)components[i], areas, buttons);
		}
	}
}
