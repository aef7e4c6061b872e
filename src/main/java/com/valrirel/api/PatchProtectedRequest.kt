/*
 * Holds one boolean; backticks let the modifier keyword protected name it.
 */
package com.valrirel.api

data class PatchProtectedRequest(val `protected`: Boolean)
