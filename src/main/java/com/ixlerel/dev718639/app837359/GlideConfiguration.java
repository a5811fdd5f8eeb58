package com.ixlerel.dev718639.app837359;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder) {
        // Asks for ARGB_8888, 8 bits per channel, when decoding images.
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
