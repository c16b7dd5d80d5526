package com.rentatec.nk.gl.helpers;

import android.util.Log;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/** OpenGL helpers shared by the GL views. */
public class GlHelper
{
    /** OpenGL ES versions */
    public static enum GlVersion
    {
        OPENGL_ES_10,
        OPENGL_ES_20
    };

    /** Logs the GL errors that checkGlError() finds when set. */
    private static boolean sLogging = false;

    public static void setLogging( boolean logging )
    {
        sLogging = logging;
    }

    /**
     * Reads and clears every pending GL error flag. ES 1.0 errors are read through gl, ES 2.0
     * errors through GLES20.
     * @param tag - log tag
     * @param context - where the check is made, for the log
     * @param throwOnError - throw a RuntimeException if an error was pending
     */
    public static void checkGlError( GlVersion version, String tag, String context, GL gl,
                    boolean throwOnError )
    {
        Gles2Impl gles2 = version == GlVersion.OPENGL_ES_20 ? new Gles2Impl() : null;
        int noError = gles2 != null ? gles2.GL_NO_ERROR : GL10.GL_NO_ERROR;
        int lastError = noError;
        int error;
        while( ( error = gles2 != null ? gles2.glGetError() : ( (GL10) gl ).glGetError() ) != noError )
        {
            lastError = error;
            if( sLogging )
                Log.e( tag, context + ": GL error 0x" + Integer.toHexString( error ) );
        }
        if( throwOnError && lastError != noError )
            throw new RuntimeException( context + ": GL error 0x" + Integer.toHexString( lastError ) );
    }
}
