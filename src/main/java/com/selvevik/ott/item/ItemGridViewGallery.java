/*
 * Holds two image URI strings, a top one and a bottom one.
 */
package com.selvevik.ott.item;

public class ItemGridViewGallery {

    public String uriTop;

    public String uriBottom;
}
