package com.calteto.radiofx_kernel.model.apiResponseError;

/**
 * One error of a failed request: HTTP status, title and detail.
 */
public class APIError {
    private int status;
    private String title;
    private String detail;

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
