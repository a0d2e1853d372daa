/*
 * Draws one indexed, textured triangle mesh with OpenGL ES 2.0. It samples either an ordinary 2D
 * texture or an external OES texture whose coordinates pass through a per-frame matrix. The
 * constructor only picks the shader sources. setVertices must come before initBuffers, and
 * initShaders, loadTexture and draw issue GL calls, so they need a current GL context. Each frame,
 * prepare stores the texture transform and draw uploads mModelMatrix as the full MVP matrix. In 2D
 * mode the u_Color uniform chooses between textured, solid white and transparent output.
 */
package com.bravavio.library.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MTBaseObject{
	// declare open gl related 
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	private int mProgram;
	private int mMVPMatrixHandle;
	private int mPositionHandle;
	private int mTextureCoordinateHandle;
	private int mTextureUniformHandle;
	private int mColorUniformHandle;
	
	// does object needs oes ??
	private boolean useOES = false;
	
	// shaders
	private String vertexShaderCode;
	private String fragmentShaderCode;
	
	/**
	 * Sentinel kept in mTextureID[0] while no texture is loaded; draw and loadTexture test against
	 * it.
	 */
	private static final int TEXTURE_NULL = -12345;
	
	// texture 
	private int[] mTextureID = new int[] { TEXTURE_NULL };
	
	public int getmTextureID() {
		// Holds the GL name of the current texture, including the external texture that
		// initShaders creates in OES mode.
		return mTextureID[0];
	}

	// handle to STMatrix (SurfaceTexture uniform).
	private int mSTMatrixHandle;
	
	// opengl buffers
	final int[] buffers = new int[3];

	// vertices and indices
	private float mVertices[];
	private short mIndices[];

	// constants
	private final int mPositionDataSize = 3;
	private final int mTextureCoordinateDataSize = 2;
	final int BYTES_PER_FLOAT = 4;
	
    protected MTVector mRotation = new MTVector();
    protected MTVector mScale = new MTVector(1f, 1f, 1f);
    protected MTVector mPosition = new MTVector();
    protected MTVector mAngle = new MTVector();
    
    private boolean mVisible = true;
    
    private int mIdentifier;
    
    protected float[] mProjectionMatrix  = new float[16];
    protected float[] mModelMatrix       = new float[16];
    protected float[] mSurfaceMatrix     = new float[16];
    
    public MTBaseObject(boolean withExternalTexture_OES) {
    	useOES = withExternalTexture_OES;
    	
    	final String VshaderTex2D  =				
    			  "uniform mat4 u_MVPMatrix;           \n"
    			+ "attribute vec4 a_Position;     \n"				
    			+ "attribute vec4 a_TexCoordinate;\n" 				
		    	+ "varying vec2 v_TexCoordinate;  \n" 
		    	+ "void main()                    \n"	
		    	+ "{                              \n" 	
		    	+ "   gl_Position = u_MVPMatrix * a_Position; \n" 
		    	+ "   v_TexCoordinate = a_TexCoordinate.xy;   \n" 
		    	+ "}                              \n";
    	
    	// u_Color works as a mode switch: alpha below 0.1 samples the texture, otherwise blue
    	// above 0.1 gives opaque white, otherwise transparent black; draw sets (0,0,0,0),
    	// (1,1,1,1) or (0,0,0,1) to choose.
    	final String FshaderTex2D =
		    	"precision mediump float;          \n"			
		    	+ "varying vec2 v_TexCoordinate;  \n" 			
		    	+ "uniform sampler2D u_Texture;   \n" 			
		    	+ "uniform vec4 u_Color;          \n"
		    	+ "void main()                    \n"
		    	+ "{                              \n" 
		    	+ "if ( u_Color.w < 0.1 ) {       \n"
		    		+ "   gl_FragColor = texture2D(u_Texture, v_TexCoordinate); \n" 
		    	+ "} else if ( u_Color.z > 0.1 )  {                         \n"
		    	+ "   gl_FragColor = vec4(1.0 ,1.0, 1.0, 1.0);              \n"
		    	+ "} else {                                                 \n"
		    	+ "   gl_FragColor = vec4(0.0, 0.0, 0.0, 0.0);              \n"
		    	+ "}                                                        \n"
		    	+ "}                                                        \n";
    	   	
    	if (!useOES) 
    	{
	    	fragmentShaderCode = FshaderTex2D;
	    	vertexShaderCode = VshaderTex2D;
    	}
    	else 
    	{
    	
	    	// This shader samples through samplerExternalOES and never reads u_Color, so the
	    	// collision and no-texture colours only take effect in 2D mode.
	    	fragmentShaderCode = 
	    			"#extension GL_OES_EGL_image_external : require \n" +
			    	"precision mediump float;       \n"			
			    	+ "varying vec2 v_TexCoordinate;  \n" 			
			    	+ "uniform samplerExternalOES s_Texture;      \n" 			
			    	+ "uniform vec4 u_Color;          \n"
			    	+ "void main()                    \n"
			    	+ "{                              \n" 
			    		+ "   gl_FragColor = texture2D(s_Texture, v_TexCoordinate); \n" 
			    	+ "}                              \n"; 
	
	    	// u_STMatrix transforms the incoming coordinates, so the sampled region follows the
	    	// matrix passed to prepare.
	    	vertexShaderCode =
	    		"uniform mat4 u_MVPMatrix;        \n"	
	    		+ "uniform mat4 u_STMatrix;       \n"	
	    		+ "attribute vec4 a_Position;     \n"			
	    		+ "attribute vec4 a_TexCoordinate;\n" 				
	    		+ "varying vec2 v_TexCoordinate;  \n" 						
	    		+ "void main()                    \n"		
	    		+ "{                              \n" 		
	    		+ "   gl_Position = u_MVPMatrix * a_Position;               \n" 		
	    		+ "   v_TexCoordinate = (u_STMatrix * a_TexCoordinate).xy;  \n" 		
	    		+ "}                              \n";		
	    
    	}
    }
    
	public void setVertices(float[] tVertices, short[] tIndices) {
		// Stores the caller's arrays by reference; initBuffers must run afterwards to copy them
		// into native buffers.
		mVertices = tVertices;
		mIndices = tIndices;
	}
		
	public void initShaders() {		
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
		
		mProgram = GLES20.glCreateProgram();
		
		GLES20.glAttachShader(mProgram, vertexShader);
		GLES20.glAttachShader(mProgram, fragmentShader);
		// Binding the attributes to locations 0 and 1 only takes effect because it comes before
		// glLinkProgram.
		GLES20.glBindAttribLocation(mProgram, 0, "a_Position");
		GLES20.glBindAttribLocation(mProgram, 1, "a_TexCoordinate");
		GLES20.glLinkProgram(mProgram);

		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
		// A failed link deletes the program and the check below throws, leaving mProgram at 0.
		if (linkStatus[0] == 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}

		if (mProgram == 0) {
			throw new RuntimeException("Error creating shader program.");
		}

		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
		mColorUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Color");
		
		if (useOES) 
		{
			// get handle to surface texture uniform
			mSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_STMatrix");

			// Create a texture object and bind it.
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			// Replacing mTextureID means draw no longer sees the sentinel and binds this external
			// texture.
			mTextureID = textures;

			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID[0]);
			checkGlError("glBindTexture mTextureID");

			// filtering for the external texture
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		
			checkGlError("glTexParameter");
		}
		else 
		{
			// find texture uniform handler
			mTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_Texture");
			
			// These apply to whatever texture is bound to GL_TEXTURE_2D at this moment;
			// loadTexture sets its own filters on each texture it creates.
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
					GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
					GLES20.GL_LINEAR);	
			
			checkGlError("glTexParameter");
		}
		
	}
	
	/**
	 * init buffers.
	 * 
	 * Initializes the native vertex and index buffers from the
	 * float / short arrays
	 */
	public void initBuffers() {
		// Initialize the buffers.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mVertices.length * BYTES_PER_FLOAT);
		// Direct buffers in native byte order are required because GL reads them straight from
		// native memory.
		byteBuffer.order(ByteOrder.nativeOrder());  
		if (vertexBuffer != null) vertexBuffer.clear();			
		vertexBuffer = byteBuffer.asFloatBuffer();
		// position(0) rewinds after the put so GL starts reading at the first vertex.
		vertexBuffer.put(mVertices).position(0);

		final int BYTES_PER_SHORT = 2;
		ByteBuffer dlb = ByteBuffer.allocateDirect(mIndices.length * BYTES_PER_SHORT);
        dlb.order(ByteOrder.nativeOrder());
        if (drawListBuffer != null) drawListBuffer.clear();
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(mIndices).position(0);
	}
	
	public void prepare(float[] surfaceTextureTransformMtx) {
		if (surfaceTextureTransformMtx != null) {
			// Copies at most 16 floats into mSurfaceMatrix; a longer array makes arraycopy throw.
			System.arraycopy(surfaceTextureTransformMtx, 0, mSurfaceMatrix, 0, surfaceTextureTransformMtx.length );
		} else {
			// no surface transform: the texture is drawn as it is
			Matrix.setIdentityM(mSurfaceMatrix, 0);
		}
	}
	
	/**
	 * draw object.
	 * 
	 * Draws the object using the buffered vertices and calculated model matrix
	 * according to the object calculation routines defined in extensions of base
	 * class
	 */
	public void draw(boolean collisionCheck) {
		// Hidden objects skip all GL work, including the program switch.
		if (!mVisible) 
		{
			return;
		}
		
		GLES20.glUseProgram(mProgram);
		checkGlError("glUseProgram");

		// Each vertex is 5 floats (20 bytes): x, y, z, u, v. Buffer positions count floats, so
		// offset 3 points at u of vertex 0 and the stride reaches vertex 1 at float 5.
		int strideBytes = 5 * BYTES_PER_FLOAT;
		int positionOffset = 0;
		int textureOffset = 3;
		vertexBuffer.position(positionOffset);
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false,
				strideBytes, vertexBuffer);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		checkGlError("position attribute");
		
		// Pass in the texture coordinate information
		vertexBuffer.position(textureOffset);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false,
				strideBytes, vertexBuffer);
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		checkGlError("texture attribute");
		
		// mModelMatrix is uploaded as u_MVPMatrix unchanged, so it must already hold the full
		// model-view-projection transform.
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mModelMatrix, 0);
		checkGlError("model matrix uniform");

		
		// A collision pass sets (1,1,1,1), which makes the 2D shader output opaque white whether
		// or not a texture is loaded.
		if (collisionCheck) {
			GLES20.glUniform4f(mColorUniformHandle, 1f, 1f, 1f, 1f);
			checkGlError("color uniform");
		} else if (mTextureID[0] != TEXTURE_NULL) {
			GLES20.glUniform4f(mColorUniformHandle, 0f, 0f, 0f, 0f);
			checkGlError("color uniform");
	
			// Set the active texture unit to texture unit 0.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
			if (useOES && mSurfaceMatrix != null) {
				
				// Pass the surface texture transform
				GLES20.glUniformMatrix4fv(mSTMatrixHandle, 1, false, mSurfaceMatrix, 0);
				checkGlError("surface matrix uniform");			
				
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID[0]);
				checkGlError("bind texture");
			} else {
				// Tell the texture uniform sampler to use this texture in the
				// shader by binding to texture unit 0.
				GLES20.glUniform1i(mTextureUniformHandle, 0);
				checkGlError("texture uniform");
				
				// Bind the texture to this unit.
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID[0]);
				checkGlError("bind texture");
			}
		} else {
			// With no texture loaded, (0,0,0,1) selects the transparent-black branch of the 2D
			// shader.
			GLES20.glUniform4f(mColorUniformHandle, 0f, 0f, 0f, 1f);
			checkGlError("color uniform");
		}

		// Draw the vertices 
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndices.length,	GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		checkGlError("drawElements");
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
	
	/**
	 * 
	 * Loads shader passed as string.<br>
	 * <br>
	 * Shaders are compiled and returned for usage by GL.
	 * 
	 * @param type			GL_VERTEX_SHADER, GL_FRAGMENT_SHADER 
	 * @param shaderCode	shader code to compile
	 * @return				handle to shader
	 */
	public int loadShader(int type, String shaderCode) {
		int shader = GLES20.glCreateShader(type);
		
		if (shader != 0) {
			GLES20.glShaderSource(shader, shaderCode);
			GLES20.glCompileShader(shader);
			int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

			// A failed compile deletes the shader and sets it to 0, which leads to the throw
			// below.
			if (compileStatus[0] == 0) {
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}

		if(shader == 0) {
			// On the first initShaders call mProgram is still 0 here, and GL ignores deleting
			// program 0.
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
			if ( type == GLES20.GL_VERTEX_SHADER ) {
				throw new RuntimeException("Error Creating VERTEX Shader "+type );
			} else {
				throw new RuntimeException("Error Creating FRAGMENT Shader "+type );
			}
		}
		return shader;
	}
	
	/**
	 * checkGlError.
	 * 
	 * Check for gl error and when error found - throw runtime exception.
	 *
	 * @param glOperation operation string to show up on error
	 */
	public void checkGlError(String glOperation) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			// glGetError returns one flag per call; this second call clears one more pending flag
			// before the throw.
			GLES20.glGetError();
			throw new RuntimeException(glOperation + ": glError " + error);
		}
	}	

	public void loadTexture(Context context, Bitmap b) {
		
		// del old textures
		if (mTextureID[0] != TEXTURE_NULL) {
			// Deleting first means a null bitmap leaves the object with no texture, so draw takes
			// the transparent-black path.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			GLES20.glDeleteTextures(1, mTextureID, 0);
			mTextureID[0] = TEXTURE_NULL;
		}
		
		if ( b == null ) {
			return;
		}
			
		// load the texture
		int[] textureHandle = new int[1];
		
		// generate
		GLES20.glGenTextures(1, textureHandle, 0);
		
		// if successful
		if (textureHandle[0] != 0) {
			
			// bind to the generated texture handle
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			
			// configure
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			// Nearest filtering in both directions, so texels are not blended when the mesh is
			// scaled.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

			// load the bitmap into the bound texture
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
			
			// The bitmap is recycled after the upload, so callers must not use it afterwards.
			b.recycle();
		}
		
		if (textureHandle[0] == 0) {
			// A zero handle from glGenTextures throws and leaves mTextureID at the sentinel.
			throw new RuntimeException("Error loading texture.");
		} else {
			mTextureID = textureHandle; // set new texture handle if everything is fine!!
		}
	}
	
	public void loadTexture(Context context, int tex) {
		int[] textureHandle = new int[1];
		
		// generate
		GLES20.glGenTextures(1, textureHandle, 0);
		
		// only decode valid resource ids
		if( tex > 0 )
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled false keeps the decoded pixel size equal to the resource file rather than
			// scaling it for screen density.
			options.inScaled = false;
			
	        Bitmap texBitmap = BitmapFactory.decodeResource( context.getResources(), tex, options );
	        
	        // decodeResource returns null for data it cannot decode, and that null deletes the
	        // current texture without loading a new one.
	        loadTexture(context, texBitmap);
		}
	}
	
	public void setIdentifier(int tIdentifier) {
		mIdentifier = tIdentifier;
	}
	
	public int getIdentifier() {
		return mIdentifier;
	}
	
	public void setViewAngle(MTVector angle) {
		// These setters keep the caller's vector by reference, so later changes to it also change
		// this object.
		this.mAngle = angle;
	}
	
	public void setRotation(MTVector rotation) {
		this.mRotation = rotation;
	}
	
	public void setScale(MTVector scale) {
		this.mScale = scale;
	}
	
	public MTVector getPosition() {
		return mPosition;
	}
	
	public void setPosition(MTVector position) {
		this.mPosition = position;
	}

	public void setProjectionMatrix(float[] projMatrix) {
		// Copies into the object's own array (at most 16 floats), so later changes to projMatrix
		// do not reach it.
		System.arraycopy(projMatrix, 0, mProjectionMatrix, 0, projMatrix.length);
	}
	
	public void switchTopProjection(boolean usetopProjectionFlag) {
	}
	
	public MTVector getRotationToWorld() {
		// Builds a new vector: a rotation x of 30 gives 60, while y and z pass through unchanged.
		return new MTVector(90f-mRotation.x, mRotation.y, mRotation.z);
	}
	
	public MTVector getScale() {
		return mScale;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		this.mVisible = visible;
	}
}
