// Stand-in for Fabric's Kit (not served): the type a kit such as Crashlytics has.
package io.fabric.sdk.android;

public abstract class Kit {
}
