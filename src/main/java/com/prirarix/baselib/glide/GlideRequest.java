/*
 * RequestBuilder subclass whose option setters keep the builder's options typed as
 * GlideRequestOptions. Each setter changes the existing GlideRequestOptions in place, or first
 * copies plain options into a new GlideRequestOptions, and then returns this builder for chaining.
 * GlideRequests.as creates the instances. load(String) and clone are narrowed so that chains keep
 * the GlideRequest type.
 */
package com.prirarix.baselib.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * The unchecked casts rely on the superclass returning this same builder from load and a copy of
 * the same runtime class from clone.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {

    // Package-private; GlideRequests.as is the place that constructs it.
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public final GlideRequest<TranscodeType> setDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // If the options are already GlideRequestOptions they are changed directly. Otherwise
        // applyOptions copies them into a fresh GlideRequestOptions, so later setters find the
        // custom type.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).setDiskCacheStrategy(strategy);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).setDiskCacheStrategy(strategy);
        }
        // Returns this builder, so options replaced on requestOptions affect this request.
        return this;
    }

    @CheckResult
    @NonNull
    public final GlideRequest<TranscodeType> setPlaceholder(@DrawableRes int resourceId) {
        // Same wrap-or-mutate pattern as setDiskCacheStrategy, applied to the placeholder drawable
        // resource id.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).setPlaceholder(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).setPlaceholder(resourceId);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public final GlideRequest<TranscodeType> setError(@DrawableRes int resourceId) {
        // Same pattern, for the drawable shown when the load fails.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).setError(resourceId);
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).setError(resourceId);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public final GlideRequest<TranscodeType> setCenterCrop() {
        // Same pattern; sets a center-crop transformation.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).setCenterCrop();
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).setCenterCrop();
        }
        return this;
    }

    @CheckResult
    @NonNull
    public final GlideRequest<TranscodeType> setFitCenter() {
        // Same pattern; sets a fit-center transformation.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).setFitCenter();
        } else {
            requestOptions = new GlideRequestOptions().applyOptions(requestOptions).setFitCenter();
        }
        return this;
    }

    @CheckResult
    @NonNull
    public final GlideRequest<TranscodeType> loadString(@Nullable String url) {
        // Delegates to RequestBuilder.load and casts the result, which is this builder, back to
        // the subclass type.
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @CheckResult
    @NonNull
    @Override
    public final RequestBuilder load(@Nullable String url) {
        // Callers that hold the base RequestBuilder type also go through loadString.
        return this.loadString(url);
    }

    @CheckResult
    @Override
    public final GlideRequest<TranscodeType> clone() {
        // The cast works because the superclass clone keeps the runtime class.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
