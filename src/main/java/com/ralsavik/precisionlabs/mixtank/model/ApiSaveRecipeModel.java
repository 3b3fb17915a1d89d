package com.ralsavik.precisionlabs.mixtank.model;

import java.util.List;

/**
 * Response of saveRecipe.php: the server id of the saved recipe.
 */
public class ApiSaveRecipeModel extends ApiResponseBaseModel {

    public List<Response> response;

    public static class Response {
        public int recipeID;
    }
}
