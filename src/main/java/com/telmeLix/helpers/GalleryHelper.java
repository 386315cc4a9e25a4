/*
 * A class with no fields or methods.
 */
package com.telmeLix.helpers;

public class GalleryHelper {
}
