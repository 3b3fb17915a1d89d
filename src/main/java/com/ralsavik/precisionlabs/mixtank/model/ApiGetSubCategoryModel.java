package com.ralsavik.precisionlabs.mixtank.model;

import java.util.List;

/**
 * Response of getSubcategories.php. UITypeId 1 lists the sub-category's products in one section.
 */
public class ApiGetSubCategoryModel extends ApiResponseBaseModel {

    public List<Response> response;

    public static class Response {
        public int subcategoryId;
        public String subcategoryName;
        public String subcategoryImageUrl;
        public int UITypeId;
    }
}
