/*
 * Dagger factory for SoundManager. Each get() call takes the WhistleApplication from the stored
 * provider and constructs a new SoundManager, which reloads every clip and replaces the shared
 * static pool. Callers reach it through create, since the constructor is private.
 */
package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.app.WhistleApplication;

public final class SoundManagerFactory implements dagger.internal.Factory<SoundManager> {
    private final javax.inject.Provider<WhistleApplication> applicationProvider;

    @Override
    public final SoundManager get() {
        return new SoundManager(applicationProvider.get());
    }

    private SoundManagerFactory(javax.inject.Provider<WhistleApplication> applicationProvider) {
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public static dagger.internal.Factory<SoundManager> create(javax.inject.Provider<WhistleApplication> applicationProvider) {
        return new SoundManagerFactory(applicationProvider);
    }
}
