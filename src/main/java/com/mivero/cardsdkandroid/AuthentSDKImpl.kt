package com.mivero.cardsdkandroid

/**
 * The sdk for the authentication process.
 */
class AuthentSDKImpl : AuthentInternal()
