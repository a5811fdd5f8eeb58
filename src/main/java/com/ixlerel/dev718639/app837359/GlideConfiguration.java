/*
 * Glide module that makes Glide prefer ARGB_8888, full colour with alpha, when decoding images.
 */
package com.ixlerel.dev718639.app837359;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Left empty, so no components beyond Glide's own are registered.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
