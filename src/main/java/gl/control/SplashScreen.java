package gl.control;

import gl.event.ItemReceiver;
import gl.panel.GraphicPanel;
import gl.utilities.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Image;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Splash Screen
 *
 */

public class SplashScreen extends JFrame implements ItemReceiver {
	// Background image
	private Image background;
	private GraphicPanel panel;
	private JLabel text;
	
	/** Creates a new instance of Splashscreen
	 *@param title window title
	 */
	public SplashScreen(String title) {
		super(title);
		this.getContentPane().setLayout(new BorderLayout());
		panel = new GraphicPanel();
		panel.setDrawMode(GraphicPanel.STRECH);
		this.getContentPane().add(panel,BorderLayout.CENTER);
		text = new JLabel();
		this.getContentPane().add(text,BorderLayout.SOUTH);
		this.setSize(400,400);
		// Centring uses the current window size, so setSize must come before this call.
		WindowUtils.centerWindow(this);
	}
	

	/**
	 * Set the image URL
	 */
	public void setImageURL(URL urlImage) throws Exception {
		panel.setImageURL(urlImage);
	}

	/**
	 * Set the image to draw
	 * @see Image
	 */
	public void setImage(Image image) {
		panel.setImage(image);
	}

	/**
	 * Display the notification
	 */
	public void newItem(Object item) {
		// Other item types and null are ignored, and the label keeps its previous text.
		if( item instanceof String)
			text.setText((String)item);
	}

}
