/*
 * Declares two string constants, "param1" and "param2", visible only inside this file.
 */
package com.dravezo.coin_price.Fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
