/*
 * Wraps one OpenGL ES 1.x texture. A constructor either decodes a drawable resource (optionally
 * reduced to its alpha channel) or renders text into an ARGB bitmap, uploads it through GLUtils
 * and keeps the generated id in name. Each draw method builds a four-vertex quad and its texture
 * coordinates, copies both into direct native-order buffers that are created on the first draw and
 * rewritten on later ones, and draws two indexed triangles. The methods only set array pointers,
 * so the texture must already be bound and the vertex and texture-coordinate arrays enabled on the
 * context. replaceString redraws a text texture's pixels in place, and unload deletes the id.
 */
package com.calreza.HappyPooPlunge.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture2D {
	/**
	 * OpenGL texture id, -1 until a constructor stores the value from glGenTextures; unload checks
	 * it before deleting.
	 */
	public int name = -1;
	/**
	 * Pixel size of the decoded resource bitmap, used as divisors that turn pixel regions into
	 * 0..1 texture coordinates; only the resource constructor sets them.
	 */
	public float textureWidth = 0f;
	public float textureHeight = 0f; 
	
	/**
	 * Quad size at scale 1 for drawAtPoint, and the bitmap size replaceString redraws at.
	 */
	float width = 0f;
	float height = 0f;
		
	public float textureMatrixScale = 1f;
    
    /**
     * Sized for one quad: 8 texture floats, 12 position floats, 6 indices; reused across draws.
     */
    private FloatBuffer mTextureBuffer	    = null;
    private FloatBuffer verticesBuffer = null;
    private ShortBuffer indicesBuffer = null;
    
    private int numOfIndices;
    
	// two triangles forming one quad
	short indices[] = {0, 1, 2, 1, 3, 2 };

	/**
	 * Decodes the resource after a collection request, uploads it with linear filtering both ways,
	 * then recycles the Java bitmap because texImage2D has copied its pixels into the texture.
	 */
	public Texture2D(int resourceID, GL10 gl, Context context, boolean alphaOnly, boolean use16BitTexture)
	{
		System.gc();
				
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceID);
		if(alphaOnly) {
	    	// extractAlpha makes a new alpha-only bitmap, so the full-colour one is recycled right
	    	// away to free its memory.
	    	Bitmap alphaBitmap = bitmap.extractAlpha();
	    	bitmap.recycle();	    	
	    	bitmap = alphaBitmap;
	    }
		
		if(bitmap != null) {
			if(bitmap.getConfig() != null) {
				Log.d("Texture", bitmap.getConfig().toString());
			}
		}
	    int[] textures = new int[1];
	    
	    gl.glGenTextures(1, textures, 0);
	    name = textures[0];
	    
        // Both pairs get the decoded size, so drawAtPoint at scale 1 shows the image at its pixel
        // size.
        width = textureWidth = bitmap.getWidth();
        height = textureHeight = bitmap.getHeight();
	    
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, name);	
	    
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	    
	    bitmap.recycle();		
	}
	
	/**
	 * Renders text and title at texWidth by texHeight; sets width and height only, not
	 * textureWidth and textureHeight.
	 */
	public Texture2D(GL10 gl, String text, String title, boolean centered, int wrapWidth, int texWidth, int texHeight) {
		Bitmap bitmap = getTextBitmap(text, title, centered, wrapWidth, texWidth, texHeight);
		
		width = texWidth;
		height = texHeight;
		
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		name = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		// Nearest filtering when shrunk, linear when enlarged.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);


		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	    
	    bitmap.recycle();		
	}
	
	/**
	 * Direct buffer, 4 bytes per float in native order, because GL reads the memory itself;
	 * position is reset so GL reads from the first value.
	 */
	protected void setTextureCoordinates(float[] textureCoords)
	{
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		mTextureBuffer = byteBuf.asFloatBuffer();
		mTextureBuffer.put(textureCoords);
		mTextureBuffer.position(0);
	}

	protected void setVertices(float[] vertices)
	{
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		verticesBuffer = vbb.asFloatBuffer();
		verticesBuffer.put(vertices);
		verticesBuffer.position(0);
	}
	
	/**
	 * 2 bytes per short; also records how many indices glDrawElements will draw.
	 */
	protected void setIndices(short[] indices) {
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indicesBuffer = ibb.asShortBuffer();
		indicesBuffer.put(indices);
		indicesBuffer.position(0);
		numOfIndices = indices.length;
	}
	
	/**
	 * Maps textureRect (bitmap pixels) onto screenRect. Example: origin.x 32, width 64,
	 * textureWidth 256 gives s from 0.125 to 0.375. Vertices at origin.y get the larger t, keeping
	 * the bitmap upright with y growing upward.
	 */
	public void drawRectInRect(GL10 gl, CGRect screenRect, CGRect textureRect)
	{
		float upperBound, lowerBound, topBound, bottomBound;
        
        upperBound = (textureRect.origin.x + textureRect.size.width) / textureWidth;
        lowerBound = textureRect.origin.x / textureWidth;
        topBound = (textureRect.origin.y + textureRect.size.height) / textureHeight;
        bottomBound = textureRect.origin.y / textureHeight;
        
        float textureCoords[] = {
        		lowerBound, topBound,
        		upperBound, topBound,
        		lowerBound, bottomBound,
        		upperBound, bottomBound 
        };
        
        float quadCoords[] = {
        		screenRect.origin.x, screenRect.origin.y, 0f,
        		screenRect.origin.x + screenRect.size.width, screenRect.origin.y, 0f,
        		screenRect.origin.x, screenRect.origin.y + screenRect.size.height, 0f,
        		screenRect.origin.x + screenRect.size.width, screenRect.origin.y + screenRect.size.height, 0f
        };
        
        // Allocation happens only on the first draw; later calls overwrite in place, which works
        // because every draw writes the same counts.
        if(mTextureBuffer == null) {
        	setTextureCoordinates(textureCoords);
        }
        
        if(verticesBuffer == null) {
        	setVertices(quadCoords);
        }
        
        if(indicesBuffer == null) {
        	setIndices(indices);
        }
        
    	// put writes at the current position, so rewinding first makes the new quad replace the
    	// old one instead of running past capacity.
    	mTextureBuffer.position(0);
    	verticesBuffer.position(0);

    	//regenerate the buffer
        verticesBuffer.put(quadCoords, 0, quadCoords.length);
        mTextureBuffer.put(textureCoords, 0, textureCoords.length);

        // put left each position at the end; GL reads from the current position, so all three are
        // rewound.
        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        indicesBuffer.position(0);

        // 2 floats per texture coordinate, 3 per vertex, stride 0 for tightly packed data.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
	}
	
	/**
	 * Draws the whole texture centred on point. Example: width 64, scale 0.5 gives halfWidth 16,
	 * so the quad spans point.x - 16 to point.x + 16.
	 */
	public void drawAtPoint(GL10 gl, CGPoint point, float scale) {
		float upperBound, topBound, bottomBound;
        
        //Figure out the quad coords
        upperBound = 1f;
        topBound = 1f;
        bottomBound = 0f;
        
        final float halfWidth = width * scale * 0.5f;
        final float halfHeight = height * scale * 0.5f;
        
        float textureCoords[] = {
        		0f, topBound,
        		upperBound, topBound,
        		0f, bottomBound,
        		upperBound, bottomBound 
        };
        
        float quadCoords[] = {
        		point.x - halfWidth, point.y - halfHeight, 0f,
        		point.x + halfWidth, point.y - halfHeight, 0f,
        		point.x - halfWidth, point.y + halfHeight, 0f,
        		point.x + halfWidth, point.y + halfHeight, 0f
        };
        
        if(mTextureBuffer == null) {
        	setTextureCoordinates(textureCoords);
        }
        
        if(verticesBuffer == null) {
        	setVertices(quadCoords);
        }
        
        if(indicesBuffer == null) {
        	setIndices(indices);
        }
        
    	mTextureBuffer.position(0);
    	verticesBuffer.position(0);

    	//regenerate the buffer
        verticesBuffer.put(quadCoords, 0, quadCoords.length);
        mTextureBuffer.put(textureCoords, 0, textureCoords.length);

        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        indicesBuffer.position(0);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
	}
	
	/**
	 * Draws the pixel region at regionX, regionY of size buttonWidth by buttonHeight with point as
	 * its top-left corner. Example: 40 by 20 at scale 2 from (100, 200) covers x 100..180 and y
	 * 160..200.
	 */
	public void drawPartAtPoint(GL10 gl, CGPoint point, CGPoint regionOffset, float regionX, float regionY, float buttonWidth, float buttonHeight, float scale) {
        
        // Lower screen vertices get the larger t. Bitmap row 0 is uploaded at t=0, so this keeps
        // the image upright when y grows upward. Example: regionY 10, height 20, textureHeight 128
        // gives t from 10/128 to 30/128.
        float textureCoords[] = {
        	regionX / textureWidth, (regionY + buttonHeight) / textureHeight,
        	(regionX + buttonWidth) / textureWidth, (regionY + buttonHeight) / textureHeight,
        	regionX / textureWidth, regionY / textureHeight,
        	(regionX + buttonWidth) / textureWidth, regionY / textureHeight 
        };
        
        // quad hangs down and to the right from the given point
        float quadCoords[] = {
            point.x, point.y - buttonHeight * scale, 0f,
            point.x + buttonWidth * scale, point.y - buttonHeight * scale, 0f,
            point.x, point.y, 0f,
            point.x + buttonWidth * scale, point.y, 0f
        };
        
        if(mTextureBuffer == null) {
        	setTextureCoordinates(textureCoords);
        }
        
        if(verticesBuffer == null) {
        	setVertices(quadCoords);
        }
        
        if(indicesBuffer == null) {
        	setIndices(indices);
        }
        
    	mTextureBuffer.position(0);
    	verticesBuffer.position(0);

    	//regenerate the buffer
        verticesBuffer.put(quadCoords, 0, quadCoords.length);
        mTextureBuffer.put(textureCoords, 0, textureCoords.length);

        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        indicesBuffer.position(0);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
	}

	/**
	 * Same region mapping as the previous method, but the quad is centred on p. Example:
	 * buttonWidth 40, scale 1.5 gives half-width 30, so x spans p.x - 30 to p.x + 30.
	 */
	public void drawPartAtPoint(GL10 gl, CGPoint p, float regionX, float regionY, float buttonWidth, float buttonHeight, float scale) {
        
        final float scaledHalfButtonWidth = 0.5f * scale * buttonWidth;
        final float scaledHalfButtonHeight = 0.5f * scale *buttonHeight;
        
        float textureCoords[] = {
        	regionX / textureWidth, (regionY + buttonHeight) / textureHeight,
        	(regionX + buttonWidth) / textureWidth, (regionY + buttonHeight) / textureHeight,
        	regionX / textureWidth, regionY / textureHeight,
        	(regionX + buttonWidth) / textureWidth, regionY / textureHeight 
        };
        
        float quadCoords[] = {
        		p.x - scaledHalfButtonWidth, p.y - scaledHalfButtonHeight, 0f,
        p.x + scaledHalfButtonWidth, p.y - scaledHalfButtonHeight, 0f,
        p.x - scaledHalfButtonWidth, p.y + scaledHalfButtonHeight, 0f,
        p.x + scaledHalfButtonWidth, p.y +scaledHalfButtonHeight, 0f
        
        };
        
        if(mTextureBuffer == null) {
        	setTextureCoordinates(textureCoords);
        }
        
        if(verticesBuffer == null) {
        	setVertices(quadCoords);
        }
        
        if(indicesBuffer == null) {
        	setIndices(indices);
        }
        
    	mTextureBuffer.position(0);
    	verticesBuffer.position(0);

    	//regenerate the buffer
        verticesBuffer.put(quadCoords, 0, quadCoords.length);
        mTextureBuffer.put(textureCoords, 0, textureCoords.length);

        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        indicesBuffer.position(0);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
	}

	/**
	 * Redraws the text at the stored width and height and uploads it with texSubImage2D at offset
	 * 0,0, replacing pixels without reallocating storage; binding first matters because
	 * texSubImage2D writes to the bound texture.
	 */
	public void replaceString(GL10 gl, String text, String title,
			boolean centered, int wrapWidth) {
		
		Bitmap bitmap = getTextBitmap(text, title, centered, wrapWidth, (int) width, (int) height);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
	    
	    bitmap.recycle();
	}

	
	/**
	 * Returns a transparent bitmap with text at size 14 (yellow when centered, white otherwise,
	 * black shadow) and title at size 20 one line above it. Example: height 128, text bounds
	 * height 10 gives baseline (int)(76.8 + 10) = 86.
	 */
	public Bitmap getTextBitmap(String text, String title, boolean centered, int wrapWidth, int texWidth, int texHeight) {
		
		Bitmap bitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
		// Colour 0 clears every pixel to fully transparent.
		bitmap.eraseColor(0);
		
		float pixels = 1f;
		
		Canvas canvas = new Canvas(bitmap);
		
	       TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);    
	       
	       if(!centered) {
	    	   paint.setColor(Color.WHITE);
	       
	       } else {
	    	   paint.setColor(Color.rgb(255, 220, 30));
	       }
	       
	       paint.setTextSize((int) (14*pixels));
	       paint.setShadowLayer(0.75f, 1.2f, 1.2f, Color.BLACK);

	       Rect bounds = new Rect();
	       paint.getTextBounds(text, 0, text.length(), bounds);
	       
	       // x centres the text; y puts the baseline 60% down, pushed lower by the text height.
	       int x = (bitmap.getWidth() - bounds.width())/2;
	       int y = (int) (bitmap.getHeight()*.6f + bounds.height());
	       
	       
	       // Wrapping applies only when not centered and wrapWidth is positive. StaticLayout draws
	       // from its own origin, so the canvas is moved to (x, y) and moved back so the title
	       // uses bitmap coordinates. Example: height 128 moves y up by 25.
	       if(!centered && wrapWidth > 0) {
	    	   x = 0;
	    	  
	    	   y -= (int) (bitmap.getHeight()*.2f);
	    	   
	    	   StaticLayout layout = new StaticLayout(text, paint, wrapWidth, 
	                   Layout.Alignment.ALIGN_NORMAL, 1.3f, 0.0f, false); 
	    	   
	    	   
	    	   canvas.translate(x, y);
	    	   
	    	   layout.draw(canvas);
	    	   
	    	   canvas.translate(-x, -y);
	    	   
	       } else {
	    	   canvas.drawText(text, x*pixels, y*pixels, paint); 
	       }
	         
	       paint.setTextSize((int) (20*pixels));
	       
	       // Lifts the title baseline by one line height at size 20 so it sits above the text.
	       y -= (int) (paint.descent() - paint.ascent());
	       
	       paint.getTextBounds(title, 0, title.length(), bounds);
	       x = (bitmap.getWidth() - bounds.width())/2;
	       // Title is centred by its own bounds, or left-aligned when not centered.
	       if(!centered) {
	    	   x = 0;
	       }
	    		  
	       canvas.drawText(title, x*pixels, y*pixels, paint); 

		return bitmap;
	}
	
	/**
	 * Deletes the texture only if a constructor has assigned an id.
	 */
	public void unload(GL10 gl) {
		if(name > -1) {
			int[] textures = new int[1];
			textures[0] = name;
			gl.glDeleteTextures(1, textures, 0);
		}
		
	}
}
