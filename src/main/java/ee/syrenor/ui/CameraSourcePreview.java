/*
 * Hosts a SurfaceView that shows a Google Play Services vision CameraSource preview, scaled to the
 * preview's aspect ratio. A camera starts only after start has asked for it and the surface
 * exists. Those two events can come in either order, so startIfReady is called from start, from
 * surfaceCreated and from onLayout, and it starts the camera once per request. onLayout fits each
 * child to the preview size. While that size is unknown it posts up to 50 retries of itself, and
 * in the meantime it lays out with a fallback of 320 by 240.
 */
package ee.syrenor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.logging.Logger;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {

	private Logger log = Logger.forClass(this);

	private Context mContext;

	private SurfaceView mSurfaceView;

	private boolean mStartRequested;

	private boolean mSurfaceAvailable;

	private CameraSource mCameraSource;


	public CameraSourcePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mStartRequested = false;
		mSurfaceAvailable = false;
		mSurfaceView = new SurfaceView(context);
		mSurfaceView.getHolder().addCallback(new SurfaceCallback());
		addView(mSurfaceView);
	}

	private boolean isPortraitMode() {
		int orientation = mContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return false;
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		}
		// Orientations other than landscape and portrait, such as undefined, are treated as
		// landscape.
		log.error("isPortraitMode returning false by default");
		return false;
	}

	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder surface) {
			mSurfaceAvailable = true;
			try {
				startIfReady();
			} catch (SecurityException se) {
				log.error("Do not have permission to start the camera", se);
			} catch (IOException e) {
				log.error("Could not start camera source.", e);
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder surface) {
			mSurfaceAvailable = false;
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	}

	/**
	 * Counts posted onLayout retries while the preview size is unknown; it is reset as soon as a
	 * size arrives.
	 */
	private int layoutRetryCount = 0;

	@Override
	@SuppressLint("DrawAllocation")
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		int width = 320;
		int height = 240;
		if (mCameraSource != null) {
			com.google.android.gms.common.images.Size size = mCameraSource.getPreviewSize();
			if (size != null) {
				width = size.getWidth();
				height = size.getHeight();
				layoutRetryCount = 0;
			}
			else if(layoutRetryCount < 50) {
				// preview size is not known yet, try again later
				layoutRetryCount++;
				CameraSourcePreview.this.post(new Runnable() {

					@SuppressLint("WrongCall")
					@Override
					public void run() {
						log.info("onLayout retry ..");
						CameraSourcePreview.this.onLayout(changed, left, top, right, bottom);
					}
				});
			}
		}
		// Preview sizes are landscape, so in portrait the dimensions are swapped.
		if (isPortraitMode()) {
			int tmp = width;
			width = height;
			height = tmp;
		}
		final int layoutWidth = right - left;
		final int layoutHeight = bottom - top;

		int childWidth = layoutWidth;
		// The child fills the width, and its height follows the aspect ratio; if that is too tall,
		// the height is used to fit instead. For example, a 640×480 preview in portrait becomes
		// 480×640, and in a 1080×1920 layout the child is 1080×1440.
		int childHeight = (int)(((float) layoutWidth / (float) width) * height);
		if (childHeight > layoutHeight) {
			childHeight = layoutHeight;
			childWidth = (int)(((float) layoutHeight / (float) height) * width);
		}
		for (int i = 0; i < getChildCount(); ++i) {
			getChildAt(i).layout(0, 0, childWidth, childHeight);
		}
		try {
			startIfReady();
		} catch (SecurityException se) {
			log.error("onLayout: Do not have permission to start the camera", se);
		} catch (IOException e) {
			log.error("onLayout: Could not start camera source.", e);
		} catch(Exception E) {
			log.error("onLayout", E);
		}
	}

	public void release() {
		if (mCameraSource != null) {
			// The field is set to null afterwards, so a later stop or release does nothing.
			mCameraSource.release();
			mCameraSource = null;
		}
	}

	public void start(CameraSource cameraSource) throws IOException {
		if (cameraSource == null) {
			// Passing null stops the previous source before the field is cleared.
			stop();
		}
		mCameraSource = cameraSource;
		if (mCameraSource != null) {
			mStartRequested = true;
			startIfReady();
		}
	}

	public void stop() {
		if (mCameraSource != null) {
			mCameraSource.stop();
		}
	}

	private void startIfReady() throws IOException {
		if (mStartRequested && mSurfaceAvailable) {
			mCameraSource.start(mSurfaceView.getHolder());
			// The request is cleared only after start returns. If start throws, the request stays
			// pending, and a later surfaceCreated or onLayout tries again.
			mStartRequested = false;
		}
	}
}
