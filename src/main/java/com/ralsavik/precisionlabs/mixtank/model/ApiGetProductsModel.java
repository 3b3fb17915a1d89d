package com.ralsavik.precisionlabs.mixtank.model;

import java.util.List;

/**
 * Response of getProducts.php. A category without products comes back as a list holding one null.
 */
public class ApiGetProductsModel extends ApiResponseBaseModel {

    public List<Response> response;

    public static class Response {
        public String productId;
        public String productName;
        public int formulationOrder;
    }
}
