/*
 * Declares an empty utility class with no members.
 */
package com.zs.multiversionsbible.utils;

public class BibleUtil {

}
