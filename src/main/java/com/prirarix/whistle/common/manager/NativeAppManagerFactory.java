/*
 * Dagger factory that builds a new NativeAppManager on every get() call, passing it the
 * WhistleApplication taken from the stored provider at that moment. Because the constructor is
 * private, the static create method is the only way to obtain the factory.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.app.WhistleApplication;

public final class NativeAppManagerFactory
        implements dagger.internal.Factory<NativeAppManager> {
	private final javax.inject.Provider<WhistleApplication> applicationProvider;
	@Override
    public final NativeAppManager get() {
        return new NativeAppManager(applicationProvider.get());
    }
	private NativeAppManagerFactory(
			javax.inject.Provider<WhistleApplication> applicationProvider) {
		assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
	}
    public static dagger.internal.Factory<NativeAppManager> create(
            javax.inject.Provider<WhistleApplication> applicationProvider) {
        return new NativeAppManagerFactory(applicationProvider);
    }
}
