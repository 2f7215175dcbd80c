package com.calteto.radiofx_kernel.model.apiResponseError;

import java.util.List;

/**
 * Body of a failed request: its errors.
 */
public class APIResponseError {
    private List<APIError> errors;

    public List<APIError> getErrors() {
        return errors;
    }
}
