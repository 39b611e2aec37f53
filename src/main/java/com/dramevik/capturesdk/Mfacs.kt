/*
 * Holds a fixed, flat record of numeric values that Gson can read from or write to JSON, with each
 * property keyed by a @SerializedName equal to its own name. The class has no behavior of its own
 * beyond what a Kotlin data class generates: value equality, hashCode, toString, copy and
 * componentN functions in declaration order. All properties are val and have no defaults, so every
 * field must be supplied at construction and an instance cannot change afterwards.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName

data class Mfacs(
	@SerializedName("version") val version: Int, // I
	@SerializedName("res100") val res100: Int, // I
	@SerializedName("res101") val res101: Int, // I
	@SerializedName("res102") val res102: Int, // I
	@SerializedName("res103") val res103: Int, // I
	@SerializedName("res104") val res104: Int, // I
	@SerializedName("res105") val res105: Int, // I
	@SerializedName("res106") val res106: Int, // I
	@SerializedName("res107") val res107: Int, // I
	@SerializedName("res108") val res108: Int, // I
	@SerializedName("res109") val res109: Int, // I
	@SerializedName("res110") val res110: Int, // I
	@SerializedName("res111") val res111: Int, // I
	@SerializedName("res112") val res112: Int, // I
	@SerializedName("res113") val res113: Int, // I
	@SerializedName("res114") val res114: Int, // I
	@SerializedName("res115") val res115: Int, // I
	@SerializedName("res116") val res116: Int, // I
	@SerializedName("res117") val res117: Int, // I
	@SerializedName("res118") val res118: Int, // I
	@SerializedName("res119") val res119: Int, // I
	@SerializedName("res150") val res150: Int, // I
	@SerializedName("unused") val unused: Byte, // B
	@SerializedName("unused2") val unused2: Byte, // B
	@SerializedName("unused3") val unused3: Byte, // B
	@SerializedName("res200") val res200: Float, // f
	@SerializedName("res201") val res201: Float, // f
	@SerializedName("res202") val res202: Float, // f
	@SerializedName("res203") val res203: Float, // f
	@SerializedName("res204") val res204: Float, // f
	@SerializedName("res205") val res205: Float, // f
	@SerializedName("res206") val res206: Float, // f
	@SerializedName("res207") val res207: Float, // f
	@SerializedName("res208") val res208: Float, // f
	@SerializedName("res209") val res209: Float, // f
	@SerializedName("res210") val res210: Float, // f
	@SerializedName("res211") val res211: Float, // f
	@SerializedName("res212") val res212: Int,
	@SerializedName("res213") val res213: Int,
	@SerializedName("res214") val res214: Int,
	@SerializedName("res215") val res215: Int,
	@SerializedName("res216") val res216: Int,
	@SerializedName("res217") val res217: Float, // f
	@SerializedName("res218") val res218: Int,
	@SerializedName("res219") val res219: Int,
	@SerializedName("res220") val res220: Int,
	@SerializedName("res221") val res221: Int,
	@SerializedName("res222") val res222: Int,
	@SerializedName("res223") val res223: Int,
	@SerializedName("res224") val res224: Int,
	@SerializedName("res225") val res225: Int,
	@SerializedName("res226") val res226: Int,
	@SerializedName("res227") val res227: Int,
	@SerializedName("res228") val res228: Int,
	@SerializedName("res229") val res229: Int,
	@SerializedName("res230") val res230: Int,
	@SerializedName("res231") val res231: Int,
	@SerializedName("res232") val res232: Int,
	@SerializedName("res233") val res233: Int,
	@SerializedName("res234") val res234: Int,
	@SerializedName("res235") val res235: Int,
)
