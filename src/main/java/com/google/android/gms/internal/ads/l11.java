package com.google.android.gms.internal.ads;

/**
 * Each run hands a new zzdyc(3) to the held u33.
 */
final class l11 implements Runnable {
    private final u33 m;

    l11(u33 m) {
        this.m = m;
    }

    @Override
    public final void run() {
        this.m.a(new zzdyc(3));
    }
}
