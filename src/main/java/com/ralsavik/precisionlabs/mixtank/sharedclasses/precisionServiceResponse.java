package com.ralsavik.precisionlabs.mixtank.sharedclasses;

/**
 * Key names of the web services' parameters and responses (and of the intent extras that carry
 * their values), one group per service. getTag() gives the key: the constant's name unless the
 * key is not a Java name.
 */
public class precisionServiceResponse {

    public interface Tag {
        String name();

        default String getTag() {
            return name();
        }
    }

    public enum GET_RECIPE implements Tag {deviecid, products, recipeName}

    public enum GET_ALL_CATEGORIES implements Tag {response, categoryId, categoryName, subcategoryCount, totalNumberOfSelections}

    public enum GET_SUBCATEGORIES implements Tag {categoryId, subcategoryId, subcategoryName, subcategoryImageUrl, UITypeId}

    public enum SELECT_RECIPE_PRODUCT implements Tag {categoryId, subcategoryId, productTypeId, productId, productName, formulationOrder}

    public enum PRODUCT_DETAILS implements Tag {productId}

    public enum AGRICULTURAL_PRODUCTS implements Tag {response, productTypeId, productTypeName, productCount}

    public enum GET_ALL_NEWS implements Tag {success, responseData, newsId, newsTitle, newsDate, newsSourceUrl}

    public enum FEEDBACK implements Tag {userName, userEmailId, phoneNo, comment}

    public enum APP_UPDATES implements Tag {firstName, lastName, userEmailId, company}

    /**
     * Keys of the YouTube feed entries; "$" stands for the feed's ":" (media:title is media$title).
     */
    public enum VIDEOS implements Tag {media$player, media$title, media$description, media$thumbnail, published, yt$duration}

    public enum WEATHER_API implements Tag {
        location, locationtype, latitudelongitude, units, english, cultureinfo, verbose, access_token,
        temperature, windSpeedAvg, iconCode, windDirection,
        en_en {
            @Override
            public String getTag() {
                return "en-en";
            }
        },
        true_key {
            @Override
            public String getTag() {
                return "true";
            }
        }
    }
}
