package com.ralsavik.precisionlabs.mixtank.model;

import java.util.List;

/**
 * Answer of getProductDetails.php, parsed by Gson; only the first entry is shown. The image and
 * PDF fields are paths relative to the server's folders, and moreResourcesPdfs holds several PDF
 * paths separated by commas.
 */
public class ApiGetProductDetailsModel extends ApiResponseBaseModel {

    public List<Response> response;

    public static class Response {
        public String productName;
        public String productNo;
        public String productSubtitle;
        public String productImageUrl;
        public String productDetails;
        public String productFeatures;
        public String useRates;
        public String productPackaging;
        public String productUrlToShare;
        public String productSpecPdfUrl;
        public String productMsdsPdfUrl;
        public String moreResourcesPdfs;
    }
}
