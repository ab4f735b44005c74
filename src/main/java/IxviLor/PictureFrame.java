/*
 * Opens a window holding one image, loaded from bytes or from URL text; the private constructor
 * adds it as a label, then packs and shows the window.
 */
package IxviLor;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A window showing one image, sized to it.
 */
public class PictureFrame extends JFrame
{
	public PictureFrame(String title, byte[] image)
	{
		this(title, new ImageIcon(image));
	}

	public PictureFrame(String title, String url) throws Exception
	{
		this(title, new ImageIcon(new URL(url)));
	}

	private PictureFrame(String title, ImageIcon icon)
	{
		super(title);
		getContentPane().add(new JLabel(icon));
		pack();
		setVisible(true);
	}
}
