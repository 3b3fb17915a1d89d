/*
 * Gson model of the category list; each entry carries its id, name, sub-category count and
 * selection total.
 */
package com.ralsavik.precisionlabs.mixtank.model;

import java.util.List;

/**
 * Response of getCategories.php.
 */
public class ApiGetCategoriesModel extends ApiResponseBaseModel {

    public List<Response> response;

    public static class Response {
        public int categoryId;
        public String categoryName;
        public int subcategoryCount;
        public int totalNumberOfSelections;
    }
}
