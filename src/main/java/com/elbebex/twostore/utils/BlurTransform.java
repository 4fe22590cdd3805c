package com.elbebex.twostore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs an image with the RenderScript intrinsic blur.
 */
public class BlurTransform implements Transformation {
    RenderScript rs ;
    private int blurRadio ;
    public BlurTransform(Context context, int blurRadio) {
         // One RenderScript context is created per transform instance and reused for every bitmap
         // it blurs.
         rs = RenderScript.create(context);
         this.blurRadio = blurRadio ;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurredBitmap = Bitmap.createBitmap(source);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(
                rs,
                source,
                Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED
        );
        Allocation output = Allocation.createTyped(rs, input.getType());

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Set the blur radius
        script.setInput(input);
        // The intrinsic accepts radii above 0 and up to 25; values outside that range throw when
        // set.
        script.setRadius(blurRadio); //value from 0.0f to 25.0f //intensity of the blur

        // Start Renderscript working
        script.forEach(output);

        // Copy the output to the blurred bitmap
        output.copyTo(blurredBitmap);
        input.destroy();
        output.destroy();
        script.destroy();

        // Picasso requires the source to be recycled when a new bitmap is returned
        if (blurredBitmap != source) {
            source.recycle();
        }
        return blurredBitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key for caching, so each radius has its own.
        return "blur" + blurRadio;
    }
}
