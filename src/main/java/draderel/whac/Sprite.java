/*
 * Animates and draws one image from a SpriteResource, either stepping through frames at a
 * fixed-point rate or laying out a static grid of frames. playback() or setGrid() choose the mode.
 * update() turns accumulated ticks into a new 1-based frame, wraps or clamps it, sets
 * ANIMATION_COMPLETE and then runs Entity's update. paint() and the size getters test the grid bit
 * kept in ticksSinceFrameChange. The collision helpers convert pixel rectangles with
 * scaleFromPixel and mirror them across the frame width when transform is MIRROR.
 */
package draderel.whac;

class Sprite
extends Entity
{
    static byte[] nullSequence = new byte[ 1 ];

    /**
     * Indexes into the resource's frames; null means the resource's own frames in order, and
     * getFrameCount() counts whichever applies.
     */
    int[] frameSequence = null;

    // NOTE: bit 31 marks a static grid of frames; then the low byte holds the columns and the next byte the rows
    private int ticksSinceFrameChange = 0;
    byte frame = 0;
    byte transform = 0;
    SpriteResource spriteData = null;
    /**
     * In 1/256 ticks: update() adds 256 per call, so 768 advances one frame every 3 calls; a
     * negative value steps backwards and 0 stops the animation.
     */
    int ticksPerFrame = 0;

    Sprite()
    {
    }

    Sprite( SpriteResource spriteData )
    {
        setSpriteData( spriteData );
    }

    void setSpriteData( SpriteResource spriteData )
    {
        this.spriteData = spriteData;
        ticksSinceFrameChange = 0;

        this.frameSequence = null;
        this.frame = 1;
    }

    SpriteResource getSpriteData()
    {
        return ( spriteData );
    }

    @Override
    void reset()
    {
        super.reset();

        this.ticksSinceFrameChange = 0;
        this.frame = 1;
        this.frameSequence = null;
        this.ticksPerFrame = 0;
        set( ANIMATION_LOOPED, true ); // loop by default
    }

    // frame is 1-based; a negative frame is played mirrored in sequence order
    @Override
    void update()
    {
        if ( ( ticksPerFrame != 0 ) && ( this.frame != 0 ) )
        {
            ticksSinceFrameChange += 1 << 8;

            // Example: ticksPerFrame -768 gives 256 / -768 = 0 after one call and 768 / -768 = -1
            // after three, one step backwards.
            int frameAdvance = ( ticksSinceFrameChange / ticksPerFrame );
            if ( frameAdvance != 0 )
            {
                int frameCount = ( ( frameSequence == null ) ? spriteData.frameCount : frameSequence.length );
                // Converts to a 0-based position with the sign dropped, so the same wrap logic
                // serves mirrored frames.
                int frame = ( ( this.frame < 0 ) ? ( -this.frame ) : this.frame ) - 1 + frameAdvance;

                if ( frameAdvance > 0 )
                {
                    if ( frame >= frameCount )
                    {
                        // 128: looping
                        if ( is( ANIMATION_LOOPED ) )
                        {
                            // Example with 4 frames: frame 4 is position 3, plus 1 gives 4, which
                            // wraps to 0 and becomes frame 1; without looping it stays at position
                            // 3, frame 4.
                            frame %= frameCount;
                        }
                        else
                        {
                            frame = ( byte ) ( frameCount - 1 );
                        }

                        // 64: last frame reached
                        set( ANIMATION_COMPLETE, true );
                    }
                }
                else
                {
                    if ( frame < 0 )
                    {
                        if ( is( ANIMATION_LOOPED ) )
                        {
                            // With 4 frames, stepping back from frame 1 gives -1, which wraps to 3
                            // and so to frame 4; -4 wraps to 0.
                            frame = (byte)( ( ( frame % frameCount ) + frameCount ) % frameCount );
                        }
                        else
                        {
                            frame = 0;
                        }

                        set( ANIMATION_COMPLETE, true );
                    }
                }

                ticksSinceFrameChange = 0;
                frame++;

                // Back to 1-based, restoring the sign so a mirrored animation stays mirrored.
                this.frame = (byte)( this.frame < 0 ? -frame : frame );
            }
        }

        super.update();
    }

    int getRawFrame()
    {
        int result = 0;

        if ( frameSequence == null )
        {
            result = frame;
        }
        else
        {
            if ( frame < 0 )
            {
                // A negative frame looks up the same entry and negates the result, passing the
                // sign on to painting and collision lookups.
                result = -frameSequence[ -frame - 1 ];
            }
            else
            {
                result = frameSequence[ frame - 1 ];
            }
        }

        return result;
    }

    @Override
    void paint( Graphics g, int screenX, int screenY )
    {
        // Bit 31 set means grid mode; the grid is drawn without the on-screen test used for a
        // single frame.
        if ( ( ticksSinceFrameChange & 0x80000000 ) != 0 )
        {

            int drawX = screenX;
            int columns = ( ticksSinceFrameChange & 0xff );

            for ( int ii = 0; ii < frameSequence.length; ii++ )
            {

                spriteData.paint( g, drawX, screenY, frameSequence[ ii ], SpriteResource.NO_TRANSFORM );

                // Frames are laid left to right, each box[2] pixels wide; for example, 10 frames
                // in 4 columns give rows of 4, 4 and 2.
                drawX += spriteData.box[ 2 ];

                // start the next row after each full row of columns
                if ( columns == 0 || ( ii + 1 ) % columns == 0 )
                {
                    drawX = screenX;
                    screenY += spriteData.box[ 3 ];
                }
            }
        }
        else if ( Screen.isOnScreenPixel( screenX, screenY, spriteData.box ) )
        {
            spriteData.paint( g, screenX, screenY, getRawFrame(), transform );
        }

        super.paint( g, screenX, screenY );
    }

    @Override
    int getPixelHeight()
    {
        // In grid mode the height is box[3] times the row count from bits 8 to 15, so 3 rows of
        // 16-pixel frames give 48.
        return ( ( ticksSinceFrameChange & 0x80000000 ) != 0 ? spriteData.box[ 3 ] * ( ( ticksSinceFrameChange >>> 8 ) & 0xff ) :  spriteData.box[ 3 ] );
    }

    @Override
    int getPixelWidth()
    {
        return ( ( ticksSinceFrameChange & 0x80000000 ) != 0 ? spriteData.box[ 2 ] * ( ticksSinceFrameChange & 0xff ) :  spriteData.box[ 2 ] );
    }

    int getFrameCount()
    {
        return ( ( frameSequence == null ) ? spriteData.frameCount : frameSequence.length );
    }

    void destroy()
    {
        spriteData = null;
        frameSequence = null;
    }

    /**
     * starts playing the given frame sequence; a negative ticksPerFrame plays it backwards from the last frame
     */
    void playback( int[] frameSequence, int ticksPerFrame, boolean loop )
    {
        // 256: grid mode
        set( IMAGE_GRID, false );

        this.frameSequence = frameSequence;
        this.ticksPerFrame = ticksPerFrame;
        set( ANIMATION_LOOPED, loop );
        set( ANIMATION_COMPLETE, false );
        // Resetting to 0 also clears any grid layout bits left by setGrid().
        this.ticksSinceFrameChange = 0;
        // Must follow the frameSequence assignment, since getFrameCount() measures the new
        // sequence; reverse playback starts at the last frame, for example 5 for a 5-frame
        // sequence.
        this.frame = ( ticksPerFrame < 0 ) ? (byte)getFrameCount() : 1;
    }

    void playback( int index, boolean loop, boolean reverse )
    {
        // The resource's ticks per frame are shifted by 8 to match the 256 added per update(); 3
        // becomes 768, one frame per 3 calls, and reverse negates it.
        playback( spriteData.frameSequences[ index ], ( reverse ? -spriteData.ticksPerFrame[ index ] : spriteData.ticksPerFrame[ index ] ) << 8, loop );
    }

    /**
     * checks if this sprite is currently playing the animation indexed at index
     */
    boolean isPlaying( int index )
    {
        return ( frameSequence == spriteData.frameSequences[ index ] );
    }

    void setGrid( int[] staticImageFrameSequence, int columns )
    {
        this.set( IMAGE_GRID, true );
        // Packs the layout; for example, 10 frames in 4 columns give (10 + 3) / 4 = 3 rows, stored
        // as 0x80000000 | 4 | (3 << 8).
        this.ticksSinceFrameChange = 0x80000000 | columns | ( ( ( staticImageFrameSequence.length + columns - 1 ) / columns ) << 8 );
        this.frameSequence = staticImageFrameSequence;
        // A grid does not animate: update() would count ticks into the grid's columns and rows.
        this.ticksPerFrame = 0;
    }

    @Override
    short[] getCollisionRect()
    {
        return ( spriteData.getCollisionRect( getRawFrame() ) );
    }

    @Override
    void getCollisionBoundaries( int x, int y, int[] out )
    {
        super.getCollisionBoundaries( x, y, out );

        // 2: mirrored
        if ( transform == SpriteResource.MIRROR )
        {
            // Reflects across the frame width: if out[0] is x plus an offset L, it becomes x +
            // width - L. With x 100, width 40 and edges 105 and 115, they become 135 and 125, then
            // are swapped.
            out[ 0 ] = ( ( scaleFromPixel( getPixelWidth() ) - out[ 0 ] ) + x*2 );
            out[ 2 ] = ( ( scaleFromPixel( getPixelWidth() ) - out[ 2 ] ) + x*2 );

            // swap out[0] and out[2]
            int tmp = out[ 0 ];
            out[ 0 ] = out[ 2 ];
            out[ 2 ] = tmp;
        }
    }

    int[] returnMyCollisionBoundaries()
    {
        int[] r = new int[ 4 ];
        getCollisionBoundaries( posX, posY, r );
        return r;
    }

    // collision rectangle of the current frame relative to the sprite origin
    int[] returnMyInternalCollisionBoundaries()
    {
        short[] cr = getCollisionRect();

        int[] intBounds = new int[ 4 ];
        // cr holds x, y, width and height in pixels; the result is left, top, right and bottom in
        // scaled units.
        intBounds[ 0 ]=scaleFromPixel( cr[ 0 ] );
        intBounds[ 1 ]=scaleFromPixel( cr[ 1 ] );
        intBounds[ 2 ]=scaleFromPixel( cr[ 0 ]+cr[ 2 ] );
        intBounds[ 3 ]=scaleFromPixel( cr[ 1 ]+cr[ 3 ] );

        return ( intBounds );
    }

    int[] returnMyCenter()
    {
        int[] boundaries = returnMyCollisionBoundaries();

        int[] middle = new int[ 2 ];

        middle[ 0 ] = ( boundaries[ 0 ] + boundaries[ 2 ] ) / 2;
        middle[ 1 ] = ( boundaries[ 1 ] + boundaries[ 3 ] ) / 2;

        return ( middle );
    }

    void drawReferencePoints( Graphics g, int screenX, int screenY )
    {
        short[][] refs = spriteData.getFrameRefPoints( getRawFrame() );

        if ( refs != null )
        {
            for ( int i = 0; i < refs.length; i++ )
            {
                if ( transform == SpriteResource.MIRROR )
                {
                    g.drawRect( screenX + getPixelWidth() - refs[ i ][ 0 ], screenY + refs[ i ][ 1 ] , 2, 2 );
                }
                else
                {
                    g.drawRect( screenX + refs[ i ][ 0 ] - 1, screenY + refs[ i ][ 1 ] - 1, 2, 2 );
                }
            }
        }
    }

    void translateBounds( int[] bounds )
    {
        bounds[ 0 ] = scaleFromPixel( bounds[ 0 ] );
        bounds[ 1 ] = scaleFromPixel( bounds[ 1 ] );
        bounds[ 2 ] = scaleFromPixel( bounds[ 2 ] );
        bounds[ 3 ] = scaleFromPixel( bounds[ 3 ] );

        if ( transform == SpriteResource.MIRROR )
        {
            // Mirroring is done before adding posX and posY, so it reflects within the frame, not
            // across the screen.
            bounds[ 0 ] = scaleFromPixel( getPixelWidth() ) - bounds[ 0 ];
            bounds[ 2 ] = scaleFromPixel( getPixelWidth() ) - bounds[ 2 ];
        }

        bounds[ 0 ] = posX + bounds[ 0 ];
        bounds[ 1 ] = posY + bounds[ 1 ];
        bounds[ 2 ] = posX + bounds[ 2 ];
        bounds[ 3 ] = posY + bounds[ 3 ];

        // Mirroring can leave the left edge greater than the right; the swap restores bounds[0] <=
        // bounds[2].
        if ( bounds[ 0 ] > bounds[ 2 ] )
        {int tmp = bounds[ 0 ];
            bounds[ 0 ] = bounds[ 2 ];
            bounds[ 2 ] = tmp;
        }
    }
}
