/*
 * Reads a sprite from a compact binary stream, then paints, measures and samples its frames. _load
 * reads a header and a list of tagged chunks, then per-frame chunks and image data.
 * readStrippedImage rebuilds each stored image into complete PNG bytes and decodes them once per
 * palette. Each palette after the first yields a sibling SpriteResource in altColors that shares
 * this object's geometry arrays. Frames are kept either as separate images or as one sheet
 * addressed through indexedFrameSize and indexedFrameOffsets. Image indices passed to the query
 * and paint methods are 1-based, 0 means nothing, and a negative index names the same frame
 * mirrored.
 */
package draderel.whac;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

final class SpriteResource
{
	/**
	 * Chunk IDs. A negative ID is followed by a two-byte size and a non-negative one by a one-byte
	 * size, in both the sprite-level and the per-frame chunk loops.
	 */
	private static final int		CHUNK_ID_FRAME_SEQUENCES			= -1;
	private static final int		CHUNK_ID_PALETTE					= -2;
	private static final int		CHUNK_ID_CHARACTER_MAP				= -3;
	private static final int		CHUNK_ID_MIRROR						= -4;
	private static final int		CHUNK_ID_MIRRORLIST					= -5;
	private static final int		CHUNK_ID_REFERENCE_POINTS_LARGE		= -8;
	private static final int		CHUNK_ID_INTEGER_PROPERTIES			= -9;
	private static final int		CHUNK_ID_LOTS_OF_CUSTOM_DATA		= -7;
	private static final int		CHUNK_ID_STRING_PROPERTIES			= -10;

	private static final int		CHUNK_ID_COLLISION					= 1;
	private static final int		CHUNK_ID_REFERENCE_POINTS			= 2;
	private static final int		CHUNK_ID_INDEXED_SPRITE				= 3;
	private static final int		CHUNK_ID_INDEXED_DIMS				= 4;
	private static final int		CHUNK_ID_UNPACK_FRAMES_HINT			= 5;
	private static final int		CHUNK_ID_EXTERNAL_PALETTE			= 6;
	private static final int		CHUNK_ID_CUSTOM_DATA				= 7;
	private static final int		CHUNK_ID_COLLISION_LARGE			= 8;
	private static final int		CHUNK_ID_INDEXED_DIMS_LARGE			= 9;
	private static final int		CHUNK_ID_INDEXED_SPRITE_LARGE		= 10;
	private static final int		CHUNK_ID_LARGE_OFFSET				= 11;
	private static final int		CHUNK_ID_FONT						= 12;

	static final int				UNPACK_FRAMES						= 1;
	static final int				UNPACK_COLOR_TRANSPARENCY_KEY		= 0;
	static final boolean			UNPACK_METHOD_IS_GETPIXELS			= false;


	static final boolean			CAN_PRETRANSFORM					= true;
	static final boolean			CAN_TRANSFORM						= true;

	/**
	 * Transform codes passed to Image.createImage and Graphics.drawRegion; paint tests only for
	 * MIRROR.
	 */
	static final byte				NO_TRANSFORM						= 0;
	static final byte				MIRROR_ROTATE90						= 7;
	static final byte				ROTATE270							= 6;
	static final byte				MIRROR_ROTATE180					= 1;
	static final byte				ROTATE180							= 3;
	static final byte				MIRROR_ROTATE270					= 4;
	static final byte				ROTATE90							= 5;
	static final byte				MIRROR								= 2;

	static final int				no									= 0;
	static final int				yes									= 1;

	static final int				disable								= 0;
	static final int				enable								= 1;

	static final int				auto								= -1;

	/**
	 * Written at the start of every image buffer that readStrippedImage rebuilds.
	 */
	private static final byte[]		PNG_SIGNATURE						= { (byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A };
	/**
	 * Appended after the image data to close each rebuilt image.
	 */
	private static final byte[]		PNG_IEND							= { 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 'B', (byte) 0x60, (byte) 0x82 };
	/**
	 * Byte count of the image header that readStrippedImage reads from the stream ahead of the
	 * palette slot; it is counted inside each stored image size.
	 */
	private static final int		PNG_IHDR_SIZE						= 25;
	/**
	 * Position of the palette slot in a rebuilt buffer, right after the signature and header,
	 * where readStrippedImage writes each palette in turn.
	 */
	private static final int		PALETTE_OFFSET						= SpriteResource.PNG_SIGNATURE.length + SpriteResource.PNG_IHDR_SIZE;

	/**
	 * One sibling per palette after the first, so getAltColor( n ) returns altColors[ n - 1 ];
	 * null when at most one palette was given.
	 */
	SpriteResource[]				altColors							= null;

	/**
	 * Holds frameCount images, or just the packed sheet in slot 0 while indexedFrameSize is set; a
	 * null entry is a frame with no image.
	 */
	private Image[]					frames								= null;
	/**
	 * Filled from per-frame mirror chunks by _load or built by pretransformFrames; it is allocated
	 * only when one of them runs.
	 */
	private Image[]					mirroredFrames						= null;


	// The bounding rectangle (x, y, width, height) of images placed in frames.
	// Used as a fallback value.
	short[]							box									= null;
	// The bounding rectangles of individual frames.
	short[][]						frameBoxes							= null;
	// Separate collision bounding rectangles.
	private short[][]				collisionBoxes						= null;
	// Default collision rectangle.
	private short[]					defaultCollisionBox					= null;

	/**
	 * Per animation, the frame list read from the frame-sequence chunk; an animation of length
	 * zero is stored as null.
	 */
	int[][]							frameSequences						= null;
	/**
	 * Read as an unsigned byte and then cast to byte, so a stored 200 becomes -56.
	 */
	int[]							ticksPerFrame						= null;

	/**
	 * Sprite-level reference points as { x, y } pairs, shared with the alt colors.
	 */
	short[][]						refPoints							= null;
	// indices: [frame][pointNum][x/y]
	private short[][][]				frameRefPoints						= null;

	/**
	 * Taken from the first header byte, so it lies between 0 and 255.
	 */
	int								frameCount							= 0;

	/**
	 * Cell { width, height } of a packed sprite sheet; non-null only while frames[ 0 ] holds the
	 * whole sheet.
	 */
	private short[]					indexedFrameSize					= null;
	/**
	 * Per frame, the sheet offset packed as ( x << 16 ) | y; paint unpacks it with >>> 16 and &
	 * 0xffff.
	 */
	private int[]					indexedFrameOffsets					= null;


	/**
	 * Reads the whole sprite in stream order: header, sprite chunks, then each frame's chunks and
	 * image, and finally cuts or indexes the sheet. memProgress is the progress budget spent
	 * across the frames, and whatever is left is passed on at the end.
	 */
	private void _load( InputStream in, byte[][] palettes, int memProgress ) throws IOException
	{
		Screen.watchdog = 0L;

		int numColors;
		if ( palettes == null )
			numColors = 1;
		else
			numColors = palettes.length;

		// The header holds the frame count and then the box size; a zero width or height gives the
		// shared Screen.NULL_RECT in place of a new box.
		frameCount = Storage.readUnsignedByte( in );

		int boxWidth = Storage.readUnsignedShort( in );
		int boxHeight = Storage.readUnsignedShort( in );
		if ( boxWidth == 0 || boxHeight == 0 )
		{
			box = Screen.NULL_RECT;
		}
		else
		{
			box = new short[ 4 ];
			box[ 2 ] = (short) boxWidth;
			box[ 3 ] = (short) boxHeight;
		}

		byte[] paletteChunks = null;

		boolean unpackFrames = true;

		// Each sprite chunk is an ID byte, a size, then the payload; unhandled IDs are skipped by
		// their size so the stream stays aligned.
		int numChunks = Storage.readUnsignedByte( in );
		for ( int c = 0; c < numChunks; c++ )
		{
			byte chunkID = (byte) in.read();
			int chunkSize = (chunkID < 0) ? Storage.readUnsignedShort( in ) : Storage.readUnsignedByte( in );

			if ( chunkID == CHUNK_ID_INDEXED_SPRITE || chunkID == CHUNK_ID_INDEXED_SPRITE_LARGE )
			{
				indexedFrameSize = new short[ 2 ];
				if ( chunkID == CHUNK_ID_INDEXED_SPRITE )
				{
					indexedFrameSize[ 0 ] = Storage.readUnsignedByte( in );
					indexedFrameSize[ 1 ] = Storage.readUnsignedByte( in );
				}
				else // chunkID == CHUNK_ID_INDEXED_SPRITE_LARGE
				{
					indexedFrameSize[ 0 ] = (short) Storage.readUnsignedShort( in );
					indexedFrameSize[ 1 ] = (short) Storage.readUnsignedShort( in );
				}
			}
			else if ( chunkID == CHUNK_ID_REFERENCE_POINTS || chunkID == CHUNK_ID_REFERENCE_POINTS_LARGE )
			{
				// Point count comes from the chunk size: small points take two bytes and large
				// ones four, so a size of 8 gives 4 small points or 2 large ones.
				refPoints = new short[ chunkID == CHUNK_ID_REFERENCE_POINTS ? chunkSize / 2 : chunkSize / 4 ][ 2 ];
				for ( int r = 0; r < refPoints.length; r++ )
				{
					if ( chunkID == CHUNK_ID_REFERENCE_POINTS )
					{
						refPoints[ r ][ 0 ] = Storage.readUnsignedByte( in );
						refPoints[ r ][ 1 ] = Storage.readUnsignedByte( in );
					}
					else
					{
						refPoints[ r ][ 0 ] = (short) Storage.readUnsignedShort( in );
						refPoints[ r ][ 1 ] = (short) Storage.readUnsignedShort( in );
					}
				}
			}
			else if ( chunkID == CHUNK_ID_COLLISION )
			{
				defaultCollisionBox = new short[ 4 ];
				defaultCollisionBox[0] = Storage.readUnsignedByte( in );
				defaultCollisionBox[1] = Storage.readUnsignedByte( in );
				defaultCollisionBox[2] = Storage.readUnsignedByte( in );
				defaultCollisionBox[3] = Storage.readUnsignedByte( in );
			}
			else if ( chunkID == CHUNK_ID_COLLISION_LARGE )
			{
				defaultCollisionBox = new short[ 4 ];
				defaultCollisionBox[0] = (short) Storage.readUnsignedShort( in );
				defaultCollisionBox[1] = (short) Storage.readUnsignedShort( in );
				defaultCollisionBox[2] = (short) Storage.readUnsignedShort( in );
				defaultCollisionBox[3] = (short) Storage.readUnsignedShort( in );
			}

			else if ( chunkID == CHUNK_ID_FRAME_SEQUENCES )
			{
				// Payload is an animation count, then per animation a ticks byte, a length byte
				// and that many frame numbers.
				int animCount = Storage.readUnsignedByte( in );
				ticksPerFrame = new int[ animCount ];
				frameSequences = new int[ animCount ][];
				for ( int r = 0; r < animCount; r++ )
				{
					ticksPerFrame[ r ] = (byte) Storage.readUnsignedByte( in );
					int animLength = Storage.readUnsignedByte( in );
					if ( animLength > 0 )
					{
						frameSequences[ r ] = new int[ animLength ];
						Storage.readArray( in, frameSequences[ r ], 0, frameSequences[ r ].length, 0 );
					}
					else
					{
						frameSequences[ r ] = null;
					}
				}
			}
			else if ( chunkID == CHUNK_ID_PALETTE )
			{
				// Kept raw so readStrippedImage can splice it into every image rebuilt from this
				// sprite.
				paletteChunks = new byte[ chunkSize ];
				Storage.readArray( in, paletteChunks, 0, paletteChunks.length, 0 );
			}
			else if ( chunkID == CHUNK_ID_UNPACK_FRAMES_HINT )
			{
				unpackFrames = true;
			}
			else if ( chunkID == CHUNK_ID_EXTERNAL_PALETTE )
			{
				// The payload is one byte and a palette size; every palette passed in must have
				// exactly that length, otherwise this throws IllegalArgumentException, and it also
				// throws when no palettes were given.
				Storage.readUnsignedByte( in );
				int paletteSize = Storage.readUnsignedShort( in );
				if ( palettes == null )
				{
					throw new IllegalArgumentException( "Palette error" );
				}
				else
				{
					for ( int r = 0; r < palettes.length; r++ )
					{
						if ( palettes[ r ].length != paletteSize )
						{
							throw new IllegalArgumentException( "Palette size error" );
						}
					}
				}
			}
			else
			{
				if ( chunkID == CHUNK_ID_CHARACTER_MAP )
				{
					// Each character takes two bytes, low byte first; the resulting map goes into
					// the static loadedCharMap and replaces any earlier one.
					StringBuffer s = new StringBuffer( chunkSize >> 1 );
					for ( int r = 0; r < chunkSize; r += 2 )
						s.append( (char) ( in.read() + ( in.read() << 8 ) ) );

					SpriteResource.loadedCharMap = s.toString();
				}
				else
				{
					// Other custom chunks
					Storage.skip( in, chunkSize );
				}
			}
		}


		// With the sheet left packed, one slot holds the sheet; otherwise there is one slot per
		// frame.
		frames = new Image[ (indexedFrameSize != null && !unpackFrames) ? 1 : frameCount ];

		if ( numColors > 1 )
		{
			altColors = new SpriteResource[ numColors - 1 ];

			for ( int c = 0; c < altColors.length; c++ )
			{
				altColors[ c ] = new SpriteResource();
				// Each sibling gets its own frames array of the same length, while the geometry
				// arrays are shared after the frame loop.
				altColors[ c ].frames = new Image[ frames.length ];
			}
		}

		// Filled by readStrippedImage with the images for palettes 1 and up; the buffer is reused
		// for every image, so its contents are copied into the siblings right after each call.
		Image[] altColorImages = null;
		if ( palettes != null && palettes.length > 1 )
		{
			altColorImages = new Image[ palettes.length - 1 ];
		}

		// Null means the frame falls back to the sprite box in getImageBoundingRect.
		frameBoxes = new short[ frameCount ][];
		for ( int c = 0; c < frameBoxes.length; c++ )
			frameBoxes[ c ] = null;


		for ( int f = 0; f < frameCount; f++ )
		{
			// Without a sheet, the remaining budget is split evenly over the remaining frames: 90
			// over 3 frames gives 30, then 60 / 2 = 30, then 30. With a sheet, frame 0 gets it
			// all, because only frame 0 reads an image.
			int memLoadAmt = 0;
			if ( indexedFrameSize == null )
			{
				memLoadAmt = memProgress / ( frameCount - f );
			}
			else
			{
				memLoadAmt = memProgress;
			}
			memProgress -= memLoadAmt;

			// Frame offset inside the sprite box, one byte each unless a large-offset chunk
			// replaces it.
			short x = Storage.readUnsignedByte( in );
			short y = Storage.readUnsignedByte( in );
			short width = 0;
			short height = 0;
			short[] collisionBox = null;

			// Per-frame chunks use the same ID and size layout as the sprite chunks.
			int frameChunks = Storage.readUnsignedByte( in );
			for ( int c = 0; c < frameChunks; c++ )
			{
				byte chunkID = (byte) in.read();
				int chunkSize = (chunkID < 0) ? Storage.readUnsignedShort( in ) : Storage.readUnsignedByte( in );
				if ( chunkID == CHUNK_ID_INDEXED_DIMS || chunkID == CHUNK_ID_INDEXED_DIMS_LARGE )
				{
					if ( chunkID == CHUNK_ID_INDEXED_DIMS )
					{
						width = Storage.readUnsignedByte( in );
						height = Storage.readUnsignedByte( in );
					}
					else
					{
						width = (short) Storage.readUnsignedShort( in );
						height = (short) Storage.readUnsignedShort( in );
					}
				}
				else if ( chunkID == CHUNK_ID_COLLISION_LARGE || chunkID == CHUNK_ID_COLLISION )
				{
					collisionBox = new short[ 4 ];
					if ( chunkID == CHUNK_ID_COLLISION )
					{
						collisionBox[0] = Storage.readUnsignedByte( in );
						collisionBox[1] = Storage.readUnsignedByte( in );
						collisionBox[2] = Storage.readUnsignedByte( in );
						collisionBox[3] = Storage.readUnsignedByte( in );
					}
					else
					{
						collisionBox[0] = (short) Storage.readUnsignedShort( in );
						collisionBox[1] = (short) Storage.readUnsignedShort( in );
						collisionBox[2] = (short) Storage.readUnsignedShort( in );
						collisionBox[3] = (short) Storage.readUnsignedShort( in );
					}
				}
				else if ( chunkID == CHUNK_ID_REFERENCE_POINTS || chunkID == CHUNK_ID_REFERENCE_POINTS_LARGE )
				{
					short[][] refPoints = new short[ chunkID == CHUNK_ID_REFERENCE_POINTS ? chunkSize / 2 : chunkSize / 4 ][ 2 ];
					for ( int r = 0; r < refPoints.length; r++ )
					{
						if ( chunkID == CHUNK_ID_REFERENCE_POINTS )
						{
							refPoints[ r ][ 0 ] = Storage.readUnsignedByte( in );
							refPoints[ r ][ 1 ] = Storage.readUnsignedByte( in );
						}
						else
						{
							refPoints[ r ][ 0 ] = (short) Storage.readUnsignedShort( in );
							refPoints[ r ][ 1 ] = (short) Storage.readUnsignedShort( in );
						}
					}

					// The per-frame point table is created only when the first frame carrying
					// points is found.
					if ( frameRefPoints == null )
					{
						frameRefPoints = new short[ frameCount ][][];
						for ( int r = 0; r < frameRefPoints.length; r++ )
							frameRefPoints[ f ] = null;
					}

					frameRefPoints[ f ] = refPoints;
				}

				else if ( chunkID == CHUNK_ID_LARGE_OFFSET )
				{
					x = (short) Storage.readUnsignedShort( in );
					y = (short) Storage.readUnsignedShort( in );

					Debug.println( "SpriteResource._load() read large offset: left=" + x + ", top=" + y );
				}

				else if ( chunkID == CHUNK_ID_MIRROR )
				{
					// The mirrored arrays are created on the first mirror chunk, for this sprite
					// and every sibling.
					if ( mirroredFrames == null )
					{
						mirroredFrames = new Image[ frames.length ];
						if ( altColors != null )
						{
							for ( int r = 0; r < altColors.length; r++ )
							{
								altColors[ r ].mirroredFrames = new Image[ frames.length ];
							}
						}
					}

					// A mirror image uses half of this frame's budget, and the rest stays for the
					// main image.
					int stripLoadAmt = memLoadAmt / 2;
					memLoadAmt -= stripLoadAmt;
					mirroredFrames[ f ] = readStrippedImage( in, chunkSize, paletteChunks, palettes, altColorImages, stripLoadAmt );

					if ( mirroredFrames[ f ] != null )
					{
						if ( altColorImages != null )
						{
							for ( int r = 0; r < altColorImages.length; r++ )
								altColors[ r ].mirroredFrames[ f ] = altColorImages[ r ];
						}
					}
				}

				else
				{
					// Skip this chunk of data.
					Storage.skip( in, chunkSize );
				}
			}

			// A box is recorded only when some offset or size is non-zero; { 0, 0, 0, 0 } leaves
			// the entry null.
			if ( (x | y | width | height) != 0 )
				frameBoxes[ f ] = new short[] { x, y, width, height };

			if ( collisionBox != null )
			{
				if ( collisionBoxes == null )
				{
					collisionBoxes = new short[ frameCount ][];
					for ( int r = 0; r < frameCount; r++ )
						collisionBoxes[ r ] = null;
				}

				collisionBoxes[ f ] = collisionBox;
			}


			// With a packed sheet, only frame 0 carries image data, and that image is the sheet.
			if ( indexedFrameSize == null || f == 0 )
			{
				int imageSize = Storage.readInteger( in );

				if ( imageSize > 0 )
				{
					frames[ f ] = readStrippedImage( in, imageSize, paletteChunks, palettes, altColorImages, memLoadAmt );

					if ( altColorImages != null )
					{
						for ( int r = 0; r < altColorImages.length; r++ )
							altColors[ r ].frames[ f ] = altColorImages[ r ];
					}

					if ( indexedFrameSize == null )
					{
						// A frame gets its own box when it has an offset or size chunk or when its
						// image size differs from the sprite box; box 32x32 with a 20x10 image and
						// no offsets gives { 0, 0, 20, 10 }.
						if ( frameBoxes[f] != null || frames[f].getWidth() != box[2] || frames[f].getHeight() != box[3] )
						{
							if ( frameBoxes[f] == null )
								frameBoxes[f] = new short[] { 0, 0, (short) frames[f].getWidth(), (short) frames[f].getHeight() };
							else
							{
								frameBoxes[f][2] = (short) frames[f].getWidth();
								frameBoxes[f][3] = (short) frames[f].getHeight();
							}
						}
					}
				}
				else
				{
					// A size of zero or less marks an empty frame: its image is null and its
					// bounds are NULL_RECT, so paint skips it.
					if ( altColors != null )
					{
						for ( int r = 0; r < altColors.length; r++ )
							altColors[ r ].frames[ f ] = null;
					}

					frames[ f ] = null;
					frameBoxes[ f ] = Screen.NULL_RECT;
				}
			}
		}


		// The siblings hold the same array objects, so a change to a box or point array through
		// one sprite shows in all of them.
		if ( altColors != null )
		{
			for ( int c = 0; c < altColors.length; c++ )
			{
				// Yes, the references are shared among alt colors
				altColors[ c ].box = box;
				altColors[ c ].frameBoxes = frameBoxes;
				altColors[ c ].collisionBoxes = collisionBoxes;
				altColors[ c ].frameSequences = frameSequences;
				altColors[ c ].ticksPerFrame = ticksPerFrame;
				altColors[ c ].refPoints = refPoints;
				altColors[ c ].frameRefPoints = frameRefPoints;
				altColors[ c ].frameCount = frameCount;
				altColors[ c ].indexedFrameSize = indexedFrameSize;
			}
		}


		// Each sibling holds its own frames, so it cuts its own sheet.
		if ( indexedFrameSize != null )
		{
			if ( unpackFrames )
			{
				unpackFrames();

				if ( altColors != null )
				{
					for ( int c = 0; c < altColors.length; c++ )
						altColors[ c ].unpackFrames();
				}
			}
			else
			{
				// Offsets run left to right and wrap when x reaches the sheet width: sheet width
				// 64 with 32x16 cells gives ( 0, 0 ), ( 32, 0 ), ( 0, 16 ).
				indexedFrameOffsets = new int[ frameCount ];
				int offsetX = 0;
				int offsetY = 0;
				int textureWidth = frames[ 0 ].getWidth();
				for ( int c = 0; c < indexedFrameOffsets.length; c++ )
				{
					indexedFrameOffsets[ c ] = ( offsetX << 16 ) | offsetY;
					offsetX += indexedFrameSize[ 0 ];
					if ( offsetX >= textureWidth )
					{
						offsetX = 0;
						offsetY += indexedFrameSize[ 1 ];
					}
				}


			}
		}

		// Passes on the budget the frames did not use.
		Screen.advanceProgress( memProgress );
	}


	/**
	 * Reads from an open stream that the caller still owns and must close.
	 */
	static SpriteResource load( InputStream in, byte[][] palettes, int memProgress ) throws IOException
	{
		SpriteResource sprite = new SpriteResource();
		sprite._load( in, palettes, memProgress );
		return sprite;
	}

	/**
	 * The stream is closed in the finally block even when _load throws; a missing resource becomes
	 * an IOException.
	 */
	static SpriteResource load( String filename, byte[][] palettes, int memProgress ) throws IOException
	{
		SpriteResource sprite = new SpriteResource();
		InputStream in = Screen.theActivity.getResourceAsStream( filename );
		if ( in == null )
			throw new IOException( filename + " not found" );
		try
		{
			sprite._load( in, palettes, memProgress );
		}
		finally
		{
			in.close();
		}

		return sprite;
	}

	/**
	 * Reads one stored image of imageSize bytes, header included, and rebuilds it as signature,
	 * header, palette, image data and trailer. It decodes the result once per palette. The first
	 * image is returned and image c is written to altPaletteImages[ c - 1 ], which needs room for
	 * palettes.length - 1 entries.
	 */
	static Image readStrippedImage( InputStream in, int imageSize, byte[] paletteChunks, byte[][] palettes, Image[] altPaletteImages, int memProgress ) throws IOException
	{
		// The palette slot is sized from the sprite's palette chunk when there is one, otherwise
		// from the first external palette.
		int palSize = 0;
		if ( paletteChunks != null )
			palSize = paletteChunks.length;
		else if ( palettes != null )
			palSize = palettes[ 0 ].length;

		// Half the budget is spent on reading and the rest is split over the decodes.
		int memLoad = memProgress / 2;

		memProgress -= memLoad;

		// Allocate buffer for reconstructed <image.png> data.
		byte[] data = new byte[ PNG_SIGNATURE.length + imageSize + PNG_IEND.length + palSize ];
		// The buffer holds signature + imageSize + trailer + palette bytes, and p tracks the write
		// position.
		int p = 0;

		// Copy PNG signature
		System.arraycopy( PNG_SIGNATURE, 0, data, p, PNG_SIGNATURE.length );
		p += PNG_SIGNATURE.length;

		// Read PNG IHDR chunk
		Storage.readArray( in, data, p, SpriteResource.PNG_IHDR_SIZE, 0 );
		p += SpriteResource.PNG_IHDR_SIZE;

		// Copy PLTE chunk data
		if ( paletteChunks != null )
			System.arraycopy( paletteChunks, 0, data, p, paletteChunks.length );
		// The slot is skipped even without a palette chunk; with external palettes, the loop below
		// fills it.
		p += palSize;

		// Read IDAT data
		Storage.readArray( in, data, p, imageSize - SpriteResource.PNG_IHDR_SIZE, memLoad );
		// The header was already read, so only imageSize minus the header size is left in the
		// stream.
		p += imageSize - SpriteResource.PNG_IHDR_SIZE;

		// Copy IEND chunk
		System.arraycopy( SpriteResource.PNG_IEND, 0, data, p, SpriteResource.PNG_IEND.length );
		p += SpriteResource.PNG_IEND.length;


		Image image = null;
		if ( palettes != null )
		{
			int memAlloc = memProgress / palettes.length;
			for ( int c = 0; c < palettes.length; c++ )
			{
				// Overwrites the same slot in place before each decode, so the palettes must fit
				// in palSize bytes.
				System.arraycopy( palettes[ c ], 0, data, SpriteResource.PALETTE_OFFSET, palettes[ c ].length );
				Image img = Image.createImage( data, 0, data.length );
				if ( c == 0 )
					image = img;
				else
					altPaletteImages[ c - 1 ] = img;

				// Subtracts what Screen.advanceProgress reports, and the final call passes on the
				// remainder.
				memProgress -= Screen.advanceProgress( memAlloc );
			}
		}
		else
		{
			image = Image.createImage( data, 0, data.length );
		}

		Screen.advanceProgress( memProgress );
		return image;
	}


	/**
	 * Single-pixel buffer shared by every instance; getPixel writes into it and returns its value.
	 */
	private static int[] colorBuf = new int[ 1 ];

	/**
	 * Cuts the packed sheet into one image per frame and then clears indexedFrameSize, so paint
	 * and the pixel readers take the per-frame path.
	 */
	private void unpackFrames()
	{
		if ( indexedFrameSize != null )
		{
			int sheetColumns;
			// The sheet is held here because the loop overwrites frames[ 0 ] before the later
			// frames are cut from it.
			Image sprite = frames[ 0 ];

			for ( int c = 0; c < frameCount; c++ )
			{
				short[] rect = getImageBoundingRect( c + 1 );
				int srcOffsetX = 0;
				int srcOffsetY = 0;
				if ( rect[ 2 ] != 0 )
				{
					if ( indexedFrameSize != null )
					{
						// Frame position comes from its cell: a 96-wide sheet with 32-wide cells
						// has 3 columns, so frame 4 is column 1, row 1, at ( 32, cell height ).
						sheetColumns = sprite.getWidth() / indexedFrameSize[ 0 ];
						srcOffsetX = (c % sheetColumns) * indexedFrameSize[ 0 ];
						srcOffsetY = (c / sheetColumns) * indexedFrameSize[ 1 ];
					}
					else
					{
						sprite = frames[ c ];
					}

					// A frame of zero width becomes null instead of an image.
					frames[ c ] = Image.createImage( sprite, srcOffsetX, srcOffsetY, rect[ 2 ], rect[ 3 ], SpriteResource.NO_TRANSFORM );
				}
				else
				{
					frames[ c ] = null;
				}
			}

			indexedFrameSize = null;
		}
	}



	/**
	 * Builds a mirrored copy of each frame listed in mirrorList, which holds 1-based frame
	 * numbers, or of every frame when the list is null; each listed frame needs a non-null image.
	 */
	private void pretransformFrames( byte[] mirrorList )
	{
		mirroredFrames = new Image[ frames.length ];
		for ( int c = 0; c < mirroredFrames.length; c++ )
			mirroredFrames[ c ] = null;

		int numMirroredFrames;
		if ( mirrorList == null )
			numMirroredFrames = frameCount;
		else
			numMirroredFrames = mirrorList.length;

		for ( int c = 0; c < numMirroredFrames; c++ )
		{
			int frameIndex;
			if ( mirrorList == null )
				frameIndex = c;
			else
				frameIndex = mirrorList[ c ] - 1;

			mirroredFrames[ frameIndex ] = Image.createImage(
				frames[ frameIndex ], 0, 0, frames[ frameIndex ].getWidth(),
				frames[ frameIndex ].getHeight(), SpriteResource.MIRROR );
		}
	}

	/**
	 * Scales every short in a possibly nested array by numerator / denominator, multiplying first
	 * so that 7 * 2 / 3 gives 4. A non-null value that is neither short[] nor Object[] fails the
	 * cast.
	 */
	private static void scaleShortArray( Object shortArray, int scaleNumerator, int scaleDenominator )
	{
		if ( shortArray != null )
		{
			if ( shortArray instanceof short[] )
			{
				short[] array = (short[]) shortArray;
				for ( int c = 0; c < array.length; c++ )
				{
					array[ c ] = (short) ( array[ c ] * scaleNumerator / scaleDenominator );
				}
			}
			else
			{
				Object[] array = (Object[]) shortArray;
				for ( int c = 0; c < array.length; c++ )
					scaleShortArray( array[ c ], scaleNumerator, scaleDenominator );
			}
		}
	}

	/**
	 * Index 0 is this sprite, and n > 0 is the sibling for palette n.
	 */
	SpriteResource getAltColor( int colorIndex )
	{
		if ( colorIndex == 0 )
			return this;
		else
			return altColors[ colorIndex - 1 ];
	}

	/**
	 * Returns the frame's own box or the shared sprite box; index 0 gives NULL_RECT. The array is
	 * returned as is, not copied.
	 */
	short[] getImageBoundingRect( int imageIndex )
	{
		short[] rect = Screen.NULL_RECT;

		if ( imageIndex != 0 )
		{
			if ( imageIndex < 0 )
				imageIndex = -imageIndex;

			// A negative index names the same frame mirrored, so -3 and 3 both read slot 2.
			imageIndex--;

			if ( frameBoxes != null && frameBoxes[ imageIndex ] != null )
				rect = frameBoxes[ imageIndex ];
			else
				rect = box;
		}

		return rect;
	}

	/**
	 * Lookup order is the frame's collision box, then the sprite default, then the image bounds;
	 * index 0 gives the default or NULL_RECT.
	 */
	short[] getCollisionRect( int imageIndex )
	{
		short[] rect = Screen.NULL_RECT;

		if ( imageIndex != 0 )
		{
			if ( imageIndex < 0 )
				imageIndex = -imageIndex;

			imageIndex--;

			if ( collisionBoxes != null && collisionBoxes[ imageIndex ] != null )
				rect = collisionBoxes[ imageIndex ];
			else if ( defaultCollisionBox != null )
				rect = defaultCollisionBox;
			else
				rect = getImageBoundingRect( imageIndex + 1 );
		}
		else if ( defaultCollisionBox != null )
		{
			rect = defaultCollisionBox;
		}

		return rect;
	}

	/**
	 * Returns only per-frame points, or null for index 0, for a sprite with none, or for a frame
	 * that has none.
	 */
	short[][] getFrameRefPoints( int imageIndex )
	{
		short[][] points = null;

		if (imageIndex != 0 && frameRefPoints != null) {
			if (imageIndex < 0)
				imageIndex = -imageIndex;

			imageIndex--;

			points = frameRefPoints[imageIndex];
		}

		return points;
	}


	/**
	 * Tiles the frame over a grid of box-sized cells and draws only the cells that overlap the
	 * Screen clip. A positive count limits cells to 0 .. count - 1, a negative one to count .. -1,
	 * and zero leaves that axis unbounded; the box width and height act as divisors, so neither
	 * may be zero.
	 */
	void paintLooped( Graphics g, int x, int y, int imageIndex, int transform, int xCount, int yCount )
	{
		int drawClipLeft = Screen.clipLeft - x;
		int drawClipRight = drawClipLeft + Screen.clipWidth;
		int drawClipTop = Screen.clipTop - y;
		int drawClipBottom = drawClipTop + Screen.clipHeight;

		// Subtracting width - 1 before the truncating division also catches a cell left of x: clip
		// left -10 with width 32 gives -41 / 32 = -1.
		int startX = (drawClipLeft - (box[2] - 1)) / box[2];
		int endX = (drawClipRight - 1) / box[2];
		if ( xCount > 0 )
		{
			if ( startX < 0 )
				startX = 0;
			if ( endX > xCount - 1 )
				endX = xCount - 1;
		}
		else if ( xCount < 0 )
		{
			if ( startX < xCount )
				startX = xCount;
			if ( endX > -1 )
				endX = -1;
		}

		int startY = (drawClipTop - (box[3] - 1)) / box[3];
		int endY = (drawClipBottom - 1) / box[3];
		if ( yCount > 0 )
		{
			if ( startY < 0 )
				startY = 0;
			if ( endY > yCount - 1 )
				endY = yCount - 1;
		}
		else if ( yCount < 0 )
		{
			if ( startY < yCount )
				startY = yCount;
			if ( endY > -1 )
				endY = -1;
		}

		for ( int r = startY; r <= endY; r++ )
		{
			for ( int c = startX; c <= endX; c++ )
			{
				paint( g, x + (c * box[2]), y + (r * box[3]), imageIndex, transform );
			}
		}
	}

	/**
	 * Draws nothing for index 0 or for a frame whose bounds are NULL_RECT; among transforms, only
	 * MIRROR is honoured, and a negative index toggles it.
	 */
	void paint( Graphics g, int x, int y, int imageIndex, int transform )
	{
		if ( imageIndex != 0 )
		{
			short[] rect = getImageBoundingRect( imageIndex );
			if ( rect != Screen.NULL_RECT )
			{
				boolean flip = false;
				if ( transform == SpriteResource.MIRROR )
					flip = true;

				if ( imageIndex < 0 )
				{
					// A negative index toggles mirroring
					imageIndex = -imageIndex;

					if ( flip )
						flip = false;
					else
						flip = true;

					imageIndex = imageIndex - 1;
				}
				else
				{
					imageIndex = imageIndex - 1;
				}

				int rectY = y + rect[ 1 ];
				if ( indexedFrameSize == null )
				{
					if ( flip )
					{
						// Mirroring reflects the offset across the sprite box: box width 32 with
						// rect x 4 and width 10 gives x + 18.
						int rectX = x + ( ( box == Screen.NULL_RECT ) ? rect[ 0 ] : (box[ 2 ] - (rect[ 0 ] + rect[ 2 ])) );
						g.drawRegion( frames[ imageIndex ], 0, 0, rect[ 2 ], rect[ 3 ], MIRROR, rectX, rectY, 0 );
					}
					else
					{
						int rectX = x + rect[ 0 ];
						g.drawImage( frames[ imageIndex ], rectX, rectY, 0 );
					}
				}
				else
				{
					// In sheet mode, frames[ 0 ] is the sheet and the offset packed by _load picks
					// the cell.
					int srcOffsetX = indexedFrameOffsets[ imageIndex ] >>> 16;
					int srcOffsetY = indexedFrameOffsets[ imageIndex ] & 0xffff;
					if ( flip )
					{
						int rectX = x + ( ( box == Screen.NULL_RECT ) ? rect[ 0 ] : (box[ 2 ] - (rect[ 0 ] + rect[ 2 ])) );
						g.drawRegion( frames[ 0 ], srcOffsetX, srcOffsetY, rect[ 2 ], rect[ 3 ], MIRROR, rectX, rectY, 0 );
					}
					else
					{
						int rectX = x + rect[ 0 ];
						g.drawRegion( frames[ 0 ], srcOffsetX, srcOffsetY, rect[ 2 ], rect[ 3 ], NO_TRANSFORM, rectX, rectY, 0 );
					}
				}
			}
		}
	}

	/**
	 * Returns the ARGB value at ( x, y ) in sprite-box space, or 0 for index 0, empty bounds or a
	 * point outside the frame's rect; intended for positive indices.
	 */
	int getPixel( int imageIndex, int x, int y )
	{
		if ( imageIndex != 0 )
		{
			short[] imageRect = getImageBoundingRect( imageIndex );
			if ( imageRect == Screen.NULL_RECT )
				return 0;

			// Moves to coordinates inside the frame image by removing the frame's offset.
			int imgRectX = x - imageRect[ 0 ];
			int imgRectY = y - imageRect[ 1 ];
			if ( imgRectX < 0 || imgRectY < 0 || imgRectX >= imageRect[ 2 ] || imgRectY >= imageRect[ 3 ] )
				return 0;

			imageIndex--;

			if ( indexedFrameSize == null )
			{
				frames[ imageIndex ].getRGB( colorBuf, 0, 1, imgRectX, imgRectY, 1, 1 );
			}
			else
			{
				// Same column and row arithmetic as unpackFrames, for a sheet that is still
				// packed.
				int sheetColumns = frames[ 0 ].getWidth() / indexedFrameSize[ 0 ];
				int srcOffsetX = imgRectX + (imageIndex % sheetColumns) * indexedFrameSize[ 0 ];
				int srcOffsetY = imgRectY + (imageIndex / sheetColumns) * indexedFrameSize[ 1 ];

				frames[ 0 ].getRGB( colorBuf, 0, 1, srcOffsetX, srcOffsetY, 1, 1 );
			}

			return colorBuf[ 0 ];
		}

		return 0;
	}

	/**
	 * Copies a rectangle given in sprite-box space into rgbData, allocating a w * h array when
	 * none is passed. It throws IllegalArgumentException when the rectangle leaves the box or
	 * scanLength is below w.
	 */
	int[] getPixels( int imageIndex, int x, int y, int w, int h, int[] rgbData, int offset, int scanLength )
	{
		int left = x;
		int top = y;
		int right = x + w;
		int bottom = y + h;

		if ( left < 0 || top < 0 || w < 0 || h < 0 || right > box[ 2 ] || bottom > box[ 3 ] || scanLength < w )
			throw new IllegalArgumentException();

		if ( w > 0 && h > 0 )
		{
			if ( rgbData == null )
			{
				rgbData = new int[ w * h ];
				offset = 0;
				scanLength = w;
			}

			short[] imageRect = Screen.NULL_RECT;
			if ( imageIndex != 0 )
				imageRect = getImageBoundingRect( imageIndex );

			int frameLeft = imageRect[ 0 ];
			int frameTop = imageRect[ 1 ];
			int frameRight = frameLeft + imageRect[ 2 ];
			int frameBottom = frameTop + imageRect[ 3 ];

			// The requested area is zeroed first and then clipped to the frame, so pixels outside
			// the frame read as 0.
			if ( left < frameLeft || top < frameTop || right > frameRight || bottom > frameBottom )
			{
				int rowOffset = offset;
				for ( int r = 0; r < h; r++ )
				{
					for ( int c = 0; c < w; c++ )
						rgbData[ rowOffset + c ] = 0;
					rowOffset += scanLength;
				}

				if ( left < frameLeft )
					left = frameLeft;
				if ( top < frameTop )
					top = frameTop;
				if ( right > frameRight )
					right = frameRight;
				if ( bottom > frameBottom )
					bottom = frameBottom;
			}

			if ( left < right && top < bottom )
			{
				imageIndex--;

				left -= frameLeft;
				right -= frameLeft;
				top -= frameTop;
				bottom -= frameTop;

				// Coordinates were moved into the frame by the subtraction above; in sheet mode,
				// the cell position is added on top.
				if ( indexedFrameSize == null )
				{
					frames[ imageIndex ].getRGB( rgbData, offset, scanLength, left, top, right - left, bottom - top );
				}
				else
				{
					int sheetColumns = frames[ 0 ].getWidth() / indexedFrameSize[ 0 ];
					left += (imageIndex % sheetColumns) * indexedFrameSize[ 0 ];
					top += (imageIndex / sheetColumns) * indexedFrameSize[ 1 ];

					frames[ 0 ].getRGB( rgbData, offset, scanLength, left, top, right - left, bottom - top );
				}
			}
		}

		return rgbData;
	}




	/**
	 * Takes a positive 1-based index and falls back to the sprite box when the frame has no box of
	 * its own.
	 */
	int getFrameWidth( int imageIndex )
	{
		return frameBoxes[ imageIndex - 1 ] != null ? frameBoxes[ imageIndex - 1 ][ 2 ] : box[ 2 ];
	}

	int getFrameHeight( int imageIndex )
	{
		return frameBoxes[ imageIndex - 1 ] != null ? frameBoxes[ imageIndex - 1 ][ 3 ] : box[ 3 ];
	}

	/**
	 * Counts image slots, so a sprite whose sheet is still packed reports 1.
	 */
	int getNumOfFrames()
	{
		return frames.length;
	}


	/**
	 * Converts only this sprite's images, and each sibling holds its own frames.
	 */
	void convertToConfig( Bitmap.Config config )
	{
		for ( int c = 0; c < frames.length; c++ )
		{
			if ( frames[ c ] != null )
				frames[ c ].convertToBitmapConfig( config );
		}

		if (mirroredFrames != null)
		{
			for (int c = 0; c < mirroredFrames.length; c++)
			{
				if ( mirroredFrames[ c ] != null )
					mirroredFrames[ c ].convertToBitmapConfig( config );
			}
		}
	}



	/**
	 * Written by _load whenever a sprite carries a character-map chunk, so the latest such load
	 * wins.
	 */
	static String loadedCharMap = null;
	static boolean debugDrawOutline = false;
}
