import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class tanksMidlet extends MIDlet {
	
	private boolean started = false;
	
	public tanksMidlet( ) {
		// store instances
		Globals.midletInstance = this;
		Globals.displayInstance = Display.getDisplay( Globals.midletInstance );
		
		// number of alpha levels
		Globals.livesDisplay = Globals.displayInstance.numAlphaLevels( );
		
		Globals.loadMenuImages( );
		
		// get saved option settings
		Globals.controlsEnabled = Globals.readBooleanRecord( "options", 2, true );
		Globals.cursorIndex = Globals.readIntRecord( "options", 3, 0 );
		Globals.remainingEnemies = Globals.readBooleanRecord( "options", 4, true );
		Globals.vibrationEnabled = Globals.readBooleanRecord( "options", 6, true );
		
		Globals.loadControls( );
		
		ErrorAlert.setup( null, Globals.displayInstance );
	}//constructor

	public void startApp( ) {
		// Only the first start, with all screens null, builds the UI. Later startApp calls after a
		// pause take the resume branch.
		if (Globals.gameCanvas == null && 
		    Globals.gameScreen == null && 
			Globals.menuCanvas == null && 
			Globals.optionsScreen == null && 
			Globals.helpScreen == null) {
			// Initialize the display  
			new IntroCanvas( Display.getDisplay( this ) );		
			// Initialize game
			Globals.gameCanvas = new GameView( false, false, false );
		}
		else {
			// trigger a gc()
			System.gc();
			
		    // resume only if a running game was paused
			if (!started) {
				// started is true only if pauseApp stopped a running game, so a game that was
				// already paused is not resumed.
				return;
			}
			
			Globals.gameCanvas = new GameView( true, false, false );
		}//if
	}//startApp

	public void pauseApp( ) {
		this.started = false;
		if ( Globals.gameScreen != null && !Globals.gameScreen.stopped ) {
			Globals.gameScreen.pauseGame( false, false );
			this.started = true;
		}//if
		Globals.stopMusic();
		}//pauseApp

	public void destroyApp( boolean unconditional ) {
		// Only drops the references. Music and threads are not stopped here.
		Globals.gameCanvas = null;
		Globals.helpScreen = null;
		Globals.gameScreen = null;
		Globals.menuCanvas = null;
		Globals.optionsScreen = null;
	}//destroyApp

	/***************************************************************
	 * Exit the MIDlet 
	 */
	public void Exit ( ) {
		destroyApp( false );
		this.notifyDestroyed( );
	}//Exit

}//tanksMidlet
