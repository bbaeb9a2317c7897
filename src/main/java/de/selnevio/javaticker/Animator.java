package de.selnevio.javaticker;

import java.awt.Component;

/** Animation  is driven by own thread
  */
public class Animator implements Runnable {

	private Component	comp;
	private int		delay = MIN_DELAY;
	private static final int	MIN_DELAY = 20;
	private volatile Thread	animationThread;

	/** Provide frame rate for animation in msec     
*/
	public final void setDelay( int r) {
		// Values at or below MIN_DELAY (20 ms) are ignored and the previous delay stays, so the
		// frame delay never drops under 20 ms.
		if (r > MIN_DELAY)
			delay = r;
	}

	public final int getDelay() {
		return delay;
	}

	/**  Start the animation thread. 
	*/
	public void start() {
	    animationThread = new Thread(this, "Animator");
	    animationThread.start();
	}

	/**  Stop the animation thread.
	*/
	public void stop() {
	    // Only clears the reference and does not interrupt; the running thread sees this after its
	    // current sleep and exits within one delay.
	    animationThread = null;
	}

	/**  Run animation thread. Update view until thread is stopped. 
	*/
	public void run() {
	    Thread me = Thread.currentThread();
	    me.setPriority(2);
	
	    // The loop runs only while this thread is the current animationThread, so a start() after
	    // stop() also makes any older thread exit.
	    while (me == animationThread) {
	        try {
	            Thread.sleep( delay);
	        } catch (InterruptedException e) {
	            animationThread = null;
	            return;
	        }
	        comp.repaint(); 
	    }
	}

	/**  Constructor
	*/
	public Animator( Component component) {
		comp = component;
	}

}
