/*
 * Declares an empty final class with no fields or methods.
 */
package com.prirarix.whistle.common.http;

public final class ObservableRequests {
}
