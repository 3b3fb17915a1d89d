package com.ralsavik.precisionlabs.mixtank.model;

import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;

/**
 * Response of saveMixSheetData.php: the sheet as the server stored it, with its serverID and its
 * products.
 */
public class ApiSaveMixSheetResponseModel extends ApiResponseBaseModel {

    public MixSheetModel mixSheetModel;
}
