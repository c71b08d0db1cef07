package com.ixtador.customerapp.network.util;

import com.ixtador.sagenetworking.request.Config;
import com.ixtador.sagenetworking.request.Headers;

public class ConfigUtil {

    public static Config getConfig(String endpoint, Headers headers) {
        // The endpoint is appended directly, so it must begin with "/" to form a valid path under
        // the fixed prefix.
        return new Config("https://www.cafeteria.example", "/rest/SageRest/v1/public/customerapp" + endpoint, headers);
    }

    public static Config getConfig(String baseURL, String endpoint, Headers headers) {
        // The caller supplies the whole path prefix; the host is fixed here regardless.
        return new Config("https://www.cafeteria.example", baseURL + endpoint, headers);
    }
}
