// Stand-in for the retired kotlin-android-extensions plugin's synthetic view properties of
// res/layout/scene_layout.xml (used by SceneView): each property finds its view by id in the view it
// is read on, with the type that the layout gives it.
package kotlinx.android.synthetic.main.scene_layout.view

import android.view.View
import com.dramevik.biometricsdkuiextensions.R

/**
 * Each property returns the view of scene_layout that has its id under the view it is read on. It
 * calls findViewById again at every read, so a caller that reads one property often searches the
 * view tree each time.
 */
val View.previewSurface: morpho.urt.msc.mscengine.MorphoSurfaceView get() = findViewById(R.id.previewSurface)
val View.challengeFrame: com.dramevik.biometricsdkuiextensions.ui.scene.drawing.DrawingArea get() = findViewById(R.id.challengeFrame)
val View.fadeInOutOverlay: android.view.View get() = findViewById(R.id.fadeInOutOverlay)
val View.pointer: com.dramevik.biometricsdkuiextensions.ui.scene.pointer.Pointer get() = findViewById(R.id.pointer)
val View.imgBorderLT: android.widget.ImageView get() = findViewById(R.id.imgBorderLT)
val View.imgBorderRT: android.widget.ImageView get() = findViewById(R.id.imgBorderRT)
val View.imgBorderLB: android.widget.ImageView get() = findViewById(R.id.imgBorderLB)
val View.imgBorderRB: android.widget.ImageView get() = findViewById(R.id.imgBorderRB)
val View.overlayLayout: android.widget.FrameLayout get() = findViewById(R.id.overlayLayout)
val View.overlayImage: android.widget.ImageView get() = findViewById(R.id.overlayImage)
val View.overlayText: android.widget.TextView get() = findViewById(R.id.overlayText)
val View.passiveVideoLayout: android.widget.FrameLayout get() = findViewById(R.id.passiveVideoLayout)
val View.passiveVideoFaceOverlay: com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOverlay get() = findViewById(R.id.passiveVideoFaceOverlay)
val View.feedbackLayout: android.widget.LinearLayout get() = findViewById(R.id.feedbackLayout)
val View.feedbackBackground: android.view.View get() = findViewById(R.id.feedbackBackground)
val View.feedbackText: android.widget.TextView get() = findViewById(R.id.feedbackText)
val View.feedbackResultBackgroundIcon: android.view.View get() = findViewById(R.id.feedbackResultBackgroundIcon)
val View.feedbackResultIcon: android.widget.ImageView get() = findViewById(R.id.feedbackResultIcon)
val View.noTappingFeedbackLayout: android.widget.LinearLayout get() = findViewById(R.id.noTappingFeedbackLayout)
val View.tappingFeedbackBackground: android.view.View get() = findViewById(R.id.tappingFeedbackBackground)
val View.tappingFeedbackImage: android.widget.ImageView get() = findViewById(R.id.tappingFeedbackImage)
val View.tappingFeedbackTextH1: android.widget.TextView get() = findViewById(R.id.tappingFeedbackTextH1)
val View.tappingFeedbackText: android.widget.TextView get() = findViewById(R.id.tappingFeedbackText)
val View.deviceVerticalTiltFeedbackLayout: android.widget.LinearLayout get() = findViewById(R.id.deviceVerticalTiltFeedbackLayout)
val View.deviceVerticalPositionFeedbackBackground: android.view.View get() = findViewById(R.id.deviceVerticalPositionFeedbackBackground)
val View.deviceVerticalPositionFeedbackImage: android.widget.ImageView get() = findViewById(R.id.deviceVerticalPositionFeedbackImage)
val View.deviceVerticalPositionFeedbackText: android.widget.TextView get() = findViewById(R.id.deviceVerticalPositionFeedbackText)
val View.preparationScreen: com.dramevik.biometricsdkuiextensions.ui.screen.preparation.PreparationScreen get() = findViewById(R.id.preparationScreen)
val View.captureDelayLayout: android.widget.LinearLayout get() = findViewById(R.id.captureDelayLayout)
val View.captureDelayText: android.widget.TextView get() = findViewById(R.id.captureDelayText)
