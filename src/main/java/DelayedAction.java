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
		new Thread( this ).start( );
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
				GameState.gameScreen.controlledBody = GameState.gameScreen.player;
				GameState.gameScreen.player.stateTimer = 0;
				break;
			case 2:
				GameState.playMusic( argument, -1 );
				break;
			case 3:
				GameState.stopMusic( );
				break;
			case 4:
				try {
					// load the aircraft image if needed
					if ( GameState.aircraftImage == null ) {
						GameState.aircraftImage = Image.createImage( "/aircrafts.png" );
					}
					
					// larger of x and the distance to the bottom edge, at least 150
					int range = GameState.gameScreen.controlledBody.x > GameState.mapHeight * 20 - GameState.gameScreen.controlledBody.y
							? GameState.gameScreen.controlledBody.x
							: GameState.mapHeight * 20 - GameState.gameScreen.controlledBody.y;
					if( range < 150 ) range = 150;
					
					int bombPower = 0;
					// bomb power given by the argument
					if( argument.length( ) > 0 ) {
						// A non-numeric argument throws here; the catch below then skips the
						// aircraft and leaves the controlled sprite registered.
						bombPower = Integer.parseInt( argument );
					}//if
					         
					// Reads the sprite position before unregister, because the sprite is removed
					// right after.
					new Explosion( GameState.aircraftImage, 0, range, GameState.gameScreen.controlledBody.x, GameState.gameScreen.controlledBody.y, bombPower );
					
					// remove the controlled sprite and return control to the player
					GameState.gameScreen.controlledBody.unregister( );
					GameState.gameScreen.controlledBody = GameState.gameScreen.player;

				} catch ( Exception e ) {
					e.printStackTrace( );
				}
				break;
			case 5:
				GameState.playMusic( argument, 5 );
				break;
			case 6:
				GameState.paused = false;
				
				if( argument.length( ) > 0 ) {
					try {
						// A new ResourceLoader may set the static errorFlag, so the flag is
						// checked before load is called.
						GameState.activeTank = new ResourceLoader( );
						
						if( !ResourceLoader.errorFlag ) {
							ResourceLoader.sendSms( argument, "Igrayu v otlichnuyu igru - 'Tanchiki'. Zakachivay otsyuda: wap.mobilegame.example  ili otsyuda: www.mobilegame.example. Obyazatel'no poprobui, igra besplatnaya." );
						}//if
						
					} catch ( Exception e ) {
						GameState.paused = false;
						ResourceLoader.errorFlag = true;
						e.printStackTrace( );
						GameState.displayInstance.setCurrent( GameState.optionsScreen );
					}
					// This reaches the options screen a second time after a caught exception;
					// setCurrent with the same screen has no further effect.
					if ( ResourceLoader.errorFlag ) {
						// back to options menu
						GameState.displayInstance.setCurrent( GameState.optionsScreen );
					}//if
				}//if
				break;
			case 7:
				GameState.paused = false;
				
				if( argument.length( ) > 0 ) {
					try {
						GameState.activeTank = new ResourceLoader( );
						
						if( !ResourceLoader.errorFlag ) {
							ResourceLoader.sendSms( argument, GameState.infoText );
						}//if
						
					} catch ( Exception e ) {
						GameState.paused = false;
						ResourceLoader.errorFlag = true;
						e.printStackTrace( );
					}
					// Unlike action 6, a failure here only leaves the flag set and does not change
					// the screen.
					if ( !ResourceLoader.errorFlag ) {
						// proceed
						GameState.gameCanvas._screenState = 1;
						((Canvas)GameState.gameCanvas).repaint( );
					}//if
				}//if
				break;
			case 9:
				try {
					// load the aircraft image if needed
					if ( GameState.aircraftImage == null ) {
						GameState.aircraftImage = Image.createImage( "/aircrafts.png" );
					}
					
					// larger of x and the distance to the bottom edge, at least 150
					int range = GameState.targetX > GameState.mapHeight * 20 - GameState.targetY
							? GameState.targetX
							: GameState.mapHeight * 20 - GameState.targetY;
					if( range < 150 ) range = 150;
					
					int bombPower = 0;
					// bomb power given by the argument
					if( argument.length( ) > 0 ) {
						bombPower = Integer.parseInt( argument );
					}//if
					
					new Explosion( GameState.aircraftImage, 0, range, GameState.targetX, GameState.targetY, bombPower );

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
				GameState.paused = false;
				
				if( argument.length( ) > 0 ) {
					// message prefix followed by the intro number
					String msg = GameState.infoText.substring( 0, 14 );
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
						GameState.activeTank = new ResourceLoader( );
						
						if( !ResourceLoader.errorFlag ) {
							ResourceLoader.sendSms( argument, msg );
						}//if
						
					} catch ( Exception e ) {
						GameState.paused = false;
						ResourceLoader.errorFlag = true;
						e.printStackTrace( );
					}//trycatch 
					
					if ( !ResourceLoader.errorFlag ) {
						// show level intro
						GameState.menuCanvas.drawIntro = 1;
						GameState.menuCanvas.pagei = 0;
						GameState.menuCanvas.lineY = GameState.menuCanvas.top + 15;
						GameState.menuCanvas.startY = GameState.menuCanvas.top + 15;
						((Canvas)GameState.menuCanvas).repaint( );
						
						// keep the intro on screen for seven seconds
						startTime = System.currentTimeMillis( );
						// Blocks this thread for seven seconds. No other action can run on it
						// during that time.
						while ( System.currentTimeMillis( ) - startTime < 7000 ) {
							Thread.yield( );
						}//while
						
						GameState.paused = true;
						// The intro number also sets the starting lives and the item bought below.
						GameState.startingLives = step;
						
						// good vibrations...
						GameState.displayInstance.vibrate( 500 );
						
						GameState.menuCanvas.buyItem( step );
					}//if	
				}//if
					
				break;
			default:
				break;
		}//switch
	}//run

}//DelayedAction
