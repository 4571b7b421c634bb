/*
 * Runnable that calls MainPage.showBlurredBackground with a null second argument, unless the page
 * is already finishing when it runs.
 */
package com.prirarix.whistle.ui;

/**
 * A second after the home page starts, when the avatar has had time to reach the image cache,
 * blurs it into the page background.
 */
final class DelayedStartupTask implements Runnable {
    final MainPage page;

    DelayedStartupTask(MainPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (!page.isFinishing()) {
            MainPage.showBlurredBackground(page, null);
        }
    }
}
