/*
 * Tests drive the QuotesTicker applet the way a host would: an AppletStub answers parameters from
 * a map and points the document and code base at a fresh temporary folder, which holds the data
 * file that write() creates, and then init() runs. No test paints through AWT; each one renders
 * frames by calling canvas.paintFrame into an off-screen image and checks the pixels. Successive
 * frame() calls move the text by dx pixels, so a frame count stands in for elapsed animator ticks.
 * Tests that call start() spot the new "Animator" threads, and stopApplet() halts each applet
 * afterwards.
 */
package de.selnevio.javaticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the applet as its host does: a stub with parameters and a code base, init(), start(). */
public class QuotesTickerTest {

	/**
	 * Plain 24-bit RGB values, compared against pixels with their alpha bits masked off. Without
	 * colour parameters the background is WHITE, and formats #1, #3 and #4 draw in BLACK, GREEN
	 * and RED.
	 */
	static final int WHITE = 0xffffff, BLACK = 0, BLUE = 0x0000ff, GREEN = 0x00c83c, RED = 0xff0000;
	/** Wider than a 100 px ticker, so it scrolls. */
	static final String[] QUOTES = { "#1ACME ", "#217.12.2026 10:30 1.45 ", "#3+1.20 ", "#4-0.85 ", "no quote" };

	/**
	 * Each test gets an empty directory, so data files written by earlier tests are gone.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The stub answers getParameter from here, so any name not put in the map yields null.
	 */
	final Map<String, String> params = new HashMap<>();
	/**
	 * Collects every parameter name the applet asks for, so it can be compared with
	 * getParameterInfo().
	 */
	final Set<String> asked = new HashSet<>();
	QuotesTicker applet;
	/**
	 * Whatever init() printed to System.out.
	 */
	String console;

	@After public void stopApplet() {
		// An applet that is still running keeps its Animator thread alive, and a later started()
		// call would then see the wrong set of threads.
		if (applet != null)
			applet.stop();
	}

	void write( String... lines) throws Exception {
		// With no datafile parameter the applet reads ticker_quotes.html. Tests rewrite it mid-run
		// to check when the applet reads the file again.
		Files.write( new File( folder.getRoot(), "ticker_quotes.html").toPath(),
			String.join( "\n", lines).getBytes( StandardCharsets.ISO_8859_1));
	}

	QuotesTicker applet( int width, String... lines) throws Exception {
		write( lines);
		final URL base = folder.getRoot().toURI().toURL();
		applet = new QuotesTicker();
		// The document and code base are the temporary folder, so a relative datafile resolves
		// inside it.
		applet.setStub( new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter( String name) { asked.add( name); return params.get( name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize( int w, int h) { }
		});
		// The height of 22 matches the images that frame() creates.
		applet.setSize( width, 22);
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.out is swapped only while init() runs, and the finally block restores it even if
		// init() throws.
		System.setOut( new PrintStream( captured, true));
		try {
			applet.init();
		} finally {
			System.setOut( out);
		}
		console = captured.toString();
		return applet;
	}

	BufferedImage frame() {
		// Each call both renders and advances the animation by one step.
		BufferedImage img = new BufferedImage( applet.canvas.getSize().width, 22, BufferedImage.TYPE_INT_RGB);
		applet.canvas.paintFrame( img.getGraphics());
		return img;
	}

	static int topRow( BufferedImage img, int rgb) {
		// Scans rows from the top and returns the first row that contains the colour, or -1 when
		// the colour is absent.
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB( x, y) & 0xffffff) == rgb)
					return y;
		return -1;
	}

	static boolean has( BufferedImage img, int rgb) {
		return colours( img).contains( rgb);
	}

	static int[] pixels( BufferedImage img) {
		// Full ARGB values in row order, used for exact comparison of two images.
		return img.getRGB( 0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	static Set<Integer> colours( BufferedImage img) {
		Set<Integer> set = new HashSet<>();
		for (int p : pixels( img))
			set.add( p & 0xffffff);
		return set;
	}

	/** True when after is before moved right by dx pixels (left for a negative dx). */
	static boolean shifted( BufferedImage before, BufferedImage after, int dx) {
		// Only the columns present in both images are compared. For dx = -1 and width 100, x runs
		// from 1 to 99 and after(x-1) must equal before(x).
		for (int x = Math.max( 0, -dx); x < before.getWidth() - Math.max( 0, dx); x++)
			for (int y = 0; y < before.getHeight(); y++)
				if (after.getRGB( x + dx, y) != before.getRGB( x, y))
					return false;
		return true;
	}

	int textWidth( String text) {
		return applet.canvas.getFontMetrics( applet.canvas.getFont()).stringWidth( text);
	}

	static Set<Thread> animators() {
		Set<Thread> set = new HashSet<>();
		// getAllStackTraces gives the live threads, and the name filter keeps only the animation
		// threads.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals( "Animator") && t.isAlive())
				set.add( t);
		return set;
	}

	/** The animation thread that the action starts. */
	static Thread started( Runnable action) {
		Set<Thread> before = animators();
		action.run();
		Set<Thread> now = animators();
		// Threads that were already running before the action are removed, so exactly one new
		// thread must remain.
		now.removeAll( before);
		assertEquals( 1, now.size());
		return now.iterator().next();
	}

	static void press( Button b) {
		// dispatchEvent calls the listeners on this thread, so their effects can be checked as
		// soon as this returns.
		b.dispatchEvent( new ActionEvent( b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	/** A ticker wide enough for the whole text, painted once. */
	BufferedImage still( String... lines) throws Exception {
		// At 602 px the short texts in these tests fit and stand still, as
		// textThatFitsStandsStillAndIsReread shows.
		applet( 602, lines);
		return frame();
	}

	@Test public void scrollsTheQuotesInTheirColoursAndWrapsRound() throws Exception {
		applet( 100, QUOTES);
		// The shown text leaves out the #n prefixes and the line with no # mark. One full cycle is
		// its width plus one pixel.
		int cycle = textWidth( "ACME 17.12.2026 10:30 1.45 +1.20 -0.85 ") + 1;
		BufferedImage first = frame(), img = first;
		assertTrue( shifted( first, frame(), -1));
		Set<Integer> seen = new HashSet<>();
		// first is frame 1 and the shift check paints frame 2. The loop paints cycle - 1 more
		// frames, so img ends up as frame cycle + 1, exactly cycle one-pixel steps after first.
		for (int i = 1; i < cycle; i++, img = frame())
			seen.addAll( colours( img));
		assertEquals( new HashSet<>( Arrays.asList( WHITE, BLACK, BLUE, GREEN, RED)), seen);
		assertArrayEquals( pixels( first), pixels( img));
	}

	@Test public void buttonPausesAndResumesTheTicker() throws Exception {
		applet( 100, QUOTES);
		Thread running = started( applet::start);
		Button button = applet.stopButton;
		// With no button parameter the pause button is a child of the applet.
		assertTrue( applet.isAncestorOf( button));
		press( button);
		assertEquals( " <", button.getLabel());
		running.join( 1000);
		assertFalse( running.isAlive());
		// Pressing the button again must start a fresh animation thread, since the old one has
		// ended.
		assertTrue( started( () -> press( button)).isAlive());
		assertEquals( "| |", button.getLabel());
	}

	@Test public void parametersSetSpeedDataFileColoursFontAndButton() throws Exception {
		params.put( "delay", "50");
		params.put( "dx", "3");
		params.put( "datafile", "other.txt");
		params.put( "color1", "#102030");
		params.put( "color2", "0x203040");
		// 3158096 is 0x303050 in decimal, so a colour may be written with #, with 0x or as a plain
		// decimal number.
		params.put( "color3", "3158096");
		params.put( "color4", "#405060");
		params.put( "bgcolor", "0x7f00ff00");
		params.put( "fontsize", "20");
		params.put( "fontstyle", "italic");
		params.put( "button", "no");
		Files.write( new File( folder.getRoot(), "other.txt").toPath(), String.join( "\n", QUOTES).getBytes());
		// The default file holds only "#1x"; the datafile parameter makes other.txt the source
		// instead.
		applet( 100, "#1x");
		assertEquals( 50, applet.animator.getDelay());
		Font font = applet.canvas.getFont();
		assertEquals( 20, font.getSize());
		assertEquals( Font.ITALIC, font.getStyle());
		applet.start();
		// button=no leaves the canvas as the only component.
		assertEquals( Arrays.asList( (Component) applet.canvas), Arrays.asList( applet.getComponents()));
		BufferedImage img = frame();
		assertTrue( shifted( img, frame(), -3));
		Set<Integer> seen = new HashSet<>();
		// At 3 px per frame, 300 frames are enough to bring every format's colour onto the screen.
		for (int i = 0; i < 300; i++)
			seen.addAll( colours( frame()));
		// bgcolor keeps its low 24 bits: green
		assertEquals( new HashSet<>( Arrays.asList( 0x00ff00, 0x102030, 0x203040, 0x303050, 0x405060)), seen);
	}

	@Test public void valuesThatDoNotParseKeepTheDefaults() throws Exception {
		for (String name : new String[] { "delay", "dx", "color1", "bgcolor", "fontsize" })
			params.put( name, "x");
		params.put( "fontstyle", "huge");
		applet( 100, "#1ACME ACME ACME ACME");
		// The default delay is 20 ms, and the defaults for dx, font and colours are 1 px,
		// SansSerif bold 12, black text and a white background.
		assertEquals( 20, applet.animator.getDelay());
		assertEquals( new Font( "SansSerif", Font.BOLD, 12), applet.canvas.getFont());
		BufferedImage img = frame();
		assertTrue( shifted( img, frame(), -1));
		assertTrue( has( img, BLACK) && has( img, WHITE));
	}

	@Test public void animatorIgnoresDelaysOf20msAndBelow() {
		Animator animator = new Animator( null);
		animator.setDelay( 50);
		// A delay of 20 or less leaves the previous delay in place, and 21 is the smallest value
		// accepted.
		animator.setDelay( 20);
		assertEquals( 50, animator.getDelay());
		animator.setDelay( 21);
		assertEquals( 21, animator.getDelay());
	}

	@Test public void dataLinesGiveFormatAndText() throws Exception {
		BufferedImage plain = still( "#1abc");
		BufferedImage rise = still( "#3abc");
		int fontHeight = applet.canvas.getFontMetrics( applet.canvas.getFont()).getHeight();
		// Format 3 draws its text a third of the font height lower than format 1.
		assertEquals( topRow( plain, BLACK) + fontHeight / 3, topRow( rise, GREEN));
		assertFalse( has( rise, BLACK));
		// An unknown format digit draws the same as #1, and a line without a # mark is skipped.
		assertArrayEquals( pixels( plain), pixels( still( "#7abc")));
		assertArrayEquals( pixels( plain), pixels( still( "no quote", "#1abc")));
		// A # followed by something other than a format digit renders the same as format 1 with
		// that # kept in the text.
		assertArrayEquals( pixels( still( "#1#x")), pixels( still( "#x")));
		assertArrayEquals( pixels( still( "#1#")), pixels( still( "#")));
		assertTrue( has( still( "#"), BLACK));
	}

	@Test public void textThatFitsStandsStillAndIsReread() throws Exception {
		applet( 602, "#1ACME ");
		assertFalse( applet.canvas.motion);
		// A still ticker waits 15 s between runs of its animator.
		assertEquals( 15000, applet.animator.getDelay());
		applet.start();
		assertEquals( Arrays.asList( (Component) applet.canvas), Arrays.asList( applet.getComponents()));
		BufferedImage img = frame();
		assertTrue( has( img, BLACK));
		assertArrayEquals( pixels( img), pixels( frame()));
		// The very next frame already shows the rewritten file, so a still ticker picks up the
		// file when it paints.
		write( "#4-0.85 ");
		img = frame();
		assertTrue( has( img, RED) && !has( img, BLACK));
		// dx=0 keeps even text wider than the ticker still.
		params.put( "dx", "0");
		applet( 100, QUOTES);
		assertFalse( applet.canvas.motion);
	}

	@Test public void rereadsTheFileAfter15sOfScrolling() throws Exception {
		applet( 100, "#1ACME ACME ACME");
		write( "#4-0.85 -0.85 -0.85");
		// 15000 / 20 = 750 ticks at the default 20 ms delay, so the first 749 frames must still
		// show the old text.
		for (int i = 1; i < 15000 / 20; i++)
			assertFalse( has( frame(), RED));
		BufferedImage img = frame();
		for (int i = 0; i < 300 && !has( img, RED); i++)
			img = frame();
		assertTrue( has( img, RED));
		// After the reread no old black text may remain on screen.
		for (int i = 0; i < 300; i++)
			assertFalse( has( frame(), BLACK));
	}

	@Test public void startShowsAndStopRemovesTheTicker() throws Exception {
		applet( 100, QUOTES);
		Thread first = started( applet::start);
		assertTrue( applet.isAncestorOf( applet.canvas));
		// stop() must end the thread within a second and remove the canvas, and a second start()
		// must add it back with a new thread.
		applet.stop();
		first.join( 1000);
		assertFalse( first.isAlive());
		assertFalse( applet.isAncestorOf( applet.canvas));
		assertTrue( started( applet::start).isAlive());
		assertTrue( applet.isAncestorOf( applet.canvas));
	}

	@Test public void printsItsInfoAndDescribesEveryParameter() throws Exception {
		applet( 100, QUOTES);
		assertEquals( applet.getAppletInfo(), console.trim());
		Set<String> described = new HashSet<>();
		for (String[] row : applet.getParameterInfo())
			described.add( row[0]);
		// The names asked for and the names described must match exactly, in both directions.
		assertEquals( asked, described);
	}

	@Test public void missingDataFileGivesAnEmptyStillTicker() throws Exception {
		params.put( "datafile", "missing.txt");
		applet( 100, QUOTES);
		assertTrue( console.startsWith( "Read Error on Data File:"));
		assertFalse( applet.canvas.motion);
		// After a read error the canvas paints background only.
		assertEquals( new HashSet<>( Arrays.asList( WHITE)), colours( frame()));
	}

	@Test public void negativeDxScrollsRightAndKeepsComingRound() throws Exception {
		params.put( "dx", "-2");
		applet( 100, QUOTES);
		BufferedImage img = frame();
		assertTrue( shifted( img, frame(), 2));
		write( "#4-0.85 -0.85 -0.85");
		boolean refreshed = false;
		// The refreshed update runs after the loop body, so it checks the frame just painted.
		// Every frame must show text as well as background while the text wraps back in from the
		// left.
		for (int i = 0; i < 1000; i++, refreshed |= has( img, RED)) {
			img = frame();
			assertTrue( colours( img).size() > 1);
		}
		assertTrue( refreshed);
	}
}
