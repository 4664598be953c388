package com.melvovan.mobile;

import org.json.JSONObject;

/**
 * 
 * A http request package. A JSONObject containing data, a url string and a boolean flag.
 *
 */
public class HttpPackage {
    
    public JSONObject json;
    public String url;
    public boolean addId;
    
    /**
     * Stores the arguments as given, so the JSONObject is shared, not copied.
     */
    public HttpPackage(JSONObject json, String url, boolean addId){
        this.json = json;
        this.url = url;
        this.addId = addId;
    }
}
