// Stand-in for Fabric (a crash-report service, not served by Maven Central): a kit given to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
