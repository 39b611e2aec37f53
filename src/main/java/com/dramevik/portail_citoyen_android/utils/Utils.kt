package com.dramevik.portail_citoyen_android.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.dramevik.portail_citoyen_android.lang.LocaleManager

import org.json.JSONObject

import timber.log.Timber

import kotlin.math.max

object Utils {
    //read asset file
    private fun getJsonDataFromAsset(context: Context, fileName: String): String {
        // use closes the asset stream even when reading throws.
        val jsonString = context.assets.open(fileName).bufferedReader().use { it.readText() }
        return jsonString
    }

    fun getFieldFromAssetJSONFile(context: Context, fileName: String, field: String): String {
        return getJsonObjectFromAsset(context, fileName).optString(field)
    }

    fun getJsonObjectFromAsset(context: Context, fileName: String): JSONObject {
        val jsonString = getJsonDataFromAsset(context, fileName)
        return JSONObject(jsonString)
    }

    fun getSizeInDP(context: Context, size: Int): Int {
        // Get the screen's density scale
        val scale = context.resources.displayMetrics.density
        // Convert the dps to pixels, based on density scale
        return (size * scale + 0.5f).toInt()
    }

    fun getFontWithName(context: Context, path: String): CustomTypefaceSpan {
        //Utilisation d'une police personnalisée
        val fontTypeface = Typeface.createFromAsset(context.assets, path)
        // The span is built with an empty family name and relies on the Typeface loaded from
        // assets.
        return CustomTypefaceSpan("", fontTypeface)
    }

    //Fonction pour mettre en couleur dans une chaine de charactere le dernier mot qui correspond à une string donnée.
    fun spanColor(context: Context, fullText: String, mask: String): SpannableString {
        val span = SpannableString(fullText)
        try {
            // indexesOf treats mask as a regular expression and ignores case, and last() throws
            // NoSuchElementException when nothing matches. In that case the text comes back
            // without styling.
            val index = fullText.indexesOf(mask).last()
            span.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        com.dramevik.portail_citoyen_android.R.color.main_color_app
                    )
                ), index, index + mask.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: NoSuchElementException) {
            Timber.e(e)
        }
        return span
    }

    fun spanPolice(context: Context, fullText: String, mask: String, police: String): SpannableString {
        val span = SpannableString(fullText)
        try {
            val index = fullText.indexesOf(mask).last()
            span.setSpan(
                Utils.getFontWithName(context,police), index,
                index + mask.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: NoSuchElementException) {
            Timber.e(e.localizedMessage)
        }
        return span
    }

    fun spanPoliceAndColor(context: Context, fullText: String, mask: String, police: String): SpannableString {

        // This starts from the span spanPolice has already styled, so the font and the color end
        // up on the same last match.
        val span = spanPolice(context, fullText, mask, police)
        try {
            val index = fullText.indexesOf(mask).last()
            span.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        com.dramevik.portail_citoyen_android.R.color.main_color_app
                    )
                ), index, index + mask.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: NoSuchElementException) {
            Timber.e(e.localizedMessage)
        }
        return span

    }

    fun spanPoliceAndSize(context: Context, fullText: String, mask: String, police: String, coef: Float): SpannableString {
        val span = spanPolice(context, fullText, mask, police)
        try {
            val index = fullText.indexesOf(mask).last()
            span.setSpan(
                RelativeSizeSpan(coef), index,
                index + mask.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: NoSuchElementException) {
            Timber.e(e.localizedMessage)
        }
        return span
    }

    fun showVisibles(viewsVisibles: Array<View>) {
        for (you in viewsVisibles) {
            you.visibility = View.VISIBLE
        }
    }

    fun showInvisibles(viewsInvisibles: Array<View>) {
        for (you in viewsInvisibles) {
            you.visibility = View.INVISIBLE
        }
    }

    fun showGones(viewsGones: Array<View>) {
        for (you in viewsGones) {
            you.visibility = View.GONE
        }
    }

    @JvmName("showVisiblesOf") fun showVisibles(vararg views: View) = showVisibles(arrayOf(*views))
    @JvmName("showInvisiblesOf") fun showInvisibles(vararg views: View) = showInvisibles(arrayOf(*views))
    @JvmName("showGonesOf") fun showGones(vararg views: View) = showGones(arrayOf(*views))

    private fun hasNFCPermission(context: Context) =
        ActivityCompat.checkSelfPermission(context, Manifest.permission.NFC) == PackageManager.PERMISSION_GRANTED

    private fun hasCameraPermission(context: Context) =
        ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * Only the permissions not yet granted are requested, and the request code is 0.
     */
    fun requestPermission(context: Context,activity: Activity) {
        val permissionsToRequest = ArrayList<String>()

        if (!hasNFCPermission(context)) {
            permissionsToRequest.add(Manifest.permission.NFC)
        } else {
            Timber.d("Already have NFC permission")
        }

        if (!hasCameraPermission(context)) {
            permissionsToRequest.add(Manifest.permission.CAMERA)
        } else {
            Timber.d("Already have CAMERA permission")
        }

        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                activity,
                permissionsToRequest.toTypedArray(),
                0
            )
        }
    }

    /**
     * Convertit une date issue de la puce (jjmmaaaa) au format jj/mm/aaaa
     * @param date
     * @return date au format jj/mm/aaaa
     */
    fun dateOfBirth(date:String):String {
        var result = ""
        // Input is ddmmyyyy. A leading "0000" means the day and month are unknown, so only the
        // year is returned; a leading "00" gives mm/yyyy. Input shorter than 8 characters throws
        // StringIndexOutOfBoundsException.
        if (date.startsWith("0000")){
            result = date.substring(4, 8)
        }
        else if (date.startsWith("00")){
            val month = date.substring(2, 4)
            val year = date.substring(4, 8)
            result = "$month/$year"
        } else {
            val day = date.substring(0, 2)
            val month = date.substring(2, 4)
            val year = date.substring(4, 8)
            result = "$day/$month/$year"
        }
        return result
    }

    /**
     * Vérifie le nombre de répétitions d'un même caractère
     * @param pwd mot de passe à vérifier
     * @param maxConsecutiveChars nombre de caractères répétés maximal
     * @return false si la limite de caractères répétés n'est pas dépassée sinon true
     */
    fun exceedsRepeatedChars(pwd:String, maxConsecutiveChars : Int) : Boolean{
        for (i in 0 until pwd.length){
            val j = i + 1
            var consecutiveCount = 1
            // Counts the run of pwd[i] that starts here. With a limit of 2, "abaca" passes but
            // "abaaa" fails because of its three adjacent 'a'.
            for (k in j until pwd.length){
                if (pwd[k] == pwd[i]){
                    consecutiveCount += 1
                    if (consecutiveCount > maxConsecutiveChars){
                        return true
                    }
                } else break
            }
        }
        return false
    }

    /**
     * Fonction qui enregiste une chaine de caractères sous la clé objet
     * avec SharedPreferenceManager
     * @param objet clé de l objet
     * @param value valeur de l objet
     */
    fun spmSetString(objet: String, value: String, context: Context):Unit {
        SharedPreferenceManager.getInstance(context).putString(objet, value)
    }
    fun spmGetString(objet: String, default_value:String, context: Context):String {
        return SharedPreferenceManager.getInstance(context).getString(objet,default_value)
    }

    fun spmSetInt(objet: String, value: Int, context: Context):Unit {
        SharedPreferenceManager.getInstance(context).putInt(objet, value)
    }
    fun spmGetInt(objet: String, default_value:Int, context: Context):Int {
        return SharedPreferenceManager.getInstance(context).getInt(objet,default_value)
    }

    fun spmSetBool(objet: String, value: Boolean, context: Context):Unit {
        SharedPreferenceManager.getInstance(context).putBool(objet, value)
    }
    fun spmGetBool(objet: String, default_value:Boolean, context: Context):Boolean {
        return SharedPreferenceManager.getInstance(context).getBool(objet,default_value)
    }

    fun getLangue(context: Context):String {
        return LocaleManager.getInstance().getStoredLocal(context).language
    }

    fun checkOperationCode(operationCodeValue: String) : Boolean {
        Timber.d("checkOperationCode")
        // matches requires the whole string to fit, so the code must be exactly 10 characters,
        // each an uppercase letter or a digit.
        val pattern = "[A-Z0-9]{10}".toRegex()
        return pattern.matches(operationCodeValue)
    }

    fun isValidEmail(email: String) : Boolean {
        val pattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}".toRegex()
        return pattern.matches(email)
    }

    fun isValidPhone(phone: String) : Boolean {
        // Any number of leading '+' signs is accepted, followed by 10 to 15 digits with no spaces.
        val pattern = "[+]*[0-9]{10,15}".toRegex()
        return pattern.matches(phone)
    }

    fun openWebView(layoutWeb: WebView, context: Context, stringUrl: String) {
        layoutWeb.visibility = View.VISIBLE
        // Force links and redirects to open in the WebView instead of in a browser
        layoutWeb.webViewClient = object : WebViewClient() {}
        // Enable Javascript
        val webSettings: WebSettings? = layoutWeb.getSettings()
        webSettings?.javaScriptEnabled = true
        // Enable responsive layout
        webSettings?.useWideViewPort = true
        webSettings?.loadWithOverviewMode = true

        // stringUrl is a key looked up in config_v4.json, not a URL. A missing key gives an empty
        // string from optString, so the loaded URL would be just the lang query.
        val myUrl = getFieldFromAssetJSONFile(context, "config_v4.json", stringUrl) +
                "?lang=" + getLangue(context)
        Timber.d("nouvelle_carte_url : $myUrl")
        layoutWeb.loadUrl(myUrl)
    }

    /**
     * Fonction permettant de recadrer la photo autour du visage sur l'image originale en y ajoutant éventuellement une marge
     * sur la photo originale
     * @param borderMargin : pourcentage de marge voulue (ex: 0.2 => 20%)
     * @param photoBitmap : photo originale
     * @param face : résultat de la détection de visage sur la photo originale
     * @return instance de la classe Photo (modélisant le visage recadré)
     */
    fun CropPhotoWithMargin(borderMargin: Double, photoBitmap: Bitmap, face: com.google.mlkit.vision.face.Face) : Photo {
        var errorMsg = ""
        val boundingBox: Rect = face.boundingBox

        // On calcule la width et heigth
        val width = boundingBox.width()
        val height = boundingBox.height()

        // On réalise la marge à gauche et en haut en prenant le max entre 0 et le point de départ total (x de référence - marge * width)
        val left = boundingBox.left
        // The margin is a fraction of the face box size, so 0.2 on a 100 px wide face adds 20 px
        // on each side, and the result is clamped at 0 on the next line.
        val leftWithMargin = left - (boundingBox.width()*(borderMargin) )
        var leftWithMarginAndCheck = max(leftWithMargin.toInt(), 0)

        val top = boundingBox.top
        val topWithMargin = top - (boundingBox.height()*(borderMargin) )
        var topWithMarginAndCheck = max(topWithMargin.toInt(), 0)

        // On s'assure que l'abscisse de fin ne dépasse pas la wdth du bitmap et que l'ordonnée de fin ne dépasse pas la hauteur du bitmap
        // (sinon on prend toute la dimension du bitmap à partir de 0)
        val rightWithMargin = leftWithMarginAndCheck + width + (boundingBox.width()*(borderMargin)).toInt() *2
        // When the widened box would run past the right edge, the crop falls back to the full
        // bitmap width starting at x 0, and errorMsg records it.
        val widthWithMarginAndCheck = if (rightWithMargin <= photoBitmap.width) {
            width + (boundingBox.width()*(borderMargin)).toInt() *2
        } else {
            errorMsg = errorMsg + " + Not enough space for horizontal margin"
            leftWithMarginAndCheck = 0
            photoBitmap.width
        }
        val bottomWithMargin = topWithMarginAndCheck + height + (boundingBox.height()*(borderMargin)).toInt() *2
        // Same rule vertically: if the bottom margin does not fit, the crop takes the full height
        // starting at y 0.
        val heightWithMarginAndCheck = if (bottomWithMargin <= photoBitmap.height) {
            height + (boundingBox.height()*(borderMargin)).toInt() *2
        } else {
            errorMsg = errorMsg + " + Not enough space for vertical margin"
            topWithMarginAndCheck = 0
            photoBitmap.height
        }

        val croppedBitmap = Bitmap.createBitmap(photoBitmap, leftWithMarginAndCheck,
            topWithMarginAndCheck, widthWithMarginAndCheck, heightWithMarginAndCheck)

        // On définit les bornes de la photo
        val leftBound = leftWithMarginAndCheck
        val topBound = topWithMarginAndCheck
        val rightBound = leftWithMarginAndCheck + widthWithMarginAndCheck
        val botBound = topWithMarginAndCheck + heightWithMarginAndCheck

        return Photo(
            heightWithMarginAndCheck,
            widthWithMarginAndCheck,
            topBound,
            botBound,
            leftBound,
            rightBound,
            croppedBitmap,
            errorMsg)
    }

    /**
     * Fonction permettant de redimensionner une photo selon une photo de référence
     * @param photoToRescale : la photo à réduire
     * @param originalPhoto : la photo contenant la photoToRescale en entier (pour le redimensionnement)
     * @return instance de la classse Photo (modélisant la photo redimensionné)
     */
    fun RescalePhoto( photoToRescale : Photo, originalPhoto : Bitmap ) : Photo {
        // On calcule les ratios pour la hauteur/largeur des photos
        val ratioPhotos : Float = originalPhoto.height.toFloat() / originalPhoto.width
        val ratioRescale : Float = photoToRescale.height.toFloat() / photoToRescale.width

        // Si le ratio de l'image à réduire est plus petit, on l'agrandit en hauteur
        if (ratioPhotos > ratioRescale) {
            // Height the crop needs to match the original's aspect ratio, in integer pixels. For
            // example, a 100 px wide crop of a 400x600 original gives 100*600/400 = 150.
            val targetHeight = photoToRescale.width * originalPhoto.height / originalPhoto.width
            val overflow = targetHeight - photoToRescale.height
            val halfOverflow = overflow / 2
            val remainingOverflow : Int

            // Si il n'y a pas assez de relief en bas et que le découpage dépasse
            if (originalPhoto.height - photoToRescale.botBound < halfOverflow ) {
                remainingOverflow = overflow - (originalPhoto.height - photoToRescale.botBound)
                photoToRescale.botBound = originalPhoto.height
            }
            else {
                photoToRescale.botBound += halfOverflow
                remainingOverflow = overflow - halfOverflow
            }

            // Si il n'y a pas assez de relief en haut et que le découpage dépasse
            val leftOver : Int
            // If the top cannot absorb the remaining growth, it is pinned at 0 and the crop stays
            // shorter than targetHeight.
            if (photoToRescale.topBound < remainingOverflow) {
                leftOver = remainingOverflow - photoToRescale.topBound
                photoToRescale.topBound = 0
            }
            else {
                photoToRescale.topBound -= remainingOverflow
                leftOver = remainingOverflow - halfOverflow
            }

            if (leftOver != 0) {
                println("Height too low : " + (photoToRescale.botBound-photoToRescale.topBound) + "instead of "+ targetHeight)
            }
        }
        else {
            // Mais si le ratio de l'image à réduire est plus grand, on l'agrandit en largeur
            if (ratioPhotos < ratioRescale) {
                // Width the crop needs to match the original's aspect ratio. For example, a 150 px
                // high crop of a 400x600 original gives 150*400/600 = 100.
                val targetWidth = photoToRescale.height * originalPhoto.width / originalPhoto.height
                val overflow = targetWidth - photoToRescale.width
                var rightOverflow = overflow / 2

                // Si il n'y a pas assez de relief à droite et que le découpage dépasse
                if (originalPhoto.width - photoToRescale.rightBound < rightOverflow) {
                    rightOverflow = originalPhoto.width - photoToRescale.rightBound
                    photoToRescale.rightBound = originalPhoto.width
                }
                else {
                    photoToRescale.rightBound += rightOverflow
                }

                // Si il n'y a pas assez de relief à gauche et que le découpage dépasse
                val leftOverflow = overflow - rightOverflow
                var leftOver = 0
                if (photoToRescale.leftBound < leftOverflow) {
                    leftOver = leftOverflow - photoToRescale.leftBound
                    photoToRescale.leftBound = 0
                }
                else {
                    photoToRescale.leftBound -= leftOverflow
                }

                if (leftOver != 0) {
                    println("Width too low : " + (photoToRescale.rightBound-photoToRescale.leftBound) + "instead of "+ targetWidth)
                }
            }
        }

        // On Réaliste les dernier calculs de l'instance
        photoToRescale.width = photoToRescale.rightBound - photoToRescale.leftBound
        photoToRescale.height = photoToRescale.botBound - photoToRescale.topBound
        val croppedBitmap = Bitmap.createBitmap(originalPhoto, photoToRescale.leftBound,
                                    photoToRescale.topBound, photoToRescale.width, photoToRescale.height)
        photoToRescale.bitmapPhoto = croppedBitmap
        return photoToRescale
    }
}
