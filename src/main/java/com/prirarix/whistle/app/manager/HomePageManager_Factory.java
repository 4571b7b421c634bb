/*
 * Dagger factory as a single-constant enum: create returns INSTANCE, and each get call builds a
 * new HomePageManager.
 */
package com.prirarix.whistle.app.manager;

import dagger.internal.Factory;

public enum HomePageManager_Factory implements Factory<HomePageManager> {
	INSTANCE;

	@Override
	public final HomePageManager get() {
		return new HomePageManager();
	}

	public static Factory<HomePageManager> create() {
		return INSTANCE;
	}
}
