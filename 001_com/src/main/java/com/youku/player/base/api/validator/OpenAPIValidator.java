/*
 * Accepts a parsed result only when it is an OpenAPIResponse with status 200 and non-null data;
 * anything else, null included, is rejected.
 */
package com.youku.player.base.api.validator;

import com.youku.player.base.entity.openapi.OpenAPIResponse;
import com.youku.player.base.logger.LG;

public class OpenAPIValidator<T> implements Validator<T> {

    @SuppressWarnings("rawtypes")
	@Override
    public boolean isValid(T result) throws com.youku.player.base.api.exception.SecurityException {
        boolean ret = false;
        if (result != null && result instanceof OpenAPIResponse) {
        	OpenAPIResponse response = (OpenAPIResponse) result;
            ret = result != null && response.getStatus() == 200 && response.getData() != null;

            // Only failing results of the right type are logged with their status.
            if (!ret) {
                LG.d("Validator", "OpenAPI ret:" + response.getStatus());

            }
        }
        return ret;
    }
}
