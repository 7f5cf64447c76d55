/*
 * Listens to a file chooser and paints a thumbnail of the selected file. When the selected file
 * changes, propertyChange reads the file with ImageIO, scales it so its longer side is 150 pixels
 * and asks for a repaint. paintComponent then draws whatever the thumbnail field holds.
 */
package gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/** File chooser accessory showing a thumbnail of the selected image. */
public class ImagePreviewPanel extends JPanel implements PropertyChangeListener {
	private static final int SIZE = 155;

	private Image thumbnail;

	public ImagePreviewPanel() {
		setPreferredSize(new Dimension(SIZE, SIZE));
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
			return;
		}
		// The thumbnail is cleared first, so a file that is not an image, or a read that fails,
		// leaves the panel empty instead of showing the previous picture.
		thumbnail = null;
		File file = (File) e.getNewValue();
		try {
			BufferedImage image = file == null ? null : ImageIO.read(file);
			if (image != null) {
				// the longer side fits the panel
				float scale = (float) (SIZE - 5) / Math.max(image.getWidth(), image.getHeight());
				// Math.max keeps each side at least one pixel: a 3000 by 10 image would otherwise
				// scale to 150 by 0.
				thumbnail = image.getScaledInstance(Math.max(1, (int) (image.getWidth() * scale)),
						Math.max(1, (int) (image.getHeight() * scale)), Image.SCALE_FAST);
			}
		} catch (Exception ex) {
			System.err.println("preview error:" + ex.toString());
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (thumbnail != null) {
			// The x offset of 5 takes up the 5 pixels subtracted from SIZE when the scale was
			// computed.
			g.drawImage(thumbnail, 5, 0, this);
		}
	}
}
