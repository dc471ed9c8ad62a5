package com.google.android.gms.internal.ads;

/**
 * Each run hands a new zzcid(3) to the held zzdnu.
 */
final class l11 implements Runnable {
    private final zzdnu m;

    l11(zzdnu m) {
        this.m = m;
    }

    @Override
    public final void run() {
        this.m.zzb(new zzcid(3));
    }
}
