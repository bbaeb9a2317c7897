package de.selnevio.javaticker;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**  TickerCanvas paints the ticker image. 
	  */
public class QuotesTickerCanvas	extends	Canvas implements DoubleBufferedComponent {

	/** Time span between two updates in msec
	  */
	private static final int	UPDATE_RATE = 1000 * 15;

	/** Maximum format index
	  */
	public static final int		MAX_FORMAT = 4;

	/** Relative path name to host specific data file
	  */
	private String	tickerDataFile = "ticker_quotes.html";

	/** Ticker font name
	  */
	public String	tickerFontName = "SansSerif";

	/** Ticker font style
	  */
	private int	tickerFontStyle = Font.BOLD;

	/** Ticker font size
	  */
	public int	tickerFontSize = 12;

	/**  Colors for scrolling display (indexed by format). 
		  */
	private Color[]	tickerColors = {
		Color.black, Color.blue, new Color(0x00c83c), Color.red
		};

	/** Ticker background color
	  */
	private Color	tickerBackground = Color.white;

	/** Font height 
	    (used to calculate subsequent y offset on format indication)
	  */
	private int	fontHeight;

	/** Font stuff
	  */
	private FontMetrics	fm;

	/** Ticker font 
	  */
	private	Font	tickerFont;

	/**  Ticker text buffer of previous period
    */
	private Vector	tickerPrevious;

	/** Ticker text width
    */
	private int	tickerWidth;

	/**  Starting x position
	*/
	private int	x;

	/**  Starting y position
	*/
	private int	y;

	/**  Movement in pixels per update (can be negative)
	*/
	private int	dx = 1;

	/**  Rate of the animation, in msecs.          
	  */
	private int delay;

	/**  Count elapsed update ticks          
	  */
	private int	updateCount = 0;

	/**  Ticker is in motion           
	  */
	public boolean	motion = true;

	/**  Ticker content of most actual vector
	  */
	private Vector	tickerList;

	/** TickerCanvas owning codebase
	  */
	private URL	codeBase;

	/** TickerCanvas host
	  */
	private String	hostName;

	/** size of this canvas
	  */
	private Dimension	d;

	/**  Animation buffer handler          
	    */
	    private DoubleBufferHandler	dbHandler;


	/**  Initialize the ticker canvas
	*/
	public void	initCanvas( Animator animator) {
		// setSize must have been called before this, because d is read below to place the baseline
		// and to decide whether to scroll.
		dbHandler = new DoubleBufferHandler( this);
		//	fetch ticker font
		tickerFont = new Font( tickerFontName, tickerFontStyle, tickerFontSize);
		fm = getFontMetrics( tickerFont);
		// TickerCanvas font base line position is center
		fontHeight = fm.getHeight();
		// fetch update frame rate
		delay = animator.getDelay();
		// Initialize starting point
		x = 0;
		// Baseline sits a sixth of the font height below the middle, e.g. height 22 and fontHeight
		// 18 give y = 11 + 3 = 14.
		y = d.height / 2 + fontHeight / 6;
		//	read data from document base
		readData();
		// Vector.clone is shallow, so both lists share the same TickerObject entries, which are
		// never changed after creation.
		tickerPrevious = (Vector) tickerList.clone();
		// disable scrolling if
		// 1) applet window arguments is set that way or
		// 2) ticker is complete visible
		if (dx == 0 || tickerWidth <= d.width)	{
			motion = false;
			// check at rare rate for data updates
			animator.setDelay( UPDATE_RATE);
		}
	}

	/**  Validate names of host accessing data
	*/
	private void validateHost() {
		String filename = new String(tickerDataFile);
		URL npath;
		StringBuffer s = new StringBuffer();
		String msg = "";
		// open the text file, attached to the applet
		try	{
			npath = new URL( codeBase, filename);
			//  Open a connection to the remote file.
			InputStream ir = npath.openStream();
			BufferedReader mdatareader =
			    new BufferedReader( new InputStreamReader( ir));
			String hs = (String) mdatareader.readLine();
			if (hs == null) { 
				msg = new StringBuffer("Data File is Empty:").append(filename).toString();
			}
			else if (!hs.startsWith( "@") || hs.indexOf( hostName, 1) == -1) { 
				msg = "Unsupported Host - please contact Example Ltd";
			}
			ir.close();
			mdatareader.close();
		}
		catch (IOException e) { 
			msg = new StringBuffer("Read Error on Data File:").append(e.getMessage()).toString();
		}
		if (msg != "") {
			System.out.println( this.getClass().getName()+": "+msg);
			throw new IllegalArgumentException( msg);
		}
	}

	/**  Read the data file from URL into the ticker list 
	*/
	private void readData() {
		URL npath;
		InputStream ir = null;
		StringBuffer s = new StringBuffer();
		// A fresh list on every call; after a read error it keeps only the entries read so far,
		// and tickerWidth covers just those.
		tickerList = new Vector();
		// open the text file, attached to the applet
		try	{
			npath = new URL( codeBase, tickerDataFile);
			//  Open a connection to the remote file.
			ir = npath.openStream();
			BufferedReader mdatareader =
			    new BufferedReader( new InputStreamReader( ir, "ISO-8859-1"));
		    String	line;
			int fi, sub;
		    // Read the lines and add the formatted entries to the vector
		    while ((line = mdatareader.readLine()) != null)	{
		    	// process lines beginning with # (default format is 1)
				if (line.startsWith("#")) {
			    	// Only lines starting with "#" are used. "#3abc" gives format 3 and text
			    	// "abc"; a digit outside 1..4 gives format 1 and is still stripped; a
			    	// non-digit or a lone "#" keeps format 1 and leaves the "#" in the text.
			    	fi = 1;
			    	sub = 0;
			    	try {
			    		fi = Integer.parseInt( line.substring( 1, 2));
			    		if (fi < 1 || fi > MAX_FORMAT)
			    			fi = 1;
			    		line = line.substring( 2);
			    	}
			    	catch (Exception e) {}
			    	// get sub script definitions
			    	if (fi > 2)
		    			sub = fontHeight / 3;
					tickerList.addElement( new TickerObject( fi, line, sub));
					s.append( line);
				}
			}
			ir.close();
			mdatareader.close();
		}
		catch (Exception e)	{
			System.out.println( "Read Error on Data File:"+e.getMessage());
		}
		// A read error skips the close calls above, so the stream is closed here as well.
		finally	{
			try	{
				if (ir != null)
					ir.close();
			}
			catch (IOException e) { }
		}
		// calculate width of all data elements 
		tickerWidth = fm.stringWidth( s.toString());
	}

	/** Paint one ticker frame into the given (off-screen) graphics context.
	*/
	public void	paintFrame( Graphics g)	{
	    	// Erase and paint canvas with background color
		int	cx = 0;
		g.setColor( tickerBackground);
	    	g.fillRect( 0, 0, d.width, d.height);
		// Set up the font.
		g.setFont( tickerFont);
		//  Draw Ticker only in a motion (animation) cycle
		if	(motion)	{
			// Add delay to count how many update frames occured
			updateCount += delay;
			//  Move drawing frame left by dx
			x -= dx;
			// A negative dx moves the text right: once its start passes the left edge, drawing
			// starts one text width left of the edge, so the text keeps coming in from the left.
			if	(x > 0)
				x = -tickerWidth;
			// True once the right end of the text is inside the view; from then on each frame
			// copies the current list, and the file is reread only once at least 15 s have been
			// counted.
			if (x + tickerWidth < d.width) {
				// complete scrolling of old ticker data is reached
				// save last and present actual list
				tickerPrevious = (Vector)tickerList.clone();
				// if aging time ist passed:
				// initiate update; ticker will start from right again
				if (updateCount >= UPDATE_RATE) {
					updateCount = 0;
					readData();
				}
			}
			// scroll the -fadeout- old value; put new value at end
			cx = paintText( cx, g, tickerPrevious);
			paintText( cx, g, tickerList);
			// Once the text has scrolled out past the left edge, drawing starts again from the
			// left edge.
			if	(x + tickerWidth < 0)	{
				// reset moving location; old ticker list is started again
				x = 0;
			}
		}
		//  Draw Ticker only once, don't update, don't move 
		else	{
			// The still display rereads the file on every frame; with the 15000 ms delay set in
			// initCanvas this happens every 15 s.
			readData();
			paintText( cx, g, tickerList);
		}
	}

	/** Paint ticker text and return present x value
   */
	private int paintText( int cx, Graphics g, Vector tickerView) {
		Enumeration	elements = tickerView.elements();
		TickerObject	to;
		while (elements.hasMoreElements())	{
			to = (TickerObject)elements.nextElement();
			// Format 1..MAX_FORMAT selects colour index format-1.
			g.setColor( tickerColors[to.format-1]);
			g.drawString( to.text, x + cx, y + to.sub);
			cx += fm.stringWidth( to.text);
		}
		return cx;
	}

	/** Store new component size.
	  */
	public	void	setSize( Dimension	size)	{
		// A height below 1, as before layout, is replaced by 600x30.
		if (size.height < 1)	{
			d = new Dimension( 600, 30);
		}
		else	{
			d = size;
		}
	}

	/** Return the new component size.
	  */
	public	Dimension	getSize()	{
		return d;
	}

	/** Return ticker font
	    */
		public Font getFont() {
		return tickerFont;
	}

	/**  Handle paint event. 
	    */
	public	void	update( Graphics g)	{
		// Overrides Canvas.update, which would first clear the area to the background colour, so
		// each frame goes straight from the buffer.
		dbHandler.update( g);
	}

	/**  Handle paint event. 
	    */
	public	void	paint( Graphics g)	{
		update( g);
	}


	/**  Set parameter data file (relative file name)
	*/
	public void setDataFile( String f)	{
		tickerDataFile = f;
	}


	/**  Set parameter color (indexed by format)
	*/
	public void setColor( int index, int c) {
		// Only the low 24 bits are used, e.g. 0x00c83c gives red 0, green 200, blue 60.
		tickerColors[index-1] = new Color( (c & 0x00ff0000) >> 16,
			 (c & 0x0000ff00) >> 8, c & 0x000000ff);
	}


	/**	Set parameter background	
	*/
	public	void 	setBackground( int c)	{
		// Same conversion as setColor; higher bits are dropped.
		tickerBackground = new Color( (c & 0x00ff0000) >> 16,
		 	(c & 0x0000ff00) >> 8, c & 0x000000ff);
	}


	/**  Set parameter delta in x  pixels (= scrolling speed)
	*/
	public void setDx( int delta)	{
		// negative value scrolls to right
		dx = delta;
	}


	/**  Set font point size
	*/
	public void setFontSize( int size)	{
		// Takes effect only when initCanvas builds the font.
		tickerFontSize = size;
	}


	/**  Set font style (plain, bold, italic)
	*/
	public void setFontStyle( String style)	{
		// decode style parameter
		if (style.compareTo( "plain") == 0)    
		tickerFontStyle = Font.PLAIN;
		else if (style.compareTo( "bold") == 0)
		tickerFontStyle = Font.BOLD;
		else if (style.compareTo( "italic") == 0)
		tickerFontStyle = Font.ITALIC;
	}


	/**  Set codebase from applet 	
	*/
	public void setCodeBase( URL cb)	{
		codeBase = cb;
	}


	/**  Set hostname from applet 	
	*/
	public void setHostName( String hn)	{
		hostName = hn;
	}

	/**
	* Format-data Record
	    */
	private class TickerObject implements java.lang.Cloneable {
		private int format;
		private String text;
		private int sub;

		private TickerObject(int format, String text, int sub) {
			this.format = format;
			this.text = text;
			this.sub = sub;
		}
	}

}
