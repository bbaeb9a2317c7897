package de.selnevio.javaticker;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/** The Image Double-Buffering performs an "invisible" update of an image off-screen
  * and transfers it back to the screen.
  */  
public class DoubleBufferHandler {

	/* off-screen image
	*/
	private Image		im;
	/* references of Graphics off-screen context
	*/
	private Graphics	offScreen;
	/* size of component */
	private Dimension	d;
	/* reference to component
	*/
	private DoubleBufferedComponent 	comp;
	/* offset in x/y where the image is drawn
	*/
	private int		dx = 0, dy = 0;

	/**  Set the Image Size
	*/
	public final void setSize( Dimension size) {
		d = size;
		// Each call makes a new image, and offScreen must be taken from that same image or frames
		// would be drawn into the old buffer.
		im = comp.createImage( d.width, d.height);
		offScreen = im.getGraphics();
	}

	/**  Update the off-screen image, transfer it to the screen.
	*/
	public final void update( Graphics g) {
		// On the first update the buffer is created from the component's stored size; later size
		// changes take effect only through setSize.
		if (im == null)
			setSize( comp.getSize());
		comp.paintFrame( offScreen);
		g.drawImage( im, dx, dy, null);
	}

	/**  Constructor
	*/
	public DoubleBufferHandler( DoubleBufferedComponent component) {
		comp = component;
	}

}
