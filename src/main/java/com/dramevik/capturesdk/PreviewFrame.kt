package com.dramevik.capturesdk

import java.io.File

/** A preview frame of a capture, saved as a JPEG file for the capture's video. */
class PreviewFrame(val file: File)
