/*
 * Decodes raw resources into bitmaps or drawables, and frees bitmaps held by image views and
 * button backgrounds. CircularProgressView calls unloadImageView before each new frame so that
 * only one bitmap stays alive.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Create bitmap without caching it
     */
    public static Bitmap createBitmapWithoutCache(Context context, int resource){
        // Returns null without a context. decodeStream also returns null if the data cannot be
        // decoded.
        if(context == null)
            return null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = false;
        // ARGB_8888 keeps both alpha and the colour channels.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The stream is closed after decoding. A close failure is only printed.
        InputStream inputStream = context.getResources().openRawResource(resource);
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        try{
            inputStream.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Create bitmap drawable without caching it
     */
    public static BitmapDrawable createBitmapDrawableWithoutCache(Context context, int resource){
        if(context == null)
            return null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = false;
        InputStream inputStream = context.getResources().openRawResource(resource);
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        try{
            inputStream.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Uses the default decode config. Passing the resources gives the drawable the display
        // density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Recycle image of image view and decrease memory leak
     */
    public static void unloadImageView(ImageView view) {
        // The view must own the bitmap. After recycle, any other holder of the same bitmap can no
        // longer draw it.
        if (view != null && view.getDrawable() != null && view.getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable)view.getDrawable()).getBitmap();
            if (b!=null)
                b.recycle();
            // Clears the reference so the view never draws the recycled bitmap.
            view.setImageBitmap(null);

        }
    }

    /**
     * Recycle background of button and decrease memory leak
     */
    public static void unloadButton(Button button) {
        if (button != null && button.getBackground() != null && button.getBackground() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable)button.getBackground()).getBitmap();
            if (b!=null)
                b.recycle();
            // Same rule as above for the button's background bitmap.
            button.setBackground(null);

        }
    }

}
