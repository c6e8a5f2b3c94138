import javax.microedition.lcdui.Image;

public final class Mine extends GameSprite {
	
	// mine types 0..5
	public static final int MINE 		   = 0;
	public static final int ADDSTAR		   = 1;
	public static final int FREEZE	 	   = 2;
	public static final int ADDLIFE	 	   = 3;
	public static final int ADDMAGIC	   = 4;
	public static final int ADDCOINS	 	   = 5;
	
	/** True if this is attached to a unit. */
	private boolean attached = false;
	/**
	 * Ticks left until an attached mine expires.
	 * <p>
	 * Default: <code>-1</code>.
	 */
	public int cooldown = -1;
	/** The unit this object is attached to, if any. */
	private Unit host; 
	
	public final void register( ) {
		super.register( );
		GameState.powerupList.addElement( this );
	}
	
	public final void unregister( ) {
		super.unregister( );
		// An attached mine stays alive after unregister, so it can keep counting down its cooldown.
		super.dead = !this.attached;
	}
	
	private int tick;
	public int interval;
	public int type;
	private int frame;

	private Mine( Image img, int x, int y, int drawOffsetX, int drawOffsetY, int frameWidth, int frameHeight, int z, int type, int interval ) {
		super( img, x, y, drawOffsetX, drawOffsetY, true, frameWidth, frameHeight, z );
		// The type argument is three times the mine type, as the spawn methods pass 3*type.
		// Division gives back the type (9 becomes 3), and frame 10 is the first of that type's
		// three frames.
		this.type = type / 3;
		this.frame = type + 1;
		this.setFrame( this.frame ); 
		super.solid = true;
		this.interval = interval;
		this.tick = 0;
	}
	
	public final void attachTo( Unit host, int cooldown ) {
		// A unit holds at most one attached MINE at a time. A second hit only resets the first
		// mine's cooldown, without attaching the second.
		if( !( host.mined ) ) {
			host.motionState = 1;
			host.statusCode = 5;
			this.host = host;
			this.attached = true;
			this.cooldown = cooldown;
			host.mines.addElement( this );
			host.mined = true;
		} else {
			// already mined: extend the cooldown of the attached mine
			int idx = -1;
			for( int n=0; n<host.mines.size( ); n++ ) {
				if( ( (Mine)host.mines.elementAt( n ) ).type == Mine.MINE ) {
					idx = n;
					break;
				}//if
			}//for
			if( idx != -1 ) {
				( (Mine)host.mines.elementAt( idx ) ).cooldown = 899 + 120*host.upgrades[ 0 ];
			}//if
		}//if
	}//attachTo

	public final void applyEffect( Unit host ) {
		switch( type ) {
			case MINE:
				this.attachTo( host, 524 + 120*host.upgrades[ 0 ] );
				this.unregister( );
				break;
			case ADDSTAR:
				if( !( host instanceof Hunter ) ) {
					host.bonusCount++;
				}//if
				
				this.unregister( );
				break;
			case FREEZE: 
				if( !( host instanceof Hunter ) ) {
					GameState.gameScreen.enemiesFrozen = true;
					GameState.gameScreen.freezeTicks = 399 + 120*host.upgrades[ 0 ];
				} else {
					// hunters ignore this one and it stays
					break;
				}//if
				
				this.unregister( );
				break;
			case ADDLIFE:
				host.health = host.maxHealth;
				
				this.unregister( );
				break;
			case ADDMAGIC:
				if( !( host instanceof Hunter ) ) {
					host.upgradeStage += 1;
				} else {
					// For hunters, upgradeStage chooses the reward, and this branch never changes
					// it except in the default case. Stages outside 1..9 refill health and set the
					// stage to 9.
					switch( host.upgradeStage ) { 
						case 1: 
							host.extraCount += 1;
							break;
						case 2: 
							host.maxHealth += 1;
							host.health = host.maxHealth;
							break;
						case 3: 
							host.maxHealth += 1;
							host.health = host.maxHealth;
							break;
						case 4: 
							host.extraCount += 1;
							break;
						case 5: 
							host.maxHealth += 1;
							host.health = host.maxHealth;
							break;
						case 6: 
							host.maxHealth += 1;
							host.health = host.maxHealth;
							break;
						case 7: 
							host.extraCount += 1;
							break;
						case 8: 
							host.maxHealth += 1;
							host.health = host.maxHealth;
							break;
						case 9: 
							host.maxHealth += 1;
							host.health = host.maxHealth;
							break;
						default:
							host.health = host.maxHealth;
							host.upgradeStage = 9;
							break;
					}//switch
				}//if
				
				this.unregister( );
				break;
			case ADDCOINS:
				// only the player can pick this one up
				if( host == GameState.gameScreen.player ) {
					host.pendingCoins += 15;
				} else {
					break;
				}//	
				
				this.unregister( );
				break;
			default:
				break;
		}//switch
	}//applyEffect
	
	public final void update( ) {
		this.tick++;
		if( this.attached ) {
			// while the host's speed state is negative every third tick is skipped
			if( host.speedState >= 0 || ( BattleCanvas.tick % 3 != 0 ) ) {
				this.cooldown--;
			}//if
			if( this.cooldown <= 0 ) {
				this.detach( this.type, this.host );
			}//if
		} else {
			if( this.tick >= this.interval ) {
				// cycle through the three animation frames of this type
				if( this.frame % 3 == 2 ) {
					this.frame -= 2;
				} else {
					this.frame += 1;
				}//if
				this.setFrame( this.frame );
				
				this.tick = 0;
			}//if
		}//if
	}//update
	
	/**
	 * Expire.
	 *
	 * @param type  the mine type
	 * @param host  the unit this mine was attached to
	 */
	private void detach( int type, Unit host ) {
		this.attached = false;
		super.dead = true;
		switch( type ) {
			case MINE:
				if( host.mined ) {
					host.motionState = -1;
					host.statusCode = 0;
					host.mined = false;
				}//if
				break;
			default:
				break;
		}//switch
		// finally remove from host list
		host.mines.removeElement( this );
	}//detach
	
	// get a random mine
	public static Mine spawnRandom( int interval ) {
		int type = 0;
		int r = 0;
		// Bands on r: 0..250 MINE, 251..450 FREEZE, 451..650 ADDLIFE, 651..750 ADDCOINS, 751..850
		// ADDMAGIC, then ADDSTAR up to 1000 - spawnLevel. Anything above that spawns nothing.
		r = GameState.randomInRange( 0, 1001 );

		// the more bonuses the player has, the less likely another ADDSTAR is
		int spawnLevel = 100;
		if( GameState.gameScreen.player != null ) {
			// Example: with 4 bonuses, spawnLevel is 60, so ADDSTAR covers 851..940. With 7 or
			// more it is 110, and the ADDSTAR band ends at 890.
			spawnLevel = GameState.gameScreen.player.bonusCount < 7 ? 15*GameState.gameScreen.player.bonusCount : 110;
		}//if
 
		if( r <= 250 ) {
			type = Mine.MINE;
		} else if( r <= 450 ) {
			type = Mine.FREEZE;
		} else if( r <= 650 ) {
			type = Mine.ADDLIFE;
		} else if( r <= 750 ) {
			type = Mine.ADDCOINS;
		} else if( r <= 850 ) {
			type = Mine.ADDMAGIC;
		} else if( r <= 1000 - spawnLevel ) {
			type = Mine.ADDSTAR;
		} else {
			return null;
		}//if

		// find an empty spot
		GameState.gameScreen.findFreeSpawn( );
		return new Mine( GameState.powerupsImage, GameState.gameScreen.spawnX*20, GameState.gameScreen.spawnY*20, 0, 0, 20, 20, 15, 3*type, interval );
	}
	
	// spawn a given mine
	public static Mine spawnAt ( int spawnX, int spawnY, int type, int interval ) {
		return new Mine( GameState.powerupsImage, spawnX*20, spawnY*20, 0, 0, 20, 20, 15, 3*type, interval );
	}
}//Mine
