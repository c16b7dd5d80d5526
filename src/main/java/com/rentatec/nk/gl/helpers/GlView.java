package com.rentatec.nk.gl.helpers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rentatec.nk.gl.iface.IDrawingListener;
import com.rentatec.nk.gl.iface.IRenderTarget;
import com.rentatec.nk.gl.impl.DirectRenderer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL;

/**
 * Drop in replacement class for DirectRendering usage. <br>
 * Use this as primary base OpenGl class, and override the custom methods for specialized usage.<br>
 * @see IDrawingListener
 */
public class GlView extends SurfaceView implements SurfaceHolder.Callback, IDrawingListener, IRenderTarget
{
    /**
     * Used when detection fails or yields a non-positive version, and when the version constructor
     * gets an unmatched value.
     */
    private static final int GL_DEFAULT_VERSION = 2;

    /** Debug: tag */
    private static final String TAG = "GlView";

    /** UI handler message: GL initialization failed */
    private static final int DRAWING_THREAD_INIT_ERROR = 0;

    /** UI handler message: start direct rendering */
    private static final int DRAWING_THREAD_START_DR = 1;

    /** UI handler message: redraw once the surface exists */
    private static final int DRAWING_THREAD_ENSURE_SURFACE_CREATED = 2;

    /**
     * Upper bound, in milliseconds, for a synchronous redraw wait.
     */
    private static final int FRAME_REDRAW_TIMEOUT = 2000;
    
    
    /** Assigned in the constructor */
    private EGLProxy mEglProxy;

    /** Set on a surface change, cleared once the redraw request is posted to the UI handler. */
    private boolean mCustomSurfaceChanged = false;

    /**
     * Set only when the state is INITIALIZED after a start, and guards against starting twice or
     * stopping an instance that never started.
     */
    private boolean mDrIsOnForThisInstance = false;
    
    /** Should reset surface during surface changes or not. */
    private boolean mResetDrOnSurfaceChange = true;

    /** Set when the pre-draw step ran and the post-draw step is due */
    private boolean mPredrawComplete = false;

    /** Synchronization object for concurrent access */
    private Lock mRenderThreadLock = new ReentrantLock();

    /** Current directRendered state */
    private DirectRenderState mCurrentState = DirectRenderState.UNINITIALIZED;

    /**
     * OpenGl major version in use: 1 - ES 1.0, 2 - ES 2.0 <br>
     * - The version is passed on to the EGL proxy.
     */
    private int mGlVersion = GL_DEFAULT_VERSION;

    /** UI thread message handler */
    Handler mUiMessageHandler = null;

    /**
     * Passed to failureNotification(); this class never passes NO_ERROR.
     */
    public static enum DirectRenderingError
    {
        NO_ERROR,

        /** Starting direct rendering failed. */
        INITIALIZATION_FAILED,

        /** An EGL call failed while drawing. */
        EGL_CALL_FAILED
    };

    /**
     * States of the direct rendering life cycle.
     */
    private enum DirectRenderState
    {
        /** State =0: Default gl view is idle and ready for call start */
        UNINITIALIZED,
        /** State =1: When DirectRender is up and running */
        INITIALIZED,
        /** State =2: */
        STOPPING,
        /** State =3: When DirectRender or EGL initialization exits badly */
        ERROR,
        /** State =4: Direct rendering was requested and EGL initialization is pending */
        STARTING,
        /** State =5: Waiting for the surface before direct rendering is started */
        WAITINGSURFACE,
        /** State =6: Direct rendering stopped by onPause() */
        PAUSED
    };

    /**
     * Returns a custom width. A non-positive value means that there's no forced width. Only valid on the next
     * sufraceChanged()
     */
    public int forceWidth()
    {
        return 0;
    }

    /**
     * Returns a custom height. A non-positive value means that there's no forced height. Only valid on the next
     * sufraceChanged()
     */
    public int forceHeight()
    {
        return 0;
    }

    /**
     * Called when direct rendering fails to start or an EGL call fails while drawing.
     */
    public void failureNotification(DirectRenderingError error)
    {
        // Update this method in a custom class and provide an asynchronous
        // way to take action based on this event
    }

    /** Optional method to be run after the Gl context has been created */
    public void customInit()
    {
        // Overridden by inherited class for specialized cases
    }

    /** Optional method to be run before cleaning up Gl context */
    public void customTerm()
    {
        // Overridden by inherited class for specialized cases
    }

    /**
     * Called on each frame, before the front/back buffers are swapped. <br>
     */
    public void customGlDraw()
    {
        // Overridden by inherited class for specialized cases
    }

    /**
     * Called from surfaceChanged() with the (possibly forced) new size.<br>
     * The inheriting class MUST be sure that the call returns! Make sure that calling a stop(), start(),
     * init() or term() is avoided or guarded.<br>
     */
    public void customSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Overridden by inherited class for specialized cases
    }

    /**
     * Called when the surface should be redrawn. Return true to make synchronous redraw requests wait for the frame
     * to be drawn. Be carefull when overriding!
     */
    public boolean surfaceRedrawNeeded(SurfaceHolder holder)
    {
        // Overridden by inherited class for specialized cases
        return false;
    }

    /**
     * Hook run before the state change in surfaceCreated().
     */
    public void customSurfaceCreated(SurfaceHolder holder)
    {
        // Called from the surface created() callback. Holder param is in case someone needs to get the surface
    }

    /**
     * Hook run after the holder is cleared and before the renderer is stopped.
     */
    public void customSurfaceDestroyed(SurfaceHolder holder)
    {
        // Called from the surface destroyed() callback. Holder param is in case someone needs to get the surface
    }

    public SurfaceHolder getSurfaceHolder()
    {
        // Null-safe, unlike the accessors below, which rely on the proxy the constructor always
        // creates.
        return mEglProxy != null ? mEglProxy.getSurfaceHolder() : null;
    }

    public EGLProxy.DisplayRgbConfig getEglDisplayFormat()
    {
        return mEglProxy.getEglDisplayFormat();
    }

    /** See EGL wrapper class for EGL configuration description */
    public void setEglDisplayFormat(EGLProxy.DisplayRgbConfig format)
    {
        mEglProxy.setEglDisplayFormat(format);
    }

    /**
     * Returns the GL instance of the EGL proxy. <br>
     */
    public final GL getGl()
    {
        return mEglProxy.getGl();
    }

    /**
     * Returns currently used version of OpenGl: <br>
     * 1 - OpenGL ES 1.0 <br>
     * 2 - OpenGL ES 2.0 <br>
     * Any other value is reported as OpenGL ES 1.0.
     */
    public final GlHelper.GlVersion getGlVersion()
    {
        // Values other than 1 and 2 are reported as ES 1.0.
        GlHelper.GlVersion version = GlHelper.GlVersion.OPENGL_ES_10;
        switch( mGlVersion )
        {
            case 1:
                version = GlHelper.GlVersion.OPENGL_ES_10;
                break;
            case 2:
                version = GlHelper.GlVersion.OPENGL_ES_20;
                break;
        }
        return version;
    }

    /**
     * Returns the reset-on-surface-change flag. True by default.
     */
    public boolean isResetDrOnSurfaceChange()
    {
        return mResetDrOnSurfaceChange;
    }

    public void setResetDrOnSurfaceChange( boolean mResetDrOnSurfaceChange )
    {
        this.mResetDrOnSurfaceChange = mResetDrOnSurfaceChange;
    }

    /**
     * Constructor : detects the OpenGl version
     */
    public GlView( Context context )
    {
        super( context );
        initGlEngine( true );
    }

    /**
     * Constructor : uses the given OpenGl version
     */
    public GlView( Context context, GlHelper.GlVersion version )
    {
        super( context );
        // Any other enum value keeps the default version 2.
        switch( version )
        {
            case OPENGL_ES_10:
                mGlVersion = 1;
                break;
            case OPENGL_ES_20:
                mGlVersion = 2;
                break;
        }
        // Detection is off, so the chosen version is kept.
        initGlEngine( false );
    }

    /**
     * Constructor. Second possible constructor call signature for using this class <br>
     * from inherited classes.
     */
    public GlView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initGlEngine( true );
    }

    /**
     * Use onResume and onPause() to follow the android life-cycle.<br>
     * Resuming from the PAUSED state restarts the direct renderer. <br>
     */
    public void onResume()
    {
        traceI( "onResume(): enter" );
        // STARTING, INITIALIZED and WAITINGSURFACE are left unchanged. PAUSED restarts, and the
        // state becomes INITIALIZED only once initGl() succeeds.
        switch( mCurrentState )
        {
            case UNINITIALIZED:
            case STOPPING:
                changeState( DirectRenderState.WAITINGSURFACE );
                break;
            case PAUSED:
                startDirectRendering( this );
                break;
            case ERROR:
                logW( "Invalid action for the ERROR state." );
                break;
        }
        traceI( "onResume(): exit" );
    }

    /**
     * Pausing from the INITIALIZED and STARTING states
     * stops the direct renderer and transitions the object<br>
     * to PAUSED state. <br>
     */
    public void onPause()
    {
        // Only a starting or running renderer is stopped; any other state is left as it is.
        traceI( "onPause(): enter" );
        switch( mCurrentState )
        {
            case STARTING:
            case INITIALIZED:
                // The state becomes PAUSED before the stop. stopDirectRendering() clears the
                // instance flag only in UNINITIALIZED or PAUSED, and destroyGl() keeps PAUSED
                // instead of moving to UNINITIALIZED.
                changeState( DirectRenderState.PAUSED );
                stopDirectRendering();
                break;
        }
        traceI( "onPause(): exit" );
    }
    
    /**
     * Callback interface method, to be called on significant change of the display parameters: width, height or
     * pixelFormat. This controls the direct rendering start/restart depending on the current state.
     */
    @Override
    public final void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
    {
        traceI( "surfaceChanged(holder, " + Integer.toString( format ) + ", " + Integer.toString( width ) + ", "
                        + Integer.toString( height ) + " ): enter" );
        // maybe we have a forced size from use to process
        if( forceWidth() > 0 )
            width = forceWidth();
        if( forceHeight() > 0 )
            height = forceHeight();
        boolean redraw = true;
        // Handle uninitialized surfaces
        if( holder != mEglProxy.getSurfaceHolder() )
        {
            mEglProxy.setSurfaceHolder( holder );
            mEglProxy.getSurfaceHolder().addCallback( GlView.this );
        }
        // Notify the user that a surface change is ongoing
        customSurfaceChanged( holder, format, width, height );
        // Set after the hook, so the redraw below is posted to the UI handler and not drawn
        // inline.
        mCustomSurfaceChanged = true;
        switch( mCurrentState )
        {
            // it was running -> restart direct rendering for the changed surface
            case INITIALIZED:
                restartDirectRendering();
                // No redraw here: the DRAWING_THREAD_START_DR handler restarts and then draws.
                redraw = false;
                break;
            case WAITINGSURFACE:
                changeState( DirectRenderState.STARTING );
                startDirectRendering( this );
                redraw = true;
                break;
        }
        if( redraw )
            drawAfterSurfaceIsCreated( holder, true );
        // Make sure the surface is redrawn if it happens to be a static UI
        final Timer redrawTimer = new Timer( "GlViewTimer" );
        redrawTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    surfaceRedrawNeeded(mEglProxy.getSurfaceHolder());
                }
                finally
                {
                    redrawTimer.cancel();
                }
            }
        }, 500);
        traceI( "surfaceChanged(): exit" );
    }

    public void restartDirectRendering()
    {
        // STOPPING lets destroyGl() accept the teardown. The holder is saved and restored around
        // the stop so the restart uses the same surface, with this view registered again as its
        // callback.
        changeState( DirectRenderState.STOPPING );
        SurfaceHolder savedHolder = mEglProxy.getSurfaceHolder();
        stopDirectRendering();
        mEglProxy.setSurfaceHolder( savedHolder );
        mEglProxy.getSurfaceHolder().addCallback( GlView.this );
        // STARTING must be set before the start message is handled, because initGl() accepts only
        // UNINITIALIZED, PAUSED or STARTING.
        changeState( DirectRenderState.STARTING );
        Message msg = new Message();
        msg.what = DRAWING_THREAD_START_DR;
        mUiMessageHandler.sendMessage( msg );
    }

    /**
     * Posts a new frame request message to the front of the Ui thread queue while the <br>
     * surface is being created or has changed; otherwise requests the redraw directly.
     * @param holder - the current surface holder.
     * @param doubleRedraw - request additional redraws.
     */
    private void drawAfterSurfaceIsCreated( SurfaceHolder holder, boolean doubleRedraw )
    {
        traceI( "drawAfterSurfaceIsCreated(...): enter" );
        boolean doRequestRedraw = true;
        if( mUiMessageHandler != null )
        {
            // a new request for redraw will occur as a consequence of the one issued here
            mUiMessageHandler.removeMessages( DRAWING_THREAD_ENSURE_SURFACE_CREATED );
            // While the surface is still being created, or a change is pending, the redraw is
            // posted at the front of the UI queue instead of drawn now. Clearing
            // mCustomSurfaceChanged lets the re-dispatched call draw directly, unless the surface
            // is still creating; in that case it reposts itself again.
            if( mEglProxy.getSurfaceHolder() != null
                            && (mEglProxy.getSurfaceHolder().isCreating() || mCustomSurfaceChanged) )
            {
                Message msg = new Message();
                msg.what = DRAWING_THREAD_ENSURE_SURFACE_CREATED;
                Bundle extraInfo = new Bundle();
                extraInfo.putBoolean( "doubleRedraw", doubleRedraw );
                msg.setData( extraInfo );
                mUiMessageHandler.sendMessageAtFrontOfQueue( msg );
                mCustomSurfaceChanged = false;
                doRequestRedraw = false;
            }
        }
        if( doRequestRedraw )
        {
            syncRequestRedraw( holder, FRAME_REDRAW_TIMEOUT );
            // A double redraw is three requests: two that wait for their frame, then one that does
            // not.
            if( doubleRedraw )
            {
                syncRequestRedraw( holder, FRAME_REDRAW_TIMEOUT );
                requestRedraw( holder, FRAME_REDRAW_TIMEOUT );
            }
        }
        traceI( "drawAfterSurfaceIsCreated(...): exit" );
    }

    /**
     * Requests a redraw without waiting for it
     */
    private final void requestRedraw( SurfaceHolder surface, int timeout )
    {
        surfaceRedrawNeeded( surface );
    }

    /**
     * Requests a redraw and, if one was requested and the render lock is free, <br>
     * waits until the frame has been drawn or the timeout elapsed. <br>
     */
    private final void syncRequestRedraw( SurfaceHolder surface, int timeout )
    {
        if( this.surfaceRedrawNeeded( surface ) )
        {
            try
            {
                synchronized( this )
                {
                    if( mRenderThreadLock.tryLock() )
                    {
                        mRenderThreadLock.unlock();
                        // Always waits at most FRAME_REDRAW_TIMEOUT ms, whatever timeout is
                        // passed. It is woken by drawingFinished(). An interrupt ends the wait
                        // silently.
                        this.wait( FRAME_REDRAW_TIMEOUT );
                    }
                }
            }
            catch( InterruptedException exIgn )
            {
            }
        }
    }

    /** Callback method. Function called when surface has been created. */
    @Override
    public final void surfaceCreated( SurfaceHolder holder )
    {
        traceI( "surfaceCreated(): enter" );
        customSurfaceCreated( holder );
        // Same transitions as onResume(): the view waits for surfaceChanged() before starting, and
        // ERROR is never left from here.
        switch( mCurrentState )
        {
            case UNINITIALIZED:
            case STOPPING:
                changeState( DirectRenderState.WAITINGSURFACE );
                break;
            case PAUSED:
                startDirectRendering( this );
                break;
            case ERROR:
                logW( "Invalid action for the ERROR state." );
                break;
        }
        traceI( "surfaceCreated(): exit" );
    }

    /** Function called when surface is destroyed. */
    @Override
    public final void surfaceDestroyed( SurfaceHolder holder )
    {
        traceI( "surfaceDestroyed(): enter" );
        // The holder is cleared before the hook runs; initGl() takes it again from getHolder().
        mEglProxy.setSurfaceHolder( null );
        customSurfaceDestroyed( holder );
        switch( mCurrentState )
        {
            case PAUSED:
                // the direct renderer is already stopped, just transition to uninitialized
                changeState( DirectRenderState.UNINITIALIZED );
                break;
            // A running or starting renderer is marked STOPPING before the stop, so destroyGl()
            // accepts it and moves it to UNINITIALIZED.
            case INITIALIZED:
            case STARTING:
                changeState( DirectRenderState.STOPPING );
                stopDirectRendering();
                break;
        }
        traceI( "surfaceDestroyed(): exit" );
    }

    /**
     * EGL engine initialization, dispatcher to be used by all the possible class constructors. <br>
     * 1. Initialize mEglProxy <br>
     * 2. Initialize mUiMessageHandler <br>
     * @param detect when true - the OpenGL version is detected automatically
     */
    private final void initGlEngine( boolean detect )
    {
        GlHelper.setLogging( isDebug() );
        // Detect the GLES version, or fall back to the default version
        if( detect )
        {
            try
            {
                mGlVersion = DirectRenderer.getGlVersion();
            }
            catch( UnsatisfiedLinkError notUsed )
            {
                logW( "Native function \"getGlVersion\" not found! Using the default!" );
                mGlVersion = 0;
            }
            if( mGlVersion > 0 )
            {
                logI( "OpenGl - detected version: [" + mGlVersion + "]" );
            }
            else
            {
                mGlVersion = GL_DEFAULT_VERSION;
                logI( "OpenGl - invalid version. Using default: [" + mGlVersion + "]" );
            }
        }

        // Initialize the EGL engine
        mEglProxy = new EGLProxy( mGlVersion, this.isDebug(), this.isDebugThreads() );
        // Assign the surface holder -> the surface is not yet created
        mEglProxy.setSurfaceHolder( getHolder() );
        mEglProxy.getSurfaceHolder().addCallback( this );

        final GlView storeThisInstance = this;
        // Initialize the UI thread messages handler
        mUiMessageHandler = new Handler()
        {
            @Override
            public void dispatchMessage( Message msg )
            {
                super.dispatchMessage( msg );
                Bundle extraInfo = null;
                traceI( "mUiMessageHandler.dispatchMessage(" + msg.what + "): enter" );
                switch( msg.what )
                {
                    case DRAWING_THREAD_INIT_ERROR:
                        // On an init failure the holder is cleared and the native renderer is
                        // stopped directly, bypassing the instance flag.
                        mEglProxy.setSurfaceHolder( null );
                        DirectRenderer.stopDirectRendering();
                        break;
                    case DRAWING_THREAD_START_DR:
                        // restart direct rendering and continue as usually with a foced new draw call
                        storeThisInstance.startDirectRendering( storeThisInstance );
                        storeThisInstance.drawAfterSurfaceIsCreated( mEglProxy.getSurfaceHolder(),
                                        true );
                        break;
                    case DRAWING_THREAD_ENSURE_SURFACE_CREATED:
                        extraInfo = msg.getData();
                        storeThisInstance.drawAfterSurfaceIsCreated( mEglProxy.getSurfaceHolder(),
                                        extraInfo.getBoolean( "doubleRedraw" ) );
                        break;
                }
                traceI( "mUiMessageHandler.dispatchMessage(): exit" );
            }
        };

    }

    /**
     * Called by the direct renderer before a frame is drawn.<br>
     */
    @Override
    public final void drawingStarted()
    {
        traceI( "drawingStarted(): enter" );
        // Only run the predraw() call internally, when the EGL is initialized
        if( mCurrentState == DirectRenderState.INITIALIZED )
        {
            mEglProxy.doPreDraw();
            mPredrawComplete = true;
        }
        traceI( "drawingStarted(): exit" );
    }

    /**
     * Called by the direct renderer after a frame is drawn. Runs the custom drawing, swaps the buffers
     * and wakes up threads waiting in syncRequestRedraw().
     */
    @Override
    public final void drawingFinished()
    {
        traceI( "drawingFinished(): enter" );
        try
        {
            if( mCurrentState == DirectRenderState.INITIALIZED )
            {
                customGlDraw();
                try
                {
                    // A failed swap is reported through failureNotification() and not rethrown, so
                    // the renderer thread keeps running.
                    mEglProxy.doSwap();
                }
                catch( RuntimeException notSpecified )
                {
                    failureNotification( DirectRenderingError.EGL_CALL_FAILED );
                }
            }
        }
        finally
        {
            // Note: no matter what the state is, values that were used for redraw should be reset
            if( mPredrawComplete )
            {
                mEglProxy.doPostDraw();
                mPredrawComplete = false;
            }
            synchronized( GlView.this )
            {
                GlView.this.notify();
            }
        }
        traceI( "drawingFinished(): exit" );
    }

    /**
     * Initializes the GL proxy in the rendering thread
     */
    @Override
    public final void init()
    {
        traceI( "init(): enter" );
        initGl();
        traceI( "init(): exit" );
    }

    /**
     * Locks the current thread on the global draw lock.
     */
    @Override
    public final void lock()
    {
        traceI( "lock(): enter" );
        mRenderThreadLock.lock();
        traceI( "lock(): exit" );
    }

    /** Unlocks the current thread from the global draw lock */
    @Override
    public final void unlock()
    {
        traceI( "unlock(): enter" );
        mRenderThreadLock.unlock();
        traceI( "unlock(): exit" );
    }

    /** Cleans up the surface to be able to restart drawing in the future */
    @Override
    public final void cleanUp()
    {
        traceI( "cleanUp(): enter" );
        destroyGl();
        traceI( "cleanUp(): exit" );
    }

    /**
     * Direct renderer worker thread call. Creates the EGL surface with the first supported display format.<br>
     * On failure the state changes to ERROR and the UI handler is notified.<br>
     * @return true when the EGL surface was created
     */
    private final boolean initGl()
    {
        // Runs on the renderer thread with the render lock held for the whole attempt. The finally
        // block releases it on every path, including the early return true.
        final String ENSURE_ERROR_CHECK_CONTEXT = "GlView:initGl";
        boolean bEGLCreated = false;
        // PLEASE ALWAYS UNLOCK BEFORE RETURNING!!!
        mRenderThreadLock.lock();
        try
        {
            switch( mCurrentState )
            {
                case UNINITIALIZED:
                case PAUSED:
                case STARTING:
                    // Formats are tried in enum order, and the first one that creates a surface
                    // wins. Each failed attempt is destroyed before the next one. A null holder is
                    // taken again from getHolder(), since surfaceDestroyed() and the init-error
                    // message clear it.
                    for( EGLProxy.DisplayRgbConfig rgbConf : EGLProxy.DisplayRgbConfig.values() )
                    {
                        // re-cache the surface just in case it was not set or lost
                        if( mEglProxy.getSurfaceHolder() == null )
                            mEglProxy.setSurfaceHolder( getHolder() );
                        // RGB444 is skipped
                        if( rgbConf != EGLProxy.DisplayRgbConfig.RGB_444 )
                        {
                            try
                            {
                                mEglProxy.setEglDisplayFormat( rgbConf );
                                bEGLCreated = mEglProxy.doCreate();
                                if( !bEGLCreated )
                                {
                                    // Not supported: destroy first, then try the next format
                                    mEglProxy.doDestroy();
                                    continue;
                                }
                                logI( "Successfully initialized EGL with display format ["
                                                + rgbConf.toString() + "]!" );
                                break;
                            }
                            catch( RuntimeException initExIgn )
                            {
                                // Destroy first, if the creation fails
                                mEglProxy.doDestroy();
                                logI( "Tried to init EGL with format [" + rgbConf.toString()
                                                + "] but is not supported!" );
                            }
                        }
                    }
                    if( bEGLCreated )
                    {
                        customInit();
                        // we are initialized now
                        changeState( DirectRenderState.INITIALIZED );
                        return true;
                    }
                    break;
                default:
                    break;
            }
            // Reached when no format worked or the state was not accepted. Both cases go through
            // the catch below, which sets ERROR and posts DRAWING_THREAD_INIT_ERROR. Nothing is
            // rethrown.
            throw new RuntimeException( "GL nitialization failed!" );
        }
        catch( RuntimeException ex )
        {
            // bEGLCreated here means customInit() threw after the surface was created, so the GL
            // error state is checked.
            if( bEGLCreated )
            {
                GlHelper.GlVersion checkVersion = GlHelper.GlVersion.OPENGL_ES_20;
                if( mGlVersion == 1 )
                    checkVersion = GlHelper.GlVersion.OPENGL_ES_10;
                GlHelper.checkGlError( checkVersion, TAG, ENSURE_ERROR_CHECK_CONTEXT, getGl(), false );
            }
            else
            {
                // GL was not properly initialized
                logE( "Failed to intialize GL from the client side! Exception: " + ex.getMessage() );
            }
            changeState( DirectRenderState.ERROR );
            Message msg = new Message();
            msg.what = DRAWING_THREAD_INIT_ERROR;
            mUiMessageHandler.sendMessage( msg );
        }
        finally
        {
            // switch back to the unlocked state
            mRenderThreadLock.unlock();
        }
        return bEGLCreated;
    }

    /**
     * Destroys the GL surface from the frame thread. This is done for the same reason as the <br>
     * initialization of the surface on the separate thread.<br>
     */
    private final void destroyGl()
    {
        mRenderThreadLock.lock();
        try
        {
            // Next states are ensuring correct transition from a proper state
            switch( mCurrentState )
            {
                case STOPPING:
                case PAUSED:
                case ERROR:
                case INITIALIZED:
                    customTerm();
                    mEglProxy.doDestroy();
                    if( mCurrentState != DirectRenderState.PAUSED )
                        changeState( DirectRenderState.UNINITIALIZED );
                    break;
            }
        }
        catch( RuntimeException destroyEx )
        {
            Log.e( TAG, TAG + ".destroyGl - Exception: " + destroyEx.getMessage() );
        }
        finally
        {
            mRenderThreadLock.unlock();
        }
    }

    /**
     * Initializes the direct rendering system. Needs a render target as a parameter because the
     * DirectRenderer will use the reference later.
     * @param renderTarget - the render target interface reference.
     */
    private void startDirectRendering( IRenderTarget renderTarget ) throws UnsatisfiedLinkError
    {
        boolean failed = false;
        try
        {
            // Start the direct rendering system only if the current instance is not registered yet <->
            // DR has not been initialized on this instance
            if( !mDrIsOnForThisInstance )
            {
                if( !DirectRenderer.startDirectRendering( renderTarget ) )
                    failed = true;
            }
        }
        catch( UnsatisfiedLinkError notUsed )
        {
            logE( "GlView.startDirectRendering(): Native function \"DirectRenderer.startDirectRendering()\" not found!" );
            failed = true;
        }
        finally
        {
            // Only flag the instance when the current state is initialized
            if( mCurrentState == DirectRenderState.INITIALIZED )
                mDrIsOnForThisInstance = true;
            else if( failed || mCurrentState == DirectRenderState.ERROR )
                failureNotification( DirectRenderingError.INITIALIZATION_FAILED );
        }
    }

    /**
     * Stop/pause the direct rendering system. This will flag that the current instance direct rendering system is off,
     * too.
     */
    private void stopDirectRendering() throws UnsatisfiedLinkError
    {
        // Without the flag this is a no-op. After stopping, the flag clears only in UNINITIALIZED
        // or PAUSED; in any other state it stays set.
        if( mDrIsOnForThisInstance )
        {
            try
            {
                DirectRenderer.stopDirectRendering();
            }
            catch( UnsatisfiedLinkError notUsed )
            {
                logE( "GlView.stopDirectRendering(): Native function \"DirectRenderer.stopDirectRendering()\" not found!" );
            }
            finally
            {
                // Reset the instance flag once the state is uninitialized or paused
                if( ( mCurrentState == DirectRenderState.UNINITIALIZED )
                                || ( mCurrentState == DirectRenderState.PAUSED ) )
                    mDrIsOnForThisInstance = false;
            }
        }
    }

    private final void changeState( DirectRenderState state )
    {
        traceI( "changeState( " + state.toString() + " )" );
        mCurrentState = state;
        traceI( "State changed to: [" + mCurrentState.toString() + "]" );
    }

    /**
     * Overidable memebr for the GlView class. <br>
     * Enables the debug logging.<br>
     * @return by default false.
     */
    protected boolean isDebug()
    {
        return false;
    }

    /**
     * Thread IDs are added to traces only when debug logging is on; by default this follows
     * isDebug().
     */
    protected boolean isDebugThreads()
    {
        return isDebug();
    }

    private final void traceI( String log )
    {
        if( isDebug() )
        {
            Log.i( GlView.TAG,
                            "Trace: " + log + "; STATE: [" + mCurrentState.toString() + "]"
                                            + ( isDebugThreads() ? (" Thread ID: [" + Thread.currentThread().getId() + "];")
                                                            : ";" ) );
        }
    }

    private final void logI( String logMessage )
    {
        if( isDebug() )
            Log.i( TAG, logMessage );
    }

    private final void logW( String logMessage )
    {
        if( isDebug() )
            Log.w( TAG, logMessage );
    }

    private final void logE( String logMessage )
    {
        if( isDebug() )
            Log.e( TAG, logMessage );
    }
}
