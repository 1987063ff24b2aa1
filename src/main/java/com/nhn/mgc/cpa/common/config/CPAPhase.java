package com.nhn.mgc.cpa.common.config;

/**
 * The phase the CPA SDK runs in; the "phase" key of cpa-config.properties names one.
 */
public enum CPAPhase {
    DEV, ALPHA, REAL;

    /**
     * REAL is the fallback phase; DEV or ALPHA has to be named to be used.
     */
    public static CPAPhase getDefaultPhase() {
        return REAL;
    }
}
