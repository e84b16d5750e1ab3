/*
 * Empty action that PackageReceiver sends to observers when a package is installed or removed.
 */
package com.midelin.app.booster.observer;

public class ObserverActionPackageChanged extends ObserverAction {
}
