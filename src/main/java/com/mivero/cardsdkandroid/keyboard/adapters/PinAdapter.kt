/*
 * Supplies keypad buttons from a list of Key objects, one button per key in list order. Each view
 * is inflated fresh. A key with an empty img string gets a text button from text_pin_layout. Any
 * other key gets an image button whose bitmap is decoded from base64 PNG data. Both kinds pass a
 * tap to onPinClick with the tapped Key.
 */
package com.mivero.cardsdkandroid.keyboard.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageButton

import com.mivero.cardsdkandroid.R
import com.mivero.cardsdkandroid.keyboard.model.Key

class PinAdapter (
    private val context: Context,
    private val dataSource:ArrayList <Key>,
    private val onPinClick: (Key) -> Unit
    ) : BaseAdapter () {

    private val inflater: LayoutInflater
            = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Key {
        return dataSource[position]

    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val key = getItem(position)
        // An empty img string marks a label-only key, such as the clear and cancel keys that
        // KeyConfig adds.
        if(key.img.isEmpty()){
            //text view
            val textPinView = inflater.inflate(R.layout.text_pin_layout, parent, false)
            val textButton =textPinView.findViewById<Button>(R.id.textButtonView)
            // A null or empty text leaves the button with the label the layout defines.
            if (key.text != null && key.text.isNotEmpty())
                textButton.text = key.text
            textButton.setOnClickListener (View.OnClickListener { onPinClick(key) })
            return  textPinView;
        }

        val pinView = inflater.inflate(R.layout.pin_layout, parent, false)
        val pinButton = pinView.findViewById<ImageButton>(R.id.pinView)
        // The data URI prefix is stripped so only the base64 payload is decoded, and malformed
        // base64 makes Base64.decode throw.
        val decodedString = android.util.Base64.decode(key.img.replace("data:image/png;base64,",""), android.util.Base64.DEFAULT)
        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        pinButton.setImageBitmap(decodedByte)
        pinButton.setOnClickListener (View.OnClickListener { onPinClick(key) })
        return pinView;
    }
}
