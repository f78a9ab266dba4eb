/*
 * Declares an empty class that has no fields or methods.
 */
package com.belbeza.mobile.sanbi.cycad_id.register.utils;

public class RestUtils
{
}
