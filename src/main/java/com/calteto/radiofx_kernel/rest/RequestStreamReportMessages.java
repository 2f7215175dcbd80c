package com.calteto.radiofx_kernel.rest;

/**
 * Body of a stream problem report: the device and the network it was on when the stream failed.
 */
public class RequestStreamReportMessages {
    private String os;
    private String userAgent;
    private String networkType;
    private String networkBrand;

    public RequestStreamReportMessages(String os, String userAgent, String networkType, String networkBrand) {
        this.os = os;
        this.userAgent = userAgent;
        this.networkType = networkType;
        this.networkBrand = networkBrand;
    }
}
