package com.ralsavik.precisionlabs.mixtank.model;

import com.ralsavik.precisionlabs.mixtank.newmodel.MixingOrderModel;

/**
 * Response of saveMixingOrder.php: the order as the server stored it, with its serverID.
 */
public class ApiSaveMixingOrderResponseModel extends ApiResponseBaseModel {

    public MixingOrderModel mixingOrderModel;
}
