package com.rentatec.nk.gl.helpers;

import static org.junit.Assert.assertEquals;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Direct rendering start: once the surface exists and has a size, the view starts the renderer
 * and reports a failure when the renderer does not reach the initialized state. No native
 * renderer is loaded here, so the start can't succeed.
 */
@RunWith( RobolectricTestRunner.class )
public class GlViewTest
{
    @Test
    public void rendererThatDoesNotStartIsReportedOnceTheSurfaceIsReady()
    {
        final List<GlView.DirectRenderingError> errors = new ArrayList<>();
        GlView view = new GlView( RuntimeEnvironment.getApplication(), GlHelper.GlVersion.OPENGL_ES_20 )
        {
            @Override
            public void failureNotification( DirectRenderingError error )
            {
                errors.add( error );
            }
        };
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated( holder );
        assertEquals( 0, errors.size() );

        view.surfaceChanged( holder, PixelFormat.RGBA_8888, 320, 240 );
        assertEquals( Arrays.asList( GlView.DirectRenderingError.INITIALIZATION_FAILED ), errors );
    }
}
