/*
 * Response returning BlogPost entries under news; it extends Response rather than
 * OAuth2AccessResponse.
 */
package com.ixtador.customerapp.network.networkmodel.getnews;

import com.ixtador.customerapp.datamodel.BlogPost;
import com.ixtador.customerapp.network.networkmodel.Response;

import java.util.List;

public class GetNewsResponse extends Response {
    public List<BlogPost> news;
}
