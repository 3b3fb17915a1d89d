package com.ralsavik.cmlibrary;

import java.util.HashMap;

public class CacheKeyGenerator {

    public CacheKeyGenerator() {
    }

    public String createKeyUsingRequestData(RequestData requestData) {
        String getKey = createKeyUsingNSDictionary(requestData.getData);
        String putKey = requestData.putData;
        String filesKey = createKeyUsingNSDictionary(requestData.files);
        String postKey = createKeyUsingNSDictionary(requestData.postData);
        // putData is appended raw, and a null value appears as the text "null". The parts are kept
        // apart, so the same pair sent as query data or as post data gives different keys.
        return requestData.baseURL + requestData.webServiceURL + getKey + "|" + postKey + "|" + putKey + "|" + filesKey;
    }

    /**
     * A null map gives "", while an empty map gives "?". For example, {a=1, b=2} gives "?a=1&b=2".
     * Pairs follow HashMap iteration order, and a null value throws NullPointerException.
     */
    public String createKeyUsingNSDictionary(HashMap<String, Object> dictionary) {
        String dicKey = "";
        if (dictionary != null) {
            int positionIndex = 0;
            dicKey = "?";
            for (String key : dictionary.keySet()) {
                if (positionIndex == 0)
                    dicKey = dicKey + key + "=" + dictionary.get(key).toString();
                else
                    dicKey = dicKey + "&" + key + "=" + dictionary.get(key).toString();
                positionIndex++;
            }
        }

        return dicKey;
    }
}
