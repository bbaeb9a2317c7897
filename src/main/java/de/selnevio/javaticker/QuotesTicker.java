package de.selnevio.javaticker;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**  Quotes Ticker displays timely actual data from a text file.
	The File referenced is host specific. 

<p>Compile using:<br> "javac QuotesTicker.java<br>"
	Usage in HTML file:<br>
	Attributes:
	<br>datafile	Relative path name to host specific data file, 
	       			default: ticker_quotes.html
	<br>delay		Frame rate  in msec, default: 20
	<br>dx			Delta  in pixel per frame, default: 1
	<br>fontsize	Font point size, default: 12
	<br>fontstyle	Font style: "plain", "italic", "bold", default: bold
	<br>color1		RGB-Value for quotes name, default: black or #000000
	<br>color2		RGB-Value for date/time and price, default: blue or #0000ff
	<br>color3		RGB-Value for positive indicator, default: dark green or #00c83c
	<br>color4		RGB-Value for negative indicator, default: red or #ff0000
	<br>bgcolor		RGB-Value for background, default: white or #ffffff
	<br><pre>
	&lt;html&gt;
	&lt;head&gt;
	&lt;title&gt;
	Quotes Ticker
	&lt;/title&gt;
	&lt;/head&gt;
	&lt;body&gt;
	&lt;applet code="QuotesTicker" width="602" height="22"&gt;
	&lt;param name=dx		value="1"&gt;
	&lt;param name=delay	value="20"&gt;
	&lt;param name=fontsize	value="14"&gt;
	&lt;param name=fontstyle	value="bold"&gt;
	&lt;param name=color1		value="#000000"&gt;
	&lt;param name=color2		value="#0000ff"&gt;
	&lt;param name=color3		value="#00c83c"&gt;
	&lt;param name=color4		value="#ff0000"&gt;
	&lt;param name=bgcolor		value="#ffffff"&gt;
	&lt;param name=datafile	value="?"&gt;
	You need JAVA-enabled browser!
	&lt;/applet&gt;
	&lt;/body&gt;
	&lt;/html&gt;
	</pre>
*/
public class QuotesTicker	extends	Applet	{

	/** Pushbutton starting and stopping the animation.
	*/
	protected Button		stopButton;

	/**  Font used for button	labeling.
	*/
	protected Font	buttonFont;

	// Canvas for tickerquotes

	/**	 
	  *  TickerCanvas holds ticker image. 
	  */
	protected QuotesTickerCanvas	canvas;

	// The animation engine

	/**	Animator being used to animate the ticker.	
	  */
	protected Animator	animator;

	/**	Panel holding the control components.
	  */
	protected Panel		controlPanel;

	/**	Panel holding the start/stop button.
	  */
	protected Panel		buttonPanel;

	/**	Text displayed in the Stop button when animating.
	  */
	protected String		stopText = "| |";

	/**	Text displayed in the Start button when animation stopped.
	  */
	protected String		startText = " <";

	/**	Current animation state.  True if animation is running.
	  */
	protected boolean		online;


	/**	Initialize the ticker; retrieve the applet parameters.
	  */
	public void	init() {
		// Lay out first so getSize() returns the applet's real size for the canvas.
		validate();
		// The canvas falls back to 600x30 when the height given is below 1.
		canvas.setSize( getSize());	
		String	str = getParameter( "delay");
		if	(str!=null)	{
			try	{
				// A value that cannot be parsed is ignored and the default stays; setDelay also
				// ignores values of 20 or less.
				animator.setDelay( Integer.parseInt(str));
			}
			catch (Exception e) { }
		}
		str = getParameter( "dx");
		if	(str!=null)	{
			try	{
				canvas.setDx( Integer.parseInt( str));
			}
			catch (Exception e) { }
		}
		str = getParameter( "datafile");
		if	(str!=null)	{
			canvas.setDataFile( str);
		}
		// Parameters color1..color4 map to format indexes 1..MAX_FORMAT. Integer.decode accepts
		// "#00c83c", "0x00c83c" or decimal, and a bad value keeps the default colour.
		for ( int i = 1; i <= QuotesTickerCanvas.MAX_FORMAT; i++) {
			str = getParameter( "color"+i);
			if	(str!=null)	{
				try	{
					canvas.setColor( i, Integer.decode( str).intValue());
				}
				catch (Exception e) { }
			}
		}
		str = getParameter( "bgcolor");
		if	(str!=null)	{
			try	{
				canvas.setBackground( Integer.decode( str).intValue());
			}
			catch (Exception e) { }
		}
		str = getParameter( "fontsize");
		if	(str!=null)	{
			try	{
				canvas.setFontSize( Integer.parseInt( str));
			}
			catch (Exception e) { }
		}
		str = getParameter( "fontstyle");
		if	(str!=null)	{
			canvas.setFontStyle( str);
		}	
		str = getParameter( "button");
		// The control panel stays only when "button" is absent or "yes" in any case; any other
		// value removes it.
		if	(!(str==null || str.equalsIgnoreCase("yes")))	{
			remove( controlPanel);
		}	
		canvas.setCodeBase( getCodeBase());
		canvas.setHostName( getDocumentBase().getHost());
		// Must run after all setters, because it builds the font from the size and style, needs
		// the canvas size and reads the data file relative to the code base. It may clear motion
		// and raise the animator delay to 15 s.
		canvas.initCanvas( animator);
		// A ticker that does not scroll has no use for the start/stop button.
		if (canvas.motion == false)
			remove( controlPanel);
		// The button font uses the ticker font name and is one point smaller, e.g. size 12 gives
		// 11.
		buttonFont = new Font( canvas.tickerFontName, Font.BOLD,
			 	canvas.tickerFontSize - 1);
		stopButton.setFont( buttonFont);
		// Lay out again after panels may have been removed.
		validate();
		System.out.println( getAppletInfo());
	}
	

	/**	Start showing the ticker panel, which is within the Applet frame.
	  */
	public void	start()	{
		// Show the ticker panel.
		add( canvas, BorderLayout.CENTER);
		// Start the animation.
		animator.start();
	}
	

	/**	Shut-down operations.
	  */
	public void	stop()	{
		// Stop the animation
		animator.stop();
		// Remove the ticker panel
		remove( canvas);
	}

	/**	Return information about the applet.
	  */
	public String getAppletInfo() {
		return "Stock Quotes Java Ticker + Copyright 2001 Example Ltd + http://www.ticker.example";
	}

	public String[][] getParameterInfo() {
		String[][] info = {
		 {"button",       "string", "start/stop button (default = yes)"},
		 {"fontsize",     "int",    "font size (default = 14)"},
		 {"fontstyle",    "plain/italic/bold", "font style (default = bold)"},
		 {"color1",       "int",    "quote name color (default = black or #000000)"},
		 {"color2",       "int",    "time stamp and price color (default = blue or #0000ff)"},
		 {"color3",       "int",    "higher price color (default = #00c83c)"},
		 {"color4",       "int",    "lower price color (default = red or #ff0000)"},
		 {"bgcolor",      "int",    "background color (default = white or #ffffff)"},
		 {"datafile",     "string", "data file name (default = ticker_quotes.html)"},
		 {"delay",        "int",    "frame animation rate in msec (default = 20)"},
		 {"dx",           "int",    "frame movement in pixel (default = 1)"}
		};
		return info;
	}

	/**	Initialize the panel by creating it and laying out the control panel.
	  */
	public QuotesTicker()	{
		// Initialize the panel.
		setLayout( new BorderLayout());
		// create ticker
		canvas = new QuotesTickerCanvas();
		// Create ticker animation thread
		animator = new Animator( canvas);
		// Create the control panel.
		controlPanel	=	new	Panel();
		controlPanel.setLayout( new GridLayout( 1, 1));
		// Create the start/stop button.
		buttonPanel = new Panel();
		stopButton = new Button( stopText);
		// online must match the button label: true goes with stopText.
		online = true;
		buttonPanel.add( stopButton);
		controlPanel.add( buttonPanel);
		add( controlPanel, BorderLayout.WEST);
		// Listen to the start/stop button.
		stopButton.addActionListener( new ButtonHandler());
	}

	// Event Handlers

	/**	Update handler for the button panel.
	  */
	protected	class	ButtonHandler	implements	ActionListener	{		
		/**	Process button events.
		  */
		public void	actionPerformed(ActionEvent	evt)	{
			// Start/Stop the animation.
			Button b =	(Button) evt. getSource();
			// Each press flips the animator between running and stopped and swaps the label, so
			// online always tracks the animator state.
			if (online == false)	{
				animator.start();
				b.setLabel( stopText);
				b.validate();
				online = true;
			}
			else	{
				animator.stop();
				b.setLabel( startText);
				b.validate();
				online = false;
			}
		}
	}

}
