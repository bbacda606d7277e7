/*
 * Offers an integer-coordinate drawing API on top of an Android Canvas, which can be swapped per
 * frame with setCanvas. Filled shapes use one Paint and outlines use a second, 1-pixel stroke
 * Paint; setColor keeps both in step. Anchor arguments are accepted but ignored, so x and y act as
 * the top-left corner, or the baseline for text. Font and char methods always throw
 * UnsupportedOperationException.
 */
package draderel.whac;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class Graphics {
	/**
	 * Transform codes; drawRegion accepts only NO_TRANSFORM and MIRROR.
	 */
	public static final byte NO_TRANSFORM = 0;
	public static final byte ROTATE90 = 5;
	public static final byte ROTATE180 = 3;
	public static final byte ROTATE270 = 6;
	public static final byte MIRROR = 2;
	public static final byte MIRROR_ROTATE90 = 7;
	public static final byte MIRROR_ROTATE180 = 1;
	public static final byte MIRROR_ROTATE270 = 4;
	
	
	public static final int SOLID = 0;
	
	/**
	 * Anchor bit flags meant to be OR-ed together; no drawing method here reads them.
	 */
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;
	
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	
	public static final int DOTTED = 1;
	
	/**
	 * Makes setColor(int) force the alpha byte to 0xFF, because Android reads the high byte as
	 * alpha; for example, 0x2C2C2C becomes 0xFF2C2C2C instead of fully transparent.
	 */
	private static final boolean FORCE_OPAQUE_COLORS = true;
		
	private Canvas cc = null;
	
	private final Paint mPaint = new Paint();
	private final Paint mPaintOutline = new Paint();
	
	/**
	 * Reused by drawRegion and reset on each call, so no new matrix is allocated per draw.
	 */
	private final Matrix matrix = new Matrix();
	
	public Graphics(Canvas currentCanvas){
		cc = currentCanvas;
		
		mPaint.setStyle(Paint.Style.FILL);
		mPaintOutline.setStyle(Paint.Style.STROKE);
		mPaintOutline.setStrokeWidth(1f);
	}
	
	public void setCanvas(Canvas canvas) {
		cc = canvas;
	}
	
	/**
	 * Canvas angles are in degrees and sweep clockwise. Passing false for useCenter draws only the
	 * curve, while fillArc passes true to get a wedge.
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle){
		cc.drawArc(new RectF(x, y, x + width, y + height), startAngle, arcAngle, false, mPaintOutline);
	}
		
	public void drawLine(int x1, int y1, int x2, int y2) {		
		cc.drawLine(x1, y1, x2, y2, mPaint);		
	}
		
	/**
	 * Width and height are turned into right and bottom edges for Canvas.
	 */
	public void drawRect(int x, int y, int width, int height) {
		cc.drawRect(x, y, x+ width, y+ height, mPaintOutline);
	
	}
	
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight){
		cc.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, mPaintOutline);
	}
	
	public void drawString(String str, int x, int y, int anchor) {
		cc.drawText(str, x, y, mPaint);
	}

	/**
	 * Characters offset to offset+len-1 are drawn; for example, offset 2 and len 3 draw indices 2,
	 * 3 and 4.
	 */
	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor){
		cc.drawText(str, offset, offset + len, x, y, mPaint);
	}
	
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle){
		cc.drawArc(new RectF(x, y, x + width, y + height), startAngle, arcAngle, true, mPaint);
	}
	
	public void fillRect(int x, int y, int width, int height) {
		cc.drawRect(x, y, x + width, y + height, mPaint);
	}
	
	/**
	 * Uses rgba as given, alpha included, so the opaque forcing is skipped. The previous fill
	 * color is restored so later fills are unaffected.
	 */
	public void fillAlphaRect(int x, int y, int width, int height, int rgba){
		int restPaintColor = mPaint.getColor();
		
		mPaint.setColor(rgba);
		cc.drawRect(x, y, x + width, y + height, mPaint);
		
		mPaint.setColor(restPaintColor);
	}
	
	public void fillAlphaRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int rgba){
		int restPaintColor = mPaint.getColor();
		
		mPaint.setColor(rgba);
		cc.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, mPaint);
		
		mPaint.setColor(restPaintColor);
	}
	
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight){
		cc.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, mPaint);
	}
	
	public void setColor(int red, int green, int blue) {
        mPaint.setColor(Color.rgb(red, green, blue));
        mPaintOutline.setColor(Color.rgb(red, green, blue));
	}
	
	public void setColor(int RGB) {
		if(FORCE_OPAQUE_COLORS){
			RGB = RGB | 0xFF000000;
		}

        mPaint.setColor(RGB);
        mPaintOutline.setColor(RGB);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		cc.drawBitmap(img.getBitmap(), x, y, mPaint);
	}
	
	/**
	 * A new Path is built on each call, and the fill closes the triangle implicitly.
	 */
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path p = new Path();
		
		p.moveTo(x1, y1);
		p.lineTo(x2, y2);
		p.lineTo(x3, y3);
		
		cc.drawPath(p, mPaint);
	}	
	 
	/**
	 * REPLACE discards the previous clip instead of intersecting with it. The bounds are read back
	 * and a mismatch is reported on stderr.
	 */
	public void setClip(int x, int y, int width, int height) {
		cc.clipRect(x, y,x + width, y + height, Region.Op.REPLACE);
		Rect r = cc.getClipBounds();
		if(r.left != x || r.right != x+ width || r.top != y || r.bottom != y + height){
			System.err.println("Clip is not as expected! x,y,w,h: " + x + "," + y + "," + width + "," + height + "  clip rect: " + r);
		}
	}

	/**
	 * Unlike setClip, this intersects with the current clip.
	 */
	public void clipRect(int x, int y, int width, int height){
		cc.clipRect(x, y, x + width, y + height);
	}
	
	public int getClipX(){
		return cc.getClipBounds().left;
	}
	
	public int getClipY(){
		return cc.getClipBounds().top;
	}
	
	public int getClipWidth(){
		return cc.getClipBounds().width();
	}
	
	public int getClipHeight(){
		return cc.getClipBounds().height();
	}
	
	/**
	 * Copies a width-by-height block that starts at (x_src, y_src) onto (x_dest, y_dest). The clip
	 * limits drawing to the destination rectangle, and the bitmap is shifted by the difference
	 * between destination and source. For MIRROR, a scale of -1 followed by a shift of
	 * 2*x_src+width maps the source span onto itself reversed. With x_src 10 and width 20, pixel
	 * 10 goes to 30 and pixel 30 goes to 10, and then the destination shift is applied.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		// only plain and mirrored drawing are supported
		if(transform != NO_TRANSFORM && transform != MIRROR){
			throw new UnsupportedOperationException("Tranform not supported: " + transform);
		}
				
		int nx = x_dest - x_src;
		int ny = y_dest - y_src;
				
		// save and restore keep the temporary clip from leaking into later draws.
		cc.save();
		cc.clipRect(x_dest, y_dest, x_dest + width, y_dest + height);
		
		matrix.reset();

		if(transform == MIRROR){
			matrix.setScale(-1f, 1f);
			matrix.postTranslate(x_src * 2 +width, 0);
		}
		
		matrix.postTranslate(nx, ny);
		cc.drawBitmap(src.getBitmap(), matrix, mPaint);
		cc.restore();
	}
	
	/**
	 * scanlength is the row stride inside rgbData.
	 */
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha){
		cc.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, mPaint);
	}

	/**
	 * The canvas is scaled and the position divided by the scale, so x and y stay in screen units
	 * while the pixels are enlarged. For example, x 100 with scaleX 2 is drawn at 50 in scaled
	 * space, which is 100 on screen.
	 */
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha, float scaleX, float scaleY){
		cc.save();
		cc.scale(scaleX, scaleY);

		cc.drawBitmap(rgbData, offset, scanlength, Math.round(x/scaleX), Math.round(y/scaleY), width, height, processAlpha, mPaint);
		
		cc.restore();
	}

	public void setFont(Font font){
		throw new UnsupportedOperationException();
	}
	
	public Font getFont(){
		throw new UnsupportedOperationException();
	}

	public void drawChar(char character, int x, int y, int anchor){
		throw new UnsupportedOperationException();
	}
	
	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor){
		throw new UnsupportedOperationException();
	}

}
