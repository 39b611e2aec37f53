/*
 * Scans a QR code with the camera and forwards its content to the next step of the current
 * parcours. onCreate reads the ParcoursStepChecker from the "stepper" extra and sets the top bar
 * title. onStart checks the camera permission, then either requests it or starts capture behind a
 * warning pop-up. A scan result stops the camera and sets the step to QR_CODE. The intent from
 * goToNextStep then carries the text, the asid and the stepper onward.
 */
package com.dramevik.portail_citoyen_android.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.mivero.cardsdkandroid.model.IDKTransaction
import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ParcoursStep
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker
import com.dramevik.portail_citoyen_android.utils.PopUpBuilder
import com.dramevik.portail_citoyen_android.views.PortailTopBar
import me.dm7.barcodescanner.zxing.ZXingScannerView
import timber.log.Timber

class ScanQRCodeActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    /**
     * Replaced in onCreate by the caller's stepper; handleResult advances it and passes it on.
     */
    private var stepper: ParcoursStepChecker = ParcoursStepChecker()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("-> onCreate")
        setContentView(R.layout.activity_scan_q_r_code)
        supportActionBar?.hide()
        findViewById<ConstraintLayout>(R.id.successful_qr_code).visibility = View.INVISIBLE

        // The caller must supply the "stepper" extra, because a missing one casts null to a
        // non-null type and throws.
        stepper = this.intent?.getSerializableExtra("stepper") as ParcoursStepChecker
        // The title resource is chosen from the parcours name and formatted with the scan title as
        // its argument.
        findViewById<PortailTopBar>(R.id.topbar).findViewById<TextView>(R.id.top_bar_title).text =
            getString(
                stepper.getTitle(stepper.parcours.toString()),
                getString(R.string.scan_code_titleBar)
            )
    }

    override fun onStart() {
        super.onStart()
        Timber.d("-> onStart")

        // This runs on every onStart, so coming back to this screen checks the permission again
        // and shows the warning pop-up again.
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        )
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.CAMERA),
                MY_PERMISSIONS_REQUEST_CAMERA
            )
        else startCapture()
    }

    override fun onStop() {
        Timber.d("-> onStop")
        // Releases the camera whenever the screen leaves view, and onStart starts it again.
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).stopCamera()
        super.onStop()
    }

    private fun setScannerProperties(qrCodeScanner: ZXingScannerView) {
        Timber.d("setScannerProperties")
        // Restricting decoding to QR_CODE and registering this activity makes handleResult the
        // receiver of each decoded code.
        qrCodeScanner.setFormats(arrayListOf(BarcodeFormat.QR_CODE))
        qrCodeScanner.setAutoFocus(true)
        qrCodeScanner.setResultHandler(this)
    }

    private fun startCapture() {
        Timber.d("startCapture")
        // Capture starts only from the confirm action of the warning pop-up; the other action is
        // empty.
        PopUpBuilder.popUp(
            this,
            R.string.attention,
            R.string.warning_qrcode,
            R.string.understood,
            R.string.vide,
            null, {
                // The scanner is configured before startCamera so that results reach handleResult.
                // The progress bar is hidden once the scanner is shown.
                setScannerProperties(findViewById<ZXingScannerView>(R.id.qrCodeScanner))
                findViewById<ZXingScannerView>(R.id.qrCodeScanner).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.wait_start_authent).visibility = View.INVISIBLE
                findViewById<ZXingScannerView>(R.id.qrCodeScanner).startCamera()
            }, {
                //no quit
            }).showPopup()
    }

    private fun stopCapture() {
        Timber.d("stopCapture")
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).stopCamera()
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.successful_qr_code).visibility = View.VISIBLE
    }

    override fun handleResult(rawResult: Result?) {
        Timber.d("handleResult")
        // Stops the camera and swaps the scanner view for the success panel before the result is
        // used.
        stopCapture()
        // Result.toString() gives the decoded text, which the IDKTransaction builder parses for
        // the asid; the asid may be null.
        val asid: String? = IDKTransaction.Builder()
            .fromQRCode(rawResult.toString())
            .build()
            .asid
        if (rawResult != null) {
            // The step is set to QR_CODE before goToNextStep so the checker picks the activity
            // that follows the scan.
            stepper.step = ParcoursStep.QR_CODE
            Timber.d("rawResult.text ${rawResult.text}")
            val intent = stepper.goToNextStep(stepper, applicationContext).apply {
                putExtra("FOR_ENROLLMENT_KEY", false)
                putExtra("QRCODE_CONTENT_EXTRA_KEY", rawResult.text)
                putExtra("asid", asid)
                putExtra("stepper", stepper)
                // CLEAR_TOP removes activities above an existing instance of the target, and
                // finish() then closes this scanner.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(intent)
            finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // an empty result means the request was cancelled
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCapture()
            } else {
                // Without camera access the scan cannot proceed, so the user is sent back to
                // MainActivity.
                Toast.makeText(this, getString(R.string.autor_camera), Toast.LENGTH_LONG).show()
                startActivity(Intent(this, MainActivity::class.java).apply { }).also { finish() }
            }
        } else {
            Toast.makeText(this, getString(R.string.autor_camera), Toast.LENGTH_LONG).show()
            startActivity(Intent(this, MainActivity::class.java).apply { }).also { finish() }
        }
    }

    companion object {
        /**
         * Request code that links the camera permission answer to onRequestPermissionsResult.
         */
        const val MY_PERMISSIONS_REQUEST_CAMERA = 55
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Timber.d("onBackPressed")
        startActivity(Intent(applicationContext, MainActivity::class.java).apply { }).also { finish() }
    }

}
