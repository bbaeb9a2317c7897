/*
 * Contract used by DoubleBufferHandler, which sizes an off-screen image through getSize and
 * createImage, then has paintFrame draw each frame into it.
 */
package de.selnevio.javaticker;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**  Mehtods for Image Double-Buffering
  */
public interface DoubleBufferedComponent {

	/**
	 * Receives the off-screen image's graphics; the handler never clears that image, so earlier
	 * frames stay unless overdrawn.
	 */
	public abstract void paintFrame( Graphics g);

	Dimension getSize();

	Image createImage( int w, int h);

}
