package com.rentatec.nk.gl.helpers;

import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * EGL wrapper: creates the display connection, context and window surface for a surface holder,
 * binds the context to the drawing thread for each frame and swaps the buffers.
 */
public class EGLProxy
{
    /** EGL_CONTEXT_CLIENT_VERSION, missing from EGL10 */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /** EGL_OPENGL_ES2_BIT, missing from EGL10 */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private static final String TAG = "EGLProxy";

    /**
     * Window surface formats: bits of red, green, blue and alpha. Only a config with exactly these
     * sizes is taken.
     */
    public static enum DisplayRgbConfig
    {
        RGBA_8888( 8, 8, 8, 8 ),
        RGB_565( 5, 6, 5, 0 ),
        RGB_444( 4, 4, 4, 0 );

        private final int[] mSizes;

        private DisplayRgbConfig( int red, int green, int blue, int alpha )
        {
            mSizes = new int[] { red, green, blue, alpha };
        }
    };

    private final int mGlVersion;

    private final boolean mDebug;

    private final boolean mDebugThreads;

    private SurfaceHolder mSurfaceHolder = null;

    private DisplayRgbConfig mEglDisplayFormat = DisplayRgbConfig.RGBA_8888;

    private EGL10 mEgl = null;

    /** EGL is first touched in doCreate(); these stay null until then and after doDestroy(). */
    private EGLDisplay mEglDisplay = null;

    private EGLContext mEglContext = null;

    private EGLSurface mEglSurface = null;

    private GL mGl = null;

    /**
     * @param glVersion - OpenGL ES major version of the context
     * @param debug - log the EGL calls
     * @param debugThreads - add the thread id to the logs
     */
    public EGLProxy( int glVersion, boolean debug, boolean debugThreads )
    {
        mGlVersion = glVersion;
        mDebug = debug;
        mDebugThreads = debugThreads;
    }

    public SurfaceHolder getSurfaceHolder()
    {
        return mSurfaceHolder;
    }

    public void setSurfaceHolder( SurfaceHolder holder )
    {
        mSurfaceHolder = holder;
    }

    public DisplayRgbConfig getEglDisplayFormat()
    {
        return mEglDisplayFormat;
    }

    /** Used by the next doCreate() */
    public void setEglDisplayFormat( DisplayRgbConfig format )
    {
        mEglDisplayFormat = format;
    }

    /** The GL of the current context, null before doCreate() */
    public GL getGl()
    {
        return mGl;
    }

    /**
     * Creates the context and the window surface for the holder in the set display format and
     * makes them current on this thread.
     * @return false when the display has no config of the format or the surface can't be created
     */
    public boolean doCreate()
    {
        log( "doCreate( " + mEglDisplayFormat + " )" );
        mEgl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = mEgl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY );
        if( display == EGL10.EGL_NO_DISPLAY || !mEgl.eglInitialize( display, new int[2] ) )
            throw new RuntimeException( "eglInitialize failed: 0x" + Integer.toHexString( mEgl.eglGetError() ) );
        mEglDisplay = display;
        int[] sizes = mEglDisplayFormat.mSizes;
        // a depth buffer, as the views clear one (Gles2Impl.GL_DEPTH_BUFFER_BIT)
        int[] attributes = { EGL10.EGL_RED_SIZE, sizes[ 0 ], EGL10.EGL_GREEN_SIZE, sizes[ 1 ],
                        EGL10.EGL_BLUE_SIZE, sizes[ 2 ], EGL10.EGL_ALPHA_SIZE, sizes[ 3 ],
                        EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE,
                        mGlVersion >= 2 ? EGL_OPENGL_ES2_BIT : 1, EGL10.EGL_NONE };
        int[] count = new int[1];
        mEgl.eglChooseConfig( mEglDisplay, attributes, null, 0, count );
        EGLConfig[] configs = new EGLConfig[ count[ 0 ] ];
        mEgl.eglChooseConfig( mEglDisplay, attributes, configs, configs.length, count );
        EGLConfig config = null;
        for( int i = 0; i < count[ 0 ] && config == null; i++ )
        {
            // larger sizes than asked for come first, so the exact format is searched
            if( getAttrib( configs[ i ], EGL10.EGL_RED_SIZE ) == sizes[ 0 ]
                            && getAttrib( configs[ i ], EGL10.EGL_GREEN_SIZE ) == sizes[ 1 ]
                            && getAttrib( configs[ i ], EGL10.EGL_BLUE_SIZE ) == sizes[ 2 ]
                            && getAttrib( configs[ i ], EGL10.EGL_ALPHA_SIZE ) == sizes[ 3 ] )
                config = configs[ i ];
        }
        if( config == null )
            return false;
        int[] contextAttributes = { EGL_CONTEXT_CLIENT_VERSION, mGlVersion, EGL10.EGL_NONE };
        EGLContext context = mEgl.eglCreateContext( mEglDisplay, config, EGL10.EGL_NO_CONTEXT,
                        contextAttributes );
        if( context == EGL10.EGL_NO_CONTEXT )
            throw new RuntimeException( "eglCreateContext failed: 0x" + Integer.toHexString( mEgl.eglGetError() ) );
        mEglContext = context;
        EGLSurface surface = mEgl.eglCreateWindowSurface( mEglDisplay, config, mSurfaceHolder, null );
        if( surface == EGL10.EGL_NO_SURFACE )
            return false;
        mEglSurface = surface;
        doPreDraw();
        mGl = mEglContext.getGL();
        return true;
    }

    /** Releases the surface, context and display of the last doCreate(), also after a failed one. */
    public void doDestroy()
    {
        log( "doDestroy()" );
        if( mEglDisplay == null )
            return;
        mEgl.eglMakeCurrent( mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT );
        if( mEglSurface != null )
            mEgl.eglDestroySurface( mEglDisplay, mEglSurface );
        if( mEglContext != null )
            mEgl.eglDestroyContext( mEglDisplay, mEglContext );
        mEgl.eglTerminate( mEglDisplay );
        mEglSurface = null;
        mEglContext = null;
        mEglDisplay = null;
        mGl = null;
    }

    /** Makes the context and surface current on the drawing thread. */
    public void doPreDraw()
    {
        log( "doPreDraw()" );
        if( !mEgl.eglMakeCurrent( mEglDisplay, mEglSurface, mEglSurface, mEglContext ) )
            throw new RuntimeException( "eglMakeCurrent failed: 0x" + Integer.toHexString( mEgl.eglGetError() ) );
    }

    /** Releases the context from the drawing thread once the frame is done. */
    public void doPostDraw()
    {
        log( "doPostDraw()" );
        mEgl.eglMakeCurrent( mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT );
    }

    /** Shows the drawn frame. */
    public void doSwap()
    {
        log( "doSwap()" );
        if( !mEgl.eglSwapBuffers( mEglDisplay, mEglSurface ) )
            throw new RuntimeException( "eglSwapBuffers failed: 0x" + Integer.toHexString( mEgl.eglGetError() ) );
    }

    private int getAttrib( EGLConfig config, int attribute )
    {
        int[] value = new int[1];
        return mEgl.eglGetConfigAttrib( mEglDisplay, config, attribute, value ) ? value[ 0 ] : -1;
    }

    private void log( String message )
    {
        if( mDebug )
            Log.i( TAG, message + ( mDebugThreads ? " Thread ID: [" + Thread.currentThread().getId() + "]" : "" ) );
    }
}
