package com.syvito.android_jni.mx;

/**
 * How the content stage is shown in the view, for MatrixEngineJniLib.mxeSetScalingParams and for
 * the size of the GL view. Modes are MatrixEngineSetting.SCALING_* bits: 1 keeps the aspect
 * ratio, 2 fills the screen, 4 makes the stage as large as the screen (with 256, as large as the
 * given viewport size instead, as SCALING_SPECIFIED_VP does).
 */
public class ScalingParams {

	/** The scaling mode handed to the engine. */
	public int mode;
	/** Stage size in content pixels handed to the engine. */
	public int width;
	public int height;
	/** Screen pixels per stage pixel. */
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	/** Size the GL view gets. */
	public int glviewWidth;
	public int glviewHeight;

	/**
	 * @param mode scaling mode
	 * @param contentWidth content size from the file header (0 when unknown)
	 * @param contentHeight
	 * @param viewWidth size of the MatrixEngineView (0 before the first layout)
	 * @param viewHeight
	 * @param vpWidth viewport size for mode 261 (0 otherwise)
	 * @param vpHeight
	 */
	public void calcParams(int mode, int contentWidth, int contentHeight, int viewWidth, int viewHeight, int vpWidth, int vpHeight) {
		this.mode = mode;
		width = contentWidth;
		height = contentHeight;
		if ((mode & MatrixEngineSetting.SCALING_RESIZE_VIEWPORT) != 0) {
			if ((mode & 256) != 0) {
				width = vpWidth;
				height = vpHeight;
			} else {
				width = viewWidth;
				height = viewHeight;
			}
		}
		// An unknown stage size takes the view size and is not scaled
		if (width <= 0 || height <= 0) {
			width = viewWidth;
			height = viewHeight;
		}
		scaleX = 1.0f;
		scaleY = 1.0f;
		glviewWidth = width;
		glviewHeight = height;
		// Nothing to fit into before the view has a size
		if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}

		if ((mode & MatrixEngineSetting.SCALING_FIXED_ASPECT_RATIO) != 0) {
			// Largest size with the stage's aspect ratio that fits in the view
			float scale = Math.min((float)viewWidth / width, (float)viewHeight / height);
			scaleX = scale;
			scaleY = scale;
			glviewWidth = Math.round(width * scale);
			glviewHeight = Math.round(height * scale);
		} else if ((mode & MatrixEngineSetting.SCALING_FIT_TO_SCREEN) != 0) {
			scaleX = (float)viewWidth / width;
			scaleY = (float)viewHeight / height;
			glviewWidth = viewWidth;
			glviewHeight = viewHeight;
		}
	}
}
