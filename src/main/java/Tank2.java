import javax.microedition.lcdui.Image;

public class Tank2 extends GameSprite {
	
	// sprite parameters
    public int direction = -1;        // facing direction
    /**
     * Used only when frameCount is 0. The facing is added to this frame offset.
     */
    public int variant = 0;           // frame offset used when turns are instant
    public int turnRate = 0;          // turn speed setting, -10 ends any turn at once
    public int phase = 0;             // added to turnRate for the turn throttle
    public int frameCount = 0;        // number of frames for each facing
    public boolean instant = false;   // whether direction changes skip the animation
    
    // for animation
    public int turnSign = 0;
    public int turnTarget = -1;
    
    // turn step from one facing to another: 1 forward, -1 back, 2 either way, 0 same facing
    private int[][] turnTable = {
			{ 0, 1, 2, -1 },
			{ -1, 0, 1, 2 },
			{ 2, -1, 0, 1 },
			{ 1, 2, -1, 0 }
		};

    
    // show the tank with the given facing
    public final void setFacing( int theDirection ) {
    	// hide while the frame changes
    	this.setVisible( false );
    	
    	// -1 hides the sprite and cancels the turn target, and the sprite stays hidden.
    	if ( theDirection == -1 ) {
    		this.turnTarget = -1;
    		return;
    	} else {
    		this.direction = theDirection;
    	}
    	
		if( !instant ) {
			// Animated sprites keep frameCount frames per facing, so facing d starts at frame
			// d*frameCount.
			this.setFrame( direction * frameCount );
		} else {
			if( ( variant == 12 ) || ( variant == 17 ) ) {
				// these variants use a single frame for every facing
				this.setFrame( variant );
			} else {
				this.setFrame( this.direction + variant );
			}//if
		}//if
		
		this.setVisible( true );
    }

    // set facing and turn characteristics
    public final void configure( int direction, int frameCount, int turnRate ) {
        this.frameCount = frameCount;

        // direction changes are instant
        if( frameCount == 0 ) {
        	// The turn rate is left unchanged in this case, because turns are never animated.
        	instant = true;
		} else {
        	// direction changes are animated
            this.turnRate = turnRate;
		}//if

        setFacing( direction );
    }//configure

    public final void turnTo( int newDirection ) {
        // only turn if the facing differs and no turn is running
        if ( ( newDirection != this.direction ) && ( super.flags == 0 ) ) {
        	// is this an instant turn?
            if( instant ) {
                setFacing( newDirection );
            } else {
            	// remember goal
            	this.turnTarget = newDirection;
	            // pick the turning direction at random
        		if( GameState.randomInRange( 0, 100 ) > 50 ) {    
        			this.turnSign = 1;
        		} else {
        			this.turnSign = -1;
        		}//if
        		
	            if ( ( this == GameState.gameScreen.player ) && ( GameState.gameScreen.networkGame ) )  {
	            	GameState.networkLink.notifyTurn( GameState.gameScreen.player );
	            } 
	            // go into animation mode
	            super.flags = 2;
		    }//if
        }//if
    }//turnTo

    public final void advance( ) {
    	
    	// -10 ends any turn immediately
    	if( this.turnRate == -10 ) {
    		this.turnTarget = -1;
    		super.flags = 0;
    		return;
    	}//if
    	
    	// a negative sum slows the turn down to one step every (-sum) ticks
    	if( ( this.turnRate + this.phase ) < 0 && BattleCanvas.tick % ( -this.turnRate - this.phase ) != 0 ) {
            return;
        }//if

        // end of animation?
        if( this.turnTarget == -1 ) {
            return;
        }//if

        // Requires direction in 0..3. A direction of -1 would go out of range here.
        int turn = this.turnTable[this.direction][this.turnTarget];
        
        // opposite facing: use the randomly chosen direction
        if( turn == 2 ) {
        	if( this.turnSign == 1 ) {
        		turn = 1;
        	} else {
        		turn = -1;
        	}//else
        }//if

        // advance and animate
        if( turn == 1 ) {
            nextFrame( );
        } else {
            prevFrame( );
        }//if

        // reached a full facing?
        if( getFrame( ) % this.frameCount == 0 ) {
            // settle and change facing
        	setFacing( getFrame( ) / frameCount );

            // reached target?
            if( this.direction == this.turnTarget ) {
            	this.turnTarget = -1;
            	super.flags = 0;

	            if( ( this instanceof Enemy ) && ( GameState.gameScreen.controlledBody == this ) ) {
	            	((Enemy)this).motionState = -1;
            		((Enemy)this).moveTo( direction, false );
            	}//if enemy
            }//if target
        }//if
    }//advance
    
    // - 'Controls' - 

    public final boolean fire( int type, int power ) {
    	
    	// cannot shoot when turning
        if( super.flags == 2 ) {
        	return false;
        }//if
    	
        int shotSpeed = 0;
        // Deliberate fall-through: case 1 sets rate 4, and the later cases keep any rate already
        // set. Types 2, 5 and 6 get 5, and type 0 gets 3, all firing one shot.
        switch( type ) {
        	case 1:
        		shotSpeed = 4;
        	case 2:
        		if( shotSpeed == 0 ) {
        			shotSpeed = 5;
        		}
        	case 5:
        		if( shotSpeed == 0 ) {
        			shotSpeed = 5;
        		}
        	case 6:
        		if( shotSpeed == 0 ) {
        			shotSpeed = 5;
        		}
        	case 0: {
        		if( shotSpeed == 0 ) {
        			shotSpeed = 3;
        		}
	            // single shot
	            Enemy.spawn( this.x-1, this.y-3, power, type, shotSpeed, this.direction, this, false, false );
	            break;
        	}
        	case 3:
        		shotSpeed = 4;
        	case 4: {
        		if( shotSpeed == 0 ) {
        			shotSpeed = 5;
        		}
	            int offsetx = 0;
	            int offsety = 0;
	        
	            // determine offsets
	            switch( this.direction ) {
	            	case 0:
	            	case 2:
	                    offsetx = 3;
	                    break;
	            	case 1:
	            	case 3:
						offsety = 3;
	                    break;
	            	default:
	            		break;
	            }//switch
	            // now take care of the two bullets...
	            Enemy.spawn( this.x-offsetx-1, this.y-offsety-2, power, type, shotSpeed, this.direction, this, false, false );
	            Enemy.spawn( this.x+offsetx-1, this.y+offsety-2, power, type, shotSpeed, this.direction, this, false, false );
	            break;
        	}
            default:
                break;
        }//switch
		
		if( ( this == GameState.gameScreen.player ) && ( GameState.gameScreen.networkGame ) ) {
			GameState.networkLink.notifyFire( GameState.gameScreen.player );
		}//if
        
	    // Also returns true for unknown types, even though no shot was fired.
	    return true;
    }//fire
    
	// constructor
	public Tank2( Image animationImage, int x, int y, int drawOffsetX, int drawOffsetY, boolean solid, int frameWidth, int frameHeight, int z ) {
		super( animationImage, x, y, drawOffsetX, drawOffsetY, solid, frameWidth, frameHeight, z );
		
        this.variant = 0;
	}//constructor
	
	// run the turn animation on every tick
    public void update( ) {
    	super.update( );
        // still animating
        if ( super.flags == 2 )  {
        	advance( );
        }//if
    }
}//Tank2
