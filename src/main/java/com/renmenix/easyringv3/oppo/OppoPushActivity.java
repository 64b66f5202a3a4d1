/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.renmenix.easyringv3.oppo;

public class OppoPushActivity {
}
