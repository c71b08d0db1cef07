package com.ixtador.customerapp.network.util;

import com.ixtador.customerapp.Constants;
import com.ixtador.sagenetworking.request.Config;
import com.ixtador.sagenetworking.request.Headers;

public class ConfigUtil {

    public static Config getConfig(String endpoint, Headers headers) {
        // The endpoint is appended directly, so it must begin with "/" to form a valid path under
        // the fixed prefix.
        return new Config(Constants.getBaseUrl(), Constants.CA_REST_PATH + endpoint, headers);
    }

    public static Config getConfig(String baseURL, String endpoint, Headers headers) {
        // The caller supplies the whole path prefix; the host is the configured one.
        return new Config(Constants.getBaseUrl(), baseURL + endpoint, headers);
    }
}
