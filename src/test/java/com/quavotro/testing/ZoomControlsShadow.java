package com.quavotro.testing;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's zoom buttons shadow skips the real constructor, so the controller has no zoom
 * controls and osmdroid's MapView.setBuiltInZoomControls(true) fails in tests only (a device builds
 * them). This shadow lets the map enable, disable and show its zoom buttons as no-ops.
 */
@Implements(ZoomButtonsController.class)
public class ZoomControlsShadow extends ShadowZoomButtonsController {
	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}

	@Implementation
	protected void setVisible(boolean visible) {
	}
}
