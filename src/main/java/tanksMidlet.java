import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class tanksMidlet extends MIDlet {
	
	private boolean resumeOnStart = false;
	
	public tanksMidlet( ) {
		// store instances
		GameState.midletInstance = this;
		GameState.displayInstance = Display.getDisplay( GameState.midletInstance );
		
		// number of alpha levels
		GameState.alphaLevels = GameState.displayInstance.numAlphaLevels( );
		
		GameState.loadMenuImages( );
		
		// get saved option settings
		GameState.controlsEnabled = GameState.readBooleanRecord( "options", 2, true );
		GameState.cursorIndex = GameState.readIntRecord( "options", 3, 0 );
		GameState.accelerationOn = GameState.readBooleanRecord( "options", 4, true );
		GameState.directControl = GameState.readBooleanRecord( "options", 6, true );
		
		GameState.loadControls( );
		
		ErrorAlert.setup( null, GameState.displayInstance );
	}//constructor

	public void startApp( ) {
		// Only the first start, with all screens null, builds the UI. Later startApp calls after a
		// pause take the resume branch.
		if (GameState.gameCanvas == null && 
		    GameState.gameScreen == null && 
			GameState.menuCanvas == null && 
			GameState.optionsScreen == null && 
			GameState.networkLink == null) {
			// Initialize the display  
			new IntroCanvas( Display.getDisplay( this ) );		
			// Initialize game
			GameState.gameCanvas = new GameView( false, false, false );
		}
		else {
			// trigger a gc()
			System.gc();
			
		    // resume only if a running game was paused
			if (!resumeOnStart) {
				// resumeOnStart is true only if pauseApp stopped a running game, so a game that was
				// already paused is not resumed.
				return;
			}
			
			GameState.gameCanvas = new GameView( true, false, false );
		}//if
	}//startApp

	public void pauseApp( ) {
		this.resumeOnStart = false;
		if ( GameState.gameScreen != null && !GameState.gameScreen.stopped ) {
			GameState.gameScreen.pauseGame( false, false );
			this.resumeOnStart = true;
		}//if
		GameState.stopMusic();
		}//pauseApp

	public void destroyApp( boolean unconditional ) {
		// Only drops the references. Music and threads are not stopped here.
		GameState.gameCanvas = null;
		GameState.networkLink = null;
		GameState.gameScreen = null;
		GameState.menuCanvas = null;
		GameState.optionsScreen = null;
	}//destroyApp

	/***************************************************************
	 * Exit the MIDlet 
	 */
	public void exit ( ) {
		destroyApp( false );
		this.notifyDestroyed( );
	}//exit

}//tanksMidlet
