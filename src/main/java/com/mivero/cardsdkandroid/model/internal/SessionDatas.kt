/*
 * Lazily created singleton holding string data collected during the current session, plus two
 * session IDs that must be assigned before they are read.
 */
package com.mivero.cardsdkandroid.model.internal

import java.util.HashMap

class SessionDatas private constructor () {
    /*
    Datas collected for current session
     */
    val datas = HashMap<String, String>()
    lateinit var asid: String
    lateinit var bsid: String

    companion object {

        private var INSTANCE: SessionDatas? = null

        val instance: SessionDatas
            /**
             * JvmName avoids a JVM signature clash between this property's getter and the
             * getInstance function.
             */
            @JvmName("instance") get() = getInstance()

        fun getInstance(): SessionDatas {
            if(INSTANCE == null)
                INSTANCE = SessionDatas()
            return INSTANCE!!
        }
    }
}
