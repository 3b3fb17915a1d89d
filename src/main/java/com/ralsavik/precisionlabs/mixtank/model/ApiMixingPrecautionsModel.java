package com.ralsavik.precisionlabs.mixtank.model;

import java.util.List;

/**
 * Response of getMixingPrecautions.php: one entry per product, with an empty text when the
 * product has no precautions.
 */
public class ApiMixingPrecautionsModel extends ApiResponseBaseModel {

    public List<Response> response;

    public static class Response {
        public String productName;
        public String productPrecautions;
    }
}
