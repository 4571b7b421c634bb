/*
 * RequestManager subclass that makes Glide hand out GlideRequest builders. Every builder is
 * created in the overridden as(), so the superclass asBitmap and load paths, which build through
 * as(), return GlideRequest objects that can be cast. setRequestOptions wraps plain default
 * options in GlideRequestOptions, so GlideRequest setters can mutate them directly.
 */
package com.prirarix.baselib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequests extends RequestManager {

    // 保证使用的请求参数始终为 GlideRequestOptions
    @Override
    protected final void setRequestOptions(@NonNull RequestOptions options) {
        // Plain options are copied into a new GlideRequestOptions; the instanceof checks in
        // GlideRequest's setters then take the direct branch.
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().applyOptions(options));
        }
    }

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @SuppressWarnings("unused")
    @CheckResult
    @NonNull
    public final GlideRequest<Bitmap> asBitmap() {
        // The cast holds because the superclass builds the bitmap request through the overridden
        // as().
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings("unused")
    @CheckResult
    @NonNull
    public final GlideRequest<Drawable> loadString(@Nullable String url) {
        // super.load(String) creates a Drawable builder through as(), so the result is a
        // GlideRequest.
        return (GlideRequest<Drawable>) super.load(url);
    }

    @CheckResult
    @NonNull
    public final GlideRequest<Drawable> loadAny(@Nullable Object model) {
        // Same as loadString, for any model type such as a Uri, File or resource id.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    @Override
    public final RequestBuilder as(@NonNull Class resourceClass) {
        // Passing this manager ties each request to its lifecycle and default options.
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }

    @CheckResult
    @NonNull
    @Override
    public final RequestBuilder load(@Nullable String url) {
        // Callers that hold the base type also get a GlideRequest through loadString.
        return this.loadString(url);
    }

    @CheckResult
    @NonNull
    @Override
    public final RequestBuilder load(@Nullable Object resourceId) {
        // Routes through loadAny for the same reason.
        return this.loadAny(resourceId);
    }
}
