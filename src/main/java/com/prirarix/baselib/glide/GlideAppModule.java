/*
 * Empty AppGlideModule subclass that adds no custom options or components.
 */
package com.prirarix.baselib.glide;

public final class GlideAppModule extends com.bumptech.glide.module.AppGlideModule {
}
