package com.rentatec.nk.gl.helpers;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/** Gles2Impl - thin wrapper around GLES20 calls. */
public class Gles2Impl
{
    /**
     * Instance field initializers run before this body, so the -1 check is always true here. Every
     * new instance copies the GLES20 values into its own fields.
     */
    public Gles2Impl()
    {
        // Fill in the constants that are still unset.
        if( GL_TEXTURE0 == -1 )
        {
            GL_TEXTURE0 = GLES20.GL_TEXTURE0;
            GL_TEXTURE_2D = GLES20.GL_TEXTURE_2D;

            GL_NO_ERROR = GLES20.GL_NO_ERROR;
            GL_OUT_OF_MEMORY = GLES20.GL_OUT_OF_MEMORY;

            GL_COLOR_BUFFER_BIT = GLES20.GL_COLOR_BUFFER_BIT;
            GL_DEPTH_BUFFER_BIT = GLES20.GL_DEPTH_BUFFER_BIT;
            GL_STENCIL_BUFFER_BIT = GLES20.GL_STENCIL_BUFFER_BIT;
        }
    }

    /** GL_TEXTURE0 - index texture constant wrapping */
    public int GL_TEXTURE0 = -1;

    /** GL_TEXTURE_2D - texture constant wrapping */
    public int GL_TEXTURE_2D = -1;

    // ======================================== Error constants

    /** GL_NO_ERROR constant wrapping */
    public int GL_NO_ERROR = -1;

    /** GL_OUT_OF_MEMORY_CONSTANT wrapping */
    public int GL_OUT_OF_MEMORY = -1;

    // ====================================== Buffer bit mask

    /** GL_COLOR_BUFFER_BIT mask wrapping */
    public int GL_COLOR_BUFFER_BIT = -1;

    /** GL_DEPTH_BUFFER_BIT mask wrapping */
    public int GL_DEPTH_BUFFER_BIT = -1;

    /** GL_STENCIL_BUFFER_BIT mask wrapping */
    public int GL_STENCIL_BUFFER_BIT = -1;

    /** Wrappers around the static GLES20 functions. */
    // ==================================================================================================

    /** glFinish() wrapper method */
    public void glFinish()
    {
        GLES20.glFinish();
    }

    /** glviewport(x,y,width,height) wrapper method */
    public void glViewport( int x, int y, int width, int height )
    {
        GLES20.glViewport( x, y, width, height );
    }

    /** glGetError() wrapper method */
    public int glGetError()
    {
        return GLES20.glGetError();
    }

    /** glDeleteTextures() wrapper method */
    public void glDeleteTextures( int n, int[] texture, int offset )
    {
        GLES20.glDeleteTextures( n, texture, offset );
    }

    /** glActiveTexture() wrapper method */
    public void glActiveTexture( int texture )
    {
        GLES20.glActiveTexture( texture );
    }

    /** glBindTexture() wrapper method */
    public void glBindTexture( int target, int texture )
    {
        GLES20.glBindTexture( target, texture );
    }

    /** glGetAttribLocation(...) wrapper method */
    public int glGetAttribLocation( int program, String name )
    {
        return GLES20.glGetAttribLocation( program, name );
    }

    /** glClearColor(...) wrapper method */
    public void glClearColor( float red, float green, float blue, float alpha )
    {
        GLES20.glClearColor( red, green, blue, alpha );
    }

    /** glClear(...) wrapper method */
    public void glClear( int bufferMask )
    {
        GLES20.glClear( bufferMask );
    }

    /**
     * Creates a texture: generates a texture name into textureData[0], binds it<br>
     * and sets its filtering and wrap parameters.
     * @param textureData receives the generated texture name
     */
    public void createTexture( final int[] textureData )
    {
        // textureData must hold at least one element; the generated name goes into index 0.
        GLES20.glGenTextures( 1, textureData, 0 );
        // Bind the texture to fill it.
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureData[ 0 ] );
        // Filtering: nearest for smaller, linear for bigger.
        GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_NEAREST );
        GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR );
        // Wrapping: repeat in U and V.
        GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_REPEAT );
        GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_REPEAT );
    }

    // Draws a textured quad (two triangles) with the given shader program.
    public void drawTexture( int shaderProgram, int vertexLoc, int texCoordLoc,
                    FloatBuffer VertexBuffer, FloatBuffer TextCoordsBuffer, int textureId,
                    int texSamplerLoc, ShortBuffer indexBuffer )
    {
        // Start using the shader.
        GLES20.glUseProgram( shaderProgram );
        // Set the vertex positions (Bind the vertex attribute to the vertex
        // data).
        int stride = (3 + 2) * 4; // 3 position and 2 texture coordinate floats per vertex
        GLES20.glVertexAttribPointer( vertexLoc, 3, GLES20.GL_FLOAT, false, stride, VertexBuffer );
        // Set the texture coordinates (Bind the attribute)
        GLES20.glVertexAttribPointer( texCoordLoc, 2, GLES20.GL_FLOAT, false, stride,
                        TextCoordsBuffer );
        // Enable the two vertex array attributes.
        GLES20.glEnableVertexAttribArray( vertexLoc );
        GLES20.glEnableVertexAttribArray( texCoordLoc );
        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
        // Bind the texture.
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
        // send the texture unit info to the GPU
        GLES20.glUniform1i( texSamplerLoc, 0 );
        // send the vertices to the GPU
        GLES20.glDrawElements( GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer );
    }
}
