package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob SDK's initialization result; nothing reads it.
 */
public interface InitializationStatus {
}
