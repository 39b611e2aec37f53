package com.dramevik.smartsdk.utils

/**
 * Lifts a per-element function to whole lists, keeping their order and size.
 */
internal class LiftLambda<A, B>(private val f: (A) -> B) : ((List<A>) -> List<B>) {
    override fun invoke(it: List<A>): List<B> {
        return it.map(f)
    }
}

/** Lifts a function of one element to a function of a list of them. */
internal fun <A, B> lift(f: (A) -> B): (List<A>) -> List<B> = LiftLambda(f)
