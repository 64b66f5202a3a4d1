/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.renmenix.easyringv3.data.common;

public class Marker {}
