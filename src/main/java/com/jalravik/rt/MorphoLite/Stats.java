/*
 * Holds one package-visible counter, comparisons, which is zero until something sets it.
 */
package com.jalravik.rt.MorphoLite;

/**
 * Figures of the last identification: how many templates were compared.
 */
public class Stats {
    int comparisons;
}
