import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class DelayedAction
	implements Runnable
{
	// variables
	private int		action				= 0;
	private long	delayMs;
	private long	startTime;
	private String	argument;
	private int		step				= 2;

	// constructor
	public DelayedAction( int action, long delayMs, String argument ) {
		this.action = action;
		this.delayMs = delayMs;
		this.startTime = System.currentTimeMillis( );
		this.argument = argument;

		// create and start new thread
		Thread thread = new Thread( this );
		thread.start( );
	}

	// Runnable interface
	public final void run( ) {
		// pause for delay time
		while ( System.currentTimeMillis( ) - this.startTime < this.delayMs ) {
			// Busy wait on this worker thread; yield lets other threads run but the loop still
			// uses the CPU until the delay has passed.
			Thread.yield( );
		}//while
		// Moves past the initial value 2 before the intro cases run, so case 10 shows intro 2,
		// case 11 intro 3 and case 12 intro 4.
		step = 1;

		// Actions 8 and values above 12 fall through to the default and do nothing.
		switch( this.action ) {
			case 1:
				// hand control back to the player
				Globals.gameScreen.currentScreen = Globals.gameScreen.player;
				Globals.gameScreen.player.stateTimer = 0;
				break;
			case 2:
				Globals.printout( argument, -1 );
				break;
			case 3:
				Globals.stopMusic( );
				break;
			case 4:
				try {
					// load the aircraft image if needed
					if ( Globals.aircraftImage == null ) {
						Globals.aircraftImage = Image.createImage( "/aircrafts.png" );
					}
					
					// larger of x and the distance to the bottom edge, at least 150
					int range = ( (GameSprite) Globals.gameScreen.currentScreen ).x > Globals.mapRows * 20 - ( (GameSprite) Globals.gameScreen.currentScreen ).y
							? ( (GameSprite) Globals.gameScreen.currentScreen ).x
							: Globals.mapRows * 20 - ( (GameSprite) Globals.gameScreen.currentScreen ).y;
					if( range < 150 ) range = 150;
					
					int t = 0;
					// aircraft type given by the argument
					if( argument.length( ) > 0 ) {
						// A non-numeric argument throws here; the catch below then skips the
						// aircraft and leaves the controlled sprite registered.
						t = Integer.parseInt( argument );
					}//if
					         
					// Reads the sprite position before unregister, because the sprite is removed
					// right after.
					new Aircraft( Globals.aircraftImage, 0, range, ( (GameSprite) Globals.gameScreen.currentScreen ).x, ( (GameSprite) Globals.gameScreen.currentScreen ).y, t );
					
					// remove the controlled sprite and return control to the player
					( (GameSprite) Globals.gameScreen.currentScreen ).unregister( );
					Globals.gameScreen.currentScreen = Globals.gameScreen.player;

				} catch ( Exception e ) {
					e.printStackTrace( );
				}
				break;
			case 5:
				Globals.printout( argument, 5 );
				break;
			case 6:
				Globals.paused = false;
				
				if( argument.length( ) > 0 ) {
					try {
						// A new LevelLoader may set the static gamefailure flag, so the flag is
						// checked before load is called.
						Globals.activeTank = new LevelLoader( );
						
						if( !LevelLoader.gamefailure ) {
							LevelLoader.load( argument, "Igrayu v otlichnuyu igru - 'Tanchiki'. Zakachivay otsyuda: wap.mobilegame.example  ili otsyuda: www.mobilegame.example. Obyazatel'no poprobui, igra besplatnaya." );
						}//if
						
					} catch ( Exception e ) {
						Globals.paused = false;
						LevelLoader.gamefailure = true;
						e.printStackTrace( );
						Globals.displayInstance.setCurrent( Globals.optionsScreen );
					}
					// This reaches the options screen a second time after a caught exception;
					// setCurrent with the same screen has no further effect.
					if ( LevelLoader.gamefailure ) {
						// back to options menu
						Globals.displayInstance.setCurrent( Globals.optionsScreen );
					}//if
				}//if
				break;
			case 7:
				Globals.paused = false;
				
				if( argument.length( ) > 0 ) {
					try {
						Globals.activeTank = new LevelLoader( );
						
						if( !LevelLoader.gamefailure ) {
							LevelLoader.load( argument, Globals.infoText );
						}//if
						
					} catch ( Exception e ) {
						Globals.paused = false;
						LevelLoader.gamefailure = true;
						e.printStackTrace( );
					}
					// Unlike action 6, a failure here only leaves the flag set and does not change
					// the screen.
					if ( !LevelLoader.gamefailure ) {
						// proceed
						Globals.gameCanvas.screenState = 1;
						((Canvas)Globals.gameCanvas).repaint( );
					}//if
				}//if
				break;
			case 9:
				try {
					// load the aircraft image if needed
					if ( Globals.aircraftImage == null ) {
						Globals.aircraftImage = Image.createImage( "/aircrafts.png" );
					}
					
					// larger of x and the distance to the bottom edge, at least 150
					int range = Globals.targetX > Globals.mapRows * 20 - Globals.targetY
							? Globals.targetX
							: Globals.mapRows * 20 - Globals.targetY;
					if( range < 150 ) range = 150;
					
					int t = 0;
					// aircraft type given by the argument
					if( argument.length( ) > 0 ) {
						t = Integer.parseInt( argument );
					}//if
					
					new Aircraft( Globals.aircraftImage, 0, range, Globals.targetX, Globals.targetY, t );

				} catch ( Exception e ) {
					e.printStackTrace( );
				}
				break;
			// level intros with slightly different messages
			case 12:
				// Deliberate fall-through: each higher intro case adds one to step before the
				// shared code for case 10.
				step += 1;
			case 11:
				step += 1;
			case 10:
				Globals.paused = false;
				
				if( argument.length( ) > 0 ) {
					// message prefix followed by the intro number
					String msg = Globals.infoText.substring( 0, 14 );
					switch ( step ) {
						case 1:
							msg = msg + "1";
							break;
						case 2:
							msg = msg + "2";
							break;
						case 3:
							msg = msg + "3";
							break;
						// Step 4 from case 12 appends no digit, so intro 4 shows only the prefix.
						default:
							break;
					}
					
					// load level
					try {
						Globals.activeTank = new LevelLoader( );
						
						if( !LevelLoader.gamefailure ) {
							LevelLoader.load( argument, msg );
						}//if
						
					} catch ( Exception e ) {
						Globals.paused = false;
						LevelLoader.gamefailure = true;
						e.printStackTrace( );
					}//trycatch 
					
					if ( !LevelLoader.gamefailure ) {
						// show level intro
						Globals.menuCanvas.drawIntro = 1;
						Globals.menuCanvas.pagei = 0;
						Globals.menuCanvas.lineY = Layout.top + 15;
						Globals.menuCanvas.startY = Layout.top + 15;
						((Canvas)Globals.menuCanvas).repaint( );
						
						// keep the intro on screen for seven seconds
						startTime = System.currentTimeMillis( );
						// Blocks this thread for seven seconds. No other action can run on it
						// during that time.
						while ( System.currentTimeMillis( ) - startTime < 7000 ) {
							Thread.yield( );
						}//while
						
						Globals.paused = true;
						// The intro number also sets the starting lives and the item bought below.
						Globals.startingLives = step;
						
						// good vibrations...
						Globals.displayInstance.vibrate( 500 );
						
						Globals.menuCanvas.buyItem( step );
					}//if	
				}//if
					
				break;
			default:
				break;
		}//switch
	}//run

}//DelayedAction
