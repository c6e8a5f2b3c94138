/*
 * Shows a two-page full-screen device information screen: display capabilities, Bluetooth address
 * and record store totals on page 0, and system properties on page 1. The constructor makes the
 * canvas current, gathers the Bluetooth and record store data once, and paint only draws those
 * stored values with the current page's layout. Left and right keys (or digits 4 and 6) move
 * between the two pages, while right, fire or 5 hand the display back to the screen passed to the
 * constructor.
 */
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class InfoCanvas extends GameCanvas {
	
	private Displayable prev;
	/**
	 * Keeps this text when getLocalDevice or getBluetoothAddress throws BluetoothStateException.
	 */
	private String btAddress = "Not enabled"; 
	private String[] recordStores = null;
	/**
	 * Totals are summed over every store that opens, and they stay zero when there are none.
	 */
	private long rmsUsed = 0;
	private long rmsAvailable = 0;
	private int rmsRecords = 0;

	
	/**
	 * Stays within 0..1 because keyPressed clamps it at both ends.
	 */
	private int page = 0;
	
	public InfoCanvas( Displayable prev ) {
		super( false );
		
		this.setFullScreenMode( true );
		this.prev = prev;
		GameState.displayInstance.setCurrent( this );
		
		// get bt address
		try {
			btAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
		} catch (BluetoothStateException e) {
			e.printStackTrace();
		}
		
		// get RMS data
		recordStores = RecordStore.listRecordStores();
		
		// MIDP returns null instead of an empty array when the suite owns no record stores, so the
		// totals stay zero.
		if (recordStores != null) {
			// sum up the data of each record store
			for (int i = 0; i < recordStores.length; i++) {
				try {
					// The store is opened only to read its statistics, then closed. A store that
					// fails to open adds nothing to the totals.
					RecordStore recordStore = RecordStore.openRecordStore( recordStores[i], false );
					
					// Get RMS size
					rmsUsed += recordStore.getSize();
					
					// Get RMS size available
					rmsAvailable += recordStore.getSizeAvailable();
					
					// Get RMS num records
					rmsRecords += recordStore.getNumRecords();
					recordStore.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		} 
		
		this.repaint( );
	}
	
	/**
	 * Appends one of two fixed suffixes to the label, picked by val.
	 */
	private static String onOff( String label, boolean val ) {
		if ( val ) {
			return label + "\u0412\u043a\u043b.";
		}
		// else
		return label + "\u0412\u044b\u043a\u043b.";
	 }
	
	private static String val( String label, int val ) {
		return label + String.valueOf( val );
	 }
	
	public final void paint( Graphics g ) {
		
		//The background
		g.setColor( 0x0 ); //black
		// Clearing the whole screen first keeps text from the other page from showing through.
		g.fillRect( 0, 0, this.getWidth( ), this.getHeight( ) );
		
		// set small font size
		Font small = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		g.setFont( small );
		
		g.setColor( 255, 255, 255 ); // white text
		
		String line = "";
		switch ( this.page ) {
			case 0:
				// screen size
				line = "Screen: " + String.valueOf( this.getWidth( ) ) + "x" + String.valueOf( this.getHeight( ) );
				// #color levels
				line += "x" + String.valueOf( GameState.displayInstance.numColors( ) );
				// Rows are spaced by the small font height, with row n at y = n * height and the
				// first row at y = 1. For example, with a 12-pixel font, row 3 is drawn at y = 36.
				g.drawString( line, 5, 1, Graphics.LEFT | Graphics.TOP );
				
				// #alpha levels
				line = val( "Aplha: ", GameState.displayInstance.numAlphaLevels( ) );
				g.drawString( line, 5, small.getHeight( ), Graphics.LEFT | Graphics.TOP );

				// vibration ?
				line = onOff( "Vibra Ctrl: ", GameState.displayInstance.vibrate( 0 ) );
				// Display.vibrate(0) asks for no vibration, and its result tells whether vibration
				// can be controlled on this device.
				g.drawString( line, 5, 2*small.getHeight( ), Graphics.LEFT | Graphics.TOP );
				
				// double buffered or not
				line = onOff( "Double Buffered: ", this.isDoubleBuffered( ) ); 
				g.drawString( line, 5, 3*small.getHeight( ), Graphics.LEFT | Graphics.TOP );

				// bt address
				line = "BT addr: " + this.btAddress; 
				g.drawString( line, 5, 4*small.getHeight( ), Graphics.LEFT | Graphics.TOP );
				
				// rms stats
				line = "RMS Used: " + String.valueOf( rmsUsed ); 
				g.drawString( line, 5, 5*small.getHeight( ), Graphics.LEFT | Graphics.TOP );
				
				line = "RMS Available: " + String.valueOf( rmsAvailable ); 						
				g.drawString( line, 5, 6*small.getHeight( ), Graphics.LEFT | Graphics.TOP );
				
				line = "RMS #Records: " + String.valueOf( rmsRecords ); 						
				g.drawString( line, 5, 7*small.getHeight( ), Graphics.LEFT | Graphics.TOP );
				
				// Shows 0 when listRecordStores returned null.
				line = "RMS #Storages: " + String.valueOf( this.recordStores != null ? this.recordStores.length : 0 ); 						
				g.drawString( line, 5, 8*small.getHeight( ), Graphics.LEFT | Graphics.TOP );
				
				break;
			case 1:
				// IMEI
				line = "IMEI:" + System.getProperty( "com.nokia.mid.imei" );
				// System.getProperty returns null for a property the device doesn't define, so the
				// line then reads "null".
				g.drawString( line, 5, 1, Graphics.LEFT | Graphics.TOP );
				
				// MIDP 
				line = "MIDP:" + System.getProperty( "microedition.profiles" );
				g.drawString( line, 5, small.getHeight( ), Graphics.LEFT | Graphics.TOP );

				// CLDC
				line = "CLDC:" + System.getProperty( "microedition.configuration" );
				g.drawString( line, 5, 2*small.getHeight( ), Graphics.LEFT | Graphics.TOP );

				// sound mixing support ?
				line = "Sound Mixing: " + System.getProperty( "supports.mixing" );
				g.drawString( line, 5, 3*small.getHeight( ), Graphics.LEFT | Graphics.TOP );
				break;
			default:
				break;
		}//switch
	}//paint

	public final void keyPressed ( int keyCode ) {
		
		if( keyCode  == GameState.keyBindLeft || keyCode == GameState.keyDigit4 ) {
			// back a page
			if( this.page != 0 ) {
				// Only page 0 can reach this branch, so pressing left on page 0 leaves it at 0.
				this.page--;
 			} else {
				this.page = 0;
			}//if
		}//if
		
		if( keyCode  == GameState.keyBindRight || keyCode == GameState.keyDigit6 ) {
			// forward a page
			if( this.page != 1 ) {
				// Only page 0 can reach this branch, so pressing right moves from 0 to 1 and page
				// 1 stays at 1.
				this.page++;
 			} else {
				this.page = 1;
			}//if
		}//if

		// Keys in this set leave the screen without a repaint. Every other key repaints, which is
		// how a page change becomes visible.
		if( keyCode  == GameState.keyRight || keyCode == GameState.keyBindFire || keyCode == GameState.keyDigit5 ) {
			// switch back to prev screen
			GameState.displayInstance.setCurrent( this.prev );
		} else {
			this.repaint( );
		}//if
	}//keyPressed
	
}//InfoCanvas
