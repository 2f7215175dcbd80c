// Stand-in for the AdsWizz audio-ads SDK (com.ad.core), which is not served by Maven Central:
// an ad event; callers match on the name of its type.
package com.ad.core.adBaseManager;

public class AdEvent {
    public enum Type {
        ReadyForPlay,
        AllAdsCompleted
    }

    private final Type type;

    public AdEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
