package com.ralsavik.precisionlabs.mixtank.model;

import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;

import java.util.List;

/**
 * Response of getAllMixSheetData.php: the user's mixing orders with their mix sheets and spray
 * logs.
 */
public class ApiGetAllMixSheetModel extends ApiResponseBaseModel {
    public List<MixingOrderModel> response;
}
