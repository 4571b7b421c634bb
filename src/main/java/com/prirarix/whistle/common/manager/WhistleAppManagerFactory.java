/*
 * Dagger factory whose get() builds a new DataManager on every call, using the WhistleApplication
 * supplied by the stored provider at that time. The constructor is private, so instances come only
 * from the static create method.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.app.WhistleApplication;

public final class WhistleAppManagerFactory
        implements dagger.internal.Factory<DataManager> {
    private final javax.inject.Provider<WhistleApplication> applicationProvider;

    @Override
    public final DataManager get() {
        return new DataManager(applicationProvider.get());
    }

	private WhistleAppManagerFactory(
			javax.inject.Provider<WhistleApplication> applicationProvider) {
		assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
	}

    public static dagger.internal.Factory<DataManager> create(
            javax.inject.Provider<WhistleApplication> applicationProvider) {
        return new WhistleAppManagerFactory(applicationProvider);
    }
}
