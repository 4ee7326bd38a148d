/*
 * Makes Glide fetch URL-based images through an OkHttp client; Glide's annotation processor picks
 * up this module and its registration swaps the loader for URL-to-stream loads.
 */
package com.tormevex.base.util;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class UnsafeOkHttpGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
      OkHttpClient okHttpClient = new OkHttpClient();
      // Using replace rather than append drops the existing GlideUrl-to-InputStream loaders, so
      // this OkHttp factory serves every such load.
      registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }
}
