package com.tormevex.base.util;

import android.content.Context;

import com.bumptech.glide.load.p.GlideUrl;

import d.e.a.Glide;
import d.e.a.Registry;
import d.e.a.r.GlideModule;
import d.e.a.v.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class UnsafeOkHttpGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
      // A new OkHttpClient is built at each registration, and OkHttpUrlLoader.Factory serves
      // Glide's GlideUrl-to-InputStream loads with it.
      OkHttpClient okHttpClient = new OkHttpClient();
      registry.y(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }
}
