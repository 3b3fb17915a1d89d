package com.ralsavik.precisionlabs.mixtank.model;

import java.util.List;

/**
 * Answer of getProductTypes.php, parsed by Gson. The values are kept as strings because they are
 * handed on as string extras; a count of "00" means the type has no products.
 */
public class ApiGetProductTypesModel extends ApiResponseBaseModel {

    public List<Response> response;

    public static class Response {
        public String productTypeId;
        public String productTypeName;
        public String productCount;
    }
}
