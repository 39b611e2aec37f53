/*
 * Shows the PIN information screen by inflating fragment_info_pin unattached, and newInstance
 * takes no arguments. Each instance builds its own ParcoursStepChecker in a public mutable
 * property that other code may read or replace.
 */
package com.dramevik.portail_citoyen_android.fragments_accueil

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dramevik.portail_citoyen_android.R
import com.dramevik.portail_citoyen_android.utils.ParcoursStepChecker

class InfoFragmentPin : Fragment() {
    var stepper: ParcoursStepChecker = ParcoursStepChecker()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_info_pin, container, false)
    }

    companion object {
        fun newInstance() = InfoFragmentPin()
    }
}
