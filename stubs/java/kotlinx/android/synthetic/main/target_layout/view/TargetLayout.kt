// Stand-in for the retired kotlin-android-extensions plugin's synthetic view properties of
// res/layout/target_layout.xml (used by Target): each property finds its view by id in the view it
// is read on, with the type that the layout gives it.
package kotlinx.android.synthetic.main.target_layout.view

import android.view.View
import com.dramevik.biometricsdkuiextensions.R

/**
 * Each property finds its view of target_layout by id under the view it is read on, anew at every
 * read.
 */
val View.root: android.widget.FrameLayout get() = findViewById(R.id.root)
val View.pulseView: com.dramevik.biometricsdkuiextensions.ui.addons.CircularPulseView get() = findViewById(R.id.pulseView)
val View.backgroundImageSolidColor: android.view.View get() = findViewById(R.id.backgroundImageSolidColor)
val View.backgroundImage: android.widget.ImageView get() = findViewById(R.id.backgroundImage)
val View.progressStability: com.dramevik.biometricsdkuiextensions.ui.addons.progress.CircleProgressView get() = findViewById(R.id.progressStability)
val View.progressStabilityAnimation: com.airbnb.lottie.LottieAnimationView get() = findViewById(R.id.progressStabilityAnimation)
val View.currentTargetAnimation: com.airbnb.lottie.LottieAnimationView get() = findViewById(R.id.currentTargetAnimation)
val View.txtNumber: android.widget.TextView get() = findViewById(R.id.txtNumber)
