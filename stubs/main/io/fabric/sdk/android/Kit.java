/*
 * Stand-in for the Fabric SDK (not served by any registry here): the base of the kits that
 * Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
