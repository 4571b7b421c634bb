/*
 * RequestOptions subclass in which each overridden fluent method (placeholder, apply, error,
 * diskCacheStrategy) forwards to a matching set* or applyOptions method. That method calls the
 * superclass version and casts the result back, so chained calls keep the GlideRequestOptions
 * type. GlideRequest and GlideRequests wrap plain RequestOptions in this class.
 */
package com.prirarix.baselib.glide;

import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * The overrides forward to set* methods, which call super directly. Calling the overridden
     * name from a set* method would recurse back into itself.
     */
    @Override
    @CheckResult
    @NonNull
    public final RequestOptions placeholder(@DrawableRes int resId) {
        return setPlaceholder(resId);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions apply(@NonNull RequestOptions o) {
        return applyOptions(o);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions error(@DrawableRes int resId) {
        return setError(resId);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return setDiskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @Override
    public final GlideRequestOptions clone() {
        // The cast relies on the superclass clone producing an object of this class.
        return (GlideRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions setDiskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // The cast relies on the superclass returning an object of this class, either this
        // instance or a copy of it.
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions setPlaceholder(@DrawableRes int resId) {
        return (GlideRequestOptions) super.placeholder(resId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions setError(@DrawableRes int resId) {
        return (GlideRequestOptions) super.error(resId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions setCenterCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions setFitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions applyOptions(@NonNull RequestOptions options) {
        // Merges the options set on the argument into this instance, then returns it typed as
        // GlideRequestOptions.
        return (GlideRequestOptions) super.apply(options);
    }
}
