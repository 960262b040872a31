// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

/** One route. Returns the JSON body (a JSONObject/JSONArray, sent with HTTP 200) or a {@link Reply}. */
public interface Handler {
    Object handle(Req req) throws Exception;
}
