/*
 * Pairs a StickerView with its source bitmap in two public mutable fields, which the constructor
 * sets and never checks for null.
 */
package model;

import android.graphics.Bitmap;

import sticker.StickerView;

/**
 * A sticker view on the editor canvas together with the bitmap it was rendered from.
 */
public class StickerItem {
    public StickerView sticker;
    public Bitmap bitmap;

    public StickerItem(StickerView sticker, Bitmap bitmap) {
        this.sticker = sticker;
        this.bitmap = bitmap;
    }
}
